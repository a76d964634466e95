/*
 * Declares font operations: reset, list typefaces, record the latest one, and register an
 * ActionListener.
 */
package auth;

import android.graphics.Typeface;

import java.util.ArrayList;

public interface FontSettings {
    void resetFont();

    ArrayList<Typeface> getFontList();

    void setLatestFont( Typeface typeface);

    void setListener( auth.ActionListener actionListener);
}
