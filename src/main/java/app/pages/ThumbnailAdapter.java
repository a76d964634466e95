/*
 * Shows BackgroundItem choices as cards, each a built-in resource, a custom image decoded from a
 * file URI, or an add entry. bindItem sets each row's image, size, delete button, badge and click
 * handlers from the item's kind, and reports taps to the ThumbnailListener from setListener. That
 * listener must be set before any click. The selection lives in selectedPosition: an image tap
 * stores the tapped index and calls notifyDataSetChanged. Every row then rebinds, and only the
 * selected card that is not an add entry gets the highlight stroke.
 */
package app.pages;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.BitmapLoader;
import app.model.BackgroundItem;
import com.prilanix.handwriter.R;

import com.google.android.material.card.MaterialCardView;

import java.util.List;

public class ThumbnailAdapter extends RecyclerView.Adapter {
    Context context;
    /**
     * Index of the highlighted item, starting at 0.
     */
    int selectedPosition = 0;
    /**
     * Elements are cast to BackgroundItem on every access.
     */
    List items;
    /**
     * Decodes custom images from their URI each time a custom row is bound.
     */
    public BitmapLoader imageLoader;

    public interface ThumbnailListener {
        void onItemSelected(BackgroundItem backgroundItem);

        void onItemDeleted(BackgroundItem backgroundItem);

        void onAddItemClicked();
    }

    ThumbnailListener listener;

    /**
     * The given Context is used for inflation, dimensions and colors.
     */
    public ThumbnailAdapter(List items, Context context) {
        this.items = items;
        this.context = context;
        imageLoader = new BitmapLoader();
    }

    @Override
    public ThumbnailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View viewHolder = LayoutInflater.from(context).inflate(R.layout.thumbnail_item, parent, false);
        return new ThumbnailViewHolder(viewHolder);
    }

    public void setListener(ThumbnailListener thumbnailListener) {
        this.listener = thumbnailListener;
    }

    /**
     * Only stores the index; rows change their stroke at the next bind, so the caller must trigger
     * a refresh.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private ImageView deleteButton;
        private ImageView badge;
        private MaterialCardView card;

        public ThumbnailViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.thumbnailImage);
            deleteButton = (ImageView) itemView.findViewById(R.id.thumbnailDelete);
            badge = (ImageView) itemView.findViewById(R.id.thumbnailBadge);
            card = (MaterialCardView) itemView.findViewById(R.id.thumbnailCard);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ThumbnailViewHolder) holder, position);
    }

    public void bindItem(ThumbnailViewHolder holder, int pos) {

        // First image pass: add and built-in entries use their resource ID, custom ones a bitmap
        // loaded from file. The block further down sets the image again by the same kinds, so its
        // result is what shows.
        if (((BackgroundItem) items.get(pos)).isCustomImage() || ((BackgroundItem) items.get(pos)).isAddButton()) {
            if (((BackgroundItem) items.get(pos)).isAddButton()) {
                holder.image.setImageResource(((BackgroundItem) items.get(pos)).getBackgroundResId());
            } else {
                holder.image.setImageBitmap(imageLoader.loadBitmapFromFile(((BackgroundItem) items.get(pos)).getBackgroundUri(), context));
            }
        } else {
            holder.image.setImageResource(((BackgroundItem) items.get(pos)).getBackgroundResId());
        }

        // The add entry is square at addItemSize; other entries get thumbnailWidth by
        // thumbnailHeight. getDimension gives float pixels, which the cast truncates. Both
        // branches assign sizes because a recycled holder may have been sized for the other kind.
        if (((BackgroundItem) items.get(pos)).isAddButton()) {
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.height = (int) context.getResources().getDimension(R.dimen.addItemSize);
            params.width = (int) context.getResources().getDimension(R.dimen.addItemSize);
            holder.image.setLayoutParams(params);
        } else {
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.height = (int) context.getResources().getDimension(R.dimen.thumbnailHeight);
            params.width = (int) context.getResources().getDimension(R.dimen.thumbnailWidth);
            holder.image.setLayoutParams(params);
        }


        // This handler selects rather than deletes. For custom items it is replaced below by one
        // that reports deletion, and for every other kind the button is hidden.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemSelected((BackgroundItem) items.get(pos));
                notifyDataSetChanged();
            }
        });

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with items [add, A, B]: tapping B stores 2, calls onItemSelected(B), and
                // after the rebind only row 2 has selectedStroke. Tapping add stores 0 and calls
                // onAddItemClicked, and no row is highlighted, since add entries are excluded.
                selectedPosition = pos;
                if (((BackgroundItem) items.get(selectedPosition)).isAddButton()) {
                    listener.onAddItemClicked();
                } else {
                    listener.onItemSelected((BackgroundItem) items.get(pos));
                }
                notifyDataSetChanged();
            }
        });

        // Both branches assign a color so a recycled card that was highlighted loses its stroke.
        if (selectedPosition == pos && !((BackgroundItem) items.get(pos)).isAddButton()) {

            holder.card.setStrokeColor(ContextCompat.getColor(context, R.color.selectedStroke));
        } else {
            holder.card.setStrokeColor(Color.parseColor("#ffffff"));
        }

        // Only the add entry and custom items listen on the whole row; a recycled holder drops the
        // previous item's listener.
        if (((BackgroundItem) items.get(pos)).isAddButton()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddItemClicked();
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }

        // Custom rows that are not add entries show the delete button, reload the bitmap, select
        // the item on a row tap and report onItemDeleted from the button. All other rows reset the
        // image from the resource ID and hide the button.
        if (((BackgroundItem) items.get(pos)).isCustomImage() && !((BackgroundItem) items.get(pos)).isAddButton()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.image.setImageBitmap(imageLoader.loadBitmapFromFile(((BackgroundItem) items.get(pos)).getBackgroundUri(), context));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected((BackgroundItem) items.get(pos));
                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemDeleted((BackgroundItem) items.get(pos));
                }
            });
        } else {
            holder.image.setImageResource(((BackgroundItem) items.get(pos)).getBackgroundResId());
            holder.deleteButton.setVisibility(View.GONE);
        }
        // Repeats the visibility choice above with the same condition, so the outcome is
        // unchanged.
        if (((BackgroundItem) items.get(pos)).isCustomImage() && !((BackgroundItem) items.get(pos)).isAddButton()) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // The badge marks built-in language entries and is hidden on every other row.
        if (((BackgroundItem) items.get(pos)).isBuiltInLang()) {
            holder.badge.setVisibility(View.VISIBLE);
        } else {
            holder.badge.setVisibility(View.GONE);
        }
    }

}
