/*
 * Centralises the app's string constants: one base API address, relative server paths written as
 * controller/method, display labels for menus and screens, a list of status codes, and a few fixed
 * values such as a platform name and a version string. There are no methods and no instance state.
 * Every member is a public static final field that other classes read directly. Most features
 * appear as a display label paired with one or more path constants. Many operations are defined
 * twice, once under a smartApp controller and once under a controller used by the `_TR` constants.
 */
package com.ixrano.mpowerhr.config;

import java.util.Arrays;
import java.util.List;

/**
 * Declares no constructor, so Java supplies a public no-argument one. Instances can be created but
 * hold nothing, since every field is static. Each String here is a constant expression, so
 * referencing classes embed its value, and a changed value reaches them only when they are rebuilt
 * as well.
 */
public class Config {
    /**
     * Ends with a slash, and none of the relative paths below start with one. Plain concatenation
     * therefore gives a single separator: `BASE_URL + MY_PAY_METHOD` ends in
     * `/api/smartApp/my_pay`.
     */
    public static final String BASE_URL = "https://app.portal.example/index.php/api/";
    /**
     * PhrQuery paths cover the query dashboard, query types and data, and saving a query. They
     * also cover viewing an attachment, reopening and closing a query, and two question/add pairs
     * for feedback and rating. They are separate from the queryApp paths further down.
     */
    public static final String TR_QUERY_DASHBOARD = "PhrQuery/queryview";
    public static final String TR_QUERY_TYPE = "PhrQuery/querytype";
    public static final String TR_QUERY_DATA = "PhrQuery/querydata";
    public static final String TR_QUERY_ESCALATED_EMP_MOBILE = "PhrQuery/empMobile";
    public static final String TR_SAVE_QUERY = "PhrQuery/savequery";
    public static final String TR_QUERY_VIEW_ATTACHMENT = "PhrQuery/documentview";
    public static final String TR_QUERY_REOPEN = "PhrQuery/queryreopen";
    public static final String TR_QUERY_CLOSE = "PhrQuery/queryclose";
    public static final String TR_QUERY_RATING_LIST = "PhrQuery/queryratinglist";
    public static final String TR_QUERY_FEEDBACK_QUESTIONS = "PhrQuery/queryfeedbackQues";
    public static final String TR_QUERY_FEEDBACK_ADD = "PhrQuery/queryfeedbackAdd";
    public static final String TR_QUERY_PR_RATING_QUESTIONS = "PhrQuery/prRatingQues";
    public static final String  TR_QUERY_PR_RATING_ADD = "PhrQuery/prRatingadd";
    /**
     * SeparationTR paths load separation data, submit it, fetch shortfall details and withdraw a
     * submission. The matching menu label is MYRESIGNATION, whose text is "e-Exit".
     */
    public static final String TR_SEPARATION = "SeparationTR/separation";
    public static final String TR_SEPARATION_SUBMIT = "SeparationTR/separation_submit";
    public static final String TR_SEPARATION_SHORTFALL_DETAILS = "SeparationTR/get_np_shortfall";
    public static final String TR_SEPARATION_WITHDRAW = "SeparationTR/separation_withdraw";

    /**
     * This is an absolute address on its own host, not a path relative to BASE_URL. It must be
     * used as is; prefixing BASE_URL would produce a malformed address.
     */
    public static final String ROGER_URL = "http://chatbot.example/webhooks/rest/webhook";

    /**
     * Holds seven status codes. `Arrays.asList` gives a fixed-size list backed by an array: `add`
     * or `remove` throws UnsupportedOperationException, but `set` succeeds and changes the list
     * for every reader, because `final` only fixes the reference. `contains` uses `String.equals`,
     * so "blocked" does not match "BLOCKED".
     */
    public static final List<String> EXCEPTTIONS = Arrays.asList("BLOCKED",
            "INACTIVEEMP",
            "PASSWDEXPIRED",
            "FORCELOGOUT",
            "FORCEUPDATE",
            "NEWVERSIONAVAILABLE","NORECORDS");

    public static final String EMPTY_STRING = "";
    /**
     * Holds exactly one character, written as a Unicode escape so the source stays ASCII. For
     * example, `INR + "100"` is a four-character string.
     */
    public static final String INR = "\u20b9";

    public static final String LOGOUT = "Log out";


