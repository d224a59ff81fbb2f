/*
 * Fills each reimbursement claim form through its fields and checks the draft it saves. Each test
 * opens a form by category name and fills it, with fillBill covering the shared bill fields. It
 * then calls submit, which confirms, waits for the document uploader and reads back the latest
 * claim's details from the server. The driver salary and fuel tests first add a driver or vehicle
 * through a sub form and then pick it on the form they return to. Other tests check validation
 * dialogs, category balances, number formatting and the stored date format.
 */
package com.ixrano.mpowerhr.reimb;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDocumentUploader;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDriverAdd;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDriverSalaryAdd;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseFuelAdd;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseTypeDetails;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseVehicleAdd;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Each claim form saves a draft with its own fields and hands it to the document step. */
public class ClaimFormsTest extends ReimbTestBase {

    /** Submits the form, confirms, and returns the saved claim's details once the uploader opens. */
    private JSONObject submit(Fragment form) throws Exception {
        click(form.getView(), R.id.btnSubmit);
        confirm();
        // The uploader screen opening marks the save as done, so the claim is read only after
        // that.
        waitForScreen(MyReimburseDocumentUploader.class);
        JSONObject claim = latestClaim("asha");
        // The form's save must leave the latest claim with status Draft.
        assertEquals("Draft", claim.getString("status"));
        // Details are fetched by the claim's reg_id and hold field values under labels such as
        // "Bill number".
        return claimDetails("asha", claim.getString("reg_id"));
    }

    /** The bill fields most forms share. */
    private void fillBill(View v, String vendorId, String vendor, String amount) {
        // vendorId is only tested for null: forms with no vendor field pass null and skip it, and
        // the others pass any non-null value.
        if (vendorId != null) type(v, R.id.txtVendor, vendor);
        type(v, R.id.txtBillNo, "B-77");
        pickToday(v, R.id.txtBillDate);
        type(v, R.id.txtAmount, amount);
        type(v, R.id.txtDescription, "Bill of this month");
        // The mobile number is typed for every form that uses this helper.
        type(v, R.id.txtMobile, "9800000001");
    }

    @Test
    public void attireClaim() throws Exception {
        Fragment form = openClaimForm("asha", "Uniform and Attire");
        View v = form.getView();
        // The attire form has no vendor field, so both vendor arguments are null.
        fillBill(v, null, null, "3000");
        JSONObject claim = submit(form);
        assertEquals("B-77", claim.getString("Bill number"));
        assertEquals("3000", claim.getString("Amount"));
        // After the 3000 draft, the ATTIRE balance must read 7000, so the draft counts against the
        // balance as soon as it is saved.
        assertEquals("7000", category("asha", "ATTIRE").getString("balance"));
    }

    @Test
    public void bookClaim() throws Exception {
        Fragment form = openClaimForm("asha", "Books and Periodicals");
        fillBill(form.getView(), "vendor", "City Book House", "450.50");
        JSONObject claim = submit(form);
        assertEquals("City Book House", claim.getString("Vendor"));
        // Entered as 450.50 and stored as 450.5, with the trailing zero dropped.
        assertEquals("450.5", claim.getString("Amount"));
    }

    @Test
    public void childEducationClaimUsesUpTheBalance() throws Exception {
        Fragment form = openClaimForm("asha", "Children Education Allowance");
        View v = form.getView();
        fillBill(v, "vendor", "St. Mary's School", "2400");
        RadioGroup hostel = v.findViewById(R.id.rblHostel);
        // Picks the first hostel option by its view id.
        hostel.check(hostel.getChildAt(0).getId());
        JSONObject claim = submit(form);
        // For this form the vendor name entered is stored under Institute.
        assertEquals("St. Mary's School", claim.getString("Institute"));

        MyReimburseTypeDetails type = openCategory(null, "Children Education Allowance");
        // The 2400 claim uses up the whole balance, so the balance reads 0 and the add button is
        // hidden.
        assertEquals("0", text(type.getView(), R.id.txtBalance));
        assertEquals(View.GONE, type.getView().findViewById(R.id.btnReimburseAdd).getVisibility());
    }

    @Test
    public void professionalDevelopmentClaim() throws Exception {
        Fragment form = openClaimForm("asha", "Professional Development");
        fillBill(form.getView(), "vendor", "Cloud Academy", "5000");
        assertEquals("Cloud Academy", submit(form).getString("Institute"));
    }

