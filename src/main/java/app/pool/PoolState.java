package app.pool;

// The state a FactoryPools.Poolable object carries: whether it sits released in
// its pool.
public class PoolState {
    private volatile boolean isReleased;

    public void setReleased(boolean isReleased) {
        this.isReleased = isReleased;
    }

    public boolean isReleased() {
        return isReleased;
    }
}
