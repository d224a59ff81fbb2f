/*
 * Abstract fragment base that requires its host activity to implement BackHandlerInterface.
 * onCreate throws ClassCastException if the host does not, and onStart registers the fragment with
 * the host as the selected one. Subclasses decide back handling in onBackPressed.
 */
package com.ixrano.mpowerhr.handlers;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public abstract class BackHandledFragment extends Fragment {

public BackHandledFragment.BackHandlerInterface backHandlerInterface;

public abstract boolean onBackPressed();

@Override
public void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);

if(!(getActivity() instanceof BackHandlerInterface)) {
throw new ClassCastException("Hosting activity must implement BackHandlerInterface");
} else {
this.backHandlerInterface = (BackHandlerInterface) getActivity();
	}
}

@Override
public void onStart() {
super.onStart();

// Mark this fragment as the selected Fragment.
this.backHandlerInterface.setSelectedFragment(this);
}

public interface BackHandlerInterface {
public void setSelectedFragment(BackHandledFragment backHandledFragment);
}

}
