/*
 * Drives the employee and manager sides of the My Leave and My Tasks screens, then checks each
 * outcome with direct api reads as the applicant "asha" or the manager "ravi". Employee tests sign
 * in as "asha" and use openApplyForm to reach a leave type's apply form. Manager tests first file
 * an application as "asha" through api (applyTrLeave for leave), then call openTaskGroup, which
 * signs in as "ravi" and opens one task group by grid position. Each manager test then taps row 0,
 * approves, confirms and waits for the toast. Dates come from LeaveTest.day as day offsets.
 */
package com.ixrano.mpowerhr.leave;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.attendance_tr.TRAttendanceRegularizationApprovalFragment;
import com.ixrano.mpowerhr.fragments.TR.attendance_tr.TRAttendanceRegularizationListFragment;
import com.ixrano.mpowerhr.fragments.TR.holiday_tr.HolidaysTRApprovalFragment;
import com.ixrano.mpowerhr.fragments.TR.holiday_tr.HolidaysTRApprovalListFragment;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyLeaveTRApplyLeave;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyLeaveTRDashboard;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyLeaveTRLeaveDetails;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyLeaveTypeDetailsTRFragment;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyTaskTRFragment;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyTaskTRLeaveApproval;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyTaskTRLeaveApprovalSubmit;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.OTApprovalByManagerFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.OTApprovalListFragment;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyShiftApprovalHistory;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyShiftApprovalTR;
import com.ixrano.mpowerhr.support.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;

import static com.ixrano.mpowerhr.attendance.AreaTest.pickTime;
import static com.ixrano.mpowerhr.leave.LeaveTest.balance;
import static com.ixrano.mpowerhr.leave.LeaveTest.day;
import static com.ixrano.mpowerhr.leave.LeaveTest.first;
import static com.ixrano.mpowerhr.leave.LeaveTest.loggedDay;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My Leave and My Tasks of the TR menu. */
public class LeaveTrTest extends AppTest {

    /** Opens My Leave and the apply form of the leave type at this grid position. */
    private static MyLeaveTRApplyLeave openApplyForm(MainActivity main, int position) {
        openFromDrawer(main, "My Leave");
        MyLeaveTRDashboard dashboard = (MyLeaveTRDashboard) currentFragment(main);
        // The tap below picks a leave type by position, so the wait needs the grid filled with
        // exactly five types first; the tests rely on position 2 being Bereavement Leave and
        // position 3 showing the child's date of birth field.
        waitFor(() -> dashboard.gridView.getAdapter() != null && dashboard.gridView.getAdapter().getCount() == 5);
        tapItem(dashboard.gridView, position);
        MyLeaveTypeDetailsTRFragment details = (MyLeaveTypeDetailsTRFragment) currentFragment(main);
        // The add button on the type's details screen opens the apply form; idle() lets that
        // fragment change finish before currentFragment is read on return.
        details.getView().findViewById(R.id.btnLeaveAdd).performClick();
        idle();
        return (MyLeaveTRApplyLeave) currentFragment(main);
    }

    /** Signs the manager in and opens the task group at this grid position under My Tasks. */
    private static MainActivity openTaskGroup(int position, String count) {
        // The manager is always "ravi", so the application to approve must already exist before
        // this call, which is why each manager test files it through api first.
        MainActivity main = signIn("ravi");
        openFromDrawer(main, "My Tasks");
        MyTaskTRFragment tasks = (MyTaskTRFragment) currentFragment(main);
        waitFor(() -> tasks.gridviewAdapter != null);
        // The group's count is a string, so it is compared with "1" and not 1; checking it before
        // the tap shows the application just filed reached this manager's group.
        assertEquals(count, tasks.taskGroups.get(position).getCount());
        tapItem(tasks.gridView, position);
        return main;
    }

    /**
     * Files a full-day leave (both half flags 0) for "asha" from day(from) to day(to); type is the
     * leave type id as a string, and the test fails here unless the api answers "success".
     */
    private static void applyTrLeave(String type, int from, int to) throws Exception {
        assertEquals("success", api("LeaveController/apply_leave", "asha", "leave_type=" + type, "from_date=" + day(from),
                "to_date=" + day(to), "from_half=0", "to_half=0", "leave_reason=Personal").getString("status"));
    }

