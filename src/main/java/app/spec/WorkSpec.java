package app.spec;

// The work description DelayedWorkTracker schedules (after androidx.work's
// WorkSpec): an id and the time, in epoch milliseconds, of its next run.
public final class WorkSpec {
    public final String id;
    private final long nextRunTime;

    public WorkSpec(String id, long nextRunTime) {
        this.id = id;
        this.nextRunTime = nextRunTime;
    }

    public long getNextRunTime() {
        return nextRunTime;
    }
}
