// Stand-in for the uCrop image cropper (com.yalantis:ucrop, not served here): starts CropActivity,
// which keeps the whole frame.
package crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class ImageCropper {
    static final String EXTRA_INPUT_URI = "crop.InputUri";
    static final String EXTRA_OUTPUT_URI = "crop.OutputUri";
    private static final int REQUEST_CROP = 69;

    private final Uri source;
    private final Uri destination;

    private ImageCropper(Uri source, Uri destination) {
        this.source = source;
        this.destination = destination;
    }

    public static ImageCropper of(Uri source, Uri destination) {
        return new ImageCropper(source, destination);
    }

    /** Starts CropActivity for result REQUEST_CROP (69). */
    public void start(Activity activity) {
        Intent intent = new Intent(activity, CropActivity.class)
                .putExtra(EXTRA_INPUT_URI, source)
                .putExtra(EXTRA_OUTPUT_URI, destination);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }
}
