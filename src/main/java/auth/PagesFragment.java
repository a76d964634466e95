/*
 * Shows the editor's pages in a three-column grid, lets the user reorder them by dragging, and
 * adds pages from a floating button. The page list comes from the EditorStore through
 * PagesViewModel's LiveData, and any change redraws the grid. The static tipStep counter decides
 * when the two hint Snackbars appear. It also decides when adding a page needs a subscription, and
 * it resets only when a fragment instance is destroyed.
 */
package auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.BillingPrefs;
import app.editor.EditorStore;
import app.editor.ReaderSettings;
import app.pages.PageAdapter;

import com.prilanix.handwriter.ui.SupportActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;

import com.prilanix.handwriter.R;

public class PagesFragment extends Fragment {

    /**
     * Static, so it outlives a single fragment instance. It counts pages added since the last
     * reset in onDestroy and drives both the tips and the page limit.
     */
    public static int tipStep;
    PagesViewModel viewModel;
    RecyclerView pageList;

    private CoordinatorLayout coordinator;
    private FloatingActionButton addButton;
    PageAdapter pageAdapter;

    private void setupDragReorder() {
        // Dragging is allowed in all four directions to suit the grid; swipe directions are 0, so
        // onSwiped never fires.
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END, 0) {
            @Override
            public boolean onMove( RecyclerView rv, RecyclerView.ViewHolder vh, RecyclerView.ViewHolder target) {
               int from= vh.getAdapterPosition();
               int to= target.getAdapterPosition();
                // Reorders the page list held in the view model's current ReaderSettings value,
                // then tells the adapter the item moved.
                Collections.swap(((ReaderSettings) viewModel.getPages().getValue()).pages, from, to);
                rv.getAdapter().notifyItemMoved(from, to);
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder vh, int d) {
            }
        }).attachToRecyclerView(pageList);
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    pageList = (RecyclerView) view.findViewById(R.id.page_list);
    coordinator = (CoordinatorLayout) view.findViewById(R.id.pages_coordinator);
    addButton = (FloatingActionButton) view.findViewById(R.id.add_page);

        pageList.setLayoutManager(new GridLayoutManager(getContext(), 3));

        // Calling the factory's create directly builds a new PagesViewModel on each view creation
        // instead of keeping one in a ViewModelStore.
        viewModel = (PagesViewModel) new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()).create(PagesViewModel.class);

        // Must run before getPages, which reads the repository set here.
        viewModel.init( getContext());

        // The adapter and observer are set up only when the store already holds a ReaderSettings
        // value.
        if (viewModel.getPages().getValue() != null) {
            pageAdapter = new PageAdapter(((ReaderSettings) viewModel.getPages().getValue()).pages);

            pageList.setAdapter(pageAdapter);

            viewModel.getPages().observe(getViewLifecycleOwner(), new Observer() {
                @Override
                public void onChanged(Object o) {
                    // Any new value redraws every item; the observer is bound to the view
                    // lifecycle, so it stops when the view is destroyed.
                    pageAdapter.notifyDataSetChanged();
                }
            });
        }
        // The edit tip shows only while no page has been added since tipStep was last reset.
        if (tipStep == 0) {
            Snackbar snack = Snackbar.make(view, "Tap on the page to edit", Snackbar.LENGTH_LONG);
            snack.setDuration(5000);
            snack.setAnchorView(addButton);
            snack.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
            // The OKAY action adds nothing; tapping it just lets the Snackbar close.
            snack.setAction("OKAY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            snack.show();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {

                // Past the free page count, adding pages requires a subscription
                if (tipStep >= 9) {
                    BillingPrefs prefs = BillingPrefs.from(requireContext());
                    // Example: after a reset, taps one through nine take the free branch and leave
                    // tipStep at 9, so the tenth tap checks the subscription. Non-subscribers get
                    // the upgrade message and SupportActivity, and tipStep does not grow, so every
                    // later tap repeats this.
                    if (prefs.isSubscribed()) {
                        EditorStore.getInstance(getContext()).addPage();
                        // Scrolls to what the adapter reports as its last position after addPage.
                        pageList.smoothScrollToPosition(pageAdapter.getItemCount() - 1);
                        tipStep++;
                    } else {
                        Snackbar upgradeToast = Snackbar.make(view, "Page limit reached upgrade to Handwriter Pro", Snackbar.LENGTH_LONG);
                        upgradeToast.setDuration(5000);
                        upgradeToast.setAnchorView(addButton);
                        upgradeToast.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                        upgradeToast.setAction("OKAY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        upgradeToast.show();
                        Intent intent = new Intent(requireContext(), SupportActivity.class);
                        startActivity(intent);
                    }
                } else {
                    EditorStore.getInstance(getContext()).addPage();
                    pageList.smoothScrollToPosition(pageAdapter.getItemCount() - 1);
                    tipStep++;
                }

                // tipStep equals 1 only right after the first page added since the reset, so the
                // drag hint shows once per reset.
                if (tipStep == 1) {
                    Snackbar snack = Snackbar.make(view, "Hold and drag page's to change position", Snackbar.LENGTH_LONG);
                    snack.setDuration(5000);
                    snack.setAnchorView(addButton);
                    snack.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                    snack.setAction("OKAY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    snack.show();
                }

            }
        });

        setupDragReorder();
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pages, container, false);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Because tipStep is static, this reset restarts the tips and the free page count for
        // every instance; the count is not saved anywhere else.
        tipStep=0;
    }
}
