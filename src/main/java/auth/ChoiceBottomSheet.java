package auth;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.b_2;
import com.google.android.material.button.MaterialButton;

import res.IdRes;
import res.LayoutRes;

public final class ChoiceBottomSheet extends b_2  {

    public static final Companion2 Companion = new Companion2();

    @Override
    public void n0( Context context) {
        super.n0( context);

        // The listener is taken only from a context implementing ChoiceListener; otherwise every
        // callback is skipped.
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
    public View u0( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate( LayoutRes.sheet_choice, container, false);
        MaterialButton confirmButton = inflate.findViewById( IdRes.confirm_button);
        MaterialButton discardButton = inflate.findViewById( IdRes.discard_button);

        confirmButton.setOnClickListener( view -> {
                // Set before the callback so a later onDismiss does not also report onDismissed.
                confirmed = true;
                if( listener != null)
                    listener.onConfirm();

                N1();
        });
        discardButton.setOnClickListener( view -> {
                // Discard counts as a choice too, so onDismissed is not reported afterwards.
                confirmed = true;
                if( listener != null)
                    listener.onDiscard();

                N1();
        });

       return inflate;
    }

   private ChoiceListener listener;

    private boolean confirmed;

    public static final class Companion2 {
        private Companion2() {
        }
    }
}
