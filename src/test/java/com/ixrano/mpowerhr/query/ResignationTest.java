/*
 * Drives the e-Exit resignation form through three cases: submitting with dates, a reason, contact
 * details and a PDF; withdrawing a resignation already on the server; and refusing a last working
 * day that falls before the resignation date. openEExit waits for the reasons spinner adapter.
 * pickDate sets a date through the date picker dialog. separation reads back the stored record,
 * which each test checks once the form closes or the dialog appears.
 */
package com.ixrano.mpowerhr.query;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.TR.separation_tr.NoticePeriodShortfallInfoFragment;
import com.ixrano.mpowerhr.fragments.TR.separation_tr.TRResignationFormFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ResignationTest extends AreaTest {

    private static MainActivity openEExit() {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "e-Exit");
        waitOn(main, () -> currentFragment(main) instanceof TRResignationFormFragment
                && ((Spinner) main.findViewById(R.id.spinnerResignationReason)).getAdapter() != null);
        // Runs the remaining queued work after the spinner loads, so prefilled fields are in place
        // before the tests read them.
        idle();
        return main;
    }

    /** Taps the date field and sets this date in the picker. */
    private static void pickDate(MainActivity main, int field, LocalDate date) {
        main.findViewById(field).performClick();
        // The picker opened by the click is taken as the most recent dialog Robolectric recorded.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, hence the minus
        // one: a June date is passed as month 5.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        // Pressing the positive button applies the date to the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static JSONObject separation() throws Exception {
        return api("SeparationTR/separation", "asha").getJSONObject("result");
    }

    @Test
    public void aResignationIsSubmittedWithItsShortfallAndAPdf() throws Exception {
        MainActivity main = openEExit();
        // The personal mobile field is prefilled with the number on record.
        assertEquals("9800000001", ((EditText) main.findViewById(R.id.etPersonalMobile)).getText().toString());
        // The resignation date is tomorrow, and the last working day is 30 days after it.
        LocalDate start = LocalDate.now().plusDays(1);
        pickDate(main, R.id.etActualResignationDate, start);
        pickDate(main, R.id.etRequestedLastWorking, start.plusDays(30));
        ((Spinner) main.findViewById(R.id.spinnerResignationReason)).setSelection(1, false); // Higher studies
        TextView days = main.findViewById(R.id.txtNoticePeriodShortfallDays);
        // The info text below gives a notice period of 60 days, so a 30-day gap leaves a 30-day
        // shortfall, shown with an amount of 60000.00.
        waitOn(main, () -> days.getText().toString().equals("30"));
        assertEquals("60000.00", ((TextView) main.findViewById(R.id.txtNoticePeriodShortfallAmount)).getText().toString());

        main.findViewById(R.id.ivNoticePeriodShortfallInfo).performClick();
        idle();
        // The info screen is looked up in android.R.id.content, not in the fragment container, and
        // back closes it before the form is filled further.
        NoticePeriodShortfallInfoFragment info = (NoticePeriodShortfallInfoFragment)
                main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(info.txtShortfallNotes.getText().toString().startsWith("The notice period is 60 days."));
        main.onBackPressed();
        idle();

        ((EditText) main.findViewById(R.id.etPersonalEmail)).setText("asha.rao@mail.example");
        ((EditText) main.findViewById(R.id.etAlternateNumber)).setText("9800011111");
        ((EditText) main.findViewById(R.id.etCommunicationAddress)).setText("12 Lake Road, Chennai");
        // A PDF picker is installed before the PDF option is tapped, and pick then supplies the
        // file name and bytes.
        installPicker(main, "application/pdf");
        main.findViewById(R.id.rbAttachmentPdf).performClick();
        pick(main, "letter.pdf", "%PDF-1.4 resignation".getBytes(StandardCharsets.US_ASCII));
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();

        waitOn(main, () -> !(currentFragment(main) instanceof TRResignationFormFragment));
        JSONObject held = separation();
        assertEquals("Y", held.getString("resign_status"));
        assertEquals("Higher studies", held.getString("reason"));
        assertEquals("30", held.getString("npShfall"));
        // The stored name is file.pdf whatever the picked file was called, while the decoded
        // attachment must match the bytes that were sent.
        assertEquals("file.pdf", held.getString("attachment_file_name"));
        assertEquals("%PDF-1.4 resignation", new String(android.util.Base64.decode(held.getString("attachment"),
                android.util.Base64.DEFAULT), StandardCharsets.US_ASCII));
    }

    @Test
    public void aSubmittedResignationIsWithdrawn() throws Exception {
        // A resignation is submitted directly through the API first, so the form opens in its
        // submitted state.
        api("SeparationTR/separation_submit", "asha", "employee_actual_resignation_date=2030-01-01",
                "last_working_day=2030-03-02", "reason_id=2", "personal_emailid=a@mail.example", "personal_number=9800000001",
                "alternate_contact_number=9800011111", "communication_address=Chennai", "floor=3", "current_location=A-301",
                "reason_remark=Moving on");
        MainActivity main = openEExit();
        Button button = main.findViewById(R.id.btnSubmit);
        // In that state the submit button reads withdraw, and the stored date 2030-01-01 shows day
        // first as 01/01/2030.
        assertEquals(main.getString(R.string.withdraw), button.getText().toString());
        assertEquals("01/01/2030", ((EditText) main.findViewById(R.id.etActualResignationDate)).getText().toString());

        ((EditText) main.findViewById(R.id.etResignationRemarks)).setText("Staying on");
        // Remarks are filled before the withdraw tap, and the confirmation follows it.
        button.performClick();
        confirm();

        waitOn(main, () -> !(currentFragment(main) instanceof TRResignationFormFragment));
        JSONObject held = separation();
        // Withdrawing sets resign_status back to N and current_status to Withdrawn.
        assertEquals("N", held.getString("resign_status"));
        assertEquals("Withdrawn", held.getString("current_status"));
    }

    @Test
    public void aLastWorkingDayBeforeTheResignationIsRefused() throws Exception {
        MainActivity main = openEExit();
        ((Spinner) main.findViewById(R.id.spinnerResignationReason)).setSelection(3, false);
        // Lets the form finish reacting to the reason selection before the dates are picked.
        settle(main);
        // The resignation is 10 days ahead and the last working day 5 days ahead, so the last day
        // falls before the resignation date.
        LocalDate start = LocalDate.now().plusDays(10);
        pickDate(main, R.id.etActualResignationDate, start);
        pickDate(main, R.id.etRequestedLastWorking, start.minusDays(5));
        // Picking the second date alone raises the dialog, with no submit, and the stored
        // resign_status stays N.
        waitOn(main, () -> dialogMessage().equals("Please enter valid dates"));
        assertEquals("N", separation().getString("resign_status"));
    }
}
