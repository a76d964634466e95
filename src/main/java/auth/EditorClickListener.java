/*
 * Captures the views and state of one text edit entry so that a click can hand them all to
 * EditorActivity.confirmTextEditEntry. The constructor only stores its arguments, and onClick
 * forwards them unchanged with the clicked view, doing no work of its own. Any change to that
 * static method's parameter list needs the same change here.
 */
package auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilanix.handwriter.ui.EditorActivity;

import java.util.Map;

import texts.TextItem;

public final class EditorClickListener implements View.OnClickListener {
    public final EditorActivity editor;
    public final ImageView confirmButton;
    public final ImageView deleteButton;
    public final ImageView resizeButton;
    public final ConstraintLayout blockLayout;
    public final EditText textInput;
    /**
     * Raw Map, passed through untouched to the editor method.
     */
    public final Map scales;
    public final TextItem textItem;
    public final RelativeLayout overlay;

    public EditorClickListener( EditorActivity editor, ImageView confirmButton, ImageView deleteButton, ImageView resizeButton, ConstraintLayout blockLayout, EditText textInput, Map scales, TextItem textItem, RelativeLayout overlay) {
        this.editor = editor;
        this.confirmButton = confirmButton;
        this.deleteButton = deleteButton;
        this.resizeButton = resizeButton;
        this.blockLayout = blockLayout;
        this.textInput = textInput;
        this.scales = scales;
        this.textItem = textItem;
        this.overlay = overlay;
    }

    @Override
    public final void onClick( View it) {
         // The clicked view goes last, after the captured fields, in the order the static method
         // declares.
         EditorActivity.confirmTextEditEntry( editor, confirmButton, deleteButton, resizeButton, blockLayout, textInput, scales, textItem, overlay, it);
    }
}
