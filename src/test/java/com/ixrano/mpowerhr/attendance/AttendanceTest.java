/*
 * Exercises the attendance screens against the test server. It covers marking in and out from a
 * device position, marking without one, regularizing a past day on both the TR and the non-TR
 * screen pairs, and the geofence receiver's notifications. Positions are pushed through the shadow
 * LocationManager and named by PlaceNames, a Geocoder shadow that @Config installs for the whole
 * class. Every address the screens show therefore comes from that one static list. Checks read the
 * server's answer through attendance and nextAction as well as the screen, because a mark only
 * counts once the server's next action changes.
 */
package com.ixrano.mpowerhr.attendance;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Spinner;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.attendance_tr.TRMyAttendanceLoginFragment;
import com.ixrano.mpowerhr.fragments.TR.attendance_tr.TRMyAttendanceRegularizeFragment;
import com.ixrano.mpowerhr.fragments.leave.MyAttendanceLogin;
import com.ixrano.mpowerhr.fragments.leave.MyAttendanceRegularizeFragment;
import com.ixrano.mpowerhr.handlers.GeofencingBroadcastReceiver;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Attendance: marking in and out where the device is, the day log, regularizing. */
@Config(shadows = AttendanceTest.PlaceNames.class)
public class AttendanceTest extends AreaTest {
    /**
     * This is the one address line the shadow geocoder returns. The screen and the server both
     * hold it with ", " appended, as the assertions below expect.
     */
    private static final String STREET = "12 Anna Salai, Chennai 600002";

    /** Location allowed and on, and the geocoder naming STREET for any position. */
    static void deviceWithLocation() {
        Application app = RuntimeEnvironment.getApplication();
        // Both fine and coarse permissions and both providers are turned on, so the screen's
        // location request is allowed whichever provider it uses.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, STREET);
        // Setting the static list is what gives later geocoder lookups a name. Without this call,
        // lookups answer with an empty list.
        PlaceNames.addresses = Collections.singletonList(address);
    }

    /** The device's geocoder, naming every position with the addresses a test sets (none by default). */
    @Implements(Geocoder.class)
    public static class PlaceNames {
        static List<Address> addresses = Collections.emptyList();

