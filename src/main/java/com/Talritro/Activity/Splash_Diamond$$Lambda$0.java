/*
 * Shared Volley error listener whose single $instance passes each failure to Splash_Activity's
 * static handler, which only shows a server-busy toast.
 */
package com.Talritro.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class Splash_Diamond$$Lambda$0 implements Response.ErrorListener {
    static final Response.ErrorListener $instance = new Splash_Diamond$$Lambda$0();

    private Splash_Diamond$$Lambda$0() {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Splash_Activity._lambda$Json_Splash_call$0$Server_login_A(volleyError);
    }
}
