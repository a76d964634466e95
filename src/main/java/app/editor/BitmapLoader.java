/*
 * Decodes a bitmap from a named file in the app's files directory, returning null when the file is
 * missing or BitmapFactory cannot decode it.
 */
package app.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class BitmapLoader {

    public Bitmap loadBitmapFromFile(String filename, Context context) {
        File file = new File(context.getFilesDir(), filename); // Private directory
        if (file.exists()) {
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }
        return null;
    }
}
