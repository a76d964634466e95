package auth;

/**
 * Callbacks for a primary action, a secondary action and cancellation.
 */
public interface ActionListener {
    void onPrimary();
    void onSecondary();
    void onCancel();
}
