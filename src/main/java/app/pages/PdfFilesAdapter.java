/*
 * Shows an array of PDF files as RecyclerView rows, each with the file's name and the bitmap
 * stored under that name in the thumbnail map. Taps and count changes go to an optional
 * OnItemActionListener. setData replaces both the files and the thumbnails, then refreshes every
 * row.
 */
package app.pages;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prilanix.handwriter.R;

import java.io.File;
import java.util.Map;

/**
 * Rows of saved PDFs: the file name and, once rendered, the first page keyed by file name.
 */
public class PdfFilesAdapter extends RecyclerView.Adapter<PdfFilesAdapter.PdfViewHolder> {
    Context context;
    File[] files;
    /**
     * Keyed by file name, not full path, so two files with the same name in different folders
     * would share one thumbnail.
     */
    Map<String, Bitmap> thumbnails;
    OnItemActionListener listener;

    public interface OnItemActionListener {
        void onItemCountChanged(int itemCount);

        void onOpenPdf(File file);
    }

    public PdfFilesAdapter(Context context, File[] files, Map<String, Bitmap> thumbnails) {
        this.context = context;
        this.files = files;
        this.thumbnails = thumbnails;
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    public void setData(File[] files, Map<String, Bitmap> thumbnails) {
        this.files = files;
        this.thumbnails = thumbnails;
        notifyDataSetChanged();
        // Reported after the refresh, using getItemCount, so a null array is reported as 0.
        if (listener != null) listener.onItemCountChanged(getItemCount());
    }

    static class PdfViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView name;

        PdfViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.pdf_thumbnail);
            name = view.findViewById(R.id.pdf_name);
        }
    }

    @Override
    public PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PdfViewHolder(LayoutInflater.from(context).inflate(R.layout.item_pdf, parent, false));
    }

    @Override
    public void onBindViewHolder(PdfViewHolder holder, int position) {
        File file = files[position];
        holder.name.setText(file.getName());
        // A name with no rendered thumbnail yet gives null, which clears the image, so a recycled
        // row never keeps another file's picture.
        holder.thumbnail.setImageBitmap(thumbnails.get(file.getName()));
        holder.itemView.setOnClickListener(view -> {
            // The listener is read at click time, so one set after binding still receives the tap.
            if (listener != null) listener.onOpenPdf(file);
        });
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return files == null ? 0 : files.length;
    }
}