    /**
     * Held as a String, not a number, so it must be checked with `equals`. `compareTo` orders
     * text, not numeric value: `"10".compareTo("5")` is negative.
     */
    public static final String MVERSION = "5";
    /**
     * Labels such as PFSLIP and MYCTC hold human-readable text. The paired constants (MY_PFSLIP,
     * MY_CTC_METHOD) hold smartApp paths.
     */
    public static final String PFSLIP = "PF Slip";
    public static final String MY_PFSLIP = "smartApp/my_contribution";
    public static final String MYCTC = "CTC Info";
    public static final String MY_CTC_METHOD = "smartApp/my_current_ctc";


    public static final String MYNPS ="My NPS";
    public static final String MYTAX_SAVINGS ="My Tax Savings";
    public static final String MYPAY = "My Pay";
    public static final String MY_PAY_METHOD = "smartApp/my_pay";
    /**
     * The label text is "My Payslip". The two global-pay paths that follow are the dashboard and
     * report-type endpoints under smartApp.
     */
    public static final String MYGLOBALPAY = "My Payslip";
    public static final String MY_GLOBAL_PAY_DASH = "smartApp/global_payroll_reports";
    public static final String MY_GLOBAL_PAY_REPORT =  "smartApp/global_report_type";
    public static final String DASHBOARD = "Dashboard";




    public static final String PFCONTRIBUTION = "PF Contribution";
    public static final String MYPROFILE = "My Profile";
    public static final String MYHOLIDAY = "My Holiday";
    public static final String MYATTENDANCE = "My Attendance";


    public static final String ABOUTUS = "About Us";
    public static final String MESSAGE = "Message";
    public static final String PLATFORM = "ANDROID";
    /**
     * MYITDF and MYEPSF are display labels ("My Tax", "My Tax Proof"). MY_ITDF and MY_EPSF further
     * down are server paths; the names differ only by an underscore.
     */
    public static final String MYITDF = "My Tax";
    public static final String MYEPSF = "My Tax Proof";
    public static final String MYDTC = "My DTC";

    public static final String PROFILE_METHOD = "smartApp/user_profile";
    public static final String SUBMIT_PHOTO = "smartApp/update_profile_image";

    public static final String DIRECTORY = "Directory";

    public static final String MYTIME = "My Timesheet";
    /**
     * "MyLeave" has no space, while MYLEAVE_TR is "My Leave". An exact string comparison treats
     * them as different labels.
     */
    public static final String MYLEAVE = "MyLeave";
    public static final String MYLEAVE_TR="My Leave";
    public static final String MYQUERY = "MyQuery";
    public static final String MYEXPENSE = "My Expense";
    /**
     * The ReimbApp paths are spread over this block. MY_REIMBURSE_GRID and MY_REIMBURSE_TYPES
     * start their controller segment with a lower-case letter, unlike their neighbours. Each path
     * is kept exactly as written.
     */
    public static final String MY_REIMBURSE_GRID = "reimbApp/get_reimb_types";
    public static final String MY_REIMBURSE_DETAILS = "ReimbApp/view_reimb_appln_details";
    public static final String MY_REIMBURSE_ADD_VEHICLE = "ReimbApp/reimb_vehicle_form";
    public static final String MY_REIMBURSE_ADD_DRIV = "ReimbApp/reimb_driver_form";
    public static final String MY_REIMBURSE_ADD_PASSENGER = "ReimbApp/reimb_subform";
    public static final String MY_REIMBURSE_SUBMIT = "ReimbApp/reimb_form";


    public static final String MY_REIMBURSE_TYPES = "reimbApp/get_reimb_latest_items";

    /**
     * The method names `view_document_list` and `upload_document` also appear under EpsfApp. Only
     * the controller segment tells these paths apart.
     */
    public static final String MY_REIMBURSE_LTA_LISTDOCS = "ReimbApp/view_document_list";
    public static final String MY_REIMBURSE_LTA_PASSENGERS = "ReimbApp/view_traveler_list";

    public static final String MY_REIMBURSE_LTA_ADD_DOCS = "ReimbApp/upload_document";
    public static final String MY_REIMBURSE_FINAL_SUBMIT = "ReimbApp/reimb_final_submit";
    public static final String MY_REIMBURSE_CANCEL = "ReimbApp/reimb_form_cancel";
    public static final String MY_REIMBURSE_DRIV_VEH_LIST = "ReimbApp/get_reimb_subform_master";

    public static final String MYFBP = "My FBP";
    public static final String MYVPF = "My VPF";
    public static final String MYRESIGNATION = "e-Exit";
    public static final String CTC_REIM = "Reimbursement";

