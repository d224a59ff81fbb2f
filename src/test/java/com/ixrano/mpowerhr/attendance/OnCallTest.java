/*
 * Covers a manager putting a reportee on call and reading it back, with every step run as the
 * manager user ravi. openHistory goes from the drawer to the reportee list, taps a reportee by row
 * and waits for that reportee's history adapter. The first test fills the new on-call form over a
 * weekend span and checks four things: the derived day counts, the amount, the details screen and
 * the server's saved record. The second checks that a reversed date range and missing remarks stop
 * the request. Reportee row 1 is read back on the server as employee E1002 and row 0 as E1001.
 */
package com.ixrano.mpowerhr.attendance;

import android.view.View;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.Oncall_tr.NewOnCallFragment;
import com.ixrano.mpowerhr.fragments.TR.Oncall_tr.OnCallDetailsFragment;
import com.ixrano.mpowerhr.fragments.TR.Oncall_tr.OnCallHistoryFragment;
import com.ixrano.mpowerhr.fragments.TR.Oncall_tr.OnCallReportersListFragment;

import org.json.JSONObject;
import org.junit.Test;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import static org.junit.Assert.assertEquals;

/** On Call: a manager puts a reportee on call and reads it back. */
public class OnCallTest extends AreaTest {

    static OnCallHistoryFragment openHistory(MainActivity main, int reportee) {
        openFromDrawer(main, "On Call");
        OnCallReportersListFragment reportees = (OnCallReportersListFragment) currentFragment(main);
        // The reportee argument is a row position in query_recycler, not an employee id.
        tapRow(reportees.getView().findViewById(R.id.query_recycler), reportee);
        OnCallHistoryFragment history = (OnCallHistoryFragment) currentFragment(main);
        waitFor(() -> history.mAdapter != null);
        return history;
    }

    @Test
    public void aWeekendOnCallIsPaidAndListed() throws Exception {
        MainActivity main = signIn("ravi");
        OnCallHistoryFragment history = openHistory(main, 1);
        // Reportee 1 starts with no on-call records, so the empty-state text is visible.
        assertEquals(View.VISIBLE, history.txtNoOnCallHistoryRecords.getVisibility());

        history.fabAddNewOnCall.performClick();
        idle();
        NewOnCallFragment form = (NewOnCallFragment) currentFragment(main);
        // Saturday to Tuesday: two working and two non-working days.
        LocalDate saturday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.SATURDAY));
        pickDate(form.getView(), R.id.etFromDate, saturday);
        pickDate(form.getView(), R.id.etToDate, saturday.plusDays(3));
        // The amount field fills after the dates are picked, so the test waits for it before
        // reading any derived value; 3000 is what the form is expected to show for this span.
        waitFor(() -> !text(form.getView(), R.id.etAmount).isEmpty());
        assertEquals("4", text(form.getView(), R.id.etNoOfDays));
        assertEquals("2", text(form.getView(), R.id.etNonWorkingDays));
        assertEquals("3000", text(form.getView(), R.id.etAmount));
        pickTime(form.getView(), R.id.etFromTime, 18, 0);
        // An end time of 09:00, earlier than the 18:00 start, still goes through, as the later
        // waits show.
        pickTime(form.getView(), R.id.etToTime, 9, 0);
        type(form.getView(), R.id.etRemarks, "Data centre move");
        click(form.getView(), R.id.btnSubmit);
        confirm();
        // The history fragment is rebuilt after submit, so the wait needs an instance other than
        // the old history, not just the same class.
        waitFor(() -> currentFragment(main) instanceof OnCallHistoryFragment && currentFragment(main) != history);

        OnCallHistoryFragment after = (OnCallHistoryFragment) currentFragment(main);
        waitFor(() -> after.mAdapter != null);
        assertEquals(1, after.oncallDetailsModelArrayList.size());
        tapRow(after.recyclerView, 0);
        OnCallDetailsFragment details = (OnCallDetailsFragment) currentFragment(main);
        waitFor(() -> text(details.getView(), R.id.txtOnCallDetailsAmount).equals("3000"));
        assertEquals("Data centre move", text(details.getView(), R.id.txtOnCallDetailsRemarks));

        // The server keeps the Saturday as its ISO date and the start time as 18:00.
        JSONObject saved = api("On_call_tr/on_call_histroy", "ravi", "employee_id=E1002")
                .getJSONObject("result").getJSONArray("on_call_histroy_list").getJSONObject(0);
        assertEquals(saturday.toString(), saved.getString("from_date"));
        assertEquals("18:00", saved.getString("from_time"));
    }

    @Test
    public void remarksAreRequiredAndAnEndBeforeTheStartIsRefused() throws Exception {
        MainActivity main = signIn("ravi");
        OnCallHistoryFragment history = openHistory(main, 0);
        assertEquals(1, history.oncallDetailsModelArrayList.size());
        history.fabAddNewOnCall.performClick();
        idle();
        NewOnCallFragment form = (NewOnCallFragment) currentFragment(main);
        pickDate(form.getView(), R.id.etFromDate, LocalDate.now().plusDays(5));
        pickDate(form.getView(), R.id.etToDate, LocalDate.now().plusDays(2));
        // From five days ahead to two days ahead is a reversed range, and the alert appears once
        // both dates are picked.
        waitFor(() -> latestAlert().equals("Please select a valid date range"));
        // The times are typed straight into the fields instead of going through pickers; remarks
        // stay empty, so submit stops at the remarks alert.
        type(form.getView(), R.id.etFromTime, "18:00");
        type(form.getView(), R.id.etToTime, "09:00");
        click(form.getView(), R.id.btnSubmit);
        assertEquals("Please enter remarks", latestAlert());
        // Reportee 0's history on the server still holds only its one earlier record, so nothing
        // was sent.
        assertEquals(1, api("On_call_tr/on_call_histroy", "ravi", "employee_id=E1001")
                .getJSONObject("result").getJSONArray("on_call_histroy_list").length());
    }
}
