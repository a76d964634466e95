/*
 * Displays each TextPage in the shared pages list as a thumbnail with a delete button.
 * onCreateViewHolder inflates page_item and keeps the parent's Context. bindPage then uses that
 * Context to start the editor, and deletePage uses it for its confirmation dialog. Tapping a
 * thumbnail opens EditorActivity and records the tapped position as the EditorStore's current
 * page. Confirming the dialog removes the page from EditorStore by index.
 */
package app.pages;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.editor.AlertDialogKt;
import app.editor.AlertSetter;
import app.editor.EditorStore;
import app.editor.TextPage;

import com.prilanix.handwriter.R;
import com.prilanix.handwriter.ui.EditorActivity;
import com.prilanix.handwriter.ui.PreviewActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import auth.PagesFragment;

public class PageAdapter extends RecyclerView.Adapter {
    /**
     * Elements are cast to TextPage on bind, so the list must hold only TextPage objects; the
     * adapter reads it by position and never modifies it.
     */
    ArrayList pages;
    /**
     * Stays null until the first onCreateViewHolder call; the bind and delete handlers rely on it
     * having been set there.
     */
    Context context;

    public PageAdapter(ArrayList pages) {
        this.pages = pages;
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageButton deleteButton;

        public PageViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.pageImage);
            deleteButton = view.findViewById(R.id.pageDelete);
        }
    }

    private void deletePage(int position) {
        // Items and custom view are null, so the dialog shows only title, message and the
        // Yes/Cancel buttons; only Yes removes anything, and removal goes through the EditorStore
        // singleton, not through the pages list.
        AlertDialogKt.createAlertDialog(context, new AlertSetter() {
            @Override
            public List getItems() {
                return null;
            }

            @Override
            public String getTitle() {
                return "Delete";
            }

            @Override
            public String getMessage() {
                return "Are you sure to delete this page?";
            }

            @Override
            public String getPositiveButtonText() {
                return "Yes";
            }

            @Override
            public String getNegativeButtonText() {
                return "Cancel";
            }

            @Override
            public View getCustomView() {
                return null;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                EditorStore.getInstance(context).removePage(position);
            }

            @Override
            public void onNegativeClick(DialogInterface dialogInterface, int i) {

            }
        });
    }


    public void bindPage(PageViewHolder holder, int pos) {
        // A page without a file maps to the Uri.EMPTY constant itself, which is why the identity
        // check below holds; such pages get the static placeholder with no Picasso request.
        Uri mImageUri = ((TextPage) pages.get(pos)).file == null ? Uri.EMPTY : Uri.fromFile(((TextPage) pages.get(pos)).file);

        if (mImageUri == Uri.EMPTY) {
            holder.thumbnail.setImageResource(R.drawable.page_placeholder);
        } else {
            // Picasso keeps the placeholder on screen until the file's image has loaded.
            Picasso
                    .get()
                    .load(mImageUri)
                    .placeholder(R.drawable.page_placeholder)
                    .into(holder.thumbnail);
        }
        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Under PreviewActivity the editor starts for a result with request code 169 so
                // the preview can react when it returns; any other host starts it without a
                // result.
                if (context instanceof PreviewActivity) {
                    ((PreviewActivity) context).startActivityForResult(new Intent(context, EditorActivity.class), 169);
                } else
                    context.startActivity(new Intent(context, EditorActivity.class));
                // Reads the holder's current adapter position rather than the bound pos, so the
                // index matches the page's present place in the list; because startActivity
                // returns before the new activity is created, the store is updated first.
                EditorStore.getInstance(context).setCurrentPage(holder.getAdapterPosition());
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // deletePage runs only when holder.getAdapterPosition() is not -1, but tipStep is decremented on
                // every click.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    deletePage(holder.getAdapterPosition());
                PagesFragment.tipStep--;
            }
        });
    }

    @Override
    public PageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The first parent's Context is kept for the adapter's whole lifetime.
        if (context == null) context = parent.getContext();
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.page_item, parent, false);
        return new PageViewHolder(viewHolder);
    }

    @Override
    public int getItemCount() {
        // Logs the size at error level on every call.
        Log.e("page adapter tag", "getItemCount: " + pages.size());
        return pages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates PageViewHolder instances.
        bindPage((PageViewHolder) holder, position);
    }

}
