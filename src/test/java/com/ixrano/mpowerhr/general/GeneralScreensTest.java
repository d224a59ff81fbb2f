/*
 * Drives the general screens through Robolectric as a user would: each test signs in as a seeded
 * account, opens a screen from the drawer, the dashboard or a button, and then checks what the
 * views show and what the server's API returns. The static helpers at the top search the window's
 * view tree for an exact trimmed text, scroll a RecyclerView row by row so rows that are off
 * screen get laid out, synthesize horizontal drags and press buttons on the latest alert dialog.
 * PayScreensTest imports several of these helpers statically, so changing their signatures or
 * their idling affects both classes. The tests depend on the seeded accounts and records, for
 * example three directory entries, seven holidays and three messages.
 */
package com.ixrano.mpowerhr.general;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.fragments.general.MyDirectoryDetailsFragment;
import com.ixrano.mpowerhr.fragments.general.MyDirectoryFragment;
import com.ixrano.mpowerhr.fragments.general.MyMessageDetailFragment;
import com.ixrano.mpowerhr.fragments.general.MyProfileChangePhoto;
import com.ixrano.mpowerhr.fragments.roger.MyRoger;
import com.ixrano.mpowerhr.objects.Directory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.support.AppTest;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The general screens and the Roger chatbot, opened as a user opens them. */
public class GeneralScreensTest extends AppTest {

    /** Lets the screen draw (lists lay out their rows on a frame) and tells whether it shows the text. */
    static boolean shows(MainActivity main, String text) {
        // Idles 50 ms of virtual time first because a RecyclerView lays out freshly loaded rows
        // only on a frame, so text that has just arrived would not yet be in any view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // The search starts at the activity's decor view, so it finds text in the activity window
        // only and never text inside a dialog, which has its own window.
        return shown(main.getWindow().getDecorView(), text);
    }

    /** Whether a TextView under this view shows the text, leading and trailing blanks aside. */
    static boolean shown(View view, String text) {
        // Matches by equality after trimming, not by containment, so "Tax proof" would not match a
        // view that shows "Tax proof window".
        if (view instanceof TextView && ((TextView) view).getText().toString().trim().equals(text)) return true;
        // Depth-first walk: the loop runs only when the view is a ViewGroup, and it stops at the
        // first child subtree that matches.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shown(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        // Reached for a leaf that does not match or a group with no matching descendants,
        // including a group with no children.
        return false;
    }

