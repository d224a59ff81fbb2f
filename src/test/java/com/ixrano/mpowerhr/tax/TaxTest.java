package com.ixrano.mpowerhr.tax;

import android.app.AlertDialog;
import android.view.View;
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

    /** Submits the form and answers "Yes" in the confirmation dialog. */
    static void submit(View root) {
        click(root, R.id.btnSubmit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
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
