package app.work;

import app.spec.WorkSpec;

// What DelayedWorkTracker hands due work to (after androidx.work's Scheduler).
public interface WorkLauncher {
    void schedule(WorkSpec workSpec);
}