    public static final String MY_ATTENDANCE = "smartApp/my_attendance";
    public static final String LEAVE_BALANCE_METHOD = "smartApp/my_leaves";
    /**
     * Leave paths come in pairs with the same method name under two controllers. Examples are
     * `smartApp/my_leaves` and `LeaveController/my_leaves`, and likewise apply, history, approval,
     * approval submit and `my_task`. CANCEL_LEAVE_TR has no smartApp counterpart here.
     */
    public static final String LEAVE_BALANCE_METHOD_TR = "LeaveController/my_leaves";
    public static final String APPLY_LEAVE = "smartApp/apply_leave";
    public static final String APPLY_LEAVE_TR = "LeaveController/apply_leave";
    public static final String CANCEL_LEAVE_TR = "LeaveController/leave_cancellation";


    public static final String LEAVE_HISTORY_METHOD = "smartApp/my_leave_history";
    public static final String LEAVE_HISTORY_METHOD_TR = "LeaveController/my_leave_history";
    public static final String HOLIDAY_LIST_METHOD = "smartApp/my_holidays";

    /**
     * The holiday list and apply paths for the `_TR` set use the Nhw_tr controller with different
     * method names, rather than following the LeaveController pairing.
     */
    public static final String HOLIDAY_LIST_METHOD_TR = "Nhw_tr/nhw_list";
    public static final String APPLY_HOLIDAY_TR = "Nhw_tr/nhw_apply";
    /**
     * "Notified Holiday" and MY_NHW_HISTORY's "Notified Holidays" differ only by the final "s". An
     * exact string comparison distinguishes them.
     */
    public static final String MY_NHW = "Notified Holiday";

    public static final String MY_NHW_HISTORY= "Notified Holidays";

    public static final String MYHOLIDAY_APPROVAL = "Notified Holiday Approval List";


    public static final String MY_PF_PDF = "smartApp/my_amex_pf_contribution";
    public static final String MY_PFTRUST_PDF = "smartApp/my_amex_pf_card";
    public static final String MY_PAY_PDF = "smartApp/my_pay_pdf";
    public static final String MY_TAX_PDF = "smartApp/my_tax_pdf";
    public static final String MYTEAM = "My Team";
    public static final String MY_TASKS = "smartApp/leave_approval";
    public static final String MY_TASKS_TR = "LeaveController/leave_approval";


    public static final String MY_TASK_APPROVAL = "smartApp/leave_approval_submit";
    public static final String MY_TASK_APPROVAL_TR = "LeaveController/leave_approval_submit";

    public static final String MY_TASK_GROUP = "smartApp/my_task";
    public static final String MY_TASK_GROUP_TR = "LeaveController/my_task";
    public static final String MY_TASK_HOLIDAY_APPROVAL_TR =  "Nhw_tr/approve_nhw";
    public static final String MY_TASK_HOLIDAY_APPROVAL_LIST_TR =  "Nhw_tr/approval_list";
    public static final String ON_CALL = "On Call";

    public static final String MY_MESSAGES = "smartApp/get_notifications";

    /**
     * overtime_tr paths list a manager's team, assign or apply overtime, and list and submit
     * approvals. The history path is OVERTIME_APPLICATIONS, further down. The related labels are
     * OVERTIME and OVERTIMETEAMLIST.
     */
    public static final String MY_TEAM_LIST = "overtime_tr/employee_list_for_manager";

    public static final String ASSIGN_OT = "overtime_tr/employee_ot_assign";
    public static final String APPLY_OT = "overtime_tr/employee_ot_apply";

    public static final String OT_APPROVAL_LIST = "overtime_tr/employee_ot_approval_list";
    public static final String MESSAGE_REMOVE="smartApp/delete_notification";
    public static final String EMPLOYEE_OT_APPROVAL = "overtime_tr/employee_ot_approval";
    /**
     * Shift_tr paths are not contiguous. Apply, assign, filter, history and filtered-shift are
     * here, while save, assign submit, approval list and approval come later.
     */
    public static final String APPLY_SHIFT_TR = "Shift_tr/apply_shift_form";
    public static final String MY_SHIFT = "My Shift";
    public static final String SHIFT_ASSIGN_TR = "Shift_tr/assign_shift_form";
    public static final String SHIFT_FILTER_TR = "Shift_tr/shift_filter";
    public static final String SHIFT_HISTORY_TR = "Shift_tr/shift_history";
    public static final String EMPLOYEE_FILTERED_SHIFT_TR = "Shift_tr/employee_filtered_shift";
    public static final String COMPRESSED_WORK_HOUR = "Compressed work hour";
    /**
     * "My Task" and MYTASK_TR's "My Tasks" differ by one letter, so each must be matched by its
     * exact text.
     */
    public static final String MYTASK = "My Task";
    public static final String MYTASK_TR = "My Tasks";
    public static final String ASSIGN_SHIFT = "Assign Shift";
    public static final String OVERTIME = "Special Shift / Extra Hour";
    public static final String OVERTIMETEAMLIST = "Assign Special Shift";
    public static final String OVERTIME_APPLICATIONS = "overtime_tr/employee_ot_history";
    public static final String MY_TIMESHEET_LIST = "TimesheetController/employee_timesheet_list";
    /**
     * "My Query" carries a space; MYQUERY above is "MyQuery" without one.
     */
    public static final String MYTRQUERY = "My Query";
    public static final String SAVE_SHIFT_FORM_TR = "Shift_tr/save_shift_application";
    public static final String MENU_METHOD = "smartApp/user_menu";

