/*
 * Robolectric tests for the My Tax declaration screens. Each test signs in, opens the dashboard
 * with openMyTax, and picks a tile by its ITDF group with openSection. It fills a form and
 * confirms it through submit. It then reads the server's state back with summary, which gives the
 * total per group, and amount, which gives a single row by section number and colu_slno. Before
 * any edit, asha's 80C total is 21600. The refusal tests check that a rejected form shows an alert
 * and leaves the summary as it was. Entries are kept per user.
 */
package com.ixrano.mpowerhr.tax;

import android.widget.CheckBox;
import android.widget.Spinner;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfDashboard;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfExemptionsTest;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfFaqDetailsFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfFaqFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfHloanIncomeFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfHloanLetoutListFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfHloanListFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfHraAddFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfHraListFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfIncomePrevEmployerFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfLetOutPropertyFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfMedicalLTAExemptions;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfOtherIncomeFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfTax80cFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfTaxExemptionsFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Tax: each section keeps what is declared, and it sums into the dashboard. */
public class ItdfTest extends TaxTest {

    @Test
    public void dashboardShowsEverySectionWithItsTotal() {
        // There are seven sections. The grid creates no child views until populateItems, so
        // hasText would find nothing without that call.
        MyItdfDashboard dashboard = openMyTax(signIn("asha"));
        assertEquals(7, dashboard.itdfTypes.size());
        shadowOf(dashboard.gridView).populateItems();
        assertTrue(hasText(dashboard.getView(), "21600"));
        // A long section label shows as its first 20 characters followed by an ellipsis.
        assertTrue(hasText(dashboard.getView(), "Investments under se..."));
    }

