/*
 * Runs the audio-recording permission flow in front of TelecontrollerActivity.speak(status). When
 * speakWithCheck cannot speak at once, it stores a SpeakPermissionRequest in the static
 * PENDING_SPEAK, which carries the status across the system dialog. onRequestPermissionsResult for
 * code 1 then either calls grant on it to speak with that status, or reports never-ask-again or
 * denial, and clears the slot.
 */
package com.baidu.roocontroller.activity;

import a.a.b;
import a.a.h;

import android.content.Context;
import android.support.v4.app.ActivityCompat;

import java.lang.ref.WeakReference;

final class TelecontrollerActivityPermissionsDispatcher {

    private static final int REQUEST_SPEAK = 1;
    private static final String[] PERMISSION_SPEAK =
            new String[] {"android.permission.RECORD_AUDIO"};

    /**
     * Only one pending request is held: a second speakWithCheck before the result arrives replaces
     * the first, so the later status is the one spoken.
     */
    private static b PENDING_SPEAK;

    private TelecontrollerActivityPermissionsDispatcher() {

    }

    static void speakWithCheck(TelecontrollerActivity target, int status) {
        if (h.a((Context) target, PERMISSION_SPEAK)) {
            target.speak(status);
        } else {
            // Stored before either branch so that the rationale path and the direct request both
            // find it when the result arrives.
            PENDING_SPEAK = new SpeakPermissionRequest(target, status);
            if (h.a(target, PERMISSION_SPEAK)) {
                target.onShowRationale(PENDING_SPEAK);
            } else {
                ActivityCompat.requestPermissions(target, PERMISSION_SPEAK,
                        REQUEST_SPEAK);
            }
        }
    }

    static void onRequestPermissionsResult(TelecontrollerActivity target, int requestCode,
            int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SPEAK:
                if (h.a(target) < 23
                        && !h.a((Context) target, PERMISSION_SPEAK)) {
                    target.onPermissionDenied();
                    return;
                }
                if (h.a(grantResults)) {
                    // The null check covers a result that arrives with no stored request, such as
                    // one already cleared by an earlier result.
                    if (PENDING_SPEAK != null) {
                        PENDING_SPEAK.grant();
                    }
                } else {
                    if (!h.a(target, PERMISSION_SPEAK)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onPermissionDenied();
                    }
                }
                // Cleared on every outcome past the early return; the early-denied path returns
                // above and leaves the stored request in place.
                PENDING_SPEAK = null;
                break;
            default:
                break;
        }
    }

    private static final class SpeakPermissionRequest implements b {

        private final WeakReference<TelecontrollerActivity> weakTarget;

        /**
         * Captured when the request is made and passed to speak when grant runs.
         */
        private final int status;

        private SpeakPermissionRequest(TelecontrollerActivity target, int status) {
            this.weakTarget = new WeakReference(target);
            this.status = status;
        }

        @Override
        public void proceed() {
            TelecontrollerActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            ActivityCompat.requestPermissions(target, PERMISSION_SPEAK, REQUEST_SPEAK);
        }

        @Override
        public void cancel() {
            TelecontrollerActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.onPermissionDenied();
        }

        @Override
        public void grant() {
            TelecontrollerActivity target = weakTarget.get();
            if (target == null) {
                return;
            }
            target.speak(status);
        }
    }
}
