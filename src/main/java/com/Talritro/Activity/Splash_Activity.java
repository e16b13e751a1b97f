/*
 * Checks the phone-state permission, records device ids, then routes the user at startup. onCreate
 * asks for READ_PHONE_STATE, and the result handler asks again while the system advises a
 * rationale; otherwise it calls getIMEI, which stores what it can read in Util.IMEI1 and
 * Util.IMEI2 and then calls nextScreen. With no saved email, nextScreen opens Login_Activity.
 * Otherwise, after 2000 ms, it posts to task.php, saves the returned number as ed_tsk, fires the
 * status.php and testEMAIL.php requests, opens Dashboard_Activity and finishes. Without a network
 * it only shows a toast and stays on the splash.
 */
package com.Talritro.Activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.Talritro.R;
import com.Talritro.Utils.Ads;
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

public class Splash_Activity extends AppCompatActivity {
    /**
     * Application context kept for getAppContext; it is null until onCreate runs.
     */
    static Context ctx;
    private static Dialog progressDialog;
    String taskUrl = Pref.Init + "task.php";
    String emailUrl = Pref.Init + "testEMAIL.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Set before the permission request, so getAppContext works once the flow continues.
        ctx = getApplicationContext();
        marshmallowRuntimePermission();
    }

    public void marshmallowRuntimePermission() {
        // Request code 100 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode == 100) {
            // An empty grantResults array, as when the request is cancelled, falls through to the
            // branches below.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getIMEI();
            } else if (shouldShowRequestPermissionRationale("android.permission.READ_PHONE_STATE")) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_PHONE_STATE"}, 100);
            } else {
                // Continues without the permission; the getDeviceId calls then throw and are
                // caught, so nextScreen is still reached.
                getIMEI();
            }
        }
    }

    @SuppressLint({"MissingPermission"})
    @TargetApi(23)
    public void getIMEI() {
        try {
            // First attempt uses the slot-less getDeviceId; any failure is only logged, and the
            // per-slot reads below still run.
            Util.IMEI1 = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            try {
                // getPhoneCount exists from API 23; on older platforms the NoSuchMethodError is
                // caught below and nextScreen still runs. With two slots both ids are read;
                // otherwise only slot 0 is read, and IMEI2 keeps whatever it held.
                if (telephonyManager.getPhoneCount() == 2) {
                    Util.IMEI1 = telephonyManager.getDeviceId(0);
                    Util.IMEI2 = telephonyManager.getDeviceId(1);
                } else {
                    Util.IMEI1 = telephonyManager.getDeviceId(0);
                }
                Log.e("Mobile imei", "Single 1 " + Util.IMEI1);
                Log.e("Mobile imei", "Single 2 " + Util.IMEI2);
                nextScreen();
            } catch (Exception e2) {
                e2.printStackTrace();
                nextScreen();
            }
        } catch (NoClassDefFoundError e3) {
            e3.printStackTrace();
            nextScreen();
        } catch (NoSuchMethodError e4) {
            e4.printStackTrace();
            nextScreen();
        }
    }

    private void nextScreen() {
        if (Util.isNetworkAvailable(this)) {
            // An empty ed_email sends the user to Login_Activity, and finish keeps Back from
            // returning to the splash.
            if (Pref.getString("ed_email", getApplicationContext()).equals("")) {
                startActivity(new Intent(this, Login_Activity.class));
                finish();
            } else {
                Ads.TaskDelete(this);
                // Runs the task request 2000 ms later on this thread's looper.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, Splash_Activity.this.taskUrl, new Response.Listener<String>() {
                            @Override
                            public void onResponse(String str) {
                                try {
                                    JSONObject jSONObject = new JSONObject(str);
                                    // message must be a numeric string. A missing key throws
                                    // JSONException, caught below, which stops the chain so the
                                    // splash stays open; a non-numeric value throws
                                    // NumberFormatException, which that catch does not cover.
                                    Pref.setInt("ed_tsk", Integer.parseInt(jSONObject.getString("message")), Splash_Activity.this.getApplicationContext());
                                    // status.php receives the stored email under the key number;
                                    // ResponseStatus ignores its body.
                                    StringRequest stringRequest = new StringRequest(Request.Method.POST, Pref.Init+"status.php",
                                            new ResponseStatus(), new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError volleyError) {
                                            Util.showToast("Server Busy right now  try after some time",3);
                                        }
                                    }) {
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> params = new HashMap<>();
                                            params.put("number", Pref.getString("ed_email",getApplicationContext()));
                                            return params;
                                        }
                                    };

                                    stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy
                                            .DEFAULT_BACKOFF_MULT));
                                    mySingleton.getmInstance(getApplicationContext()).addToRequestQue(stringRequest);

                                    StringRequest emailRequest = new StringRequest(Request.Method.POST, Splash_Activity.this.emailUrl,
                                            new ResponseEmail(), Login_Diamond$$Lambda$0.$instance) {
                                        @Override
                                        protected Map<String, String> getParams() throws AuthFailureError {
                                            Map<String, String> hashMap = new HashMap<>();
                                            hashMap.put("email", Pref.getString("ed_email", getApplicationContext()));
                                            return hashMap;
                                        }
                                    };

                                    emailRequest.setRetryPolicy(new DefaultRetryPolicy(2000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy
                                            .DEFAULT_BACKOFF_MULT));
                                    mySingleton.getmInstance(getApplicationContext()).addToRequestQue(emailRequest);

                                    // Dashboard opens as soon as both requests are queued, without
                                    // waiting for them; their listeners still run when the
                                    // responses arrive.
                                    startActivity(new Intent(Splash_Activity.this, Dashboard_Activity.class));
                                    Ads.Api_Level1(Splash_Activity.this);
                                    finish();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                // On a task.php failure only a toast shows; there is no retry
                                // beyond the policy and no navigation, so the splash stays open.
                                Util.showToast("Server Busy right now  try after some time",3);
                            }
                        }){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> hashMap = new HashMap<>();
                                // task.php receives the stored email under the key u.
                                hashMap.put("u", Pref.getString("ed_email", Splash_Activity.this.getApplicationContext()));
                                return hashMap;
                            }
                        };
                        // Same policy as the other requests: 2000 ms initial timeout with Volley's
                        // default retries and backoff.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(2000,DefaultRetryPolicy.DEFAULT_MAX_RETRIES,DefaultRetryPolicy
                                .DEFAULT_BACKOFF_MULT));
                        mySingleton.getmInstance(getApplicationContext()).addToRequestQue(stringRequest);
                    }
                }, 2000);
            }
        } else {
            Util.showToast("Network is not available",2);
        }
    }

    /**
     * Static handler reached through Splash_Diamond$$Lambda$0; it only shows a toast.
     */
    static final void _lambda$Json_Splash_call$0$Server_login_A(VolleyError volleyError) {
        Util.showToast("Server Busy right now  try after some time",3);
    }

    /**
     * Returns the application context captured in onCreate, or null before any onCreate.
     */
    public static Context getAppContext() {
        return ctx;
    }

    /**
     * Unless message is "2", compares the response's ed_name with the stored ed_pass. On a match
     * it parses ed_tsk without keeping the value, which throws NumberFormatException for
     * non-numeric text, then stores ed_rfr. Missing keys throw JSONException, which is only
     * logged.
     */
    private class ResponseEmail implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObjectGet = new JSONObject(response);
                String message = jsonObjectGet.getString("message");
                if (!message.equals("2")) {
                    String password = Pref.getString("ed_pass", getApplicationContext());
                    if (jsonObjectGet.getString("ed_name").equals(password)) {
                        Integer.parseInt(jsonObjectGet.getString("ed_tsk"));
                        Pref.setString("ed_rfr", jsonObjectGet.getString("ed_rfr"), getApplicationContext());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Accepts the status.php response and does nothing with it.
     */
    private class ResponseStatus implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {

        }
    }

}
