/*
 * Tests text blocks on the editor's page 1. Before each test, a block is inserted through a
 * DrawingStore view model, and the store's page 1 list is observed into page1 so that tests can
 * read saved rows directly. openPage waits for the stored rows, builds EditorActivity and waits
 * until its text overlay holds one child per block. Views are found by ids the editor takes from
 * each block's timestamp, with the confirm and resize controls at fixed offsets, and saved results
 * are checked through stored.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.lifecycle.ViewModelProvider;

import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.editor.EditorStore;
import texts.DrawingStore;
import texts.TextItem;

/** Text blocks stored for page 1, shown and handled by EditorActivity (block ids come from the timestamp's first 10 digits). */
@RunWith(RobolectricTestRunner.class)
public class TextBlockTest {
    /**
     * Ids for the block stamped 1700000000123: its text field uses the stamp's first ten digits,
     * and its confirm and resize controls use that value plus 8 and plus 9.
     */
    private static final int TEXT = 1700000000, CONFIRM = TEXT + 8, RESIZE = TEXT + 9;
    private final Application app = RuntimeEnvironment.getApplication();
    private DrawingStore store;
    /**
     * Latest page 1 rows, replaced by the observer on each change; null until the first delivery.
     */
    private final AtomicReference<List<TextItem>> page1 = new AtomicReference<>();
    /**
     * The editor's text overlay, holding one child per block of the current page.
     */
    private RelativeLayout overlay;

    @Before
    public void storedBlocks() throws Exception {
        AppState.reset();
        // Adding a page and selecting index 1 makes the editor open on page 1, where the blocks
        // are stored.
        EditorStore.getInstance(app).addPage();
        EditorStore.getInstance(app).setCurrentPage(1);
        store = new ViewModelProvider.AndroidViewModelFactory(app).create(DrawingStore.class);
        store.insert(new TextItem("1700000000123", "hello", 10f, 20f, 1, 1f, 0, 0, 0));
        // observeForever keeps the LiveData active without a lifecycle owner, so page1 also tracks
        // rows inserted later in a test.
        store.getTextsForPage(1).observeForever(page1::set);
    }

    private EditorActivity openPage(int blocks) throws InterruptedException {
        // The stored rows are awaited first so that the editor reads all of them when it starts.
        AppState.await(() -> page1.get() != null && page1.get().size() == blocks);
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        overlay = editor.findViewById(R.id.text_overlay);
        AppState.await(() -> overlay.getChildCount() == blocks);
        return editor;
    }

    @Test
    public void storedBlockIsShownMovedResizedConfirmedAndDeleted() throws Exception {
        // One more page 1 block and one page 0 block; only the two page 1 blocks reach the
        // overlay.
        store.insert(new TextItem("1600000000000", "other", 300f, 20f, 1, 1f, 0, 0, 0));
        store.insert(new TextItem("1500000000000", "page 0", 0f, 0f, 0, 1f, 0, 0, 0));
        EditorActivity editor = openPage(2);
        EditText text = editor.findViewById(TEXT);
        assertEquals("hello", text.getText().toString());
        assertEquals(editor.getColor(R.color.text_default), text.getCurrentTextColor());
        View block = (View) text.getParent();
        // Dragging from (100,100) to (150,130) moves the block by 50 across and 30 down.
        touch(block, MotionEvent.ACTION_DOWN, 100, 100);
        touch(block, MotionEvent.ACTION_MOVE, 150, 130);
        // Pulling the resize handle far to the right raises the block's scale above 1.
        touch(editor.findViewById(RESIZE), MotionEvent.ACTION_MOVE, 1000, 0);
        AppState.await(() -> true);
        float scale = block.getScaleX();
        assertTrue(scale > 1f);
        text.setText("hello there");

        editor.findViewById(CONFIRM).performClick();
        // Confirm saves the moved block: x = 10 + 50 = 60 and y = 20 + 30 = 50, with the new scale
        // and text.
        AppState.await(() -> stored("1700000000123") != null && stored("1700000000123").getXCoordinate() == 60f);
        TextItem row = stored("1700000000123");
        assertEquals(50f, row.getYCoordinate(), 0f);
        assertEquals(scale, row.getScaleFactor(), 0f);
        assertEquals("hello there", row.getText());
        // The block's view is then rebuilt, so the text id now has a new parent, placed at x 60.
        AppState.await(() -> shown() == 2 && editor.findViewById(TEXT).getParent() != block);
        assertEquals(60f, ((View) editor.findViewById(TEXT).getParent()).getX(), 0f);

        ((ViewGroup) editor.findViewById(TEXT).getParent()).getChildAt(0).performClick(); // delete
        AppState.await(() -> page1.get().size() == 1);
        AppState.await(() -> shown() == 1);
        // With the hello block deleted, id TEXT - 100000000 = 1600000000 is the text field of the
        // other block, which stays visible.
        assertEquals(View.VISIBLE, ((View) editor.findViewById(TEXT - 100000000).getParent()).getVisibility());
    }

    /** Blocks made eight seconds apart: the earlier block's confirm id is the later one's text id. */
    @Test
    public void blocksEightSecondsApartAreEditedAndDeletedEachOnItsOwn() throws Exception {
        // Stamp 1700000008123 gives this block text id TEXT+8, which is the earlier block's
        // confirm id, and its own confirm id TEXT+16.
        store.insert(new TextItem("1700000008123", "later", 300f, 20f, 1, 1f, 0, 0, 0));
        EditorActivity editor = openPage(2);
        ((EditText) ((ViewGroup) editor.findViewById(TEXT + 16).getParent()).getChildAt(1)).setText("later, edited");
        // After its text field, child 1 of its parent, is edited, clicking TEXT+16 confirms only
        // the later block.
        editor.findViewById(TEXT + 16).performClick(); // confirm where it stands
        AppState.await(() -> stored("1700000008123") != null && "later, edited".equals(stored("1700000008123").getText()) && shown() == 2);

        ((ViewGroup) editor.findViewById(TEXT).getParent()).getChildAt(0).performClick(); // delete the earlier one
        // Deleting the earlier block through child 0 of its parent leaves the later block stored
        // and shown with its edit.
        AppState.await(() -> page1.get().size() == 1 && overlay.getChildCount() == 1);
        assertEquals("later, edited", ((EditText) ((ViewGroup) editor.findViewById(TEXT + 16).getParent()).getChildAt(1)).getText().toString());
    }

    /** Blocks on the page the user sees. */
    private int shown() {
        int visible = 0;
        for (int i = 0; i < overlay.getChildCount(); i++) {
            if (overlay.getChildAt(i).getVisibility() == View.VISIBLE) visible++;
        }
        return visible;
    }

    private TextItem stored(String timestamp) {
        // Searches the latest rows for a matching timestamp; returns null if none has it.
        for (TextItem item : page1.get()) {
            if (item.getTimestamp().equals(timestamp)) return item;
        }
        return null;
    }

    private static void touch(View view, int action, float x, float y) {
        // Both event times are 0, and the event goes straight to this view, not through its
        // parents.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
