/*
 * Drives three declaration screens that open from dashboard cells, as user asha. Each test goes
 * through open, which signs in, taps the cell and checks the fragment type, the window title and
 * the basic-salary header, then returns the fragment's root view for the later steps. The NPS and
 * VPF screens are checked to show or hide their contribution section as the yes/no radio group
 * changes. The NPS and FBP screens are submitted through a confirmation dialog. Every test ends by
 * tapping Cancel and waiting for the dashboard fragment.
 */
package com.ixrano.mpowerhr.reimb;

import android.view.View;
import android.widget.RadioGroup;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyFlexiAllocationFragment;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyNpsInvestmentFragment;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyVpfInvestmentFragment;
import com.ixrano.mpowerhr.fragments.general.DashboardFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My NPS, My VPF and My FBP, reached from the dashboard grid. */
public class InvestmentDeclarationTest extends ReimbTestBase {

    /** Opens the screen, checks its header, and leaves it with Cancel for the dashboard. */
    private View open(String title, String screenTitle, Class<?> type) {
        // Assigns the inherited main field, which currentFragment, waitForScreen and the other
        // helpers read.
        main = signIn("asha");
        openFromDashboard(main, title);
        assertTrue(type.isInstance(currentFragment(main)));
        assertEquals(screenTitle, main.getTitle().toString());
        View v = currentFragment(main).getView();
        assertEquals("Basic Salary(INR)", text(v, R.id.txtHeader));
        assertEquals("65,000", text(v, R.id.txtHeaderBasic));
        return v;
    }

    /** "Invest: yes" shows the contribution section and "no" hides it. */
    private void contributionFollowsTheChoice(View v) {
        RadioGroup choice = v.findViewById(R.id.rblNpsContribution);
        choice.check(R.id.radioInvestYes);
        assertEquals(View.VISIBLE, v.findViewById(R.id.ltlNpsContribution).getVisibility());
        // The same radio group and section ids are looked up on both the NPS and VPF screens, so
        // one helper serves both tests.
        choice.check(R.id.radioInestNo);
        assertEquals(View.GONE, v.findViewById(R.id.ltlNpsContribution).getVisibility());
    }

    private void cancelLeadsToTheDashboard(View v) {
        click(v, R.id.btnCancel);
        // waitForScreen idles the main looper until the container holds a DashboardFragment, and
        // fails once waitFor's time limit passes.
        waitForScreen(DashboardFragment.class);
    }

    @Test
    public void myNps() {
        View v = open("My NPS", "NPS Declaration", MyNpsInvestmentFragment.class);
        contributionFollowsTheChoice(v);
        click(v, R.id.btnSubmit);
        assertEquals("Are you sure you want to submit?", dialogMessage());
        // After confirming, Cancel is still tapped through the root view v that was taken before
        // submitting.
        confirm();
        cancelLeadsToTheDashboard(v);
    }

    @Test
    public void myVpf() {
        View v = open("My VPF", "VPF Declaration", MyVpfInvestmentFragment.class);
        contributionFollowsTheChoice(v);
        cancelLeadsToTheDashboard(v);
    }

    @Test
    public void myFbp() {
        View v = open("My FBP", "Flexi Benefit Plan", MyFlexiAllocationFragment.class);
        click(v, R.id.btnSubmit);
        assertEquals("Are you sure you want to submit?", dialogMessage());
        confirm();
        cancelLeadsToTheDashboard(v);
    }
}
