// Stand-in for startup.hooks.ResumeHook, an outside hook called in MainActivity.onResume. Nothing
// in the code tells what it does, so this one does nothing.
package startup.hooks;

import android.app.Activity;

public class ResumeHook {
    public static void run(Activity activity) {
    }
}
