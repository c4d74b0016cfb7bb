// Replacement for android.support.v4.app.Fragment (Android Support Library). A support fragment is
// shown through a framework fragment (Fragment.Host) that the activity's android.app.FragmentManager
// keeps; the host hands on to the support fragment the lifecycle calls that the app's fragments
// and Glide's request manager fragment override, and keeps its arguments for a recreated one.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

public class Fragment {
    Host host;
    FragmentActivity activity;
    Bundle arguments;

    public Fragment() {
    }

    /**
     * No check here; the support library's setArguments throws IllegalStateException once the
     * fragment is added and its state is saved.
     */
    public void setArguments(Bundle args) {
        arguments = args;
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return activity;
    }

    public Context getContext() {
        return activity;
    }

    public final String getString(int resId) {
        // With no activity attached this throws NullPointerException, where the support class
        // throws IllegalStateException for a fragment not attached.
        return activity.getString(resId);
    }

    public View getView() {
        return host == null ? null : host.getView();
    }

    /** Support fragments here are never nested in other support fragments. */
    public final Fragment getParentFragment() {
        return null;
    }

    public final FragmentManager getChildFragmentManager() {
        return new FragmentManager(activity, host.getChildFragmentManager());
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        // Unattached, this also throws NullPointerException instead of the support class's
        // IllegalStateException.
        activity.startActivityFromFragment(this, intent, requestCode);
    }

    public void onAttach(Activity activity) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The framework fragment that shows a support fragment. When the framework recreates it after
     * a configuration change, it makes a new support fragment of the class kept in its arguments,
     * with the support fragment's own arguments.
     */
    public static final class Host extends android.app.Fragment {
        Fragment fragment;
        int enterAnim;

        public Host() {
        }

        static Host of(Fragment fragment) {
            if (fragment.host == null) {
                Host host = new Host();
                host.fragment = fragment;
                Bundle args = new Bundle();
                args.putString("class", fragment.getClass().getName());
                args.putBundle("arguments", fragment.arguments);
                host.setArguments(args);
                fragment.host = host;
            }
            return fragment.host;
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            if (fragment == null) {
                try {
                    fragment = (Fragment) Class.forName(getArguments().getString("class")).newInstance();
                } catch (Exception e) {
                    throw new RuntimeException("Unable to instantiate fragment " + getArguments().getString("class"), e);
                }
                fragment.host = this;
                fragment.arguments = getArguments().getBundle("arguments");
            }
            fragment.activity = (FragmentActivity) activity;
            fragment.onAttach(activity);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = fragment.onCreateView(inflater, container, savedInstanceState);
            if (view != null && enterAnim != 0) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), enterAnim));
            }
            return view;
        }

        @Override
        public void onStart() {
            super.onStart();
            fragment.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            fragment.onResume();
        }

        @Override
        public void onPause() {
            fragment.onPause();
            super.onPause();
        }

        @Override
        public void onStop() {
            fragment.onStop();
            super.onStop();
        }

        @Override
        public void onDestroy() {
            fragment.onDestroy();
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            fragment.onDetach();
            fragment.activity = null;
            super.onDetach();
        }

        @Override
        public void onLowMemory() {
            super.onLowMemory();
            fragment.onLowMemory();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
