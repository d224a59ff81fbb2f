/*
 * Tests the My Expense screens as "asha": adding an expense in a new group or in an existing draft
 * group, refusing an amount over the balance, and sending a draft group for approval. Every test
 * starts with openDashboard and moves on through waitOn, which lays the screen out on each pass
 * until a screen and its adapters are ready. Results are checked both on screen and through api
 * reads, with balance(typeId) giving one expense type's balance_amount. fill types into the apply
 * form found through the activity's views, so it must run only once that form is on screen.
 */
package com.ixrano.mpowerhr.query;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.expense.MyExpenseDashboard;
import com.ixrano.mpowerhr.fragments.expense.MyExpenseDashboardGroupDetailsFragment;
import com.ixrano.mpowerhr.fragments.expense.MyExpenseGroupApplication;
import com.ixrano.mpowerhr.fragments.expense.MyExpenseGroupDetailsFragment;
import com.ixrano.mpowerhr.fragments.expense.MyExpenseItemDetails;
import com.ixrano.mpowerhr.fragments.expense.MyExpenseTypeDetailsFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyExpenseTest extends AreaTest {

    private static MainActivity openDashboard() {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "My Expense");
        // waitOn re-lays the screen each pass, since the dashboard's grid and list are only read
        // after layout.
        waitOn(main, () -> dashboardLoaded(main));
        return main;
    }

    private static boolean dashboardLoaded(MainActivity main) {
        // Both adapters must be set before the grid and the recycler list can be read.
        return currentFragment(main) instanceof MyExpenseDashboard && ((MyExpenseDashboard) currentFragment(main)).mAdapter != null
                && ((MyExpenseDashboard) currentFragment(main)).gridviewAdapter != null;
    }

    private static String balance(String typeId) throws Exception {
        JSONArray types = api("BusinessExpenseApp/expense_type_list_with_emloyee_balance", "asha").getJSONArray("result");
        // Linear search by expense_type_id; an unknown id throws AssertionError, so a missing type
        // fails the test instead of returning null.
        for (int i = 0; i < types.length(); i++) {
            if (types.getJSONObject(i).getString("expense_type_id").equals(typeId)) return types.getJSONObject(i).getString("balance_amount");
        }
        throw new AssertionError("no type " + typeId);
    }

    private static void fill(MainActivity main, String group, String expense, String date, String amount) {
        // Null leaves the group name alone, for a draft group whose name is prefilled and locked;
        // the description is always the same fixed text.
        if (group != null) ((EditText) main.findViewById(R.id.etGroupName)).setText(group);
        ((EditText) main.findViewById(R.id.etExpenseName)).setText(expense);
        ((EditText) main.findViewById(R.id.etExpenseDate)).setText(date);
        ((EditText) main.findViewById(R.id.etAmount)).setText(amount);
        ((EditText) main.findViewById(R.id.etDescription)).setText("Bill attached at office");
    }

    @Test
    public void anExpenseInANewGroupLowersTheBalanceAndShowsInTheHistory() throws Exception {
        MainActivity main = openDashboard();
        GridView grid = main.findViewById(R.id.gridExpenseDashboard);
        // The grid only makes its item views when populated, and hasText needs them to find the
        // balance text.
        shadowOf(grid).populateItems();
        assertTrue(hasText(grid, "\u20B95501.00"));
        tapItem(grid, 0);
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseTypeDetailsFragment);
        assertTrue(hasText(main.findViewById(R.id.container), "\u20B95501"));

        main.findViewById(R.id.btnExpenseAdd).performClick();
        idle();
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseGroupApplication);
        // 700 taken from 5501 leaves 4801, checked on the grid and through the api below.
        fill(main, "June phone", "June bill", "3/6/2024", "700");
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();

        waitOn(main, () -> dashboardLoaded(main));
        shadowOf((GridView) main.findViewById(R.id.gridExpenseDashboard)).populateItems();
        assertTrue(hasText(main.findViewById(R.id.gridExpenseDashboard), "\u20B94801.00"));
        // rows lays the list out on its own so the new group's row exists to be read.
        assertTrue(hasText(rows(main.findViewById(R.id.recycler_view)), "June phone"));
        assertEquals("4801.00", balance("1"));
        JSONObject latest = api("BusinessExpenseApp/employee_expense_history", "asha", "filter=AA").getJSONArray("result").getJSONObject(0);
        assertEquals("June phone", latest.getString("business_expense_register_name"));
        // A newly made group is saved as "Draft".
        assertEquals("Draft", latest.getString("status"));
    }

    @Test
    public void anExpenseAddedToADraftGroupJoinsIt() throws Exception {
        MainActivity main = openDashboard();
        tapItem(main.findViewById(R.id.gridExpenseDashboard), 0);
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseTypeDetailsFragment
                && ((MyExpenseTypeDetailsFragment) currentFragment(main)).mAdapter != null);
        // Row 0 of the type's list is the draft group "May mobile", whose code EXP0002 the api
        // check below uses.
        tapRow(main.findViewById(R.id.expense_type_recycler), 0);
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseGroupDetailsFragment
                && ((MyExpenseGroupDetailsFragment) currentFragment(main)).mAdapter != null);
        main.findViewById(R.id.btnExpenseAdd).performClick();
        idle();
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseGroupApplication);
        EditText group = main.findViewById(R.id.etGroupName);
        assertEquals("May mobile", group.getText().toString());
        // Adding to an existing group shows its name and locks the field, which is why fill is
        // given null for the group.
        assertTrue(!group.isEnabled());
        fill(main, null, "Data pack", "20/5/2024", "199");
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();

        waitOn(main, () -> dashboardLoaded(main));
        JSONArray items = api("BusinessExpenseApp/expense_group_details", "asha", "business_expense_register_code=EXP0002")
                .getJSONObject("result").getJSONArray("records");
        // The group now holds two items, and the new one is at index 1; 5501 minus 199 gives the
        // 5302.00 balance.
        assertEquals(2, items.length());
        assertEquals("Data pack", items.getJSONObject(1).getString("business_expense_name"));
        assertEquals("5302.00", balance("1"));
    }

    @Test
    public void anAmountOverTheBalanceIsRefusedAndNothingIsSaved() throws Exception {
        MainActivity main = openDashboard();
        tapItem(main.findViewById(R.id.gridExpenseDashboard), 0);
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseTypeDetailsFragment);
        main.findViewById(R.id.btnExpenseAdd).performClick();
        idle();
        // 9000 is more than the 5501.00 balance, so the save is refused.
        fill(main, "June phone", "New phone", "3/6/2024", "9000");
        main.findViewById(R.id.btnSubmit).performClick();
        confirm();

        waitOn(main, () -> dialogMessage().equals("The amount is more than the balance of 5501.00"));
        // The refused form stays open and the balance is unchanged, so nothing was saved.
        assertTrue(currentFragment(main) instanceof MyExpenseGroupApplication);
        assertEquals("5501.00", balance("1"));
    }

    @Test
    public void aDraftGroupIsSubmittedForApprovalAndItsItemsOpen() throws Exception {
        MainActivity main = openDashboard();
        tapRow(main.findViewById(R.id.recycler_view), 0); // May mobile, a draft
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseDashboardGroupDetailsFragment
                && ((MyExpenseDashboardGroupDetailsFragment) currentFragment(main)).mAdapter != null);
        assertTrue(hasText(rows(main.findViewById(R.id.expense_recycler)), "Mobile bill May"));

        // Opening an item shows its own detail lines before going back.
        tapRow(main.findViewById(R.id.expense_recycler), 0);
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseItemDetails
                && ((MyExpenseItemDetails) currentFragment(main)).mAdapter != null);
        assertTrue(hasText(rows(main.findViewById(R.id.recycler_view)), "Postpaid bill"));
        main.onBackPressed();
        idle();

        // Back returns to the group details, and the test waits until the submit for approval
        // button shows.
        waitOn(main, () -> currentFragment(main) instanceof MyExpenseDashboardGroupDetailsFragment
                && main.findViewById(R.id.btnSubmitApproval).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btnSubmitApproval).performClick();
        confirm();

        waitOn(main, () -> dashboardLoaded(main));
        JSONObject group = api("BusinessExpenseApp/employee_expense_history", "asha", "filter=AA").getJSONArray("result").getJSONObject(0);
        assertEquals("EXP0002", group.getString("business_expense_register_code"));
        // Once sent for approval, the group's status becomes "Pending", both through the api and
        // in the dashboard list.
        assertEquals("Pending", group.getString("status"));
        assertTrue(hasText(rows(main.findViewById(R.id.recycler_view)), "Pending"));
    }
}
