package app.log;

// The delayed-runnable scheduler DelayedWorkTracker uses (after androidx.work's
// RunnableScheduler).
public interface AlarmScheduler {
    void schedule(long delayMs, Runnable runnable);

    void cancel(Runnable runnable);
}
