/*
 * Tests My Shift and Assign Shift: the shift days an employee holds, a change request that reaches
 * the manager's approval list, and the filters that narrow the offered shifts. It also covers a
 * dropped connection and a manager assigning a shift over two days. choose sets a spinner and
 * idles so the form's selection listener runs before the next step. openChangeForm returns the
 * change form only after all six shifts have loaded. Results are read both from form fields such
 * as selectedShiftId and from the server through api.
 */
package com.ixrano.mpowerhr.attendance;

import android.view.View;
import android.widget.Spinner;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyAssignShiftFragment;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyShiftChangeFragment;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyShiftDashboard;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** My Shift and Assign Shift: the shift days, asking for a change, a manager assigning. */
public class ShiftTest extends AreaTest {

    static void choose(View root, int spinnerId, int position) {
        ((Spinner) root.findViewById(spinnerId)).setSelection(position);
        // Without idle the selection listener would not yet have run, and fields set from the
        // choice, such as selectedShiftId, would still hold their earlier value.
        idle();
    }

    /** Opens My Shift, then its change form once the six shifts are in. */
    static MyShiftChangeFragment openChangeForm(MainActivity main) {
        openFromDrawer(main, "My Shift");
        MyShiftDashboard shifts = (MyShiftDashboard) currentFragment(main);
        waitFor(() -> shifts.mAdapter != null);
        click(shifts.getView(), R.id.btnAddShift);
        MyShiftChangeFragment form = (MyShiftChangeFragment) currentFragment(main);
        // Waiting for the full count of six keeps later picks and filters from working on a list
        // that is still loading.
        waitFor(() -> form.shiftArrayList.size() == 6);
        return form;
    }

    @Test
    public void myShiftsListTheDaysAndAChangeGoesToTheManager() throws Exception {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "My Shift");
        MyShiftDashboard shifts = (MyShiftDashboard) currentFragment(main);
        waitFor(() -> shifts.mAdapter != null);
        assertEquals(3, shifts.shiftItems.size());
        assertEquals("General", shifts.shiftItems.get(0).getShift_name());
        // The first shift item is yesterday's General shift.
        assertEquals(iso(-1), shifts.shiftItems.get(0).getDate());

        click(shifts.getView(), R.id.btnAddShift);
        MyShiftChangeFragment form = (MyShiftChangeFragment) currentFragment(main);
        waitFor(() -> form.shiftArrayList.size() == 6);
        choose(form.getView(), R.id.spinnerShiftName, 1);
        // Position 1 of the shift name spinner maps to shift id S2, and the to-date row stays
        // hidden on this form.
        assertEquals("S2", form.selectedShiftId);
        assertEquals(View.GONE, form.layout_to_date.getVisibility());
        type(form.getView(), R.id.etFromDate, day(2));
        type(form.getView(), R.id.etShiftReason, "Doctor's appointments");
        click(form.getView(), R.id.btnSubmit);
        confirm();
        waitFor(() -> "Shift change applied".equals(ShadowToast.getTextOfLatestToast()));

        // The request is checked from the manager's side: ravi's approval list must hold a Late
        // morning entry.
        JSONArray pending = api("Shift_tr/shift_approval_list", "ravi").getJSONArray("result");
        assertNotNull(find(pending, "shift_name", "Late morning"));
    }

    @Test
    public void aFilterNarrowsTheShiftsOffered() {
        MyShiftChangeFragment form = openChangeForm(signIn("asha"));

        // Without allowance, 9 hours, starting at 10:00: only the late morning shift.
        choose(form.getView(), R.id.spinnerShiftAllowancePattern, 1);
        choose(form.getView(), R.id.spinnerShiftDuration, 1);
        // The start time spinner is expected to be visible once allowance and duration are chosen.
        assertEquals(View.VISIBLE, form.layout_shift_start_time.getVisibility());
        choose(form.getView(), R.id.spinnerShiftStartTime, 1);
        // After all three filters the list must shrink to exactly one shift, S2; it is polled
        // because the filtered list can arrive later.
        waitFor(() -> form.shiftArrayList.size() == 1 && form.shiftArrayList.get(0).getId().equals("S2"));

        // A reason is required.
        type(form.getView(), R.id.etFromDate, day(1));
        // No reason has been typed, so submit stops at the reason alert.
        click(form.getView(), R.id.btnSubmit);
        assertEquals("Please enter reason", latestAlert());
    }

    @Test
    public void aShiftChosenBeforeTheFilterEmptiedTheListIsNotSent() {
        MyShiftChangeFragment form = openChangeForm(signIn("asha"));
        // Here the shift is picked first and the allowance filter is applied afterwards, with a
        // date and a reason filled in. Submit then asks for a shift again, so the earlier pick
        // does not survive the filter.
        choose(form.getView(), R.id.spinnerShiftName, 1);
        choose(form.getView(), R.id.spinnerShiftAllowancePattern, 1);
        type(form.getView(), R.id.etFromDate, day(1));
        type(form.getView(), R.id.etShiftReason, "Doctor's appointments");
        click(form.getView(), R.id.btnSubmit);
        assertEquals("Please select shift", latestAlert());
    }

    @Test
    public void aDroppedConnectionClosesTheLoaderAndIsTold() throws Exception {
        MainActivity main = signIn("asha");
        // Connections drop after sign-in but before My Shift opens, so the dashboard's own request
        // fails.
        dropConnections();
        openFromDrawer(main, "My Shift");
        MyShiftDashboard shifts = (MyShiftDashboard) currentFragment(main);
        waitForAlert(main.getString(R.string.no_internet));
        // The progress dialog must be closed on the failure path, not only after a successful
        // load.
        assertFalse(shifts.progressDialog.isShowing());
    }

    @Test
    public void aManagerAssignsAShiftToAReportee() throws Exception {
        MainActivity main = signIn("ravi");
        openFromDrawer(main, "Assign Shift");
        MyAssignShiftFragment form = (MyAssignShiftFragment) currentFragment(main);
        // Two reportees and six shifts must load before any spinner is set, because the positions
        // index into those lists.
        waitFor(() -> form.employeeArrayList.size() == 2 && form.shiftArrayList.size() == 6);
        choose(form.getView(), R.id.spinnerSelectEmployee, 1);
        // Position 1 of the employee spinner is E1002.
        assertEquals("E1002", form.selectedEmployeeId);
        choose(form.getView(), R.id.spinnerShiftName, 2);
        // Position 1 of the assign period spinner shows the to-date row, so both a from date and a
        // to date are entered.
        choose(form.getView(), R.id.spinnerShiftAssignPeriod, 1);
        assertEquals(View.VISIBLE, form.layout_to_date.getVisibility());
        type(form.getView(), R.id.etFromDate, day(1));
        type(form.getView(), R.id.etToDate, day(2));
        type(form.getView(), R.id.etShiftReason, "Stock taking");
        click(form.getView(), R.id.btnSubmit);
        confirm();
        waitFor(() -> "Shift assigned".equals(ShadowToast.getTextOfLatestToast()));

        JSONArray days = api("Shift_tr/shift_history", "vikram").getJSONArray("result");
        // From day(1) to day(2) gives two stored days; index 0 holds the later one, iso(2), with
        // shift Day long.
        assertEquals(2, days.length());
        assertEquals("Day long", days.getJSONObject(0).getString("shift_name"));
        assertEquals(iso(2), days.getJSONObject(0).getString("date"));
    }
}
