/*
 * Builds a comma-separated list of the permissions the app declares and currently holds. The
 * declared list comes from the package manager, and each permission is checked against the running
 * process.
 */
package com.obleno.sdk.sonar.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The permissions the app holds.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * @return the granted permissions the app requests, each URL-encoded, joined with ','
     */
    public static String getGrantedPermissions(Context context) {
        StringBuilder granted = new StringBuilder();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String permission : info.requestedPermissions) {
                    if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
                        // Each name is URL-encoded, and a comma goes in only before entries after
                        // the first, giving for example a,b.
                        granted.append(granted.length() > 0 ? "," : "").append(URLEncoder.encode(permission, "UTF-8"));
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException | UnsupportedEncodingException ignored) {
        }
        // If the package lookup fails, the permissions found so far are returned, which is empty
        // here because the failure happens before the loop.
        return granted.toString();
    }
}
