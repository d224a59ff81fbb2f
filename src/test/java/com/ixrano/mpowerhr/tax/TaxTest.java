package com.ixrano.mpowerhr.tax;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfDashboard;
import com.ixrano.mpowerhr.support.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/** What the My Tax and My DTC tests share: opening the tax dashboard, typing, tapping, confirming. */
public abstract class TaxTest extends AppTest {

    static MyItdfDashboard openMyTax(MainActivity main) {
        openFromDrawer(main, "My Tax");
        MyItdfDashboard dashboard = (MyItdfDashboard) currentFragment(main);
        waitFor(() -> dashboard.gridviewAdapter != null);
        return dashboard;
    }

    /** Taps the tile of this ITDF group on the My Tax dashboard. */
    static void openSection(MyItdfDashboard dashboard, String group) {
        for (int i = 0; i < dashboard.itdfTypes.size(); i++) {
            if (dashboard.itdfTypes.get(i).getITDFGroup().equals(group)) {
                GridView grid = dashboard.gridView;
                shadowOf(grid).populateItems();
                grid.performItemClick(grid.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no section " + group);
    }

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /** Submits the form and answers "Yes" in the confirmation dialog. */
    static void submit(View root) {
        click(root, R.id.btnSubmit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    static String latestAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Taps a row of a list as a finger does: a down and an up on its middle. */
    static void tapRow(RecyclerView list, int position) {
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

    /** Lays a list out on a phone-sized screen so that its rows exist as views. */
    static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The summary the server now gives this ITDF group. */
    static String summary(String user, String group) throws Exception {
        JSONArray sections = api("ItdfApp/get_employee_menu_and_summary", user).getJSONArray("result");
        for (int i = 0; i < sections.length(); i++) {
            JSONObject s = sections.getJSONObject(i);
            if (s.getString("itdf_group").equals(group)) return s.getString("summary");
        }
        throw new AssertionError("no section " + group);
    }

    /** The amount the server now holds for row colu_slno of a section. */
    static String amount(String user, String section, String code) throws Exception {
        JSONArray rows = api("ItdfApp/get_employee_section_details", user, "section_id=" + section).getJSONArray("result");
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("colu_slno").equals(code)) return rows.getJSONObject(i).getString("amount");
        }
        throw new AssertionError("no row " + code);
    }
}