    @Test
    public void aLeaveThatNeedsARelationshipIsAppliedFromMyLeave() throws Exception {
        MainActivity main = signIn("asha");
        MyLeaveTRApplyLeave form = openApplyForm(main, 2);
        View view = form.getView();
        assertEquals("Bereavement Leave", text(view, R.id.txtLeaveType));
        // A relationship type shows the relationship row and hides the child date of birth row,
        // the reverse of the paternity form.
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutRelationship).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.layoutChildDob).getVisibility());
        type(view, R.id.txtFromDate, day(3));
        type(view, R.id.txtToDate, day(4));
        type(view, R.id.txtReason, "Funeral");

        // Submitting with no relationship chosen raises an alert before any confirmation dialog,
        // so nothing is sent.
        view.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Select the relationship", latestAlert());

        // Spinner index 2 is the relationship that the history later returns as "Mother".
        form.spinnerRelationship.setSelection(2);
        view.findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitForToast("Leave applied successfully");
        // A successful apply returns the app to the My Leave dashboard.
        assertTrue(currentFragment(main) instanceof MyLeaveTRDashboard);

        JSONObject leave = first(api("LeaveController/my_leave_history", "asha", "filter=XZ"));
        assertEquals("Bereavement Leave", leave.getString("leave_type_desc"));
        assertEquals("Mother", leave.getString("relationship_name"));
        // Closing balance of the "BL" type after the two-day leave from day(3) to day(4).
        assertEquals("1.00", balance("asha", "BL").getString("closing_balance"));
    }

    @Test
    public void paternityLeaveMustStartSoonAfterTheBirth() throws Exception {
        MainActivity main = signIn("asha");
        MyLeaveTRApplyLeave form = openApplyForm(main, 3);
        View view = form.getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.layoutChildDob).getVisibility());
        type(view, R.id.txtFromDate, day(1));
        type(view, R.id.txtToDate, day(2));
        type(view, R.id.txtReason, "Newborn");
        // A birth date 120 days ago with a start at day(1) puts the start 121 days after the
        // birth, past the 90-day limit in the alert.
        type(view, R.id.txtChildDob, day(-120));
        view.findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitForAlert("Leave must start within 90 days of the child's date of birth");
        // "NORECORDS" shows the refused submission saved nothing.
        assertEquals("NORECORDS", api("LeaveController/my_leave_history", "asha", "filter=PL").getString("message"));

        // The other fields keep their first values, so only the birth date is retyped; day(-10)
        // puts the start at day(1) 11 days after the birth, inside the limit.
        type(view, R.id.txtChildDob, day(-10));
        view.findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitForToast("Leave applied successfully");
        assertEquals("Applied", first(api("LeaveController/my_leave_history", "asha", "filter=PL")).getString("application_status"));
    }

    @Test
    public void anAppliedLeaveIsCancelledFromItsDetails() throws Exception {
        applyTrLeave("1", 8, 9);
        MainActivity main = signIn("asha");
        openFromDrawer(main, "My Leave");
        MyLeaveTRDashboard dashboard = (MyLeaveTRDashboard) currentFragment(main);
        // Two rows are expected: the leave just filed plus one other already in the history; row 0
        // is taken as the new one, which the "Applied" status check confirms.
        waitFor(() -> dashboard.mAdapter != null && dashboard.leaveHistories.size() == 2);

        tapRow(dashboard.recyclerView, 0);
        MyLeaveTRLeaveDetails details = (MyLeaveTRLeaveDetails) currentFragment(main);
        assertEquals("Applied", text(details.getView(), R.id.txtStatus));
        // The cancel reason field is shown for a leave still in "Applied" state, and the reason
        // typed there goes with the cancellation.
        assertEquals(View.VISIBLE, details.layoutCancelLeaveReason.getVisibility());
        details.etCancelLeaveReason.setText("Plans changed");
        details.getView().findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitForToast("Leave cancelled successfully");

        JSONObject leave = first(api("LeaveController/my_leave_history", "asha", "filter=XZ"));
        assertEquals("Cancelled", leave.getString("application_status"));
        // After the cancel, the history reports cancellation_flag "0" and the "CL" closing balance
        // reads 7.00.
        assertEquals("0", leave.getString("cancellation_flag"));
        assertEquals("7.00", balance("asha", "CL").getString("closing_balance"));
    }

    @Test
    public void theManagerApprovesALeaveFromMyTasks() throws Exception {
        // Type "2" is shown on the approval screen as Sick Leave; from and to are both day(6),
        // hence "1 day" below.
        applyTrLeave("2", 6, 6);
        // Group position 0 holds leave approvals.
        MainActivity main = openTaskGroup(0, "1");
        MyTaskTRLeaveApproval list = (MyTaskTRLeaveApproval) currentFragment(main);
        RecyclerView rows = list.getView().findViewById(R.id.leave_recycler);
        tapRow(rows, 0);
        MyTaskTRLeaveApprovalSubmit submit = (MyTaskTRLeaveApprovalSubmit) currentFragment(main);
        assertEquals("Asha Rao", text(submit.getView(), R.id.txtName));
        assertEquals("Sick Leave", text(submit.getView(), R.id.txtLeaveType));
        assertEquals("1 day", text(submit.getView(), R.id.txtNumDays));

        type(submit.getView(), R.id.txtRemarks, "Get well");
        submit.getView().findViewById(R.id.btnApprove).performClick();
        confirm();
        waitForToast("Leave approved successfully");

        assertEquals("Approved", first(api("LeaveController/my_leave_history", "asha", "filter=SL")).getString("application_status"));
        // Approving the one-day sick leave raises "availed" for "SL" to 1.00.
        assertEquals("1.00", balance("asha", "SL").getString("availed"));
    }

    @Test
    public void theManagerApprovesAShiftChange() throws Exception {
        assertEquals("success", api("Shift_tr/save_shift_application", "asha", "from_date=" + day(2), "to_date=" + day(2),
                "shift_assign_period=1", "shift_id=S1", "remarks=School run").getString("status"));
        // Group position 4 holds shift approvals.
        MainActivity main = openTaskGroup(4, "1");
        MyShiftApprovalHistory list = (MyShiftApprovalHistory) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        tapRow(list.recyclerView, 0);
        MyShiftApprovalTR approval = (MyShiftApprovalTR) currentFragment(main);
        assertEquals("Asha Rao", approval.txtEmployeeName.getText().toString());
        assertEquals("General", approval.txtShiftName.getText().toString());

        approval.getView().findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitForToast("Shift approved successfully");

        JSONObject shift = first(api("Shift_tr/shift_history", "asha"));
        assertEquals("General", shift.getString("shift_name"));
        // Once approved, the application leaves the manager's pending shift list, so the list
        // reports "NORECORDS".
        assertEquals("NORECORDS", api("Shift_tr/shift_approval_list", "ravi").getString("message"));
    }

    @Test
    public void theManagerApprovesHolidayWork() throws Exception {
        assertEquals("success", api("Nhw_tr/nhw_apply", "asha", "holiday_id=NH1", "compensation_id=1").getString("status"));
        // Group position 3 holds holiday work approvals.
        MainActivity main = openTaskGroup(3, "1");
        HolidaysTRApprovalListFragment list = (HolidaysTRApprovalListFragment) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        tapRow(list.recyclerView, 0);
        HolidaysTRApprovalFragment approval = (HolidaysTRApprovalFragment) currentFragment(main);
        assertEquals("Harvest Festival", approval.txtHolidayName.getText().toString());
        assertEquals("Compensatory off", approval.txtCompensationRange.getText().toString());

        approval.etReason.setText("Thanks");
        approval.getView().findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitForToast("Holiday work approved successfully");

        // Entry 0 of the applicant's list is taken as the application filed at the top of this
        // test.
        JSONArray holidays = api("Nhw_tr/nhw_list", "asha").getJSONArray("result");
        assertEquals("Approved", holidays.getJSONObject(0).getString("status"));
    }

    @Test
    public void theManagerApprovesARegularizationFromMyTasks() throws Exception {
        assertEquals("success", api("smartApp/regularize_attendance", "asha", "attendance_date=" + day(-2),
                "in_time=09:00", "out_time=17:30", "remarks=Card not read").getString("status"));
        // Group position 1 holds attendance regularizations.
        MainActivity main = openTaskGroup(1, "1");
        TRAttendanceRegularizationListFragment list = (TRAttendanceRegularizationListFragment) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        tapRow(list.recyclerView, 0);
        TRAttendanceRegularizationApprovalFragment approval = (TRAttendanceRegularizationApprovalFragment) currentFragment(main);
        assertEquals("Asha Rao", text(approval.getView(), R.id.txtName));

        // The manager changes the out time from the applied 17:30 to 18:45 before approving.
        pickTime(approval.getView(), R.id.txtOutTime, 18, 45);
        approval.etRemarks.setText("Fine");
        approval.getView().findViewById(R.id.btnApprove).performClick();
        confirm();
        // This screen's success toast text is "success".
        waitForToast("success");
        assertEquals("NORECORDS", api("smartApp/pending_regularization", "ravi").getString("message"));
        // The logged out time two days ago reads 18:45, so the approved record keeps the manager's
        // time, not the applied one.
        assertEquals("18:45", loggedDay(signIn("asha"), LocalDate.now().minusDays(2)).getOut_time());
    }

    @Test
    public void theManagerApprovesOvertimeWithChangedHours() throws Exception {
        assertEquals("success", api("overtime_tr/employee_ot_apply", "asha", "ot_date=" + day(-2), "ot_hour=03:00",
                "ot_remarks=Month-end closing").getString("status"));
        // Group position 5 holds overtime approvals.
        MainActivity main = openTaskGroup(5, "1");
        OTApprovalListFragment list = (OTApprovalListFragment) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        tapRow(list.recyclerViewOTApprovalList, 0);
        OTApprovalByManagerFragment approval = (OTApprovalByManagerFragment) currentFragment(main);
        assertEquals("Asha Rao", approval.txtEmployeeName.getText().toString());
        // The approval form is prefilled with the applied hours.
        assertEquals("03:00", approval.etOvertime.getText().toString());

        approval.etOvertime.setText("02:30");
        approval.etOTRemarks.setText("Two and a half is enough");
        approval.getView().findViewById(R.id.btnApproveOT).performClick();
        confirm();
        waitForToast("Overtime approved successfully");

        JSONObject ot = api("overtime_tr/employee_ot_history", "asha").getJSONObject("result").getJSONArray("applications").getJSONObject(0);
        assertEquals("Approved", ot.getString("status"));
        // The stored hours are the manager's 02:30, not the applied 03:00.
        assertEquals("02:30", ot.getString("ot_hours"));
    }
}
