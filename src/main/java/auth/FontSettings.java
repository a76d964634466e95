package auth;

import android.graphics.Typeface;

import java.util.ArrayList;

/**
 * Exposes the fonts, sets or resets a typeface, and takes an ActionListener.
 */
public interface FontSettings {
    void resetFont();

    ArrayList getFonts();

    void setTypeface( Typeface typeface);

    void setListener( auth.ActionListener actionListener);
}
