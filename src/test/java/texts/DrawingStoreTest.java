/*
 * Robolectric test that a DrawingStore keeps text items per page. It observes page 1 through
 * LiveData, then inserts, replaces and deletes items, each time waiting until the observed rows
 * equal the expected set. AppState.reset runs before and after each test, so tests do not see each
 * other's rows.
 */
package texts;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.prilanix.handwriter.AppState;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawingStoreTest {

    @Before
    @After
    public void resetDatabase() throws Exception {
        AppState.reset();
    }

    @Test
    public void textsAreStoredPerPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DrawingStore store = new ViewModelProvider.AndroidViewModelFactory(app).create(DrawingStore.class);
        // view ids are not stored: rows come back with 0
        TextItem a = new TextItem("1700000001000", "hello", 10f, 20f, 1, 1f, 5, 6, 7);
        TextItem storedA = new TextItem("1700000001000", "hello", 10f, 20f, 1, 1f, 0, 0, 0);
        // The fifth argument is the page: b is on page 2, so page 1 must not show it.
        TextItem b = new TextItem("1700000002000", "other page", 1f, 2f, 2, 1f, 0, 0, 0);
        // Same timestamp as a, so inserting it replaces a's row instead of adding one.
        TextItem movedA = new TextItem("1700000001000", "hello again", 30f, 40f, 1, 1.5f, 0, 0, 0);
        LiveData<List<TextItem>> page1 = store.getTextsForPage(1);
        AtomicReference<List<TextItem>> rows = new AtomicReference<>();
        // observeForever needs no lifecycle owner; every list the LiveData posts lands in rows.
        page1.observeForever(rows::set);

        store.insert(a);
        store.insert(b);
        await(rows, storedA);
        // The stored row's item id is a's timestamp string.
        assertEquals(a.getTimestamp(), rows.get().get(0).getItemId());

        store.insert(movedA);
        await(rows, movedA);

        store.delete(movedA);
        // With nothing expected, this waits for an empty list.
        await(rows);
    }

    // Room works on its own threads and posts LiveData values to the main looper.
    static void await(AtomicReference<List<TextItem>> rows, TextItem... expected) throws InterruptedException {
        HashSet<TextItem> want = new HashSet<>(Arrays.asList(expected));
        // The null check covers the time before the first posted value. Rows are compared as a
        // set, so order is ignored, while the size check still catches a duplicated row.
        AppState.await(() -> rows.get() != null && rows.get().size() == want.size() && want.equals(new HashSet<>(rows.get())));
    }
}
