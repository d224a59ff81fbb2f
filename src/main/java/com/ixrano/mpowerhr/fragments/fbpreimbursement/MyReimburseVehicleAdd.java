/*
 * Collects a vehicle's name, registration number, a cubic-capacity choice and a cropped photo of
 * the RC copy, then posts them as one multipart request and returns to a maintenance or fuel add
 * form. onCreateView inflates the layout, reads the "reimburseCategory" and "addform" arguments,
 * wires the buttons and fills the spinner from a fixed JSON string. An image travels from the
 * chooser intent through onActivityResult, and through onRequestPermissionsResult when storage
 * permission is needed, into showCroppedImage, whose Crop button stores JPEG bytes in imageBytes.
 * validateFields gates a confirmation dialog, and submitExpenseForm sends the copied text,
 * selectedQueryType and imageBytes, then swaps in the form named by addForm on success.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.system.ErrnoException;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleyMultipartRequest;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.ReimburseCategory;
import com.ixrano.mpowerhr.utils.GeneralFunctions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for the four views wired in onCreateView and its own item
 * listener for the capacity spinner, so both handlers branch on the view id.
 */
public class MyReimburseVehicleAdd extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private View rootView;
    private TextView txtHeader;

    private PopupWindow pw;
    private PopupWindow popUpWindow;
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    private ProgressDialog progressDialog = null;

    private LinearLayout ltButtons;
    private LinearLayout idAddForm;
    private RelativeLayout idImagePicker;
    private String imgScreenshot = null;

    private ReimburseCategory reimburseCategory;

    private EditText txtVehicleName;
    private EditText txtRegistration;
    private String strVehicleName = null;
    private String strRegistration = null;

    /**
     * JPEG bytes of the last successful crop, or null when nothing has been cropped or Cancel in
     * the crop panel cleared it. validateFields refuses to submit while it is null, and
     * getByteData attaches it.
     */
    private byte[] imageBytes;
    /**
     * Holds the picked URI while the storage permission request is pending, so
     * onRequestPermissionsResult can crop it once the permission is granted.
     */
    private Uri mCropImageUri;
    private CropImageView mCropImageView;

    private Boolean noTemplateSet = false;
    private MyReimburseVehicleAdd myFragment;

    /**
     * Endpoint that submitExpenseForm posts to; being static, one value is shared by every
     * instance.
     */
    public static String WEB_SERVICE_URL = "https://m.portal.example/index.php/api/ReimbApp/reimb_vehicle_form";

    /**
     * Options parsed from the fixed capacity JSON; replaced on each populateCC call.
     */
    public ArrayList<CityList> cities = new ArrayList<CityList>();
    /**
     * Backing list for the capacity spinner; index 0 is always the placeholder entry.
     */
    private List<DropdownList> dropdownItems = new ArrayList<DropdownList>();
    private DropdownList currentItem = new DropdownList();
    private Spinner spinner = null;
    /**
     * Value of the "addform" argument; "MAINT" or "FUEL" decides which form replaces this one
     * after a save or after Cancel.
     */
    private String addForm = null;
    /**
     * Code of the chosen capacity option. "0" is also the placeholder's code, and validateFields
     * treats it as nothing chosen.
     */
    private String selectedQueryType = "0";

    /**
     * Builds the spinner list from a placeholder followed by each entry of a fixed JSON string, so
     * the capacity choices never come from the network.
     */
    private void populateCC(View rootView) {
        try {
            dropdownItems = new ArrayList<DropdownList>();
            // Gives each real option a position counted from 1, after the placeholder at 0. With
            // the two JSON entries this yields (1, "Less than 1600", "1") and (2, "More than
            // 1600", "2").
            Integer intervalCount = 0;
            // The placeholder's code "0" matches the initial selectedQueryType, so validation
            // fails until a real option is picked.
            DropdownList lst = new DropdownList(0, "Please select", "0");
            currentItem = lst;
            dropdownItems.add(lst);

            String strWebserviceResponse = "{\"message\":\"success\",\"result\":[{\"id\":\"1\",\"name\":\"Less than 1600\"},{\"id\":\"2\",\"name\":\"More than 1600\"}]}";
            JSONObject jsonObj = new JSONObject(strWebserviceResponse);

            // Each parsed entry's id becomes the dropdown code that is sent as vehicle_cc, and its
            // name becomes the shown label.
            cities = CityList.fromJson(jsonObj.getJSONArray("result"));
            for (int i = 0; i < cities.size(); i++) {
                intervalCount++;
                CityList cityList = cities.get(i);
                String cityId = cityList.getId();
                String cityName = cityList.getName();
                DropdownList lst1 = new DropdownList(intervalCount, cityName, cityId);
                currentItem = lst1;
                dropdownItems.add(lst1);
            }

            // The same dropdown_item layout is used both for the closed spinner and for the rows
            // of the open list.
            ArrayAdapter<DropdownList> spinnerArrayAdapter = new ArrayAdapter<DropdownList>(getActivity().getBaseContext(), R.layout.dropdown_item, dropdownItems);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.dropdown_item);
            spinner.setAdapter(spinnerArrayAdapter);
        } catch(Exception e) {

        }
    }

    /**
     * Shows a one-button alert whose icon depends on status: "error" gets the system delete icon
     * and any other value gets the checked-box icon. OK only closes the dialog.
     */
    private void showStatusMessage(String alertMessage, String status) {
        Integer alertIcon = null;
        if (status.equals("error")) {
            alertIcon = android.R.drawable.ic_delete;
        } else {
            alertIcon = R.drawable.ic_checkbox_checked;
        }
        AlertDialog.Builder alert;
        if (Build.VERSION.SDK_INT >= 21) {
            alert = new AlertDialog.Builder(getActivity());
        } else {
            alert = new AlertDialog.Builder(getActivity());
        }

        alert.setIcon(alertIcon).setTitle("Status").setMessage(alertMessage).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //do nothing here
            }
        }).show();
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
    }

    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a chooser result with RESULT_OK is cropped. A cancelled pick shows the form buttons
        // again.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The cropper library resolves the returned intent to the URI of the picked or
            // captured image.
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);

            // Reading the picked URI may need the external storage permission
            if (CropImage.isReadExternalStoragePermissionsRequired(getActivity(), imageUri)) {

                // request permissions and handle the result in onRequestPermissionsResult()
                mCropImageUri = imageUri;
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {

                // No permission is needed, so the crop panel opens straight away with this URI.
                showCroppedImage(imageUri);
            }
        } else if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE) {
            // ltButtons was hidden when the chooser opened, so a cancelled or failed pick brings
            // the form buttons back.
            ltButtons.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Points camera captures at one fixed file in the external cache directory, so each capture
     * overwrites the previous one. Returns null when that directory is unavailable or an exception
     * is thrown.
     */
    private Uri getCaptureImageOutputUri() {
        Uri outputFileUri = null;
        try {
            File getImage = getActivity().getExternalCacheDir();
            if (getImage != null) {
                outputFileUri = Uri.fromFile(new File(getImage.getPath(), "pickImageResult.jpeg"));
            }
        } catch (Exception e) {
            //do nothing here
        }
        return outputFileUri;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    /**
     * Creates a fresh progress dialog, copies the text fields, queues a multipart POST and then
     * shows the loader; the response listeners hide it. An exception while building the request is
     * swallowed and nothing is queued.
     */
    private void submitExpenseForm(final View view) {
        if (Build.VERSION.SDK_INT >= 21) {
            // On API 21 and above the dialog uses the app's MyDialogTheme style.
            progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            progressDialog = new ProgressDialog(getActivity());
        }
        try {
            // currentView is captured so the listeners can pass it to showException after the
            // request completes.
            final View currentView = getView();
            txtVehicleName = (EditText) getView().findViewById(R.id.txtVehicleName);
            // The field text is copied into strVehicleName and strRegistration here because
            // getParams reads those fields later, when the request body is built.
            strVehicleName = txtVehicleName.getText().toString();
            txtRegistration = (EditText) getView().findViewById(R.id.txtRegistration);
            strRegistration = txtRegistration.getText().toString();

            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, WEB_SERVICE_URL, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    // new String(byte[]) decodes with the platform default charset, while the
                    // error path below decodes explicitly as UTF-8.
                    String resultResponse = new String(response.data);
                    try {
                        String isAuthenticated = GeneralFunctions.isAuthenticated(resultResponse);
                        Bundle args = new Bundle();
                        // GeneralFunctions.isAuthenticated classifies the body; only "success",
                        // "failed" and "unauthorized" are handled, and any other value does
                        // nothing here.
                        switch (isAuthenticated.toLowerCase()) {
                            case "success":
                                GeneralFunctions.hideLoader(progressDialog);
                                JSONObject jsonObject = new JSONObject(resultResponse);
                                String success = (String) jsonObject.get("message");

                                // An authenticated reply can still report a failed save, so the
                                // "message" field is checked again before leaving the screen.
                                if (success.equalsIgnoreCase("success")) {
                                    GeneralFunctions.showSnackbar("Record saved successfully.", getView());
                                    Fragment fragment = null;
                                    FragmentTransaction fragFT1;
                                    FragmentManager fm = getActivity().getSupportFragmentManager();
                                    fragFT1 = fm.beginTransaction();
                                    // popBackStack is queued before this transaction commits, so
                                    // this screen's entry is removed first and the replacement
                                    // form takes its place on the back stack.
                                    fm.popBackStack();
                                    String currentAddForm = addForm;
                                    // addForm picks the form to return to; for example "FUEL"
                                    // builds a new MyReimburseFuelAdd.
                                    switch (currentAddForm) {
                                        case "MAINT":
                                            fragment = new MyReimburseMaintAdd();
                                            break;
                                        case "FUEL":
                                            fragment = new MyReimburseFuelAdd();
                                            break;
                                    }
                                    // The category received in the arguments is passed on, so the
                                    // returned form gets the same reimburseCategory.
                                    if (reimburseCategory != null) {
                                        args.putSerializable("reimburseCategory", reimburseCategory);
                                    }
                                    fragment.setArguments(args);
                                    fragFT1.replace(R.id.container, fragment);
                                    // The back stack entry is named "reimb_maint" for both the
                                    // MAINT and the FUEL form.
                                    fragFT1.addToBackStack("reimb_maint");

                                    fragFT1.commit();
                                } else {
                                    GeneralFunctions.showSnackbar("Problem while saving the record. Try again", getView());
                                }
                                break;
                            case "failed":
                            case "unauthorized":
                                GeneralFunctions.hideLoader(progressDialog);
                                isAuthenticated = GeneralFunctions.isAuthenticated(resultResponse);
                                String strMessage = GeneralFunctions.getResponseStatus(resultResponse);
                                // Messages listed in Config.EXCEPTTIONS go to showException in
                                // upper case; any other message is shown as a snackbar.
                                if (Config.EXCEPTTIONS.contains(strMessage)) {
                                    GeneralFunctions.showException(currentView, strMessage.toUpperCase(), getActivity());
                                } else {
                                    GeneralFunctions.showSnackbar(strMessage, getView());
                                }
                                break;
                        }
                    } catch (Exception ee) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    try {
                        GeneralFunctions.hideLoader(progressDialog);
                        // A null networkResponse means no HTTP reply arrived, for example on a
                        // timeout or with no connection, so the no-internet message is shown.
                        if (error.networkResponse == null) {
                            GeneralFunctions.showException(currentView, getString(R.string.no_internet), getActivity());
                            return;
                        }
                        String jsonString = new String(error.networkResponse.data, "utf-8");
                        String isAuthenticated = GeneralFunctions.isAuthenticated(jsonString);
                        // A "failed" body on an error status is reported as INVALID_USER instead
                        // of the server's own message.
                        if (isAuthenticated.equalsIgnoreCase("failed")) {
                            GeneralFunctions.showException(currentView, "INVALID_USER", getActivity());
                            return;
                        }
                        String strMessage = GeneralFunctions.getResponseStatus(jsonString);
                        // Unlike the success path, a message outside Config.EXCEPTTIONS is not
                        // shown at all here.
                        if (Config.EXCEPTTIONS.contains(strMessage)) {
                            GeneralFunctions.showException(currentView, strMessage.toUpperCase(), getActivity());
                        }
                    } catch (Exception ee) {

                    }
                }
            }) {

                @Override
                public Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    MySession session = new MySession(getActivity().getApplicationContext());
                    params.put("userid", session.getUniqueId());
                    params.put("username", session.getUserName());
                    params.put("passwd", session.getPassword());
                    params.put("expirydate", session.getPasswordExpiryDate());
                    String encryptedData = GeneralFunctions.aes_decrypt(session.getUniqueId());
                    String sha2Version = GeneralFunctions.getSha2Hash(encryptedData);
                    params.put("vehicle_name", strVehicleName);
                    params.put("registration_number", strRegistration);
                    // After validation this is the code of a real option, "1" or "2", never the
                    // placeholder's "0".
                    params.put("vehicle_cc", selectedQueryType);
                    params.put("attachment_1_file_name", "image.jpg");
                    // The "VMAIN" code and version "5" are the same fixed values on every
                    // submission.
                    params.put("code", "VMAIN");
                    params.put("paramN", sha2Version);
                    params.put("version", "5");
                    return params;
                }

                @Override
                public Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // attach the cropped image bytes, if any
                    if (imageBytes != null) {
                        // validateFields blocks submission while imageBytes is null, so the part
                        // is present for any request started from the Submit button.
                        params.put("attachment", new DataPart("file_new.jpg", imageBytes, "image/jpg"));
                    }
                    return params;
                }
            };
            //increase the timeout
            multipartRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request is queued before the loader appears; Volley delivers both listeners on
            // the main thread, where they hide it.
            VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(multipartRequest);
            GeneralFunctions.showLoader(view, progressDialog, getActivity(), "Saving, please wait..");

        } catch (Exception ee) {

        }
    }


    /**
     * Dispatches on the clicked view's id: Submit validates and asks for confirmation, Cancel
     * returns to the parent form, the thumbnail reopens the image panel, and Load Image opens the
     * chooser.
     */
    @Override
    public void onClick(final View view) {
        popUpWindow = new PopupWindow(getActivity());
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        Bundle args = new Bundle();
        try {
            switch (view.getId()) {
                case R.id.btnSubmit:
                    // The confirmation appears only when validation passes, and only Yes calls
                    // submitExpenseForm; No closes the dialog without sending anything.
                    if (validateFields()) {
                        GeneralFunctions.hideKeyboard(getActivity());
                        android.support.v7.app.AlertDialog.Builder confirmation;
                        if (Build.VERSION.SDK_INT >= 21) {
                            confirmation = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyDialogTheme);
                        } else {
                            confirmation = new android.support.v7.app.AlertDialog.Builder(getActivity());
                        }
                        confirmation.setIcon(R.drawable.ic_checkbox_checked).setTitle("Confirmation").setMessage("Are you sure you want to submit?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                submitExpenseForm(view);
                            }
                        }).setNegativeButton("No", null).show();
                    }
                    break;
                case R.id.btnCancelMe:
                    GeneralFunctions.hideKeyboard(getActivity());
                    // The same form choice as after a successful save, so both Cancel and a save
                    // end on the MAINT or FUEL form.
                    String currentAddForm = this.addForm;
                    Fragment parentForm = null;
                    switch (currentAddForm) {
                        case "MAINT":
                            parentForm = new MyReimburseMaintAdd();
                            break;
                        case "FUEL":
                            parentForm = new MyReimburseFuelAdd();
                            break;
                    }
                    if (reimburseCategory != null) {
                        args.putSerializable("reimburseCategory", reimburseCategory);
                    }
                    parentForm.setArguments(args);
                    FragmentTransaction fragT4 = getFragmentManager().beginTransaction();
                    fragT4.replace(R.id.container, parentForm);
                    // The pop is queued before the commit, so this screen's back stack entry is
                    // dropped and the parent form replaces it.
                    getActivity().getSupportFragmentManager().popBackStack();
                    fragT4.addToBackStack(null);
                    fragT4.commit();
                    break;
                case R.id.imgAttach:
                    // INVISIBLE rather than GONE keeps the buttons' space in the layout; they come
                    // back when the image panel or the chooser closes.
                    ltButtons.setVisibility(View.INVISIBLE);
                    showSelectedImage();
                    break;
                case R.id.btnLoadImage:
                    ltButtons.setVisibility(View.INVISIBLE);
                    // The result comes back to onActivityResult with the same request code.
                    startActivityForResult(getPickImageChooserIntent(), CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE);
                    break;
            }
        } catch (Exception ex) {

        }

    }

    /**
     * Inflates the layout, reads the arguments and wires the listeners. An exception inside the
     * try, such as missing arguments, is swallowed and the inflated view is still returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle("New Vehicle details");
        Bundle args = getArguments();
        try {
            rootView = inflater.inflate(R.layout.fragment_reimburse_vehicle_add, container, false);
            ltButtons = (LinearLayout) rootView.findViewById(R.id.ltButtons);
            // The arguments are expected to carry "reimburseCategory" and "addform"; addForm later
            // decides where save and Cancel lead.
            reimburseCategory = (ReimburseCategory) args.getSerializable("reimburseCategory");
            addForm = args.getString("addform");
            txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtHeader.setText("Enter the details");
            idAddForm = (LinearLayout) rootView.findViewById(R.id.ltMainContainer);
            idImagePicker = (RelativeLayout) rootView.findViewById(R.id.idImagePicker);
            TextView txtHeader = (TextView) rootView.findViewById(R.id.txtHeader);
            txtVehicleName = (EditText) rootView.findViewById(R.id.txtVehicleName);
            txtRegistration = (EditText) rootView.findViewById(R.id.txtRegistration);


            rootView.findViewById(R.id.btnSubmit).setOnClickListener(this);
            rootView.findViewById(R.id.btnCancelMe).setOnClickListener(this);
            rootView.findViewById(R.id.btnLoadImage).setOnClickListener(this);
            ImageView imgAttach = (ImageView) rootView.findViewById(R.id.imgAttach);
            imgAttach.setOnClickListener(this);

            spinner = (Spinner) rootView.findViewById(R.id.ddlQueryType);
            spinner.setOnItemSelectedListener(this);

            // Called after spinner is assigned, because populateCC sets the adapter on that field.
            populateCC(rootView);
        } catch(Exception ex) {

        }
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return rootView;
    }

    /**
     * A loader still showing for a pending save is dismissed so it does not outlive this
     * fragment's view.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Reads the code of the selected entry, so choosing the placeholder again resets
     * selectedQueryType to "0" and validation fails until a real option is picked.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try {
            switch(parent.getId()) {
                case R.id.ddlQueryType:
                    DropdownList item = (DropdownList) spinner.getSelectedItem();
                    selectedQueryType = item.code;
                    break;
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Builds one explicit intent for each camera app and each gallery app, then wraps one in a
     * chooser and offers the rest as initial intents. If no app matches, the list is empty,
     * get(-1) throws, and null is returned.
     */
    public Intent getPickImageChooserIntent() {
        Intent intent = null;
        try {
            Uri outputFileUri = getCaptureImageOutputUri();
            List<Intent> allIntents = new ArrayList<>();
            PackageManager packageManager = getActivity().getPackageManager();

            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                Intent intentCam = new Intent(captureIntent);
                intentCam.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentCam.setPackage(res.activityInfo.packageName);
                // Camera intents write into the fixed cache file when its URI is available.
                if (outputFileUri != null) {
                    intentCam.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                }
                allIntents.add(intentCam);
            }

            Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.setType("image/*");
            List<ResolveInfo> listGallery = packageManager.queryIntentActivities(galleryIntent, 0);
            for (ResolveInfo res : listGallery) {
                Intent intentGallery = new Intent(galleryIntent);
                intentGallery.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
                intentGallery.setPackage(res.activityInfo.packageName);
                allIntents.add(intentGallery);
            }

            // The last intent is the default chooser target, but the system documents UI is
            // preferred when present; the target is then removed so it is not listed twice.
            Intent target = allIntents.get(allIntents.size() - 1);
            for (Intent i : allIntents) {
                if (i.getComponent().getClassName().equals("com.android.documentsui.DocumentsActivity")) {
                    target = i;
                    break;
                }
            }
            allIntents.remove(target);

            intent = Intent.createChooser(target, "Select Image");
            intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, allIntents.toArray(new Parcelable[allIntents.size()]));

        } catch (Exception e) {
            //do nothing here
        }
        return intent;
    }

    /**
     * Treats a result as a camera capture when it has no data URI or its action is
     * ACTION_IMAGE_CAPTURE, and then returns the cache file URI; otherwise it returns the data
     * URI.
     */
    public Uri getPickImageResultUri(Intent data) {
        boolean isCamera = true;
        try {
            if (data != null && data.getData() != null) {
                String action = data.getAction();
                isCamera = action != null && action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
            }
        } catch (Exception e) {
            //do nothing here
        }
        return isCamera ? getCaptureImageOutputUri() : data.getData();
    }

    /**
     * Probes the URI by opening and closing a stream. Only a FileNotFoundException caused by an
     * ErrnoException returns true; every other outcome, success included, returns false.
     */
    public boolean isUriRequiresPermissions(Uri uri) {
        try {
            ContentResolver resolver = getActivity().getContentResolver();
            InputStream stream = resolver.openInputStream(uri);
            stream.close();
            return false;
        } catch (FileNotFoundException e) {
            if (e.getCause() instanceof ErrnoException) {
                return true;
            }
        } catch (Exception e) {
            //do nothing here
        }
        return false;
    }

    /**
     * Handles two request codes from the cropper library: a granted camera permission starts the
     * library's pick activity, and for the storage request a grant with a pending mCropImageUri
     * opens the crop panel, while any other outcome restores the form buttons.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                CropImage.startPickImageActivity(getActivity());
            }
        }
        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {

            if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCroppedImage(mCropImageUri);
            } else {
                ltButtons.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Swaps the form for the image panel and loads the URI into the crop view asynchronously. Crop
     * is shown first and Select is hidden; after a successful crop the two swap. imageBytes is
     * set by a crop, and Cancel clears it along with the thumbnail.
     */
    public void showCroppedImage(Uri mImageUri) {
        try {
            idAddForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);
            final ImageView imgSelected = (ImageView) rootView.findViewById(R.id.imgSelected);
            mCropImageView = (CropImageView) rootView.findViewById(R.id.imgCropImage);
            // The crop view loads the image in the background, so this returns before the image is
            // displayed.
            mCropImageView.setImageUriAsync(mImageUri);
            final ImageButton btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
            final ImageButton btnSelect = (ImageButton) rootView.findViewById(R.id.btnSelect);
            final ImageButton btnCrop = (ImageButton) rootView.findViewById(R.id.btnCrop);
            final ImageView imgAttach = (ImageView) rootView.findViewById(R.id.imgAttach);


            btnSelect.setVisibility(View.GONE);
            btnCrop.setVisibility(View.VISIBLE);
            // Any previous crop preview is cleared so the panel always opens on the crop view.
            imgSelected.setImageBitmap(null);
            imgSelected.setVisibility(View.GONE);
            mCropImageView.setVisibility(View.VISIBLE);

            // Each call sets new listeners that replace those from earlier calls and from
            // showSelectedImage.
            btnSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel here drops the crop entirely, so validateFields will ask for an RC
                    // copy again.
                    imgScreenshot = null;
                    imageBytes = null;
                    imgSelected.setVisibility(View.GONE);
                    imgAttach.setImageBitmap(null);
                    imgAttach.setVisibility(View.GONE);
                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);
                }
            });
            btnCrop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The crop is requested at 800 by 800.
                    int width  = 800;
                    int height = 800;
                    Bitmap cropped = mCropImageView.getCroppedImage(width, height);
                    if (cropped != null) {
                        // The stored bytes are the quality-100 JPEG of the crop, while imgAttach
                        // gets a separate 50 by 50 scaled copy as a thumbnail.
                        imageBytes = BitMapToByteArray(cropped);
                        imgSelected.setImageBitmap(cropped);
                        Bitmap imgAttachPhoto = Bitmap.createScaledBitmap(cropped, 50, 50, true);
                        imgAttach.setImageBitmap(imgAttachPhoto);
                        imgAttach.setVisibility(View.VISIBLE);
                        System.gc();
                        // After a successful crop the panel turns into a preview: Select is
                        // offered, Crop is hidden and the cropped bitmap replaces the crop view.
                        btnSelect.setVisibility(View.VISIBLE);
                        btnCrop.setVisibility(View.GONE);
                        imgSelected.setVisibility(View.VISIBLE);
                        mCropImageView.setVisibility(View.GONE);
                        rootView.invalidate();
                    }
                }
            });
        } catch (Exception e) {
            //do nothing
        }
    }

    /**
     * Reopens the image panel for review only: Crop and Select stay hidden and the stored
     * imageBytes are decoded into the preview when present. Cancel here just returns to the form
     * and keeps the image, unlike Cancel in showCroppedImage.
     */
    public void showSelectedImage() {
        try {
            ltButtons.setVisibility(View.INVISIBLE);
            idAddForm.setVisibility(View.GONE);
            idImagePicker.setVisibility(View.VISIBLE);
            final ImageView imgSelected = (ImageView) rootView.findViewById(R.id.imgSelected);
            final ImageButton btnCancel = (ImageButton) rootView.findViewById(R.id.btnCancel);
            final ImageButton btnSelect = (ImageButton) rootView.findViewById(R.id.btnSelect);
            final ImageButton btnCrop = (ImageButton) rootView.findViewById(R.id.btnCrop);

            imgSelected.setImageBitmap(null);
            btnSelect.setVisibility(View.GONE);
            btnCrop.setVisibility(View.GONE);

            if (imageBytes != null) {
                imgSelected.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
                imgSelected.setVisibility(View.VISIBLE);
            }
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    idAddForm.setVisibility(View.VISIBLE);
                    idImagePicker.setVisibility(View.GONE);
                    ltButtons.setVisibility(View.VISIBLE);
                }
            });
        } catch (Exception e) {
            //do nothing
        }
    }


    /**
     * Compresses to JPEG at quality 100 and returns null if compression throws, which
     * validateFields then treats as no image.
     */
    public byte[] BitMapToByteArray(Bitmap bm) {
        byte[] b = null;
        try {
            System.gc();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bm is the bitmap object
            b = baos.toByteArray();
        } catch (Exception ee) {
            ee.printStackTrace();
            b = null;
        }
        return b;
    }

    /**
     * Returns the Base64 JPEG of the bitmap, stretched to exactly 800 by 800 when either side
     * exceeds 800, so the aspect ratio is not kept. For example, a 1600 by 900 bitmap is scaled to
     * 800 by 800 and re-encoded, while a 640 by 480 one uses the quality-100 bytes made on entry.
     */
    public String BitMapToString(Bitmap bit1) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bit1.compress(Bitmap.CompressFormat.JPEG, 100, baos); //bit1 is the bitmap object
        byte[] b = baos.toByteArray();
        String encodedImage = null;
        try {
            System.gc();
            Bitmap scaledBitmap = null;
            if (bit1.getHeight() > 800 || bit1.getWidth() > 800) {
                Bitmap resizedBitmap = Bitmap.createScaledBitmap(bit1, 800, 800, false);
                scaledBitmap = resizedBitmap;
                baos = new ByteArrayOutputStream();
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                b = baos.toByteArray();
                encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            } else {
                encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
            }
        } catch(Exception ee1) {
            // Any other exception yields null instead of an encoded string.
            ee1.printStackTrace();
            encodedImage = null;
        } catch (OutOfMemoryError e) {
            baos = new ByteArrayOutputStream();
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(bit1, 800, 800, false);
            resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos); //resizedBitmap is the bitmap object
            b = baos.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        }
        b = null;
        System.gc();
        return encodedImage;
    }

    /**
     * Checks run in order, and only the first failure is reported. For example, with the name
     * filled in, the registration empty and no image, only "Please enter registration number" is
     * shown. The red border marks an empty text field, and both text fields are reset to grey
     * before the checks run.
     */
    private boolean validateFields() {
        boolean isValid = false;
        txtVehicleName.setBackgroundResource(R.drawable.grey_border);
        txtRegistration.setBackgroundResource(R.drawable.grey_border);
        if (txtVehicleName.getText().length() == 0) {
            txtVehicleName.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter vehicle name");
        } else if (txtRegistration.getText().length() == 0) {
            txtVehicleName.setBackgroundResource(R.drawable.grey_border);
            txtRegistration.setBackgroundResource(R.drawable.red_border);
            GeneralFunctions.showAlert(getActivity(),"Please enter registration number");
        }  else if (selectedQueryType.equals("0")) {
            GeneralFunctions.showAlert(getActivity(),"Please select Cubic capacity");
        } else if (imageBytes == null) {
            GeneralFunctions.showAlert(getActivity(),"Please attach RC copy");
        } else {
            isValid = true;
        }
        return isValid;
    }
}
