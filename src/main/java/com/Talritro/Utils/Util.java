/*
 * Static helpers shared by the screens: a network check, toasts, a loader dialog and a font. IMEI1
 * and IMEI2 are process-wide fields that the splash test expects to hold the device IDs of slots 0
 * and 1.
 */
package com.Talritro.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;

import com.Talritro.Activity.Splash_Activity;
import com.sdsmdg.tastytoast.TastyToast;

public class Util {
    public static String IMEI1, IMEI2;

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network gives null, which counts as not available.
        return info != null && info.isConnected();
    }

    public static void showToast(String text, int kind) {
        // Uses the context from Splash_Activity.getAppContext, not a caller's, so any code can
        // toast without a context at hand.
        TastyToast.makeText(Splash_Activity.getAppContext(), text, TastyToast.LENGTH_LONG, kind);
    }

    public static Dialog startLoader(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.show();
        return dialog;
    }

    public static void stopLoader(Dialog dialog) {
        // A null or already dismissed dialog is ignored, so a handler may call this even when the
        // loader is gone.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static Typeface CustomRegularTypeface(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
    }
}
