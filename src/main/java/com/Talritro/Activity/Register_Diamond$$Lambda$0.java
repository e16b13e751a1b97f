/*
 * Shared, stateless Volley error listener: its single $instance passes every request failure,
 * unchanged, to Register_Activity's static handler, and the private constructor keeps it to that
 * one object.
 */
package com.Talritro.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class Register_Diamond$$Lambda$0 implements Response.ErrorListener {
    static final Response.ErrorListener $instance = new Register_Diamond$$Lambda$0();

    private Register_Diamond$$Lambda$0() {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Register_Activity._lambda$Json_Register_call$0$Server_login_A(volleyError);
    }
}
