/*
 * Hosts the app's navigation drawer and swaps HR screens into one container as the user picks
 * items. On start it reads the logged-in user, photo and allowed menu codes from the session,
 * turns the codes into drawer labels and hands them to the drawer library. Drawer clicks and
 * dashboard grid picks both end in onItemClick, which matches the label text to a fragment, clears
 * the back stack and shows that fragment. Logging out, by dialog or by timer task, wipes the
 * session, restarts the login screen in a fresh task and ends the process. Back presses go first
 * to whichever fragment registered itself through setSelectedFragment.
 */
package com.ixrano.mpowerhr.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import br.liveo.interfaces.OnItemClickListener;
import br.liveo.model.HelpLiveo;
import br.liveo.navigationliveo.NavigationLiveo;

import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.fragments.TR.Oncall_tr.OnCallReportersListFragment;
import com.ixrano.mpowerhr.fragments.TR.attendance_tr.TRMyAttendanceLoginFragment;
import com.ixrano.mpowerhr.fragments.TR.compressed_work_hour_tr.CompressedWorkHour;
import com.ixrano.mpowerhr.fragments.TR.holiday_tr.HolidaysListTRFragment;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyLeaveTRDashboard;
import com.ixrano.mpowerhr.fragments.TR.leave_tr.MyTaskTRFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.AssignedOvertimeListFragment;
import com.ixrano.mpowerhr.fragments.TR.overtime_tr.OverTimeDashboardFragment;
import com.ixrano.mpowerhr.fragments.TR.query_tr.MyQueryTRDashboardFragment;
import com.ixrano.mpowerhr.fragments.TR.separation_tr.TRResignationFormFragment;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyAssignShiftFragment;
import com.ixrano.mpowerhr.fragments.TR.shift_tr.MyShiftDashboard;
import com.ixrano.mpowerhr.fragments.dynamictax.DynamicTaxCalculatorDashboard;
import com.ixrano.mpowerhr.fragments.epsf.EpsfTabsDashboard;
import com.ixrano.mpowerhr.fragments.epsf.MyEpsfFaqFragment;
import com.ixrano.mpowerhr.fragments.expense.MyExpenseDashboard;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyFlexiAllocationFragment;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyNpsInvestmentFragment;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyReimburseDashboard;
import com.ixrano.mpowerhr.fragments.fbpreimbursement.MyVpfInvestmentFragment;
import com.ixrano.mpowerhr.fragments.general.AboutUsFragment;
import com.ixrano.mpowerhr.fragments.general.DashboardFragment;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.fragments.general.MyCTCFragment;
import com.ixrano.mpowerhr.fragments.general.MyDirectoryFragment;
import com.ixrano.mpowerhr.fragments.general.MyGlobalPayDashboard;
import com.ixrano.mpowerhr.fragments.general.MyHolidayFragment;
import com.ixrano.mpowerhr.fragments.general.MyMessageFragment;
import com.ixrano.mpowerhr.fragments.general.MyPayslipFragment;
import com.ixrano.mpowerhr.fragments.general.MyPfslipFragment;
import com.ixrano.mpowerhr.fragments.general.MyProfileFragment;
import com.ixrano.mpowerhr.fragments.general.MyQueryDashboardFragment;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfDashboard;
import com.ixrano.mpowerhr.fragments.itdf.MyItdfFaqFragment;
import com.ixrano.mpowerhr.fragments.leave.MyLeaveDashboard;
import com.ixrano.mpowerhr.fragments.leave.MyOndutyDashboard;
import com.ixrano.mpowerhr.fragments.leave.MyTaskFragment;
import com.ixrano.mpowerhr.fragments.leave.MyTimesheetDashboard;
import com.ixrano.mpowerhr.handlers.BackHandledFragment;
import com.ixrano.mpowerhr.objects.AppMenu;
import com.ixrano.mpowerhr.objects.MySession;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends NavigationLiveo, from which the header views userPhoto, userName and userEmail and the
 * helpers with(this), openDrawer and closeDrawer are inherited; this class only fills that drawer
 * and reacts to it. It also receives grid picks from DashboardFragment and back-press ownership
 * from BackHandledFragment subclasses through the two listener interfaces.
 */
