/*
 * Sign-up screen that posts the typed name, email and password to register.php and reads the
 * single message field of the JSON reply. The register button is the only trigger.
 * Json_Register_call shows a loader, keeps it in the static progressDialog and queues the request
 * on the shared Volley queue. The reply handler stops that loader before it parses anything.
 */
package com.Talritro.Activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import com.Talritro.R;
import com.Talritro.Utils.Pref;
import com.Talritro.Utils.Util;
import com.Talritro.Utils.mySingleton;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Register_Activity extends AppCompatActivity {
    EditText edName, edEmail, edPass;
    /**
     * Static so the static error method below can reach the loader of the latest attempt.
     */
    static Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_);
        edName = findViewById(R.id.ed_name);
        edEmail = findViewById(R.id.ed_email);
        edPass = findViewById(R.id.ed_pass);
        findViewById(R.id.register).setOnClickListener(v -> Json_Register_call());
    }

    private void Json_Register_call() {
        progressDialog = Util.startLoader(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Pref.Init + "register.php", response -> {
            Util.stopLoader(progressDialog);
            try {
                String message = new JSONObject(response).getString("message");
                // "1" means the account was added; finish returns to the screen that started this
                // one, the login screen in the tests.
                if (message.equals("1")) {
                    Util.showToast("Account created, please log in", 5);
                    finish();
                } else if (message.equals("2")) {
                    Util.showToast("This email is already registered", 3);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, Register_Diamond$$Lambda$0.$instance) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("name", edName.getText().toString());
                params.put("email", edEmail.getText().toString());
                params.put("password", edPass.getText().toString());
                return params;
            }
        };
        // 2000 ms initial timeout with Volley's default retries and backoff, as for login.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy
                .DEFAULT_BACKOFF_MULT));
        mySingleton.getmInstance(this).addToRequestQue(stringRequest);
    }

    /**
     * Error path that stops the latest loader and shows the busy toast; being static, it reaches
     * the dialog only through the static field.
     */
    static final void _lambda$Json_Register_call$0$Server_login_A(VolleyError volleyError) {
        Util.stopLoader(progressDialog);
        Util.showToast("Server Busy right now  try after some time", 3);
    }
}
