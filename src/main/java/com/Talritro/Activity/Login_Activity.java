/*
 * Login screen that checks a typed email and password against the server and, on success, saves
 * the account in Pref and opens the dashboard. A login click runs Json_Login_call, which shows a
 * loader and posts only the email to testEMAIL.php through the shared Volley queue. ResponseLogin
 * handles the answer and Login_Diamond$$Lambda$0 handles a failure; both first stop the loader
 * kept in the static progressDialog. The register button opens Register_Activity instead.
 */
package com.Talritro.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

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

import org.json.JSONException;
import org.json.JSONObject;

public class Login_Activity extends AppCompatActivity implements View.OnClickListener {
    EditText edEmail, edPass;
    /**
     * Static so the static error handler can reach it; it holds the loader of the latest login
     * attempt.
     */
    static Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_);
        edEmail = findViewById(R.id.ed_email);
        edPass = findViewById(R.id.ed_pass);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only login and register have this listener, so every other click here is a login.
        if (v.getId() == R.id.register) {
            startActivity(new Intent(this, Register_Activity.class));
        } else {
            Json_Login_call();
        }
    }

    private void Json_Login_call() {
        progressDialog = Util.startLoader(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Pref.Init + "testEMAIL.php",
                new ResponseLogin(), Login_Diamond$$Lambda$0.$instance) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("email", edEmail.getText().toString());
                return params;
            }
        };
        // 2000 ms initial timeout with Volley's default retry count and backoff multiplier; a dead
        // server is reported only after the retries run out.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));
        mySingleton.getmInstance(this).addToRequestQue(stringRequest);
    }

    static final void _lambda$Json_Login_call$0$Server_login_A(VolleyError volleyError) {
        Util.stopLoader(progressDialog);
        Util.showToast("Server Busy right now  try after some time", 3);
    }

    private class ResponseLogin implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            Util.stopLoader(progressDialog);
            try {
                JSONObject jsonObjectGet = new JSONObject(response);
                String password = edPass.getText().toString();
                // "2" means the server has no such email; the other keys are read only past this
                // check.
                if (jsonObjectGet.getString("message").equals("2")) {
                    Util.showToast("This email is not registered", 3);
                } else if (jsonObjectGet.getString("ed_name").equals(password)) {
                    Pref.setString("ed_email", edEmail.getText().toString(), getApplicationContext());
                    Pref.setString("ed_pass", password, getApplicationContext());
                    // ed_tsk arrives as a string and is stored as an int; the returning-user test
                    // reads it back as 3.
                    Pref.setInt("ed_tsk", Integer.parseInt(jsonObjectGet.getString("ed_tsk")), getApplicationContext());
                    Pref.setString("ed_rfr", jsonObjectGet.getString("ed_rfr"), getApplicationContext());
                    startActivity(new Intent(Login_Activity.this, Dashboard_Activity.class));
                    // finish takes the login screen off the back stack, so Back from the dashboard
                    // does not return to it.
                    finish();
                } else {
                    Util.showToast("Wrong password", 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
