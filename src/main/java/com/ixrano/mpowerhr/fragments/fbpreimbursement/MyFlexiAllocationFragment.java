/*
 * Shows a flexi benefit plan screen with a salary header and Submit and Cancel buttons.
 * onCreateView inflates the layout, makes this fragment the click listener for both buttons, fills
 * the header text and warns when no network is available. A click on Submit calls validateFields
 * and, if it passes, opens a Yes/No confirmation dialog. A click on Cancel pops the back stack and
 * puts a DashboardFragment into the container. onItemSelected keeps the code of the item picked in
 * the query-type dropdown in selectedQueryType.
 */
package com.ixrano.mpowerhr.fragments.fbpreimbursement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.general.DashboardFragment;
import com.ixrano.mpowerhr.objects.CityList;
import com.ixrano.mpowerhr.objects.DropdownList;
import com.ixrano.mpowerhr.objects.Housing;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Serves as both the dropdown listener and the button listener, so each callback branches on the
 * id of the view that fired it.
 */
public class MyFlexiAllocationFragment extends Fragment implements AdapterView.OnItemSelectedListener,View.OnClickListener
{
    private TextView txtHeader;
    private Spinner spinner = null;
    private Spinner spinnerSubQuery = null;
    private EditText txtRemarks;
    /**
     * Holds the code of the chosen query-type item and stays "0" until onItemSelected replaces it.
     */
    private String selectedQueryType = "0";

    public static String WEB_SERVICE_URL="https://m.hrportal.example/index.php/api/queryApp/add_query";

    private LinearLayout ltlNpsContribution=null;
    EditText txtCompletionDate;
    EditText txtSubject;

    ArrayList<CityList> cities = new ArrayList<CityList>();

    String itdfCategory;
    DropdownList selectedSection = new DropdownList();
    private Housing housingItem;
    /**
     * This reference is final, but inside onClick a local Bundle with the same name hides it.
     */
    public final Bundle addBundle = new Bundle();

    /**
     * The icon comes from messageType: exactly "error" gives the system delete icon, and any other
     * value gives the checked-box icon. A null messageType throws at equals.
     */
    private void showStatusMessage(String message,String messageType){
        Integer imageResource = android.R.drawable.ic_delete;
        if(messageType.equals("error")){
            imageResource = android.R.drawable.ic_delete;
        }else{
            imageResource = R.drawable.ic_checkbox_checked;
        }
        AlertDialog.Builder builder;
        // From Lollipop on, the dialog uses MyDialogTheme. Older versions get the activity's
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(getActivity());
        }
        builder.setIcon(imageResource)
                .setTitle("Status")
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Ids other than btnSubmit and btnCancel match no case and do nothing. An exception in either
     * branch is caught here and nothing is shown to the user.
     */
    public void onClick(View view)
    {
        // This local Bundle, not the addBundle field, becomes the dashboard's arguments, and
        // nothing is put into it.
        Bundle addBundle = new Bundle();
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        try{
            switch(view.getId())
            {
                case R.id.btnSubmit:
                    // The confirmation dialog appears only when validateFields returns true.
                    if(validateFields())
                    {
                        AlertDialog.Builder builder;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder = new AlertDialog.Builder(getActivity(),R.style.MyDialogTheme);
                        } else {
                            builder = new AlertDialog.Builder(getActivity());
                        }

                        builder.setIcon(R.drawable.ic_checkbox_checked)
                                .setTitle("Confirmation")
                                .setMessage("Are you sure you want to submit?")
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int which)
                                    {

                                    }
                                })
                                .setNegativeButton("No", null)
                                .show();
                    }
                    break;
                case R.id.btnCancel:
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // popBackStack is queued and not run at once. Because it is queued before the
                    // commit below, the top entry is popped first, and then the dashboard replace
                    // runs and is pushed under the tag hloanlist.
                    fm.popBackStack();
                    Fragment df = new DashboardFragment();
                    df.setArguments(addBundle);
                    ft.replace(R.id.container, df);
                    ft.addToBackStack("hloanlist");
                    ft.commit();
                    break;
            }

        }
        catch(Exception e){}
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Sets the activity title each time the view is created, including when the fragment
        // returns from the back stack.
        getActivity().setTitle("Flexi Benefit Plan");

        MySession session = new MySession(getActivity().getApplicationContext());

        View addItemFrag =inflater.inflate(R.layout.fragment_myflexi_allocation, container, false);

        // If anything in this block throws, the rest of the block is skipped, but the inflated
        // view is still returned, possibly without button listeners.
        try{
            Bundle args = getArguments();

        View btnSubmit = addItemFrag.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        View btnClose = addItemFrag.findViewById(R.id.btnCancel);
        btnClose.setOnClickListener(this);

        txtHeader= (TextView) addItemFrag.findViewById(R.id.txtHeader);
        TextView txtHeaderBasic= (TextView) addItemFrag.findViewById(R.id.txtHeaderBasic);
        txtHeader.setText("Basic Salary(INR)");
        txtHeaderBasic.setText("65,000");

        String result = session.getLoggedInUser();
        // When GeneralFunctions reports no network, it shows the NO_INTERNET message inside this
        // view. The view is still returned as usual.
        if (!GeneralFunctions.isNetworkAvailable(getActivity()))
        {
            GeneralFunctions.showException(addItemFrag,"NO_INTERNET",getActivity());
        }
        }
        catch(Exception e )
        {

        }
        // Replaces the params set by inflation, so the root fills its parent in both directions.
        ViewGroup.LayoutParams params =new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addItemFrag.setLayoutParams(params);

        return addItemFrag;
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }

    @Override
    public void onItemSelected(AdapterView<?> spinner, View view, int position, long id)
    {
        try{
            // Only selections from the ddlQueryType dropdown are handled, and other spinners are
            // ignored.
            if(spinner.getId() == R.id.ddlQueryType)
            {
                // Reads the selection from the spinner field, not from the adapter argument. If
                // that field is null, the exception is caught below and selectedQueryType keeps
                // its previous value.
                DropdownList item1 = (DropdownList) this.spinner.getSelectedItem();
                selectedQueryType = item1.code;
                // A code such as "12#A" splits into "12" and "A". A code without # gives a
                // one-element array.
                String[] selectedQueryDetails = selectedQueryType.split("#");
            }

        }
        catch(Exception e)
        {

        }
    }

    /**
     * Returns true whatever the screen holds, so Submit always reaches the confirmation dialog.
     */
    private boolean validateFields()
    {
        boolean success=true;
        return success;
    }


}
