/*
 * Checks the pay screens: the monthly pay view, the PF slip and contribution, the CTC table and
 * the payslip reports, together with the fingerprint and device-password prompts that can stand in
 * front of them. Tests sign in, open a screen, wait for a month or a figure, step back through
 * months with the previous arrow and then save PDFs, usually choosing between two statements with
 * the dialog's positive or negative button. savedPdf waits for the generated file, checks that a
 * PDF viewer was started and returns the file's text so that its contents can be searched. The
 * prompt tests first accept the dashboard's security tip and then configure Robolectric's
 * fingerprint or keyguard shadow before opening the screen.
 */
package com.ixrano.mpowerhr.general;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.general.MyCTCFragment;
import com.ixrano.mpowerhr.fragments.general.MyGlobalPayDetails;
import com.ixrano.mpowerhr.fragments.general.MyPfslipFragment;
import com.ixrano.mpowerhr.support.AppTest;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.ixrano.mpowerhr.general.GeneralScreensTest.clickDialogButton;
import static com.ixrano.mpowerhr.general.GeneralScreensTest.list;
import static com.ixrano.mpowerhr.general.GeneralScreensTest.listShows;
import static com.ixrano.mpowerhr.general.GeneralScreensTest.shows;
import static com.ixrano.mpowerhr.general.GeneralScreensTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay screens, their PDFs and the fingerprint prompt in front of them. */
public class PayScreensTest extends AppTest {
    /**
     * The rupee sign followed by a space, which the screens put in front of amounts; the expected
     * texts are built as label, space, this prefix and the number.
     */
    private static final String RUPEE = "\u20b9 ";

    /**
     * Looks in the top fragment's view only, so the id must belong to the screen that is currently
     * showing.
     */
    static View view(MainActivity main, int id) {
        return currentFragment(main).getView().findViewById(id);
    }

    /** Waits for the PDF the screen saves under this name, checks it is opened, and gives its text. */
    static String savedPdf(MainActivity main, String name) throws Exception {
        // The app writes each PDF to a "pdf" folder under its files directory, under the name the
        // screen uses.
        File file = new File(new File(main.getFilesDir(), "pdf"), name);
        // The PDF is generated asynchronously, so the test waits until the file appears before
        // reading it.
        waitFor(file::exists);
        // Taken from the started activities after the file exists, so the viewer intent for this
        // PDF is expected to be the next one.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // ISO-8859-1 maps every byte to one character, so binary parts of the PDF decode without
        // error while the plain text stays searchable.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // Checks the PDF header at the start and the end-of-file marker at the end, ignoring
        // trailing whitespace.
        assertTrue(text.startsWith("%PDF-") && text.trim().endsWith("%%EOF"));
        // Deleting the file means a later call for the same name waits for a newly written PDF
        // instead of passing at once on this one.
        file.delete();
        return text;
    }

    /**
     * Opens on the latest month with the next arrow hidden, steps back two months, then saves both
     * the payslip and the tax slip for that month.
     */
    @Test
    public void myPayShowsTheLatestMonthWalksBackAndSavesThePayAndTaxSlips() throws Exception {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "My Pay");
        waitFor(() -> shows(main, "November 2026"));
        // The net pay label, a space, the rupee prefix and the amount must all be in one TextView.
        assertTrue(shows(main, main.getString(R.string.netPay) + " " + RUPEE + "43,700"));
        assertTrue(listShows(list(main, R.id.recycler_view), "Gross Earnings"));
        // At the latest month there is no later one to move to, so the next arrow is INVISIBLE
        // rather than GONE.
        assertEquals(View.INVISIBLE, view(main, R.id.image_next).getVisibility());

        view(main, R.id.image_prev).performClick();
        waitFor(() -> shows(main, "October 2026"));
        view(main, R.id.image_prev).performClick();
        waitFor(() -> shows(main, "September 2026"));
        // The month two steps back shows attendance as "27 of 30" days and a different net pay
        // from the latest month.
        assertTrue(listShows(list(main, R.id.recycler_view), "27 of 30"));
        assertTrue(shows(main, main.getString(R.string.netPay) + " " + RUPEE + "39,060"));

        // The PDF button opens a choice dialog: the negative button saves the payslip and the
        // positive button saves the tax slip.
        view(main, R.id.btnPdfSelect).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        String payslip = savedPdf(main, "payslip.pdf");
        assertTrue(payslip.contains("Payslip for September 2026"));
        assertTrue(payslip.contains("39,060"));

