/*
 * Holds the editor's reader settings and pages in one process-wide LiveData and is where they are
 * changed. Most setters edit the held ReaderSettings, write the matching key through FontStore so
 * the choice is kept, and post it so observers react. Page edits work on the pages list and
 * pageIndex of that same object. setTypeface picks its storage key from the Language value that
 * setLanguage stores. Because edits are made in place, getters see them at once; only reset swaps
 * in a new object.
 */
package app.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import app.model.BackgroundItem;

/**
 * Singleton that keeps the editor's ReaderSettings in state and writes most setting changes
 * through FontStore. Each setter changes the ReaderSettings object held in state in place, then
 * passes that same object to state.postValue.
 */
public class EditorStore {
    /**
     * Holds one ReaderSettings. Several posts made before the main thread runs all deliver that
     * same object, which already carries every change.
     */
    MutableLiveData<ReaderSettings> state;

    FontStore settings;

    protected ArrayList<Typeface> unlockedFonts = new ArrayList<>();
    private static EditorStore instance;


    /**
     * Uses setValue, which LiveData allows only on the main thread, so the first getInstance call
     * must happen there.
     */
    private EditorStore(Context c) {
        state = new MutableLiveData<>();
        ReaderSettings initial = new ReaderSettings(c);
        state.setValue(initial);

        HashMap<Integer, Uri> sFList = new HashMap<>();
        sFList.put(0, Uri.EMPTY);

        BackgroundItem item = new BackgroundItem(false, false, false, -1, null);

        settings = FontStore.getInstance(c);
    }

    /**
     * Lazy and unsynchronized. The Context matters only on the first call; later calls ignore it
     * and return the existing store.
     */
    public static EditorStore getInstance(Context c) {
        if (instance == null) instance = new EditorStore(c);
        return instance;
    }


