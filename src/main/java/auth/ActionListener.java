package auth;

/**
 * Callbacks for a discarded choice, a dismissal without a reward and an earned reward.
 */
public interface ActionListener {
    void onDiscard();
    void onDismissed();
    void onRewardEarned();
}
