/*
 * Describes the dialog shown when storage permissions are refused. It has a fixed title, message
 * and button labels, and no custom view or item list. Retry asks again for the same permissions
 * held by the callback, using request code 123, and Return back closes CreatePdfActivity.
 */
package com.prilanix.handwriter.ui;

import android.content.DialogInterface;
import android.view.View;

import androidx.core.app.ActivityCompat;

import java.util.List;

import app.editor.AlertSetter;

class PermissionErrorDialog implements AlertSetter {
    final PermissionResultCallback callback;
    PermissionErrorDialog(PermissionResultCallback callback){
        this.callback = callback;
    }

    @Override
    public String getMessage() {
        return "Storage permissions are required to create pdf";
    }

    @Override
    public String getNegativeButtonText() {
        return "Return back";
    }

    @Override
    public  View getCustomView() {
        return null;
    }

    @Override
    public  String getPositiveButtonText() {
        return "Retry";
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The result arrives in CreatePdfActivity.onRequestPermissionsResult, which passes it on
        // to its FontStore instance.
        ActivityCompat.requestPermissions(callback.activity, callback.permissions, 123);
    }

    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
        callback.activity.finish();
    }

    @Override
    public List getItems() {
        return null;
    }

    @Override
    public String getTitle() {
        return "Error!!";
    }
}