    public void setLineSpacing(Integer lineSpacing) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.lineSpacing = lineSpacing;
        settings.putStoredString("lineSpacing", String.valueOf(lineSpacing));
        state.postValue(next);
    }

    /**
     * Unlike most setters, this one writes nothing through settings, so the PDF name is not
     * stored.
     */
    public void setPdfName(String pdfName) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.pdfName = pdfName;
        state.postValue(next);
    }

    public void setTopRedLine(boolean topRedLine) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.topRedLine = topRedLine;
        settings.putStoredString("topRedLine", String.valueOf(topRedLine));
        state.postValue(next);
    }

    public void setTypeface(Typeface typeface, int typefaceNo) {
        ReaderSettings next = (ReaderSettings) state.getValue();


        // The stored Language string picks both the storage key and which per-language index field
        // receives typefaceNo. For example, Language "2" with typefaceNo 4 stores "4" under
        // typefacenoHindi_हिन्दी and sets hindiTypefaceIndex to 4.
        switch (settings.getStoredString("Language")) {
            case "0":
                settings.putStoredString("typefacenoAll_fonts", String.valueOf(typefaceNo));
                next.typeface = typeface;
                next.allTypefaceIndex = typefaceNo;
                break;
            case "1":
                settings.putStoredString("typefacenoEnglish", String.valueOf(typefaceNo));
                next.typeface = typeface;
                next.englishTypefaceIndex = typefaceNo;
                break;
            case "2":
                settings.putStoredString("typefacenoHindi_हिन्दी", String.valueOf(typefaceNo));
                next.typeface = typeface;
                next.hindiTypefaceIndex = typefaceNo;
                break;
            case "3":
                settings.putStoredString("typefacenoRussian_or_Kazakh", String.valueOf(typefaceNo));
                next.typeface = typeface;
                next.russianTypefaceIndex = typefaceNo;
                break;
            case "4":
                settings.putStoredString("typefacenoArabic", String.valueOf(typefaceNo));
                next.typeface = typeface;
                next.arabicTypefaceIndex = typefaceNo;
                break;
            case "5":
                settings.putStoredString("typefacenoUrdu", String.valueOf(typefaceNo));
                next.typeface = typeface;
                next.urduTypefaceIndex = typefaceNo;
                break;
            default:
                settings.putStoredString("typefacenoEnglish", String.valueOf("0"));
                next.typeface = typeface;
                next.englishTypefaceIndex = typefaceNo;
                break;

        }
        // Language "0" also mirrors the number into typefaceNo, so with typefaceNo 3 both
        // typefacenoAll_fonts and typefaceNo hold "3".
        if (settings.getStoredString("Language").equals("0")) {
            settings.putStoredString("typefaceNo", String.valueOf(typefaceNo));
        }


        state.postValue(next);
    }

    public void addPage() {
        ReaderSettings next = (ReaderSettings) state.getValue();
        // The new page starts empty, and pageIndex is left alone, so the current page does not
        // move to it.
        next.pages.add(new TextPage());
        state.postValue(next);
    }

    public void removePage(int index) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        // pageIndex is not adjusted here, so after a removal it can point past the last page or at
        // a different page than before.
        next.pages.remove(index);
        state.postValue(next);
    }

    public void updatePage(String text, String description, String label) {
        // Works on the page at pageIndex. The text builder is cleared and refilled rather than
        // replaced, so anyone holding that page's StringBuilder sees the new text.
        ReaderSettings next = (ReaderSettings) state.getValue();
        ((TextPage) next.pages.get(next.pageIndex)).text.setLength(0);
        ((TextPage) next.pages.get(next.pageIndex)).text.append(new StringBuilder(text));

        ((TextPage) next.pages.get(next.pageIndex)).description = description;
        ((TextPage) next.pages.get(next.pageIndex)).label = label;

        state.postValue(next);
    }

    public int getBackground() {
        return ((ReaderSettings) state.getValue()).background;
    }

    public String getBgUri() {
        return ((ReaderSettings) state.getValue()).backgroundUri;
    }

    public String getLabel() {
        return ((ReaderSettings) state.getValue()).getCurrentLabel();
    }

    public StringBuilder getTextBuilder() {
        return ((ReaderSettings) state.getValue()).getCurrentContent();
    }

    public String getDescription() {
        return ((ReaderSettings) state.getValue()).getCurrentDescription();
    }

    public MutableLiveData<ReaderSettings> getStateLiveData() {
        return state;
    }

    public boolean isLastUri() {
        return ((ReaderSettings) state.getValue()).lastUriEnabled;
    }

    public String getPdfName() {
        return ((ReaderSettings) state.getValue()).pdfName;
    }

    /**
     * Builds fresh settings from the Context and posts them without writing anything through
     * settings. Because postValue is asynchronous, getters and setters keep using the old object
     * until the main thread delivers the new one, and changes made to the old object in between
     * are lost.
     */
    public void reset(Context c) {
        ReaderSettings next = new ReaderSettings(c);
        state.postValue(next);
    }


    public void setBackground(int background) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.background = background;
        // Background and its URI are written with putInt and putString under Bg and BgUri, rather
        // than with the putStoredString the other setters use.
        settings.putInt("Bg", background);
        state.postValue(next);
    }

    public void setBgUri(String backgroundUri) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.backgroundUri = backgroundUri;
        settings.putString("BgUri", backgroundUri);
        state.postValue(next);
    }

    public void setPageFile(int index, File file) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        // The page's previous file is deleted from disk before the new one is set. The result of
        // delete is ignored, and passing null only clears the page's file.
        File oldFile = ((TextPage) next.pages.get(index)).file;
        if (oldFile != null) {
            oldFile.delete();
        }
        ((TextPage) next.pages.get(index)).file = file;
        state.postValue(next);
    }

    public void setInkColorPosition(int inkColor, int inkColorPosition) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.inkColor = inkColor;
        next.inkColorPosition = inkColorPosition;
        // Both values go into state, but only the position is stored.
        settings.putStoredString("inkColorPosition", String.valueOf(inkColorPosition));
        state.postValue(next);
    }

    /**
     * Nothing is stored and there is no range check. updatePage uses this index to reach a page,
     * so it must lie within pages.
     */
    public void setCurrentPage(int currentPage) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.pageIndex = currentPage;
        state.postValue(next);
    }


    public void setEffect(int effect) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.effect = effect;
        settings.putStoredString("effect", String.valueOf(effect));
        state.postValue(next);
    }

    // Changes the flag in place without notifying observers.
    public void setSilentFlag(boolean flag) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        // Observers see this flag only when a later setter posts the object.
        next.ready = flag;
    }

    public void setFontSize(int FontSize) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.fontSize = FontSize;
        settings.putStoredString("fontSize", String.valueOf(FontSize));
        state.postValue(next);
    }

    public void setLastUri(boolean lastUriEnabled) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.lastUriEnabled = lastUriEnabled;
        // Stored through setFlag as a boolean rather than as a string.
        settings.setFlag("isLastUri", lastUriEnabled);
        state.postValue(next);
    }

    public void setLanguage(int position) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.language = position;
        // setTypeface reads this stored string, so the language must be set first for a typeface
        // to be saved under that language's key. Positions 0 to 5 each have their own key.
        settings.putStoredString("Language", String.valueOf(position));
        state.postValue(next);
    }

    public void setLeftRedLine(boolean isLeftRedLine) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.leftRedLine = isLeftRedLine;
        settings.putStoredString("leftRedLine", String.valueOf(isLeftRedLine));
        state.postValue(next);
    }

    public void setLetterSpacing(float letterSpacing) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.letterSpacing = letterSpacing;
        settings.putStoredString("letterSpacing", String.valueOf(letterSpacing));
        state.postValue(next);
    }

    public void setLineColor(Integer lineColorIndex, int lineColor) {
        ReaderSettings next = (ReaderSettings) state.getValue();
        next.lineColorIndex = lineColorIndex;
        next.lineColor = lineColor;
        // lineColorIndex stays only in state; the color value itself is what gets stored under
        // lineColorPosition.
        settings.putStoredString("lineColorPosition", String.valueOf(lineColor));
        state.postValue(next);
    }
}
