// Stand-in: hand-written in place of the view binding class the build would generate for
// res/layout/activity_diagram.xml (view binding is not run by this build).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.prilanix.handwriter.R;

/**
 * Holds the activity_diagram root and direct references to its controls, looked up once so callers
 * can skip findViewById.
 */
public final class ActivityDiagramBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton backButton;

    @NonNull
    public final BottomNavigationView bottomNavigation;

    @NonNull
    public final LinearLayout editorControls;

    @NonNull
    public final LinearLayout filtersLayout;

    @NonNull
    public final MaterialButton firstFilterButton;

    @NonNull
    public final MaterialButton fourthFilterButton;

    @NonNull
    public final ImageView imageView;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final MaterialButton saveButton;

    @NonNull
    public final SeekBar seekBar;

    @NonNull
    public final MaterialButton secondFilterButton;

    @NonNull
    public final MaterialButton thirdFilterButton;

    /**
     * Every lookup searches under the root and runs once here, so the fields keep the views as
     * first inflated.
     */
    private ActivityDiagramBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        this.backButton = rootView.findViewById(R.id.back_button);
        this.bottomNavigation = rootView.findViewById(R.id.bottom_navigation);
        this.editorControls = rootView.findViewById(R.id.editor_controls);
        this.filtersLayout = rootView.findViewById(R.id.filters_layout);
        this.firstFilterButton = rootView.findViewById(R.id.first_filter_button);
        this.fourthFilterButton = rootView.findViewById(R.id.fourth_filter_button);
        this.imageView = rootView.findViewById(R.id.image_view);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.saveButton = rootView.findViewById(R.id.save_button);
        this.seekBar = rootView.findViewById(R.id.seek_bar);
        this.secondFilterButton = rootView.findViewById(R.id.second_filter_button);
        this.thirdFilterButton = rootView.findViewById(R.id.third_filter_button);
    }

    /**
     * The view to pass to setContentView.
     */
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityDiagramBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching, so the caller decides where the root goes. The layout's root
        // must be a ConstraintLayout or the cast below fails.
        View root = inflater.inflate(R.layout.activity_diagram, null, false);
        return new ActivityDiagramBinding((ConstraintLayout) root);
    }
}
