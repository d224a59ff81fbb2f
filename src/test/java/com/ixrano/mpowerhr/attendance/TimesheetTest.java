/*
 * Follows My Timesheet through the dashboard and the server. entries reads a user's list from the
 * server. open reaches the screen through the drawer's Dashboard item and waits for its adapter.
 * waitForNewest polls the server until the newest entry is in the expected state. The first test
 * starts and stops an entry, reopening the screen after each change to check the button swap. The
 * second regularizes a past day and reads that day's attendance.
 */
package com.ixrano.mpowerhr.attendance;

import android.view.View;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.leave.MyTimesheetAddFragment;
import com.ixrano.mpowerhr.fragments.leave.MyTimesheetDashboard;
import com.ixrano.mpowerhr.objects.Timesheet;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** My Timesheet: the entries from the server, starting and stopping one, and regularizing a day. */
public class TimesheetTest extends AreaTest {

    static JSONArray entries(String user) throws Exception {
        // The action parameter is sent empty.
        return api("TimesheetController/employee_timesheet_list", user, "action=").getJSONArray("result");
    }

    static MyTimesheetDashboard open(MainActivity main) {
        openFromDrawer(main, "Dashboard");
        // Each call goes through Dashboard first, and the tests call open again after every change
        // so that they read a newly built fragment.
        openFromDashboard(main, "My Timesheet");
        MyTimesheetDashboard dashboard = (MyTimesheetDashboard) currentFragment(main);
        waitFor(() -> dashboard.mAdapter != null);
        return dashboard;
    }

    /**
     * Both the entry count and whether the newest out_time is empty must match, with open meaning
     * still running. For example, after a start the list grows to 2 with an empty out_time at
     * index 0; after the stop it stays at 2 with out_time filled.
     */
    static void waitForNewest(String user, int count, boolean open) {
        waitFor(() -> {
            try {
                JSONArray all = entries(user);
                return all.length() == count && all.getJSONObject(0).getString("out_time").isEmpty() == open;
            } catch (Exception e) {
                // The check runs inside a lambda that cannot throw checked exceptions, so a JSON
                // or request failure is rethrown unchecked.
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void startingAnEntryListsItFirstAndStoppingClosesIt() throws Exception {
        MainActivity main = signIn("asha");
        MyTimesheetDashboard dashboard = open(main);
        // There is one entry to start with, so starting one should make two, with the new entry
        // first.
        assertEquals(1, dashboard.attendanceArray.size());
        assertEquals("Requirement study", dashboard.attendanceArray.get(0).getTask());
        assertEquals(View.VISIBLE, dashboard.getView().findViewById(R.id.btnLogin).getVisibility());

        click(dashboard.getView(), R.id.btnLogin);
        waitForNewest("asha", 2, true);
        MyTimesheetDashboard started = open(main);
        assertEquals(2, started.attendanceArray.size());
        assertEquals(iso(0), started.attendanceArray.get(0).getTimesheetDate());
        assertEquals("Code: P100 Payroll revamp", started.attendanceArray.get(0).getProject());
        // While an entry runs, the start button is gone and the stop button shows; after the stop
        // they swap back.
        assertEquals(View.GONE, started.getView().findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.VISIBLE, started.getView().findViewById(R.id.btnLogOut).getVisibility());

        click(started.getView(), R.id.btnLogOut);
        waitForNewest("asha", 2, false);
        MyTimesheetDashboard stopped = open(main);
        Timesheet closed = stopped.attendanceArray.get(0);
        assertFalse(closed.getOutTime().isEmpty());
        assertFalse(closed.getWorkHours().isEmpty());
        assertEquals(View.VISIBLE, stopped.getView().findViewById(R.id.btnLogin).getVisibility());
        assertEquals(View.GONE, stopped.getView().findViewById(R.id.btnLogOut).getVisibility());
    }

    @Test
    public void aDayAddedFromTheTimesheetIsRegularized() throws Exception {
        MainActivity main = signIn("asha");
        MyTimesheetDashboard dashboard = open(main);
        click(dashboard.getView(), R.id.btnRegularize);
        MyTimesheetAddFragment form = (MyTimesheetAddFragment) currentFragment(main);
        type(form.getView(), R.id.txtFromDate, day(-3));
        type(form.getView(), R.id.txtToDate, "08:45");
        type(form.getView(), R.id.txtReason, "17:15");
        click(form.getView(), R.id.btnSubmit);
        confirm();
        waitFor(() -> currentFragment(main) instanceof MyTimesheetDashboard);

        // The outcome is looked up in the attendance list, not the timesheet, by the ISO date of
        // the same day three days back.
        JSONObject day = find(api("smartApp/my_attendance", "asha", "action=").getJSONArray("attendance_details"),
                "attendance_date", iso(-3));
        assertEquals("Regularization pending", day.getString("first_half"));
    }
}
