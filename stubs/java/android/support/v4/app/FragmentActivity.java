// Stand-in of support-v4's FragmentActivity (support-v4 is served only as an AAR), as far as Glide 3 uses it.
package android.support.v4.app;

import android.app.Activity;

/**
 * An activity with a support fragment manager.
 */
public class FragmentActivity extends Activity {
    private FragmentManager fragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (fragmentManager == null) {
            fragmentManager = new FragmentManager(this, null);
        }
        return fragmentManager;
    }
}
