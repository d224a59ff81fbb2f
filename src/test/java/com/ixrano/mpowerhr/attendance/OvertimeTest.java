/*
 * Covers special shift hours from both sides: an employee applying against hours already assigned,
 * and a manager assigning hours to a reportee. history reads a user's overtime history object from
 * the server. open waits for the assigned list's adapter before returning the dashboard. Each test
 * acts through the screens and then checks the saved values through history, including the status
 * counts and the assigned and applied lists.
 */
package com.ixrano.mpowerhr.attendance;

import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.Spinner;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.AssignOvertimeToEmployeeFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.AssignedOvertimeListFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.EmployeeApplyOvertimeFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.OverTimeDashboardFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Special Shift / Extra Hour and Assign Special Shift. */
public class OvertimeTest extends AreaTest {

    static JSONObject history(String user) throws Exception {
        return api("overtime_tr/employee_ot_history", user).getJSONObject("result");
    }

    static OverTimeDashboardFragment open(MainActivity main) {
        openFromDrawer(main, "Special Shift / Extra Hour");
        OverTimeDashboardFragment dashboard = (OverTimeDashboardFragment) currentFragment(main);
        RecyclerView assigned = dashboard.getView().findViewById(R.id.leave_recycler);
        // Row taps need the adapter attached, so the dashboard is returned only after it exists.
        waitFor(() -> assigned.getAdapter() != null);
        return dashboard;
    }

    @Test
    public void anEmployeeAppliesForAssignedHours() throws Exception {
        MainActivity main = signIn("asha");
        OverTimeDashboardFragment dashboard = open(main);
        GridView counts = dashboard.getView().findViewById(R.id.gridOverTimeDashboard);
        assertEquals(3, counts.getAdapter().getCount());
        // Row 0 of the assigned list opens the apply form for that assignment, whose reason is
        // Month-end closing.
        tapRow(dashboard.getView().findViewById(R.id.leave_recycler), 0);

        EmployeeApplyOvertimeFragment form = (EmployeeApplyOvertimeFragment) currentFragment(main);
        assertEquals("Month-end closing", text(form.getView(), R.id.txtReason));
        // More than the 3 hours assigned is refused at once.
        pickTime(form.getView(), R.id.etOvertime, 4, 0);
        // Besides raising the alert, the refused pick must leave etOvertime empty, so the next
        // pick starts from a clear field.
        assertEquals("Selected hours is more than the assigned hours", latestAlert());
        assertEquals("", text(form.getView(), R.id.etOvertime));
        pickTime(form.getView(), R.id.etOvertime, 2, 30);
        type(form.getView(), R.id.etOTRemarks, "Closed the books");
        click(form.getView(), R.id.btnApplyOT);
        confirm();
        // The dashboard is rebuilt after applying, so the wait needs a new instance, not just the
        // class.
        waitFor(() -> currentFragment(main) instanceof OverTimeDashboardFragment && currentFragment(main) != dashboard);
        assertEquals("Special shift applied", ShadowToast.getTextOfLatestToast());

        JSONObject result = history("asha");
        // Once applied, the hours leave the assigned list: Applied counts 1 and assigned is empty.
        // The 2:30 pick is saved as 02:30.
        assertEquals(1, result.getJSONObject("status").getInt("Applied"));
        assertEquals(0, result.getJSONArray("assigned").length());
        JSONObject applied = result.getJSONArray("applications").getJSONObject(0);
        assertEquals("02:30", applied.getString("ot_hours"));
        assertEquals("Applied", applied.getString("status"));
    }

    @Test
    public void aManagerAssignsHoursToAReportee() throws Exception {
        MainActivity main = signIn("ravi");
        openFromDrawer(main, "Assign Special Shift");
        AssignedOvertimeListFragment team = (AssignedOvertimeListFragment) currentFragment(main);
        RecyclerView list = team.getView().findViewById(R.id.recyclerViewAssignedOTList);
        // Row 1 of the team list is the reportee whose name the form shows and whose history is
        // later read as user vikram.
        tapRow(list, 1);

        AssignOvertimeToEmployeeFragment form = (AssignOvertimeToEmployeeFragment) currentFragment(main);
        assertEquals("Vikram Singh", text(form.getView(), R.id.txtEmployeeName));
        // The OT hour spinner is set to position 3, which the server stores as ot_hours "4"; idle
        // lets its listener run before remarks and submit.
        type(form.getView(), R.id.etOTDate, day(3));
        ((Spinner) form.getView().findViewById(R.id.spinnerOTHour)).setSelection(3);
        idle();
        type(form.getView(), R.id.etOTRemarks, "Stock count");
        click(form.getView(), R.id.btnAssignOT);
        confirm();
        // The wait keys on the toast; the fragment is checked to be the team list only afterwards.
        waitFor(() -> "Special shift assigned".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(currentFragment(main) instanceof AssignedOvertimeListFragment);

        // The assignment is read from the reportee's own history, and its date matches iso(3) for
        // the day(3) typed.
        JSONObject assigned = history("vikram").getJSONArray("assigned").getJSONObject(0);
        assertEquals(iso(3), assigned.getString("ot_date"));
        assertEquals("4", assigned.getString("ot_hours"));
        assertEquals("Stock count", assigned.getString("remarks"));
    }
}
