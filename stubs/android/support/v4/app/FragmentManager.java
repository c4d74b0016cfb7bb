// Replacement for android.support.v4.app.FragmentManager (Android Support Library): wraps the
// activity's framework FragmentManager, which keeps a Fragment.Host for each support fragment.
package android.support.v4.app;

public class FragmentManager {
    final FragmentActivity activity;
    final android.app.FragmentManager manager;

    FragmentManager(FragmentActivity activity, android.app.FragmentManager manager) {
        this.activity = activity;
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment found = manager.findFragmentByTag(tag);
        return found instanceof Fragment.Host ? ((Fragment.Host) found).fragment : null;
    }
}
