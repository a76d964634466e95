/*
 * Test support for the app's static state. reset clears singletons and flags, await drives the
 * main looper until a condition holds, and pickedFile fakes a file chosen through a content Uri.
 * reset and set write static fields by reflection, so each name must match a declared field
 * exactly or getDeclaredField throws NoSuchFieldException. pickedFile writes the bytes into the
 * cache directory and registers PickedFiles. PickedFiles answers queries, types and opens by the
 * Uri's last path segment.
 */
package com.prilanix.handwriter;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.prilanix.handwriter.database.AppDatabase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.editor.EditorStore;
import app.editor.FontStore;
import auth.PagesFragment;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app keeps singletons in static fields, which outlive one Robolectric application: tests put
 * them back to a first start, and wait for work that runs on real threads.
 */
public final class AppState {

    public static void reset() throws Exception {
        set(FontStore.class, "instance", null);
        set(EditorStore.class, "instance", null);
        set(app.editor.AdLoader.class, "interstitialAd", null);
        // The database is closed before its field is cleared, so the open connection is released
        // rather than left behind.
        Field database = AppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) ((AppDatabase) database.get(null)).close();
        database.set(null, null);
        // The remaining static state goes back to its starting values: tipStep to 0, noFill off,
        // and the billing test state reset.
        PagesFragment.tipStep = 0;
        MobileAds.noFill = false;
        BillingClient.resetTestState();
    }

    public static void set(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // The limit is 500 rounds with a 20 ms sleep each: 500 × 20 = 10,000 ms, not counting the
        // time spent idling.
        for (int i = 0; i < 500; i++) {
            // Idling first runs work posted to the main looper, such as LiveData values posted
            // from Room's threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }

    /**
     * A picked file as a content Uri (content://test.files/<name>) with the given type; null bytes
     * give a Uri whose file cannot be opened.
     */
    public static Uri pickedFile(String name, String type, byte[] bytes) throws IOException {
        Robolectric.setupContentProvider(PickedFiles.class, "test.files");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked-" + name);
        // Deleting first means a name reused with null bytes leaves no file behind, so opening it
        // fails.
        file.delete();
        if (bytes != null) Files.write(file.toPath(), bytes);
        // types is static, so a registered type stays until the same name is registered again.
        PickedFiles.types.put(name, type);
        return Uri.parse("content://test.files/" + name);
    }

    public static class PickedFiles extends ContentProvider {
        static final Map<String, String> types = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Projection and selection are ignored. The cursor always has one row, whose display
            // name is the Uri's last segment.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return types.get(uri.getLastPathSegment());
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "picked-" + uri.getLastPathSegment());
            // Files open read-only from the same cache path pickedFile wrote. A missing file makes
            // ParcelFileDescriptor.open throw FileNotFoundException.
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
