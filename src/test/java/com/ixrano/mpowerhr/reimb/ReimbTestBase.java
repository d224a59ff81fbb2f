package com.ixrano.mpowerhr.reimb;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDashboard;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseTypeDetails;
import com.ixrano.mpowerhr.support.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** What the reimbursement screens' tests share: driving the screens as a user does. */
public abstract class ReimbTestBase extends AppTest {

    protected MainActivity main;

    /**
     * Signs in (unless user is null: then the signed-in main stays) and opens Reimbursement from the
     * drawer, once its categories and claims are in.
     */
    protected MyReimburseDashboard openReimbursement(String user) {
        if (user != null) main = signIn(user);
        openFromDrawer(main, "Reimbursement");
        MyReimburseDashboard dashboard = (MyReimburseDashboard) currentFragment(main);
        waitFor(() -> dashboard.gridviewAdapter != null && dashboard.mAdapter != null);
        return dashboard;
    }

    /** Opens Reimbursement as openReimbursement does and taps the category cell with this description. */
    protected MyReimburseTypeDetails openCategory(String user, String description) {
        MyReimburseDashboard dashboard = openReimbursement(user);
        for (int i = 0; i < dashboard.reimburseCategory.size(); i++) {
            if (dashboard.reimburseCategory.get(i).getDescription().equals(description)) {
                tapItem(dashboard.gridView, i);
                MyReimburseTypeDetails details = (MyReimburseTypeDetails) currentFragment(main);
                waitFor(() -> details.mAdapter != null || details.txtNoRecords.getVisibility() == View.VISIBLE);
                return details;
            }
        }
        fail("no category " + description);
        return null;
    }

    /** Opens the category and taps its Add button: the claim form of that category. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T openClaimForm(String user, String description) {
        MyReimburseTypeDetails details = openCategory(user, description);
        click(details.getView(), R.id.btnReimburseAdd);
        return (T) currentFragment(main);
    }

    /** Taps the date field and sets the date in its picker: day, month (1-12), year. */
    protected void pickDate(View root, int id, int day, int month, int year) {
        click(root, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month - 1, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Today as the pickers write it, for bill dates that are not after today. */
    protected int[] today() {
        Calendar c = Calendar.getInstance();
        return new int[]{c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH) + 1, c.get(Calendar.YEAR)};
    }

    protected void pickToday(View root, int id) {
        int[] t = today();
        pickDate(root, id, t[0], t[1], t[2]);
    }

    /** Picks the spinner entry showing this text, once the spinner has it. */
    protected void select(View root, int id, String text) {
        Spinner spinner = root.findViewById(id);
        waitFor(() -> position(spinner, text) >= 0);
        spinner.setSelection(position(spinner, text));
        idle();
    }

    private static int position(Spinner spinner, String text) {
        if (spinner.getAdapter() == null) return -1;
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).toString().equals(text)) return i;
        }
        return -1;
    }

    /** The message of the latest dialog. */
    protected String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** The fragment of this type that the activity now holds (an overlay such as a dialog screen). */
    protected <T extends Fragment> T find(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        fail("no " + type.getSimpleName());
        return null;
    }

    /** This month as the bill period lists name it. */
    protected static String thisMonth() {
        return new java.text.SimpleDateFormat("MMM yyyy", java.util.Locale.ENGLISH).format(new java.util.Date());
    }

    /** Waits until the fragment in the container is of this type. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T waitForScreen(Class<T> type) {
        waitFor(() -> type.isInstance(currentFragment(main)));
        return (T) currentFragment(main);
    }

    /**
     * Taps the attach button, picks a photo in the gallery app (a file made here) and keeps the
     * whole of it with the screen's crop and select buttons.
     */
    protected void attachPhoto(View root) throws Exception {
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), gallery);

        File photo = new File(main.getCacheDir(), "bill.png");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(root, R.id.btnLoadImage);
        ShadowActivity activity = shadowOf((Activity) main);
        ShadowActivity.IntentForResult chooser = activity.getNextStartedActivityForResult();
        assertNotNull("no image chooser", chooser);
        activity.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idle();
        click(root, R.id.btnCrop);
        click(root, R.id.btnSelect);
    }

    /** A claim as the server holds it now: its details as "key" to "value". */
    protected JSONObject claimDetails(String user, String regId) throws Exception {
        JSONArray lines = api("ReimbApp/view_reimb_appln_details", user, "reg_id=" + regId).getJSONArray("result");
        JSONObject details = new JSONObject();
        for (int i = 0; i < lines.length(); i++) {
            details.put(lines.getJSONObject(i).getString("key"), lines.getJSONObject(i).getString("value"));
        }
        return details;
    }

    /** The category with this code as the server now sums it for the user. */
    protected JSONObject category(String user, String code) throws Exception {
        JSONArray types = api("reimbApp/get_reimb_types", user).getJSONArray("result");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("code").equals(code)) return types.getJSONObject(i);
        }
        fail("no category " + code);
        return null;
    }

    /** The user's newest claim as the latest-items list gives it. */
    protected JSONObject latestClaim(String user) throws Exception {
        return api("reimbApp/get_reimb_latest_items", user).getJSONArray("result").getJSONObject(0);
    }

    protected boolean shows(String text) {
        return hasText(main.getWindow().getDecorView(), text);
    }
}
