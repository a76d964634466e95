/*
 * Launches MainActivity on a first start and shows what it looks like. The decor view is drawn
 * into a bitmap and saved as a PNG, and the texts of visible TextViews are collected and printed,
 * along with those of any dialog shown on top. It then asserts the toolbar title, the empty view
 * and the "New PDF" text. Native graphics mode is needed for the drawn screen to hold real pixels.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches MainActivity as the launcher would, writes its window to
 * target/main-screen.png and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Before
    public void firstStart() throws Exception {
        AppState.reset();
    }

    @Test
    public void mainScreenStarts() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppState.await(() -> true);
        View window = activity.getWindow().getDecorView();
        // The size is the decor view's laid-out size after setup; createBitmap throws if either
        // side is zero, so an unlaid window fails here.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // A relative path resolves against the working directory; if "target" does not exist
        // there, FileOutputStream throws FileNotFoundException.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> shown = new ArrayList<>();
        visibleTexts(window, shown);
        System.out.println("MainActivity window (" + png.getAbsolutePath() + "): " + shown);
        // getLatestDialog is null when no dialog was created, and a dismissed one reports not
        // showing; either way nothing extra is printed.
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            List<String> dialogTexts = new ArrayList<>();
            visibleTexts(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("On top, a dialog: " + dialogTexts);
        }

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        // Only texts that visibleTexts collected count, so a "New PDF" label that is hidden, or
        // inside a hidden parent, fails this check.
        assertTrue(shown.contains("New PDF"));
    }

    /**
     * Walks the tree with parents before children. A view that is not VISIBLE is skipped with its
     * whole subtree, even where a child is itself VISIBLE. TextViews with empty text add nothing.
     */
    private static void visibleTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) visibleTexts(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
