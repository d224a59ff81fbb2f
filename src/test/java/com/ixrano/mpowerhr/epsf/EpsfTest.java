/*
 * Exercises the tax proof area as signed-in employees. It covers the section dashboard, personal
 * and family details, and the 80C, 80U, HRA, housing and previous employment forms. It also covers
 * document upload, preview, submission and the FAQ. Screens sit inside tabbed hosts, so page finds
 * a child fragment by class, and openTaxProof, openSection, tapSection and opened wait for each
 * screen before returning it. Forms are filled with the local type, select and click helpers,
 * confirmed, and checked against the server through api, with item and submitted picking one
 * component out of a section's answers.
 */
package com.ixrano.mpowerhr.epsf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.epsf.CategoryInfoFragment;
import com.ixrano.mpowerhr.fragments.epsf.EPSFPreviewFragment;
import com.ixrano.mpowerhr.fragments.epsf.EpsfTabsDashboard;
import com.ixrano.mpowerhr.fragments.epsf.FamilyDetailsFragment;
import com.ixrano.mpowerhr.fragments.epsf.HousingLoan80EEAFragment;
import com.ixrano.mpowerhr.fragments.epsf.HousingLoan80EEBFragment;
import com.ixrano.mpowerhr.fragments.epsf.MYEpsf80UListFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80CChildListFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80CInsuranceListFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80CListFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80CPersonalInfoFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80PersonalInfoAddFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80cChildAddFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80cInsuranceAddFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsf80cPensionAddFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfDashboard;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfFaqDetailsFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfFaqFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfHloanIncomeFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfHloanLetoutListFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfHloanListFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfHraAddFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfHraListFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfIncomePrevEmployerFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfLetOutPropertyFragment;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfOtherIncomeFragment;
import com.ixrano.mpowerhr.fragments.epsf.PersonalAndFamilyDetailsFragment;
import com.ixrano.mpowerhr.fragments.epsf.ShowUploadedAttachmentFrag;
import com.ixrano.mpowerhr.fragments.epsf.TaxProofAttachments;
import com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U.MedicalForHandiCappedDependentsFragment;
import com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U.MedicalForSpecifiedDiseasesFragment;
import com.ixrano.mpowerhr.support.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.LocalDate;
import java.time.Period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My Tax Proof: the tax proof sections, documents, preview, submission and FAQ. */
public class EpsfTest extends AppTest {

    // ------------------------------------------------------------------ helpers

    static MyEpsfDashboard openTaxProof(MainActivity main) {
        // The dashboard is a page of the EpsfTabsDashboard host, so the host is awaited first and
        // then its child page. The page is returned only once its grid adapter is set, because
        // grid taps need the cells.
        openFromDashboard(main, "My Tax Proof");
        waitFor(() -> currentFragment(main) instanceof EpsfTabsDashboard);
        EpsfTabsDashboard tabs = (EpsfTabsDashboard) currentFragment(main);
        waitFor(() -> page(tabs, MyEpsfDashboard.class) != null && page(tabs, MyEpsfDashboard.class).gridviewAdapter != null);
        return page(tabs, MyEpsfDashboard.class);
    }

    /**
     * Scans the host's child fragment manager and returns the first fragment of the class, or null
     * while none is attached; callers wrap it in a wait on non-null.
     */
    static <T> T page(Fragment host, Class<T> type) {
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** Opens My Tax Proof, taps the cell of a section and returns the screen it opens. */
    static <T extends Fragment> T openSection(MainActivity main, String description, Class<T> type) {
        return tapSection(main, openTaxProof(main), description, type);
    }

    static <T extends Fragment> T tapSection(MainActivity main, MyEpsfDashboard dashboard, String description, Class<T> type) {
        // Taps each cell whose description matches; if none matches, nothing is tapped and opened
        // waits for a screen that does not come.
        for (int i = 0; i < dashboard.epsfTypes.size(); i++) {
            if (dashboard.epsfTypes.get(i).getDescription().equals(description)) tapItem(dashboard.gridView, i);
        }
        return opened(main, type);
    }

    static <T extends Fragment> T opened(MainActivity main, Class<T> type) {
        // The new screen replaces the dashboard after the tap, so the class is polled before the
        // cast.
        waitFor(() -> type.isInstance(currentFragment(main)));
        return type.cast(currentFragment(main));
    }

    /** Picks an item of a drop-down; the spinner reports it when it is laid out. */
    static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        layOut(spinner);
        idle();
    }

    static void type(EditText field, String text) {
        // setText runs any text watchers on the field, so totals and checks that react to typing
        // still run.
        field.setText(text);
    }

    static void click(Fragment screen, int id) {
        screen.getView().findViewById(id).performClick();
        // idle after the click lets the work posted by the click handler finish before the test
        // inspects the result.
        idle();
    }

