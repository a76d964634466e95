/*
 * Shows a bottom sheet with confirm and discard buttons and reports the user's choice to a host
 * that implements ChoiceListener. onAttach takes the listener from the attaching context. Each
 * button sets the confirmed flag, calls its callback and then dismisses the sheet. onDismiss
 * reports a plain dismissal only while that flag is still false.
 */
package auth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;

import com.prilanix.handwriter.R;

public final class ChoiceBottomSheet extends BottomSheetDialogFragment  {

    /**
     * Companion2 has no members and can only be built inside this class, so this field is its
     * single instance.
     */
    public static final Companion2 Companion = new Companion2();

    @Override
    public void onAttach( Context context) {
        super.onAttach( context);

        // Only a context that implements ChoiceListener becomes the listener; otherwise listener
        // stays null and the null checks below skip every callback.
        if( context instanceof ChoiceListener){
            listener = ((ChoiceListener) context);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss( dialog);

        // Only report a dismissal when neither button was pressed
        if( !confirmed){
            if( listener != null)
                listener.onDismissed();
        }
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate( R.layout.sheet_choice, container, false);
        MaterialButton confirmButton = inflate.findViewById( R.id.confirm_button);
        MaterialButton discardButton = inflate.findViewById( R.id.discard_button);

        confirmButton.setOnClickListener( view -> {
                // Set before dismiss() so that the onDismiss it triggers sees true and does not
                // also fire onDismissed.
                confirmed = true;
                if( listener != null)
                    listener.onConfirm();

                dismiss();
        });
        discardButton.setOnClickListener( view -> {
                confirmed = true;
                if( listener != null)
                    listener.onDiscard();

                dismiss();
        });

       return inflate;
    }

   private ChoiceListener listener;

    /**
     * False until a button is pressed; onDismiss reads it to tell a button choice from any other
     * dismissal.
     */
    private boolean confirmed;

    public static final class Companion2 {
        private Companion2() {
        }
    }
}
