/*
 * Tests the employee's MyLeave screens and the manager's My Task approvals of leave, attendance
 * regularization and on-duty requests. Pending requests are seeded through the server API, which
 * is also used to read back statuses and balances, while the app is driven through its fragments,
 * whose fields (grid, adapter, lists) the tests read to know when a load has finished. The My Task
 * grid is used by position: cell 0 opens leave tasks, 1 regularizations, 2 on-duty requests, and 3
 * to 5 the holiday-work, shift and overtime approvals. Balances follow one rule throughout:
 * applying deducts days from the closing balance at once, and rejecting gives them back.
 */
package com.ixrano.mpowerhr.leave;

import android.app.AlertDialog;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.holiday_tr.HolidaysTRApprovalListFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.OTApprovalListFragment;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyShiftApprovalHistory;
import com.ixrano.mpowerhr.fragments.leave.AttendanceRegularizationApproval;
import com.ixrano.mpowerhr.fragments.leave.AttendanceRegularizationList;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveApplicationFragment;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveApprovalFragment;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveDashboard;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveDetailsFragment;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveTaskFragment;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveTypeDetailsFragment;
import com.ixrano.mpowerhr.fragments.leave.MyOndutyApproval;
import com.ixrano.mpowerhr.fragments.leave.MyOndutyApprovalList;
import com.ixrano.mpowerhr.fragments.leave.MyTaskFragment;
import com.ixrano.mpowerhr.objects.Attendance;
import com.ixrano.mpowerhr.support.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.ixrano.mpowerhr.attendance.AreaTest.pickTime;
import static com.ixrano.mpowerhr.attendance.AttendanceTest.openAttendance;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyLeave and My Task: the employee's leave and the manager's approvals. */
public class LeaveTest extends AppTest {

    /** A day from today as a date picker writes it (d/M/yyyy). */
    static String day(int fromToday) {
        // Months and days are not zero-padded, so day 5 of month 3 gives "5/3/" followed by the
        // year; the date is relative to the day the test runs.
        LocalDate d = LocalDate.now().plusDays(fromToday);
        return d.getDayOfMonth() + "/" + d.getMonthValue() + "/" + d.getYear();
    }

    /**
     * Throws a JSONException when the result array is empty, so it also asserts that at least one
     * record came back.
     */
    static JSONObject first(JSONObject answer) throws Exception {
        return answer.getJSONArray("result").getJSONObject(0);
    }

