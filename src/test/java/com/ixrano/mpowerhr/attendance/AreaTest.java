package com.ixrano.mpowerhr.attendance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.TextView;

import com.ixrano.mpowerhr.support.AppTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;


/** What the attendance, shift, overtime and on-call tests share: typing, tapping and dialogs. */
public abstract class AreaTest extends AppTest {

    /** A day from today as the app's date pickers write it (d/M/yyyy). */
    static String day(int fromToday) {
        LocalDate d = LocalDate.now().plusDays(fromToday);
        return d.getDayOfMonth() + "/" + d.getMonthValue() + "/" + d.getYear();
    }

    /** A day from today as the server keeps it (yyyy-MM-dd). */
    static String iso(int fromToday) {
        return LocalDate.now().plusDays(fromToday).toString();
    }

    /** Picks this day in the date picker that a tap on the field opened. */
    static void pickDate(View root, int id, LocalDate date) {
        click(root, id);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Picks this time in the time picker that a tap on the field opened. */
    public static void pickTime(View root, int id, int hour, int minute) {
        click(root, id);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The message of the latest dialog of any kind (support library ones included). */
    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The item of a list answer whose key has this value. */
    static JSONObject find(JSONArray items, String key, String value) throws Exception {
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).optString(key).equals(value)) return items.getJSONObject(i);
        }
        return null;
    }
}