    /** Whether a row of the list shows the text, scrolling the list row by row as a user does. */
    static boolean listShows(RecyclerView list, String text) {
        // Counts through the adapter rather than the laid-out children, so rows beyond the screen
        // are reached; an empty adapter gives false, and the list must already have an adapter.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // row gives null for a position that was not laid out, and shown(null, text) is false
            // because null is not an instance of anything.
            if (shown(row(list, i), text)) return true;
        }
        return false;
    }

    /**
     * Searches only the top fragment's view, so the id must belong to the screen that is currently
     * showing.
     */
    static RecyclerView list(MainActivity main, int id) {
        return (RecyclerView) currentFragment(main).getView().findViewById(id);
    }

    /** A finger moving over the list from one point to another (a tap when both are the same). */
    static void touch(RecyclerView list, float x0, float y, float x1) {
        // Every event shares this down time, and event times advance in 10 ms steps so the list
        // sees a plausible gesture.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        // A drag adds five evenly spaced ACTION_MOVE events; from x0 = 300 to x1 = 20 they land at
        // 244, 188, 132, 76 and 20, and y stays fixed, so only horizontal swipes can be made. When
        // x1 equals x0 the loop is skipped and only down and up are sent, which is a tap.
        for (int i = 1; i <= 5 && x1 != x0; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y, 0));
        }
        // The up event comes at t + 60, after the last move at t + 50, keeping the timestamps
        // increasing.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y, 0));
        // A full second of idling lets whatever the gesture starts, such as a swipe animation and
        // the dialog it opens, finish before the caller checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Scrolls first and idles so that the layout manager binds the row; findViewByPosition is null
     * for a position that is not laid out.
     */
    static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * which is a DialogInterface.BUTTON_* constant; idle() afterwards runs the work the click
     * posts before the caller checks its effect.
     */
    static void clickDialogButton(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        idle();
    }

    /**
     * Checks that the profile shows the employee's name, manager and email, then changes the photo
     * and follows the new image to the server, the session and both image views.
     */
    @Test
    public void myProfileShowsTheEmployeeAndANewPhotoReachesServerProfileAndDrawer() throws Exception {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "My Profile");
        waitFor(() -> shows(main, "Asha Rao") && shows(main, "Ravi Kumar") && shows(main, "asha@acme.example"));

        currentFragment(main).getView().findViewById(R.id.btnChangePhoto).performClick();
        idle();
        // The photo screen sits in android.R.id.content rather than in the usual fragment
        // container, so it is looked up there instead of through currentFragment.
        MyProfileChangePhoto photoScreen = (MyProfileChangePhoto) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        photoScreen.getView().findViewById(R.id.btnSelectPhoto).performClick();
        // The picker is started for a result as a chooser, so the ACTION_GET_CONTENT request is
        // read from the chooser's EXTRA_INTENT.
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        // Writes a real 400x300 PNG in the cache directory so that the app can decode an actual
        // image from the file URI it is given.
        File picture = new File(main.getCacheDir(), "me.png");
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returns the file URI on the same intent, just as a user's pick would, before Save is
        // pressed.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        photoScreen.getView().findViewById(R.id.btnSavePhoto).performClick();

        // Saving is finished once the photo screen has been removed from the content container.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) == null);
        // The server must hold a non-empty image value and the session must store the same string,
        // so the upload reached both.
        String held = api("smartApp/user_profile", "asha").getJSONObject("result").getString("profile_img");
        assertFalse(held.isEmpty());
        assertEquals(held, new MySession(main).getProfileImage());
        assertTrue(main.userPhoto.getDrawable() instanceof BitmapDrawable);
        // The profile screen shows again, and its own photo view must now hold a bitmap as well as
        // the drawer's.
        waitFor(() -> shows(main, "Asha Rao"));
        ImageView profilePhoto = (ImageView) currentFragment(main).getView().findViewById(R.id.userPhoto);
        assertTrue(profilePhoto.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Pressing Save with no photo picked must show the alert and leave the server's profile image
     * as an empty string.
     */
    @Test
    public void savingWithoutAPickedPhotoSendsNothing() throws Exception {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "My Profile");
        currentFragment(main).getView().findViewById(R.id.btnChangePhoto).performClick();
        idle();
        // Found through the activity because the photo screen lives in android.R.id.content,
        // outside the current fragment.
        main.findViewById(R.id.btnSavePhoto).performClick();
        idle();

        assertEquals("Please select a photo.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", api("smartApp/user_profile", "asha").getJSONObject("result").getString("profile_img"));
    }

    /**
     * Opens the directory from the dashboard, checks the title and the three seeded entries,
     * filters by a query and opens the only match.
     */
    @Test
    public void directoryListsSearchesAndOpensAnEntrysContactDetails() {
        MainActivity main = signIn("asha");
        openFromDashboard(main, "Directory");
        waitFor(() -> shows(main, "Ravi Kumar"));
        assertEquals("Directory", main.getTitle().toString());
        RecyclerView list = list(main, R.id.directory_recycler);
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(listShows(list, "Vikram Singh"));

        ((SearchView) currentFragment(main).getView().findViewById(R.id.searchDirectory)).setQuery("vik", false);
        // The count drops right after setQuery with no idling, so the filter runs synchronously;
        // the query "vik" matches a name that begins with a capital V.
        assertEquals(1, list.getAdapter().getItemCount());
        // Row 0 of the filtered list is the matching entry, not the first entry of the full list,
        // so the details must belong to it.
        tapRow(list, 0);

        assertTrue(currentFragment(main) instanceof MyDirectoryDetailsFragment);
        assertTrue(shows(main, "Vikram Singh"));
        assertTrue(shows(main, "9800000002"));
        assertTrue(shows(main, "vikram@acme.example"));
    }

    /**
     * The third entry (index 2) of the directory API must turn its mobile number into the phone
     * that Directory.fromJson gives.
     */
    @Test
    public void aDirectoryEntryKeepsItsMobileNumberAsThePhone() throws Exception {
        JSONArray entries = api("smartApp/employee_directory", "asha").getJSONArray("result");
        assertEquals("9800000002", Directory.fromJson(entries.getJSONObject(2)).getPhone());
    }

    /**
     * For the manager account, My Team reuses the directory fragment and lists the two reportees
     * only.
     */
    @Test
    public void myTeamListsOnlyTheManagersReportees() {
        MainActivity ravi = signIn("ravi");
        openFromDrawer(ravi, "My Team");
        waitFor(() -> shows(ravi, "Asha Rao"));
        assertEquals("My Team", ravi.getTitle().toString());
        assertTrue(currentFragment(ravi) instanceof MyDirectoryFragment);
        RecyclerView list = list(ravi, R.id.directory_recycler);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(listShows(list, "Vikram Singh"));
    }

    /**
     * The list loads asynchronously, so the test waits; the null check is needed because no dialog
     * has been shown before the answer arrives.
     */
    @Test
    public void anEmployeeWithoutReporteesIsToldThereAreNone() {
        MainActivity asha = signIn("asha");
        openFromDrawer(asha, "My Team");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "No records found.".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
    }

    /**
     * Seven holidays are listed for the employee's location, and a holiday that the location does
     * not have must be absent.
     */
    @Test
    public void myHolidayListsTheHolidaysOfTheEmployeesLocation() {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "My Holiday");
        waitFor(() -> shows(main, "Pongal"));
        RecyclerView list = list(main, R.id.holiday_recycler);
        assertEquals(7, list.getAdapter().getItemCount());
        assertTrue(listShows(list, "Christmas"));
        assertFalse(listShows(list, "Ugadi"));
    }

    /**
     * Opens a message, returns, swipes the same row to delete it and confirms, then checks the
     * server and a fresh list.
     */
    @Test
    public void messagesOpenTheirDetailAndADeletedMessageIsGoneOnTheNextLoad() throws Exception {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "Message");
        waitFor(() -> shows(main, "Holiday list 2027") && shows(main, "Tax proof window"));
        // Row 1 is the second message, whose detail is checked next.
        tapRow(list(main, R.id.query_recycler), 1);
        assertTrue(currentFragment(main) instanceof MyMessageDetailFragment);
        assertTrue(shows(main, "Tax proof window"));
        assertTrue(shows(main, "Submit your tax proofs by 15 January 2027."));
        // Going back recreates the list, so the test waits for its text again before touching
        // rows.
        main.getSupportFragmentManager().popBackStack();
        idle();

        waitFor(() -> shows(main, "Tax proof window"));
        RecyclerView list = list(main, R.id.query_recycler);
        // The swipe runs from 10 px inside the row's right edge to 5 px inside its left edge, at
        // the row's vertical middle.
        View row = row(list, 1);
        touch(list, row.getRight() - 10, row.getTop() + row.getHeight() / 2f, row.getLeft() + 5);
        assertEquals("Are you sure you want to delete the message?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        // Polls until one of the three seeded messages has been deleted; the checked JSON
        // exception is rethrown because the lambda cannot throw it.
        waitFor(() -> {
            try {
                return api("smartApp/get_notifications", "asha").getJSONArray("result").length() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        JSONArray left = api("smartApp/get_notifications", "asha").getJSONArray("result");
        // Neither remaining message may carry id "2", the id that the swiped message is expected
        // to have.
        assertNotEquals("2", left.getJSONObject(0).getString("message_id"));
        assertNotEquals("2", left.getJSONObject(1).getString("message_id"));
        // Opening the screen again from the drawer forces a fresh load, so the deleted message
        // must not come back.
        openFromDrawer(main, "Message");
        waitFor(() -> shows(main, "Holiday list 2027"));
        assertFalse(shows(main, "Tax proof window"));
    }

    @Test
    public void aboutUsShowsTheProductAndItsVersion() {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "About Us");
        // The app name and the version line must both appear as whole TextViews on the About
        // screen.
        assertTrue(shows(main, main.getString(R.string.app_name)));
        assertTrue(shows(main, "Version: 3.7"));
    }

    @Test
    public void aTitleTheAppDoesNotKnowOpensTheNotFoundScreen() {
        MainActivity main = signIn("asha");
        // A title with no matching screen goes through the same pick handler as a grid cell and
        // must end on the not-found fragment.
        main.onGridviewItemPicked("My Appraisal");
        idle();
        assertTrue(currentFragment(main) instanceof Fragment404);
        assertTrue(shows(main, main.getString(R.string.str404Message)));
    }

    @Test
    public void rogerAnswersFromTheAskersLeaveHolidaysPayAndMessages() throws Exception {
        // Deleting one message and applying a two-day casual leave before signing in gives the
        // chatbot known figures to answer with.
        api("smartApp/delete_notification", "asha", "message_id=3");
        api("smartApp/apply_leave", "asha", "leave_type=1", "from_date=2027-01-04", "to_date=2027-01-05", "leave_reason=Trip");
        MainActivity main = signIn("asha");
        main.findViewById(R.id.btnRoger).performClick();
        idle();
        assertTrue(currentFragment(main) instanceof MyRoger);

        waitFor(() -> shows(main, "Casual Leave balance"));
        RecyclerView chat = list(main, R.id.reycler_chat);
        // The seven-day casual balance less the two days applied gives 5.00, and three messages
        // less the deleted one give 2; each row text is matched exactly, including its prefix.
        assertTrue(listShows(chat, "Amount: Rs. 5.00 days"));
        assertTrue(listShows(chat, "Net pay for November 2026"));
        assertTrue(listShows(chat, "Amount: Rs. 43,700"));
        assertTrue(listShows(chat, "Amount: Rs. 2 messages, newest: Tax proof window"));
    }
}
