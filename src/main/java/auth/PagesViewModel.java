package auth;

import android.content.Context;

import androidx.lifecycle.a1_2;
import androidx.lifecycle.f0_2;

import app.editor.EditorStore;

public class PagesViewModel extends a1_2 {

    EditorStore repository;

    public f0_2 getPages(){
        return repository.getStateLiveData();
    }

    /**
     * Must run before getPages, which otherwise reads a null repository.
     */
    public void init(Context context){
        repository = EditorStore.getInstance( context);
    }
}
