/*
 * Exercises the TR query flow through the UI: raising a query with a cropped picture, refusing one
 * that lacks its required document, rating an answer, escalating through a call request, reopening
 * a closed query, and giving HR feedback. openList reaches a category's list from the dashboard
 * grid. openQuery opens a row's detail and hands back its fragment, so tests can press its public
 * buttons and read its layouts. After each UI action the tests wait until the expected fragment
 * and adapter are in place. They then check server state through api calls, with held finding a
 * query by its code within a category.
 */
package com.ixrano.mpowerhr.query;

import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.query_tr.MyQueryTRAddFragment;
import com.ixrano.mpowerhr.fragments.TR.query_tr.MyQueryTRDashboardFragment;
import com.ixrano.mpowerhr.fragments.TR.query_tr.MyQueryTRDetailFragment;
import com.ixrano.mpowerhr.fragments.TR.query_tr.MyQueryTRFragment;
import com.ixrano.mpowerhr.fragments.TR.query_tr.MyQueryTRRatingListFragment;
import com.ixrano.mpowerhr.fragments.TR.query_tr.TRMyQueryAskPayrollFeedbackFragment;
import com.ixrano.mpowerhr.fragments.TR.query_tr.TRQueryFeedbackFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class MyQueryTrTest extends AreaTest {
    /** A 1x1 PNG, the picture the user picks. */
    private static final byte[] PNG = Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /** Signs in as asha and opens the query list of the category's grid cell (0 payroll, 1 HR). */
    private static MainActivity openList(int cell) {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "My Query");
        // The dashboard must have its grid adapter before a cell can be tapped.
        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRDashboardFragment
                && ((MyQueryTRDashboardFragment) currentFragment(main)).gridviewAdapter != null);
        // The cell index chooses the category, and the wait that follows requires the list
        // fragment's adapter before any row is read.
        tapItem(main.findViewById(R.id.gridQueryDashboard), cell);
        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRFragment && ((MyQueryTRFragment) currentFragment(main)).mAdapter != null);
        return main;
    }

    /**
     * Taps the given row, waits until the detail fragment has its adapter, and lays out the
     * thread. The thread reuses the query_recycler id, so later lookups by that id reach the
     * replies, not the query list.
     */
    private static MyQueryTRDetailFragment openQuery(MainActivity main, int row) {
        tapRow(main.findViewById(R.id.query_recycler), row);
        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRDetailFragment
                && ((MyQueryTRDetailFragment) currentFragment(main)).mAdapter != null);
        RecyclerView thread = main.findViewById(R.id.query_recycler);
        rows(thread);
        return (MyQueryTRDetailFragment) currentFragment(main);
    }

    /**
     * Scans the category's query list for the entry whose query_code matches. A missing code fails
     * the test with an AssertionError naming that code, instead of returning null.
     */
    private static JSONObject held(String category, String code) throws Exception {
        JSONArray list = api("PhrQuery/queryview", "asha", "category=" + category).getJSONArray("result");
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getString("query_code").equals(code)) return list.getJSONObject(i);
        }
        throw new AssertionError("no query " + code);
    }

    @Test
    public void aQueryRaisedWithACroppedPictureShowsInTheListWithItsAttachment() throws Exception {
        MainActivity main = openList(0);
        main.findViewById(R.id.btnQueryAdd).performClick();
        idle();
        // The form is used only once the sub type spinner has an adapter, because the preselected
        // sub type decides whether the upload section shows.
        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRAddFragment
                && ((Spinner) main.findViewById(R.id.ddlSubQueryType)).getAdapter() != null);
        // Salary, then its first sub type "Salary not credited", which asks for a document.
        idle();
        // The first sub type asks for a document, so the upload section must be showing before a
        // file is attached.
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutUploadDocument).getVisibility());
        ((EditText) main.findViewById(R.id.txtSubject)).setText("April salary");
        ((EditText) main.findViewById(R.id.txtRemarks)).setText("My April salary is not credited.");

        // installPicker runs before the image option is tapped, and pick then supplies the file
        // name and bytes for that request.
        installPicker(main, "image/*");
        main.findViewById(R.id.rbAttachmentImage).performClick();
        pick(main, "statement.png", PNG);
        // Crop and then select finish the picture step, after which the form layout must be
        // visible again before submit.
        main.findViewById(R.id.btnCrop).performClick();
        main.findViewById(R.id.btnSelect).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutAddQueryForm).getVisibility());
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();

        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRFragment && ((MyQueryTRFragment) currentFragment(main)).mAdapter != null);
        assertTrue(hasText(rows(main.findViewById(R.id.query_recycler)), "April salary"));
        // The new query is expected under code PRQ0003 with status Open.
        JSONObject query = held("PR", "PRQ0003");
        assertEquals("Open", query.getString("status"));
        // The attachment id must not be "0", and that same id is then used to fetch the stored
        // document.
        assertNotEquals("0", query.getString("attachment_id"));
        JSONObject document = api("PhrQuery/documentview", "asha", "attachment_id=" + query.getString("attachment_id")).getJSONObject("result");
        // The stored extension is expected to be jpeg even though the picked file was a PNG, and
        // the decoded content must not be empty.
        assertEquals("jpeg", document.getString("file_extension"));
        assertTrue(Base64.decode(document.getString("attachment"), Base64.DEFAULT).length > 0);

        MyQueryTRDetailFragment detail = openQuery(main, 0);
        // The icon for viewing the picture sits on the first row of the thread.
        View attachment = rows(main.findViewById(R.id.query_recycler)).getChildAt(0).findViewById(R.id.ivViewAttachment);
        assertEquals(View.VISIBLE, attachment.getVisibility());
        attachment.performClick();
        waitOn(main, () -> detail.layoutViewAttachment.getVisibility() == View.VISIBLE);
        // Opening the attachment swaps layouts: the viewer is shown and the detail layout is
        // hidden.
        assertEquals(View.GONE, detail.layoutQueryDetail.getVisibility());
    }

    @Test
    public void aDocumentTheTypeAsksForCannotBeLeftOut() throws Exception {
        MainActivity main = openList(0);
        main.findViewById(R.id.btnQueryAdd).performClick();
        idle();
        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRAddFragment
                && ((Spinner) main.findViewById(R.id.ddlSubQueryType)).getAdapter() != null);
        ((EditText) main.findViewById(R.id.txtSubject)).setText("April salary");
        ((EditText) main.findViewById(R.id.txtRemarks)).setText("Not credited.");
        // No file is attached, yet the submit is confirmed first.
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();
        // The missing document is reported after the confirmation, so the test waits for that
        // dialog text instead of reading it at once.
        waitOn(main, () -> dialogMessage().equals("Please attach the document"));
        // The PR list still holds one query, so the refused form stored nothing.
        assertEquals(1, api("PhrQuery/queryview", "asha", "category=PR").getJSONArray("result").length());
    }

    @Test
    public void aPayrollAnswerIsRatedAndTheQueryClosed() throws Exception {
        MainActivity main = openList(0);
        MyQueryTRDetailFragment detail = openQuery(main, 0);
        // The payroll answer must be in the thread before the query is rated.
        assertTrue(hasText(rows(main.findViewById(R.id.query_recycler)), "The PF wage ceiling changed in April."));

        detail.btnRateQuery.performClick();
        idle();
        waitOn(main, () -> currentFragment(main) instanceof TRMyQueryAskPayrollFeedbackFragment
                && ((TRMyQueryAskPayrollFeedbackFragment) currentFragment(main)).trMyQueryAskPayrollFeedbackAdapter != null);
        RecyclerView ratings = main.findViewById(R.id.query_recycler);
        rows(ratings);
        // Taps the first view showing "Satisfied" among the rating options, then submits.
        findTexts(ratings, "Satisfied").get(0).performClick();
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();
        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRDetailFragment
                && ((MyQueryTRDetailFragment) currentFragment(main)).mAdapter != null);
        // Query 1 in PR is PRQ0001, and the second entry of its thread, at index 1, carries the
        // rating.
        assertEquals("Satisfied", api("PhrQuery/querydata", "asha", "query_id=1", "category=PR")
                .getJSONArray("result").getJSONObject(1).getString("rating"));

        ((MyQueryTRDetailFragment) currentFragment(main)).btnCloseQuery.performClick();
        // Confirming the close returns the app to the query list, where the row must read Closed.
        confirm();
        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRFragment && ((MyQueryTRFragment) currentFragment(main)).mAdapter != null);
        assertTrue(hasText(rows(main.findViewById(R.id.query_recycler)), "Closed"));
        assertEquals("Closed", held("PR", "PRQ0001").getString("status"));
    }

    @Test
    public void aRatingThatAsksForACallNeedsTheNumberAndEscalatesTheQuery() throws Exception {
        MainActivity main = openList(0);
        openQuery(main, 0).btnRateQuery.performClick();
        idle();
        waitOn(main, () -> currentFragment(main) instanceof TRMyQueryAskPayrollFeedbackFragment
                && ((TRMyQueryAskPayrollFeedbackFragment) currentFragment(main)).trMyQueryAskPayrollFeedbackAdapter != null);
        // This option asks for a call, which brings up the contact number field.
        findTexts(rows(main.findViewById(R.id.query_recycler)), "Not satisfied, please call me").get(0).performClick();
        EditText number = main.findViewById(R.id.etFeedbackContactNumber);
        // The field is prefilled with the number on record.
        waitOn(main, () -> number.getText().toString().equals("9800000001"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layoutContactNumber).getVisibility());

        // Five digits fail the ten-digit rule and the dialog stops the submit, while the ten-digit
        // number that follows passes.
        number.setText("98000");
        main.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("Please enter 10 digits mobile number", dialogMessage());
        number.setText("9876543210");
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();

        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRDetailFragment);
        // The escalation shows on the server both as the status and as an is_escalated flag of
        // "1".
        assertEquals("Escalated", held("PR", "PRQ0001").getString("status"));
        assertEquals("1", held("PR", "PRQ0001").getString("is_escalated"));
    }

    @Test
    public void aClosedQueryIsReopenedWithAReasonAndTheNumberOnRecord() throws Exception {
        MainActivity main = openList(1);
        MyQueryTRDetailFragment detail = openQuery(main, 0);
        // Row 0 of the HR list is a closed query, so its close button is hidden.
        assertEquals(View.GONE, detail.btnCloseQuery.getVisibility());

        // The first tap reveals the reopen fields and fills the mobile number. The second tap,
        // with no reason given, must be refused. Only the third tap, after a reason is entered,
        // submits, so the order of these taps matters.
        detail.btnReopenQuery.performClick();
        waitOn(main, () -> detail.etReopenMobile.getText().toString().equals("9800000001"));
        detail.btnReopenQuery.performClick();
        idle();
        assertEquals("Please enter the reason", dialogMessage());
        detail.etReopenReason.setText("Does this include sick leave?");
        detail.btnReopenQuery.performClick();
        confirm();

        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRFragment && ((MyQueryTRFragment) currentFragment(main)).mAdapter != null);
        assertEquals("Reopened", held("HR", "HRQ0002").getString("status"));
        // The reason is added as the last message of query 2's thread.
        JSONArray thread = api("PhrQuery/querydata", "asha", "query_id=2", "category=HR").getJSONArray("result");
        assertEquals("Does this include sick leave?", thread.getJSONObject(thread.length() - 1).getString("message"));
    }

    @Test
    public void feedbackOnAClosedHrQueryLeavesThePendingList() throws Exception {
        MainActivity main = openList(1);
        TextView pending = main.findViewById(R.id.txtPendingFeedback);
        // The pending-feedback link must appear on the HR list before it can be tapped.
        waitOn(main, () -> pending.getVisibility() == View.VISIBLE);
        pending.performClick();
        idle();
        waitOn(main, () -> currentFragment(main) instanceof MyQueryTRRatingListFragment
                && ((MyQueryTRRatingListFragment) currentFragment(main)).myQueryTRRatingListAdapter != null);
        tapRow(main.findViewById(R.id.query_recycler), 0);
        // Waits until the feedback fragment shows its bottom buttons, not only until it is on top.
        waitOn(main, () -> currentFragment(main) instanceof TRQueryFeedbackFragment
                && main.findViewById(R.id.layoutHRFeedbackBottomButtons).getVisibility() == View.VISIBLE);
        assertTrue(hasText(main.findViewById(R.id.container), "HRQ0002"));

        main.findViewById(R.id.btnSubmit).performClick();
        idle();
        // A rating is required, and without one the dialog stops the submit.
        assertEquals("Please select rating", dialogMessage());
        ((RatingBar) main.findViewById(R.id.ratingBarFeedback)).setRating(4);
        ((EditText) main.findViewById(R.id.etQuestion1)).setText("Yes");
        // A rating of 4 and an answer to the first question are enough for the submit to go
        // through.
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();

        // Leaving the feedback screen is taken as the sign that the submit went through.
        waitOn(main, () -> !(currentFragment(main) instanceof TRQueryFeedbackFragment));
        // The HR rating list is now empty, and HRQ0002 no longer has feedbackRequired set to Y.
        assertEquals(0, api("PhrQuery/queryratinglist", "asha", "category=HR").getJSONArray("result").length());
        assertFalse(held("HR", "HRQ0002").getString("feedbackRequired").equals("Y"));
    }
}
