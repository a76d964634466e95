package app.work;

import app.log.AlarmScheduler;
import app.log.Logger;
import app.spec.WorkSpec;

import java.util.HashMap;
import java.util.Map;

/**
 * Schedules and cancels delayed work.
 */
public class DelayedWorkTracker {
    static final String TAG = Logger.createTag("DelayedWorkTracker");
    final WorkLauncher launcher;
    private final AlarmScheduler alarms;
    private final Map runnables;
    public DelayedWorkTracker(WorkLauncher launcher, AlarmScheduler alarms) {
        this.launcher = launcher;
        this.alarms = alarms;
        runnables = new HashMap();
    }

    /**
     * Schedules the work to run at its next run time, replacing any earlier schedule for it.
     */
    public void schedule(final WorkSpec workSpec) {
        // Removing the old runnable before cancelling leaves at most one pending alarm per work
        // id, so scheduling the same work again replaces it rather than adding a second run.
        Runnable workRunnable = (Runnable) runnables.remove(workSpec.id);
        if (workRunnable != null) {
            alarms.cancel(workRunnable);
        }
        workRunnable = new Runnable() {
            @Override
            public void run() {
                Logger.get().log(TAG, String.format("Scheduling work %s", workSpec.id));
                launcher.schedule(workSpec);
            }
        };
        runnables.put(workSpec.id, workRunnable);
        long now = System.currentTimeMillis();
        // The delay is zero or negative when the next run time has already passed. For example, a
        // next run of 10000 with now at 7000 gives a delay of 3000 ms.
        long delay = workSpec.getNextRunTime() - now;
        alarms.schedule(delay, workRunnable);
    }

    /**
     * Cancels any work that may have been scheduled previously.
     */
    public void cancel(String workSpecId) {
        // An id with nothing scheduled is a no-op.
        Runnable runnable = (Runnable) runnables.remove(workSpecId);
        if (runnable != null) {
            alarms.cancel(runnable);
        }
    }
}
