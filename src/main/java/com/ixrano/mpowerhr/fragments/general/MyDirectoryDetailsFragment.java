/*
 * Shows one employee's contact card from a serialized Employee passed in the fragment arguments
 * under "employee". onCreateView inflates the layout, checks connectivity, and then calls
 * getDirectoryDetails. That method fills the text views, shows contact buttons for non-empty
 * fields, and wires each button to a dial, SMS or email intent. The intents read the numbers and
 * address back from the text views, so they act on whatever text is displayed.
 */
package com.ixrano.mpowerhr.fragments.general;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.Employee;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class MyDirectoryDetailsFragment extends Fragment implements View.OnClickListener {
    /**
     * Public constant key; no code shown here reads it.
     */
    public static final String TEXT_FRAGMENT = "TEXT_FRAGMENT";
    public Activity activity;

    public MyDirectoryDetailsFragment() {
        new ArrayList<>();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an Activity context is stored; onCreateView's connectivity check uses this field.
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }

    @Override
    public void onClick(View view) {
        // Detach then attach recreates the view, so onCreateView runs again with the same
        // arguments and rechecks the network.
        if (view.getId() == R.id.btnRetry) {
            final android.support.v4.app.FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.detach(this).attach(this).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle(getResources().getString(R.string.strContact));
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_directory_details, container, false);
        Button btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        if (btnRetry != null) {
            btnRetry.setOnClickListener(this);
        }

        // With no network the card is not filled at all, even though its data comes from the
        // arguments and not from a request.
        if (!GeneralFunctions.isNetworkAvailable(activity)) {
            GeneralFunctions.showException(rootView, "NO_INTERNET", getActivity());
        } else {
            getDirectoryDetails(rootView);
        }
        // Forces the root to fill its parent regardless of the layout's own size attributes.
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return rootView;
    }

    /**
     * Requires an Employee under "employee" in the arguments. If it is missing, the resulting
     * exception is swallowed and the card stays blank.
     */
    public void getDirectoryDetails(View rootView) {
        final Context appContext = getActivity().getApplicationContext();
        String mDesignation="";
        String mSupervisor="";
        String mDepartment="";
        String mLocation="";
        String mName="";
        String mEcode="";
        String mGender="";
        String mTelepone="";
        String mCellphone="";
        String mEmail="";
        ImageButton btnMakeCall, btnLandPhone, btnSMS, btnMail;

        try {
            final  TextView txtEmployeeName = (TextView) rootView.findViewById(R.id.txtEmployeeName);
            final  RoundedImageView imgEmployeePhoto = (RoundedImageView) rootView.findViewById(R.id.userPhoto);

            final  TextView txtEmployeeId = (TextView) rootView.findViewById(R.id.txtUserId);
            final  TextView txtEmployeeDesignation = (TextView) rootView.findViewById(R.id.txtDesignation);
            final  TextView txtEmployeeDepartment = (TextView) rootView.findViewById(R.id.txtDepartment);
            final  TextView txtEmployeeLocation = (TextView) rootView.findViewById(R.id.txtLocation);
            final TextView txtEmployeeSupervisor = (TextView) rootView.findViewById(R.id.txtSupervisor);
            final TextView txtEmployeeMobile = (TextView) rootView.findViewById(R.id.txtMobile);
            final TextView txtEmployeeLandPhone = (TextView) rootView.findViewById(R.id.txtLandPhone);
            final TextView txtEmployeeSms = (TextView) rootView.findViewById(R.id.txtSms);
            final TextView txtEmployeeEmail = (TextView) rootView.findViewById(R.id.txtEmail);
            final LinearLayout llDashboardCtc = (LinearLayout) rootView.findViewById(R.id.ltDashboard);
            // The background stacks two drawables: the base image at full opacity (alpha 255) and
            // the overlay at alpha 50, about 20 percent of opaque, so the base shows through.
            final Drawable drawables[] =
                    new Drawable[]{
                            ContextCompat.getDrawable(appContext, R.drawable.dashboard_bg),
                            ContextCompat.getDrawable(appContext, R.drawable.bg_overlay_blur_image)
                    };
            drawables[0].setAlpha(255);
            drawables[1].setAlpha(50);
            LayerDrawable ld = new LayerDrawable(drawables);
            llDashboardCtc.setBackground(ld);

            Bundle args = getArguments();
            final Employee employee = (Employee) args.getSerializable("employee");
            mName=employee.getName();
            mEcode=employee.getEcode();
            mSupervisor=employee.getSupervisor();
            mGender=employee.getGender();
            mDepartment=employee.getDepartment();
            mLocation=employee.getLocation();
            mDesignation=employee.getDesignation();
            mTelepone=employee.getTelephone();
            mCellphone=employee.getCellphone();
            mEmail=employee.getEmail();

            txtEmployeeName.setText(mName);
            txtEmployeeId.setText(mEcode);
            txtEmployeeSupervisor.setText(mSupervisor);
            txtEmployeeDepartment.setText(mDepartment);
            txtEmployeeLocation.setText(mLocation);
            txtEmployeeDesignation.setText(mDesignation);
            txtEmployeeLandPhone.setText(mTelepone);
            txtEmployeeMobile.setText(mCellphone);
            // The SMS field shows the cellphone number, the same value as the mobile field.
            txtEmployeeSms.setText(mCellphone);
            txtEmployeeEmail.setText(mEmail);
            if (mGender != null) {
                mGender=mGender.toLowerCase();
            }

            // The photo is always the placeholder drawable; no image is loaded from the employee
            // data.
            imgEmployeePhoto.setImageResource(R.drawable.ic_dummy);

            btnMakeCall = (ImageButton) rootView.findViewById(R.id.btnMakeCall);
            // A button is revealed only when its value is not exactly "". A null value also passes
            // this test, because "".equals(null) is false, so the button shows with empty text.
            if (!"".equals(employee.getCellphone())) {
                btnMakeCall.setVisibility(View.VISIBLE);
            }

            btnLandPhone = (ImageButton) rootView.findViewById(R.id.btnLandPhone);
            if (!"".equals(employee.getTelephone())) {
                btnLandPhone.setVisibility(View.VISIBLE);
            }

            btnSMS = (ImageButton) rootView.findViewById(R.id.btnSms);
            if (!"".equals(employee.getCellphone())) {
                btnSMS.setVisibility(View.VISIBLE);
            }

            btnMail = (ImageButton) rootView.findViewById(R.id.btnMail);
            if (!"".equals(employee.getEmail())) {
                btnMail.setVisibility(View.VISIBLE);
            }

            btnMakeCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call, so no call permission is needed.
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    try {
                        // The number is read back from the displayed text and trimmed, e.g. "
                        // 12345 " becomes "tel:12345".
                        callIntent.setData(Uri.parse("tel:" + txtEmployeeMobile.getText().toString().trim()));
                        startActivity(callIntent);
                    } catch (Exception ex) {
                    }

                }
            });

            btnLandPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent callIntent = new Intent(Intent.ACTION_DIAL);
                    try {
                        callIntent.setData(Uri.parse("tel:" + txtEmployeeLandPhone.getText().toString().trim()));
                        startActivity(callIntent);
                    } catch (Exception ex) {
                    }

                }
            });

            btnSMS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An smsto: URI with an empty body opens a messaging app addressed to the
                    // mobile number with a blank message.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    try {
                        sendIntent.setData(Uri.parse("smsto:" + txtEmployeeMobile.getText().toString().trim()));
                        sendIntent.putExtra("sms_body", "");
                        startActivity(sendIntent);
                    } catch (Exception ex) {
                    }

                }
            });

            btnMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String[] to = {txtEmployeeEmail.getText().toString().trim()};

                        // ACTION_SEND with text/plain and EXTRA_EMAIL lets the user choose any app
                        // that handles plain-text sends, with the address prefilled. If no such
                        // app exists, the exception from startActivity is ignored.
                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, to);
                        intent.setType("text/plain");
                        startActivity(intent);
                    } catch (Exception ex) {
                    }

                }
            });
        } catch (Exception ex) {
        }
    }
}
