/*
 * Shows one on-duty request as read-only details. onCreateView takes the Onduty stored under
 * "onduty" in the arguments, which the dashboard puts there on a row tap, plus the user's name,
 * employee id and profile photo from the session, and copies them into the layout. Start and end
 * dates are reformatted for display, the reason block is revealed only when a reason is present,
 * and the status letter is mapped to a label. Any failure while binding is logged and shown as a
 * short toast, and the partly filled view is still returned.
 */
package com.ixrano.mpowerhr.fragments.leave;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.liveo.ui.RoundedImageView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.objects.Onduty;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

public class MyOndutyDetails extends Fragment {
    public static String WEB_SERVICE_URL = "https://m.portal.example/index.php/api/smartApp/regularization_approval";
    public ProgressDialog progressDialog = null;
    /**
     * Kept as fields rather than locals; onCreateView fills them with the request's in and out
     * times.
     */
    public TextView txtIntime, txtOutTime;
    public String registerId;
    /**
     * Set from the arguments in onCreateView; null before that.
     */
    public Onduty ondutyTask = null;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getActivity().setTitle("On Duty details");

        // Application context, used by the toast in the catch block below.
        final Context context = getActivity().getApplicationContext();
        View view = inflater.inflate(R.layout.fragment_onduty_details, container, false);

        // A missing bundle or a missing "onduty" entry causes a NullPointerException further down,
        // which the catch turns into the toast.
        final Bundle bundle = getArguments();
        try {
            TextView txtName = (TextView) view.findViewById(R.id.txtName);
            TextView txtDesignation = (TextView) view.findViewById(R.id.txtDesignation);
            TextView txtAppliedMonthFrom = (TextView) view.findViewById(R.id.txtAppliedMonthFrom);
            TextView txtAppliedDayFrom = (TextView) view.findViewById(R.id.txtAppliedDayFrom);
            TextView txtAppliedMonthTo = (TextView) view.findViewById(R.id.txtAppliedMonthTo);
            TextView txtAppliedDayTo = (TextView) view.findViewById(R.id.txtAppliedDayTo);
            RoundedImageView userPhoto = (RoundedImageView) view.findViewById(R.id.userPhoto);
            TextView txtInDate = (TextView) view.findViewById(R.id.txtInDate);
            TextView txtOutDate = (TextView) view.findViewById(R.id.txtOutDate);
            txtIntime = (TextView) view.findViewById(R.id.txtInTime);
            txtOutTime = (TextView) view.findViewById(R.id.txtOutTime);
            TextView txtPurpose = (TextView) view.findViewById(R.id.txtPurpose);
            TextView txtNote = (TextView) view.findViewById(R.id.txtNote);
            TextView txtReason = (TextView) view.findViewById(R.id.txtReason);
            TextView txtAppliedDate = (TextView) view.findViewById(R.id.txtAppliedDate);
            TextView txtReasonLabel = (TextView) view.findViewById(R.id.txtReasonLabel);
            View lineReason = view.findViewById(R.id.lineReason);
            TextView txtStatus = (TextView) view.findViewById(R.id.txtStatus);

            ondutyTask = (Onduty) bundle.getSerializable("onduty");

            //Session object for getting session variables
            MySession session = new MySession(getActivity().getApplicationContext());
            String employeeName = session.getLoggedInUser();
            String employeeImage = session.getProfileImage();
            // Same view as userPhoto, looked up again as a plain ImageView.
            ImageView imgView = (RoundedImageView) view.findViewById(R.id.userPhoto);
            // The session holds the photo as Base64 text, and an empty string falls back to the
            // placeholder drawable. Bytes that are not an image make decodeByteArray return null,
            // which leaves the view without an image.
            if (employeeImage.length() > 0) {
                byte[] decodedString = Base64.decode(employeeImage.getBytes(), Base64.DEFAULT);
                imgView.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));
            } else {
                imgView.setImageResource(R.drawable.ic_dummy);
            }
            // The designation line shows the session's employee id.
            String employeeDesignation = session.getEmployeeId();
            txtName.setText(employeeName);
            txtDesignation.setText(employeeDesignation);

            // Dates arrive as yyyy-MM-dd and are shown as short weekday, day, short month and
            // year.
            txtInDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", ondutyTask.getStartDate()));
            txtOutDate.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", ondutyTask.getEndDate()));
            txtIntime.setText(ondutyTask.getInTime());
            txtOutTime.setText(ondutyTask.getOutTime());
            txtPurpose.setText(ondutyTask.getPurpose());
            // The note field shows the request's client value.
            txtNote.setText(ondutyTask.getClient());

            // The applied-month labels show the in and out times, while the applied-day labels
            // show the formatted start and end dates.
            txtAppliedMonthFrom.setText(ondutyTask.getInTime());
            txtAppliedMonthTo.setText(ondutyTask.getOutTime());
            txtAppliedDayTo.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", ondutyTask.getEndDate()));
            txtAppliedDayFrom.setText(GeneralFunctions.getDateString("yyyy-MM-dd", "EE, dd MMM yyyy", ondutyTask.getStartDate()));
            // For example, a worked-hours value of 7.5 is shown as "Worked hours: 7.5 Hrs.".
            txtAppliedDate.setText("Worked hours: "+ondutyTask.getWorkedHours()+" Hrs.");

            // The reason label and its divider are made visible only for a non-empty reason. A
            // null reason throws here and ends in the catch.
            if (!ondutyTask.getReason().equals("")) {
                txtReasonLabel.setVisibility(View.VISIBLE);
                lineReason.setVisibility(View.VISIBLE);
                txtReason.setText(ondutyTask.getReason());
            }
            // Z and any unlisted code show Applied, A shows Approved and R shows Rejected. A null
            // status makes the string switch throw, which ends in the catch.
            switch (ondutyTask.getStatus()) {
                case "Z": {
                    txtStatus.setText("Applied");
                    break;
                }
                case "A": {
                    txtStatus.setText("Approved");
                    break;
                }
                case "R": {
                    txtStatus.setText("Rejected");
                    break;
                }

                default: {
                    txtStatus.setText("Applied");
                    break;
                }
            }

        } catch (Exception ex) {
            // Logs the stack trace under this class's tag before showing the toast.
            Log.e("MyOndutyDetails", "Unable to show on duty details", ex);
            Toast.makeText(context, "Unable to load on duty details", Toast.LENGTH_SHORT).show();
        }
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return view;

    }
}
