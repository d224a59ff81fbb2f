package com.ixrano.mpowerhr.attendance;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.leave.MyTimesheetAddFragment;
import com.ixrano.mpowerhr.fragments.leave.MyTimesheetDashboard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** My Timesheet (issue 10): the entries from the server, starting one, and regularizing a day. */
public class TimesheetTest extends AreaTest {

    static JSONArray entries(String user) throws Exception {
        return api("TimesheetController/employee_timesheet_list", user, "action=").getJSONArray("result");
    }

    static MyTimesheetDashboard open(MainActivity main) {
        openFromDrawer(main, "Dashboard");
        openFromDashboard(main, "My Timesheet");
        MyTimesheetDashboard dashboard = (MyTimesheetDashboard) currentFragment(main);
        waitFor(() -> dashboard.mAdapter != null);
        return dashboard;
    }

    @Test
    public void startingAnEntryListsItFirst() throws Exception {
        MainActivity main = signIn("asha");
        MyTimesheetDashboard dashboard = open(main);
        assertEquals(1, dashboard.attendanceArray.size());
        assertEquals("Requirement study", dashboard.attendanceArray.get(0).getTask());

        click(dashboard.getView(), R.id.btnLogin);
        waitFor(() -> {
            try {
                return entries("asha").length() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        MyTimesheetDashboard again = open(main);
        assertEquals(2, again.attendanceArray.size());
        assertEquals(iso(0), again.attendanceArray.get(0).getTimesheetDate());
        assertEquals("Code: P100 Payroll revamp", again.attendanceArray.get(0).getProject());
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

        JSONObject day = find(api("smartApp/my_attendance", "asha", "action=").getJSONArray("attendance_details"),
                "attendance_date", iso(-3));
        assertEquals("Regularization pending", day.getString("first_half"));
    }
}
