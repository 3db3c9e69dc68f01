// Stand-in of support-v4's FragmentTransaction (support-v4 is served only as an AAR), as far as Glide 3 uses it.
package android.support.v4.app;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fragments to add, added by the commit.
 */
public class FragmentTransaction {
    private final FragmentManager manager;
    private final Map<String, Fragment> added = new LinkedHashMap<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        added.put(tag, fragment);
        return this;
    }

    public int commitAllowingStateLoss() {
        for (Map.Entry<String, Fragment> entry : added.entrySet()) {
            manager.add(entry.getValue(), entry.getKey());
        }
        return 0;
    }
}
