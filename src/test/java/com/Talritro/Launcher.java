/*
 * Resolves the package's launch intent, opens that activity and takes the permission request it
 * starts. It grants every permission named there and returns the result, then polls for a started
 * screen or a toast. It opens that screen if there is one and walks its view tree to print every
 * text.
 */
package com.Talritro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

// The start, outside the default test set: mvn test -Dtest=Launcher. Starts the server stand-in
// and the app in Robolectric, its host here, grants the permission the splash asks for as a user
// would, and prints the screen it leads to and the texts on it.
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() throws Exception {
        // Uses port 8080 and stubs/users.txt relative to the working directory, matching
        // Pref.Init's default; the server is left running.
        Server.main(new String[0]);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        Intent asked = shadowOf(screen).getNextStartedActivity();
        // The names come from the request itself, so the grant follows whatever the first screen
        // asks for.
        String[] permissions = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(app).grantPermissions(permissions);
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        Intent next = null;
        // Stops at the first started activity or any toast, or after 100 rounds of 100 ms looper
        // time plus a 50 ms sleep.
        for (int i = 0; i < 100 && next == null && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            next = shadowOf(screen).getNextStartedActivity();
        }
        // Only one step is followed: the screen the first one leads to.
        if (next != null) {
            screen = open(next);
        }
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The class comes from the intent's component, and asSubclass throws if it is not an
        // Activity; setup takes it through resume so its views exist.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void print(View view) {
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty text prints the hint in parentheses instead, so blank input fields still
            // show their purpose.
            System.out.println(view.getClass().getSimpleName() + ": " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
        } else if (view instanceof ViewGroup) {
            // Children are visited in order, depth first, so the output follows the layout's
            // order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