    @Test
    public void an80cInvestmentSumsIntoTheSummary() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "80C");
        MyItdfTax80cFragment form = (MyItdfTax80cFragment) currentFragment(main);
        // Waits for all 15 rows of the 80C list, since the EPF value is filled only from that
        // list.
        waitFor(() -> form.tax80CList.size() == 15);
        // The EPF field is already filled with 21600, the same as asha's starting 80C total.
        assertEquals("21600", form.txtEpfValue.getText().toString());
        type(form.getView(), R.id.etPpf, "50000");
        submit(form.getView());
        waitFor(() -> currentFragment(main) instanceof MyItdfDashboard);
        assertEquals("Details saved successfully", ShadowToast.getTextOfLatestToast());
        // The PPF entry is stored in section 2, row 4.
        assertEquals("50000", amount("asha", "2", "4"));
        // The new 80C total is 21600 EPF plus 50000 PPF, which is 71600.
        assertEquals("71600", summary("asha", "80C"));
        MyItdfDashboard dashboard = (MyItdfDashboard) currentFragment(main);
        // The dashboard shown after saving is a new fragment, so the test waits for its adapter
        // and populates its grid again.
        waitFor(() -> dashboard.gridviewAdapter != null);
        shadowOf(dashboard.gridView).populateItems();
        assertTrue(hasText(dashboard.getView(), "71600"));
    }

    @Test
    public void anAmountThatIsNoNumberIsRefused() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "80C");
        MyItdfTax80cFragment form = (MyItdfTax80cFragment) currentFragment(main);
        waitFor(() -> form.tax80CList.size() == 15);
        // The letter O in place of a zero makes the amount no number. The alert names the field,
        // and the total stays at 21600.
        type(form.getView(), R.id.etPpf, "5O000");
        submit(form.getView());
        waitFor(() -> latestAlert().equals("Please enter a valid amount for Public provident fund (PPF)"));
        assertTrue(currentFragment(main) instanceof MyItdfTax80cFragment);
        assertEquals("21600", summary("asha", "80C"));
    }

    @Test
    public void chapterViaDeductionsAreKept() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "80U");
        MyItdfTaxExemptionsFragment form = (MyItdfTaxExemptionsFragment) currentFragment(main);
        // The deductions form has 13 rows.
        waitFor(() -> form.taxExemptionsList.size() == 13);
        type(form.getView(), R.id.etMedicalInsurance, "25000");
        type(form.getView(), R.id.etInterestHigherEdu, "40000");
        submit(form.getView());
        waitFor(() -> currentFragment(main) instanceof MyItdfDashboard);
        // Medical insurance is stored in section 3, row 1.
        assertEquals("25000", amount("asha", "3", "1"));
        // The 80U total adds both entries: 25000 plus 40000 is 65000.
        assertEquals("65000", summary("asha", "80U"));
    }

    @Test
    public void medicalAndLtaExemptionsAreKept() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "LTA");
        MyItdfMedicalLTAExemptions form = (MyItdfMedicalLTAExemptions) currentFragment(main);
        // The medical and LTA form has three rows.
        waitFor(() -> form.medicalLTAExemptionsList.size() == 3);
        type(form.getView(), R.id.etLTAExemption, "30000");
        submit(form.getView());
        waitFor(() -> currentFragment(main) instanceof MyItdfDashboard);
        assertEquals("30000", summary("asha", "LTA"));
    }

    @Test
    public void incomeFromThePreviousEmployerIsKept() throws Exception {
        // Signs in a second user, so the test can show that a declaration belongs only to the user
        // who made it.
        MainActivity main = signIn("vikram");
        openSection(openMyTax(main), "PREV_INCOME");
        MyItdfIncomePrevEmployerFragment form = (MyItdfIncomePrevEmployerFragment) currentFragment(main);
        waitFor(() -> form.prevEmployerList.size() == 4);
        type(form.getView(), R.id.etIncomeReceived, "400000");
        type(form.getView(), R.id.etTaxPaid, "20000");
        submit(form.getView());
        waitFor(() -> currentFragment(main) instanceof MyItdfDashboard);
        // The income received is stored in section 5, row 1.
        assertEquals("400000", amount("vikram", "5", "1"));
        // The group total adds income and tax paid: 400000 plus 20000 is 420000.
        assertEquals("420000", summary("vikram", "PREV_INCOME"));
        // The other user's total is still 0.
        assertEquals("0", summary("asha", "PREV_INCOME"));
    }

    @Test
    public void rentCopiedToEveryMonthSumsForTheYear() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "HRA");
        MyItdfHraListFragment list = (MyItdfHraListFragment) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        // The rent list has one row per month, with April first.
        assertEquals(12, list.hraItems.size());
        tapRow(list.recyclerView, 0);
        MyItdfHraAddFragment form = (MyItdfHraAddFragment) currentFragment(main);
        assertEquals("April", form.hraItem.getTitle());
        type(form.getView(), R.id.et_LandLordname, "Lakshmi Iyer");
        type(form.getView(), R.id.et_LandLordPan, "ABCPI1234K");
        type(form.getView(), R.id.et_Address, "12 Lake Road");
        type(form.getView(), R.id.et_rentedAddress, "4 Park Street");
        type(form.getView(), R.id.et_DeclaredAmount, "15000");
        ((Spinner) form.getView().findViewById(R.id.spinnerCity)).setSelection(1);
        ((CheckBox) form.getView().findViewById(R.id.chkApplySameHRA)).setChecked(true);
        // Runs the looper so the spinner and checkbox changes take effect before submitting.
        idle();
        submit(form.getView());
        waitFor(() -> currentFragment(main) instanceof MyItdfHraListFragment);
        assertEquals("Rent details saved successfully", ShadowToast.getTextOfLatestToast());
        // Checking the box copied April's rent into every month, so row 12, the last month, also
        // holds 15000.
        assertEquals("15000", amount("asha", "1", "12"));
        // The year's rent is 15000 times 12, which is 180000.
        assertEquals("180000", summary("asha", "HRA"));
    }

    @Test
    public void rentAboveALakhNeedsTheLandlordsPan() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "HRA");
        MyItdfHraListFragment list = (MyItdfHraListFragment) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        tapRow(list.recyclerView, 0);
        MyItdfHraAddFragment form = (MyItdfHraAddFragment) currentFragment(main);
        type(form.getView(), R.id.et_LandLordname, "Lakshmi Iyer");
        type(form.getView(), R.id.et_Address, "12 Lake Road");
        type(form.getView(), R.id.et_rentedAddress, "4 Park Street");
        type(form.getView(), R.id.et_DeclaredAmount, "15000");
        ((Spinner) form.getView().findViewById(R.id.spinnerCity)).setSelection(2);
        ((CheckBox) form.getView().findViewById(R.id.chkApplySameHRA)).setChecked(true);
        // Runs the looper before submitting; this form leaves the landlord's PAN empty.
        idle();
        submit(form.getView());
        // Twelve months at 15000 make 180000, above one lakh, so the empty PAN is refused and
        // nothing is saved.
        waitFor(() -> latestAlert().startsWith("The landlord's PAN is required"));
        assertEquals("0", summary("asha", "HRA"));
    }

    @Test
    public void bankInterestIsKeptUnderHouseProperty() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "HOUSING_LOAN");
        MyItdfHloanListFragment list = (MyItdfHloanListFragment) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        // Row 2 of the housing list opens the bank interest form.
        tapRow(list.recyclerView, 2);
        MyItdfOtherIncomeFragment form = (MyItdfOtherIncomeFragment) currentFragment(main);
        type(form.getView(), R.id.etBankInterest, "5000");
        submit(form.getView());
        waitFor(() -> currentFragment(main) instanceof MyItdfHloanListFragment);
        // Bank interest is stored in section 4, row 3, and it is the whole housing loan total.
        assertEquals("5000", amount("asha", "4", "3"));
        assertEquals("5000", summary("asha", "HOUSING_LOAN"));
    }

    @Test
    public void selfOccupiedHousingLoanInterestIsALoss() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "HOUSING_LOAN");
        MyItdfHloanListFragment list = (MyItdfHloanListFragment) currentFragment(main);
        waitFor(() -> list.mAdapter != null);
        tapRow(list.recyclerView, 1);
        MyItdfHloanIncomeFragment form = (MyItdfHloanIncomeFragment) currentFragment(main);
        waitFor(() -> form.selfOccupiedPropertyDetailsArrayList.size() == 1);
        // Answering yes to paying interest makes the repayment fields part of the form.
        click(form.getView(), R.id.PayingInterestRadioYes);
        type(form.getView(), R.id.etRepaymentMade, "150000");
        type(form.getView(), R.id.etPreEmiRegular, "50000");
        submit(form.getView());
        waitFor(() -> currentFragment(main) instanceof MyItdfHloanListFragment);
        // The interest is stored as a negative figure. It matches 150000 plus one fifth of the
        // 50000 pre-EMI interest, which is 160000, recorded as a loss.
        assertEquals("-160000", amount("asha", "4", "2"));
        assertEquals("-160000", summary("asha", "HOUSING_LOAN"));
    }

    @Test
    public void aLetOutPropertyIsAddedAndListed() throws Exception {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "HOUSING_LOAN");
        MyItdfHloanListFragment housing = (MyItdfHloanListFragment) currentFragment(main);
        waitFor(() -> housing.mAdapter != null);
        tapRow(housing.recyclerView, 0);
        MyItdfHloanLetoutListFragment list = (MyItdfHloanLetoutListFragment) currentFragment(main);
        // With no let-out property saved yet, the list shows a "No records found." alert.
        waitFor(() -> latestAlert().equals("No records found."));
        click(list.getView(), R.id.btnAddProperty);
        MyItdfLetOutPropertyFragment form = (MyItdfLetOutPropertyFragment) currentFragment(main);
        // The first property added gets the id 1.
        assertEquals("1", form.propertyId);
        waitFor(() -> form.letOutPropertyDetailsArrayList.size() == 1);
        type(form.getView(), R.id.etRentReceived, "240000");
        type(form.getView(), R.id.etActualTaxesPaid, "10000");
        type(form.getView(), R.id.etRepaymentMade, "50000");
        submit(form.getView());
        waitFor(() -> currentFragment(main) instanceof MyItdfHloanLetoutListFragment);
        MyItdfHloanLetoutListFragment after = (MyItdfHloanLetoutListFragment) currentFragment(main);
        waitFor(() -> after.mAdapter != null);
        layOut(after.recyclerView);
        assertTrue(hasText(after.getView(), "Property 1"));
        // Rs. 111000 matches 240000 rent less 10000 taxes, which is 230000, less 30% of that,
        // which leaves 161000, less 50000 interest.
        assertTrue(hasText(after.getView(), "Rs. 111000"));
        assertEquals("111000", summary("asha", "HOUSING_LOAN"));
    }

    @Test
    public void faqOpensFromTheDashboardAndFromTheHelpMenu() {
        MainActivity main = signIn("asha");
        MyItdfDashboard dashboard = openMyTax(main);
        click(dashboard.getView(), R.id.imageBtnFaq);
        // The FAQ list is added at android.R.id.content on top of the dashboard.
        MyItdfFaqFragment faq = (MyItdfFaqFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor(() -> faq.mAdapter != null);
        // The FAQ has three questions. Row 1 opens the landlord PAN answer.
        assertEquals(3, faq.queries.size());
        tapRow(faq.recyclerView, 1);
        MyItdfFaqDetailsFragment details = (MyItdfFaqDetailsFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(hasText(details.getView(), "Do I need the landlord's PAN?"));
        main.onBackPressed();
        // Two back presses close the answer and then the FAQ list, leaving the dashboard.
        main.onBackPressed();
        idle();

        openSection(dashboard, "HRA");
        // The help menu item is handled from inside a section, and it opens the same FAQ list.
        assertTrue(shadowOf(main).clickMenuItem(R.id.mnuHelp_itdf));
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyItdfFaqFragment);
    }

    @Test
    public void sectionTenExemptionsOpenTheirItemList() {
        MainActivity main = signIn("asha");
        openSection(openMyTax(main), "EXEMPTIONS");
        MyItdfExemptionsTest screen = (MyItdfExemptionsTest) currentFragment(main);
        waitFor(() -> screen.mAdapter != null);
        // The section 10 screen lists three exemptions, with Uniform allowance last.
        assertEquals(3, screen.hraItems.size());
        assertEquals("Uniform allowance", screen.hraItems.get(2).getTitle());
    }
}
