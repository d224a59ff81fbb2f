package br.liveo.navigationliveo;

import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.drawable.DrawerArrowDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.liveo.adapter.NavigationLiveoAdapter;
import br.liveo.interfaces.OnItemClickListener;
import br.liveo.model.HelpItem;
import br.liveo.ui.RoundedImageView;

import java.util.List;

/**
 * Activity with a drawer: the screen content goes in R.id.container, the drawer holds a header
 * (userPhoto, userName, userEmail) and the list of HelpItem rows. A subclass fills the drawer in
 * onInt, which onCreate calls after the views are set:
 * with(listener).startingPosition(p).addAllHelpItem(items).setOnClickUser(l).build().
 */
public abstract class NavigationLiveo extends AppCompatActivity {

    public RoundedImageView userPhoto;
    public TextView userName;
    public TextView userEmail;

    private DrawerLayout mDrawerLayout;
    private View mDrawer;
    private ListView mList;
    private NavigationLiveoAdapter mAdapter;

    private OnItemClickListener mOnItemClick;
    private List<HelpItem> mHelpItem;
    private int mStartingPosition = 0;
    // On a re-created activity the fragment manager restores the shown screen itself.
    private boolean mRestored;
    private static final String CURRENT_POSITION = "CURRENT_POSITION";
    private int mCurrentPosition;

    /**
     * Called from onCreate once the drawer views exist.
     */
    public abstract void onInt(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_main);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawer = findViewById(R.id.drawer);
        mList = (ListView) findViewById(R.id.drawer_list);
        userPhoto = (RoundedImageView) findViewById(R.id.userPhoto);
        userName = (TextView) findViewById(R.id.userName);
        userEmail = (TextView) findViewById(R.id.userEmail);

        mList.setOnItemClickListener(onClickItem);

        // The home button shows the drawer icon; the subclass's onOptionsItemSelected opens it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(new DrawerArrowDrawable(this));
        }

        mRestored = savedInstanceState != null;
        if (mRestored)
            mCurrentPosition = savedInstanceState.getInt(CURRENT_POSITION);
        onInt(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(CURRENT_POSITION, mCurrentPosition);
    }

    /**
     * Sets who is told of picked rows.
     */
    public NavigationLiveo with(OnItemClickListener listener) {
        mOnItemClick = listener;
        return this;
    }

    /**
     * The row shown and marked when build runs.
     */
    public NavigationLiveo startingPosition(int position) {
        mStartingPosition = position;
        return this;
    }

    public NavigationLiveo addAllHelpItem(List<HelpItem> helpItem) {
        mHelpItem = helpItem;
        return this;
    }

    /**
     * Listener for a tap on the header photo.
     */
    public NavigationLiveo setOnClickUser(View.OnClickListener listener) {
        userPhoto.setOnClickListener(listener);
        return this;
    }

    /**
     * Fills the drawer list from the help items (with the default highlight) and shows the
     * starting position through the listener.
     */
    public NavigationLiveo build() {
        mAdapter = new NavigationLiveoAdapter(this,
                NavigationLiveoList.getNavigationAdapter(this, mHelpItem, 0, false));
        mList.setAdapter(mAdapter);
        if (!mRestored)
            mCurrentPosition = mStartingPosition;
        mAdapter.setSelected(mCurrentPosition);

        if (!mRestored)
            mOnItemClick.onItemClick(mStartingPosition);
        return this;
    }

    public void openDrawer() {
        mDrawerLayout.openDrawer(mDrawer);
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawer(mDrawer);
    }

    /**
     * A picked row is marked, the drawer closes and the listener gets the row's position.
     */
    private AdapterView.OnItemClickListener onClickItem = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mAdapter.setSelected(position);
            mCurrentPosition = position;
            closeDrawer();
            mOnItemClick.onItemClick(position);
        }
    };
}
