/*
 * Walks one LTA claim as user asha through its three screens, then reads the saved result back
 * through direct api calls. Step one fills the journey form, with dates ten days back and today,
 * and confirms it. Step two adds a passenger, first tripping the relationship check. Step three
 * attaches a generated photo and saves it, and the final submit returns to the reimbursement
 * dashboard. Each save puts a new fragment in the container, so the test waits for a new instance
 * of the same class instead of reusing the old reference.
 */
package com.ixrano.mpowerhr.reimb;

import android.view.View;
import android.widget.CheckBox;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDashboard;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseLtaAdd;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseLtaDocuments;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseLtaPassengers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

/** The three LTA steps: journey, passengers, documents; then the claim is submitted. */
public class LtaClaimTest extends ReimbTestBase {

    @Test
    public void anLtaClaimWithPassengersAndATicketIsSubmitted() throws Exception {
        MyReimburseLtaAdd form = openClaimForm("asha", "Leave Travel Allowance");
        assertEquals("LTA claim: Step 1 of 3", main.getTitle().toString());
        View v = form.getView();
        ((CheckBox) v.findViewById(R.id.chkTrain)).setChecked(true);
        type(v, R.id.txtCityFrom, "Chennai");
        type(v, R.id.txtCityTo, "Madurai");
        // Leave-from, start and end dates fall ten days back and leave-to is today. Calendar.add
        // crosses month and year bounds, and MONTH is zero-based, hence the +1 that pickDate
        // undoes.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);
        int d = day.get(Calendar.DAY_OF_MONTH), m = day.get(Calendar.MONTH) + 1, y = day.get(Calendar.YEAR);
        pickDate(v, R.id.txtLeaveFromDate, d, m, y);
        pickDate(v, R.id.txtStartDate, d, m, y);
        pickDate(v, R.id.txtEndDate, d, m, y);
        pickToday(v, R.id.txtLeaveToDate);
        type(v, R.id.txtAmount, "3500");
        type(v, R.id.txtDescription, "Family trip");
        click(v, R.id.btnSubmit);
        confirm();

        MyReimburseLtaPassengers passengers = waitForScreen(MyReimburseLtaPassengers.class);
        View p = passengers.getView();
        // With no passenger yet there is nothing to go on with.
        waitFor(() -> passengers.txtNoRecords.getVisibility() == View.VISIBLE);
        // Submit stays hidden while the passenger list is empty.
        assertEquals(View.GONE, passengers.btnSubmit.getVisibility());
        type(p, R.id.txtName, "Asha Rao");
        click(p, R.id.btnSave);
        assertEquals("Please select relationship", dialogMessage());
        select(p, R.id.ddlQueryType, "Self");
        click(p, R.id.btnSave);
        confirm();

        // Saving a passenger puts a fresh MyReimburseLtaPassengers in the container. The identity
        // check waits for that new instance, because the old reference would still pass
        // instanceof.
        waitFor(() -> currentFragment(main) instanceof MyReimburseLtaPassengers && currentFragment(main) != passengers);
        MyReimburseLtaPassengers listed = (MyReimburseLtaPassengers) currentFragment(main);
        waitFor(() -> listed.mAdapter != null);
        // The rows exist as views only after layOut measures and lays out the list at 1080 by
        // 1920, and hasText needs them.
        layOut(listed.recyclerView);
        assertEquals(true, hasText(listed.recyclerView, "Asha Rao"));
        click(listed.getView(), R.id.btnSubmit);

        MyReimburseLtaDocuments documents = waitForScreen(MyReimburseLtaDocuments.class);
        assertEquals("LTA claim: Step 3 of 3", main.getTitle().toString());
        waitFor(() -> documents.txtNoRecords.getVisibility() == View.VISIBLE);
        attachPhoto(documents.getView());
        click(documents.getView(), R.id.btnSave);
        confirm();
        waitFor(() -> currentFragment(main) instanceof MyReimburseLtaDocuments && currentFragment(main) != documents);
        MyReimburseLtaDocuments withTicket = (MyReimburseLtaDocuments) currentFragment(main);
        waitFor(() -> withTicket.gridviewAdapter != null);
        assertEquals(1, withTicket.galleryItem.size());
        click(withTicket.getView(), R.id.btnSubmit);
        confirm();

        waitForScreen(MyReimburseDashboard.class);
        // latestClaim takes the first entry of the latest-items list, so the new claim must be
        // listed first. Its reg_id keys both the details query and the traveller query.
        JSONObject claim = latestClaim("asha");
        JSONObject details = claimDetails("asha", claim.getString("reg_id"));
        assertEquals("Pending", details.getString("Status"));
        assertEquals("Chennai", details.getString("From"));
        assertEquals("Train", details.getString("Mode of travel"));
        assertEquals("1", details.getString("Documents"));
        JSONArray travellers = api("ReimbApp/view_traveler_list", "asha", "code=LTA", "reg_id=" + claim.getString("reg_id"))
                .getJSONArray("result");
        assertEquals("Self", travellers.getJSONObject(0).getString("relationship"));
        assertEquals("36500", category("asha", "LTA").getString("balance"));
    }
}
