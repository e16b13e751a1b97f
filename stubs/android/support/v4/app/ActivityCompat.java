// Stand-in for support-v4's ActivityCompat, which no registry here serves: the platform Activity asks.
package android.support.v4.app;

import android.app.Activity;

/**
 * Support-v4 answers from checkPermission below API 23; this always calls the platform method,
 * which exists from API 23.
 */
public class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
