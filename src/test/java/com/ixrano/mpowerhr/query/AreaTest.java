package com.ixrano.mpowerhr.query;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.ixrano.mpowerhr.activity.MainActivity;
import com.ixrano.mpowerhr.support.AppTest;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** What the query, e-Exit and expense screen tests share: taps on list rows, dialogs and pickers. */
public abstract class AreaTest extends AppTest {

    /** Lays the screen out as a frame does, then runs what that posts (a spinner's selection). */
    public static void settle(MainActivity main) {
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        idle();
    }

    /** Waits, laying the screen out each time, until the condition holds. */
    public static void waitOn(MainActivity main, BooleanSupplier condition) {
        waitFor(() -> {
            settle(main);
            return condition.getAsBoolean();
        });
    }

    /** Lays a list out on its own, so that all its rows are there to read or tap. */
    public static RecyclerView rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list;
    }

    /** Presses a button (Yes, OK...) of the dialog on screen. */
    public static void pressDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        Button button = dialog instanceof android.app.AlertDialog ? ((android.app.AlertDialog) dialog).getButton(which)
                : ((android.support.v7.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        idle();
    }

    /** The message of the dialog on screen. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : ((android.widget.TextView) message).getText().toString();
    }

    /** Lets the device offer an app that picks content of this type (a gallery, a file manager). */
    public static void installPicker(MainActivity main, String type) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.files";
        info.activityInfo.name = "com.example.files.Picker";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_GET_CONTENT).setType(type), info);
    }

    /** Answers the picker the screen started last with this file, as the picker app does. */
    public static void pick(MainActivity main, String name, byte[] content) throws Exception {
        File file = new File(main.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        assertNotNull(started);
        shadowOf(main).receiveResult(started, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }
}
