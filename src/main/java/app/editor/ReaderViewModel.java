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
     * Must run before any other method; until then repository is null and every call throws
     * NullPointerException.
     */
    public void initialize(Context context) {
        repository = EditorStore.getInstance(context);
        liveData = repository.getStateLiveData();
    }

    /**
     * Writes the store's background-color value, which getPageIndex reads back.
     */
    public void setLanguage(int lang) {
        repository.setBgColor(lang);
    }

    /**
     * Returns the store's own list, not a copy. addTypeface and clearTypefaces change it in place.
     */
    public ArrayList<Typeface> getTypefaces() {
        return repository.pageList;
    }

    public void addTypeface(Typeface typeface) {
        repository.pageList.add(typeface);
    }

    public String getCurrentPageText() {
        return repository.getCurrentPageText();
    }


    public void setTypeface(Typeface typeface, int index) {
        repository.setTypeface(typeface, index);
    }

    public MutableLiveData<ReaderSettings> getLiveData() {
        return liveData;
    }

    public void addPage(String text, String label, String uri) {
        repository.updatePage(text, label, uri);
    }


    public int getPageIndex() {
        return repository.getBgColor();
    }

    /**
     * Reads the background URI that setPageText writes.
     */
    public String getText(){
        return repository.getBgUri();
    }
    public String getLabel(){
        return repository.getText();
    }

    public StringBuilder getContent() {
        return repository.getTextBuilder();
    }

    public void setPageText(String uri){
        repository.setBgUri(uri);
    }

    /**
     * Stores the last-URI flag that isLastPage reads back.
     */
    public void setTopRedLine(boolean topRedLine) {
       repository.setLastUri(topRedLine);
    }

    public boolean isLastPage() {
        return repository.isLastUri();
    }

    public void clearTypefaces() {
        repository.pageList.clear();
    }

    public String getFontName(){
        return repository.getFontName();
    }

    /**
     * Writes the store's font name, which getFontName returns.
     */
    public void setBackgroundUri(String uri) {
        repository.setFontName(uri);
    }
}
