// Stand-in of support-v4's FragmentManager (support-v4 is served only as an AAR), as far as Glide 3 uses it.
package android.support.v4.app;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the fragments added to an activity (or to a parent fragment) by tag.
 */
public class FragmentManager {
    private final FragmentActivity activity;
    private final Fragment parent;
    private final Map<String, Fragment> fragments = new HashMap<>();

    FragmentManager(FragmentActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public Fragment findFragmentByTag(String tag) {
        return fragments.get(tag);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void add(Fragment fragment, String tag) {
        fragments.put(tag, fragment);
        fragment.attach(activity, parent);
    }
}
