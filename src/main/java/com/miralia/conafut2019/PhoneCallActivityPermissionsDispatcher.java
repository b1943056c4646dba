/*
 * Runs makeCall on the activity only when CALL_PHONE is held. Otherwise it requests the permission
 * under request code 0. When results come back with that code, it runs makeCall if
 * verifyPermissions accepts the grant results. Any other request code is ignored.
 */
package com.miralia.conafut2019;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class PhoneCallActivityPermissionsDispatcher {

    private static final String[] PERMISSION_MAKECALL = new String[]{
            "android.permission.CALL_PHONE"};

    /**
     * Request code used to match a permission result back to the pending call.
     */
    private static final int REQUEST_MAKECALL = 0;

    private PhoneCallActivityPermissionsDispatcher() {
    }

    static void makeCallWithPermissionCheck(PhoneCallActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_MAKECALL)) {
            target.makeCall();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_MAKECALL, REQUEST_MAKECALL);
        }
    }

    static void onRequestPermissionsResult(PhoneCallActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_MAKECALL:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.makeCall();
                }
                break;
            default:
                break;
        }
    }
}
