/*
 * Exposes the page-state LiveData of the EditorStore instance; init must be called with a context
 * before getPages, which has no repository until then.
 */
package auth;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.editor.EditorStore;
import app.editor.ReaderSettings;

public class PagesViewModel extends ViewModel {

    EditorStore repository;

    public MutableLiveData<ReaderSettings> getPages(){
        return repository.getStateLiveData();
    }

    public void init(Context context){
        repository = EditorStore.getInstance( context);
    }
}
