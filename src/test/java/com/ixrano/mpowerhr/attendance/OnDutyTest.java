/*
 * Checks on duty requests raised from the dashboard. openForm waits for the single caption to load
 * and then opens the add form. fill types the same client, times and purpose into that form for
 * each test. One test submits a two-day request, follows it into the history and the details
 * screen, and reads it back from the server. The other gives a start after the end and expects the
 * server list to stay empty.
 */
package com.ixrano.mpowerhr.attendance;

import android.view.View;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.leave.MyOndutyAddFragment;
import com.ixrano.mpowerhr.fragments.leave.MyOndutyDashboard;
import com.ixrano.mpowerhr.fragments.leave.MyOndutyDetails;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** On duty: a request from the dashboard, its place in the history and its details. */
public class OnDutyTest extends AreaTest {

    static MyOndutyAddFragment openForm(MainActivity main) {
        openFromDashboard(main, "On duty");
        MyOndutyDashboard dashboard = (MyOndutyDashboard) currentFragment(main);
        waitFor(() -> dashboard.ondutyCaptionsArray.size() == 1);
        click(dashboard.getView(), R.id.btnAdd);
        return (MyOndutyAddFragment) currentFragment(main);
    }

    static void fill(View form, String from, String to) {
        type(form, R.id.txtClient, "Globex");
        type(form, R.id.txtStartDate, from);
        type(form, R.id.txtEndDate, to);
        // 10:00 to 17:30 gives the 07:30 worked hours that the details screen is expected to show.
        type(form, R.id.txtInTime, "10:00");
        type(form, R.id.txtOutTime, "17:30");
        type(form, R.id.txtPurpose, "Quarterly audit");
    }

    @Test
    public void aRequestGoesToTheHistoryAndShowsItsDetails() throws Exception {
        MainActivity main = signIn("asha");
        MyOndutyAddFragment form = openForm(main);
        assertEquals("Client / Place", text(form.getView(), R.id.txtClientCaption));
        assertEquals(View.VISIBLE, form.getView().findViewById(R.id.ltlEndDate).getVisibility());
        // The form is typed with day(...) and the server answer is compared with iso(...) of the
        // same offset, so the request runs from two days back to yesterday.
        fill(form.getView(), day(-2), day(-1));
        click(form.getView(), R.id.btnSubmit);
        confirm();
        waitFor(() -> currentFragment(main) instanceof MyOndutyDashboard);

        MyOndutyDashboard history = (MyOndutyDashboard) currentFragment(main);
        waitFor(() -> history.mAdapter != null);
        tapRow(history.recyclerView, 0);
        MyOndutyDetails details = (MyOndutyDetails) currentFragment(main);
        assertEquals("Applied", text(details.getView(), R.id.txtStatus));
        assertEquals("Globex", text(details.getView(), R.id.txtNote));
        // The details screen shows the client in txtNote and the worked hours in txtAppliedDate.
        assertEquals("Worked hours: 07:30 Hrs.", text(details.getView(), R.id.txtAppliedDate));

        JSONObject request = api("OndutygeneralApp/on_duty_details_list", "asha").getJSONArray("result").getJSONObject(0);
        // The server keeps the new request under status Z while the details screen shows Applied.
        assertEquals("Z", request.getString("status"));
        assertEquals(iso(-2), request.getString("from"));
        assertEquals(iso(-1), request.getString("to"));
    }

    @Test
    public void aStartAfterTheEndIsRefusedBeforeSending() throws Exception {
        MainActivity main = signIn("asha");
        MyOndutyAddFragment form = openForm(main);
        // A start one day back and an end three days back are reversed; the form refuses them, so
        // the server list stays at length zero.
        fill(form.getView(), day(-1), day(-3));
        click(form.getView(), R.id.btnSubmit);
        assertEquals("Start date cannot be greater than end date", latestAlert());
        assertEquals(0, api("OndutygeneralApp/on_duty_details_list", "asha").getJSONArray("result").length());
    }
}
