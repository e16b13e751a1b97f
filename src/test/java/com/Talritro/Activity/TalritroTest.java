/*
 * Robolectric tests that run the real screens against the stub HTTP server. Each test writes a
 * two-user file, starts a server on a free port, points Pref.Init at it and builds
 * Splash_Activity, which has asked for READ_PHONE_STATE by the time a test starts. Tests answer
 * that request with answerPermission, click views, and use waitFor to pump the main looper until
 * Volley's replies are delivered. Preferences, the Util fields and the server's users, seen and
 * requests collections carry state between steps, and assertions read them directly.
 */
package com.Talritro.Activity;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.TextView;

import com.Talritro.R;
import com.Talritro.Utils.Pref;
import com.Talritro.Utils.Util;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class TalritroTest {
    private Server server;
    private Application app;
    private Splash_Activity splash;

    @Before
    public void setUp() throws Exception {
        Path users = Files.createTempFile("users", ".txt");
        users.toFile().deleteOnExit();
        // Columns are name, email, password, earning, level, paytm, tasks and referral code.
        // Asha's earning of 25 covers a request of 10; Ravi's 6 does not.
        Files.write(users, List.of("Asha,asha@x.in,asha123,25,2,15,3,TR1", "Ravi,ravi@x.in,ravi123,6,1,0,1,TR2"));
        // Port 0 lets the system pick a free port, which the next line reads back.
        server = Server.start(0, users);
        // Pref.Init is static, so every test resets it here; the balance-loader test changes it
        // mid-test.
        Pref.Init = "http://localhost:" + server.http.getAddress().getPort() + "/";
        app = RuntimeEnvironment.getApplication();
        // setup runs create, start and resume, so the permission request has already been issued.
        splash = Robolectric.buildActivity(Splash_Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.http.stop(0);
    }

    // Runs the main looper, where Volley delivers, until done holds (10 s at most).
    private static void waitFor(BooleanSupplier done) {
        // Each round idles the paused main looper for 100 ms of virtual time, which runs queued
        // Volley deliveries, then parks 50 ms of real time so the network threads can progress.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            LockSupport.parkNanos(50_000_000);
        }
        // A condition still false after 200 rounds fails the test rather than letting it go on.
        assertTrue(done.getAsBoolean());
    }

    private static boolean toast(String text) {
        // Only the latest toast counts, so a later toast hides an earlier match.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String next(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the
        // following start or null.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A view not yet in the layout reads as empty, so waitFor keeps waiting until the fragment
        // has inflated and filled it.
        return view == null ? "" : view.getText().toString();
    }

    // Answers the splash's permission request as the system's dialog does.
    private void answerPermission(int result) {
        // The request shows up as a started intent; taking it here keeps it from being mistaken
        // for the splash's next screen.
        Intent asked = shadowOf(splash).getNextStartedActivity();
        if (result == PERMISSION_GRANTED) {
            // Granting before delivering the result keeps the app's permission state in line with
            // the result array passed back.
            shadowOf(app).grantPermissions(READ_PHONE_STATE);
        }
        shadowOf(splash).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{READ_PHONE_STATE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    private Login_Activity login(String email, String password) {
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        login.edEmail.setText(email);
        login.edPass.setText(password);
        // Returns right after the click; callers wait for the reply themselves.
        login.findViewById(R.id.login).performClick();
        return login;
    }

    private Register_Activity signUp(String email) {
        Login_Activity login = Robolectric.setupActivity(Login_Activity.class);
        login.findViewById(R.id.register).performClick();
        // Register_Activity is built with the intent the register click started, as the system
        // would launch it.
        Register_Activity register = Robolectric.buildActivity(Register_Activity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        register.edName.setText("Neha");
        register.edEmail.setText(email);
        register.edPass.setText("neha123");
        register.findViewById(R.id.register).performClick();
        return register;
    }

    private Dashboard_Activity dashboard(String email) {
        Pref.setString("ed_email", email, app);
        Dashboard_Activity dashboard = Robolectric.setupActivity(Dashboard_Activity.class);
        // A filled total view shows the wallet fragment has received its balance reply.
        waitFor(() -> !text(dashboard, R.id.total).isEmpty());
        return dashboard;
    }

    private Request_Fragment request(Dashboard_Activity dashboard) {
        dashboard.findViewById(R.id.request).performClick();
        // errort holds the request fragment's balance sentence, so text there means its balance
        // has loaded.
        waitFor(() -> !text(dashboard, R.id.errort).isEmpty());
        return (Request_Fragment) dashboard.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void newUserGrantsPhoneStateAndGetsLogin() {
        ShadowTelephonyManager phone = shadowOf(splash.getSystemService(TelephonyManager.class));
        // Two slots with distinct device IDs let the assertions tell which slot feeds which field.
        phone.setPhoneCount(2);
        phone.setDeviceId(0, "351111");
        phone.setDeviceId(1, "352222");
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(READ_PHONE_STATE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
        answerPermission(PERMISSION_GRANTED);
        assertEquals("351111", Util.IMEI1);
        assertEquals("352222", Util.IMEI2);
        // No email is saved in preferences, so a new user is sent to login.
        assertEquals(Login_Activity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void refusedPermissionIsAskedAgainUntilRefusedForGood() {
        // While a rationale would still be shown, a denial makes the splash ask again and stay
        // open; peek leaves that new request for the next answerPermission to consume.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        answerPermission(PERMISSION_DENIED);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(splash).peekNextStartedActivity().getAction());
        assertFalse(splash.isFinishing());
        // With the rationale flag off, a denial is final and the splash closes.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        answerPermission(PERMISSION_DENIED);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void noNetworkStaysOnSplash() {
        // A null active network makes Util.isNetworkAvailable return false, so the splash toasts
        // and starts nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        answerPermission(PERMISSION_GRANTED);
        assertTrue(toast("Network is not available"));
        assertNull(next(splash));
    }

    @Test
    public void returningUserIsCheckedAndGetsDashboard() {
        Pref.setString("ed_email", "asha@x.in", app);
        Pref.setString("ed_pass", "asha123", app);
        answerPermission(PERMISSION_GRANTED);
        // ed_rfr TR1 comes from the testEMAIL.php reply, and a seen entry means status.php was
        // called for this email; both arrive asynchronously, hence the wait.
        waitFor(() -> Pref.getString("ed_rfr", app).equals("TR1") && server.seen.containsKey("asha@x.in"));
        // 3 is the tasks column of Asha's line, stored as an int.
        assertEquals(3, app.getSharedPreferences("Talritro", Context.MODE_PRIVATE).getInt("ed_tsk", 0));
        assertEquals(Dashboard_Activity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void serverDownGetsSplashAndWalletToasts() {
        // Stopping the server before any request makes every connection fail, which drives both
        // Volley error paths.
        server.http.stop(0);
        Pref.setString("ed_email", "asha@x.in", app);
        answerPermission(PERMISSION_GRANTED);
        waitFor(() -> toast("Server Busy right now  try after some time"));
        assertNull(next(splash));
        Robolectric.setupActivity(Dashboard_Activity.class);
        // The dashboard's wallet shows its own timeout toast on the same failure.
        waitFor(() -> toast("Server TimeOut try after some time"));
    }

    @Test
    public void loginSavesUserAndOpensDashboard() {
        Login_Activity login = login("asha@x.in", "asha123");
        waitFor(login::isFinishing);
        assertEquals(Dashboard_Activity.class.getName(), next(login));
        // Credentials are saved only on success; the refused case below leaves ed_email empty.
        assertEquals("asha@x.in", Pref.getString("ed_email", app));
        assertEquals("asha123", Pref.getString("ed_pass", app));
    }

    @Test
    public void loginRefusesUnknownEmailAndWrongPassword() {
        // The stub answers message "2" for an email it has no record of.
        login("nobody@x.in", "asha123");
        waitFor(() -> toast("This email is not registered"));
        Login_Activity login = login("asha@x.in", "wrong");
        waitFor(() -> toast("Wrong password"));
        assertFalse(login.isFinishing());
        // Nothing was saved, so the missing key reads as an empty string.
        assertEquals("", Pref.getString("ed_email", app));
    }

    @Test
    public void signUpAddsUser() {
        Register_Activity register = signUp("neha@x.in");
        waitFor(register::isFinishing);
        assertTrue(toast("Account created, please log in"));
        // Index 2 of a stored user is the password; the stub adds the new user under the posted
        // email.
        assertEquals("neha123", server.users.get("neha@x.in")[2]);
    }

    @Test
    public void signUpRefusesTakenEmail() {
        Register_Activity register = signUp("asha@x.in");
        waitFor(() -> toast("This email is already registered"));
        assertFalse(register.isFinishing());
        // The taken email keeps its original password.
        assertEquals("asha123", server.users.get("asha@x.in")[2]);
    }

    @Test
    public void dashboardSwitchesBetweenWalletAndRequest() {
        Pref.setString("ed_email", "asha@x.in", app);
        ActivityController<Dashboard_Activity> controller = Robolectric.buildActivity(Dashboard_Activity.class);
        Dashboard_Activity dashboard = controller.get();
        // Server.answer is synchronized on the server object, so no reply can be built while this
        // block holds its monitor. The wallet's balance reply therefore arrives only after the
        // request screen has replaced the wallet.
        synchronized (server) { // the server answers only once the wallet is left
            controller.setup();
            dashboard.findViewById(R.id.request).performClick();
            dashboard.getFragmentManager().executePendingTransactions();
        }
        // ed_bal 25 is saved although the wallet fragment is gone when the reply arrives, and its
        // total view no longer exists.
        waitFor(() -> Pref.getString("ed_bal", app).equals("25") && !text(dashboard, R.id.errort).isEmpty());
        assertNull(dashboard.findViewById(R.id.total));
        Request_Fragment request = (Request_Fragment) dashboard.getFragmentManager().findFragmentById(R.id.container);
        // The same hold makes the pay-out reply arrive only after the wallet is back.
        synchronized (server) { // and only once the request screen is left
            dashboard.findViewById(R.id.req).performClick();
            dashboard.findViewById(R.id.wallet).performClick();
            dashboard.getFragmentManager().executePendingTransactions();
        }
        // request.Balance still changes to 15 on the request fragment that has left the screen.
        waitFor(() -> toast("Request of Rs 10 sent") && "15".equals(request.Balance) && !text(dashboard, R.id.total).isEmpty());
    }

    @Test
    public void balanceLoaderStopsOnEmptyOrMissingBalance() {
        Pref.setString("ed_email", "nobody@x.in", app); // the server answers an empty balance
        Dashboard_Activity dashboard = Robolectric.setupActivity(Dashboard_Activity.class);
        // Appending x/ makes the path x/balance.php, which the stub answers with only message "0",
        // so the balance key is missing.
        for (String init : List.of(Pref.Init, Pref.Init + "x/")) { // no such page: no balance field
            Pref.Init = init;
            for (int id : new int[]{R.id.request, R.id.wallet}) {
                dashboard.findViewById(id).performClick();
                dashboard.getFragmentManager().executePendingTransactions();
                // Each switch opens a loader; the test requires only that it closes in both cases.
                waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    @Test
    public void walletShowsAndSavesBalance() {
        Dashboard_Activity dashboard = dashboard("asha@x.in");
        // total shows the earning column, rbal the level column and recharge the paytm column of
        // Asha's line.
        assertEquals("र 25", text(dashboard, R.id.total));
        assertEquals("र 2", text(dashboard, R.id.rbal));
        assertEquals("र 15", text(dashboard, R.id.recharge));
        assertEquals("25", Pref.getString("ed_bal", app));
        assertEquals("2", Pref.getString("ed_lvl", app));
        assertEquals("15", Pref.getString("ed_ptm", app));
    }

    @Test
    public void requestPaysOutTenAndReloadsBalance() {
        Dashboard_Activity dashboard = dashboard("asha@x.in");
        Request_Fragment request = request(dashboard);
        assertEquals("Your Balance Is र 25/- You can Request Rs 10/- AnyTime", text(dashboard, R.id.errort));
        dashboard.findViewById(R.id.req).performClick();
        // On the server, earning goes from 25 - 10 = 15 and paytm from 15 + 10 = 25; the reply's
        // balance of 15 lands in request.Balance.
        waitFor(() -> toast("Request of Rs 10 sent") && "15".equals(request.Balance));
        assertEquals("Your Balance Is र 15/- You can Request Rs 10/- AnyTime", text(dashboard, R.id.errort));
        assertEquals("15", server.users.get("asha@x.in")[3]);
        // The stub logs each accepted request as email, amount and the posted dt value, which must
        // be today's date as dd/MM/yyyy.
        assertEquals(List.of("asha@x.in,10," + new SimpleDateFormat("dd/MM/yyyy").format(new Date())), server.requests);
    }

    @Test
    public void requestRefusedBelowTenAndWhenServerDown() {
        Dashboard_Activity dashboard = dashboard("ravi@x.in");
        Request_Fragment request = request(dashboard);
        // Ravi's balance is 6, so the fragment refuses a request of 10 itself: the toast is there
        // at once and nothing reaches the server.
        dashboard.findViewById(R.id.req).performClick();
        assertTrue(toast(" You cant redeem more than you earn"));
        assertTrue(server.requests.isEmpty());
        server.http.stop(0);
        // Forcing Balance to 10 passes the local check, so the request goes to the stopped server
        // and ends in the timeout toast.
        request.Balance = "10";
        dashboard.findViewById(R.id.req).performClick();
        waitFor(() -> toast("Server TimeOut try after some time"));
    }
}
