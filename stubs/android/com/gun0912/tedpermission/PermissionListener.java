/*
 * Stand-in for TedPermission 1.x (gun0912.ted:tedpermission, not served by any registry here):
 * the listener that the permission check answers.
 */
package com.gun0912.tedpermission;

import java.util.ArrayList;

public interface PermissionListener {
    void onPermissionGranted();

    void onPermissionDenied(ArrayList<String> deniedPermissions);
}
