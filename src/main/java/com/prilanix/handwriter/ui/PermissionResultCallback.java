/*
 * Links CreatePdfActivity's permission request to its outcome. A grant runs saveAsPdf. A refusal
 * opens a PermissionErrorDialog, made non-cancelable, that reuses this callback's activity and
 * permissions.
 */
package com.prilanix.handwriter.ui;

import app.editor.AlertDialogKt;
import app.editor.FontStore;

class PermissionResultCallback implements FontStore.PermissionCallback {
    final String[] permissions;
    final CreatePdfActivity activity;
    PermissionResultCallback(CreatePdfActivity activity, String[] permissions){
        this.activity = activity;
        this.permissions = permissions;
    }
    @Override
    public void onGranted() {
        activity.saveAsPdf();
    }
    @Override
    public void onDenied(Exception e) {
        AlertDialogKt.createAlertDialog(activity,new PermissionErrorDialog(this)).setCancelable(false);
    }
}
