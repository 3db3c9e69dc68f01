// Stand-in of support-v4's Fragment (support-v4 is served only as an AAR), as far as Glide 3 uses it.
package android.support.v4.app;

import android.app.Activity;

/**
 * A fragment of a {@link FragmentActivity}: the activity it is attached to and the lifecycle
 * calls Glide overrides.
 */
public class Fragment {
    private FragmentActivity activity;
    private Fragment parentFragment;
    private FragmentManager childFragmentManager;

    public final FragmentActivity getActivity() {
        return activity;
    }

    public final Fragment getParentFragment() {
        return parentFragment;
    }

    public final FragmentManager getChildFragmentManager() {
        if (childFragmentManager == null) {
            childFragmentManager = new FragmentManager(activity, this);
        }
        return childFragmentManager;
    }

    void attach(FragmentActivity activity, Fragment parentFragment) {
        this.activity = activity;
        this.parentFragment = parentFragment;
        onAttach(activity);
    }

    public void onAttach(Activity activity) {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }
}
