/*
 * Callbacks a ChoiceBottomSheet host receives for discard, dismissal without choice, and confirm.
 */
package auth;

public interface ChoiceListener {
        void onDiscard();
        void onDismissed();

        void onConfirm();
    }
