/*
 * Reaches the about screen the way a user does and checks what each of its rows opens. The @Before
 * method starts MainActivity, triggers the toolbar's about item, then builds AboutActivity from
 * the intent that MainActivity started, so each test gets the same launch extras as a real tap.
 * Each test shares that fresh `about` instance. `tap` clicks a row by id and hands back the next
 * activity intent the screen started, and `find` searches a view tree for the first view of a
 * given type.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity about;

    /** As a user gets there: MainActivity's About item. */
    @Before
    public void openFromMainMenu() throws Exception {
        AppState.reset();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AppState.await with an always-true condition is used as a settle point after an action;
        // the condition checks nothing, so what follows relies on what await does before
        // returning.
        AppState.await(() -> true);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        menu.performIdentifierAction(R.id.about_us, 0);
        // getNextStartedActivity consumes the intent MainActivity started for the about item;
        // passing it to buildActivity makes AboutActivity see that intent as its own.
        about = Robolectric.buildActivity(AboutActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /**
     * Returns null when the click starts no activity, as for the licenses row, which shows a
     * dialog instead; that test ignores the result.
     */
    private Intent tap(int row) throws Exception {
        about.findViewById(row).performClick();
        AppState.await(() -> true);
        return shadowOf(about).getNextStartedActivity();
    }

    /**
     * Depth-first and parent before children: the view itself wins if it matches, then the first
     * match in child order, else null. For a non-ViewGroup the loop condition fails at once.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void rowOpensStorePageAndUpReturns() throws Exception {
        Intent store = tap(R.id.pdfReaderLayout);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.pdfreader", store.getDataString());
        // The toolbar's up button is the first ImageButton found in the toolbar's tree; clicking
        // it must finish AboutActivity.
        find(about.findViewById(R.id.toolbar), ImageButton.class).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackRowOffersMailChooser() throws Exception {
        Intent chooser = tap(R.id.feedbackLayout);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the intent it offers in EXTRA_INTENT, so the mail intent is read from
        // there.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
    }

    @Test
    public void licensesRowShowsLicensesPage() throws Exception {
        tap(R.id.licensesLayout);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Licenses", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        WebView page = find(dialog.getWindow().getDecorView(), WebView.class);
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(page).getLastLoadedUrl());
        // open throws if the asset is not packaged, so the test also fails when the WebView points
        // at a page that is missing.
        about.getAssets().open("open_source_licenses.html").close();
        assertEquals(about.getString(android.R.string.ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clicking OK dismisses the dialog; the wait passes once it is no longer showing.
        AppState.await(() -> !dialog.isShowing());
    }
}
