/*
 * Holds the reader's page list and display settings, and the constructor restores most of them
 * from FontStore preferences, with a fixed default for each missing key. The page list starts with
 * one TextPage holding the default text, and the getters read the page at pageIndex. Numeric
 * values are parsed with Integer.parseInt or Float.parseFloat, so a stored string that is not a
 * number makes the constructor throw NumberFormatException.
 */
package app.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.ArrayList;

import com.prilanix.handwriter.R;

public class ReaderSettings {

  public int pageHeight;

    public int pageWidth;
    /**
     * Raw list whose elements each getter casts to TextPage; any other element type throws
     * ClassCastException there, and only getCurrentContent catches it.
     */
    public ArrayList pages;
    public int currentPage;
    /**
     * Index read by all three page getters; currentPage is set beside it in the constructor, but
     * none of these getters read it.
     */
    public int pageIndex;
    public float letterSpacing;
    public int language;
    public int englishTypefaceIndex;
    public int urduTypefaceIndex;
    public int arabicTypefaceIndex;
    public int russianTypefaceIndex;
    public int hindiTypefaceIndex;
    public int allTypefaceIndex;
    public int fontSize;
    FontStore prefs;
    public Boolean leftRedLine;
    public boolean topRedLine;
    /**
     * Chosen in the constructor from prefs.getAllFonts() by the index for the stored language
     * code; it stays null when no language is stored or the code matches no case.
     */
    public Typeface typeface;
    public int inkColorPosition=0;
    public int lineColor=0;
    Context context;
    public int effect;
    /**
     * Set to false in the constructor; isReady returns it as it is.
     */
    public boolean ready;


    public String backgroundUri;

