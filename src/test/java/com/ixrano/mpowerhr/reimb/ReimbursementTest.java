/*
 * Checks the reimbursement screens as seed user asha. It covers the dashboard's category grid,
 * latest-claims list and guidelines; a category's eligibility, approved and balance figures and
 * one claim's detail lines; viewing and cancelling a pending claim's document; saving a general
 * claim as a draft, attaching a document and submitting it; and refusing an amount above the
 * balance. Screen state is read from the fragments' public fields once waitFor has let queued
 * answers run. The server's stored state is then read back through api calls, so the tests check
 * both what is shown and what was saved.
 */
package com.ixrano.mpowerhr.reimb;

import android.view.View;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseAttachmentView;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDashboard;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDetails;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDocumentUploader;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseGeneralAdd;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseGuideLines;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseTypeDetails;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reimbursement dashboard, a category, a claim's details and its documents. */
public class ReimbursementTest extends ReimbTestBase {

    @Test
    public void dashboardListsCategoriesLatestClaimsAndGuidelines() {
        MyReimburseDashboard dashboard = openReimbursement("asha");

        assertEquals("CTC Reimbursement", main.getTitle().toString());
        // Ten categories for this user. populateItems must run before hasText, because the grid's
        // cells do not exist as child views until then.
        assertEquals(10, dashboard.gridView.getAdapter().getCount());
        shadowOf(dashboard.gridView).populateItems();
        assertTrue(hasText(dashboard.gridView, "Medical Reimbursement"));
        assertTrue(hasText(dashboard.gridView, "12500"));
        layOut(dashboard.recyclerView);
        assertTrue(hasText(dashboard.recyclerView, "Telephone and Internet"));
        assertTrue(hasText(dashboard.recyclerView, "Pending"));
        assertTrue(hasText(dashboard.recyclerView, "Amount: Rs. 2500"));

        // find is used instead of currentFragment because the guidelines screen is looked up among
        // every fragment the activity holds, not only the container's.
        click(dashboard.getView(), R.id.btnFaq);
        MyReimburseGuideLines guide = find(MyReimburseGuideLines.class);
        assertTrue(((TextView) guide.getView().findViewById(R.id.txtGuidelines)).getText().toString().startsWith("How to submit"));
    }

    @Test
    public void categoryShowsItsBalanceAndOpensAClaim() {
        MyReimburseTypeDetails type = openCategory("asha", "Medical Reimbursement");
        View v = type.getView();

        assertEquals("Type: Medical Reimbursement", text(v, R.id.txtHeader));
        // The three figures agree: 15000 eligible less 2500 approved leaves 12500, the same
        // balance the dashboard grid shows.
        assertEquals("15000", text(v, R.id.txtEligibility));
        assertEquals("2500", text(v, R.id.txtApproved));
        assertEquals("12500", text(v, R.id.txtBalance));
        assertEquals(View.VISIBLE, v.findViewById(R.id.btnReimburseAdd).getVisibility());
        assertEquals(1, type.reimbursementItems.size());

        tapRow(type.recyclerView, 0);
        MyReimburseDetails details = waitForScreen(MyReimburseDetails.class);
        waitFor(() -> details.mAdapter != null);
        layOut(details.recyclerView);
        assertTrue(hasText(details.recyclerView, "Eye check-up"));
        assertTrue(hasText(details.recyclerView, "Approved"));
    }

