/*
 * Shows the items of one deduction section and opens a detail screen for whichever item the user
 * taps. onCreateView reads the category from the arguments, keeps its section id, and calls
 * prepare80UList. That method sends a form POST through the shared Volley queue and shows a
 * loader. SectionDetailsListener parses the reply, stores the notes and items in fields, and
 * builds the RecyclerView with a tap handler. That handler picks a fragment from the item's column
 * description. The fields are shared state: sectionId is read only when the request is sent,
 * categoryNotes feeds the header info screen, and progressDialog is hidden by both listeners and
 * by onDestroyView.
 */
package com.ixrano.mpowerhr.fragments.epsf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixrano.mpowerhr.R;
import com.ixrano.mpowerhr.activity.VolleySingleton;
import com.ixrano.mpowerhr.adapter.DividerItemDecoration;
import com.ixrano.mpowerhr.adapter.OtherExemptions80UAdapters.OtherExemptions80UAdapter;
import com.ixrano.mpowerhr.config.Config;
import com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U.InterestOnHousePropertyFragment;
import com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U.InterestPaidOnHigherEducationLoanFragment;
import com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U.MedicalForHandiCappedDependentsFragment;
import com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U.MedicalForSpecifiedDiseasesFragment;
import com.ixrano.mpowerhr.fragments.epsf.OtherPermitted80U.MedicalInsurancePremiumFragment;
import com.ixrano.mpowerhr.fragments.general.Fragment404;
import com.ixrano.mpowerhr.objects.EightyCItem;
import com.ixrano.mpowerhr.objects.EpsfCategory;
import com.ixrano.mpowerhr.objects.MySession;
import com.ixrano.mpowerhr.utils.GeneralFunctions;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MYEpsf80UListFragment extends Fragment implements View.OnClickListener {
    public RecyclerView recyclerView;
    public OtherExemptions80UAdapter mAdapter;
    /**
     * Holds the parsed items. It is replaced by a new list on each successful response, and tap
     * positions index into it, so it must be the same list the adapter shows.
     */
    public ArrayList<EightyCItem> eightyCItems = new ArrayList();
    /**
     * Created anew by each prepare80UList call; both response listeners and onDestroyView hide or
     * dismiss whichever instance is current.
     */
    public ProgressDialog progressDialog = null;
    /**
     * Cleared when a list loads and when the guidelines dialog is dismissed; nothing shown here
     * sets it to true.
     */
    public boolean openPopup = false;
    public EpsfCategory epsfType = null;
    /**
     * Stays empty when the fragment has no arguments, and the request then posts an empty
     * section_id.
     */
    public String sectionId = "";
    /**
     * Empty until a successful response supplies the "notes" value, so the header info screen
     * shows empty notes before that.
     */
    public String categoryNotes = "";

    // Posts the session credentials and the section id as form parameters.
    class SectionDetailsRequest extends StringRequest {
        private final String deviceId;
        private final String hashKey;
        private final String ipAddress;
        private final String passwd;
        private final String userId;
        private final String username;

        SectionDetailsRequest(String userId, String username, String passwd, String ipAddress, String deviceId, String hashKey, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
            // Method 1 is Volley's POST, which is why the credentials below travel as form
            // parameters returned by getParams.
            super(1, url, listener, errorListener);
            this.userId = userId;
            this.username = username;
            this.passwd = passwd;
            this.ipAddress = ipAddress;
            this.deviceId = deviceId;
            this.hashKey = hashKey;
        }

        /**
         * Volley calls this when it builds the request body, so section_id holds the outer field's
         * value at send time, not at construction.
         */
        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            params.put("userid", this.userId);
            params.put("username", this.username);
            params.put("passwd", this.passwd);
            params.put("param1", this.ipAddress);
            params.put("param2", this.deviceId);
            params.put("param3", "5");
            params.put("paramN", this.hashKey);
            params.put("version", "5");
            params.put("section_id", MYEpsf80UListFragment.this.sectionId);
            return params;
        }
    }

    /**
     * Handles the server reply for prepare80UList and owns the Bundle that every item tap reuses
     * to pass arguments to the detail fragment.
     */
    class SectionDetailsListener implements Response.Listener<String> {
        final Bundle bundle;
        final View view;
        final LinearLayout viewDiv;

        /**
         * Maps a tapped row to its detail fragment, passing the shared bundle.
         */
        class SectionItemClickListener implements MyEpsf80CListFragment.RecyclerItemClickListener.OnItemClickListener {
            SectionItemClickListener() {
            }

            public void onItemClick(View view, int position) {
                // The touch helper can report a negative position for a view that is not bound to
                // an adapter row, and the list may have been replaced, so out-of-range positions
                // are ignored.
                if (position < 0 || position >= MYEpsf80UListFragment.this.eightyCItems.size()) {
                    return;
                }
                EightyCItem eightyCItem = (EightyCItem) MYEpsf80UListFragment.this.eightyCItems.get(position);
                FragmentManager fragmentManager = MYEpsf80UListFragment.this.getActivity().getSupportFragmentManager();
                // The same Bundle instance serves every tap, so each tap overwrites the
                // "eightyCItem" and "itdfType" keys left by the previous one.
                if (eightyCItem != null) {
                    SectionDetailsListener.this.bundle.putSerializable("eightyCItem", eightyCItem);
                    SectionDetailsListener.this.bundle.putSerializable("itdfType", MYEpsf80UListFragment.this.epsfType);
                }
                Fragment fragmentO;
                String columnDescription = eightyCItem.getColu_desc();
                FragmentTransaction fragmentTransaction;
                // A string switch, so matching is exact and case-sensitive. The default branch
                // sits in the middle but still catches only unmatched values, sending them to
                // Fragment404. Several descriptions share a fragment class but keep their own
                // back-stack names; for example "medi_insu_prem_fami" opens
                // MedicalInsurancePremiumFragment under "mipf".
                switch (columnDescription) {
                    case "inte_hous_loan80eea":
                        fragmentO = new HousingLoan80EEAFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        // Flag 1 is POP_BACK_STACK_INCLUSIVE. It removes any earlier "eea" entry
                        // and everything above it before this one is pushed, so repeated taps on
                        // the same item do not stack copies. Every branch below follows this same
                        // pop, replace, push and commit order.
                        fragmentManager.popBackStack("eea", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "eea");
                        fragmentTransaction.addToBackStack("eea");
                        fragmentTransaction.commit();
                        break;
                    case "elec_vehi_pu80eeb":
                        fragmentO = new HousingLoan80EEBFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("eeb", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "eeb");
                        fragmentTransaction.addToBackStack("eeb");
                        fragmentTransaction.commit();
                        break;
                    default:
                        fragmentO = new Fragment404();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("404", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "404");
                        fragmentTransaction.addToBackStack("404");
                        fragmentTransaction.commit();
                        break;
                    case "medi_insu_prem":
                        fragmentO = new MedicalInsurancePremiumFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("mip", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "mip");
                        fragmentTransaction.addToBackStack("mip");
                        fragmentTransaction.commit();
                        break;
                    case "medi_insu_prem_fami":
                        fragmentO = new MedicalInsurancePremiumFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("mipf", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "mipf");
                        fragmentTransaction.addToBackStack("mipf");
                        fragmentTransaction.commit();
                        break;
                    case "medi_insu_prem_fami_seni":
                        fragmentO = new MedicalInsurancePremiumFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("mipfs", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "mipfs");
                        fragmentTransaction.addToBackStack("mipfs");
                        fragmentTransaction.commit();
                        break;
                    case "medi_hand_depe":
                        fragmentO = new MedicalForHandiCappedDependentsFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("mhd", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "mhd");
                        fragmentTransaction.addToBackStack("mhd");
                        fragmentTransaction.commit();
                        break;
                    case "medi_hand_depe_80":
                        fragmentO = new MedicalForHandiCappedDependentsFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("mhdd", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "mhdd");
                        fragmentTransaction.addToBackStack("mhdd");
                        fragmentTransaction.commit();
                        break;
                    case "medi_spec_dise":
                        fragmentO = new MedicalForSpecifiedDiseasesFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("msd", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "msd");
                        fragmentTransaction.addToBackStack("msd");
                        fragmentTransaction.commit();
                        break;
                    case "medi_spec_dise_seni":
                        fragmentO = new MedicalForSpecifiedDiseasesFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("msds", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "msds");
                        fragmentTransaction.addToBackStack("msds");
                        fragmentTransaction.commit();
                        break;
                    case "high_educ_loan":
                        fragmentO = new InterestPaidOnHigherEducationLoanFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("hel", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "hel");
                        fragmentTransaction.addToBackStack("hel");
                        fragmentTransaction.commit();
                        break;
                    case "dona_appr_fund":
                        fragmentO = new InterestPaidOnHigherEducationLoanFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("daf", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "daf");
                        fragmentTransaction.addToBackStack("daf");
                        fragmentTransaction.commit();
                        break;
                    case "dedu_perm_disa":
                        fragmentO = new MedicalForHandiCappedDependentsFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("dpd", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "dpd");
                        fragmentTransaction.addToBackStack("dpd");
                        fragmentTransaction.commit();
                        break;
                    case "inte_hous_prop":
                        fragmentO = new InterestOnHousePropertyFragment();
                        fragmentO.setArguments(SectionDetailsListener.this.bundle);
                        fragmentManager.popBackStack("ihp", 1);
                        fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.container, fragmentO, "ihp");
                        fragmentTransaction.addToBackStack("ihp");
                        fragmentTransaction.commit();
                        break;
                }
            }
        }

        /**
         * The view is used to find the list and to show errors. The layout is revealed only after
         * a successful reply.
         */
        SectionDetailsListener(View view, LinearLayout linearLayout, Bundle bundle) {
            this.view = view;
            this.viewDiv = linearLayout;
            this.bundle = bundle;
        }

        /**
         * Dispatches on the authentication status taken from the raw reply. Any exception, such as
         * malformed JSON or a missing key, is swallowed, and the screen then stays as it was.
         */
        public void onResponse(String response) {
            try {
                String isSucess = GeneralFunctions.isAuthenticated(response);
                // Statuses are compared in lower case; any value not listed changes
                // nothing here.
                switch (isSucess.toLowerCase()) {
                    case "success":
                        GeneralFunctions.hideLoader(MYEpsf80UListFragment.this.progressDialog);
                        String respStatus = GeneralFunctions.getResponseStatus(response);
                        // A status listed in Config.EXCEPTTIONS is shown as an error page, and the
                        // list is not rebuilt.
                        if (Config.EXCEPTTIONS.contains(respStatus)) {
                            GeneralFunctions.showException(this.view, respStatus.toUpperCase(), MYEpsf80UListFragment.this.getActivity());
                        } else {
                            JSONObject jsonObj = new JSONObject(response);
                            // getString throws when "notes" is absent; the outer catch then stops
                            // the method before items are parsed, and the layout stays hidden.
                            MYEpsf80UListFragment.this.categoryNotes = jsonObj.getString("notes");
                            JSONArray je = jsonObj.getJSONArray("result");
                            MYEpsf80UListFragment.this.eightyCItems = EightyCItem.fromJson(je);
                            // Each successful reply rebuilds the list setup on this RecyclerView.
                            // It adds a new adapter, a vertical divider (orientation 1), an
                            // animator, and another item-touch listener.
                            MYEpsf80UListFragment.this.recyclerView = (RecyclerView) this.view.findViewById(R.id.holiday_recycler);
                            MYEpsf80UListFragment.this.mAdapter = new OtherExemptions80UAdapter(MYEpsf80UListFragment.this.eightyCItems);
                            MYEpsf80UListFragment.this.recyclerView.setHasFixedSize(true);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MYEpsf80UListFragment.this.recyclerView.getContext());
                            MYEpsf80UListFragment.this.recyclerView.setLayoutManager(linearLayoutManager);
                            MYEpsf80UListFragment.this.recyclerView.addItemDecoration(new DividerItemDecoration(MYEpsf80UListFragment.this.getActivity(), 1));
                            MYEpsf80UListFragment.this.recyclerView.setItemAnimator(new DefaultItemAnimator());
                            MYEpsf80UListFragment.this.recyclerView.setAdapter(MYEpsf80UListFragment.this.mAdapter);
                            MYEpsf80UListFragment.this.openPopup = false;
                            // The listener comes from MyEpsf80CListFragment and reports taps to
                            // SectionItemClickListener, which reads eightyCItems by position.
                            MYEpsf80UListFragment.this.recyclerView.addOnItemTouchListener(new MyEpsf80CListFragment.RecyclerItemClickListener(MYEpsf80UListFragment.this.getActivity(), MYEpsf80UListFragment.this.recyclerView, new SectionItemClickListener()));
                        }
                        // This also runs on the exception-status path, refreshing an adapter left
                        // from an earlier load if one exists.
                        if (MYEpsf80UListFragment.this.mAdapter != null) {
                            MYEpsf80UListFragment.this.mAdapter.notifyDataSetChanged();
                        }
                        // Reached on both success paths, so the layout is shown even when an
                        // exception page was displayed.
                        this.viewDiv.setVisibility(View.VISIBLE);
                        break;
                    case "failed":
                        GeneralFunctions.hideLoader(MYEpsf80UListFragment.this.progressDialog);
                        // The response status text from the reply is shown to the user as an
                        // alert.
                        GeneralFunctions.showAlert(MYEpsf80UListFragment.this.getActivity(), GeneralFunctions.getResponseStatus(response));
                        break;
                    case "unauthorized":
                        GeneralFunctions.hideLoader(MYEpsf80UListFragment.this.progressDialog);
                        GeneralFunctions.showException(this.view, "INVALID_USER", MYEpsf80UListFragment.this.getActivity());
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles transport and HTTP errors for the same request, and hides the loader before any
     * message is shown.
     */
    class SectionDetailsErrorListener implements Response.ErrorListener {
        final View view;

        SectionDetailsErrorListener(View view) {
            this.view = view;
        }

        public void onErrorResponse(VolleyError error) {
            try {
                GeneralFunctions.hideLoader(MYEpsf80UListFragment.this.progressDialog);
                // With no HTTP response, which covers a timeout or an unreachable host, the
                // no-internet page is shown.
                if (error.networkResponse == null) {
                    GeneralFunctions.showException(this.view, MYEpsf80UListFragment.this.getString(R.string.no_internet), MYEpsf80UListFragment.this.getActivity());
                    return;
                }
                // The error body is decoded as UTF-8 so it can be checked with the same status
                // helpers as a normal reply.
                String responseBody = new String(error.networkResponse.data, "utf-8");
                // The second check runs only when the first passes, so a failed authentication
                // and a listed exception status cannot both show a message.
                if (GeneralFunctions.isAuthenticated(responseBody).equalsIgnoreCase("failed")) {
                    GeneralFunctions.showException(this.view, "INVALID_USER", MYEpsf80UListFragment.this.getActivity());
                    return;
                }
                String respStatus = GeneralFunctions.getResponseStatus(responseBody);
                if (Config.EXCEPTTIONS.contains(respStatus)) {
                    GeneralFunctions.showException(this.view, respStatus.toUpperCase(), MYEpsf80UListFragment.this.getActivity());
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Dismisses the guidelines dialog; because that dialog cannot be cancelled, this button is its
     * only way to reset openPopup.
     */
    class GuidelinesDismissListener implements DialogInterface.OnClickListener {
        GuidelinesDismissListener() {
        }

        public void onClick(DialogInterface arg0, int arg1) {
            MYEpsf80UListFragment.this.openPopup = false;
        }
    }

    /**
     * Opens the category notes screen over the current content when the header image is tapped.
     */
    class HeaderInfoClickListener implements View.OnClickListener {
        HeaderInfoClickListener() {
        }

        public void onClick(View v) {
            Fragment fragment = new CategoryInfoFragment();
            FragmentTransaction fragmentTransaction = MYEpsf80UListFragment.this.getActivity().getSupportFragmentManager().beginTransaction();
            Bundle bundle = new Bundle();
            bundle.putString("categoryNotes", MYEpsf80UListFragment.this.categoryNotes);
            fragment.setArguments(bundle);
            // 4097 is FragmentTransaction.TRANSIT_FRAGMENT_OPEN.
            fragmentTransaction.setTransition(4097);
            // 16908290 is android.R.id.content. Using add instead of replace leaves this list
            // underneath, and the unnamed back-stack entry lets Back remove the notes screen.
            fragmentTransaction.add(16908290, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Turns single taps on RecyclerView rows into item clicks that report both the row position
     * and the innermost view under the finger.
     */
    public static class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
        public MyEpsf80CListFragment.RecyclerItemClickListener.OnItemClickListener mListener;
        public GestureDetector gestureDetector;

        public interface OnItemClickListener {
            void onItemClick(View view, int i);
        }

        class SingleTapListener extends GestureDetector.SimpleOnGestureListener {
            final RecyclerView recyclerView;

            SingleTapListener(RecyclerView recyclerView) {
                this.recyclerView = recyclerView;
            }

            /**
             * findChildViewUnder uses coordinates local to the RecyclerView, while the descendant
             * search uses raw screen coordinates. The position always comes from the row view,
             * even when a nested view is reported.
             */
            public boolean onSingleTapUp(MotionEvent e) {
                ViewGroup childView = (ViewGroup) this.recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (childView == null || RecyclerItemClickListener.this.mListener == null) {
                    return false;
                }
                List<View> viewHierarchyUnderChild = new ArrayList();
                RecyclerItemClickListener.this.getViewHierarchyUnderChild(childView, e.getRawX(), e.getRawY(), viewHierarchyUnderChild);
                View finalChild = childView;
                if (viewHierarchyUnderChild.size() > 0) {
                    // Index 0 is the view found last, which is the deepest match because nested
                    // groups are searched after their parents are inserted.
                    finalChild = (View) viewHierarchyUnderChild.get(0);
                }
                RecyclerItemClickListener.this.mListener.onItemClick(finalChild, this.recyclerView.getChildPosition(childView));
                return true;
            }
        }

        public RecyclerItemClickListener(Context context, RecyclerView recyclerView, MyEpsf80CListFragment.RecyclerItemClickListener.OnItemClickListener listener) {
            this.mListener = listener;
            this.gestureDetector = new GestureDetector(context, new SingleTapListener(recyclerView));
        }

        // Collects every visible descendant under the screen point, innermost first.
        public void getViewHierarchyUnderChild(ViewGroup childLayout, float screenx, float screeny, List<View> viewHierarchyUnderChild) {
            int[] location = new int[2];
            int childCount = childLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childView = childLayout.getChildAt(i);
                childView.getLocationOnScreen(location);
                int left = location[0];
                int top = location[1];
                if (childView.isShown() && screenx >= left && screenx <= childView.getWidth() + left && screeny >= top && screeny <= childView.getHeight() + top) {
                    // Inserting at the front means a later or deeper match always goes ahead of
                    // earlier ones.
                    viewHierarchyUnderChild.add(0, childView);
                }
                if (childView instanceof ViewGroup) {
                    getViewHierarchyUnderChild((ViewGroup) childView, screenx, screeny, viewHierarchyUnderChild);
                }
            }
        }

        /**
         * Returns false so the RecyclerView still scrolls and its children still get touches; the
         * detector only watches the events.
         */
        public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
            View childView = view.findChildViewUnder(e.getX(), e.getY());
            // The detector reports the single tap to the listener through the handler above.
            this.gestureDetector.onTouchEvent(e);
            return false;
        }

        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }

    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * If the arguments hold no category, sectionId stays empty. The request is sent only when the
     * network is up and a user is logged in. An exception inside the try skips the remaining
     * setup, including the header tap handler, but the view is still returned.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myepsf80_ulist, container, false);
        MySession session = new MySession(getActivity().getApplicationContext());
        TextView txtHeader = (TextView) view.findViewById(R.id.txtHeader);
        try {
            String user_id = session.getLoggedInUser();
            Bundle bundle = getArguments();
            if (bundle != null) {
                this.epsfType = (EpsfCategory) bundle.getSerializable("itdfType");
                // Throws when "itdfType" is missing from a non-null bundle; the catch then skips
                // everything after it.
                this.sectionId = this.epsfType.getSectionId();
                getActivity().setTitle(this.epsfType.getDescription());
                txtHeader.setText(this.epsfType.getDescription());
            }
            Button retryButton = (Button) view.findViewById(R.id.btnRetry);
            if (retryButton != null) {
                // The retry button routes to onClick, which recreates the view and so runs this
                // method again.
                retryButton.setOnClickListener(this);
            }
            if (!GeneralFunctions.isNetworkAvailable(getActivity())) {
                GeneralFunctions.showException(view, getString(R.string.no_internet), getActivity());
            } else if (user_id != null) {
                prepare80UList(view);
            }
            view.findViewById(R.id.imgHeader).setOnClickListener(new HeaderInfoClickListener());
        } catch (Exception e) {
        }
        // -1 is MATCH_PARENT in both dimensions.
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        return view;
    }

    /**
     * Assumes the host menu contains both items, because findItem on a missing id would give null.
     */
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.mnuDashboard).setVisible(false);
        menu.findItem(R.id.mnuHelp).setVisible(true);
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Dismisses a loader that is still showing, because the response listeners may never run once
     * the view is gone.
     */
    @Override
    public void onDestroyView() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onDestroyView();
    }

    /**
     * Shows a non-cancellable guidelines dialog, using the app dialog theme on API 21 and above.
     */
    public void btnHelpClicked(View view, Spanned contentVal) {
        AlertDialog.Builder alertDialogBuilder;
        if (Build.VERSION.SDK_INT >= 21) {
            alertDialogBuilder = new AlertDialog.Builder(view.getContext(), R.style.MyDialogTheme);
        } else {
            alertDialogBuilder = new AlertDialog.Builder(view.getContext());
        }
        alertDialogBuilder.setTitle("Guidelines");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setMessage(contentVal);
        alertDialogBuilder.setNegativeButton("OK", new GuidelinesDismissListener());
        alertDialogBuilder.create().show();
    }

    /**
     * Detaching and reattaching this fragment destroys and rebuilds its view, which calls
     * onCreateView and sends the request again.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btnRetry) {
            getFragmentManager().beginTransaction().detach(this).attach(this).commit();
        }
    }

    /**
     * Each call makes a new bundle for the tap handler and a new progress dialog, then sends one
     * request built from the session credentials.
     */
    private void prepare80UList(View view) {
        Bundle bundle = new Bundle();
        LinearLayout viewDiv = (LinearLayout) view.findViewById(R.id.ltMainContainer);
        if (Build.VERSION.SDK_INT >= 21) {
            this.progressDialog = new ProgressDialog(getActivity(), R.style.MyDialogTheme);
        } else {
            this.progressDialog = new ProgressDialog(getActivity());
        }
        MySession session = new MySession(getActivity().getApplicationContext());
        String username = session.getUserName();
        String user_id = session.getUniqueId();
        String passwd = session.getPassword();
        String ipAddress = GeneralFunctions.getDeviceIpAddress(getActivity());
        String deviceId = GeneralFunctions.getDeviceId(getActivity());
        // The hash key is a SHA-2 digest of the decrypted session unique id, the same id that is
        // also sent as userid.
        String plainText = GeneralFunctions.aes_decrypt(session.getUniqueId());
        String hashKey = GeneralFunctions.getSha2Hash(plainText);
        StringRequest stringRequest = new SectionDetailsRequest(user_id, username, passwd, ipAddress, deviceId, hashKey, "https://m.payroll.example/index.php/api/EpsfApp/get_employee_section_details", new SectionDetailsListener(view, viewDiv, bundle), new SectionDetailsErrorListener(view));
        // Timeout is 30000 ms with zero retries, so a slow server reaches the error listener after
        // one attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getInstance(getActivity().getBaseContext()).addToRequestQueue(stringRequest);
        // Volley posts responses to the main thread, so the listeners run only after this call
        // returns and the loader is already showing when they try to hide it.
        GeneralFunctions.showLoader(view, this.progressDialog, getActivity());
    }
}