        view(main, R.id.btnPdfSelect).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(savedPdf(main, "taxslip.pdf").contains("Tax slip for September 2026"));
    }

    /**
     * The manager account has a trust account, so both statements are offered: the positive button
     * gives the PF slip and the negative button gives the trust card.
     */
    @Test
    public void pfSlipShowsTheMonthsContributionAndSavesBothStatements() throws Exception {
        MainActivity main = signIn("ravi");
        openFromDrawer(main, "PF Slip");
        waitFor(() -> shows(main, "November 2026"));
        assertTrue(shows(main, RUPEE + "14,000"));
        assertTrue(listShows(list(main, R.id.recycler_view), "Employer Pension (EPS)"));
        assertEquals(View.VISIBLE, view(main, R.id.btnPdfSelect).getVisibility());

        view(main, R.id.btnPdfSelect).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(savedPdf(main, "pfslip.pdf").contains("PF contribution for November 2026"));

        view(main, R.id.btnPdfSelect).performClick();
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(savedPdf(main, "paytrust_slip.pdf").contains("PF trust card up to November 2026"));
    }

    /**
     * Without a trust account the selector keeps its positive button but must not show the
     * negative button; the check accepts GONE or INVISIBLE.
     */
    @Test
    public void pfContributionOffersNoTrustStatementWithoutATrustAccount() {
        MainActivity main = signIn("asha");
        openFromDashboard(main, "PF Contribution");
        waitFor(() -> shows(main, "November 2026"));
        view(main, R.id.btnPdfSelect).performClick();
        idle();

        AlertDialog selector = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, selector.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        assertNotEquals(View.VISIBLE, selector.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    }

    /**
     * The CTC table must list the annual salary amount and the cost to company amount, each with
     * the rupee prefix.
     */
    @Test
    public void ctcInfoShowsTheAnnualCostToCompany() {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "CTC Info");
        waitFor(() -> shows(main, "Annual Salary"));
        RecyclerView rows = list(main, R.id.recycler_view);
        assertTrue(listShows(rows, RUPEE + "360,000"));
        assertTrue(listShows(rows, "Cost to Company"));
        assertTrue(listShows(rows, RUPEE + "693,200"));
    }

    /**
     * Row 0 of the report list opens the pay details screen, which renders the month as HTML in a
     * WebView; the PDF button there saves directly with no choice dialog.
     */
    @Test
    public void myPayslipListsTheReportsAndOpensOneByMonthWithItsPdf() throws Exception {
        MainActivity main = signIn("asha");
        openFromDashboard(main, "My Payslip");
        waitFor(() -> shows(main, "Payslip") && shows(main, "Tax Summary"));
        tapRow(list(main, R.id.recycler_view), 0);

        assertTrue(currentFragment(main) instanceof MyGlobalPayDetails);
        waitFor(() -> shows(main, "Payslip - November 2026"));
        WebView page = (WebView) view(main, R.id.txtGuidelines);
        // Reads the HTML last handed to the WebView through loadDataWithBaseURL, because
        // Robolectric does not render web pages.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Net Pay"));
        view(main, R.id.image_prev).performClick();
        waitFor(() -> shows(main, "Payslip - October 2026"));

        view(main, R.id.btnPdfSelect).performClick();
        assertTrue(savedPdf(main, "payrollReport.pdf").contains("Payslip for October 2026"));
    }

    /**
     * Enabling the prompt must happen before the screen opens; a failed match keeps the prompt
     * open with its message and loads nothing, and a match closes it and loads the month.
     */
    @Test
    public void theFingerprintPromptLetsAMatchingFingerThroughAndKeepsAFailedOneOut() {
        MainActivity main = signIn("asha");
        // The dashboard's security tip: Enable turns the prompt on for the pay screens.
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The shadow reports a sensor and one enrolled finger, so the screen offers the
        // fingerprint prompt rather than the password route.
        ShadowFingerprintManager finger = Shadow.extract(main.getSystemService(FingerprintManager.class));
        finger.setIsHardwareDetected(true);
        finger.setDefaultFingerprints(1);

        openFromDrawer(main, "My Pay");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // authenticationFails and authenticationSucceeds call the app's authentication callback
        // just as the sensor would.
        finger.authenticationFails();
        idle();
        assertTrue(prompt.isShowing());
        assertEquals("Fingerprint not recognised. Try again.", shadowOf((AlertDialog) prompt).getMessage().toString());
        // Pay data must not be fetched or shown while the prompt is still open.
        assertFalse(shows(main, "November 2026"));

        finger.authenticationSucceeds();
        waitFor(() -> shows(main, "November 2026"));
        assertFalse(prompt.isShowing());
    }

    /**
     * Signs in on a phone with a screen lock and no fingerprint sensor, turns the security tip on,
     * opens the screen and confirms the device credential that its "Use password" asks for.
     */
    static MainActivity openBehindTheDevicePassword(String user, String label) {
        // The security tip dialog appears on the dashboard after sign-in, and its positive button
        // turns the prompt on.
        MainActivity main = signIn(user);
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The keyguard is secure and no fingerprint sensor is set up, so the prompt's positive
        // button leads to the device credential screen.
        ShadowKeyguardManager keyguard = Shadow.extract(main.getSystemService(KeyguardManager.class));
        keyguard.setIsKeyguardSecure(true);
        keyguard.setIsDeviceSecure(true);
        openFromDrawer(main, label);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The confirm-credential screen is started for a result, and RESULT_OK with no data stands
        // for a correct password.
        Intent credential = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, credential.getAction());
        shadowOf(main).receiveResult(credential, Activity.RESULT_OK, null);
        idle();
        return main;
    }

    /**
     * After the device password the PF slip loads with the same month and contribution amount as
     * without a prompt.
     */
    @Test
    public void pfSlipLoadsAfterTheDevicePassword() {
        MainActivity main = openBehindTheDevicePassword("ravi", "PF Slip");
        waitFor(() -> shows(main, "November 2026"));
        assertTrue(currentFragment(main) instanceof MyPfslipFragment);
        assertTrue(shows(main, RUPEE + "14,000"));
    }

    /**
     * After the device password the CTC screen loads and its table shows the annual salary amount.
     */
    @Test
    public void ctcInfoLoadsAfterTheDevicePassword() {
        MainActivity main = openBehindTheDevicePassword("asha", "CTC Info");
        waitFor(() -> shows(main, "Annual Salary"));
        assertTrue(currentFragment(main) instanceof MyCTCFragment);
        assertTrue(listShows(list(main, R.id.recycler_view), RUPEE + "360,000"));
    }
}
