// Stand-in for uCrop's crop screen (com.yalantis:ucrop, not served here): no cropping UI; the
// whole image is written from the input uri to the output uri and the result is RESULT_OK.
package crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(ImageCropper.EXTRA_INPUT_URI);
        Uri destination = getIntent().getParcelableExtra(ImageCropper.EXTRA_OUTPUT_URI);
        // Read fully before writing: source and destination may be the same file.
        try {
            ByteArrayOutputStream image = new ByteArrayOutputStream();
            try (InputStream in = getContentResolver().openInputStream(source)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    image.write(buffer, 0, n);
                }
            }
            try (OutputStream out = getContentResolver().openOutputStream(destination, "wt")) {
                image.writeTo(out);
            }
            setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT_URI, destination));
        } catch (IOException e) {
            // The result stays RESULT_CANCELED.
            Log.e("CropActivity", "copy failed", e);
        }
        finish();
    }
}
