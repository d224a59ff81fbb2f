package com.ixrano.mpowerhr.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.LoginActivity;
import com.ixrano.mpowerhr.objects.MySession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers shared by every screen: the credential encryption and hashing sent with each request,
 * reading the server's {status, message, result} answers, the loader, alerts and snackbars, the
 * date conversions between the pickers' d/M/yyyy text and the server's yyyy-MM-dd, and saving and
 * opening the PDFs the pay and tax screens receive.
 */
public class GeneralFunctions {

    /**
     * The server decrypts with the same key and IV, so both sides must keep these in step.
     */
    private static final String AES_KEY = "mpowerhrAesKey16";
    private static final String AES_IV = "mpowerhrAesIv016";

    /**
     * Date text as the date pickers write it (day and month without padding) and as the server
     * stores it.
     */
    private static final String PICKER_DATE = "d/M/yyyy";
    private static final String DB_DATE = "yyyy-MM-dd";
    private static final String DISPLAY_DATE = "dd/MM/yyyy";

    /**
     * The loader made by showLoader when the caller had no dialog of its own. hideLoader closes
     * it, since the caller's field still holds null.
     */
    private static WeakReference<ProgressDialog> createdLoader = new WeakReference<>(null);

    // ---------------------------------------------------------------- credentials

