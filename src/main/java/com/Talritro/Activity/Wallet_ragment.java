/*
 * Fetches the user's balance when the view is created and shows earning, level and paytm from the
 * reply in three text views, also saving them to preferences as ed_bal, ed_lvl and ed_ptm. A POST
 * of the stored email to balance.php drives this, and ResponseBalance fills the views. Every
 * success, failure and parse error closes the static progressDialog, which the static handler
 * reached through Request_Diamond$$Lambda$0 also closes.
 */
package com.Talritro.Activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Talritro.R;
import com.Talritro.Utils.Pref;
import com.Talritro.Utils.Util;
import com.Talritro.Utils.mySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.prefs.Preferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Wallet_ragment extends Fragment  {

    /**
     * These three are bound in init and are the only views the balance response fills.
     */
    TextView tvBalance, tvIncome, tvTransfer;
    ImageView imgClose;
    Context ctx;
    EditText edAmount;
    Preferences preferences;
    TextView View ,Install,Click;
    /**
     * Static so the static error handler can close it; a later getBalance replaces the reference.
     */
    static Dialog progressDialog;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_wallet_ragment, container, false);
        // init must run first, because the request's getParams and ResponseBalance both read
        // tvBalance.
        init(rootView);
        getBalance();
        return rootView;
    }

    private void init(View rootView) {
        tvBalance = rootView.findViewById(R.id.total);
        tvIncome = rootView.findViewById(R.id.rbal);
        tvTransfer = rootView.findViewById(R.id.recharge);
    }

    private void getBalance() {
        // When offline, only a toast shows and the views keep their layout text.
        if (Util.isNetworkAvailable(requireContext())) {
            progressDialog = Util.startLoader(requireContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Pref.Init + "balance.php", new ResponseBalance(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Closes the loader on failure so the screen is not left behind it.
                    Util.showToast("Server TimeOut try after some time",3);
                    Util.stopLoader(progressDialog);
                }
            }) {


                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    // Read when Volley builds the body, so the current ed_email value is sent.
                    params.put("email", Pref.getString("ed_email",tvBalance.getContext()));
                    return params;
                }
            };

            // 2000 ms initial timeout with the default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy
                    .DEFAULT_BACKOFF_MULT));
            mySingleton.getmInstance(requireContext()).addToRequestQue(stringRequest);
        } else {
            Util.showToast("Please check your internet connection",2);
        }
    }

    /**
     * Static so Request_Diamond$$Lambda$0 can call it without a fragment instance.
     */
    static final void _lambda$Json_Request_call$0$Server_login_A(VolleyError volleyError) {
        Util.showToast("Server TimeOut try after some time",3);
        Util.stopLoader(progressDialog);
    }

    /**
     * Expects {"balance":[{earning, level, paytm}, ...]}; a missing key throws JSONException,
     * which skips later elements while earlier ones stay applied. Each element overwrites the
     * views and preferences, so the last one wins and an empty array changes nothing.
     */
    private class ResponseBalance implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray jsonArray = jsonObj.getJSONArray("balance");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String earning=jsonObject.getString("earning").trim();
                    String level=jsonObject.getString("level").trim();
                    String paytm=jsonObject.getString("paytm").trim();
                    tvBalance.setText("र " +earning);
                    tvIncome.setText("र " + level);
                    tvTransfer.setText("र " + paytm);
                    // Preferences store the trimmed text without the display prefix.
                    Pref.setString("ed_bal",earning,tvBalance.getContext());
                    Pref.setString("ed_ptm",paytm,tvBalance.getContext());
                    Pref.setString("ed_lvl",level,tvBalance.getContext());
                }
                Util.stopLoader(progressDialog);
            } catch (JSONException e) {
                e.printStackTrace();
                Util.stopLoader(progressDialog);
            }
        }
    }

}
