package com.prilanix.handwriter.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;

import com.prilanix.handwriter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.editor.FontStore;
import app.editor.ReaderSettings;
import app.editor.ReaderViewModel;
import app.editor.TextPage;

public class CreatePdfActivity extends AppCompatActivity {
    private String folderName = "MyPdf";
    private File outputDir;
    ReaderSettings pageSet;
    private ReaderViewModel viewModel;
    FontStore permissionManager;


    /**
     * Turns each entry of pageSet.pages into one PDF page sized to its image in pixels, writes the
     * file, then returns to MainActivity (to the pages when writing fails). Page numbers follow
     * list positions: three entries give pages 1, 2 and 3.
     */
    public void saveAsPdf() {
        PdfDocument document = new PdfDocument();
        List<File> drawn = new ArrayList<>();
        for (int i = 0; i < pageSet.pages.size(); i++) {
            try {
                File file = ((TextPage) pageSet.pages.get(i)).file;
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(bitmap.getWidth(), bitmap.getHeight(), i + 1).create();
                PdfDocument.Page page = document.startPage(pageInfo);
                page.getCanvas().drawBitmap(bitmap, 0, 0, null);
                document.finishPage(page);
                // The image file is deleted once the PDF is written, and only after its page is
                // finished, so an exception earlier in the loop leaves that file in place.
                drawn.add(file);
            }
            catch (Exception e){
            }
        }
        boolean written = false;
        try {
            // From Android 10 the folder sits under the app-specific external files directory,
            // with folderName nested twice (MyPdf/MyPdf). Earlier versions use the shared storage
            // root, which is why WRITE_EXTERNAL_STORAGE is requested there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                outputDir = new File(getExternalFilesDir(folderName), folderName);
            } else {
                outputDir = new File(Environment.getExternalStorageDirectory(), folderName);
            }
            if (!outputDir.exists()) {
                outputDir.mkdir();
            }
            // Append a counter until the file name is free
            File file = new File(outputDir, pageSet.getPdfName() + ".pdf");
            // Example: if "note.pdf" and "note1.pdf" already exist, the file becomes "note2.pdf".
            int i =1;
            while (file.exists()) {
                file = new File(outputDir, pageSet.getPdfName() + i + ".pdf");
                i++;
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
            written = true;
            for (File image : drawn) image.delete();
        }
        catch (IOException e) {
            Log.e("TAG", "run: " + e.getMessage());
            Toast.makeText(this, R.string.pdf_save_failed, Toast.LENGTH_LONG).show();
        }
        // Runs whether or not writing succeeded, so the activity always closes. MainActivity
        // opens after a written PDF; after a failure the pages, images kept, open again.
        document.close();
       finish();
       startActivity(new Intent(getBaseContext(), written ? MainActivity.class : PreviewActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_pdf);
        permissionManager = FontStore.getInstance(this);
        viewModel = new ViewModelProvider.AndroidViewModelFactory(getApplication()).create(ReaderViewModel.class);
        viewModel.initialize(this);
        pageSet = viewModel.getLiveData().getValue();
        viewModel = new ViewModelProvider.AndroidViewModelFactory(getApplication()).create(ReaderViewModel.class);
        viewModel.initialize(this);
        String[] permissions;
        // Android 13 (API 33) and later use READ_MEDIA_IMAGES instead of the two storage
        // permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        else permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Saves right away only when requestPermissions returns true. Otherwise the save is left
        // to PermissionResultCallback.
        if (permissionManager.requestPermissions(permissions,this,new PermissionResultCallback(this, permissions)))
            saveAsPdf();
    }
    /**
     * Results are forwarded to permissionManager, which was handed the callback in onCreate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionManager.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }
}
