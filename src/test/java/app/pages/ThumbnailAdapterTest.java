/*
 * Tests ThumbnailAdapter binding BackgroundItem rows into a single view holder, with a listener
 * that records each callback as a string. bound creates one holder, sets the listener and binds
 * each given position into that same holder in turn, as recycling would. The add entry keeps its
 * drawable and reports "add" when clicked, even when its item is marked custom. A holder bound to
 * one item and then to another records nothing when clicked.
 */
package app.pages;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.prilanix.handwriter.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.model.BackgroundItem;

/** The page-background row as the editor binds it; holders are recycled across items. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailAdapterTest {
    /**
     * Inflating the row needs attributes from the app theme, so the application context is wrapped
     * in AppTheme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final List<String> calls = new ArrayList<>();

    private ThumbnailAdapter.ThumbnailViewHolder bound(ThumbnailAdapter adapter, int... positions) {
        // The FrameLayout only supplies a parent for inflation. The holder is never attached to a
        // RecyclerView, so positions are bound by calling bindItem directly.
        ThumbnailAdapter.ThumbnailViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(context), 0);
        adapter.setListener(new ThumbnailAdapter.ThumbnailListener() {
            @Override public void onItemSelected(BackgroundItem item) { calls.add("selected " + item.getBackgroundUri()); }
            @Override public void onItemDeleted(BackgroundItem item) { calls.add("deleted"); }
            @Override public void onAddItemClicked() { calls.add("add"); }
        });
        for (int position : positions) adapter.bindItem(holder, position);
        return holder;
    }

    @Test
    public void theAddEntryKeepsItsImageAndActionEvenWhenMarkedCustom() {
        ThumbnailAdapter adapter = new ThumbnailAdapter(Arrays.asList(
                new BackgroundItem(false, true, true, R.drawable.ic_add_background, "custom.jpg")),
                context);
        ThumbnailAdapter.ThumbnailViewHolder holder = bound(adapter, 0);
        ImageView image = holder.itemView.findViewById(R.id.thumbnailImage);
        // getCreatedFromResId names the resource the drawable came from: the add icon, not the
        // item's custom file.
        assertEquals(R.drawable.ic_add_background, shadowOf(image.getDrawable()).getCreatedFromResId());
        holder.itemView.performClick();
        assertEquals(List.of("add"), calls);
    }

    @Test
    public void aRecycledRowActsForItsNewItemOnly() {
        ThumbnailAdapter adapter = new ThumbnailAdapter(Arrays.asList(
                new BackgroundItem(false, true, false, -1, "custom.jpg"),
                new BackgroundItem(false, false, false, R.drawable.page_background_1, null)),
                context);
        bound(adapter, 0, 1).itemView.performClick();
        // The empty list shows that neither the first item's action nor any action for item 1
        // fired.
        assertEquals(List.of(), calls);
    }
}
