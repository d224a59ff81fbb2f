package com.ixrano.mpowerhr.support;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.LoginActivity;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.activity.SplashActivity;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.objects.Dashboard;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import br.liveo.adapter.NavigationLiveoItemAdapter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the screen tests: starts the HR server stand-in (stubs/server) once per JVM, seeds it
 * anew before each test, and drives the app as a user does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String UNIQUE_ID = "ACME";
    private static final String IP = System.getProperty("stub.ip", "127.0.0.1");
    private static Process server;

    @Before
    public void startServer() throws Exception {
        if (server == null && !listening()) {
            String stubDir = System.getProperty("stub.dir", "target");
            String gson = System.getProperty("stub.gson");
            server = new ProcessBuilder("java", "-cp", stubDir + "/server" + File.pathSeparator + gson,
                    "-Dhr.data=stubs/server/data", "hr.HrServer", IP, stubDir + "/stub.jks")
                    .redirectErrorStream(true).redirectOutput(new File(stubDir, "hr-server.log")).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            long end = System.currentTimeMillis() + 30000;
            while (!listening()) {
                if (System.currentTimeMillis() > end) fail("the HR server stand-in did not start");
                Thread.sleep(100);
            }
        }
        control("__reset");
    }

    /** Until the test ends, the server stand-in closes every request unanswered, as a dropped connection does. */
    public static void dropConnections() throws Exception {
        control("__drop");
    }

    private static void control(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + IP + ":80/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.getResponseCode();
    }

    /**
     * No test ends with a screen's request still unanswered: an answer that came after the test
     * would run the screen's code in the next test's environment while it is being set up.
     */
    @After
    public void answerWhatIsInFlight() throws Exception {
        settle();
    }

    /** Idles the main looper until every request that the screens queued has been answered. */
    public static void settle() throws Exception {
        Field instance = VolleySingleton.class.getDeclaredField("instance");
        Field queue = VolleySingleton.class.getDeclaredField("requestQueue");
        Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
        instance.setAccessible(true);
        queue.setAccessible(true);
        current.setAccessible(true);
        if (instance.get(null) == null) return;
        Set<?> inFlight = (Set<?>) current.get(queue.get(instance.get(null)));
        waitFor(() -> {
            synchronized (inFlight) {
                return inFlight.isEmpty();
            }
        });
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(IP, 80), 200);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** The password of a seed user of stubs/server/data/core.json: its name with a capital, "@123". */
    public static String passwordOf(String user) {
        return Character.toUpperCase(user.charAt(0)) + user.substring(1) + "@123";
    }

    /** Idles the main looper, where Volley answers, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The login screen, as the app's start (SplashActivity) opens it. */
    public static LoginActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
    }

    /** Fills the login form and taps the login button. */
    public static void typeAndLogin(LoginActivity login, String uniqueId, String user, String password) {
        login.txtUniqueId.setText(uniqueId);
        login.txtUsername.setText(user);
        login.txtPassword.setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    /** Signs in as a seed user through the login screen and opens MainActivity as the app does. */
    public static MainActivity signIn(String user) {
        LoginActivity login = startApp();
        typeAndLogin(login, UNIQUE_ID, user, passwordOf(user));
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent main = shadowOf(login).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Taps the drawer row with this label. */
    public static void openFromDrawer(MainActivity activity, String label) {
        ListView list = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object row = list.getAdapter().getItem(i);
            if (row instanceof NavigationLiveoItemAdapter && label.equals(((NavigationLiveoItemAdapter) row).title)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("no drawer item " + label);
    }

    /** Taps the dashboard grid cell with this title. */
    public static void openFromDashboard(MainActivity activity, String title) {
        GridView grid = findView(activity.getWindow().getDecorView(), GridView.class);
        assertNotNull("no dashboard grid", grid);
        shadowOf(grid).populateItems();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((Dashboard) grid.getAdapter().getItem(i)).getTitle().equals(title)) {
                grid.performItemClick(grid.getChildAt(i), i, grid.getItemIdAtPosition(i));
                idle();
                return;
            }
        }
        fail("no dashboard cell " + title);
    }

    public static Fragment currentFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Whether a TextView under this view shows exactly this text. */
    public static boolean hasText(View view, String text) {
        return !findTexts(view, text).isEmpty();
    }

    /** The TextViews under this view that show exactly this text. */
    public static List<TextView> findTexts(View view, String text) {
        List<TextView> found = new ArrayList<>();
        collect(view, text, found);
        return found;
    }

    private static void collect(View view, String text, List<TextView> found) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text, found);
        }
    }

    /** The first view of this type under the given one, depth first. */
    public static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = findView(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Calls the stand-in directly as the given seed user, as the app would, to read what the
     * server now holds. Pairs are "name=value".
     */
    public static JSONObject api(String route, String user, String... pairs) throws Exception {
        StringBuilder body = new StringBuilder();
        body.append("userid=").append(enc(GeneralFunctions.aes_encrypt(UNIQUE_ID)))
                .append("&username=").append(enc(GeneralFunctions.aes_encrypt(user)))
                .append("&passwd=").append(enc(GeneralFunctions.aes_encrypt(passwordOf(user))))
                .append("&paramN=").append(enc(GeneralFunctions.getSha2Hash(UNIQUE_ID)))
                .append("&version=5&platform=ANDROID");
        for (String pair : pairs) {
            int eq = pair.indexOf('=');
            body.append('&').append(enc(pair.substring(0, eq))).append('=').append(enc(pair.substring(eq + 1)));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + IP + ":80/index.php/api/" + route).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(in.hasNext() ? in.next() : "{}");
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    public static void click(View root, int id) {
        View view = root.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        idle();
    }

    /** Answers the dialog on screen (the platform's or the support library's) with "Yes"/"OK". */
    public static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        Button yes = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE)
                : ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        yes.performClick();
        idle();
    }

    public static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    public static void waitForAlert(String message) {
        waitFor(() -> latestAlert().equals(message));
    }

    public static void waitForToast(String message) {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a row of a list as a finger does: a down and an up on its middle. */
    public static void tapRow(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        layOut(list);
        View row = list.getChildAt(position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Lays a view out on a phone-sized screen so that a list's rows exist as views. */
    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Runs what is waiting on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the item at this position of a list view, as a tap does. */
    public static void tapItem(AdapterView<?> list, int position) {
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        idle();
    }
}
