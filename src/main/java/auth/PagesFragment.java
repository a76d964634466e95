package auth;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.e_2;
import androidx.lifecycle.d1_2;
import androidx.lifecycle.g0_2;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.BillingPrefs;
import app.editor.EditorStore;
import app.editor.ReaderSettings;
import app.pages.PageAdapter;

import com.prilanix.handwriter.ui.SupportActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Collections;

import res.IdRes;
import res.LayoutRes;

/**
 * Grid of pages with drag reordering and an add button limited by a free-page count and by
 * subscription status.
 */
public class PagesFragment extends e_2 {

    /**
     * Static, so it outlives a single fragment instance. It counts pages added since the last
     * reset in v0 and drives both the tips and the page limit.
     */
    public static int tipStep;
    PagesViewModel viewModel;
    RecyclerView pageList;

    private CoordinatorLayout coordinator;
    private FloatingActionButton addButton;
    PageAdapter pageAdapter;

    private void setupDragReorder() {
        // 51: drag up, down, start and end; no swipe
        new androidx.recyclerview.widget.f_2(new androidx.recyclerview.widget.f_2.h_2(51, 0) {
            @Override
            public boolean y( RecyclerView rv, RecyclerView.f0_2 vh, RecyclerView.f0_2 target) {
               int from= vh.k();
               int to= target.k();
                // The backing list is swapped before the adapter is told, so the data and the
                // views stay in the same order.
                Collections.swap(((ReaderSettings) viewModel.getPages().f()).pages, from, to);
                rv.getAdapter().l(from, to);
                return false;
            }

            @Override
            public void B(RecyclerView.f0_2 vh, int d) {
            }
        }).m(pageList);
    }

    @Override
    public void P0( View view, Bundle savedInstanceState) {
        super.P0(view, savedInstanceState);

    pageList = (RecyclerView) view.findViewById(IdRes.page_list);
    coordinator = (CoordinatorLayout) view.findViewById(IdRes.pages_coordinator);
    addButton = (FloatingActionButton) view.findViewById(IdRes.add_page);

        pageList.setLayoutManager(new GridLayoutManager(r(), 3));

        viewModel = (PagesViewModel) new d1_2.a_2(k().getApplication()).a(PagesViewModel.class);

        // Must come before the getPages calls below.
        viewModel.init( r());

        // The adapter and observer are set only if the pages are already loaded; if they are null
        // here, the grid gets no adapter.
        if (viewModel.getPages().f() != null) {
            pageAdapter = new PageAdapter(((ReaderSettings) viewModel.getPages().f()).pages);

            pageList.setAdapter(pageAdapter);

            viewModel.getPages().h(X(), new g0_2() {
                @Override
                public void b(Object o) {
                    // Each change to the observed pages state is forwarded to the adapter.
                    pageAdapter.j();
                }
            });
        }
        // This first tip shows only while no page has been added since the last reset.
        if (tipStep == 0) {
            Snackbar snack = Snackbar.o0(view, "Tap on the page to edit", Snackbar.LENGTH_LONG);
            snack.V(5000);
            snack.T(addButton);
            snack.U(0);
            snack.q0("OKAY", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            snack.Z();
        }

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick( View view) {

                // Past the free page count, adding pages requires a subscription
                if (tipStep >= 9) {
                    // For example, once nine pages have been added (tipStep 9), the tenth needs a
                    // subscription. Subscribed users bypass the limit, and tipStep still counts
                    // their pages.
                    BillingPrefs prefs = BillingPrefs.from(q1());
                    if (prefs.isSubscribed()) {
                        EditorStore.getInstance(r()).addPage();
                        pageList.s1(pageList.getBottom());
                        tipStep++;
                    } else {
                        Snackbar upgradeToast = Snackbar.o0(view, "Page limit reached upgrade to Handwriter Pro", Snackbar.LENGTH_LONG);
                        upgradeToast.V(5000);
                        upgradeToast.T(addButton);
                        upgradeToast.U(0);
                        upgradeToast.q0("OKAY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        upgradeToast.Z();
                        // Unsubscribed users see the notice and are sent to SupportActivity; no
                        // page is added and tipStep is unchanged.
                        Intent intent = new Intent(q1(), SupportActivity.class);
                        G1(intent);
                    }
                } else {
                    EditorStore.getInstance(r()).addPage();
                    pageList.s1(pageList.getBottom());
                    tipStep++;
                }

                // True only after the first successful add following a reset, when tipStep goes
                // from 0 to 1.
                if (tipStep == 1) {
                    Snackbar snack = Snackbar.o0(view, "Hold and drag page's to change position", Snackbar.LENGTH_LONG);
                    snack.V(5000);
                    snack.T(addButton);
                    snack.U(0);
                    snack.q0("OKAY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    snack.Z();
                }

            }
        });

        setupDragReorder();
    }

    @Override
    public View u0( LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(LayoutRes.fragment_pages, container, false);

    }

    @Override
    public void v0() {
        super.v0();
        // Clears both the tip progress and the free-page count for the next instance.
        tipStep=0;
    }
}
