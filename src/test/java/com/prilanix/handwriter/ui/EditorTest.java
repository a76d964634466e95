/*
 * Robolectric tests drive the editor the way the preview grid opens it. Each test builds the
 * preview, taps a page thumbnail through edit(), takes the intent the grid started for a result,
 * and builds EditorActivity from that intent. The fields preview, started, controller and editor
 * are set by edit() and firstStart(), so leave() and restart() work only after edit() has run.
 * Page state is read back through EditorStore's ReaderSettings and the "store" shared preferences.
 * Both survive restart(), which resets singletons but keeps files and preferences, so every value
 * asserted after a restart must come back from storage.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.card.MaterialCardView;
import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;
import com.squareup.picasso.PicassoProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import app.editor.BillingPrefs;
import app.editor.Distorter;
import app.editor.EditorStore;
import app.editor.FontStore;
import app.editor.ReaderSettings;
import app.editor.TextPage;

/** The editor as the pages grid opens it: texts, capture, settings panel, backgrounds, distortion, language. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {
    /**
     * Built in firstStart() and again by restart(); its grid supplies page taps and is the
     * activity that receives the editor's result.
     */
    private PreviewActivity preview;
    /**
     * The last intent-for-result the grid issued; leavingCapturesThePageForTheGrid replays it to
     * the preview along with the editor's result.
     */
    private IntentForResult started;
    /**
     * Kept so tests can run pause, stop and destroy on the editor after it finishes.
     */
    private ActivityController<EditorActivity> controller;
    private EditorActivity editor;

    @Before
    public void firstStart() throws Exception {
        // Runs before any activity exists, so singletons read in onCreate start fresh for each
        // test.
        AppState.reset();
        // Sets up Picasso through its provider before the preview's thumbnails ask Picasso for
        // images.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // A spinner selection reaches the listener once, from the layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
    }

    @After
    public void spinnersAsRobolectricHasThem() {
        // System properties are JVM-wide, so the flag is cleared so it cannot carry over into
        // other test classes.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Taps a page in the grid and starts the editor the grid asked for. */
    private void edit(int page) throws Exception {
        // Waits until the grid has a child at index page; for example, edit(1) needs at least two
        // children, which the add_page click provides.
        AppState.await(() -> grid().getChildCount() > page);
        grid().getChildAt(page).findViewById(R.id.pageImage).performClick();
        // Pops the intent the tap started for a result; the grid must use request code 169.
        started = shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(169, started.requestCode);
        // Drops whatever else the tap queued, so later lookups see only the intents that follow.
        shadowOf(preview).clearNextStartedActivities();
        // The editor gets the grid's own intent, so it opens on the page that was tapped.
        controller = Robolectric.buildActivity(EditorActivity.class, started.intent).setup();
        editor = controller.get();
        // The condition is already true, so this call waits on no particular state.
        AppState.await(() -> true);
    }

    /** The app starts again: new singletons, same preferences and files. */
    private void restart() throws Exception {
        AppState.reset();
        preview = Robolectric.buildActivity(PreviewActivity.class).setup().get();
        edit(0);
    }

    private void leave() throws Exception {
        // Remembers the File object of the page being edited, to detect when leaving replaces it
        // with a new capture.
        TextPage page = page(settings().pageIndex);
        File before = page.file;
        editor.onBackPressed();
        controller.pause().stop().destroy();
        // The comparison is by reference, so any new File object ends the wait, even one with the
        // same path.
        AppState.await(() -> page.file != before);
    }

    private RecyclerView grid() {
        return preview.findViewById(R.id.page_list);
    }

    private static ReaderSettings settings() {
        // The current ReaderSettings, whose pages list and pageIndex the helpers below read.
        return EditorStore.getInstance(null).getStateLiveData().getValue();
    }

    private static TextPage page(int index) {
        // Entries in pages are cast to TextPage, so the cast fails for any other kind of page.
        return (TextPage) settings().pages.get(index);
    }

    private String text(int id) {
        return ((EditText) editor.findViewById(id)).getText().toString();
    }

    private void type(String main, String side, String note) {
        ((EditText) editor.findViewById(R.id.main_edit_text)).setText(main);
        ((EditText) editor.findViewById(R.id.side_edit_text)).setText(side);
        ((EditText) editor.findViewById(R.id.note_edit_text)).setText(note);
    }

    private void choose(int spinner, int position) throws Exception {
        ((Spinner) editor.findViewById(spinner)).setSelection(position);
        AppState.await(() -> true);
    }

    private int gravity(int id) {
        // Masks out vertical bits so the result compares directly with Gravity.LEFT or
        // Gravity.RIGHT.
        return ((EditText) editor.findViewById(id)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private View slot(int position) {
        // findViewHolderForAdapterPosition returns null for a slot that is not laid out, so this
        // helper throws for such a position.
        return ((RecyclerView) editor.findViewById(R.id.background_recycler)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapSlot(int position, int part) throws Exception {
        slot(position).findViewById(part).performClick();
        AppState.await(() -> true);
    }

    private boolean selected(int position) {
        // Selection is read from the card's stroke colour, which must equal selectedStroke.
        return ((MaterialCardView) slot(position)).getStrokeColor() == editor.getColor(R.color.selectedStroke);
    }

    private static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    private int storedBackground() {
        // The background is stored as a drawable resource id under "Bg"; the result is 0 when
        // nothing is stored.
        return editor.getSharedPreferences("store", 0).getInt("Bg", 0);
    }

    @Test
    public void pageTextsComeBackWhenThePageIsReopened() throws Exception {
        // Adds a second page so that edit(1) finds a grid child at index 1.
        preview.findViewById(R.id.add_page).performClick();
        edit(1);
        type("main", "side", "note");
        leave();
        edit(1);
        assertEquals(Arrays.asList("main", "side", "note"), Arrays.asList(text(R.id.main_edit_text), text(R.id.side_edit_text), text(R.id.note_edit_text)));
        // A blank side text leaves the page as it was.
        type("changed", " ", "changed");
        leave();
        edit(1);
        assertEquals("main", text(R.id.main_edit_text));
        // Page 0 still shows the default side text, so page 1's texts did not spread to it.
        edit(0);
        assertEquals(preview.getString(R.string.default_page_text), text(R.id.side_edit_text));
    }

    @Test
    public void leavingCapturesThePageForTheGrid() throws Exception {
        edit(0);
        choose(R.id.effect_spinner, 2);
        // The banner button opens the bottom sheet; the first back press must only collapse it.
        editor.findViewById(R.id.banner_button).performClick();
        BottomSheetBehavior<View> sheet = BottomSheetBehavior.from(editor.findViewById(R.id.bottom_sheet));
        AppState.await(() -> sheet.getState() == BottomSheetBehavior.STATE_EXPANDED);
        editor.onBackPressed();
        assertFalse(editor.isFinishing());
        assertTrue(sheet.getState() != BottomSheetBehavior.STATE_EXPANDED);

        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // show_loader tells the preview to show a loader dialog while the capture is made.
        assertTrue(shadowOf(editor).getResultIntent().getBooleanExtra("show_loader", false));
        // The result is handed to the preview by hand, using the intent the grid started with.
        shadowOf(preview).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        // Keeps the loader dialog the preview just opened, so the wait below can end once it is
        // hidden.
        android.app.Dialog loader = ShadowDialog.getLatestDialog();
        controller.pause().stop().destroy();
        AppState.await(() -> page(0).file != null && !loader.isShowing());

        File capture = page(0).file;
        // Captures go in a "temp" folder under the external "MyPdf" files directory.
        assertEquals(new File(editor.getExternalFilesDir("MyPdf"), "temp"), capture.getParentFile());
        BitmapFactory.Options jpeg = new BitmapFactory.Options();
        // Decodes only the header, so outMimeType, outWidth and outHeight are filled without
        // loading the pixels.
        jpeg.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(capture.getPath(), jpeg);
        // Effect 2 (plain) is captured flat: 1024 px wide, no tilt.
        assertEquals(Arrays.asList("image/jpeg", 1024, 1700), Arrays.asList(jpeg.outMimeType, jpeg.outWidth, jpeg.outHeight));
        // Picasso batches its results on the clock.
        AppState.await(() -> {
            // Each poll moves the main looper's clock on by 100 ms until the thumbnail shows the
            // 1024-px-wide capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shown(grid().getChildAt(0).findViewById(R.id.pageImage)).getWidth() == 1024;
        });
    }

    @Test
    public void settingsPanelChangesApplyToThePageAndSurviveARestart() throws Exception {
        edit(0);
        for (int bar : new int[]{R.id.font_size_seek_bar, R.id.letter_spacing_seek_bar, R.id.line_spacing_seek_bar}) {
            // One DPAD_RIGHT key press moves each seek bar by one step; assertPageSettings then
            // expects 16, 0.01 and 5.
            editor.findViewById(bar).onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        }
        choose(R.id.ink_color_spinner, 2);
        choose(R.id.line_color_spinner, 2);
        choose(R.id.effect_spinner, 2);
        choose(R.id.font_spinner, 3);
        // One click on each red-line box; afterwards both lines must be INVISIBLE.
        editor.findViewById(R.id.left_red_line_check).performClick();
        editor.findViewById(R.id.top_red_line_check).performClick();
        AppState.await(() -> true);
        assertPageSettings();
        // After a restart, the same checks must pass from stored settings alone.
        restart();
        assertPageSettings();
    }

    private void assertPageSettings() {
        EditText side = editor.findViewById(R.id.side_edit_text);
        assertEquals(Arrays.asList(16f, 0.01f, 5f), Arrays.asList(side.getTextSize(), side.getLetterSpacing(), side.getLineSpacingExtra()));
        assertEquals(editor.getColor(R.color.ink_red), side.getCurrentTextColor());
        assertEquals(editor.getColor(R.color.line_highlight), settings().lineColor);
        // Effect 2 leaves the background image GONE.
        assertEquals(View.GONE, editor.findViewById(R.id.background_image).getVisibility());
        // Spinner position 3 is checked against allFonts index 3 for the default language.
        assertSame(FontStore.getInstance(editor).allFonts.get(3), side.getTypeface());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.left_red_line).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.top_red_line).getVisibility());
    }

    @Test
    public void languagesFourAndFiveLayThePageOutRightToLeft() throws Exception {
        edit(0);
        assertEquals(Gravity.RIGHT, gravity(R.id.main_edit_text));
        choose(R.id.language_spinner, 4);
        choose(R.id.font_spinner, 2);
        // Language 4 together with font 2 turns the main text's gravity from RIGHT to LEFT.
        assertEquals(Gravity.LEFT, gravity(R.id.main_edit_text));
        restart();
        // After the restart, the main text stays LEFT while the note text is RIGHT.
        assertEquals(Arrays.asList(Gravity.LEFT, Gravity.RIGHT), Arrays.asList(gravity(R.id.main_edit_text), gravity(R.id.note_edit_text)));
        // Under language 4, spinner position 2 picks arabicFonts index 2 rather than allFonts.
        assertSame(FontStore.getInstance(editor).arabicFonts.get(2), settings().typeface);
        choose(R.id.font_spinner, 3);
        choose(R.id.language_spinner, 3);
        assertEquals(Gravity.RIGHT, gravity(R.id.main_edit_text));
        // Back to a language: its last font again.
        choose(R.id.language_spinner, 4);
        assertSame(FontStore.getInstance(editor).arabicFonts.get(3), settings().typeface);
    }

    @Test
    public void backgroundsFreeProAndACustomImage() throws Exception {
        edit(0);
        // Without a subscription, an AdView is added to the container and starts loading.
        assertTrue(((AdView) ((FrameLayout) editor.findViewById(R.id.ad_container)).getChildAt(0)).isLoading());
        // Slot 2 is free: tapping it stores page_background_2 and selects it.
        tapSlot(2, R.id.thumbnailImage);
        assertEquals(R.drawable.page_background_2, storedBackground());
        assertTrue(selected(2));
        // Slot 4 shows a badge; tapping it opens SupportActivity instead of applying the
        // background.
        assertEquals(View.VISIBLE, slot(4).findViewById(R.id.thumbnailBadge).getVisibility());
        tapSlot(4, R.id.thumbnailImage);
        assertEquals(SupportActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // After the refused pro tap, the selection shows slot 1, while the stored "Bg" stays
        // page_background_2.
        assertTrue(selected(1));
        assertEquals(R.drawable.page_background_2, storedBackground());

        // Slot 0 opens an image picker for a custom background.
        tapSlot(0, R.id.thumbnailImage);
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Arrays.asList(Intent.ACTION_GET_CONTENT, "image/*"), Arrays.asList(pick.intent.getAction(), pick.intent.getType()));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 60 PNG serves as the picked image.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(AppState.pickedFile("paper.png", "image/png", png.toByteArray())));
        AppState.await(() -> true);
        // The picked bytes are copied unchanged into the app's files directory under the .jpg
        // name.
        assertTrue(Arrays.equals(png.toByteArray(), Files.readAllBytes(new File(editor.getFilesDir(), "handwriterBackgroundPageImage.jpg").toPath())));
        // Height 60 shows the picked bitmap is displayed at its own size.
        assertEquals(60, shown(editor.findViewById(R.id.background_image)).getHeight());

        restart();
        // After the restart, the custom image is still present: slot 0 shows its delete icon and
        // is selected.
        assertEquals(View.VISIBLE, slot(0).findViewById(R.id.thumbnailDelete).getVisibility());
        assertTrue(selected(0));
        assertEquals(60, shown(editor.findViewById(R.id.background_image)).getHeight());
        tapSlot(0, R.id.thumbnailDelete);
        assertEquals(View.GONE, slot(0).findViewById(R.id.thumbnailDelete).getVisibility());
        assertTrue(selected(1));
        // Deleting removes "BgUri" from the preferences and the selection falls back to slot 1.
        assertFalse(editor.getSharedPreferences("store", 0).contains("BgUri"));
    }

    @Test
    public void subscribersGetProBackgroundsAndNoBanner() throws Exception {
        // The subscription flag is set before edit(), so the editor reads it when it is created.
        BillingPrefs.from(preview).setPurchaseSubs(true);
        edit(0);
        assertEquals(0, ((FrameLayout) editor.findViewById(R.id.ad_container)).getChildCount());
        tapSlot(4, R.id.thumbnailImage);
        assertEquals(R.drawable.page_background_4, storedBackground());
        // With a subscription, the pro slot applies page_background_4 and starts nothing.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void distortionIsStoredAndBendsTheImage() throws Exception {
        edit(0);
        CheckBox distort = editor.findViewById(R.id.distort_check_box);
        assertFalse(distort.isChecked());
        distort.performClick();
        restart();
        // The checked state was stored, so it comes back after the restart.
        assertTrue(((CheckBox) editor.findViewById(R.id.distort_check_box)).isChecked());

        // A straight vertical line comes out wavy.
        Bitmap page = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        page.eraseColor(0xffffffff);
        for (int y = 0; y < 400; y++) page.setPixel(200, y, 0xff000000);
        // distortAsync returns the bent bitmap directly, so it can be checked at once.
        Bitmap bent = new Distorter().distortAsync(page, 0.01f);
        // Size is kept; the line stays black at y 0 but has moved away from x 200 at y 100.
        assertEquals(Arrays.asList(400, 400, 0xff000000, 0xffffffff),
                Arrays.asList(bent.getWidth(), bent.getHeight(), bent.getPixel(200, 0), bent.getPixel(200, 100)));
    }
}