    public static final String MY_TIMESHEET_TYPES = "TimesheetController/get_timesheet_dropdown";

    /**
     * The smartApp attendance paths are split: MY_ATTENDANCE sits with the leave paths, and
     * regularization approval and submission follow a few lines below.
     */
    public static final String PENDING_REGULARIZATION = "smartApp/pending_regularization";
    public static final String DIRECTORY_METHOD = "smartApp/employee_directory";

    public static final String SHIFT_ASSIGN_SUBMIT_TR = "Shift_tr/save_shift_assign";

    public static final String SHIFT_APPROVAL_LIST_TR = "Shift_tr/shift_approval_list";
    public static final String SHIFT_APPROVAL_TR = "Shift_tr/approve_shift";
    public static final String ATTENDANCE_APPROVAL = "smartApp/regularization_approval";
    public static final String ATTENDANCE_REGULARIZATION = "smartApp/regularize_attendance";
    public static final String LOGIN_METHOD = "smartApp/user_login";
    /**
     * queryApp paths for query types, adding a query, listing queries and query details. This set
     * is independent of the PhrQuery paths at the top.
     */
    public static final String QUERY_TYPES = "queryApp/query_types";
    public static final String QUERY_ADD_METHOD = "queryApp/add_query";
    public static final String QUERY_LIST_METHOD = "queryApp/query_list";
    public static final String QUERY_DETAILS = "queryApp/query_details";
    /**
     * OndutygeneralApp paths apply for on duty, list its details, list approvals and approve a
     * request. The label text is "On duty" with a lower-case "d".
     */
    public static final String ONDUTY_ADD = "OndutygeneralApp/onduty_apply";
    public static final String MYONDUTY = "On duty";
    public static final String ONDUTY_DASH  = "OndutygeneralApp/on_duty_details_list";
    public static final String ONDUTY_APPROVALS = "OndutygeneralApp/on_duty_approval_list";
    public static final String ONDUTY_APPROVE_REQUEST = "OndutygeneralApp/on_duty_approve";
    /**
     * Six BusinessExpenseApp paths: types with employee balance, submit for approval, item
     * details, group details, history and apply.
     */
    public static final String EXPENSE_TYPES = "BusinessExpenseApp/expense_type_list_with_emloyee_balance";
    public static final String EXPENSE_APPROVAL = "BusinessExpenseApp/submit_expense_for_approval";
    public static final String EXPENSE_DETAILS = "BusinessExpenseApp/expense_details";
    public static final String EXPENSE_GROUP_DETAILS = "BusinessExpenseApp/expense_group_details";
    public static final String EXPENSE_HISTORY = "BusinessExpenseApp/employee_expense_history";
    public static final String EXPENSE_APPLY = "BusinessExpenseApp/submit_expense_application";

    /**
     * Both paths use the same method name under different controllers. Several later
     * EpsfApp/ItdfApp constants mirror each other the same way: section details, save all, save
     * single, on-change form details, FAQ and housing details.
     */
    public static final String MY_EPSF = "EpsfApp/get_employee_menu_and_summary";
    public static final String MY_ITDF = "ItdfApp/get_employee_menu_and_summary";

