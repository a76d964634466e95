/*
 * Forwards reader operations to an EditorStore obtained in initialize and exposes the store's live
 * settings object to observers. initialize must run before any other method, because every call
 * goes through repository and a null repository throws NullPointerException.
 */
package app.editor;

import android.content.Context;
import android.graphics.Typeface;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;

public class ReaderViewModel extends ViewModel {

    EditorStore repository;

    MutableLiveData<ReaderSettings> liveData;

    /**
     * The LiveData reference is fetched once here, and getLiveData keeps returning this same
     * object.
     */
    public void initialize(Context context) {
        repository = EditorStore.getInstance(context);
        liveData = repository.getStateLiveData();
    }

    public void setBackground(int background) {
        repository.setBackground(background);
    }

    /**
     * Returns the store's unlockedFonts list itself, not a copy, so addTypeface and clearTypefaces
     * change the list any caller already holds.
     */
    public ArrayList<Typeface> getTypefaces() {
        return repository.unlockedFonts;
    }

    public void addTypeface(Typeface typeface) {
        repository.unlockedFonts.add(typeface);
    }

    public String getDescription() {
        return repository.getDescription();
    }


    public void setTypeface(Typeface typeface, int index) {
        repository.setTypeface(typeface, index);
    }

    public MutableLiveData<ReaderSettings> getLiveData() {
        return liveData;
    }

    public void updatePage(String text, String description, String label) {
        repository.updatePage(text, description, label);
    }


    public int getBackground() {
        return repository.getBackground();
    }

    public String getBackgroundUri(){
        return repository.getBgUri();
    }
    public String getLabel(){
        return repository.getLabel();
    }

    /**
     * Returns the builder the store hands out directly, unlike updatePage, which passes new text
     * through the store's own method.
     */
    public StringBuilder getContent() {
        return repository.getTextBuilder();
    }

    public void setBackgroundUri(String uri){
        repository.setBgUri(uri);
    }

    public void setLastUri(boolean lastUriEnabled) {
       repository.setLastUri(lastUriEnabled);
    }

    public boolean isLastUri() {
        return repository.isLastUri();
    }

    public void clearTypefaces() {
        repository.unlockedFonts.clear();
    }

    public String getPdfName(){
        return repository.getPdfName();
    }

    public void setPdfName(String pdfName) {
        repository.setPdfName(pdfName);
    }
}