    /** The employee's balance of one leave type, as the server now works it out. */
    static JSONObject balance(String user, String leaveCode) throws Exception {
        // Finds the leave type by its leave_code with a linear search and fails the test when no
        // type has that code.
        JSONArray types = api("smartApp/my_leaves", user).getJSONArray("result");
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("leave_code").equals(leaveCode)) return types.getJSONObject(i);
        }
        throw new AssertionError("no leave type " + leaveCode);
    }

    static void applyCasualLeave(String user, int from, int to) throws Exception {
        // leave_type 1 is the casual type whose balance the tests read as "CL"; half-day flags of
        // 0 make both ends full days.
        JSONObject answer = api("smartApp/apply_leave", user, "leave_type=1", "from_date=" + day(from), "to_date=" + day(to),
                "from_half=0", "to_half=0", "leave_reason=Visiting family");
        assertEquals("success", answer.getString("status"));
    }

    @Test
    public void dashboardShowsBalancesAndHistoryAndAnApplicationReachesTheServer() throws Exception {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "MyLeave");
        MyLeaveDashboard dashboard = (MyLeaveDashboard) currentFragment(main);
        // Waits for the five leave types and the one seeded history entry, which arrive
        // asynchronously.
        waitFor(() -> dashboard.leaveTypes.size() == 5 && dashboard.leaveHistories.size() == 1);
        // The grid shows the casual balance of 7 before anything is applied.
        assertTrue(hasText(dashboard.gridView, "7"));

        tapItem(dashboard.gridView, 0);
        MyLeaveTypeDetailsFragment details = (MyLeaveTypeDetailsFragment) currentFragment(main);
        assertTrue(hasText(details.getView(), "Type: Casual Leave"));
        assertEquals("7", text(details.getView(), R.id.txtBalance));

        details.getView().findViewById(R.id.btnLeaveAdd).performClick();
        idle();
        MyLeaveApplicationFragment form = (MyLeaveApplicationFragment) currentFragment(main);
        // From day 20 to day 21 counts as two full days.
        type(form.getView(), R.id.txtFromDate, day(20));
        type(form.getView(), R.id.txtToDate, day(21));
        type(form.getView(), R.id.txtReason, "Wedding");
        form.getView().findViewById(R.id.btnSubmit).performClick();
        confirm();
        // Submitting reloads MyLeave as a new fragment, so the check against the original instance
        // tells the reload apart from the dashboard that was already showing.
        waitFor(() -> currentFragment(main) instanceof MyLeaveDashboard && currentFragment(main) != dashboard);
        assertEquals("success", ShadowToast.getTextOfLatestToast());

        JSONObject leave = first(api("smartApp/my_leave_history", "asha", "filter=XZ"));
        assertEquals("Applied", leave.getString("application_status"));
        // Two days are recorded, and the casual closing balance drops from 7 to 5.00 as soon as
        // the leave is applied, before any approval.
        assertEquals("2.00", leave.getString("num_of_days"));
        assertEquals("Wedding", leave.getString("leave_reason"));
        assertEquals("5.00", balance("asha", "CL").getString("closing_balance"));
    }

    @Test
    public void refusedApplicationsShowWhy() throws Exception {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "MyLeave");
        MyLeaveDashboard dashboard = (MyLeaveDashboard) currentFragment(main);
        waitFor(() -> dashboard.leaveTypes.size() == 5);

        // A type the employee may not use is stopped on its details screen.
        tapItem(dashboard.gridView, 4);
        currentFragment(main).getView().findViewById(R.id.btnLeaveAdd).performClick();
        assertEquals("You are not eligible for applying leave with the selected leave type.", latestAlert());
        // Going back creates a new dashboard, so the test waits on that new instance's grid
        // adapter before tapping.
        main.getSupportFragmentManager().popBackStackImmediate();

        MyLeaveDashboard again = (MyLeaveDashboard) currentFragment(main);
        waitFor(() -> again.gridView.getAdapter() != null && again.gridView.getAdapter().getCount() == 5);
        tapItem(again.gridView, 0);
        currentFragment(main).getView().findViewById(R.id.btnLeaveAdd).performClick();
        idle();
        MyLeaveApplicationFragment form = (MyLeaveApplicationFragment) currentFragment(main);
        type(form.getView(), R.id.txtReason, "Trip");

        // The dates the wrong way round are caught before anything is sent.
        type(form.getView(), R.id.txtFromDate, day(12));
        type(form.getView(), R.id.txtToDate, day(10));
        form.getView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("To date should be greater than From Date", latestAlert());

        // Eight days of casual leave are more than the seven left: the server refuses them.
        type(form.getView(), R.id.txtToDate, day(19));
        form.getView().findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitForAlert("Insufficient leave balance");
        // The casual history still holds only its seeded entry, so nothing was recorded for the
        // refused request.
        assertEquals(1, api("smartApp/my_leave_history", "asha", "filter=CL").getJSONArray("result").length());
    }

    @Test
    public void aLeaveOpensWithItsDetails() {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "MyLeave");
        MyLeaveDashboard dashboard = (MyLeaveDashboard) currentFragment(main);
        waitFor(() -> dashboard.mAdapter != null && dashboard.leaveHistories.size() == 1);

        // The only history entry is the seeded approved one-day casual leave, whose fields the
        // details screen shows.
        tapRow(dashboard.recyclerView, 0);
        MyLeaveDetailsFragment details = (MyLeaveDetailsFragment) currentFragment(main);
        assertEquals("LV1001", text(details.getView(), R.id.txtApplicationId));
        assertEquals("Casual Leave", text(details.getView(), R.id.txtLeaveType));
        assertEquals("1 day", text(details.getView(), R.id.txtNumDays));
        assertEquals("Approved", text(details.getView(), R.id.txtStatus));
    }

    @Test
    public void theManagerApprovesALeaveFromMyTask() throws Exception {
        // Days 30 and 31 make a two-day pending leave for the manager to approve.
        applyCasualLeave("asha", 30, 31);
        MainActivity main = signIn("ravi");
        openFromDrawer(main, "My Task");
        MyTaskFragment tasks = (MyTaskFragment) currentFragment(main);
        // Waits for all six task groups and the grid adapter before tapping cell 0.
        waitFor(() -> tasks.taskGroups.size() == 6 && tasks.gridviewAdapter != null);

        tapItem(tasks.gridView, 0);
        MyLeaveTaskFragment leaves = (MyLeaveTaskFragment) currentFragment(main);
        waitFor(() -> leaves.mAdapter != null);
        tapRow(leaves.recyclerView, 0);
        MyLeaveApprovalFragment approval = (MyLeaveApprovalFragment) currentFragment(main);
        assertEquals("Asha Rao", text(approval.getView(), R.id.txtName));
        assertEquals("2 days", text(approval.getView(), R.id.txtNumDays));

        type(approval.getView(), R.id.txtRemarks, "Enjoy");
        approval.getView().findViewById(R.id.btnApprove).performClick();
        confirm();
        waitFor(() -> currentFragment(main) instanceof MyLeaveTaskFragment);

        assertEquals("Approved", first(api("smartApp/my_leave_history", "asha", "filter=XZ")).getString("application_status"));
        JSONObject casual = balance("asha", "CL");
        // Approval moves the two days into availed, 1 seeded plus 2 giving 3.00, while the closing
        // balance stays at the 5.00 already deducted when the leave was applied.
        assertEquals("3.00", casual.getString("availed"));
        assertEquals("5.00", casual.getString("closing_balance"));
        // No leave is left waiting for the manager.
        assertEquals("NORECORDS", api("smartApp/leave_approval", "ravi").getString("message"));
    }

    /** Opens My Task, which lists one pending leave, and taps it. */
    static MyLeaveApprovalFragment openTheOnlyTask(MainActivity main) {
        openFromDrawer(main, "My Task");
        MyTaskFragment tasks = (MyTaskFragment) currentFragment(main);
        // Unlike the cells, My Task's list holds the individual pending requests; the caller must
        // have seeded exactly one.
        waitFor(() -> tasks.mAdapter != null && tasks.tasks.size() == 1);
        tapRow(tasks.recyclerView, 0);
        return (MyLeaveApprovalFragment) currentFragment(main);
    }

    @Test
    public void rejectingFromTheTaskListGivesTheDaysBack() throws Exception {
        applyCasualLeave("vikram", 5, 7);
        // Days 5 to 7 are three days, so the balance of 7 falls to 4.00 when the leave is applied.
        assertEquals("4.00", balance("vikram", "CL").getString("closing_balance"));
        MainActivity main = signIn("ravi");
        MyLeaveApprovalFragment approval = openTheOnlyTask(main);
        assertEquals("Vikram Singh", text(approval.getView(), R.id.txtName));
        approval.getView().findViewById(R.id.btnReject).performClick();
        confirm();
        waitFor(() -> currentFragment(main) instanceof MyTaskFragment);

        assertEquals("Rejected", first(api("smartApp/my_leave_history", "vikram", "filter=XZ")).getString("application_status"));
        // Rejecting returns the three days, so the closing balance is 7.00 again.
        assertEquals("7.00", balance("vikram", "CL").getString("closing_balance"));
    }

    /**
     * Passes when going back with the reply still undelivered does not crash the app.
     */
    @Test
    public void leavingTheApprovalBeforeItsReplyKeepsTheAppRunning() throws Exception {
        applyCasualLeave("vikram", 5, 7);
        MainActivity main = signIn("ravi");
        MyLeaveApprovalFragment approval = openTheOnlyTask(main);
        approval.getView().findViewById(R.id.btnReject).performClick();
        confirm();

        // The reply waits on the main looper while the user goes back.
        for (int i = 0; i < 500 && !"Rejected".equals(first(api("smartApp/my_leave_history", "vikram", "filter=XZ"))
                .getString("application_status")); i++) {
            // Sleeps in real time for up to 500 times 20 ms without idling the looper, so the
            // server records the rejection while the app's reply has not yet been handled.
            Thread.sleep(20);
        }
        // Backing out detaches the approval fragment; the idle() that follows then delivers the
        // queued reply to a fragment with no activity.
        main.onBackPressed();
        waitFor(() -> approval.getActivity() == null);
        idle();
    }

    @Test
    public void theManagerApprovesAnAttendanceRegularization() throws Exception {
        // A regularization for three days ago is seeded, which puts one request in My Task's cell
        // 1.
        assertEquals("success", api("smartApp/regularize_attendance", "asha", "attendance_date=" + day(-3),
                "in_time=09:15", "out_time=18:05", "remarks=Forgot to punch").getString("status"));
        MainActivity main = signIn("ravi");
        AttendanceRegularizationApproval approval = openRegularization(main);
        assertEquals("Asha Rao", text(approval.getView(), R.id.txtName));
        assertEquals("09:15:00", text(approval.getView(), R.id.txtInTime));
        assertEquals("Forgot to punch", text(approval.getView(), R.id.txtNote));

        // The manager changes the in-time to 9:00 before approving, so the edited time, not the
        // requested 09:15, must be what gets stored.
        pickTime(approval.getView(), R.id.txtInTime, 9, 0);
        type(approval.getView(), R.id.txtRemarks, "Ok");
        approval.getView().findViewById(R.id.btnApprove).performClick();
        confirm();
        waitFor(() -> currentFragment(main) instanceof AttendanceRegularizationList);

        assertEquals("NORECORDS", api("smartApp/pending_regularization", "ravi").getString("message"));
        // Entry 1 of the task counts is the regularization group, whose count must fall to "0".
        assertEquals("0", api("smartApp/my_task", "ravi").getJSONArray("result").getJSONObject(1).getString("count"));
        // The attendance log shows the approved time without zero padding, so 9:00 reads as "9:0".
        assertEquals("9:0", loggedDay(signIn("asha"), LocalDate.now().minusDays(3)).getIn_time());
    }

    /** Opens the first waiting regularization from the manager's task list, which counts one. */
    static AttendanceRegularizationApproval openRegularization(MainActivity main) {
        openFromDrawer(main, "My Task");
        MyTaskFragment tasks = (MyTaskFragment) currentFragment(main);
        waitFor(() -> tasks.gridviewAdapter != null);
        // Asserts that the regularization cell counts exactly one before it is tapped.
        assertEquals("1", tasks.taskGroups.get(1).getCount());
        tapItem(tasks.gridView, 1);
        AttendanceRegularizationList list = (AttendanceRegularizationList) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        tapRow(list.recyclerView, 0);
        return (AttendanceRegularizationApproval) currentFragment(main);
    }

    @Test
    public void aRegularizationDecidedMeanwhileIsToldToTheManager() throws Exception {
        api("smartApp/regularize_attendance", "asha", "attendance_date=" + day(-3), "in_time=09:15", "out_time=18:05",
                "remarks=Forgot to punch");
        MainActivity main = signIn("ravi");
        AttendanceRegularizationApproval approval = openRegularization(main);
        // The manager rejects the request through the API while its approval screen is already
        // open, so the approval sent from the screen finds it decided.
        String id = api("smartApp/pending_regularization", "ravi").getJSONArray("result").getJSONObject(0).getString("register_id");
        api("smartApp/regularization_approval", "ravi", "register_id=" + id, "action=R", "remarks=No");
        approval.getView().findViewById(R.id.btnApprove).performClick();
        confirm();
        // The list it returns to then tells that nothing is left, so any alert shown counts.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof AlertDialog
                && "Invalid regularization request".equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()))));
    }

    /** The day of the employee's attendance log as My Attendance shows it. */
    static Attendance loggedDay(MainActivity main, LocalDate date) {
        for (Attendance day : openAttendance(main).attendanceArray) {
            if (day.getAttendance_date().equals(date.toString())) return day;
        }
        throw new AssertionError("no day " + date);
    }

    @Test
    public void theManagerApprovesAnOnDutyRequest() throws Exception {
        // An on-duty request for yesterday is seeded for the manager to decide on.
        assertEquals("success", api("OndutygeneralApp/onduty_apply", "asha", "show_to=N", "from_date=" + day(-1),
                "in_time=10:00", "out_time=16:00", "client_place=Globex", "purpose_of_visit=Audit").getString("status"));
        MainActivity main = signIn("ravi");
        openFromDrawer(main, "My Task");
        MyTaskFragment tasks = (MyTaskFragment) currentFragment(main);
        waitFor(() -> tasks.gridviewAdapter != null);

        tapItem(tasks.gridView, 2);
        MyOndutyApprovalList list = (MyOndutyApprovalList) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        tapRow(list.recyclerView, 0);
        MyOndutyApproval approval = (MyOndutyApproval) currentFragment(main);
        assertEquals("Asha Rao", text(approval.getView(), R.id.txtName));
        // The designation view is expected to hold the employee's code.
        assertEquals("E1001", text(approval.getView(), R.id.txtDesignation));

        // Remarks are required before either decision.
        approval.getView().findViewById(R.id.btnApprove).performClick();
        // Without remarks the click only shows this alert and sends nothing.
        assertEquals("Please enter the remarks", latestAlert());
        type(approval.getView(), R.id.txtRemarks, "Approved for the audit");
        approval.getView().findViewById(R.id.btnApprove).performClick();
        confirm();
        waitFor(() -> currentFragment(main) instanceof MyOndutyApprovalList);

        JSONObject onduty = first(api("OndutygeneralApp/on_duty_details_list", "asha"));
        // The approved request has status "A", and its reason field holds the manager's remarks.
        assertEquals("A", onduty.getString("status"));
        assertEquals("Approved for the audit", onduty.getString("reason"));
    }

    @Test
    public void theHolidayWorkShiftAndOvertimeCellsOpenTheirApprovals() {
        MainActivity main = signIn("ravi");
        openFromDrawer(main, "My Task");
        MyTaskFragment tasks = (MyTaskFragment) currentFragment(main);
        waitFor(() -> tasks.gridviewAdapter != null);

        // Each of cells 3 to 5 must open its own approval screen; popping back immediately returns
        // to My Task before the next cell is tapped.
        tapItem(tasks.gridView, 3);
        assertTrue(currentFragment(main) instanceof HolidaysTRApprovalListFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        tapItem(tasks.gridView, 4);
        assertTrue(currentFragment(main) instanceof MyShiftApprovalHistory);
        main.getSupportFragmentManager().popBackStackImmediate();
        tapItem(tasks.gridView, 5);
        assertTrue(currentFragment(main) instanceof OTApprovalListFragment);
    }
}