    @Test
    public void telephoneClaimPicksABillPeriod() throws Exception {
        Fragment form = openClaimForm("asha", "Telephone and Internet");
        View v = form.getView();
        fillBill(v, "vendor", "Airtel", "999");
        type(v, R.id.txtTelephone, "0442345678");
        String month = thisMonth();
        // Picks the current month's label, and the same string is expected back as Bill period.
        select(v, R.id.ddlBillPeriod, month);
        JSONObject claim = submit(form);
        assertEquals(month, claim.getString("Bill period"));
        assertEquals("0442345678", claim.getString("Telephone number"));
    }

    @Test
    public void driverSalaryClaimForANewDriver() throws Exception {
        MyReimburseDriverSalaryAdd form = openClaimForm("asha", "Driver Salary");
        // Add opens the new driver form, where a submit without a name is refused.
        click(form.getView(), R.id.btnAdd);
        MyReimburseDriverAdd add = waitForScreen(MyReimburseDriverAdd.class);
        assertEquals("New Driver details", main.getTitle().toString());
        click(add.getView(), R.id.btnSubmit);
        assertEquals("Please enter driver name", dialogMessage());
        type(add.getView(), R.id.txtDriverName, "Selvam");
        type(add.getView(), R.id.txtLicense, "TN0920190004321");
        click(add.getView(), R.id.btnSubmit);
        confirm();

        // After the confirmation the salary form returns and lists the driver as name followed by
        // license in brackets.
        MyReimburseDriverSalaryAdd again = waitForScreen(MyReimburseDriverSalaryAdd.class);
        View v = again.getView();
        select(v, R.id.ddlQueryType, "Selvam (TN0920190004321)");
        // This form fills its bill fields directly, with no mobile number typed.
        type(v, R.id.txtBillNo, "R-1");
        pickToday(v, R.id.txtBillDate);
        select(v, R.id.ddlBillPeriod, thisMonth());
        type(v, R.id.txtAmount, "1500");
        type(v, R.id.txtDescription, "Driver salary");
        assertEquals("Selvam (TN0920190004321)", submit(again).getString("Driver"));
    }

    @Test
    public void fuelClaimForANewVehicle() throws Exception {
        MyReimburseFuelAdd form = openClaimForm("asha", "Fuel Reimbursement");
        click(form.getView(), R.id.btnAdd);
        MyReimburseVehicleAdd add = waitForScreen(MyReimburseVehicleAdd.class);
        View a = add.getView();
        type(a, R.id.txtVehicleName, "Swift");
        type(a, R.id.txtRegistration, "TN22CD5678");
        select(a, R.id.ddlQueryType, "Less than 1600");
        click(a, R.id.btnSubmit);
        // An RC copy is required before the vehicle can be saved.
        assertEquals("Please attach RC copy", dialogMessage());
        attachPhoto(a);
        click(a, R.id.btnSubmit);
        confirm();

        MyReimburseFuelAdd again = waitForScreen(MyReimburseFuelAdd.class);
        View v = again.getView();
        // The new vehicle is listed as name followed by registration in brackets.
        select(v, R.id.ddlQueryType, "Swift (TN22CD5678)");
        fillBill(v, null, null, "2200");
        JSONObject claim = submit(again);
        assertEquals("Swift (TN22CD5678)", claim.getString("Vehicle"));
        assertEquals("Fuel Reimbursement", claim.getString("Type"));
    }

    @Test
    public void maintenanceClaimForAKnownVehicle() throws Exception {
        Fragment form = openClaimForm("asha", "Vehicle Maintenance");
        View v = form.getView();
        // A submit before a vehicle is chosen is refused.
        click(v, R.id.btnSubmit);
        assertEquals("Please select a vehicle", dialogMessage());
        select(v, R.id.ddlQueryType, "Honda City (TN01AB1234)");
        fillBill(v, null, null, "4000");
        JSONObject claim = submit(form);
        assertEquals("Honda City (TN01AB1234)", claim.getString("Vehicle"));
        // The bill date is stored year first, as four digits, two and two separated by hyphens.
        assertTrue(claim.getString("Bill date").matches("\\d{4}-\\d{2}-\\d{2}"));
    }
}
