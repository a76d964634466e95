/*
 * Tests AdLoader.load under Robolectric. Each null argument is refused with its own message, and a
 * call off the main thread throws without calling back. Otherwise the ad reaches the callback on
 * the calling thread or on another thread, depending on av.i and the ht.ta registry flag. The
 * shared callback records the ad and its thread, then counts down a latch so a test can wait for
 * delivery on another thread. flagsOff puts both static flags back to false after each test so
 * they do not carry into the next one.
 */
package app.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.internal.ads.av;
import com.google.android.gms.internal.ads.ht;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import flags.FlagRegistry;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdRequest request = new AdRequest.Builder().build();
    private final AtomicReference<Object> loaded = new AtomicReference<>();
    private final AtomicReference<Thread> loadedOn = new AtomicReference<>();
    /**
     * The latch starts at one and only the callback counts it down. A count still at one therefore
     * proves the callback never ran.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private final LoadCallback callback = new LoadCallback() {
        @Override
        public void onAdLoaded(Object ad) {
            loaded.set(ad);
            loadedOn.set(Thread.currentThread());
            done.countDown();
        }
    };

    @After
    public void flagsOff() {
        av.i.set(false);
        FlagRegistry.getInstance().set(ht.ta, false);
    }

    @Test
    public void refusesANullArgumentWithItsMessage() {
        // Each call passes one null and three valid arguments, so each message pins down which
        // argument was checked.
        assertEquals("Context cannot be null.", assertThrows(NullPointerException.class,
                () -> AdLoader.load(null, "unit", request, callback)).getMessage());
        assertEquals("AdUnitId cannot be null.", assertThrows(NullPointerException.class,
                () -> AdLoader.load(context, null, request, callback)).getMessage());
        assertEquals("AdRequest cannot be null.", assertThrows(NullPointerException.class,
                () -> AdLoader.load(context, "unit", null, callback)).getMessage());
        assertEquals("LoadCallback cannot be null.", assertThrows(NullPointerException.class,
                () -> AdLoader.load(context, "unit", request, null)).getMessage());
    }

    @Test
    public void refusesToRunOffTheMainThread() throws InterruptedException {
        AtomicReference<Throwable> thrown = new AtomicReference<>();
        Thread worker = new Thread(() -> {
            try {
                AdLoader.load(context, "unit", request, callback);
            } catch (Throwable t) {
                thrown.set(t);
            }
        });
        worker.start();
        // Joining before the asserts makes sure the worker has finished and set thrown. The worker
        // is a plain thread with no main looper.
        worker.join();
        assertTrue(thrown.get() instanceof IllegalStateException);
        assertEquals("#008 Must be called on the main UI thread.", thrown.get().getMessage());
        assertEquals(1, done.getCount());
    }

    @Test
    public void deliversTheAdInlineWhileTheFlagsAreOff() {
        // With both flags off, the callback has already run by the time load returns, so no
        // waiting is needed. The delivered ad is itself an AdLoader.
        AdLoader.load(context, "unit", request, callback);
        assertTrue(loaded.get() instanceof AdLoader);
        assertSame(Thread.currentThread(), loadedOn.get());
    }

    @Test
    public void deliversTheAdThroughInterstitialLoadTaskWhenTheFlagsAreOn() throws InterruptedException {
        av.i.set(true);
        FlagRegistry.getInstance().set(ht.ta, true);
        AdLoader.load(context, "unit", request, callback);
        // Delivery happens on another thread here, so the test waits up to five seconds on the
        // latch rather than checking at once.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertTrue(loaded.get() instanceof AdLoader);
        assertNotSame(Thread.currentThread(), loadedOn.get());
    }
}
