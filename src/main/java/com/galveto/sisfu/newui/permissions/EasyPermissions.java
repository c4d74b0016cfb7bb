package com.galveto.sisfu.newui.permissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.galveto.sisfu.newui.utility.AppUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission helper: checks and asks for permissions, and sorts the answer into granted
 * and denied lists for the receiver's PermissionCallbacks. When every asked permission is granted
 * it also runs the receiver's methods marked @AfterPermissionGranted with that request code.
 */
public class EasyPermissions {

    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /**
     * With no permissions given this answers true.
     */
    public static boolean hasPermissions(Context context, String... perms) {
        for (String perm : perms) {
            if (ContextCompat.checkSelfPermission(context, perm) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * The rationale is shown first when the system says the user should get one (an earlier
     * denial); the permissions are asked for after it is acknowledged.
     */
    public static void requestPermissions(final Activity activity, String rationale, final int requestCode, final String... perms) {
        boolean showRationale = false;
        for (String perm : perms) {
            // One permission that wants a rationale is enough to show it for the whole request.
            showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
        }
        if (showRationale) {
            // The dialog cannot be cancelled, so the request goes out only through its OK button.
            new AlertDialog.Builder(activity)
                    .setMessage(rationale)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> ActivityCompat.requestPermissions(activity, perms, requestCode))
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, perms, requestCode);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object receiver) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            // A permission without a matching result counts as denied, e.g. when grantResults
            // comes back empty for an interrupted request.
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                granted.add(permissions[i]);
            else
                denied.add(permissions[i]);
        }

        // Granted is reported before denied, and a list is passed only when it is not empty.
        if (receiver instanceof PermissionCallbacks) {
            if (!granted.isEmpty())
                ((PermissionCallbacks) receiver).onPermissionsGranted(requestCode, granted);
            if (!denied.isEmpty())
                ((PermissionCallbacks) receiver).onPermissionsDenied(requestCode, denied);
        }

        // Marked methods run only when every permission was granted, whether or not the receiver
        // implements PermissionCallbacks.
        if (!granted.isEmpty() && denied.isEmpty())
            runAnnotatedMethods(receiver, requestCode);
    }

    /**
     * True when a denied permission will not be asked again by the system ("never ask again"),
     * which is when no rationale is due for it any more.
     */
    public static boolean somePermissionPermanentlyDenied(Activity activity, List<String> deniedPerms) {
        for (String perm : deniedPerms) {
            // Before a permission was ever asked no rationale is due either, so pass only
            // permissions that were just denied.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, perm))
                return true;
        }
        return false;
    }

    // The marked method may be private and declared on a superclass of the receiver.
    private static void runAnnotatedMethods(Object receiver, int requestCode) {
        // Walks every class up to Object; marked methods that take parameters are skipped.
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                AfterPermissionGranted annotation = method.getAnnotation(AfterPermissionGranted.class);
                if (annotation != null && annotation.value() == requestCode && method.getParameterTypes().length == 0) {
                    try {
                        method.setAccessible(true);
                        method.invoke(receiver);
                    } catch (Exception e) {
                        AppUtil.printError(e);
                    }
                }
            }
        }
    }
}
