/*
 * Shows the user's balance and lets them request a fixed payout of 10. On creation it binds the
 * views, posts the stored email to balance.php and records today's date, and ResponseBalance
 * writes the returned earning into BView and Balance. A click parses Balance and, when it is at
 * least 10, posts email, Amount and date to request.php, whose response shows the server message
 * and triggers a fresh balance fetch. Both requests share the static progressDialog, which is
 * closed on every response and error path.
 */
package com.Talritro.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.sdsmdg.tastytoast.TastyToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Request_Fragment extends Fragment implements View.OnClickListener {
    /**
     * Its context also serves the network check and the preference reads.
     */
    TextView BView;
    Button REQUEST;
    String CurrentDate;
    String Amount="10";
    /**
     * Earning string from the latest balance response; it stays null until one arrives.
     */
    String Balance;
    String Earning;
    /**
     * Static so the static error handler can close it; each new loader replaces the reference.
     */
    static Dialog progressDialog;
    @SuppressLint("SimpleDateFormat")
    public Request_Fragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_request_, container, false);
        // init must run first because getBalance reads BView's context.
        init(rootView);
        getBalance();
        Calendar calander = Calendar.getInstance();
        // Zero-padded day/month/four-digit year, computed once per view creation and sent as dt.
        SimpleDateFormat simpledateformat = new SimpleDateFormat("dd/MM/yyyy");
        CurrentDate = simpledateformat.format(calander.getTime());
        return rootView;
    }

    private void getBalance() {
        // When offline, only a toast shows; no loader starts and BView keeps its layout text.
        if (Util.isNetworkAvailable(BView.getContext())) {
            progressDialog = Util.startLoader(BView.getContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Pref.Init + "balance.php",new ResponseBalance(), error -> {
                Util.showToast("Server TimeOut try after some time",5);
                Util.stopLoader(progressDialog);
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("email",Pref.getString("ed_email",BView.getContext()));
                    return params;
                }
            };

            // 2000 ms initial timeout with Volley's default retry count and backoff multiplier.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy
                    .DEFAULT_BACKOFF_MULT));
            mySingleton.getmInstance(BView.getContext()).addToRequestQue(stringRequest);
        } else {
            Util.showToast("Please check your internet connection",2);
        }
    }

    private void init(View rootView) {
        REQUEST=rootView.findViewById(R.id.req);
        BView=rootView.findViewById(R.id.errort);
        REQUEST.setTypeface(Util.CustomRegularTypeface(requireContext()));
        REQUEST.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        requestForTrasfer();    }
    private void requestForTrasfer() {
        // Stays 0 when Balance is still null or not numeric, because the catch swallows the
        // failure, so those cases end in the refusal toast.
        float trasferAmount = 0;
        try {
            trasferAmount = Float.parseFloat(Balance);
        }catch (Exception ignored){
        }
        // For example "12.5" sends the request, while "9.99" shows the toast.
        if (trasferAmount >=10) {
            requestTransferAPI();
        }else {
            Util.showToast(" You cant redeem more than you earn",3);
        }
    }

    private void requestTransferAPI() {
        if (Util.isNetworkAvailable(requireContext())) {
            progressDialog=Util.startLoader(requireContext());
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Pref.Init + "request.php",
                    new ResponceRequest(), Request_Fragment::_lambda$Json_Request_call$0$Server_login_A) {


                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("email",Pref.getString("ed_email",BView.getContext()));
                    params.put("amt",Amount);
                    params.put("dt", CurrentDate);
                    return params;
                }};

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy
                    .DEFAULT_BACKOFF_MULT));
            mySingleton.getmInstance(requireContext()).addToRequestQue(stringRequest);

        } else {
            Util.showToast("Please check your internet connection",3);
        }
    }
    /**
     * Expects a JSON object with message and balance; a missing key throws JSONException, which
     * skips the text update and the toast and only closes the loader.
     */
    private class ResponceRequest implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObjectGet = new JSONObject(response);
                String message = jsonObjectGet.getString("message");
                String balance=jsonObjectGet.getString("balance");
                // The transfer loader must be closed before getBalance stores a new loader in the
                // same static field.
                Util.stopLoader(progressDialog);
                BView.setText("Your Balance Is \u0930 "+balance+"/- You can Request Rs 10/- AnyTime");
                // Refetches so that Balance, used by the next check, holds the server's figure
                // after the transfer.
                getBalance();
                Earning=balance;
                Util.stopLoader(progressDialog);
                TastyToast.makeText(BView.getContext(),message, TastyToast.LENGTH_LONG, TastyToast.SUCCESS);
            } catch (JSONException e) {
                e.printStackTrace();
                Util.stopLoader(progressDialog);
            }
        }
    }

    /**
     * Static so it can serve as a method reference without a fragment instance.
     */
    static final  void _lambda$Json_Request_call$0$Server_login_A(VolleyError volleyError) {
        Util.showToast("Server TimeOut try after some time",5);
        Util.stopLoader(progressDialog);
    }

    /**
     * Expects {"balance":[{earning, level, paytm}, ...]}; every element needs all three keys, or
     * getString throws and the rest is skipped. Each element overwrites BView and Balance, so the
     * last one wins and an empty array changes neither.
     */
    private class ResponseBalance implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                JSONArray jsonArray = jsonObj.getJSONArray("balance");
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String earning = jsonObject.getString("earning").trim();
                    String level = jsonObject.getString("level").trim();
                    String paytm = jsonObject.getString("paytm").trim();
                    BView.setText("Your Balance Is \u0930 "+earning+"/- You can Request Rs 10/- AnyTime");
                    Balance=earning;
                }
                Util.stopLoader(progressDialog);
            } catch (JSONException e) {
                e.printStackTrace();
                Util.stopLoader(progressDialog);
            }
        }
    }
}