        @Resetter
        public static void reset() {
            addresses = Collections.emptyList();
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    /** The device reports this position, as its GPS would. */
    static void moveTo(double latitude, double longitude) {
        Application app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix gets an accuracy of 5 and wall-clock and elapsed-realtime stamps taken now,
        // before simulateLocation hands it to the registered listeners. idle then runs the
        // callbacks they posted.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    static JSONObject attendance(String user) throws Exception {
        // Reads the user's attendance through the test server's API, sending the body "action=".
        // The answer holds the day log, the marks and the next action.
        return api("smartApp/my_attendance", user, "action=");
    }

    /**
     * The checked exception is rethrown unchecked so this can be polled inside waitFor lambdas.
     * The tests read "1" as ready to mark in and "2" as ready to mark out.
     */
    static String nextAction(String user) {
        try {
            return attendance(user).getJSONObject("other_details").getString("next_action");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static TRMyAttendanceLoginFragment openAttendance(MainActivity main) {
        openFromDrawer(main, "My Attendance");
        TRMyAttendanceLoginFragment screen = (TRMyAttendanceLoginFragment) currentFragment(main);
        // A null mAdapter means the day log has not loaded yet, so callers only get the screen
        // once its lists are filled.
        waitFor(() -> screen.mAdapter != null);
        return screen;
    }

    @Test
    public void approximateLocationAloneAsksForThePreciseOne() {
        // Only the coarse permission is granted here, so opening the screen has to raise a request
        // that includes the fine one.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = signIn("asha");
        openAttendance(main);
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));
    }

    @Test
    public void marksInAndOutWhereTheDeviceIsAndTheLogShowsTheDay() throws Exception {
        deviceWithLocation();
        MainActivity main = signIn("asha");
        TRMyAttendanceLoginFragment screen = openAttendance(main);
        assertEquals(View.VISIBLE, screen.btnLogin.getVisibility());
        assertEquals(View.GONE, screen.btnLogOut.getVisibility());
        assertEquals(2, screen.recyclerView.getAdapter().getItemCount());

        waitFor(() -> {
            // A fresh fix is sent on every poll until the screen has turned it into a place name
            // in loginLocation. That way the test does not depend on when the screen starts
            // listening.
            moveTo(13.0604, 80.2496);
            return !screen.loginLocation.isEmpty();
        });
        assertEquals(STREET + ", ", screen.txtLastPunch.getText().toString());
        screen.btnLogin.performClick();
        idle();
        waitFor(() -> nextAction("asha").equals("2"));
        // The first result entry is the mark just sent. It carries the geocoded place and the
        // latitude as the string that was sent.
        JSONObject mark = attendance("asha").getJSONArray("result").getJSONObject(0);
        assertEquals("IN", mark.getString("att_type"));
        assertEquals(STREET + ", ", mark.getString("att_location"));
        assertEquals("13.0604", mark.getString("latitude"));

        // The screen that replaces this one after the mark shows the state after it.
        waitFor(() -> currentFragment(main) != screen);
        TRMyAttendanceLoginFragment marked = (TRMyAttendanceLoginFragment) currentFragment(main);
        waitFor(() -> marked.mAdapter != null);
        assertEquals(View.VISIBLE, marked.btnLogOut.getVisibility());
        assertEquals(View.GONE, marked.btnLogin.getVisibility());
        assertEquals(iso(0), marked.attendanceArray.get(0).getAttendance_date());
        // An out time of 00:00:00 on today's entry means the day has an in mark and no out mark
        // yet.
        assertEquals("00:00:00", marked.attendanceArray.get(0).getOut_time());

        waitFor(() -> {
            moveTo(13.0604, 80.2496);
            return !marked.loginLocation.isEmpty();
        });
        marked.btnLogOut.performClick();
        idle();
        // After marking out, the next action goes back to "1" and today's out time is no longer
        // 00:00:00.
        waitFor(() -> nextAction("asha").equals("1"));
        JSONObject today = attendance("asha").getJSONArray("attendance_details").getJSONObject(0);
        assertEquals(iso(0), today.getString("attendance_date"));
        assertNotEquals("00:00:00", today.getString("out_time"));
    }

    @Test
    public void withoutAPlaceNoMarkIsSentUnlessTheEmployeeNeedsNone() throws Exception {
        MainActivity main = signIn("asha");
        TRMyAttendanceLoginFragment screen = openAttendance(main);
        // Without deviceWithLocation there is no place name, so the tap must end in the location
        // dialog. The server still answering NORECORDS1 shows that no mark was stored.
        screen.btnLogin.performClick();
        idle();
        assertEquals("Please enable location services to continue", latestDialogMessage());
        assertEquals("NORECORDS1", attendance("asha").getString("message"));

        // vikram's attendance does not ask for the place: the mark goes without one.
        MainActivity other = signIn("vikram");
        TRMyAttendanceLoginFragment free = openAttendance(other);
        // For this second user the place row is hidden, and the mark is stored with an empty
        // location.
        assertEquals(View.GONE, free.txtLastPunch.getVisibility());
        free.btnLogin.performClick();
        idle();
        waitFor(() -> nextAction("vikram").equals("2"));
        JSONObject mark = attendance("vikram").getJSONArray("result").getJSONObject(0);
        assertEquals("IN", mark.getString("att_type"));
        assertEquals("", mark.getString("att_location"));
    }

    @Test
    public void regularizingADayWithAReasonWaitsForTheManager() throws Exception {
        MainActivity main = signIn("asha");
        TRMyAttendanceLoginFragment screen = openAttendance(main);
        click(screen.getView(), R.id.btnRegularize);
        TRMyAttendanceRegularizeFragment form = (TRMyAttendanceRegularizeFragment) currentFragment(main);
        View v = form.getView();
        Spinner reasons = v.findViewById(R.id.spinnerReason);
        // The reason spinner offers three entries. Picking position 1 supplies the label that
        // prefixes the remarks the manager sees below.
        assertEquals(3, reasons.getAdapter().getCount());
        reasons.setSelection(1);
        idle();
        // The date goes into txtFromDate and the in and out times into txtToDate and txtReason.
        // The in time comes back as 09:10:00 in the request.
        type(v, R.id.txtFromDate, day(-5));
        type(v, R.id.txtToDate, "09:10");
        type(v, R.id.txtReason, "18:00");

        // asha's company asks for remarks with every regularization.
        click(v, R.id.btnSubmit);
        // Submitting without remarks is stopped by an alert before any confirmation.
        assertEquals("Please enter the remarks", latestAlert());
        type(v, R.id.etRemarks, "Met the auditors");
        click(v, R.id.btnSubmit);
        confirm();
        waitFor(() -> currentFragment(main) instanceof TRMyAttendanceLoginFragment);

        TRMyAttendanceLoginFragment back = (TRMyAttendanceLoginFragment) currentFragment(main);
        waitFor(() -> back.mAdapter != null);
        // The regularized day is found on the server by its yyyy-MM-dd date. On the reloaded
        // screen it is the log entry at index 2.
        JSONObject day = find(attendance("asha").getJSONArray("attendance_details"), "attendance_date", iso(-5));
        assertEquals("Regularization pending", day.getString("first_half"));
        assertEquals("Regularization pending", back.attendanceArray.get(2).getFirst_half());
        // The request shows up in the manager account's pending list. Its remarks join the spinner
        // label and the typed text, giving "Client visit: Met the auditors".
        JSONObject request = api("smartApp/pending_regularization", "ravi").getJSONArray("result").getJSONObject(0);
        assertEquals("09:10:00", request.getString("in_time"));
        assertEquals("Client visit: Met the auditors", request.getString("remarks"));
    }

    @Test
    public void theNonTrPairRegularizesADayToo() throws Exception {
        MainActivity main = signIn("vikram");
        // Nothing in the drawer opens MyAttendanceLogin; it is opened where the drawer puts attendance.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container, new MyAttendanceLogin())
                .addToBackStack("attendance").commit();
        idle();
        MyAttendanceLogin screen = (MyAttendanceLogin) currentFragment(main);
        waitFor(() -> screen.mAdapter != null);
        assertEquals(View.VISIBLE, screen.btnLogin.getVisibility());

        click(screen.getView(), R.id.btnRegularize);
        MyAttendanceRegularizeFragment form = (MyAttendanceRegularizeFragment) currentFragment(main);
        type(form.getView(), R.id.txtFromDate, day(-1));
        type(form.getView(), R.id.txtToDate, "09:30");
        type(form.getView(), R.id.txtReason, "18:30");
        click(form.getView(), R.id.btnSubmit);
        confirm();
        // Waiting for a different MyAttendanceLogin instance, not just for the type, makes sure
        // the screen shown is the one rebuilt after the submit.
        waitFor(() -> currentFragment(main) instanceof MyAttendanceLogin && currentFragment(main) != screen);

        JSONObject day = find(attendance("vikram").getJSONArray("attendance_details"), "attendance_date", iso(-1));
        assertEquals("Regularization pending", day.getString("first_half"));

        // A second request for the same day is refused with the server's reason.
        MyAttendanceLogin back = (MyAttendanceLogin) currentFragment(main);
        waitFor(() -> back.mAdapter != null);
        click(back.getView(), R.id.btnRegularize);
        MyAttendanceRegularizeFragment again = (MyAttendanceRegularizeFragment) currentFragment(main);
        type(again.getView(), R.id.txtFromDate, day(-1));
        type(again.getView(), R.id.txtToDate, "09:00");
        type(again.getView(), R.id.txtReason, "18:00");
        click(again.getView(), R.id.btnSubmit);
        confirm();
        // The refusal text is the server's message shown as it is in an alert, so the test polls
        // until that alert arrives.
        waitFor(() -> latestAlert().equals("REGULARIZATION ALREADY APPLIED FOR THIS DATE"));
    }

    @Test
    public void enteringAndLeavingAFenceNotifiesTheEmployee() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The receiver is called directly with an intent carrying the transition type and the
        // triggering fence ids in the extras that GeofencingEvent reads.
        Intent enter = new Intent(app, GeofencingBroadcastReceiver.class)
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra(GeofencingEvent.EXTRA_IDS, new String[]{"Head office"});
        new GeofencingBroadcastReceiver().onReceive(app, enter);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        // The fence id is the title. For an enter transition the text is the id after "Welcome: ".
        assertEquals("Head office", shadowOf(posted.get(0)).getContentTitle().toString());
        assertEquals("Welcome: Head office", shadowOf(posted.get(0)).getContentText().toString());

        // An event with an error posts nothing.
        Intent broken = new Intent(enter).putExtra(GeofencingEvent.EXTRA_ERROR, 1000);
        new GeofencingBroadcastReceiver().onReceive(app, broken);
        // The first notification still reads Welcome, so the event with an error changed nothing.
        assertEquals("Welcome: Head office", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());

        Intent exit = new Intent(enter).putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_EXIT);
        new GeofencingBroadcastReceiver().onReceive(app, exit);
        // After an exit transition the first notification reads "Bye: " plus the fence id, and at
        // least one notification channel exists.
        assertEquals("Bye: Head office", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
        assertTrue(shadowOf(notifications).getNotificationChannels().size() > 0);
    }
}
