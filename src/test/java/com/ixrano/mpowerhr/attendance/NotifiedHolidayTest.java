/*
 * Checks the notified holiday list and the compensation form it opens, reading results from the
 * screens and from the server through api. Both tests use open, which returns the list only after
 * its adapter exists so that rows can be read and tapped. One test applies through the form and
 * expects the first holiday to turn Pending. The other applies through the API first and expects
 * the list to keep that holiday closed.
 */
package com.ixrano.mpowerhr.attendance;

import android.widget.Spinner;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.holiday_tr.HolidaysListTRFragment;
import com.ixrano.mpowerhr.fragments.TR.holiday_tr.NotifiedHolidayFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Notified Holiday: the holidays worked and applying for their compensation. */
public class NotifiedHolidayTest extends AreaTest {

    static HolidaysListTRFragment open(MainActivity main) {
        openFromDrawer(main, "Notified Holiday");
        HolidaysListTRFragment list = (HolidaysListTRFragment) currentFragment(main);
        // Waiting on mAdapter keeps callers from reading holidays or tapping rows before the list
        // is filled.
        waitFor(() -> list.mAdapter != null);
        return list;
    }

    @Test
    public void applyingForAWorkedHolidayWaitsForTheManager() throws Exception {
        MainActivity main = signIn("asha");
        HolidaysListTRFragment list = open(main);
        assertEquals(2, list.holidays.size());
        assertEquals("Not applied", list.holidays.get(0).getStatus());

        tapRow(list.recyclerView, 0);
        NotifiedHolidayFragment form = (NotifiedHolidayFragment) currentFragment(main);
        assertEquals("Harvest Festival", text(form.getView(), R.id.txtHolidayName));
        Spinner ranges = form.getView().findViewById(R.id.spinnerCompensationRanges);
        // Position 1 of the compensation spinner is what the server later records as Double wages;
        // idle lets the selection listener run before submit.
        ranges.setSelection(1);
        idle();
        click(form.getView(), R.id.btnSubmit);
        confirm();
        waitFor(() -> currentFragment(main) instanceof HolidaysListTRFragment);
        assertEquals("Notified holiday applied", ShadowToast.getTextOfLatestToast());

        HolidaysListTRFragment after = (HolidaysListTRFragment) currentFragment(main);
        // The status is polled because the list is rebuilt after returning from the form; the
        // first row then carries action NOACTION.
        waitFor(() -> after.holidays.get(0).getStatus().equals("Pending"));
        assertEquals("NOACTION", after.holidays.get(0).getAction());
        JSONObject applied = api("Nhw_tr/nhw_list", "asha").getJSONArray("result").getJSONObject(0);
        assertEquals("Double wages", applied.getString("compensation"));
        assertTrue(hasText(after.getView(), "Pending"));
    }

    @Test
    public void anAppliedHolidayCannotBeOpenedAgain() throws Exception {
        assertEquals("success", api("Nhw_tr/nhw_apply", "asha", "holiday_id=NH1", "compensation_id=1").getString("status"));
        MainActivity main = signIn("asha");
        HolidaysListTRFragment list = open(main);
        tapRow(list.recyclerView, 0);
        // The tap leaves the list in place, because holiday NH1 was already applied through the
        // API before sign-in.
        assertTrue(currentFragment(main) instanceof HolidaysListTRFragment);
    }
}
