/*
 * Robolectric tests that sign a user in and drive the My DTC screens of MainActivity: the
 * calculator list and its comparison tab, the screen each row opens, a gross salary save the
 * server refuses, the exemptions list leading to the rent form, and the FAQ overlay. Every test
 * starts with openMyDtc, which reaches the calculator through the dashboard and waits for its
 * list. The tests then move through the screens with the shared tap, type and submit helpers, and
 * check the fragment now shown or what the server reports.
 */
package com.ixrano.mpowerhr.tax;

import android.support.v4.app.Fragment;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.dynamictax.DynamicTaxCalculatorDashboard;
import com.ixrano.mpowerhr.fragments.dynamictax.IncomeTaxComparisonFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcFaqDetailsFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcGrossSalaryFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcHraAddFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcHraListFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcIncomeFromHouseFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcIncomePrevEmployerFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcMedicalInsuranceFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcOtherIncomeFragment;
import com.ixrano.mpowerhr.fragments.dynamictax.MyDtcTax80cFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My DTC: the calculator's items, the screens they open, and the comparison tab. */
public class DtcTest extends TaxTest {

    /**
     * Takes the calculator list from page 0 of the DTC dashboard's pager adapter. It waits until
     * that list's adapter is set, so callers can read dtcItems or tap rows.
     */
    static MyDtcFragment openMyDtc(MainActivity main) {
        openFromDashboard(main, "My DTC");
        DynamicTaxCalculatorDashboard dashboard = (DynamicTaxCalculatorDashboard) currentFragment(main);
        MyDtcFragment list = (MyDtcFragment) dashboard.dtcDashboardAdapter.getItem(0);
        waitFor(() -> list.mAdapter != null);
        return list;
    }

    @Test
    public void dashboardHasTheCalculatorAndTheComparisonTabs() {
        MainActivity main = signIn("asha");
        MyDtcFragment list = openMyDtc(main);
        // The calculator lists nine items, and Gross Salary is first.
        assertEquals(9, list.dtcItems.size());
        assertEquals("Gross Salary", list.dtcItems.get(0).getTitle());
        DynamicTaxCalculatorDashboard dashboard = (DynamicTaxCalculatorDashboard) currentFragment(main);
        // The pager has two pages: the calculator at 0 and the income tax comparison at 1.
        assertEquals(2, dashboard.dtcDashboardAdapter.getCount());
        assertEquals(main.getString(R.string.income_tax_comparision), dashboard.dtcDashboardAdapter.getPageTitle(1));

        dashboard.viewpager_dtc_dashboard.setCurrentItem(1);
        // Selecting page 1 only queues the switch, so the looper is run before the comparison
        // fragment is read.
        idle();
        IncomeTaxComparisonFragment comparison = (IncomeTaxComparisonFragment) dashboard.dtcDashboardAdapter.getItem(1);
        assertEquals(6, comparison.mAdapter.getItemCount());
        // Lays out the comparison rows so hasText finds their text in real child views.
        layOut(comparison.recyclerView);
        assertTrue(hasText(comparison.recyclerView, "Gross Salary"));
        // Selecting the comparison page also sets the activity title to that page's title.
        assertEquals(main.getString(R.string.income_tax_comparision), main.getTitle().toString());
    }

    @Test
    public void eachEditableItemOpensItsScreen() {
        MainActivity main = signIn("asha");
        // Indexed by row position, with one entry for each of the nine items. A null marks rows 2
        // and 3, which open nothing, so the dashboard stays current after the tap.
        Class<?>[] screens = {MyDtcGrossSalaryFragment.class, MyDtcHraListFragment.class, null, null,
                MyDtcIncomePrevEmployerFragment.class, MyDtcIncomeFromHouseFragment.class, MyDtcOtherIncomeFragment.class,
                MyDtcTax80cFragment.class, MyDtcMedicalInsuranceFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // From the second row on, the menu takes the app back to the main dashboard, so
            // openMyDtc always starts from the same place.
            if (i > 0) {
                shadowOf(main).clickMenuItem(R.id.mnuDashboard);
                idle();
            }
            MyDtcFragment list = openMyDtc(main);
            tapRow(list.recyclerView, i);
            Fragment shown = currentFragment(main);
            if (screens[i] == null) {
                assertTrue("read-only row " + i, shown instanceof DynamicTaxCalculatorDashboard);
            } else {
                assertEquals(screens[i], shown.getClass());
            }
        }
    }

    @Test
    public void grossSalaryIsPostedAndTheQueryServerRefusesIt() throws Exception {
        // Counts the user's queries before the save, to show afterwards that the refused save
        // added none.
        int queries = api("queryApp/query_list", "asha").getJSONArray("result").length();
        MainActivity main = signIn("asha");
        tapRow(openMyDtc(main).recyclerView, 0);
        MyDtcGrossSalaryFragment form = (MyDtcGrossSalaryFragment) currentFragment(main);
        type(form.getView(), R.id.etGrossSalary, "1200000");
        submit(form.getView());
        // Looks for the error text anywhere in the window's view tree.
        waitFor(() -> hasText(main.getWindow().getDecorView(), "Problem while saving the record. Try again"));
        assertTrue(currentFragment(main) instanceof MyDtcGrossSalaryFragment);
        // The query list still has the same length, so the failed post left no query behind.
        assertEquals(queries, api("queryApp/query_list", "asha").getJSONArray("result").length());
    }

    @Test
    public void exemptionsListOpensTheRentForm() {
        MainActivity main = signIn("asha");
        tapRow(openMyDtc(main).recyclerView, 1);
        MyDtcHraListFragment list = (MyDtcHraListFragment) currentFragment(main);
        assertEquals("Exemptions", list.txtHeader.getText().toString());
        waitFor(() -> list.myDtcHraListFragmentAdapter != null);
        // In the exemptions list, row 1 opens the rent form.
        tapRow(list.recyclerView, 1);
        assertTrue(currentFragment(main) instanceof MyDtcHraAddFragment);
    }

    @Test
    public void faqShowsTheSlabsAndCloses() {
        MainActivity main = signIn("asha");
        MyDtcFragment list = openMyDtc(main);
        click(list.getView(), R.id.btnFaq);
        // The FAQ is added at android.R.id.content, so it is looked up there and not through
        // currentFragment.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyDtcFaqDetailsFragment);
        MyDtcFaqDetailsFragment faq = (MyDtcFaqDetailsFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(hasText(faq.getView(), "Close"));
        click(faq.getView(), R.id.button_close);
        // After Close, the FAQ fragment is removed from the activity.
        assertFalse(faq.isAdded());
    }
}