    /**
     * Returns the first object whose key equals the value. With no match it throws an
     * AssertionError naming the key and value, so a missing component fails with that message
     * rather than a null.
     */
    static JSONObject item(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString(key).equals(value)) return items.getJSONObject(i);
        }
        throw new AssertionError("no " + key + " " + value);
    }

    /** The amount the server now holds for a component of a section. */
    static String submitted(String user, String section, String code) throws Exception {
        // section is the section_id sent to the server and code is the component's colu_desc; for
        // example, submitted("asha", "2", "nsc") returns the amount of the nsc component in
        // section 2.
        JSONArray items = api("EpsfApp/get_employee_section_details", user, "section_id=" + section).getJSONArray("result");
        return item(items, "colu_desc", code).getString("epsf_amount");
    }

    // ------------------------------------------------------------------ dashboard

    @Test
    public void theDashboardOpensMyTaxProofWithItsSections() {
        MainActivity main = signIn("asha");
        MyEpsfDashboard dashboard = openTaxProof(main);
        EpsfTabsDashboard tabs = (EpsfTabsDashboard) currentFragment(main);
        // Tab 1 of the host is the documents tab, named by R.string.tax_documents.
        assertEquals(main.getString(R.string.tax_documents), tabs.tablayout_epsf_dashboard.getTabAt(1).getText().toString());
        assertEquals(6, dashboard.gridView.getAdapter().getCount());
        // populateItems makes the grid build its cell views, so hasText can find the section names
        // in them.
        shadowOf(dashboard.gridView).populateItems();
        assertTrue(hasText(dashboard.getView(), "Deductions under 80C"));
        assertTrue(hasText(dashboard.getView(), "Previous employment"));
    }

    @Test
    public void onlyPersonalDetailsShowUntilTheyAreSaved() {
        MyEpsfDashboard dashboard = openTaxProof(signIn("vikram"));
        // vikram is offered a single cell, Personal details, since the save that the next test
        // makes has not happened here.
        assertEquals(1, dashboard.gridView.getAdapter().getCount());
        shadowOf(dashboard.gridView).populateItems();
        assertTrue(hasText(dashboard.getView(), "Personal details"));
        assertFalse(hasText(dashboard.getView(), "Deductions under 80C"));
    }

    // ------------------------------------------------------------------ personal and family details

    @Test
    public void personalDetailsAreSavedAndAWrongPanIsRefused() throws Exception {
        MainActivity main = signIn("vikram");
        PersonalAndFamilyDetailsFragment tabs = openSection(main, "Personal details", PersonalAndFamilyDetailsFragment.class);
        // The profile is a page inside the personal and family tabs, so it is awaited, and the
        // name field is polled until the server's data fills it.
        waitFor(() -> page(tabs, MyEpsf80CPersonalInfoFragment.class) != null);
        MyEpsf80CPersonalInfoFragment profile = page(tabs, MyEpsf80CPersonalInfoFragment.class);
        waitFor(() -> profile.etEmployeeName.getText().toString().equals("Vikram Singh"));
        // ABC123 does not fit the PAN form, so saving stops at the alert.
        type(profile.etEmployeePanNumber, "ABC123");
        type(profile.etAadhaarNumber, "432143214321");
        type(profile.etAddress, "7 Park Lane, Chennai");
        type(profile.etNoOfChildernsGoingSchool, "0");
        type(profile.etNoOfChildernsStayedHostel, "0");
        profile.btnSave.performClick();
        confirm();
        waitForAlert("Please enter a valid PAN, such as ABCDE1234F");

        // The mixed-case PAN cdepS3456h is accepted and stored upper-cased as CDEPS3456H.
        type(profile.etEmployeePanNumber, "cdepS3456h");
        profile.btnSave.performClick();
        confirm();
        waitForToast("Personal details saved successfully");
        JSONArray fields = api("EpsfApp/get_employee_basic_details", "vikram").getJSONArray("result");
        assertEquals("CDEPS3456H", item(fields, "field_name", "employee_pan").getString("value"));
        assertEquals("7 Park Lane, Chennai", item(fields, "field_name", "address").getString("value"));
        // After the save, the server's menu summary reports show_menu as Y.
        assertEquals("Y", api("EpsfApp/get_employee_menu_and_summary", "vikram").getString("show_menu"));
    }

    @Test
    public void aFamilyMemberIsAddedWithTheAgeFromTheServerAndAnotherRemoved() throws Exception {
        MainActivity main = signIn("asha");
        PersonalAndFamilyDetailsFragment tabs = openSection(main, "Personal details", PersonalAndFamilyDetailsFragment.class);
        ((android.support.v4.view.ViewPager) tabs.getView().findViewById(R.id.viewpager_personal_family)).setCurrentItem(1);
        idle();
        // The pager was just moved to page 1, the family tab; its fragment is awaited holding the
        // one member present at the start.
        waitFor(() -> page(tabs, FamilyDetailsFragment.class) != null && page(tabs, FamilyDetailsFragment.class).members.size() == 1);
        FamilyDetailsFragment family = page(tabs, FamilyDetailsFragment.class);
        // layOut creates the view holders so findViewHolderForAdapterPosition can return row 0,
        // and onSwiped is then called directly instead of a swipe gesture.
        layOut(family.recyclerView);
        family.onSwiped(family.recyclerView.findViewHolderForAdapterPosition(0), 0, 0);
        confirm();
        waitForToast("Family member removed");
        assertEquals(0, api("EpsfApp/get_employee_basic_details", "asha").getJSONArray("family_detail").length());

        family.btnAdd.performClick();
        idle();
        MyEpsf80PersonalInfoAddFragment form = opened(main, MyEpsf80PersonalInfoAddFragment.class);
        // The six relations must load before spinner position 3, which the server stores as
        // Daughter, is chosen.
        waitFor(() -> form.relationList.size() == 6);
        type(form.etName, "Meera Rao");
        select(form.spinnerRelation, 3);
        form.etDOB.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months count from 0, so month 1 is February and the picked date is stored as
        // 2018-02-03.
        picker.updateDate(2018, 1, 3);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The expected age is computed from today with Period.between in whole years, so the check
        // keeps holding as time passes.
        String age = String.valueOf(Period.between(LocalDate.of(2018, 2, 3), LocalDate.now()).getYears());
        waitFor(() -> form.etAge.getText().toString().equals(age));
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Family member saved successfully");
        JSONObject meera = api("EpsfApp/get_employee_basic_details", "asha").getJSONArray("family_detail").getJSONObject(0);
        assertEquals("Meera Rao", meera.getString("dependent_name"));
        assertEquals("Daughter", meera.getString("dependent_relationship"));
        assertEquals("2018-02-03", meera.getString("date_of_birth"));
    }

    // ------------------------------------------------------------------ 80C

    @Test
    public void an80cAmountIsSubmitted() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsf80CListFragment list = openSection(main, "Deductions under 80C", MyEpsf80CListFragment.class);
        waitFor(() -> list.eightyCItems.size() == 13);
        int[] taps = {0};
        // A counting listener of the fragment's own RecyclerItemClickListener type is added, to
        // check that one tapRow fires exactly one click.
        list.recyclerView.addOnItemTouchListener(new MyEpsf80CListFragment.RecyclerItemClickListener(main, list.recyclerView, (view, position) -> taps[0]++));
        tapRow(list.recyclerView, 1);
        assertEquals(1, taps[0]);
        MyEpsf80cPensionAddFragment form = opened(main, MyEpsf80cPensionAddFragment.class);
        // Row 1 is National savings certificate, whose amount is stored under component code nsc
        // in section 2.
        assertEquals("National savings certificate", form.txtHeader.getText().toString());
        type(form.etDeductionLifeInsurancePension, "20000");
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Saved successfully");
        assertEquals("20000", submitted("asha", "2", "nsc"));
    }

    @Test
    public void anInsurancePremiumIsAddedToTheSubForm() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsf80CListFragment list = openSection(main, "Deductions under 80C", MyEpsf80CListFragment.class);
        waitFor(() -> list.eightyCItems.size() == 13);
        tapRow(list.recyclerView, 2);
        MyEpsf80CInsuranceListFragment premiums = opened(main, MyEpsf80CInsuranceListFragment.class);
        // The existing premium of 24000 is shown first; adding 6000 makes the sub total and the
        // insu_prem amount 30000.
        waitFor(() -> hasText(premiums.getView(), "24000"));
        click(premiums, R.id.btnAdd);
        MyEpsf80cInsuranceAddFragment form = opened(main, MyEpsf80cInsuranceAddFragment.class);
        // Dependent position 2 is what the server later records as the policy holder.
        select(form.spinnerDependentName, 2);
        select(form.spinnerPremiumType, 1);
        type(form.etPolicyNumber, "HDFC-88");
        type(form.etNoOfDocuments, "1");
        type(form.etAmountPaidDue, "6000");
        // Due dates are typed day/month/year: 5/4/2025 falls outside the financial year and is
        // refused, while 5/10/2024 is stored as 2024-10-05.
        type(form.etPremiumDueDate, "5/4/2025");
        click(form, R.id.btnSubmit);
        confirm();
        waitForAlert("The date must be within the financial year");

        type(form.etPremiumDueDate, "5/10/2024");
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Saved successfully");
        JSONObject answer = api("EpsfApp/get_all_subform_details", "asha", "section_id=2", "component_id=3");
        assertEquals("30000", answer.getString("sub_total_value"));
        JSONObject entry = item(answer.getJSONArray("result"), "policy_num", "HDFC-88");
        assertEquals("Arjun Rao", entry.getString("pholder"));
        assertEquals("2024-10-05", entry.getString("due_date"));
        assertEquals("30000", submitted("asha", "2", "insu_prem"));
    }

    @Test
    public void tuitionFeesAreForTheChildrenOnly() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsf80CListFragment list = openSection(main, "Deductions under 80C", MyEpsf80CListFragment.class);
        waitFor(() -> list.eightyCItems.size() == 13);
        tapRow(list.recyclerView, 3);
        MyEpsf80CChildListFragment fees = opened(main, MyEpsf80CChildListFragment.class);
        // The declared figure of 40000 is awaited so the fee list has loaded before the add button
        // is used.
        waitFor(() -> fees.txtDeclared.getText().toString().equals("40000"));
        fees.btnAdd.performClick();
        idle();
        MyEpsf80cChildAddFragment form = opened(main, MyEpsf80cChildAddFragment.class);
        // The child spinner offers two entries; position 1 is the one saved as child_name.
        assertEquals(2, form.spinnerChildDependentName.getAdapter().getCount());
        select(form.spinnerChildDependentName, 1);
        type(form.etNoofDocuments, "2");
        type(form.etAmountPaidDue, "40000");
        // 10/6/2024 is stored as 2024-06-10, the same day/month/year reading as the premium form
        // uses.
        type(form.etPaidDate, "10/6/2024");
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Saved successfully");
        JSONObject fee = api("EpsfApp/get_all_subform_details", "asha", "section_id=2", "component_id=4").getJSONArray("result").getJSONObject(0);
        assertEquals("Arjun Rao", fee.getString("child_name"));
        assertEquals("2024-06-10", fee.getString("fees_date"));
        assertEquals("40000", submitted("asha", "2", "child_educ"));
        // Sukanya Samriddhi is for daughters: Asha's son is not offered there.
        assertEquals(1, api("EpsfApp/get_all_subform_details", "asha", "section_id=2", "component_id=6")
                .getJSONArray("dependent_list").length());
    }

    // ------------------------------------------------------------------ 80U

    @Test
    public void otherDeductionsKeepTheirLimits() throws Exception {
        MainActivity main = signIn("asha");
        MYEpsf80UListFragment list = openSection(main, "Other deductions", MYEpsf80UListFragment.class);
        // Ten items are expected in the other deductions list; row 3 opens the 80DDB form.
        waitFor(() -> list.eightyCItems.size() == 10);
        tapRow(list.recyclerView, 3);
        MedicalForSpecifiedDiseasesFragment form = opened(main, MedicalForSpecifiedDiseasesFragment.class);
        // 45000 is over the 40000 limit named in the alert; 35000 below it is then saved.
        type(form.etMedicalDisease, "45000");
        click(form, R.id.btnSubmit);
        confirm();
        waitForAlert("The amount cannot be more than Rs. 40000 for Medical treatment of specified diseases (80DDB)");
        type(form.etMedicalDisease, "35000");
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Saved successfully");
        assertEquals("35000", submitted("asha", "4", "medi_spec_dise"));
    }

    @Test
    public void aDisabilityDeductionTakesTheAmountOfItsPercentage() throws Exception {
        MainActivity main = signIn("asha");
        MYEpsf80UListFragment list = openSection(main, "Other deductions", MYEpsf80UListFragment.class);
        waitFor(() -> list.eightyCItems.size() == 10);
        tapRow(list.recyclerView, 2);
        MedicalForHandiCappedDependentsFragment form = opened(main, MedicalForHandiCappedDependentsFragment.class);
        Spinner percentage = form.getView().findViewById(R.id.spinnerDisabilityPercentage);
        // The percentage options come from data, so both the adapter and its three entries are
        // awaited.
        waitFor(() -> percentage.getAdapter() != null && percentage.getAdapter().getCount() == 3);
        select(percentage, 2);
        // Position 2 fills the amount field with 125000, and that figure is what gets saved; the
        // test never types an amount.
        waitFor(() -> ((EditText) form.getView().findViewById(R.id.etDisabilityAmount)).getText().toString().equals("125000"));
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Saved successfully");
        assertEquals("125000", submitted("asha", "4", "medi_hand_depe"));
    }

    @Test
    public void housingLoanInterestUnder80eeaIsKeptWithItsAnswers() throws Exception {
        MainActivity main = signIn("asha");
        MYEpsf80UListFragment list = openSection(main, "Other deductions", MYEpsf80UListFragment.class);
        waitFor(() -> list.eightyCItems.size() == 10);
        tapRow(list.recyclerView, 5);
        HousingLoan80EEAFragment form = opened(main, HousingLoan80EEAFragment.class);
        waitFor(() -> form.spinnerCity.getAdapter() != null);
        // Only the housing and loan-sanctioned Yes buttons are clicked; the stamp duty answer,
        // left untouched, is expected on the server as NO.
        form.rbIsHousingYes.performClick();
        form.rbLoanSanctionedYes.performClick();
        select(form.spinnerCity, 1);
        type(form.etCarpetArea, "850");
        type(form.etInterestOnProperty, "160000");
        click(form, R.id.btnSubmit);
        confirm();
        // 160000 is over the 150000 limit; 90000 is then saved together with the answers.
        waitForAlert("The amount cannot be more than Rs. 150000 for Interest on housing loan (80EEA)");
        type(form.etInterestOnProperty, "90000");
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Saved successfully");
        JSONArray answers = api("EpsfApp/get_all_subform_details", "asha", "section_id=4", "component_id=6").getJSONArray("result");
        assertEquals("YES", item(answers, "colu_desc", "is_financial_insti").getString("value"));
        assertEquals("NO", item(answers, "colu_desc", "stamp_duty").getString("value"));
        // The city is stored as its spinner position, 1.
        assertEquals("1", item(answers, "colu_desc", "city").getString("value"));
        assertEquals("90000", submitted("asha", "4", "inte_hous_loan80eea"));
    }

    @Test
    public void anElectricVehicleLoanIsNotConfirmedWithoutItsInterest() throws Exception {
        MainActivity main = signIn("asha");
        MYEpsf80UListFragment list = openSection(main, "Other deductions", MYEpsf80UListFragment.class);
        waitFor(() -> list.eightyCItems.size() == 10);
        tapRow(list.recyclerView, 6);
        HousingLoan80EEBFragment form = opened(main, HousingLoan80EEBFragment.class);
        // The label text confirms the form has loaded before the interest field is cleared.
        waitFor(() -> form.txtTheInterestPart.getText().toString().equals("Interest paid"));
        type(form.etInterestPart, "");
        click(form, R.id.btnSubmit);
        assertEquals("Please enter interest part of the loan", latestAlert());

        type(form.etInterestPart, "40000");
        click(form, R.id.btnSubmit);
        confirm();
        // No toast is awaited here; success shows as the return to the 80U list.
        waitFor(() -> currentFragment(main) instanceof MYEpsf80UListFragment);
        assertEquals("40000", submitted("asha", "4", "elec_vehi_pu80eeb"));
    }

    // ------------------------------------------------------------------ HRA

    @Test
    public void rentCopiedToEveryMonthNeedsTheLandlordsPan() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsfHraListFragment list = openSection(main, "House rent allowance", MyEpsfHraListFragment.class);
        waitFor(() -> list.hraItems.size() == 12);
        tapRow((RecyclerView) list.getView().findViewById(R.id.holiday_recycler), 0);
        MyEpsfHraAddFragment form = opened(main, MyEpsfHraAddFragment.class);
        type(form.et_LandLordname, "K. Raman");
        type(form.et_Address, "3 Beach Road, Chennai");
        type(form.et_rentedAddress, "4 Hill Street, Chennai");
        select(form.spinner, 1);
        type(form.et_DeclaredAmount, "11000");
        // With apply-same checked, 11000 goes to all twelve months: 11000 × 12 = 132000, above
        // 100000, so the landlord's PAN is demanded.
        form.chkApplySameHRA.setChecked(true);
        click(form, R.id.btnSubmit);
        confirm();
        waitForAlert("The landlord's PAN is needed when the rent for the year is above Rs. 100000");

        type(form.et_LandLordPan, "AAKPR1234Q");
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Rent details saved for every month");
        JSONArray months = api("EpsfApp/get_employee_section_details", "asha", "section_id=3").getJSONArray("result");
        for (int i = 0; i < 12; i++) {
            assertEquals("11000", months.getJSONObject(i).getString("epsf_amount"));
            assertEquals("AAKPR1234Q", months.getJSONObject(i).getString("landlord_pan"));
        }
    }

    // ------------------------------------------------------------------ housing loan and other income

    static <T extends Fragment> T openHousing(MainActivity main, int row, Class<T> type) {
        // Row 0 of the housing list opens the self-occupied form, row 1 the let-out list and row 2
        // other income, as the callers expect.
        MyEpsfHloanListFragment list = openSection(main, "Housing and income", MyEpsfHloanListFragment.class);
        tapRow((RecyclerView) list.getView().findViewById(R.id.holiday_recycler), row);
        return opened(main, type);
    }

    @Test
    public void selfOccupiedInterestIsTotalledByTheServer() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsfHloanIncomeFragment form = openHousing(main, 0, MyEpsfHloanIncomeFragment.class);
        // Both the three lender types and the spinner adapter are awaited before a position is
        // set.
        waitFor(() -> form.lenderTypeList.size() == 3 && form.spinnerLenderType.getAdapter() != null);
        select(form.spinnerLenderType, 2);
        type(form.etLenderName, "Ravi Traders");
        type(form.etLenderPan, "AABFR1234C");
        type(form.etLenderAddress, "1 Mount Road, Chennai");
        type(form.etRepaymentMade, "230000");
        type(form.etPreEmiRegular, "0");
        select(form.spinnerMonth, 5);
        // Focus moves between the two amount fields before the wait on the total. The total
        // expected is 200000, less than the 230000 typed as repayment.
        form.etRepaymentMade.requestFocus();
        form.etPreEmiRegular.requestFocus();
        waitFor(() -> form.etSelfOccupiedTotal.getText().toString().equals("200000"));
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Housing loan details saved successfully");
        assertEquals("200000", submitted("asha", "5", "inte_hous_loan"));

        // Leaving through the drawer and reopening builds a new form, which loads the saved values
        // from the server.
        openFromDrawer(main, "Dashboard");
        MyEpsfHloanIncomeFragment again = openHousing(main, 0, MyEpsfHloanIncomeFragment.class);
        waitFor(() -> again.spinnerLenderType.getAdapter() != null);
        // Month position 5, chosen before saving, is expected to come back as the item "6".
        assertEquals("the saved completion month", "6", again.spinnerMonth.getSelectedItem());
    }

    /** Opens the first of the two let-out properties and waits for its lender types. */
    static MyEpsfLetOutPropertyFragment openLetOut(MainActivity main) {
        MyEpsfHloanLetoutListFragment list = openHousing(main, 1, MyEpsfHloanLetoutListFragment.class);
        waitFor(() -> list.letOutItems.size() == 2);
        tapRow(list.recyclerView, 0);
        MyEpsfLetOutPropertyFragment form = opened(main, MyEpsfLetOutPropertyFragment.class);
        waitFor(() -> form.spinnerLenderType.getAdapter() != null);
        return form;
    }

    @Test
    public void aLetOutPropertyShowsItsIncome() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsfLetOutPropertyFragment form = openLetOut(main);
        // The labels run from April 2024 for the first month to March 2025 for the twelfth.
        assertEquals("April 2024", form.stringFirstLbl);
        assertEquals("March 2025", form.stringTwelveLbl);
        select(form.spinnerLenderType, 2);
        form.radioDeemed.performClick();
        type(form.etLenderName, "Ravi Traders");
        type(form.etLenderPan, "AABFR1234C");
        type((EditText) form.getView().findViewById(R.id.etLenderAddress), "1 Mount Road, Chennai");
        type(form.etRentReceived, "240000");
        type(form.etActualTaxesPaid, "10000");
        type(form.etRepaymentMade, "50000");
        type(form.etPreEmiRegular, "0");
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Let-out property saved successfully");
        JSONObject property = api("EpsfApp/get_employee_housing_section_details", "asha", "section_id=5", "component_id=2")
                .getJSONArray("result").getJSONObject(0);
        // The expected figures fit this trace: 240000 rent minus 10000 taxes gives nav 230000.
        // Thirty percent of that is lsd 69000. Then 230000 − 69000 − 50000 repaid gives hproperty
        // 111000, the amount kept for the component.
        assertEquals("230000", property.getString("nav"));
        assertEquals("69000", property.getString("lsd"));
        assertEquals("111000", property.getString("hproperty"));
        assertEquals("111000", submitted("asha", "5", "hous_prop_inco"));
    }

    @Test
    public void aMonthsRentThatIsNoNumberIsAskedAgain() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsfLetOutPropertyFragment form = openLetOut(main);
        form.radioRented.performClick();
        idle();
        for (int month = 1; month <= 12; month++) {
            // The twelve month fields etMonth1 to etMonth12 are found by name through
            // getIdentifier and read from the dialog opened by choosing Rented.
            int id = main.getResources().getIdentifier("etMonth" + month, "id", main.getPackageName());
            // Eleven months get 20000 and month 12 gets a lone ".", which is not a number.
            type((EditText) form.dialog.findViewById(id), month == 12 ? "." : "20000");
        }
        form.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForAlert("Month values should be numbers");
        // The dialog stays open after the alert, so the month can be corrected without starting
        // again.
        assertTrue(form.dialog.isShowing());
    }

    @Test
    public void otherIncomeIsTotalledAsItIsTypedAndTakesItsExemptions() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsfOtherIncomeFragment form = openHousing(main, 2, MyEpsfOtherIncomeFragment.class);
        EditText savings = form.getView().findViewById(R.id.etSavingBankInterest);
        EditText total = form.getView().findViewById(R.id.etTotal);
        // The savings field shows 0 once the form has loaded.
        waitFor(() -> savings.getText().toString().equals("0"));
        type(savings, "12000");
        // Totals expected as each field is typed: 12000 savings interest gives 2000, so 10000 is
        // left out. Adding 4000 post office interest raises the total by only 500. Then 20000
        // fixed deposit interest is added in full, giving 22500.
        waitFor(() -> total.getText().toString().equals("2000"));
        type((EditText) form.getView().findViewById(R.id.etPostOffSavingsIntrst), "4000");
        waitFor(() -> total.getText().toString().equals("2500"));
        type((EditText) form.getView().findViewById(R.id.etInterestFixedDeposit), "20000");
        waitFor(() -> total.getText().toString().equals("22500"));
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Other income saved successfully");
        assertEquals("22500", submitted("asha", "5", "othe_inco_inte"));
    }

    @Test
    public void previousEmploymentIncomeIsKept() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsfIncomePrevEmployerFragment form = openSection(main, "Previous employment", MyEpsfIncomePrevEmployerFragment.class);
        click(form, R.id.btnAdd);
        type(form.etBeforeExempt, "300000");
        type(form.etAfterExempt, "350000");
        type(form.etNetAmount, "350000");
        form.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        // 350000 after exemption is more than 300000 before it, so the dialog's figures are
        // refused; 280000 is then accepted and copied into the income field.
        waitForAlert("Income after exemption cannot be more than income before exemption");
        type(form.etAfterExempt, "280000");
        type(form.etNetAmount, "280000");
        form.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        confirm();
        waitFor(() -> form.etIncomePrvEmp.getText().toString().equals("280000"));
        type(form.etProfTaxPrvEmp, "2500");
        type(form.etPFPrvEmp, "21600");
        type(form.etIncomeTaxPrvEmp, "12000");
        click(form, R.id.btnSubmit);
        confirm();
        waitForToast("Saved successfully");
        assertEquals("280000", submitted("asha", "6", "prev_emp"));
        JSONArray items = api("EpsfApp/get_employee_section_details", "asha", "section_id=6").getJSONArray("result");
        // The provident fund figure of 21600 is kept as the item with colu_slno 3.
        assertEquals("21600", item(items, "colu_slno", "3").getString("epsf_amount"));
    }

    // ------------------------------------------------------------------ documents, preview, submission

    static TaxProofAttachments openDocuments(MainActivity main) {
        openTaxProof(main);
        EpsfTabsDashboard tabs = (EpsfTabsDashboard) currentFragment(main);
        // Page 1 of the tab pager holds the documents fragment, which is awaited with its adapter.
        tabs.viewpager_epsf_dashboard.setCurrentItem(1);
        idle();
        waitFor(() -> page(tabs, TaxProofAttachments.class) != null && page(tabs, TaxProofAttachments.class).mAdapter != null);
        return page(tabs, TaxProofAttachments.class);
    }

    @Test
    public void aPdfProofIsUploadedOpenedAndDeleted() throws Exception {
        MainActivity main = signIn("asha");
        TaxProofAttachments documents = openDocuments(main);
        ((RadioButton) documents.getView().findViewById(R.id.rbAttachmentPdf)).performClick();
        // With PDF chosen, document type position 1 is selected, later listed as Insurance premium
        // receipts.
        select(documents.spinnerDocumentList, 1);
        Uri picked = Uri.parse("content://com.android.providers.downloads.documents/premium.pdf");
        // The content resolver is given bytes for the picked Uri so the fragment can read the
        // file, and onActivityResult is then called directly with that Uri.
        shadowOf(main.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("%PDF-1.4 premium".getBytes()));
        documents.onActivityResult(201, Activity.RESULT_OK, new Intent().setData(picked));
        // Switching to image makes save report that no document is attached even though a PDF was
        // picked; switching back to PDF lets the save go on.
        documents.rbAttachmentImage.performClick();
        click(documents, R.id.btnSave);
        waitForAlert("Please attach document");
        documents.rbAttachmentPdf.performClick();
        click(documents, R.id.btnSave);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Save asks for confirmation in a support AlertDialog, whose positive button was just
        // pressed.
        waitForToast("Document uploaded successfully");
        waitFor(() -> documents.uploadedDocumentList.size() == 1);
        assertEquals("Insurance premium receipts", documents.uploadedDocumentList.get(0).getName());
        JSONObject stored = api("EpsfApp/download_uploaded_file", "asha", "upload_id=1").getJSONArray("get_document_details").getJSONObject(0);
        // The server keeps the upload under the file name 2.pdf.
        assertEquals("2.pdf", stored.getString("attachment_file_name"));

        tapRow(documents.recyclerView, 0);
        // Opening the row writes the file under pdf/ in the app's files directory and starts one
        // ACTION_VIEW activity; after settle no second start may be queued.
        waitFor(() -> new File(main.getFilesDir(), "pdf/Uploaded document.pdf").exists());
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
        settle();
        assertNull("the document opened twice", shadowOf(main).getNextStartedActivity());

        // The row is laid out so its view holder exists, then swiped to delete it; the server's
        // uploaded list is then empty.
        layOut(documents.recyclerView);
        documents.onSwiped(documents.recyclerView.findViewHolderForAdapterPosition(0), 0, 0);
        confirm();
        waitForToast("Document deleted");
        assertEquals(0, api("EpsfApp/view_document_list", "asha").getJSONArray("uploaded_array").length());
    }

    @Test
    public void aPhotoProofIsCroppedUploadedAndShown() throws Exception {
        MainActivity main = signIn("asha");
        TaxProofAttachments documents = openDocuments(main);
        // A 40 by 30 red bitmap is encoded as PNG and served at the picked Uri.
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // A supplier returns a fresh stream on each open, so the image can be read more than once
        // and still give all its bytes.
        shadowOf(main.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(png.toByteArray()));
        documents.onActivityResult(200, Activity.RESULT_OK, new Intent().setData(picked));
        // Crop and then select put the image on imgAttach, which must be shown before saving.
        click(documents, R.id.btnCrop);
        click(documents, R.id.btnSelect);
        assertTrue(documents.getView().findViewById(R.id.imgAttach).isShown());
        click(documents, R.id.btnSave);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("Document uploaded successfully");
        waitFor(() -> documents.uploadedDocumentList.size() == 1);
        // No document type is selected in this test, and the upload is listed as Rent receipts.
        assertEquals("Rent receipts", documents.uploadedDocumentList.get(0).getName());

        tapRow(documents.recyclerView, 0);
        ShowUploadedAttachmentFrag shown = opened(main, ShowUploadedAttachmentFrag.class);
        assertTrue(((ImageView) shown.getView().findViewById(R.id.imgSelected)).getDrawable() != null);
        // An image document opens inside the app in ShowUploadedAttachmentFrag, with its picture
        // and document id 1.
        assertEquals("1", shown.DocumentId);
    }

    @Test
    public void theProofsArePreviewedAndSubmitted() throws Exception {
        MainActivity main = signIn("asha");
        // A document is uploaded through the API first so that the submission has a proof; the
        // next test submits without one.
        api("EpsfApp/upload_document", "asha", "dcument_type_right=4", "attachment_file_name=4.pdf", "upload_file=JVBERi0xLjQ=");
        TaxProofAttachments documents = openDocuments(main);
        click(documents, R.id.btnEpsfPreview);
        EPSFPreviewFragment preview = opened(main, EPSFPreviewFragment.class);
        waitFor(() -> preview.eightyCItems.size() > 0);
        assertEquals("Deductions under 80C", preview.eightyCItems.get(0).getCol_description());
        // Item 0 is the section heading and item 1 a component with 50000 submitted.
        assertEquals("50000", preview.eightyCItems.get(1).getSubmitted_value());
        preview.btnEpsfSubmit.performClick();
        confirm();
        waitForToast("Tax proof submitted successfully");
        JSONObject menu = api("EpsfApp/get_employee_menu_and_summary", "asha");
        // After submission, the summary marks the employee as submitted, item 1 can no longer be
        // edited, and a later save through the API is refused with a message.
        assertEquals("Y", menu.getString("emp_submitted"));
        assertEquals("N", menu.getJSONArray("result").getJSONObject(1).getString("can_edit"));
        assertEquals("Tax proof already submitted",
                api("EpsfApp/save_section_details", "asha", "selected_section=2", "declare_2_2=100").getString("message"));
    }

    @Test
    public void submittingWithoutDocumentsShowsWhatIsMissing() throws Exception {
        MainActivity main = signIn("asha");
        TaxProofAttachments documents = openDocuments(main);
        click(documents, R.id.btnEpsfPreview);
        EPSFPreviewFragment preview = opened(main, EPSFPreviewFragment.class);
        waitFor(() -> preview.eightyCItems.size() > 0);
        preview.btnEpsfSubmit.performClick();
        confirm();
        // The error screen is looked up in android.R.id.content instead of through
        // currentFragment.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof CategoryInfoFragment);
        CategoryInfoFragment errors = (CategoryInfoFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(errors.epsfSubmissionError.contains("Please upload the documents that prove your claims."));
        // The server still reports emp_submitted as N.
        assertEquals("N", api("EpsfApp/get_employee_menu_and_summary", "asha").getString("emp_submitted"));
    }

    @Test
    public void aSubmittedEmployeeSeesThePreviewAndGets12bb() throws Exception {
        MainActivity main = signIn("ravi");
        MyEpsfDashboard dashboard = openTaxProof(main);
        // For ravi the help image opens the preview, while the FAQ tests show that for asha it
        // opens the FAQ.
        dashboard.img_help.performClick();
        idle();
        EPSFPreviewFragment preview = opened(main, EPSFPreviewFragment.class);
        assertEquals("N", preview.canEdit);
        assertFalse(preview.btnEpsfSubmit.isShown());
        waitFor(() -> preview.eightyCItems.size() > 0);
        // onClick is called directly with the download button view; the test expects a 12bb.pdf
        // file to be written and a viewer started with type application/pdf.
        preview.onClick(preview.getView().findViewById(R.id.btnPdfDownload));
        waitFor(() -> new File(main.getFilesDir(), "pdf/12bb.pdf").exists());
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
    }

    // ------------------------------------------------------------------ FAQ

    @Test
    public void theFaqIsSearchedAndOpensFromTheDashboardAndTheHelpMenu() {
        MainActivity main = signIn("asha");
        MyEpsfDashboard dashboard = openTaxProof(main);
        dashboard.img_help.performClick();
        idle();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyEpsfFaqFragment);
        MyEpsfFaqFragment faq = (MyEpsfFaqFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView questions = faq.getView().findViewById(R.id.query_recycler);
        // Four questions load first; the query landlord then narrows the adapter to one.
        waitFor(() -> questions.getAdapter() != null && questions.getAdapter().getItemCount() == 4);
        ((SearchView) faq.getView().findViewById(R.id.searchView_faq)).setQuery("landlord", false);
        waitFor(() -> questions.getAdapter().getItemCount() == 1);
        tapRow(questions, 0);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyEpsfFaqDetailsFragment);
        assertTrue(hasText(main.getSupportFragmentManager().findFragmentById(android.R.id.content).getView(),
                "When is the landlord's PAN needed?"));

        // Two back presses leave the answer and the FAQ, and tapSection then reuses the dashboard
        // instance obtained earlier.
        main.onBackPressed();
        main.onBackPressed();
        idle();
        tapSection(main, dashboard, "Deductions under 80C", MyEpsf80CListFragment.class);
        // The help menu item on the 80C screen is also expected to open the FAQ.
        shadowOf(main).clickMenuItem(R.id.mnuHelp);
        idle();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyEpsfFaqFragment);
    }

    @Test
    public void theFaqCanBeSearchedBeforeItsListArrives() throws Exception {
        MainActivity main = signIn("asha");
        MyEpsfDashboard dashboard = openTaxProof(main);
        // Connections drop before the FAQ opens, so its list request fails.
        dropConnections();
        dashboard.img_help.performClick();
        idle();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof MyEpsfFaqFragment);
        MyEpsfFaqFragment faq = (MyEpsfFaqFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        ((SearchView) faq.getView().findViewById(R.id.searchView_faq)).setQuery("landlord", false);
        // The query is set while no list has arrived; the test then waits only for the no-internet
        // alert.
        waitForAlert(main.getString(R.string.no_internet));
    }
}
