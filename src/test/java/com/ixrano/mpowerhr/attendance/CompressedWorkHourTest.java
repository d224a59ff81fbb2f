/*
 * Drives the compressed work hour calendar as a signed-in user and checks the alerts its submit
 * button raises. The single test works in three steps. First it checks the per-month rule. Then it
 * checks that a rest day is refused and a holiday dropped. Last, it adds many March days and
 * expects the manager approval rule.
 */
package com.ixrano.mpowerhr.attendance;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.compressed_work_hour_tr.CompressedWorkHour;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Compressed work hour: picking days on the calendar and the rules on submit. */
public class CompressedWorkHourTest extends AreaTest {

    /**
     * Builds a new SimpleDateFormat on each call. parse throws ParseException on a string that is
     * not in dd/MM/yyyy form, which is why the helper declares Exception.
     */
    static Date date(String ddMMyyyy) throws Exception {
        return new SimpleDateFormat("dd/MM/yyyy").parse(ddMMyyyy);
    }

    @Test
    public void everyMonthNeedsADayAndTwelveDaysNeedTheManager() throws Exception {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "Compressed work hour");
        CompressedWorkHour screen = (CompressedWorkHour) currentFragment(main);

        screen.calendarView.selectDate(date("05/01/2021"), true);
        screen.calendarView.selectDate(date("04/02/2021"), true);
        click(screen.getView(), R.id.btnCalendarViewSubmit);
        assertEquals("Please select at least one day for each month", latestAlert());

        // A rest day cannot be picked and a holiday is dropped at once.
        assertFalse(screen.calendarView.selectDate(date("09/01/2021"), true));
        screen.calendarView.selectDate(date("14/01/2021"), true);
        // The size is still 2 after both attempts, so neither the refused day nor the dropped
        // holiday reached dateArrayList.
        assertEquals(2, screen.dateArrayList.size());

        // %02d gives the two-digit day the parser expects, from 01/03/2021 to 10/03/2021; after
        // these, submit is expected to ask for manager approval instead of repeating the per-month
        // alert.
        for (int day = 1; day <= 10; day++) {
            screen.calendarView.selectDate(date(String.format("%02d/03/2021", day)), true);
        }
        click(screen.getView(), R.id.btnCalendarViewSubmit);
        assertEquals("Manager approval required", latestAlert());
    }
}
