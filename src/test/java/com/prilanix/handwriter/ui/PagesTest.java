/*
 * Drives the page grid of PreviewActivity under Robolectric. Each test resets AppState, taps New
 * PDF on MainActivity through newPdf, builds the PreviewActivity from the intent that tap started,
 * and then acts on the grid's views while reading the pages list straight from the EditorStore
 * singleton. The tests cover adding pages with their snackbar tips, the ten-page limit and its
 * subscriber exception, drag reordering through the grid's ItemTouchHelper, delete confirmation,
 * the editor round trip that writes a page image, and the create dialog. Steps that start work are
 * each followed by AppState.await before started intents or store state are read.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

import app.editor.EditorStore;
import app.editor.ReaderSettings;
import app.editor.TextPage;

/** New PDF: MainActivity.newPdf opens PreviewActivity, whose PagesFragment shows the store's pages. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Screen and grid under test, set by open() at the start of each test that needs them.
     */
    private PreviewActivity preview;
    private RecyclerView grid;

    @Before
    public void firstStart() throws Exception {
        // Runs before every test so each test starts from AppState.reset rather than from whatever
        // an earlier test left behind.
        AppState.reset();
    }

    /** Taps New PDF on the main screen and opens the screen it starts. */
    static ActivityController<PreviewActivity> newPdf() throws Exception {
        // Picasso's content provider is set up before MainActivity is built, so it exists when the
        // activity starts.
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider.class);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.new_pdf_button).performClick();
        AppState.await(() -> true);
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later call sees
        // the next started intent or null.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        // The preview is built from that very intent, so it receives whatever extras MainActivity
        // put in it.
        ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class, next).setup();
        AppState.await(() -> true);
        return preview;
    }

    /** Names the PDF in the create dialog and returns the screen it starts. */
    static Intent create(PreviewActivity preview, String name) throws Exception {
        preview.findViewById(R.id.create_pdf).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((FrameLayout) ((FrameLayout) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppState.await(() -> true);
        // Returns the intent the positive button started, or null if none was started.
        return shadowOf(preview).getNextStartedActivity();
    }

    private void open() throws Exception {
        preview = newPdf().get();
        grid = preview.findViewById(R.id.page_list);
    }

    /**
     * Current pages of the store's state as a raw List; tests compare its elements with
     * assertSame, so a page object must keep its identity when it is moved.
     */
    static List pages() {
        return EditorStore.getInstance(null).getStateLiveData().getValue().pages;
    }

    /**
     * Clicks add_page the given number of times, then waits until the adapter reports as many
     * items as the store has pages; when the limit refuses a click both counts stay equal and the
     * wait still ends.
     */
    private void add(int times) throws Exception {
        for (int i = 0; i < times; i++) preview.findViewById(R.id.add_page).performClick();
        AppState.await(() -> grid.getAdapter().getItemCount() == pages().size());
    }

    /**
     * Text of the snackbar in the view tree, or null when none is shown.
     */
    private String snackbar() {
        TextView text = preview.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /**
     * Item view at an adapter position; this fails with a NullPointerException if that holder is
     * not laid out.
     */
    private View page(int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void addShowsThePagesGridAndTips() throws Exception {
        open();
        // The grid has three columns, and a new PDF starts with one placeholder page and the edit
        // tip.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(R.drawable.page_placeholder, shadowOf(((ImageView) page(0).findViewById(R.id.pageImage)).getDrawable()).getCreatedFromResId());
        assertEquals("Tap on the page to edit", snackbar());

        // A second page switches the tip to the drag hint.
        add(1);
        assertEquals(2, pages().size());
        assertEquals(2, grid.getChildCount());
        assertEquals("Hold and drag page's to change position", snackbar());
    }

    @Test
    public void theTenthPageNeedsASubscription() throws Exception {
        open();
        // Nine adds give ten pages, still inside the free limit, so no other screen is started.
        add(9);
        assertEquals(10, pages().size());
        assertNull(shadowOf(preview).getNextStartedActivity());
        // Two seconds of main-looper time let the grid scroll to the newest page, position 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(9, ((GridLayoutManager) grid.getLayoutManager()).findLastVisibleItemPosition());

        // The eleventh page is refused: the count stays at 10, the snackbar names the Pro upgrade,
        // and SupportActivity is started.
        add(1);
        assertEquals(10, pages().size());
        assertEquals("Page limit reached upgrade to Handwriter Pro", snackbar());
        assertEquals(SupportActivity.class.getName(), shadowOf(preview).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSubscriberAddsPastTheLimit() throws Exception {
        // A yearly subscription purchase is set on the billing client before the screen opens, so
        // ten adds reach eleven pages without starting SupportActivity.
        BillingClient.setTestPurchases("subs", Collections.singletonList(new Purchase("{\"productId\":\"product_yearly\"}", "")));
        open();
        add(10);
        assertEquals(11, pages().size());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void dragReordersTheStorePages() throws Exception {
        open();
        add(1);
        Object first = pages().get(0), second = pages().get(1);
        // ItemTouchHelper attaches itself to the grid as an item decoration, and here it is the
        // grid's first one.
        ItemTouchHelper helper = (ItemTouchHelper) grid.getItemDecorationAt(0);
        View from = page(0), to = page(1);
        long t = SystemClock.uptimeMillis();
        float x = from.getX() + from.getWidth() / 2f, y = from.getY() + from.getHeight() / 2f;
        // A down event at page 0's centre gives the helper a starting touch point before startDrag
        // is called.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        helper.startDrag(grid.getChildViewHolder(from));
        // Each of the ten moves adds one eighth of the horizontal gap, so the last one ends at
        // 125% of it, past page 1; 50 ms of idle after each move lets the helper act on it.
        for (int i = 1; i <= 10; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + (to.getX() - from.getX()) * i / 8f, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Releasing at page 1's centre drops the dragged page there.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, to.getX() + to.getWidth() / 2f, y, 0));
        AppState.await(() -> true);
        // The same two objects are now swapped, so the reorder moves the existing pages rather
        // than copying them.
        assertSame(second, pages().get(0));
        assertSame(first, pages().get(1));
    }

    @Test
    public void deleteAsksAndRemovesOnlyOnYes() throws Exception {
        open();
        add(1);
        page(1).findViewById(R.id.pageDelete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second page's delete icon opens a confirmation, and No leaves both pages in place.
        assertEquals("Are you sure to delete this page?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppState.await(() -> true);
        assertEquals(2, pages().size());

        Object kept = pages().get(0);
        page(1).findViewById(R.id.pageDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Yes removes the second page; the wait ends once the grid shows a single child.
        AppState.await(() -> grid.getChildCount() == 1);
        assertEquals(1, pages().size());
        // The surviving page is the first one, checked by identity.
        assertSame(kept, pages().get(0));
    }

    /** The editor captures its page as it closes; that capture needs real pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aTapOpensTheEditorOnThatPageAndItsImageComesBack() throws Exception {
        open();
        add(1);
        page(1).findViewById(R.id.pageImage).performClick();
        AppState.await(() -> true);
        // Tapping a page image starts EditorActivity for a result with request code 169.
        ShadowActivity.IntentForResult editor = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(EditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(169, editor.requestCode);

        // The editor is built from the started intent, so it gets the extras the preview sent.
        ActivityController<EditorActivity> controller = Robolectric.buildActivity(EditorActivity.class, editor.intent).setup();
        // Back in the editor sets its result, which is handed straight to the preview with
        // receiveResult.
        controller.get().onBackPressed();
        shadowOf(preview).receiveResult(editor.intent, shadowOf(controller.get()).getResultCode(), shadowOf(controller.get()).getResultIntent());
        Dialog loader = ShadowDialog.getLatestDialog();
        // The preview shows a loading dialog while the returned page is processed.
        assertTrue(loader.isShowing());
        controller.pause().stop().destroy();
        // Each poll idles the main looper for 100 ms, then requires page 1 to have an image file,
        // the loader to be gone, and the thumbnail to be a bitmap as wide as that file when
        // decoded.
        AppState.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            File image = ((TextPage) pages().get(1)).file;
            Drawable thumbnail = ((ImageView) page(1).findViewById(R.id.pageImage)).getDrawable();
            return image != null && !loader.isShowing() && thumbnail instanceof BitmapDrawable
                    && ((BitmapDrawable) thumbnail).getBitmap().getWidth() == BitmapFactory.decodeFile(image.getPath()).getWidth();
        });
        // Page 0 was never edited, so it still has no file.
        assertNull(((TextPage) pages().get(0)).file);
    }

    @Test
    public void createAsksForTheNameAndStartsLoading() throws Exception {
        open();
        // The typed name is kept on the store's state, read here as ReaderSettings; the next
        // screen is FakeLoading and the preview finishes.
        Intent next = create(preview, "notes");
        assertEquals("notes", ((ReaderSettings) EditorStore.getInstance(null).getStateLiveData().getValue()).getPdfName());
        assertEquals(FakeLoading.class.getName(), next.getComponent().getClassName());
        assertTrue(preview.isFinishing());
    }
}
