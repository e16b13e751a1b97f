// Stand-in for appcompat-v7's AppCompatActivity, which no registry here serves: the platform Activity does the work.
package android.support.v7.app;

/**
 * Unlike appcompat, this requires no AppCompat theme and sets up no support action bar.
 */
public class AppCompatActivity extends android.app.Activity {
}
