/*
 * Builds an AlertDialog from what an AlertSetter supplies, shows it at once and leaves out each
 * part whose getter returns null. A custom view is wrapped in a FrameLayout with margins. A list
 * of items replaces the positive and negative buttons, and clicks are routed back to the setter's
 * two callbacks.
 */
package app.editor;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import java.util.List;

public abstract class AlertDialogKt {
    public static final AlertDialog createAlertDialog(Context context, AlertSetter alertSetter) {
        String message = alertSetter.getMessage();
        String title = alertSetter.getTitle();
        FrameLayout container = new FrameLayout(context);
        // Full width and wrapping height, so the margins set below keep the custom view off the
        // dialog's left, right and top edges.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 50;  // Left margin in pixels
        params.rightMargin = 50; // Right margin in pixels
        params.topMargin = 30;   // Top margin in pixels

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (message != null) {
            builder.setMessage((CharSequence) message);
        }
        View view = alertSetter.getCustomView();
        if(view != null) {
            view.setLayoutParams(params);
            container.addView(view);
            builder.setView(container);
        }
        if (title != null) {
            builder.setTitle((CharSequence) title);
        }

        List items = alertSetter.getItems();
        // AlertDialog.Builder.setItems returns the builder, never null, so buttons are added only
        // when getItems returns null; a non-null list shows items and no buttons. Items are copied
        // into a String array, so a list holding non-strings throws ArrayStoreException.
        if(items == null || builder.setItems((CharSequence[]) items.toArray(new String[0]), (dialog, which) -> onItemClick(alertSetter, dialog, which)) == null) {
            String positiveText = alertSetter.getPositiveButtonText();
            if (positiveText != null) {
                builder.setPositiveButton((CharSequence) positiveText, (dialog, which) -> onPositiveClick(alertSetter, dialog, which));
            }
            String negativeText = alertSetter.getNegativeButtonText();
            if (negativeText != null) {
                builder.setNegativeButton((CharSequence) negativeText, (dialog, which) -> onNegativeClick(alertSetter, dialog, which));
            }
        }
        AlertDialog alertDialog =  builder.create();

        // show runs before returning, so callers get a dialog that is already visible.
        alertDialog.show();
        return alertDialog;
    }

    /**
     * Item taps and the positive button both reach alertSetter.onClick; which tells them apart,
     * being the item position for items and DialogInterface.BUTTON_POSITIVE for the button.
     */
    private static final void onItemClick(AlertSetter alertSetter, DialogInterface dialog, int which) {
        alertSetter.onClick(dialog, which);
    }

    private static final void onPositiveClick(AlertSetter alertSetter, DialogInterface dialog, int which) {
        alertSetter.onClick(dialog, which);
    }

    /**
     * Only the negative button is routed to onNegativeClick.
     */
    private static final void onNegativeClick(AlertSetter alertSetter, DialogInterface dialog, int which) {
        alertSetter.onNegativeClick(dialog, which);
    }
}
