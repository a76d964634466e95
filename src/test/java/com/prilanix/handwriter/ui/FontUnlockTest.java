/*
 * Robolectric tests of the editor's font handling: importing a font file from the settings panel,
 * and picking starred fonts in the font spinner. Picking a starred font without a subscription
 * opens a ChoiceBottomSheet. Confirming shows a rewarded ad, after which the font is applied and
 * added to editor.getFontList(); discarding or cancelling puts the spinner back to position 0.
 * Every test sets any flags first and then calls open(), which sets the shared editor field that
 * all the helpers use.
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
import android.graphics.Typeface;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import app.editor.BillingPrefs;
import app.editor.EditorStore;
import app.editor.FontStore;
import app.editor.PenSettingsPanel;
import auth.ChoiceBottomSheet;

/** The settings panel's font import and the unlock of a starred font through the choice sheet. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontUnlockTest {
    /** "⭐ handwriting  four" and "⭐ handwriting  six" in the "All fonts" list. */
    private static final int LOCKED = 17, OTHER_LOCKED = 19;

    /**
     * Set by open(); every helper reads it.
     */
    private EditorActivity editor;

    @Before
    public void firstStart() throws Exception {
        AppState.reset();
        // A spinner selection reaches the listener once, from the layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void spinnersAsRobolectricHasThem() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void open() throws Exception {
        // Built with no intent, so the editor opens on its default page.
        editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
        AppState.await(() -> true);
    }

    private Typeface applied() {
        return ((EditText) editor.findViewById(R.id.side_edit_text)).getTypeface();
    }

    /**
     * A raw List; tests compare its entries by identity with the applied Typeface.
     */
    private List allFonts() {
        return FontStore.getInstance(editor).allFonts;
    }

    private void pickFont(int position) throws Exception {
        ((Spinner) editor.findViewById(R.id.font_spinner)).setSelection(position);
        AppState.await(() -> true);
    }

    private ChoiceBottomSheet sheet() {
        // A fragment the manager still holds but that is no longer added counts as no sheet, so a
        // dismissed sheet reads as null.
        Fragment sheet = editor.getSupportFragmentManager().findFragmentByTag("MyBottomSheetDialogFragment");
        return sheet != null && sheet.isAdded() ? (ChoiceBottomSheet) sheet : null;
    }

    private void press(int button) throws Exception {
        // Needs the sheet to be showing; sheet() returns null otherwise and this line throws.
        sheet().getView().findViewById(button).performClick();
        AppState.await(() -> true);
    }

    private void importFont(String name, String type, byte[] bytes) throws Exception {
        editor.findViewById(R.id.import_font_button).performClick();
        IntentForResult pick = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Arrays.asList(Intent.ACTION_GET_CONTENT, "*/*"), Arrays.asList(pick.intent.getAction(), pick.intent.getType()));
        // pickedFile with null bytes stands for a file that cannot be read, as in the
        // "missing.ttf" case.
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(AppState.pickedFile(name, type, bytes)));
        AppState.await(() -> true);
    }

    private byte[] fontFile() throws Exception {
        // Real font bytes from the app's assets, so an import fails only because of its name, type
        // or content.
        return editor.getAssets().open("font/Caveat-Regular.ttf").readAllBytes();
    }

    @Test
    public void importedFontIsAppliedAndNamed() throws Exception {
        open();
        int fonts = allFonts().size();
        importFont("My Hand.ttf", "font/ttf", fontFile());
        // The static fontNameView shows the picked file's display name.
        assertEquals("My Hand.ttf", PenSettingsPanel.fontNameView.getText().toString());
        assertEquals(fonts + 1, allFonts().size());
        // The imported font goes in at index 0 of allFonts and is applied at once.
        assertSame(allFonts().get(0), applied());
    }

    @Test
    public void importRefusesOtherTypesAndUnreadableFiles() throws Exception {
        open();
        Typeface before = applied();
        // Valid font bytes under a PNG name and type are still refused, with invalid_font_file.
        importFont("page.png", "image/png", fontFile());
        assertEquals(editor.getString(R.string.invalid_font_file), ShadowToast.getTextOfLatestToast());
        importFont("broken.otf", "font/otf", new byte[]{1, 2, 3});
        assertEquals(editor.getString(R.string.font_load_failed), ShadowToast.getTextOfLatestToast());
        // Clears the toast so the next check cannot pass on the identical earlier font_load_failed
        // message.
        ShadowToast.reset();
        importFont("missing.ttf", "font/ttf", null);
        assertEquals(editor.getString(R.string.font_load_failed), ShadowToast.getTextOfLatestToast());
        assertSame(before, applied());
    }

    @Test
    public void rewardedAdUnlocksALockedFont() throws Exception {
        open();
        Typeface locked = (Typeface) allFonts().get(LOCKED);
        pickFont(LOCKED);
        assertTrue(sheet() != null);
        // Until the sheet is confirmed, the starred font is not applied.
        assertFalse(applied() == locked);
        press(R.id.confirm_button);
        assertNull(sheet());
        assertSame(locked, applied());
        assertTrue(editor.getFontList().contains(locked));

        pickFont(0);
        // Once the font is unlocked, choosing it again applies it with no sheet.
        pickFont(LOCKED);
        assertNull(sheet());
        assertSame(locked, applied());
    }

    @Test
    public void discardOrDismissalKeepsTheFontLocked() throws Exception {
        open();
        Spinner fonts = editor.findViewById(R.id.font_spinner);
        Typeface before = applied();
        pickFont(LOCKED);
        press(R.id.discard_button);
        assertEquals(0, fonts.getSelectedItemPosition());

        pickFont(OTHER_LOCKED);
        // Cancelling the dialog is handled like discard.
        sheet().getDialog().cancel();
        AppState.await(() -> true);
        assertNull(sheet());
        assertEquals(0, fonts.getSelectedItemPosition());
        assertSame(before, applied());
        // Neither starred font was unlocked, so the editor's list stays empty.
        assertTrue(editor.getFontList().isEmpty());
    }

    @Test
    public void withoutALoadedAdTheSheetSaysSo() throws Exception {
        // Set before open(), so the rewarded ad has no fill when confirm asks for it.
        MobileAds.noFill = true;
        open();
        Typeface before = applied();
        pickFont(LOCKED);
        press(R.id.confirm_button);
        assertEquals("Ad failed to load, please try again later.", ShadowToast.getTextOfLatestToast());
        assertSame(before, applied());
    }

    @Test
    public void subscribersGetStarredFontsWithoutTheSheet() throws Exception {
        // The subscription is stored through the application context before the editor exists.
        BillingPrefs.from(RuntimeEnvironment.getApplication()).setPurchaseSubs(true);
        open();
        pickFont(LOCKED);
        assertNull(sheet());
        assertSame(allFonts().get(LOCKED), applied());
        // The editor store's state holds the same Typeface object that is applied.
        assertSame(applied(), EditorStore.getInstance(editor).getStateLiveData().getValue().typeface);
    }
}