    @Test
    public void aPendingClaimShowsItsDocumentAndIsCancelled() throws Exception {
        MyReimburseDashboard dashboard = openReimbursement("asha");
        // Row 0 of the latest list is the pending Telephone and Internet claim, the one whose
        // reg_id 102 is checked on the server at the end.
        tapRow(dashboard.recyclerView, 0);
        MyReimburseDetails details = waitForScreen(MyReimburseDetails.class);
        waitFor(() -> details.mAdapter != null);
        assertEquals("Telephone and Internet", text(details.getView(), R.id.txtHeader));

        click(details.getView(), R.id.btnSubmit);
        MyReimburseDocumentUploader uploader = waitForScreen(MyReimburseDocumentUploader.class);
        waitFor(() -> uploader.gridviewAdapter != null);
        assertEquals(1, uploader.galleryItem.size());
        // For a claim already submitted, the uploader lists its one document but hides the add
        // block and Submit, and offers only the cancel button.
        assertEquals(View.GONE, uploader.scrAddBlock.getVisibility());
        assertEquals(View.GONE, uploader.btnSubmit.getVisibility());
        assertEquals(View.VISIBLE, uploader.btnReimbCancel.getVisibility());

        tapItem(uploader.gridView, 0);
        MyReimburseAttachmentView view = find(MyReimburseAttachmentView.class);
        assertEquals(View.VISIBLE, view.getView().findViewById(R.id.imgSelected).getVisibility());
        click(view.getView(), R.id.btnBack);

        click(uploader.getView(), R.id.btnReimbCancel);
        confirm();
        waitForScreen(MyReimburseDashboard.class);
        // The cancellation is checked on the server, both by the claim's status and by the TELE
        // category balance.
        assertEquals("Cancelled", claimDetails("asha", "102").getString("Status"));
        assertEquals("12000", category("asha", "TELE").getString("balance"));
    }

    @Test
    public void aGeneralClaimIsSavedGetsADocumentAndIsSubmitted() throws Exception {
        MyReimburseGeneralAdd form = openClaimForm("asha", "Medical Reimbursement");
        View v = form.getView();
        type(v, R.id.txtDescription, "Dental treatment");
        type(v, R.id.txtAmount, "1200");
        type(v, R.id.txtMobile, "9800000001");
        click(v, R.id.btnSubmit);
        confirm();

        MyReimburseDocumentUploader uploader = waitForScreen(MyReimburseDocumentUploader.class);
        assertEquals("Details: Step 2 of 2", main.getTitle().toString());
        waitFor(() -> uploader.txtNoRecords.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, uploader.btnSubmit.getVisibility());
        // Saving step one already stores the claim as a Draft, and the balance drops by its amount
        // at once: 12500 - 1200 = 11300.
        JSONObject claim = latestClaim("asha");
        assertEquals("Draft", claim.getString("status"));
        assertEquals("11300", category("asha", "MED").getString("balance"));

        // Saving with nothing attached is refused with a dialog, before attachPhoto adds a
        // document.
        click(uploader.getView(), R.id.btnSave);
        assertEquals("Please attach document", dialogMessage());
        attachPhoto(uploader.getView());
        click(uploader.getView(), R.id.btnSave);
        confirm();
        // Saving the document brings a new uploader instance into the container. Comparing against
        // the old reference waits for it, and its Submit button shows once a document is listed.
        waitFor(() -> currentFragment(main) instanceof MyReimburseDocumentUploader && currentFragment(main) != uploader);
        MyReimburseDocumentUploader again = (MyReimburseDocumentUploader) currentFragment(main);
        waitFor(() -> again.gridviewAdapter != null);
        assertEquals(1, again.galleryItem.size());
        assertEquals(View.VISIBLE, again.btnSubmit.getVisibility());

        click(again.getView(), R.id.btnSubmit);
        confirm();
        waitForScreen(MyReimburseDashboard.class);
        JSONObject details = claimDetails("asha", claim.getString("reg_id"));
        assertEquals("Pending", details.getString("Status"));
        assertEquals("Dental treatment", details.getString("Description"));
        assertEquals("1", details.getString("Documents"));
    }

    @Test
    public void aClaimAboveTheBalanceIsRefused() throws Exception {
        MyReimburseGeneralAdd form = openClaimForm("asha", "Medical Reimbursement");
        View v = form.getView();
        type(v, R.id.txtDescription, "Surgery");
        type(v, R.id.txtAmount, "20000");
        click(v, R.id.btnSubmit);
        confirm();

        // shows searches the whole window, because the refusal message is not read from a known
        // view id. Polling goes on until the server's answer is displayed.
        waitFor(() -> shows("Amount exceeds the balance of Rs. 12500"));
        assertTrue(currentFragment(main) instanceof MyReimburseGeneralAdd);
        // The balance stays at 12500, unlike the draft case, where it drops as soon as the claim
        // is saved.
        assertEquals("12500", category("asha", "MED").getString("balance"));
    }
}
