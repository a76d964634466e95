// Stand-in: hand-written in place of the view binding class the build would generate for
// res/layout/activity_support.xml (view binding is not run by this build).
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.prilanix.handwriter.R;

/**
 * Holds the root LinearLayout of activity_support together with twelve views looked up inside it.
 * The lookups happen once, in the constructor, so callers read fields instead of calling
 * findViewById again.
 */
public final class ActivitySupportBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton btnPurchase;

    @NonNull
    public final MaterialCardView cardAnnual;

    @NonNull
    public final MaterialCardView cardMonthly;

    @NonNull
    public final MaterialCardView cardOneTime;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView tvAnnualMonthlyPrice;

    @NonNull
    public final TextView tvAnnualPrice;

    @NonNull
    public final TextView tvMonthlyPrice;

    @NonNull
    public final TextView tvOneTimePrice;

    @NonNull
    public final TextView tvOneTimeStrikethroughPrice;

    @NonNull
    public final TextView tvPurchaseInfo;

    @NonNull
    public final TextView tvSaleTimer;

    /**
     * Each lookup searches the root and all its descendants by id. A field therefore refers to the
     * view that was in the hierarchy at inflate time, and it does not follow a view that is
     * swapped in later.
     */
    private ActivitySupportBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.btnPurchase = rootView.findViewById(R.id.btn_purchase);
        this.cardAnnual = rootView.findViewById(R.id.card_annual);
        this.cardMonthly = rootView.findViewById(R.id.card_monthly);
        this.cardOneTime = rootView.findViewById(R.id.card_one_time);
        this.progressBar = rootView.findViewById(R.id.progress_bar);
        this.tvAnnualMonthlyPrice = rootView.findViewById(R.id.tv_annual_monthly_price);
        this.tvAnnualPrice = rootView.findViewById(R.id.tv_annual_price);
        this.tvMonthlyPrice = rootView.findViewById(R.id.tv_monthly_price);
        this.tvOneTimePrice = rootView.findViewById(R.id.tv_one_time_price);
        this.tvOneTimeStrikethroughPrice = rootView.findViewById(R.id.tv_one_time_strikethrough_price);
        this.tvPurchaseInfo = rootView.findViewById(R.id.tv_purchase_info);
        this.tvSaleTimer = rootView.findViewById(R.id.tv_sale_timer);
    }

    @NonNull
    public LinearLayout getRoot() {
        // The root is the whole inflated layout, which is the view to hand to setContentView.
        return rootView;
    }

    @NonNull
    public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and attachToRoot false, the inflater returns the layout's own root
        // element unattached. The cast on the next line holds only while that root element is a
        // LinearLayout; any other root type would throw ClassCastException.
        View root = inflater.inflate(R.layout.activity_support, null, false);
        return new ActivitySupportBinding((LinearLayout) root);
    }
}