    public int background;
    public int lineSpacing;
    public int inkColor;
    public int lineColorIndex;
    public String pdfName;
    public int gap;
    public boolean lastUriEnabled;
    public ReaderSettings(Context context) {
        this.context = context;
        ready=false;

        prefs = FontStore.getInstance(context);
        
        pages = new ArrayList<>();

        TextPage page = new TextPage(context.getString(R.string.default_page_text));
        pages.add(page);
        currentPage = 0;
        pageIndex = 0;
        // Read without a hasKey check, unlike the settings below, and a stored value that is not a
        // float makes parseFloat throw NumberFormatException.
        letterSpacing = Float.parseFloat(prefs.getStringOrZero("letterSpacing"));

        if (prefs.hasKey("Language")) {
            language = Integer.parseInt(prefs.getStoredString("Language"));
            Log.d("eeee", "Design: lang" + this.language);
            // Each language code reads its own typeface-index key and uses index 0 when that key
            // is absent. For example, code "5" reads "typefacenoUrdu", and that index then selects
            // the typeface from prefs.getAllFonts().
            switch (prefs.getStoredString("Language")) {
                case "1":

                    if (prefs.hasKey("typefacenoEnglish")) {
                        englishTypefaceIndex = Integer.parseInt(prefs.getStoredString("typefacenoEnglish"));
                    } else {
                        englishTypefaceIndex = 0;
                    }
                    typeface = (Typeface) prefs.getAllFonts().get(englishTypefaceIndex);

                    break;

                case "5":
                    if (prefs.hasKey("typefacenoUrdu")) {
                        urduTypefaceIndex = Integer.parseInt(prefs.getStoredString("typefacenoUrdu"));
                    } else {
                        urduTypefaceIndex = 0;
                    }
                    typeface = (Typeface) prefs.getAllFonts().get(urduTypefaceIndex);
                    break;

                case "2":
                    if (prefs.hasKey("typefacenoHindi_हिन्दी")) {
                        hindiTypefaceIndex = Integer.parseInt(prefs.getStoredString("typefacenoHindi_हिन्दी"));
                    } else {
                        hindiTypefaceIndex = 0;
                    }
                    typeface = (Typeface) prefs.getAllFonts().get(hindiTypefaceIndex);
                    break;

                case "3":
                    if (prefs.hasKey("typefacenoRussian_or_Kazakh")) {
                        russianTypefaceIndex = Integer.parseInt(prefs.getStoredString("typefacenoRussian_or_Kazakh"));
                    } else {
                        russianTypefaceIndex = 0;
                    }
                    typeface = (Typeface) prefs.getAllFonts().get(russianTypefaceIndex);
                    break;

                case "4":
                    if (prefs.hasKey("typefacenoArabic")) {
                        arabicTypefaceIndex = Integer.parseInt(prefs.getStoredString("typefacenoArabic"));
                    } else {
                        arabicTypefaceIndex = 0;
                    }
                    typeface = (Typeface) prefs.getAllFonts().get(arabicTypefaceIndex);
                    break;

                case "0":
                    if (prefs.hasKey("typefacenoAll_fonts")) {
                        allTypefaceIndex = Integer.parseInt(prefs.getStoredString("typefacenoAll_fonts"));
                    } else {
                        allTypefaceIndex = 0;
                    }
                    typeface = (Typeface) prefs.getAllFonts().get(allTypefaceIndex);
                    break;

                // An unrecognised code only resets englishTypefaceIndex to 0 and leaves typeface
                // unset.
                default:
                    englishTypefaceIndex = Integer.parseInt("0");
                    break;
            }


        } else {
            language = 0;
        }

        if (prefs.hasKey("fontSize")) {
            fontSize = Integer.parseInt(prefs.getStoredString("fontSize"));
        } else {
            fontSize=15;
        }

        // Parses the same key again, so language ends with the value the first block already set.
        if (prefs.hasKey("Language")) {
            language = Integer.parseInt(prefs.getStoredString("Language"));
            Log.d("eeee", "Design: lang" + this.language);
        } else {
            language = 0;
        }

        if (prefs.hasKey("inkColorPosition")) {
            inkColorPosition = Integer.parseInt(prefs.getStoredString("inkColorPosition"));
        } else {
            inkColorPosition = 0;
        }

        if (prefs.hasKey("pageHeight")) {
            pageHeight = Integer.parseInt(prefs.getStoredString("pageHeight"));
        } else {
            // With no stored size the page is 1700 by 1024.
            pageHeight = 1700;
        }
        if (prefs.hasKey("pageWidth")) {
            pageWidth = Integer.parseInt(prefs.getStoredString("pageWidth"));
        } else {
            pageWidth = 1024;
        }

        if (prefs.hasKey("leftRedLine")) {
            // Boolean.valueOf and parseBoolean give true only for "true" in any letter case, so
            // any other stored string turns the line off instead of failing.
            leftRedLine = Boolean.valueOf(prefs.getStoredString("leftRedLine"));
        } else {
            leftRedLine = true;
        }
        if (prefs.hasKey("topRedLine")) {
            topRedLine = Boolean.parseBoolean(prefs.getStoredString("topRedLine"));
        }else {
            topRedLine = true;
        }
       if (prefs.hasKey("effect")) {
            effect = Integer.parseInt(prefs.getStoredString("effect"));
        } else {
            effect = 0;
        }
        if (prefs.hasKey("lineColorPosition")) {
            lineColor = Integer.parseInt(prefs.getStoredString("lineColorPosition"));
        } else {
            lineColor = 0;
        }

        if (prefs.hasKey("lineSpacing")) {
            lineSpacing = Integer.parseInt(prefs.getStoredString("lineSpacing"));
        } else {
            lineSpacing = 4;
        }

        if (prefs.hasKey("Bg")) {
            // Stored as an int, and the fallback is a drawable resource id.
            background = prefs.getInt("Bg");
        } else {
            background = R.drawable.default_background;
        }
        // backgroundUri and lastUriEnabled are restored from separate keys, so a stored URI can
        // exist while the flag is false.
        if (prefs.hasKey("BgUri")) {
            backgroundUri = prefs.getString("BgUri");
        } else {
            backgroundUri = null;
        }
        if (prefs.hasKey("isLastUri")) {
            lastUriEnabled = prefs.getFlag("isLastUri");
        } else {
            lastUriEnabled = false;
        }
        // pdfName is never restored from preferences and always starts empty.
        pdfName = "";
    }

    /**
     * Returns null instead of throwing when pageIndex falls outside the list, for example -1 or
     * pages.size().
     */
    public String getCurrentLabel() {
        if(pageIndex >=0 && pageIndex < pages.size()){
            return ((TextPage) pages.get(pageIndex)).label;
        }
        return null;

    }
    /**
     * Clamps pageIndex to the last page, so with 3 pages and pageIndex 5 it returns page 2's text.
     * The result is that page's own StringBuilder, so edits to it change the page. A negative
     * index or a non-TextPage element is caught and yields a new empty builder.
     */
    public StringBuilder getCurrentContent() {

        StringBuilder chapterContent = new StringBuilder("");

        if(pages.size() == 0) return chapterContent;

        try {
            chapterContent = ((TextPage) pages.get(Math.min(pages.size() - 1, pageIndex))).text;
        } catch (Exception e) {

        }

        return chapterContent;
    }

    /**
     * No bounds check, so a pageIndex outside the list throws IndexOutOfBoundsException, unlike
     * getCurrentLabel.
     */
    public String getCurrentDescription() {
        return ((TextPage) pages.get(pageIndex)).description;
    }

    public boolean isReady() {
        return ready;
    }
    public String getPdfName(){
        return pdfName;
    }

}
