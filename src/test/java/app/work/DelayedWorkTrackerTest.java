/*
 * Tests DelayedWorkTracker with a fake AlarmScheduler. Scheduling a WorkSpec asks for one delayed
 * runnable, and running that runnable passes the spec to the launcher. A second spec with the same
 * id replaces the pending one, and cancel by id removes it. FakeAlarms keeps runnables with their
 * delays in insertion order and runs them only in runAll, so each test decides when work fires.
 * launched collects every spec the tracker launches.
 */
package app.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.log.AlarmScheduler;
import app.spec.WorkSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DelayedWorkTrackerTest {

    /** Keeps pending runnables with their delays; a test runs them by hand. */
    static final class FakeAlarms implements AlarmScheduler {
        final Map<Runnable, Long> pending = new LinkedHashMap<>();

        @Override
        public void schedule(long delayMs, Runnable runnable) {
            pending.put(runnable, delayMs);
        }

        @Override
        public void cancel(Runnable runnable) {
            pending.remove(runnable);
        }

        void runAll() {
            // The runnables are copied and the map cleared before any of them runs. A runnable
            // that schedules or cancels during its run then changes the fresh map rather than the
            // one being iterated.
            List<Runnable> due = new ArrayList<>(pending.keySet());
            pending.clear();
            for (Runnable r : due) r.run();
        }
    }

    private final FakeAlarms alarms = new FakeAlarms();
    private final List<WorkSpec> launched = new ArrayList<>();
    private final DelayedWorkTracker tracker = new DelayedWorkTracker(launched::add, alarms);

    @Test
    public void scheduleLaunchesAfterDelay() {
        WorkSpec spec = new WorkSpec("a", System.currentTimeMillis() + 5000);
        tracker.schedule(spec);

        assertEquals(1, alarms.pending.size());
        long delay = alarms.pending.values().iterator().next();
        // The spec's time is taken just before scheduling, so the delay comes out at 5000 ms minus
        // the elapsed time. The 4000 lower bound leaves room for a slow run.
        assertTrue("delay " + delay, delay > 4000 && delay <= 5000);
        assertTrue(launched.isEmpty());

        alarms.runAll();
        assertEquals(1, launched.size());
        assertSame(spec, launched.get(0));
    }

    @Test
    public void schedulingSameIdReplacesPendingRun() {
        tracker.schedule(new WorkSpec("a", System.currentTimeMillis() + 5000));
        WorkSpec again = new WorkSpec("a", System.currentTimeMillis() + 1000);
        tracker.schedule(again);

        // One runnable is pending, and running it launches the second spec, so the earlier 5000 ms
        // run was dropped.
        assertEquals(1, alarms.pending.size());
        alarms.runAll();
        assertEquals(1, launched.size());
        assertSame(again, launched.get(0));
    }

    @Test
    public void cancelRemovesPendingRun() {
        tracker.schedule(new WorkSpec("a", System.currentTimeMillis() + 5000));
        tracker.schedule(new WorkSpec("b", System.currentTimeMillis() + 5000));
        tracker.cancel("a");
        // Cancelling an id with nothing scheduled is accepted and leaves "b" pending.
        tracker.cancel("unknown");

        assertEquals(1, alarms.pending.size());
        alarms.runAll();
        assertEquals(1, launched.size());
        assertEquals("b", launched.get(0).id);
    }
}