    /**
     * AES/CBC/PKCS5Padding, output as Base64 without line breaks. Returns "" when the text is
     * null or cannot be encrypted.
     */
    public static String aes_encrypt(String plainText) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("US-ASCII"), "AES"),
                    new IvParameterSpec(AES_IV.getBytes("US-ASCII")));
            return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The inverse of aes_encrypt. Returns "" for null or text that does not decrypt.
     */
    public static String aes_decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes("US-ASCII"), "AES"),
                    new IvParameterSpec(AES_IV.getBytes("US-ASCII")));
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * SHA-256 of the UTF-8 text as lowercase hex. A null text hashes as "".
     */
    public static String getSha2Hash(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest((text == null ? "" : text).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }

    // ---------------------------------------------------------------- server answers

    /**
     * The answer's "status" (success, failed or unauthorized), or "" when the text is not such an
     * answer.
     */
    public static String isAuthenticated(String response) {
        try {
            return new JSONObject(response).optString("status", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The answer's "message": a code from Config.EXCEPTTIONS or a text for the user. "" when
     * absent.
     */
    public static String getResponseStatus(String response) {
        try {
            return new JSONObject(response).optString("message", "");
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The resignation services answer like the others, but may put their text in "result" alone.
     * Returns "message" when it is set, otherwise "result" when that is plain text, otherwise "".
     */
    public static String getResignationResponseStatus(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String message = object.optString("message", "");
            if (message.isEmpty() && object.opt("result") instanceof String) {
                message = object.getString("result");
            }
            return message;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The number of records as text, or "NORECORDS" for an empty or missing list.
     */
    public static String getRecordCount(JSONArray records) {
        if (records == null || records.length() == 0) {
            return "NORECORDS";
        }
        return String.valueOf(records.length());
    }

    // ---------------------------------------------------------------- loader and messages

    public static void showLoader(View view, ProgressDialog progressDialog, Activity activity) {
        showLoader(view, progressDialog, activity, "Loading ...");
    }

    /**
     * Shows the caller's dialog, or a new one when the caller's field is still null.
     */
    public static void showLoader(View view, ProgressDialog progressDialog, Activity activity, String message) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            ProgressDialog dialog = progressDialog;
            if (dialog == null) {
                // One made loader at a time: the new one takes the place of one still showing.
                dismiss(createdLoader.get());
                if (Build.VERSION.SDK_INT >= 21) {
                    dialog = new ProgressDialog(activity, R.style.MyDialogTheme);
                } else {
                    dialog = new ProgressDialog(activity);
                }
                createdLoader = new WeakReference<>(dialog);
            }
            dialog.setMessage(message);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Closes the given dialog and any loader showLoader made for a caller without one.
     */
    public static void hideLoader(ProgressDialog progressDialog) {
        dismiss(progressDialog);
        dismiss(createdLoader.get());
        createdLoader.clear();
    }

    private static void dismiss(DialogInterface dialog) {
        try {
            if (dialog instanceof ProgressDialog && ((ProgressDialog) dialog).isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    private static AlertDialog.Builder dialogBuilder(Context context) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new AlertDialog.Builder(context, R.style.MyDialogTheme);
        }
        return new AlertDialog.Builder(context);
    }

    /**
     * A message with an OK button.
     */
    public static void showAlert(Context context, String message) {
        try {
            if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
                return;
            }
            dialogBuilder(context).setMessage(message).setPositiveButton("OK", null).show();
        } catch (Exception e) {
        }
    }

    /**
     * Like showAlert, under the title "Warning".
     */
    public static void showWarning(Activity activity, String message) {
        try {
            if (activity == null || activity.isFinishing()) {
                return;
            }
            dialogBuilder(activity).setTitle("Warning").setMessage(message).setPositiveButton("OK", null).show();
        } catch (Exception e) {
        }
    }

    public static void showSnackbar(String message, View view) {
        try {
            if (view != null) {
                Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Shows the text for an error code in a dialog; any other text is shown as it is. The codes
     * that mean the session is no longer valid (INVALID_USER, FORCELOGOUT, BLOCKED, INACTIVEEMP,
     * PASSWDEXPIRED) sign the user out when the dialog is closed.
     */
    public static void showException(View view, String code, final Activity activity) {
        try {
            final Activity host = activity != null ? activity
                    : (view != null && view.getContext() instanceof Activity ? (Activity) view.getContext() : null);
            if (host == null || host.isFinishing() || code == null) {
                return;
            }
            String message = code;
            boolean signOut = false;
            switch (code) {
                case "NO_INTERNET":
                    message = host.getString(R.string.no_internet);
                    break;
                case "NORECORDS":
                    message = "No records found.";
                    break;
                case "FORCEUPDATE":
                    message = host.getString(R.string.forcedUpdate);
                    break;
                case "NEWVERSIONAVAILABLE":
                    message = "A new version of the app is available.";
                    break;
                case "INVALID_USER":
                case "INACTIVEEMP":
                    message = host.getString(R.string.invalidLogin);
                    signOut = true;
                    break;
                case "FORCELOGOUT":
                    message = host.getString(R.string.forcedLogout);
                    signOut = true;
                    break;
                case "BLOCKED":
                    message = host.getString(R.string.blockedLogin);
                    signOut = true;
                    break;
                case "PASSWDEXPIRED":
                    message = host.getString(R.string.blockedPassword);
                    signOut = true;
                    break;
                default:
                    break;
            }
            AlertDialog.Builder builder = dialogBuilder(host).setMessage(message);
            if (signOut) {
                builder.setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new MySession(host.getApplicationContext()).setMySessionNull();
                        Intent intent = new Intent(host, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        host.startActivity(intent);
                        host.finish();
                    }
                });
            } else {
                builder.setPositiveButton("OK", null);
            }
            builder.show();
        } catch (Exception e) {
        }
    }

    public static void hideKeyboard(Activity activity) {
        try {
            View focus = activity.getCurrentFocus();
            if (focus == null) {
                focus = activity.getWindow().getDecorView();
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    // ---------------------------------------------------------------- device

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The device's ANDROID_ID, or "" when it cannot be read.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The first IPv4 address of an interface other than loopback, or "" when there is none.
     */
    public static String getDeviceIpAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
        }
        return "";
    }

    // ---------------------------------------------------------------- dates and text

    /**
     * Rewrites a date from one pattern to another, e.g. ("yyyy-MM-dd", "dd, MMM yyyy",
     * "2021-03-05") gives "05, Mar 2021". A value that does not parse is returned unchanged.
     */
    public static String getDateString(String fromFormat, String toFormat, String value) {
        try {
            Date date = new SimpleDateFormat(fromFormat, Locale.ENGLISH).parse(value);
            return new SimpleDateFormat(toFormat, Locale.ENGLISH).format(date);
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Picker text (d/M/yyyy, padded or not) to the server's yyyy-MM-dd, e.g. "5/3/2021" gives
     * "2021-03-05". Text in another form is returned unchanged.
     */
    public static String getDbDate(String pickerDate) {
        Date date = parse(PICKER_DATE, pickerDate);
        return date == null ? pickerDate : new SimpleDateFormat(DB_DATE, Locale.ENGLISH).format(date);
    }

    /**
     * The server's yyyy-MM-dd (a time after it is ignored) as dd/MM/yyyy, e.g. "2021-03-05" gives
     * "05/03/2021". Text in another form is returned unchanged.
     */
    public static String getDateFormat(String dbDate) {
        return getDateString(DB_DATE, DISPLAY_DATE, dbDate);
    }

    /**
     * Now, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getCurrentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * True when the first d/M/yyyy date is on or before the second. False when either does not
     * parse.
     */
    public static boolean compareDates(String firstDate, String secondDate) {
        Date first = parse(PICKER_DATE, firstDate);
        Date second = parse(PICKER_DATE, secondDate);
        return first != null && second != null && !first.after(second);
    }

    /**
     * True when the d/M/yyyy date lies outside fromDate..toDate (both ends count as inside), or
     * when any of the three does not parse.
     */
    public static boolean compareDateBetween(String date, String fromDate, String toDate) {
        Date day = parse(PICKER_DATE, date);
        Date from = parse(PICKER_DATE, fromDate);
        Date to = parse(PICKER_DATE, toDate);
        if (day == null || from == null || to == null) {
            return true;
        }
        return day.before(from) || day.after(to);
    }

    /**
     * True when the second HH:mm time is later than the first. False when either does not parse.
     */
    public static boolean compareTimesGreater(String firstTime, String secondTime) {
        Date first = parse("H:mm", firstTime);
        Date second = parse("H:mm", secondTime);
        return first != null && second != null && second.after(first);
    }

    private static Date parse(String pattern, String value) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
            format.setLenient(false);
            return format.parse(value.trim());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Cuts text longer than length to length characters followed by "...". Null gives "".
     */
    public static String truncate(String text, int length) {
        if (text == null) {
            return "";
        }
        return text.length() > length ? text.substring(0, length) + "..." : text;
    }

    /**
     * Removes one trailing occurrence of ending, e.g. ("09:30:00", ":00") gives "09:30". Text
     * without that ending, and null, come back unchanged.
     */
    public static String stipEndOfString(String text, String ending) {
        if (text != null && ending != null && text.endsWith(ending)) {
            return text.substring(0, text.length() - ending.length());
        }
        return text;
    }

    // ---------------------------------------------------------------- PDF files

    /**
     * Writes the PDF bytes to files/pdf/ under fileName (".pdf" added when missing) and returns
     * the file, or null when it cannot be written (the user is told on the view).
     */
    public static File savePdfFileNew(InputStream pdfData, String fileName, Context context, Activity activity, View view) {
        try {
            File folder = new File(context.getFilesDir(), "pdf");
            folder.mkdirs();
            String name = fileName.toLowerCase(Locale.ENGLISH).endsWith(".pdf") ? fileName : fileName + ".pdf";
            File file = new File(folder, name);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = pdfData.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                out.close();
                pdfData.close();
            }
            return file;
        } catch (Exception e) {
            showSnackbar("The PDF could not be saved.", view);
            return null;
        }
    }

    /**
     * Opens the saved PDF in a viewer app with an ACTION_VIEW intent. The file is shared through
     * the app's FileProvider ("<package>.fileprovider").
     */
    public static void openPdfFileNew(String fileName, Context context, Activity activity, View view, File pdfFile) {
        if (pdfFile == null || !pdfFile.exists()) {
            return;
        }
        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", pdfFile);
        } catch (Exception e) {
            uri = Uri.fromFile(pdfFile);
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showSnackbar("No app found to open " + fileName + ".", view);
        }
    }
}
