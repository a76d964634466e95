/*
 * Follows PDF creation from PreviewActivity's create action through FakeLoading, CreatePdfActivity
 * and back to MainActivity's list. Robolectric has no native PDF writer, so ShadowPdfDocument
 * records each page's size and writes a plain-text PDF, and `pageSizes` reads the MediaBoxes back
 * with a regex. That makes the tests assertions about page dimensions. `load` advances the main
 * looper until the loading screen finishes. `jpeg` makes page images of chosen sizes, and the
 * tests feed them in through EditorStore. The tests cover ad and subscriber paths, name clashes, a
 * failed write and a denied permission.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.MobileAds;
import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.editor.EditorStore;
import app.editor.TextPage;

/** Create PDF: PreviewActivity's create -> FakeLoading -> CreatePdfActivity -> MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = CreatePdfTest.ShadowPdfDocument.class)
public class CreatePdfTest {
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Created PDFs are expected in a "MyPdf" folder inside the app's external "MyPdf" files
     * directory; two tests create files at this path directly.
     */
    private final File pdfDir = new File(context.getExternalFilesDir("MyPdf"), "MyPdf");

    /**
     * Test stand-in for the native PDF writer that Robolectric lacks (PdfDocument's natives): it
     * keeps each started page's size and writes a plain PDF with one page object per page. Each
     * page's canvas stays referenced: the document frees its native canvas when the page ends, so
     * collecting the Canvas too would free it twice (fatal under native graphics).
     */
    @Implements(PdfDocument.class)
    public static class ShadowPdfDocument {
        /**
         * Maps a document handle to the "width height" strings of its pages, in the order they
         * were started.
         */
        private static final Map<Long, List<String>> documents = new HashMap<>();
        private static final List<Canvas> canvases = new ArrayList<>();

        @Implementation
        protected long nativeCreateDocument() {
            // Handles are the map size plus one: with no documents the first is 1, and with
            // documents 1..n the next is n+1. Entries are never removed.
            long document = documents.size() + 1;
            documents.put(document, new ArrayList<>());
            return document;
        }

        @Implementation
        protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) throws Exception {
            // The stored string goes straight into the MediaBox, so a 300×400 page is recorded as
            // "300 400".
            documents.get(document).add(width + " " + height);
            Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
            canvases.add(canvas);
            // Returns the native pointer of a real bitmap-backed Canvas, so the page canvas
            // PdfDocument hands out draws into live memory. It uses reflection on a non-public
            // method and throws if that method is absent.
            java.lang.reflect.Method pointer = Canvas.class.getDeclaredMethod("getNativeCanvasWrapper");
            pointer.setAccessible(true);
            return (long) pointer.invoke(canvas);
        }

        @Implementation
        protected void nativeFinishPage(long document) {
        }

        @Implementation
        protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws Exception {
            // Writes a header, then one page dictionary per recorded size, e.g. "<< /Type /Page
            // /MediaBox [0 0 300 400] >>", then the end marker. The page drawings and the chunk
            // buffer are ignored.
            StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
            for (String size : documents.get(document)) pdf.append("<< /Type /Page /MediaBox [0 0 ").append(size).append("] >>\n");
            // ISO-8859-1 maps each char to one byte, matching how pageSizes decodes the file.
            out.write(pdf.append("%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        }

        @Implementation
        protected void nativeClose(long document) {
        }
    }

    @Before
    public void firstStart() throws Exception {
        AppState.reset();
    }

    /** Plays the loading screen to its end and returns the screen it opens. */
    private static Intent load(FakeLoading loading) throws Exception {
        // Each poll advances the main looper clock by 100 ms, so timed animations and posted
        // callbacks progress between checks until the loading screen finishes.
        AppState.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return loading.isFinishing();
        });
        return shadowOf(loading).getNextStartedActivity();
    }

    /**
     * The bitmap is blank; only its width and height matter, because they become the page's
     * MediaBox.
     */
    private static File jpeg(File dir, String name, int width, int height) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The MediaBox of each page object in the written PDF. */
    private static List<String> pageSizes(File pdf) throws Exception {
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        List<String> sizes = new ArrayList<>();
        // Captures width and height from each page dictionary the shadow wrote, producing e.g.
        // "300x400".
        Matcher page = Pattern.compile("/Type /Page /MediaBox \\[0 0 (\\d+) (\\d+)\\]").matcher(text);
        while (page.find()) sizes.add(page.group(1) + "x" + page.group(2));
        return sizes;
    }

    @Test
    public void loadingPlaysBothAnimationsThenTheInterstitialThenCreatePdf() throws Exception {
        Intent next = PagesTest.create(PagesTest.newPdf().get(), "notes");
        assertEquals(FakeLoading.class.getName(), next.getComponent().getClassName());
        ActivityController<FakeLoading> controller = Robolectric.buildActivity(FakeLoading.class, next).create();
        FakeLoading loading = controller.get();
        assertNotNull(loading.interstitialAd);
        // Back is pressed after create only, while the loading screen runs, and must not finish
        // it.
        loading.onBackPressed();
        assertFalse(loading.isFinishing());

        // The remaining lifecycle steps start the animations that load then plays out.
        controller.start().postCreate(null).resume().visible();
        Intent created = load(loading);
        assertEquals(View.GONE, loading.introAnimation.getVisibility());
        assertEquals(View.GONE, loading.loadingText.getVisibility());
        // The ad animation's progress must end near 1, within a 0.05 tolerance.
        assertEquals(1f, loading.adLoadingAnimation.getProgress(), 0.05f);
        // The interstitial field is null once the ad has been dealt with.
        assertNull(loading.interstitialAd);
        assertEquals(CreatePdfActivity.class.getName(), created.getComponent().getClassName());
    }

    @Test
    public void withNoAdOrForASubscriberCreatePdfOpensWhenTheAnimationEnds() throws Exception {
        // Set before FakeLoading is built, so no interstitial is loaded and CreatePdf opens when
        // the animation ends.
        MobileAds.noFill = true;
        FakeLoading loading = Robolectric.buildActivity(FakeLoading.class).setup().get();
        assertNull(loading.interstitialAd);
        assertEquals(CreatePdfActivity.class.getName(), load(loading).getComponent().getClassName());

        MobileAds.noFill = false;
        // Resets the no-fill switch so the only reason for no ad is a yearly subscription
        // purchase. MainActivity is started between this and the next FakeLoading, and the test
        // relies on that startup taking the purchase into account.
        BillingClient.setTestPurchases("subs", Collections.singletonList(new Purchase("{\"productId\":\"product_yearly\"}", "")));
        Robolectric.buildActivity(MainActivity.class).setup();
        AppState.await(() -> true);
        loading = Robolectric.buildActivity(FakeLoading.class).setup().get();
        assertNull(loading.interstitialAd);
        assertEquals(CreatePdfActivity.class.getName(), load(loading).getComponent().getClassName());
    }

    @Test
    public void anInterstitialThatFailsToShowStillOpensCreatePdf() throws Exception {
        FakeLoading loading = Robolectric.buildActivity(FakeLoading.class).create().get();
        // Only create has run, so no animation played; a failure to show the ad must still finish
        // the screen and start CreatePdfActivity straight away.
        loading.interstitialAd.getFullScreenCallback().onAdFailedToShowFullScreenContent(new AdError(0, "not shown", "test"));
        assertTrue(loading.isFinishing());
        assertEquals(CreatePdfActivity.class.getName(), shadowOf(loading).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void twoEditedPagesBecomeATwoPagePdfThatMainActivityLists() throws Exception {
        // The permission is granted up front so CreatePdfActivity writes at once instead of
        // asking.
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        PreviewActivity preview = PagesTest.newPdf().get();
        // Adding a page gives the document pages 0 and 1, which the two files below fill.
        preview.findViewById(R.id.add_page).performClick();
        AppState.await(() -> true);
        File first = jpeg(context.getCacheDir(), "page0.jpg", 300, 400), second = jpeg(context.getCacheDir(), "page1.jpg", 500, 200);
        EditorStore.getInstance(null).setPageFile(0, first);
        EditorStore.getInstance(null).setPageFile(1, second);
        AppState.await(() -> true);
        Intent loading = PagesTest.create(preview, "notes");
        Intent createPdf = load(Robolectric.buildActivity(FakeLoading.class, loading).setup().get());
        CreatePdfActivity activity = Robolectric.buildActivity(CreatePdfActivity.class, createPdf).setup().get();

        File pdf = new File(pdfDir, "notes.pdf");
        // Sizes follow page order and each image's own dimensions, 300×400 then 500×200, rather
        // than one fixed page size.
        assertEquals(List.of("300x400", "500x200"), pageSizes(pdf));
        // After a successful write, the page images are deleted.
        assertFalse(first.exists() || second.exists());
        assertTrue(activity.isFinishing());
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity list = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        RecyclerView files = list.findViewById(R.id.files);
        // MainActivity's list fills asynchronously, so the test waits for exactly one row before
        // reading its name.
        AppState.await(() -> files.getChildCount() == 1);
        assertEquals("notes.pdf", ((TextView) files.getChildAt(0).findViewById(R.id.pdf_name)).getText().toString());
    }

    /** As a user: a page captured by the editor becomes the PDF, and the next new PDF starts afresh. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEditorCapturedPageBecomesThePdfAndTheNextNewPdfStartsAfresh() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        ActivityController<PreviewActivity> controller = PagesTest.newPdf();
        PreviewActivity preview = controller.get();
        preview.findViewById(R.id.add_page).performClick();
        RecyclerView grid = preview.findViewById(R.id.page_list);
        AppState.await(() -> grid.getChildCount() == 2);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pageImage).performClick();
        // Tapping page 0 starts the editor for a result. Back and then destroy make the editor
        // hand its captured page over.
        ActivityController<EditorActivity> editor = Robolectric.buildActivity(EditorActivity.class, shadowOf(preview).getNextStartedActivityForResult().intent).setup();
        editor.get().onBackPressed();
        editor.pause().stop().destroy();
        // The capture arrives asynchronously; the page gains a file once it is saved.
        AppState.await(() -> ((TextPage) PagesTest.pages().get(0)).file != null);
        File image = ((TextPage) PagesTest.pages().get(0)).file;
        // Decoding the capture gives its real size, which must become the single page's MediaBox.
        Bitmap captured = BitmapFactory.decodeFile(image.getPath());

        Intent loading = PagesTest.create(preview, "notes");
        // Create finishes PreviewActivity, and the controller is then torn down as the system
        // would.
        assertTrue(preview.isFinishing());
        controller.pause().stop().destroy();
        CreatePdfActivity activity = Robolectric.buildActivity(CreatePdfActivity.class, load(Robolectric.buildActivity(FakeLoading.class, loading).setup().get())).setup().get();
        assertEquals(List.of(captured.getWidth() + "x" + captured.getHeight()), pageSizes(new File(pdfDir, "notes.pdf")));
        assertFalse(image.exists());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        main.findViewById(R.id.new_pdf_button).performClick();
        PreviewActivity next = Robolectric.buildActivity(PreviewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        AppState.await(() -> true);
        // A new PreviewActivity shows the first-use hint again, which is how the test sees that
        // the previous PDF's pages did not carry over.
        assertEquals("Tap on the page to edit", ((TextView) next.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void aTakenNameGetsTheNextNumber() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        EditorStore.getInstance(context).setPdfName("notes");
        EditorStore.getInstance(context).setPageFile(0, jpeg(context.getCacheDir(), "page0.jpg", 100, 100));
        AppState.await(() -> true);
        pdfDir.mkdirs();
        // createNewFile returns false for an existing file, so this also checks that both names
        // were newly taken. With "notes.pdf" and "notes1.pdf" present, the next free name is
        // "notes2.pdf".
        assertTrue(new File(pdfDir, "notes.pdf").createNewFile() && new File(pdfDir, "notes1.pdf").createNewFile());
        Robolectric.buildActivity(CreatePdfActivity.class).setup();
        assertEquals(List.of("100x100"), pageSizes(new File(pdfDir, "notes2.pdf")));
    }

    @Test
    public void aFailedWriteSaysSoAndKeepsThePagesToTryAgain() throws Exception {
        shadowOf(context).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        File page = jpeg(context.getCacheDir(), "page0.jpg", 100, 100);
        EditorStore.getInstance(context).setPageFile(0, page);
        AppState.await(() -> true);
        // getExternalFilesDir has already created the parent, so a plain file can take the
        // folder's name and block the write.
        assertTrue(pdfDir.createNewFile()); // a file where the folder goes
        CreatePdfActivity activity = Robolectric.buildActivity(CreatePdfActivity.class).setup().get();
        assertEquals(context.getString(R.string.pdf_save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(page.exists());
        // On failure the page file survives and PreviewActivity is started, so the user can try
        // again.
        assertEquals(PreviewActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDenialShowsTheErrorWithRetryAndReturnBack() throws Exception {
        CreatePdfActivity activity = Robolectric.buildActivity(CreatePdfActivity.class).setup().get();
        // No permission was granted, so the activity asks at setup, and the test expects request
        // code 123.
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The denial is fed straight into the callback with the permissions that were actually
        // asked for.
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AppState.await(() -> true);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Error!!", ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        // The dialog cannot be cancelled, so the user has to choose retry or return.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("please provide the required permission", ShadowToast.getTextOfLatestToast());

        // Kept so the test can show that retry makes a new request rather than leaving the old one
        // as the latest.
        Object firstAsk = shadowOf(activity).getLastRequestedPermission();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppState.await(() -> true);
        assertNotSame(firstAsk, shadowOf(activity).getLastRequestedPermission());
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertFalse(activity.isFinishing());
        activity.onRequestPermissionsResult(123, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AppState.await(() -> true);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppState.await(() -> true);
        assertTrue(activity.isFinishing());
    }
}
