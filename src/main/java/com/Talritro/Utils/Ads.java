package com.Talritro.Utils;

import android.app.Activity;

// Stand-in for the ad network, which is not rebuilt here: it shows no ad and lets the splash go on.
public class Ads {
    /**
     * Both methods return at once without doing anything, so callers carry on immediately.
     */
    public static void TaskDelete(Activity activity) {
    }

    public static void Api_Level1(Activity activity) {
    }
}
