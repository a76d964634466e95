// Stand-in for com.fb.up, an outside hook called first in MainActivity.onResume. Nothing in the
// code tells what it does, so this one does nothing.
package com.fb;

import android.app.Activity;

public class up {
    public static void process(Activity activity) {
    }
}
