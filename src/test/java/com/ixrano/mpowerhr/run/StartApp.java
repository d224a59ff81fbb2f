/*
 * Runs the app under Robolectric as a JUnit test and prints what the screens show instead of
 * asserting anything. It prints the login screen first. When the user system property is set, it
 * also signs in and prints the main screen, then the drawer entries and the dashboard cell titles
 * on one line each.
 */
package com.ixrano.mpowerhr.run;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.ixrano.mpowerhr.activity.LoginActivity;
import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.objects.Dashboard;
import com.ixrano.mpowerhr.support.AppTest;

import org.junit.Test;

/**
 * The app's start, not a test: `mvn test -Dtest=StartApp` starts the stand-ins, launches
 * SplashActivity under Robolectric and prints the screen that opens. With -Duser=asha (a seed user
 * of stubs/server/data/core.json) it also signs in and prints the dashboard.
 */
public class StartApp extends AppTest {
    @Test
    public void start() {
        LoginActivity login = startApp();
        print(login);
        // When the user property is empty or absent, the run stops after printing the login
        // screen.
        String user = System.getProperty("user", "");
        if (!user.isEmpty()) {
            MainActivity main = signIn(user);
            print(main);
            // Every entry after the first is preceded by " | ", so each list prints on a single
            // line.
            StringBuilder drawer = new StringBuilder("Drawer:");
            for (int i = 0; i < main.mNavigationBar.getHelp().size(); i++) {
                drawer.append(i == 0 ? " " : " | ").append(main.mNavigationBar.get(i).getName());
            }
            StringBuilder grid = new StringBuilder("Dashboard:");
            // The first GridView found depth first in the window is read as the dashboard, and its
            // items are cast to Dashboard for their titles.
            GridView cells = findView(main.getWindow().getDecorView(), GridView.class);
            for (int i = 0; i < cells.getAdapter().getCount(); i++) {
                grid.append(i == 0 ? " " : " | ").append(((Dashboard) cells.getAdapter().getItem(i)).getTitle());
            }
            System.out.println(drawer + "\n" + grid);
        }
    }

    private static void print(Activity activity) {
        StringBuilder screen = new StringBuilder("== " + activity.getClass().getSimpleName() + " ==\n");
        describe(activity.getWindow().getDecorView(), screen);
        System.out.println(screen);
    }

    /**
     * Walks the view tree depth first. Any view that is not VISIBLE is skipped together with all
     * its children. Edit fields print as hint: [text], and other text views print only when their
     * text is non-empty.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof EditText) {
            out.append(((EditText) view).getHint()).append(": [").append(((EditText) view).getText()).append("]\n");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) describe(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
