/*
 * Drives the query screens through the UI, then checks the server's copy of the data through api
 * calls. openMyQuery signs in, opens the section from the drawer and waits for the dashboard. Each
 * test then moves from the dashboard grid to a category list, the add form or a query's detail.
 * After every move it waits until the expected fragment is on top with its adapter set. Raising a
 * query checks the new row and the stored subject, sub type and status, while a submit with no
 * query type must show a dialog and leave the category's server list empty.
 */
package com.ixrano.mpowerhr.query;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.fragments.general.MyQueryAddFragment;
import com.ixrano.mpowerhr.fragments.general.MyQueryDashboardFragment;
import com.ixrano.mpowerhr.fragments.general.MyQueryDetailFragment;
import com.ixrano.mpowerhr.fragments.general.MyQueryFragment;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyQueryTest extends AreaTest {

    private static MainActivity openMyQuery() {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "MyQuery");
        // Both checks are needed, because the fragment can be on top before its adapter is set,
        // and the grid lookups that follow depend on that adapter.
        waitOn(main, () -> currentFragment(main) instanceof MyQueryDashboardFragment
                && ((MyQueryDashboardFragment) currentFragment(main)).mAdapter != null);
        return main;
    }

    @Test
    public void aQueryRaisedInACategoryShowsInItsListAndOnTheServer() throws Exception {
        MainActivity main = openMyQuery();
        GridView grid = main.findViewById(R.id.gridQueryDashboard);
        // Robolectric does no real layout pass, so the grid's item views are created here before
        // hasText searches them.
        shadowOf(grid).populateItems();
        assertTrue(hasText(grid, "Payroll Query"));
        tapItem(grid, 0);
        waitOn(main, () -> currentFragment(main) instanceof MyQueryFragment && ((MyQueryFragment) currentFragment(main)).mAdapter != null);
        assertTrue(hasText(rows(main.findViewById(R.id.query_recycler)), "Form 16"));

        main.findViewById(R.id.btnQueryAdd).performClick();
        idle();
        waitOn(main, () -> currentFragment(main) instanceof MyQueryAddFragment
                && ((Spinner) main.findViewById(R.id.ddlQueryType)).getAdapter() != null);
        ((Spinner) main.findViewById(R.id.ddlQueryType)).setSelection(1, false); // Salary, with two sub types
        Spinner sub = main.findViewById(R.id.ddlSubQueryType);
        // A type with two sub types gives a count of three, so the sub type list holds one entry
        // besides them, and the second sub type sits at index 2.
        waitOn(main, () -> sub.getAdapter() != null && sub.getAdapter().getCount() == 3);
        // The sub type row must be visible once a type with sub types is picked.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ltsubQueryType).getVisibility());
        sub.setSelection(2, false); // Deductions
        settle(main);
        ((EditText) main.findViewById(R.id.txtSubject)).setText("Bonus deduction");
        ((EditText) main.findViewById(R.id.txtRemarks)).setText("Why was my bonus cut?");
        main.findViewById(R.id.btnSubmit).performClick();
        // The submit is confirmed, after which the app is expected to return to the category list.
        confirm();

        waitOn(main, () -> currentFragment(main) instanceof MyQueryFragment && ((MyQueryFragment) currentFragment(main)).mAdapter != null);
        assertTrue(hasText(rows(main.findViewById(R.id.query_recycler)), "Bonus deduction"));
        // Reads category 1's list from the server and expects the new query as its first entry,
        // with the chosen sub type stored as query_type.
        JSONArray held = api("queryApp/query_list", "asha", "category=1").getJSONArray("result");
        assertEquals("Bonus deduction", held.getJSONObject(0).getString("subject"));
        assertEquals("Deductions", held.getJSONObject(0).getString("query_type"));
        assertEquals("Open", held.getJSONObject(0).getString("status"));
    }

    @Test
    public void aQueryOpensWithItsReplies() {
        MainActivity main = openMyQuery();
        tapRow(main.findViewById(R.id.query_recycler), 0);
        waitOn(main, () -> currentFragment(main) instanceof MyQueryDetailFragment
                && ((MyQueryDetailFragment) currentFragment(main)).mAdapter != null);
        RecyclerView thread = main.findViewById(R.id.query_recycler);
        // The return value is not used; the call is made for its effect on the thread list before
        // hasText reads that list directly.
        rows(thread);
        assertTrue(hasText(thread, "Reply from Payroll team"));
        assertTrue(hasText(thread, "Form 16 will be released on 15 June."));
        // The query code is looked up in the screen's container, outside the reply list.
        assertTrue(hasText(main.findViewById(R.id.container), "Q0001"));
    }

    @Test
    public void aQueryWithoutASubTypeIsNotSent() throws Exception {
        MainActivity main = openMyQuery();
        tapItem(main.findViewById(R.id.gridQueryDashboard), 1);
        waitOn(main, () -> currentFragment(main) instanceof MyQueryFragment && ((MyQueryFragment) currentFragment(main)).mAdapter != null);
        // Grid cell 1 opens an empty category, so the no-records label shows before anything is
        // added.
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtQueryListNoRecords).getVisibility());
        main.findViewById(R.id.btnQueryAdd).performClick();
        idle();
        waitOn(main, () -> currentFragment(main) instanceof MyQueryAddFragment
                && ((Spinner) main.findViewById(R.id.ddlQueryType)).getAdapter() != null);
        ((EditText) main.findViewById(R.id.txtSubject)).setText("Leave");
        ((EditText) main.findViewById(R.id.txtRemarks)).setText("How many?");
        // Subject and remarks are filled but no query type is picked, so the missing type is what
        // the submit must stop on.
        main.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals("Please a query type", dialogMessage());
        // Category 2 is still empty on the server, which shows the refused form sent nothing.
        assertEquals(0, api("queryApp/query_list", "asha", "category=2").getJSONArray("result").length());
    }
}
