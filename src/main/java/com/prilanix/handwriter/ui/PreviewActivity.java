/*
 * Hosts PagesFragment and the create-PDF button. The button opens a dialog that asks for a name.
 * Confirming saves the name in EditorStore, starts FakeLoading and finishes this screen. When the
 * editor returns OK with a show_loader extra, a progress dialog stays up until the current page's
 * file in the EditorStore state changes.
 */
package com.prilanix.handwriter.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.prilanix.handwriter.R;

import java.io.File;
import java.util.List;

import app.editor.AlertDialogKt;
import app.editor.AlertSetter;
import app.editor.EditorStore;
import app.editor.ReaderSettings;
import app.editor.TextPage;
import auth.PagesFragment;

/**
 * The pages of the new PDF. A page opens in the editor (request 169); creating the PDF asks for
 * its name first, and this screen ends once the loading screen starts.
 */
public class PreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // Only on first creation. After recreation the fragment manager restores the fragment
        // itself, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.pages_container, new PagesFragment()).commit();
        }
        findViewById(R.id.create_pdf).setOnClickListener(view -> askPdfName());
    }

    private void askPdfName() {
        // One field per dialog, read both by getCustomView and by onClick.
        EditText nameInput = new EditText(this);
        AlertDialogKt.createAlertDialog(this, new AlertSetter() {
            @Override
            public String getMessage() {
                return null;
            }

            @Override
            public String getTitle() {
                return "PDF name";
            }

            @Override
            public List getItems() {
                return null;
            }

            @Override
            public View getCustomView() {
                return nameInput;
            }

            @Override
            public String getPositiveButtonText() {
                return "Create";
            }

            @Override
            public String getNegativeButtonText() {
                return "Cancel";
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // CreatePdfActivity names the file from this value.
                EditorStore.getInstance(PreviewActivity.this).setPdfName(nameInput.getText().toString());
                // Finishing keeps this screen off the back stack, so leaving the loading screen
                // does not come back here.
                startActivity(new Intent(PreviewActivity.this, FakeLoading.class));
                finish();
            }

            @Override
            public void onNegativeClick(DialogInterface dialog, int which) {
            }
        });
    }

    /**
     * The editor captures the page after it closes, so a loader stays up until the page's new
     * image arrives in the store.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All four conditions must hold; a cancelled editor or a missing extra shows no loader.
        if (requestCode == 169 && resultCode == RESULT_OK && data != null && data.getBooleanExtra("show_loader", false)) {
            MutableLiveData<ReaderSettings> state = EditorStore.getInstance(this).getStateLiveData();
            // The current file reference is kept so it can be compared by identity later.
            File before = ((TextPage) state.getValue().pages.get(state.getValue().pageIndex)).file;
            ProgressDialog loader = ProgressDialog.show(this, null, "Saving page...");
            // LiveData delivers the current value as soon as the observer starts. That value still
            // holds the same file, so the loader stays up until a real update arrives.
            state.observe(this, new Observer<ReaderSettings>() {
                @Override
                public void onChanged(ReaderSettings next) {
                    // The page is read from the new value, so any File object at the current index
                    // other than the one captured ends the wait, even one with the same path.
                    if (((TextPage) next.pages.get(next.pageIndex)).file != before) {
                        loader.dismiss();
                        state.removeObserver(this);
                    }
                }
            });
        }
    }
}
