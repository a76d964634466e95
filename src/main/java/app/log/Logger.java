package app.log;

import android.util.Log;

// The logger DelayedWorkTracker uses (after androidx.work's Logger): debug lines
// to android.util.Log.
public class Logger {
    // Android log tags are limited to 23 characters.
    private static final int MAX_TAG_LENGTH = 23;
    private static final Logger INSTANCE = new Logger();

    public static String createTag(String tag) {
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    public static Logger get() {
        return INSTANCE;
    }

    public void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