public class MainActivity extends NavigationLiveo implements
        OnItemClickListener,
        DashboardFragment.OnGridviewItemSelectedListener, BackHandledFragment.BackHandlerInterface {

    /**
     * Drawer items in the order handed to the library. onItemClick reads the label at the clicked
     * position, so this list and the drawer positions must stay in the same order. Position 0 is
     * always "Dashboard", because getMenuBar adds it first.
     */
    public HelpLiveo mNavigationBar;
    /**
     * Set in onInt from the session; a null value there sends the user to LoginActivity.
     */
    public String loggedInUser = null;
    public Timer timer;
    public Boolean exit = false;
    /**
     * Title handed over by onGridviewItemPicked. When it is not the empty literal, onItemClick
     * uses it instead of the drawer label and then resets it to "", so each grid pick applies to
     * exactly one call.
     */
    public String selectedGridMenu = "";

    /**
     * Fragment that currently claims back presses, set through setSelectedFragment. Null means no
     * fragment intercepts, and onBackPressed goes straight to the back-stack check.
     */
    public BackHandledFragment selectedFragment;


    /**
     * Posted by startHandler and removed by stopHandler. Both this field and handler must be
     * assigned before those methods run, because neither method creates them.
     */
    public Runnable runnable;
    public Handler handler;

    /**
     * Fills the drawer header and items when the base class calls this hook. Any exception inside
     * the try, such as a null image string or text that is not valid Base64, lands in the empty
     * catch. The remaining steps, including build(), are then skipped and the drawer stays
     * unconfigured.
     */
    @Override
    public void onInt(Bundle savedInstanceState) {
        MySession mSession;

        mSession = new MySession(getApplicationContext());
        String imagestring = mSession.getProfileImage();


        try {
            mSession = new MySession(getApplicationContext());
            loggedInUser = mSession.getLoggedInUser();

            // finish() followed by startActivity does not leave this method; execution continues
            // into the header and menu setup below for this instance.
            if (loggedInUser == null) {
                Intent TmpIntent = new Intent(MainActivity.this, LoginActivity.class);
                finish();
                startActivity(TmpIntent);
            }


            // An empty string means no stored photo, so the bundled placeholder is shown.
            // Otherwise the text is decoded with flag 0 (Base64.DEFAULT) and turned into a Bitmap.
            // BitmapFactory returns null for bytes it cannot read, which leaves the photo view
            // empty.
            if (imagestring.length() > 0) {
                byte[] thumbnail = Base64.decode(imagestring.getBytes(), 0);
                Bitmap bmp = BitmapFactory.decodeByteArray(thumbnail, 0, thumbnail.length);
                userPhoto.setImageBitmap(bmp);
            } else {
                userPhoto.setImageResource(R.drawable.ic_dummy);
            }

            // The header's name line shows the logged-in user, and its email line shows the
            // employee id from the session.
            userName.setText(mSession.getLoggedInUser());
            userEmail.setText(mSession.getEmployeeId());

            // getMenuBar builds a fresh list whatever the argument is. The result must be stored
            // here before addAllHelpItem, so that onItemClick later indexes the same items the
            // drawer shows.
            mNavigationBar = getMenuBar(mNavigationBar);
            // First item in the list will be highlighted when app first loads.
            with(this).startingPosition(0);

            with(this).addAllHelpItem(mNavigationBar.getHelp());
            // Tapping the header photo only closes the drawer; see onClickPhoto.
            with(this).setOnClickUser(onClickPhoto);
            with(this).build();
        } catch (Exception exc) {

        }


    }

    /**
     * Builds the navigation menu from the menu codes stored in the session.
     *
     * @param mNavigationBar ignored, a new menu is always built
     * @return the navigation menu items
     */
    private HelpLiveo getMenuBar(HelpLiveo mNavigationBar) {
        int i = 0;

        mNavigationBar = new HelpLiveo();
        List<AppMenu> arrMenu;

        MySession mSession;
        mSession = new MySession(getApplicationContext());
        String mString;
        Gson gson;
        gson = new Gson();
        mString = mSession.getMenu();

        // "Dashboard" is added before any session entry, so it always sits at position 0.
        // onGridviewItemPicked relies on that when it calls onItemClick(0).
        mNavigationBar.add("Dashboard", R.drawable.ic_s_home);

        try {
            Type tepmType = new TypeToken<List<AppMenu>>() {
            }.getType();

            // Gson returns null for a null or empty string. With no stored menu the loop below
            // then throws, the catch logs it, and the drawer holds only "Dashboard", About Us
            // and Log out.
            arrMenu = gson.fromJson(mString, tepmType);

            // Each known code adds exactly one label. Null codes are skipped, unknown codes add
            // nothing, and a code that appears twice adds its label twice. Example: stored codes
            // MY_PROFILE, null, MY_SHIFT, FOO give the items Dashboard, My Profile, My Shift,
            // About Us, Log out.
            for (i = 0; i < arrMenu.size(); i++) {
                if (arrMenu.get(i).getMenuCode() == null) {
                    continue;
                }
                // The labels added here are the keys onItemClick switches on, so each label must
                // match its case there character for character, or the pick falls through to the
                // 404 screen. The pairs "MyLeave"/"My Leave", "My Task"/"My Tasks" and
                // "MyQuery"/"My Query" differ only in spacing or plural, yet each opens a
                // different screen.
                switch (arrMenu.get(i).getMenuCode()) {
                    case "MY_PROFILE":
                        mNavigationBar.add("My Profile", R.drawable.ic_s_profile);
                        break;
                    case "DIRECTORY":
                        mNavigationBar.add("Directory", R.drawable.ic_s_directory);
                        break;
                    case "MY_TEAM":
                        mNavigationBar.add("My Team", R.drawable.ic_s_directory);
                        break;
                    case "MY_PAY":
                        mNavigationBar.add("My Pay", R.drawable.ic_s_pay);
                        break;
                    case "PF_SLIP":
                        mNavigationBar.add("PF Slip", R.drawable.ic_payslip_s);
                        break;
                    case "PF_SLIP_ADIT":
                        mNavigationBar.add("PF Contribution", R.drawable.ic_payslip_s);
                        break;
                    case "MY_LEAVE":
                        mNavigationBar.add("MyLeave", R.drawable.ic_s_leaves);
                        break;
                    case "MY_LEAVE_TR":
                        mNavigationBar.add("My Leave", R.drawable.ic_s_leaves);
                        break;
                    case "MY_TASK":
                        mNavigationBar.add("My Task", R.drawable.ic_s_task);
                        break;
                    case "MY_TASK_TR":
                        mNavigationBar.add("My Tasks", R.drawable.ic_s_task);
                        break;
                    case "QUERY":
                        mNavigationBar.add("MyQuery", R.drawable.ic_s_queries);
                        break;
                    case "TR_QUERY":
                        mNavigationBar.add("My Query", R.drawable.ic_s_queries);
                        break;
                    case "MY_HOLIDAY":
                        mNavigationBar.add("My Holiday", R.drawable.ic_s_holiday);
                        break;
                    case "MY_NHW":
                        mNavigationBar.add("Notified Holiday", R.drawable.ic_s_holiday);
                        break;
                    case "MY_ATTEND":
                        mNavigationBar.add("My Attendance", R.drawable.ic_s_attendance);
                        break;
                    case "MESSAGE":
                        mNavigationBar.add("Message", R.drawable.ic_s_message);
                        break;
                    case "MYEXPENSE":
                        mNavigationBar.add("My Expense", R.drawable.ic_s_message);
                        break;
                    case "MYCTC":
                        mNavigationBar.add("CTC Info", R.drawable.ic_s_message);
                        break;
                    case "CTC_REIM":
                        mNavigationBar.add("Reimbursement", R.drawable.ic_s_pay);
                        break;
                    // MYTAX is shown as "My Tax", which onItemClick maps to MyItdfDashboard. The
                    // "My DTC" calculator case is a separate key.
                    case "MYTAX":
                        mNavigationBar.add("My Tax", R.drawable.ic_s_message);
                        break;
                    case "MY_GLOBAL_PAY":
                        mNavigationBar.add("My Payslip", R.drawable.ic_s_pay);
                        break;
                    case "MY_SHIFT":
                        mNavigationBar.add("My Shift", R.drawable.ic_s_task);
                        break;
                    case "ASSIGN_SHIFT":
                        mNavigationBar.add("Assign Shift", R.drawable.ic_s_task);
                        break;
                    case "ON_CALL":
                        mNavigationBar.add("On Call", R.drawable.ic_s_task);
                        break;
                    case "E_EXIT":
                        mNavigationBar.add("e-Exit", R.drawable.ic_s_task);
                        break;
                    case "SPECIAL_SHIFT":
                        mNavigationBar.add("Special Shift / Extra Hour", R.drawable.ic_s_task);
                        break;
                    case "SPECIALSHIFT_AS":
                        mNavigationBar.add("Assign Special Shift", R.drawable.ic_s_task);
                        break;
                    case "COMPRESSED_WORK_HOUR":
                        mNavigationBar.add("Compressed work hour", R.drawable.ic_s_task);
                        break;
                    default:
                        break;
                }

            }

        } catch (Exception exc) {
            // A failure while parsing or looping stops adding entries at that point. Entries added
            // before it stay in the list, and the fixed trailing items below are still added.
            Log.e("MainActivity", "Menu could not be read", exc);
        }

        // About Us and Log out are always the last two items, whatever the session holds.
        mNavigationBar.add("About Us", R.drawable.ic_s_aboutus);

        mNavigationBar.add("Log out", R.drawable.ic_s_logout);


        return mNavigationBar;
    }


    /**
     * Maps the clicked drawer position, or a pending grid title, to a screen. Every screen case
     * first pops the whole back stack and then replaces R.id.container, so Back returns to the
     * screen committed without a back-stack entry, which is the dashboard from either Dashboard
     * branch. "Log out" only shows the confirmation dialog and leaves the screen as it is. An
     * index outside the list throws before the try; exceptions inside the switch are swallowed by
     * the empty catch.
     */
    @Override
    public void onItemClick(int position) {
        // Opens the screen for the picked menu item
        FragmentManager fragmentManager = getSupportFragmentManager();//You must use getSupportFragmentManager ()
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        String title = mNavigationBar.get(position).getName();

        // Grid example: onGridviewItemPicked("My Shift") stores the title and calls
        // onItemClick(0). The label "Dashboard" read above is replaced by "My Shift", the field is
        // cleared, and MyShiftDashboard is shown.
        if (selectedGridMenu != "") {
            title = selectedGridMenu;
            selectedGridMenu = "";
        }

        try {

            switch (title) {
                case "Dashboard":
                    // Popping with a null name and POP_BACK_STACK_INCLUSIVE removes every entry.
                    // popBackStack is queued, and the commit below is queued after it, so the
                    // stack is empty before the new fragment goes in. The dashboard is committed
                    // without addToBackStack, so it is the base the other screens pop back to.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    DashboardFragment fragment = new DashboardFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, fragment);
                    transaction.commit();
                    break;

                case "My Profile":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyProfileFragment myProfileFragment = new MyProfileFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myProfileFragment);
                    transaction.addToBackStack("myprofile");
                    transaction.commit();

                    break;

                case "Directory":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyDirectoryFragment directroyFragment = new MyDirectoryFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, directroyFragment);
                    transaction.addToBackStack("directory");
                    transaction.commit();

                    break;

                // "My Team" opens the same MyDirectoryFragment as "Directory" and differs only in
                // its back-stack name.
                case "My Team":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyDirectoryFragment myteamfragment = new MyDirectoryFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myteamfragment);
                    transaction.addToBackStack("myteam");
                    transaction.commit();

                    break;

                // No back-stack change happens here; the current screen stays until the user
                // confirms in the dialog.
                case "Log out":
                    logout();
                    break;


                case "My Pay":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyPayslipFragment payslipFragment = new MyPayslipFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, payslipFragment);
                    transaction.addToBackStack("mypay");
                    transaction.commit();
                    break;

                case "My Attendance":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    TRMyAttendanceLoginFragment myattendFragment = new TRMyAttendanceLoginFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myattendFragment);
                    transaction.addToBackStack("attendance");
                    transaction.commit();
                    break;

                case "MyLeave":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyLeaveDashboard leaveFragment = new MyLeaveDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, leaveFragment);
                    transaction.addToBackStack("myleave");
                    transaction.commit();
                    break;

                case "My Leave":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyLeaveTRDashboard leaveTRFragment = new MyLeaveTRDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, leaveTRFragment);
                    transaction.addToBackStack("myleavetr");
                    transaction.commit();
                    break;

                case "My Task":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyTaskFragment taskFragment = new MyTaskFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, taskFragment);
                    transaction.addToBackStack("mytask");
                    transaction.commit();
                    break;

                case "My Tasks":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyTaskTRFragment taskTRFragment = new MyTaskTRFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, taskTRFragment);
                    transaction.addToBackStack("mytasktr");
                    transaction.commit();
                    break;

                case "MyQuery":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyQueryDashboardFragment myqueryDashFragment = new MyQueryDashboardFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myqueryDashFragment);
                    transaction.addToBackStack("myquerydash");
                    transaction.commit();
                    break;

                case "My Query":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyQueryTRDashboardFragment myquerytrDashFragment = new MyQueryTRDashboardFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myquerytrDashFragment);
                    transaction.addToBackStack("myquerytrdash");
                    transaction.commit();
                    break;

                case "My Holiday":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyHolidayFragment myholidayFragment = new MyHolidayFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myholidayFragment);
                    transaction.addToBackStack("myholiday");
                    transaction.commit();
                    break;

                case "Notified Holiday":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    HolidaysListTRFragment holidayTRFragment = new HolidaysListTRFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, holidayTRFragment);
                    transaction.addToBackStack("myholiday_tr");
                    transaction.commit();
                    break;

                case "About Us":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    AboutUsFragment aboutFragment = new AboutUsFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, aboutFragment);
                    transaction.addToBackStack("aboutus");
                    transaction.commit();
                    break;

                case "Message":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyMessageFragment myMessageFragment = new MyMessageFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myMessageFragment);
                    transaction.addToBackStack("message");
                    transaction.commit();
                    break;

                case "My Shift":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyShiftDashboard myshiftFragment = new MyShiftDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myshiftFragment);
                    transaction.addToBackStack("myshift");
                    transaction.commit();
                    break;

                case "Assign Shift":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyAssignShiftFragment assignshiftFragment = new MyAssignShiftFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, assignshiftFragment);
                    transaction.addToBackStack("assignshift");
                    transaction.commit();
                    break;

                // "On duty" is never added by getMenuBar, and neither are "My DTC", "My NPS", "My
                // VPF", "My FBP", "My Timesheet" or "My Tax Proof". These cases are reached only
                // when a grid title passed through onGridviewItemPicked matches them exactly.
                case "On duty":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyOndutyDashboard onDutyFragment = new MyOndutyDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, onDutyFragment);
                    transaction.addToBackStack("myonduty");
                    transaction.commit();
                    break;

                case "PF Slip":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyPfslipFragment pfslipFragment = new MyPfslipFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, pfslipFragment);
                    transaction.addToBackStack("pfslip");
                    transaction.commit();
                    break;

                // Shows the same fragment class as "PF Slip", under the same back-stack name
                // "pfslip".
                case "PF Contribution":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyPfslipFragment pfcontFragment = new MyPfslipFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, pfcontFragment);
                    transaction.addToBackStack("pfslip");
                    transaction.commit();
                    break;

                case "My Expense":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyExpenseDashboard myExpenseDashboard = new MyExpenseDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myExpenseDashboard);
                    transaction.addToBackStack("myexpense");
                    transaction.commit();
                    break;

                case "CTC Info":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyCTCFragment myCtcFragment = new MyCTCFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myCtcFragment);
                    transaction.addToBackStack("myctc");
                    transaction.commit();
                    break;

                case "My DTC":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    DynamicTaxCalculatorDashboard myTaxFragment = new DynamicTaxCalculatorDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myTaxFragment);
                    transaction.addToBackStack("mydtc");
                    transaction.commit();
                    break;

                case "Reimbursement":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyReimburseDashboard myReimbursement = new MyReimburseDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myReimbursement);
                    transaction.addToBackStack("myreimb");
                    transaction.commit();
                    break;

                case "My NPS":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyNpsInvestmentFragment myNpsInvestmentFragment = new MyNpsInvestmentFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myNpsInvestmentFragment);
                    transaction.addToBackStack("mynps");
                    transaction.commit();
                    break;

                case "My VPF":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyVpfInvestmentFragment myVpfInvestmentFragment = new MyVpfInvestmentFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myVpfInvestmentFragment);
                    transaction.addToBackStack("myvpf");
                    transaction.commit();
                    break;

                case "My FBP":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyFlexiAllocationFragment flexiallocationfragment = new MyFlexiAllocationFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, flexiallocationfragment);
                    transaction.addToBackStack("myvpf");
                    transaction.commit();
                    break;

                case "My Timesheet":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyTimesheetDashboard myTimeSheet = new MyTimesheetDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myTimeSheet);
                    transaction.addToBackStack("mytime");
                    transaction.commit();
                    break;

                case "My Payslip":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyGlobalPayDashboard myGlobalPayDashboard = new MyGlobalPayDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myGlobalPayDashboard);
                    transaction.addToBackStack("myglobalpay");
                    transaction.commit();
                    break;

                case "My Tax":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    MyItdfDashboard myItdfDashboard = new MyItdfDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myItdfDashboard);
                    transaction.addToBackStack("myitdf");
                    transaction.commit();
                    break;

                case "My Tax Proof":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    EpsfTabsDashboard myEpsfDashboard = new EpsfTabsDashboard();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, myEpsfDashboard);
                    transaction.addToBackStack("myepsf");
                    transaction.commit();
                    break;

                case "On Call":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    OnCallReportersListFragment oncall = new OnCallReportersListFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, oncall);
                    transaction.addToBackStack("oncall");
                    transaction.commit();
                    break;

                case "e-Exit":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    TRResignationFormFragment resignation = new TRResignationFormFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, resignation);
                    transaction.addToBackStack("resign");
                    transaction.commit();
                    break;

                case "Special Shift / Extra Hour":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    OverTimeDashboardFragment overtimeFragment = new OverTimeDashboardFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, overtimeFragment);
                    transaction.addToBackStack("specialshift");
                    transaction.commit();
                    break;

                case "Assign Special Shift":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    AssignedOvertimeListFragment assignOvertimeFragment = new AssignedOvertimeListFragment();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, assignOvertimeFragment);
                    transaction.addToBackStack("assignspecialshift");
                    transaction.commit();
                    break;

                case "Compressed work hour":
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    CompressedWorkHour compressedWorkHour = new CompressedWorkHour();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, compressedWorkHour);
                    transaction.addToBackStack("compressedworkhour");
                    transaction.commit();
                    break;

                // Any title without a case, such as a misspelt label or an unmatched grid title,
                // clears the stack and shows Fragment404 under the back-stack name "404".
                default:
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    Fragment404 fragment404 = new Fragment404();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    transaction.replace(R.id.container, fragment404);
                    transaction.addToBackStack("404");
                    transaction.commit();

                    break;
            }
        } catch (Exception exc) {

        }
    }


    /**
     * Asks for confirmation before ending the session. "No" has a null listener, so it only
     * dismisses the dialog. On "Yes" the session is cleared first, so the login screen starts with
     * no stored user; then the task is cleared, this activity is finished and the process ends.
     */
    private void logout() {

        AlertDialog.Builder builder;
        // The custom dialog theme is applied only on API 21 and later; older versions get the
        // default theme from the one-argument builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(this, R.style.MyDialogTheme);
        } else {
            builder = new AlertDialog.Builder(this);
        }
        builder.setIcon(R.drawable.ic_checkbox_checked)
                .setTitle(getString(R.string.sign_out))
                .setMessage(getString(R.string.sure_sign_out))
                .setPositiveButton(getString(R.string.radio_yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                MySession mSession;
                                mSession = new MySession(getApplicationContext());
                                mSession.setMySessionNull();
                                Intent TmpIntent = new Intent(MainActivity.this, LoginActivity.class);
                                // NEW_TASK together with CLEAR_TASK empties the existing task
                                // before LoginActivity starts, so Back on the login screen cannot
                                // return here. The "finish" extra is passed along for
                                // LoginActivity to read.
                                TmpIntent.putExtra("finish", true);
                                TmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(TmpIntent);
                                MainActivity.this.finish();
                                // System.exit(0) ends the process right after the start request
                                // and finish(), so no in-memory state from this session remains.
                                System.exit(0);

                            }
                        })
                .setNegativeButton(getString(R.string.radio_no), null)
                .show();
    }


    /**
     * Forced logout with no dialog, doing the same steps in the same order as the "Yes" branch of
     * logout(). As a TimerTask, run() executes on its Timer's background thread, not on the main
     * thread.
     */
    public class LogoutTimer extends TimerTask {
        @Override
        public void run() {

            MySession mSession;
            mSession = new MySession(getApplicationContext());
            mSession.setMySessionNull();
            Intent TmpIntent = new Intent(MainActivity.this, LoginActivity.class);
            TmpIntent.putExtra("finish", true);
            TmpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(TmpIntent);
            MainActivity.this.finish();
            System.exit(0);
        }

    }


    /**
     * Registered as the header photo listener in onInt; it only closes the drawer.
     */
    public View.OnClickListener onClickPhoto = new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            closeDrawer();

        }
    };
    /**
     * Closes the drawer and then shows the logout confirmation; the session ends only if the user
     * confirms.
     */
    public View.OnClickListener onClickFooter = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            closeDrawer();
            logout();
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu, menu);
        // Returning true makes the inflated action-bar menu visible; its items are handled in
        // onOptionsItemSelected.
        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Cancels any pending post of runnable. handler must already be non-null, or this throws a
     * NullPointerException.
     */
    private void stopHandler() {
        handler.removeCallbacks(runnable);
    }

    private void startHandler() {
        // Schedules runnable once, 20 * 1000 ms = 20 seconds from now. It does not repeat unless
        // the runnable posts itself again, and calling this twice without stopHandler queues two
        // runs.
        handler.postDelayed(runnable, 20 * 1000);
    }


    /*
    Called by the dashboard when a grid item is picked
    */
    @Override
    public void onGridviewItemPicked(String title) {

        // The title must be stored before onItemClick(0), because onItemClick reads and then
        // clears it. Position 0 only serves as a valid index, since "Dashboard" is always first.
        selectedGridMenu = title;
        onItemClick(0);
    }


    /**
     * Checks the framework fragment manager from getFragmentManager(), not the support manager
     * that onItemClick and onOptionsItemSelected commit to. With no entries there, it falls back
     * to the activity's default back handling.
     */
    public void btnBackClick(View v) {
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to each fragment in the support manager, skipping null slots in
        // the list. Each fragment therefore also receives results meant for others and has to
        // filter on requestCode.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // A fragment returns true from onBackPressed to consume the press. When none is registered
        // or it returns false, the same framework back-stack check as btnBackClick runs.
        if (selectedFragment == null || !selectedFragment.onBackPressed()) {
            // selected fragment did not consume the back press event.
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                super.onBackPressed();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Fragments call this through BackHandlerInterface to claim back presses. A later call
     * replaces the earlier fragment, and nothing in this class resets the field to null.
     */
    @Override
    public void setSelectedFragment(BackHandledFragment selectedFragment) {
        this.selectedFragment = selectedFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("onResume", "onResume");
    }


    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
    }

    /*
      Handles the action bar menu items
    */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fragmentManager = getSupportFragmentManager();//You must use getSupportFragmentManager ()
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // mnuDashboard resets the stack like the drawer's Dashboard branch, but without the fade.
        // Both help items add a FAQ fragment over android.R.id.content, the activity's whole
        // content area, instead of replacing R.id.container. Any other item id, such as
        // android.R.id.home, opens the drawer. The method always returns true, so every item
        // counts as handled.
        switch (item.getItemId()) {
            case R.id.mnuDashboard:
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                transaction.replace(R.id.container, new DashboardFragment());
                transaction.commit();
                break;

            case R.id.mnuHelp:
                FragmentManager fm = getSupportFragmentManager();
                MyEpsfFaqFragment epsfHelpFrag = new MyEpsfFaqFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // add rather than replace keeps the current screen underneath the FAQ. The unnamed
                // back-stack entry lets Back remove only the FAQ, and the Dashboard branch's
                // inclusive pop also clears it.
                ft.add(android.R.id.content, epsfHelpFrag).addToBackStack(null).commit();
                break;

            case R.id.mnuHelp_itdf:
                FragmentManager fm1 = getSupportFragmentManager();
                MyItdfFaqFragment myItdfFaqFragment = new MyItdfFaqFragment();
                FragmentTransaction ft1 = fm1.beginTransaction();
                ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Same pattern as the help item above, showing MyItdfFaqFragment instead of the
                // EPSF FAQ.
                ft1.add(android.R.id.content, myItdfFaqFragment).addToBackStack(null).commit();
                break;


            default:
                openDrawer();
                break;
        }
        return true;
    }

}
