/*
 * Supplies the text, items, custom view and click handlers that createAlertDialog turns into a
 * dialog; a null getter omits that part.
 */
package app.editor;

import android.content.DialogInterface;
import android.view.View;

import java.util.List;

public interface AlertSetter {
    String getMessage();

    String getTitle();

    List getItems();

    View getCustomView();

    String getPositiveButtonText();
    String getNegativeButtonText();

    void onClick(DialogInterface dialog, int which);

    void onNegativeClick(DialogInterface dialog, int which);
}
