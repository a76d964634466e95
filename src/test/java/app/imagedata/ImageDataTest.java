/*
 * Tests ImageData as a Parcelable and as a value type, and DiagramViewModel storing ImageData rows
 * by page. The parcel test sets every field, writes the object, reads it back, and compares each
 * getter and then the whole object. The view model test observes two pages forever and waits
 * through AppState.await for each insert, replace and delete. Each change must show up in the
 * LiveData of the right page. AppState.reset runs before and after each test so the database
 * singleton and other static state start fresh.
 */
package app.imagedata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Parcel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.database.diagrams.DiagramViewModel;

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
public class ImageDataTest {

    @Before
    @After
    public void resetDatabase() throws Exception {
        // Resetting on both sides keeps a database left open by this class from leaking into the
        // next class, and the reverse.
        AppState.reset();
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        // the ten-argument constructor (B9): four ids in declared order, btnEditId and tempScaleFactor defaulted
        ImageData data = new ImageData("a.png", 1.5f, 2.5f, 3, 0.75f, true, 11, 12, 13, 14);
        // The defaults 1 and 1.0 are checked first. Setting them to 15 and 1.25 then proves the
        // parcel carries values that the constructor does not take.
        assertEquals(1, data.getBtnEditId());
        assertEquals(1.0f, data.getTempScaleFactor(), 0f);
        data.setBtnEditId(15);
        data.setTempScaleFactor(1.25f);

        Parcel parcel = Parcel.obtain();
        data.writeToParcel(parcel, 0);
        // Reading must start at position 0, where writing began; otherwise createFromParcel would
        // start reading after the written data.
        parcel.setDataPosition(0);
        ImageData copy = ImageData.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("a.png", copy.getImagePath());
        assertEquals(1.5f, copy.getXCoordinate(), 0f);
        assertEquals(2.5f, copy.getYCoordinate(), 0f);
        assertEquals(3, copy.getPageNo());
        assertEquals(0.75f, copy.getScaleFactor(), 0f);
        assertTrue(copy.isChecked());
        assertEquals(11, copy.getImageId());
        assertEquals(12, copy.getDiaContainerId());
        assertEquals(13, copy.getBtncnfId());
        assertEquals(14, copy.getBtnResizeId());
        assertEquals(15, copy.getBtnEditId());
        assertEquals(1.25f, copy.getTempScaleFactor(), 0f);
        assertEquals(data, copy);
    }

    @Test
    public void equalsAndHashCodeAgree() {
        ImageData a = new ImageData("a.png", 1f, 2f, 3, 1f, false);
        ImageData b = new ImageData("a.png", 1f, 2f, 3, 1f, false);
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // Only imageId differs, which shows it takes part in both equals and hashCode. The unequal
        // hashes hold for these two values; hashCode in general does not promise that.
        b.setImageId(7);
        assertNotEquals(a, b);
        assertNotEquals(a.hashCode(), b.hashCode());
    }

    @Test
    public void diagramViewModelStoresRowsPerPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DiagramViewModel viewModel = new ViewModelProvider.AndroidViewModelFactory(app).create(DiagramViewModel.class);
        ImageData a = new ImageData("a.png", 1f, 2f, 1, 1f, false);
        ImageData b = new ImageData("b.png", 3f, 4f, 1, 2f, true);
        ImageData c = new ImageData("c.png", 5f, 6f, 2, 1f, false);
        // movedA keeps a's path and page but has a new position, scale and checked flag. Page 1
        // then holds movedA and b, so the row with a's path is replaced rather than added.
        ImageData movedA = new ImageData("a.png", 9f, 8f, 1, 1.5f, true);
        LiveData<List<ImageData>> page1 = viewModel.getDiagramsForPage(1);
        LiveData<List<ImageData>> page2 = viewModel.getDiagramsForPage(2);
        AtomicReference<List<ImageData>> rows1 = new AtomicReference<>();
        AtomicReference<List<ImageData>> rows2 = new AtomicReference<>();
        page1.observeForever(rows1::set);
        page2.observeForever(rows2::set);

        viewModel.insert(a);
        viewModel.insertAll(Arrays.asList(b, c));
        await(rows1, a, b);
        await(rows2, c);

        viewModel.insert(movedA);
        await(rows1, movedA, b);

        viewModel.delete(b);
        await(rows1, movedA);

        // Only page 1 is cleared; c stays on page 2.
        viewModel.deleteForPage(1);
        await(rows1);
        await(rows2, c);
    }

    // Room works on its own threads and posts LiveData values to the main looper.
    static void await(AtomicReference<List<ImageData>> rows, ImageData... expected) throws InterruptedException {
        // Rows are compared as sets, so their order does not matter. The size check catches
        // duplicate rows that a set alone would hide.
        HashSet<ImageData> want = new HashSet<>(Arrays.asList(expected));
        AppState.await(() -> rows.get() != null && rows.get().size() == want.size() && want.equals(new HashSet<>(rows.get())));
    }
}
