/*
 * Shared Volley error listener whose single $instance passes each failure to Wallet_ragment's
 * static handler, which shows a timeout toast and closes that fragment's shared loader.
 */
package com.Talritro.Activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class Request_Diamond$$Lambda$0 implements Response.ErrorListener {
    static final Response.ErrorListener $instance = new Request_Diamond$$Lambda$0();

    private Request_Diamond$$Lambda$0() {
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Wallet_ragment._lambda$Json_Request_call$0$Server_login_A(volleyError);
    }
}
