// Replacement for android.support.v4.app.FragmentTransaction (Android Support Library): a framework
// FragmentTransaction on the support fragments' hosts. Custom animations are view animations
// (res/anim); the enter one is played on the new fragment's view.
package android.support.v4.app;

/**
 * Only the enter animation is kept; exit, popEnter and popExit are ignored here, unlike the
 * support library, which plays all four on their transitions.
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;
    private int enterAnim;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        enterAnim = enter;
        return this;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(host(fragment), tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, host(fragment), tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, host(fragment), tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        if (fragment.host != null)
            transaction.remove(fragment.host);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }

    public void commitNowAllowingStateLoss() {
        transaction.commitNowAllowingStateLoss();
    }

    private Fragment.Host host(Fragment fragment) {
        Fragment.Host host = Fragment.Host.of(fragment);
        host.enterAnim = enterAnim;
        return host;
    }
}
