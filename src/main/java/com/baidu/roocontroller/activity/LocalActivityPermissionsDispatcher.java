/*
 * Runs the storage-write permission flow in front of LocalActivity.doLoadResourceNeedsPermission.
 * doLoadResourceNeedsPermissionWithCheck does one of three things: it runs the load at once, hands
 * a rationale request object to the activity, or asks the system with request code 0.
 * onRequestPermissionsResult turns the system's answer for code 0 into the load, onNeverAskAgain
 * or onPermissionDenied. The activity has to pass its own permission-result callback on to this
 * class, or the load never runs after a request.
 */
package com.baidu.roocontroller.activity;

import a.a.g;
import a.a.h;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class LocalActivityPermissionsDispatcher {

    /**
     * Request code matched in onRequestPermissionsResult; any other code reaching that method is
     * ignored.
     */
    private static final int REQUEST_DOLOADRESOURCENEEDSPERMISSION = 0;
    private static final String[] PERMISSION_DOLOADRESOURCENEEDSPERMISSION =
            new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

    private LocalActivityPermissionsDispatcher() {

    }

    /**
     * Two h.a checks pick the outcome: the Context overload being true runs the load now,
     * otherwise the second overload chooses between showing a rationale and asking the system
     * directly.
     */
    static void doLoadResourceNeedsPermissionWithCheck(LocalActivity target) {
        if (h.a((Context) target, PERMISSION_DOLOADRESOURCENEEDSPERMISSION)) {
            target.doLoadResourceNeedsPermission();
        } else {
            if (h.a(target, PERMISSION_DOLOADRESOURCENEEDSPERMISSION)) {
                target.onShowRationale(new DoLoadResourceNeedsPermissionPermissionRequest(target));
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_DOLOADRESOURCENEEDSPERMISSION,
                        REQUEST_DOLOADRESOURCENEEDSPERMISSION);
            }
        }
    }

    static void onRequestPermissionsResult(LocalActivity target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DOLOADRESOURCENEEDSPERMISSION:
                // When h.a(target) is below 23 and the Context check fails, the result is reported
                // as denied without looking at grantResults.
                if (h.a(target) < 23
                        && !h.a((Context) target, PERMISSION_DOLOADRESOURCENEEDSPERMISSION)) {
                    target.onPermissionDenied();
                    return;
                }
                if (h.a(grantResults)) {
                    target.doLoadResourceNeedsPermission();
                } else {
                    // After a refusal, a false second check goes to onNeverAskAgain, a true one to
                    // onPermissionDenied.
                    if (!h.a(target, PERMISSION_DOLOADRESOURCENEEDSPERMISSION)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class DoLoadResourceNeedsPermissionPermissionRequest implements
            g {

        /**
         * Held weakly so a pending rationale request does not keep the activity alive; proceed and
         * cancel do nothing once it has been collected.
         */
        private final WeakReference<LocalActivity> weakTarget;

        private DoLoadResourceNeedsPermissionPermissionRequest(LocalActivity target) {
            this.weakTarget = new WeakReference(target);
        }

        @Override
        public void proceed() {
            LocalActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            // Same request code as the direct request, so the answer comes back through the same
            // result branch.
            ActivityCompat.requestPermissions(target, PERMISSION_DOLOADRESOURCENEEDSPERMISSION,
                    REQUEST_DOLOADRESOURCENEEDSPERMISSION);
        }

        @Override
        public void cancel() {
            LocalActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onPermissionDenied();
        }
    }
}