    public static final String INCOME_TAX_PROOF = "Income tax proof";
    public static final String MY_EPSF_SECTIONS = "EpsfApp/get_employee_section_details";
    /**
     * The path method is `get_on_change_form_details`, the same as MY_ITDF_HOUSINGLOAN_CALCULATION
     * except for the controller.
     */
    public static final String MY_EPSF_HOUSINGLOAN_CALCULATION = "EpsfApp/get_on_change_form_details" ;
    public static final String MY_EPSF_SAVE_EMP_BASIC_DETAILS = "EpsfApp/save_employee_basic_details";
    public static final String MY_EPSF_SAVE_EMP_FAMILY_DETAILS = "EpsfApp/save_employee_family_details";
    public static final String MY_EPSF_GET_EMP_FAMILY_DETAILS = "EpsfApp/get_employee_family_details";
    public static final String MY_EPSF_CALCULATE_AGE = "EpsfApp/cal_age_from_dob_byapi";
    public static final String MY_EPSF_DELETE_EMP_FAMILY_DETAILS = "EpsfApp/delete_employee_family_details";
    public static final String MY_EPSF_EMP_BASIC_DETAILS = "EpsfApp/get_employee_basic_details";
    public static final String MY_EPSF_SAVE_ALL = "EpsfApp/save_section_details";
    /**
     * SAVE_ALL and SAVE_ONE differ only by the `_single` suffix on the method segment.
     */
    public static final String MY_EPSF_SAVE_ONE = "EpsfApp/save_section_details_single";
    public static final String MY_ITDF_SECTIONS = "ItdfApp/get_employee_section_details";
    public static final String MY_ITDF_SAVE_ALL = "ItdfApp/save_section_details";
    public static final String MY_ITDF_SAVE_ONE = "ItdfApp/save_section_details_single";

    public static final String MY_ITDF_HOUSINGLOAN_CALCULATION = "ItdfApp/get_on_change_form_details" ;
    public static final String MY_ITDF_LETOUT_LIST = "ItdfApp/get_employee_housing_section_details";
    public static final String MY_ITDF_GET_HOUSING_DETAILS = "ItdfApp/get_employee_housing_property_section_details";
    public static final String MY_ITDF_SAVE_SECTION_DETAILS_HOUSING_LOAN = "ItdfApp/save_section_details_of_housing_loan";
    public static final String MY_EPSF_FAQ="EpsfApp/get_all_faq";
    public static final String MY_ITDF_FAQ="ItdfApp/get_all_faq";
    public static final String MY_EPSF_PRV_EMP="EpsfApp/save_previous_employment_section";
    public static final String MY_EPSF_PREVIEW_DETAILS = "EpsfApp/epsf_preview_submit_view";
    public static final String MY_EPSF_PREVIEW_SUBMIT_DETAILS = "EpsfApp/epsf_preview_submit";

    public static final String MY_EPSF_GET_ALL_SUBFORM_DETAILS = "EpsfApp/get_all_subform_details";
    public static final String MY_EPSF_SAVE_ALL_SUBFORM_DETAILS = "EpsfApp/save_all_subform_details";
    // Section Housing Loan

    public static final String MY_EPSF_GET_EMP_HOUSING_SECTION_DETAILS = "EpsfApp/get_employee_housing_section_details";
    /**
     * These EpsfApp housing paths share their method names with MY_ITDF_LETOUT_LIST,
     * MY_ITDF_GET_HOUSING_DETAILS and MY_ITDF_SAVE_SECTION_DETAILS_HOUSING_LOAN under ItdfApp.
     */
    public static final String MY_EPSF_GET_EMP_HOUSING_PROPERTY_SECTION_DETAILS = "EpsfApp/get_employee_housing_property_section_details";
    public static final String MY_EPSF_SAVE_SECTION_DETAILS_HOUSING_LOAN = "EpsfApp/save_section_details_of_housing_loan";
    public static final String MY_EPSF_GET_OTHER_INCOME_DETAILS = "EpsfApp/get_third_section_details";

    /**
     * Document upload, list, delete and download paths for EpsfApp. The 12BB print path follows
     * them.
     */
    public static final String MY_EPSF_UPLOAD_DOCUMENT = "EpsfApp/upload_document";
    public static final String MY_EPSF_VIEW_UPLOADED_DOCUMENT_LIST = "EpsfApp/view_document_list";
    public static final String MY_EPSF_DELETE_UPLOADED_DOCUMENT = "EpsfApp/delete_uploaded_doc";
    public static final String MY_EPSF_VIEW_UPLOADED_ATTACHMENT = "EpsfApp/download_uploaded_file";
    public static final String MY_EPSF_DOWNLOAD_12bb_FORM = "EpsfApp/print_form_12bb_details";

    // On Call //
    public static final String TR_APPLY_CONDITIONS = "On_call_tr/on_call_apply_condition";
    /**
     * The On_call_tr paths cover saving, details, the reportees list and history. Together with
     * TR_APPLY_CONDITIONS above, they serve the feature labelled by ON_CALL.
     */
    public static final String TR_SAVE_ON_CALL = "On_call_tr/save_on_call_tr";
    public static final String TR_ON_CALL_DETAILS = "On_call_tr/on_call_details";
    public static final String TR_ON_CALL_REPORTEES_LIST = "On_call_tr/on_call_reportees_list";
    public static final String TR_ON_CALL_HISTORY = "On_call_tr/on_call_histroy";



}
