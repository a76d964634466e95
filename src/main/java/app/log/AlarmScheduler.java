package app.log;

// Stand-in for the delayed-runnable scheduler DelayedWorkTracker uses (after androidx.work's
// RunnableScheduler).
public interface AlarmScheduler {
    void schedule(long delayMs, Runnable runnable);

    void cancel(Runnable runnable);
}
