// Replacement for android.support.v4.app.FragmentActivity (Android Support Library): a framework
// Activity with a support FragmentManager, and results of a support fragment's
// startActivityForResult handed to that fragment from onActivityResult.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;
    /** Fragments that started an activity for a result; index + 1 goes in the request code's high 16 bits. */
    private final List<Fragment> resultFragments = new ArrayList<>();

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null)
            supportFragmentManager = new FragmentManager(this, getFragmentManager());
        return supportFragmentManager;
    }

    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        int index = resultFragments.indexOf(fragment);
        if (index < 0) {
            resultFragments.add(fragment);
            index = resultFragments.size() - 1;
        }
        // A request code wider than 16 bits is silently cut to its low 16 here, where the support
        // library throws IllegalArgumentException.
        startActivityForResult(intent, ((index + 1) << 16) | (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 16) - 1;
        if (index >= 0 && index < resultFragments.size())
            resultFragments.get(index).onActivityResult(requestCode & 0xffff, resultCode, data);
    }
}
