package auth;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.prilanix.handwriter.ui.EditorActivity;

import java.util.Map;

import texts.TextItem;

/**
 * Holds the editor views and state captured at creation, then hands them with the clicked view to
 * EditorActivity.confirmTextEditEntry on every click.
 */
public final class EditorClickListener implements View.OnClickListener {
    public final EditorActivity editor;
    public final ImageView penButton;
    public final ImageView eraserButton;
    public final ImageView highlightButton;
    public final ConstraintLayout toolbarLayout;
    public final EditText textInput;
    /**
     * Raw Map, so key and value types are not checked here.
     */
    public final Map toolsByTag;
    public final TextItem toolState;
    public final RelativeLayout canvasLayout;

    public EditorClickListener( EditorActivity editor, ImageView penButton, ImageView eraserButton, ImageView highlightButton, ConstraintLayout toolbarLayout, EditText textInput, Map toolsByTag, TextItem toolState, RelativeLayout canvasLayout) {
        this.editor = editor;
        this.penButton = penButton;
        this.eraserButton = eraserButton;
        this.highlightButton = highlightButton;
        this.toolbarLayout = toolbarLayout;
        this.textInput = textInput;
        this.toolsByTag = toolsByTag;
        this.toolState = toolState;
        this.canvasLayout = canvasLayout;
    }

    @Override
    public final void onClick( View it) {
         // All work happens in the static method; this class only binds its arguments.
         EditorActivity.confirmTextEditEntry( editor, penButton, eraserButton, highlightButton, toolbarLayout, textInput, toolsByTag, toolState, canvasLayout, it);
    }
}
