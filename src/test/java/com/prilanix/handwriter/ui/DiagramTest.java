/*
 * Drives diagrams from the editor's add-diagram control, through cropping and editing in
 * DiagramActivity, back onto page 1 of the editor. Tests run CropActivity for real and feed its
 * result back to DiagramActivity, check pixel colours after each filter and adjustment, and read
 * rows for a page from the app database. Placed diagrams are boxes inside the editor's overlay
 * whose child count shows their state: 4 while unlocked and 2 once confirmed. `placed` waits for
 * that state and `drag` moves a box with a down-move-up touch sequence.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;
import com.prilanix.handwriter.database.AppDatabase;
import com.prilanix.handwriter.database.diagrams.DiagramViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.editor.EditorStore;
import app.imagedata.ImageData;
import crop.CropActivity;

/** Diagrams: from the editor's add-diagram control through DiagramActivity and back onto page 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiagramTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void onPageOne() throws Exception {
        AppState.reset();
        EditorStore.getInstance(app).addPage();
        EditorStore.getInstance(app).setCurrentPage(1);
    }

    @Test
    public void pickedImageIsCroppedFilteredAdjustedAndSavedForThePage() throws Exception {
        File picked = new File(app.getDir("picked", 0), "photo.png");
        // A solid 2048×1024 image in rgb(200, 100, 50), which is 0xffc86432, so every pixel
        // checked below starts from a known colour.
        write(picked, 2048, 1024, Color.rgb(200, 100, 50));
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        editor.findViewById(R.id.add_diagram_button).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals("image/*", pick.intent.getType());
        // Stands in for the picker: returns the picked file's uri to the editor's pending request.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent open = shadowOf(editor).getNextStartedActivity();
        // The page number comes from the page selected in @Before.
        assertEquals(1, open.getIntExtra("pageNo", -1));
        assertTrue(editor.isFinishing());

        DiagramActivity diagram = crop(open);
        // Takes the first entry of the files directory, so the test relies on the crop's saved
        // copy being the only file there.
        File saved = new File(app.getFilesDir(), app.getFilesDir().list()[0]);
        assertTrue(saved.getName(), saved.getName().matches("\\d{10}\\.jpg"));
        ImageView shown = diagram.findViewById(R.id.image_view);
        assertEquals(1024, bitmap(shown).getWidth()); // downsampled towards 512
        assertEquals(0xffc86432, bitmap(shown).getPixel(0, 0));
        BottomNavigationView tabs = diagram.findViewById(R.id.bottom_navigation);
        tabs.setSelectedItemId(R.id.crop); // crops the saved copy again
        // peek leaves the request queued, so runCrop below can take the same crop request.
        assertEquals(Uri.fromFile(saved), shadowOf(diagram).peekNextStartedActivityForResult().intent.getParcelableExtra("crop.InputUri"));
        Thread.sleep(1000); // a user spends a while in the crop screen; names are <seconds>.jpg
        runCrop(diagram);
        diagram.findViewById(R.id.first_filter_button).performClick();
        assertEquals(0xff7c7c7c, bitmap(shown).getPixel(0, 0)); // grey
        diagram.findViewById(R.id.fourth_filter_button).performClick();
        // Each channel is 255 minus the original: 255−200 = 55 (0x37), 255−100 = 155 (0x9b),
        // 255−50 = 205 (0xcd).
        assertEquals(0xff379bcd, bitmap(shown).getPixel(0, 0)); // negative of the original, not of the grey
        tabs.setSelectedItemId(R.id.adjust);
        assertEquals(View.GONE, diagram.findViewById(R.id.filters_layout).getVisibility());
        ((SeekBar) diagram.findViewById(R.id.seek_bar)).setProgress(5);
        // Each channel sits 12 above the negative, e.g. 0x37 to 0x43; the change may land after
        // setProgress returns, so the test waits for it.
        AppState.await(() -> bitmap(shown).getPixel(0, 0) == 0xff43a7d9); // 0.05 brighter
        ((SeekBar) diagram.findViewById(R.id.seek_bar)).setProgress(2);
        // Each channel then drops by 5 from the brightened value, e.g. 0x43 to 0x3e.
        AppState.await(() -> bitmap(shown).getPixel(0, 0) == 0xff3ea2d4); // then 0.02 darker
        tabs.setSelectedItemId(R.id.filter);
        // Switching tabs shows one set of controls and hides the other.
        assertEquals(View.GONE, diagram.findViewById(R.id.seek_bar).getVisibility());

        diagram.findViewById(R.id.save_button).performClick();
        // Saving is asynchronous; the test waits until page 1 has a row.
        AppState.await(() -> !stored(1).isEmpty());
        String name = stored(1).get(0).getImagePath();
        // The saved file's pixel matches the last shown colour, so the filter and the adjustment
        // were both written out.
        assertEquals(0xff3ea2d4, BitmapFactory.decodeFile(new File(app.getFilesDir(), name).getPath()).getPixel(0, 0));
        Intent back = shadowOf(diagram).getNextStartedActivity();
        assertTrue(diagram.isFinishing());
        RelativeLayout overlay = Robolectric.buildActivity(EditorActivity.class, back).setup().get().findViewById(R.id.diagram_overlay);
        placed(overlay, 4); // unconfirmed: delete, image, confirm, resize
    }

    @Test
    public void placedDiagramIsMovedResizedConfirmedEditedKeptAndDeleted() throws Exception {
        // Only the page-1 row's image file exists; the page-0 row is never shown, so its file is
        // not needed.
        write(new File(app.getFilesDir(), "1700000000.jpg"), 64, 64, Color.BLUE);
        DiagramViewModel diagrams = new ViewModelProvider.AndroidViewModelFactory(app).create(DiagramViewModel.class);
        // The getters below show these arguments as file name, x, y, page, scale and checked flag;
        // x = 10 and y = 20 are the starting point for the arithmetic that follows.
        diagrams.insert(new ImageData("1700000000.jpg", 10f, 20f, 1, 1f, false));
        diagrams.insert(new ImageData("1700000001.jpg", 0f, 0f, 0, 1f, false)); // page 0: not shown
        ActivityController<EditorActivity> page = Robolectric.buildActivity(EditorActivity.class).setup();
        RelativeLayout overlay = page.get().findViewById(R.id.diagram_overlay);
        ViewGroup box = placed(overlay, 4);
        drag(box, 50, 30);
        // Child 3 is the resize handle; a single move event is enough to change the box's scale.
        box.getChildAt(3).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 600, 0, 0));
        AppState.await(() -> true);
        float scale = box.getScaleX();
        assertNotEquals(1f, scale, 0.01f);
        box.getChildAt(2).performClick(); // confirm: locked with only the edit button
        box = placed(overlay, 2);
        assertTrue(stored(1).get(0).isChecked());
        // x is 10 plus the 50 dragged.
        assertEquals(60f, stored(1).get(0).getXCoordinate(), 0f);
        assertEquals(scale, stored(1).get(0).getScaleFactor(), 0f);

        box.getChildAt(1).performClick(); // edit: unlocked again
        box = placed(overlay, 4);
        drag(box, 20, 20);
        page.pause().stop().destroy(); // leaving keeps the new place
        // x is 60 plus the second drag of 20, giving 80. The row is written asynchronously after
        // the editor is destroyed.
        AppState.await(() -> !stored(1).isEmpty() && stored(1).get(0).getXCoordinate() == 80f && stored(1).get(0).isChecked());
        RelativeLayout reopened = Robolectric.buildActivity(EditorActivity.class).setup().get().findViewById(R.id.diagram_overlay);
        box = placed(reopened, 2);
        // y is 20 + 30 + 20 = 70 after both drags.
        assertEquals(70f, box.getY(), 0f);
        // The stored scale is applied to the reopened box asynchronously.
        AppState.await(() -> reopened.getChildAt(0).getScaleX() == scale);

        box.getChildAt(1).performClick();
        placed(reopened, 4).getChildAt(0).performClick(); // delete
        AppState.await(() -> stored(1).isEmpty() && reopened.getChildCount() == 0);
        // Deleting touched only page 1; the page-0 row is still there.
        assertEquals(1, stored(0).size());
    }

    @Test
    public void backOrACancelledFirstCropLeavesWithoutStoring() throws Exception {
        File picked = new File(app.getDir("picked", 0), "photo.png");
        write(picked, 64, 64, Color.RED);
        Intent open = new Intent(app, DiagramActivity.class).setData(Uri.fromFile(picked)).putExtra("pageNo", 1);
        DiagramActivity cancelled = Robolectric.buildActivity(DiagramActivity.class, open).setup().get();
        // Cancelling the first crop sends the user back to the editor and finishes
        // DiagramActivity.
        shadowOf(cancelled).receiveResult(shadowOf(cancelled).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals(EditorActivity.class.getName(), shadowOf(cancelled).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cancelled.isFinishing());

        DiagramActivity diagram = crop(open);
        diagram.findViewById(R.id.back_button).performClick();
        assertEquals(EditorActivity.class.getName(), shadowOf(diagram).getNextStartedActivity().getComponent().getClassName());
        assertTrue(diagram.isFinishing());
        // Neither leaving path stored a row for page 1.
        assertTrue(stored(1).isEmpty());
    }

    @Test
    public void unreadableFileIsReported() throws Exception {
        // Registers the provider under the "denied" authority, so resolving the content uri below
        // reaches its throwing query.
        Robolectric.setupContentProvider(DeniedProvider.class, "denied");
        Robolectric.buildActivity(DiagramActivity.class, new Intent(app, DiagramActivity.class)
                .setData(Uri.parse("content://denied/photo.png"))).setup();
        assertEquals(app.getString(R.string.openFileFailed), ShadowToast.getTextOfLatestToast());
    }

    /** Opens DiagramActivity, runs the crop screen it starts (request 69) and hands its result back. */
    private static DiagramActivity crop(Intent open) {
        DiagramActivity diagram = Robolectric.buildActivity(DiagramActivity.class, open).setup().get();
        runCrop(diagram);
        return diagram;
    }

    private static void runCrop(DiagramActivity diagram) {
        IntentForResult crop = shadowOf(diagram).getNextStartedActivityForResult();
        // DiagramActivity is expected to start the crop with request code 69.
        assertEquals(69, crop.requestCode);
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop.intent).setup().get();
        // Whatever result and data the cropper set are handed back to DiagramActivity's pending
        // request.
        shadowOf(diagram).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Waits until the page shows one diagram with the given number of parts. */
    private static ViewGroup placed(RelativeLayout overlay, int parts) throws InterruptedException {
        // Both counts must match at once: exactly one box, holding exactly the expected number of
        // children.
        AppState.await(() -> overlay.getChildCount() == 1 && ((ViewGroup) overlay.getChildAt(0)).getChildCount() == parts);
        return (ViewGroup) overlay.getChildAt(0);
    }

    private static void drag(View view, float dx, float dy) {
        // The drag distance is the difference between the down and move positions; the start point
        // of 100,100 itself does not matter.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    private List<ImageData> stored(int pageNo) {
        AtomicReference<List<ImageData>> rows = new AtomicReference<>();
        // Observes the page's query with observeForever and keeps the latest list in the
        // reference; the observer is never removed.
        AppDatabase.getInstance(app).imageDataDao().getImagesByPage(pageNo).observeForever(rows::set);
        try {
            AppState.await(() -> rows.get() != null);
        } catch (InterruptedException e) {
            // Turned into an AssertionError because the caller's interface does not allow a
            // checked exception.
            throw new AssertionError(e);
        }
        return rows.get();
    }

    private static Bitmap bitmap(ImageView view) {
        // Assumes the view holds a BitmapDrawable; any other drawable throws ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    private static void write(File file, int width, int height, int color) throws Exception {
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        image.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoding gives back the exact fill colour.
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A provider that refuses access, as for a picked file the app may not read. */
    public static class DeniedProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Every query throws SecurityException, which DiagramActivity must report as a failed
         * open; the other methods do nothing.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { throw new SecurityException("denied"); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
