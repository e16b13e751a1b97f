/*
 * Shared Volley error listener for login requests: each failure is passed to Login_Activity's
 * static handler, which stops the loader and shows the busy toast.
 */
package com.Talritro.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class Login_Diamond$$Lambda$0 implements Response.ErrorListener {
    static final Response.ErrorListener $instance = new Login_Diamond$$Lambda$0();

    private Login_Diamond$$Lambda$0() {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Login_Activity._lambda$Json_Login_call$0$Server_login_A(volleyError);
    }
}
