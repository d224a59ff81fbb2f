/*
 * Drives sign-in and sign-out against the test server through the shared AppTest helpers. A good
 * sign-in must land on the dashboard, with the drawer and the grid built from the server's menu. A
 * blank field, refused credentials and a dropped connection must each show their message and start
 * nothing. Two tests rewrite the stored menu and rebuild the main screen: one checks that an entry
 * without a code is tolerated, the other that a stale stored menu is replaced. Sign-out is tested
 * with the process exit intercepted.
 */
package com.ixrano.mpowerhr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.general.DashboardFragment;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.support.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppTest {

    @Test
    public void signInOpensTheDashboardWithTheServersMenu() {
        MainActivity main = signIn("asha");

        assertTrue(currentFragment(main) instanceof DashboardFragment);
        // The drawer is checked by position: Dashboard at index 0, My Profile at index 3 and Log
        // out as the last entry.
        assertEquals("Dashboard", main.mNavigationBar.get(0).getName());
        assertEquals("My Profile", main.mNavigationBar.get(3).getName());
        assertEquals("Log out", main.mNavigationBar.get(main.mNavigationBar.getHelp().size() - 1).getName());
        GridView grid = findView(main.getWindow().getDecorView(), GridView.class);
        assertTrue(grid.getAdapter().getCount() > 20);
        // The session keeps the user's display name, not the user id typed at sign-in.
        assertEquals("Asha Rao", new MySession(main).getLoggedInUser());
    }

    @Test
    public void anEmptyFieldIsMarkedAndNothingIsSent() {
        LoginActivity login = startApp();
        typeAndLogin(login, "ACME", "", "Asha@123");

        assertEquals("Enter the Username", login.txtUsername.getError().toString());
        // Only the blank username gets an error and the filled company field stays clear. After
        // idle no next activity is recorded, so the screen did not move on.
        assertNull(login.txtUniqueId.getError());
        idle();
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void refusedSignInsShowTheirMessages() {
        LoginActivity login = startApp();
        typeAndLogin(login, "ACME", "asha", "wrong");
        String invalid = login.getString(R.string.invalidLogin);
        waitFor(() -> hasText(login.cLayout, invalid));

        LoginActivity blocked = startApp();
        typeAndLogin(blocked, "ACME", "blocked", passwordOf("blocked"));
        String blockedText = blocked.getString(R.string.blockedLogin);
        waitFor(() -> hasText(blocked.cLayout, blockedText));
        assertNull(shadowOf(blocked).peekNextStartedActivity());
    }

    @Test
    public void aDroppedConnectionIsToldAndTheLoaderStops() throws Exception {
        LoginActivity login = startApp();
        // Connections are cut before the tap so that the sign-in request itself fails. The test
        // then expects the no-internet text and a progress bar that is no longer visible.
        dropConnections();
        typeAndLogin(login, "ACME", "asha", passwordOf("asha"));
        String noInternet = login.getString(R.string.noInternet);
        waitFor(() -> hasText(login.cLayout, noInternet));
        assertEquals(View.INVISIBLE, login.progressBar.getVisibility());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aMenuEntryWithoutACodeLeavesTheRestOfTheDrawer() {
        MySession session = new MySession(signIn("asha"));
        // substring(1) drops the stored array's opening bracket, so the code-less Help object
        // becomes the array's first element. The main screen is then rebuilt from this stored
        // menu.
        session.setMenu("[{\"MenuName\":\"Help\"}," + session.getMenu().substring(1));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("My Profile", main.mNavigationBar.get(3).getName());
        assertEquals("Log out", main.mNavigationBar.get(main.mNavigationBar.getHelp().size() - 1).getName());
    }

    @Test
    public void theDashboardTakesUpTheServersMenuOverAStaleStoredOne() {
        MySession session = new MySession(signIn("asha"));
        // Keeping the stored menu up to its first closing brace, plus a closing bracket, leaves a
        // one-entry menu. The grid growing past twenty entries shows that the dashboard took up
        // the full menu again.
        session.setMenu(session.getMenu().substring(0, session.getMenu().indexOf('}') + 1) + "]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findView(main.getWindow().getDecorView(), GridView.class).getAdapter().getCount() > 20);
    }

    @Test
    public void logOutAsksThenClearsTheSessionAndReturnsToSignIn() {
        MainActivity main = signIn("asha");
        openFromDrawer(main, "Log out");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.sure_sign_out), shadowOf(dialog).getMessage().toString());

        // The app ends its process after signing out; keep the test's JVM alive through it.
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so this manager refuses nothing else, including being
        // replaced in the finally block. Only checkExit throws, which turns the exit into a
        // SecurityException that is caught below.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        } catch (SecurityException expected) {
            // System.exit(0) after the login screen was started
        } finally {
            System.setSecurityManager(before);
        }
        // By the time the exit is intercepted, the login screen must already be started and the
        // session's user cleared.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertNull(new MySession(main).getLoggedInUser());
    }
}
