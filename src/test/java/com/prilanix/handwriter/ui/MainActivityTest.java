/*
 * Robolectric tests of the start screen: listing PDFs from the app's folder, opening a reader or
 * promoting one, the sibling-app promo card, the rating card and its dialogue, the options menu,
 * the media-image permission flow, restored or expired purchases through a test BillingClient, and
 * saving an invite referral. start() builds a fresh MainActivity each time. Files, installed
 * packages and preferences set before start() are read while the activity is created; changes made
 * afterwards are picked up only through a refresh, a resume, a permission result or a click.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import app.editor.BillingPrefs;
import app.editor.FontStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package of the PDF reader app; used to install it and to check the store link.
     */
    private static final String READER = "com.prilanix.pdfreader";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void firstStart() throws Exception {
        AppState.reset();
        // Granted for every test so the activity skips the permission dialog; the permission test
        // denies it again.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    private void start(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        AppState.await(() -> true);
    }

    private void start() throws Exception {
        start(new Intent(app, MainActivity.class));
    }

    /** A file in the app's PDF folder (only its name and date are read; PdfRenderer cannot run here). */
    private void pdf(String name, long modified) throws Exception {
        // The PDFs live in a "MyPdf" folder nested inside the external "MyPdf" files directory.
        File dir = new File(app.getExternalFilesDir("MyPdf"), "MyPdf");
        dir.mkdirs();
        File file = new File(dir, name);
        file.createNewFile();
        // The modification time decides the list order; 1,000,000 ms is older than 2,000,000 ms.
        file.setLastModified(modified);
    }

    /** Installs a sibling app with a launcher activity, so getLaunchIntentForPackage answers. */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        // The launch intent resolves to this activity name within the package, which tests check
        // through the package name.
        launcher.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
    }

    private View row(int position) {
        // Returns the row's view, and throws if that position is not laid out.
        return ((RecyclerView) activity.findViewById(R.id.files)).findViewHolderForAdapterPosition(position).itemView;
    }

    private void click(int id) throws Exception {
        activity.findViewById(id).performClick();
        AppState.await(() -> true);
    }

    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * What SwipeRefreshLayout calls when a pull-down ends: a pull gesture does start refreshing here,
     * but the listener runs at the end of the spinner's view animation, which needs drawn frames.
     */
    private void pullToRefresh() throws Exception {
        // Reads the listener from a private field by name, so a renamed field in
        // SwipeRefreshLayout makes this throw.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipe_refresh_layout))).onRefresh();
        AppState.await(() -> true);
    }

    private int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private int rows() {
        return ((RecyclerView) activity.findViewById(R.id.files)).getAdapter().getItemCount();
    }

    private CharSequence header() {
        return ((TextView) activity.findViewById(R.id.main_rating_header)).getText();
    }

    private Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsPdfsOldestFirstShowsEmptyViewAndRefreshPicksUpNewOnes() throws Exception {
        start();
        assertNull(dialog()); // permission held: no dialog
        assertEquals(0, rows());
        assertEquals(View.VISIBLE, shown(R.id.empty_view));
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoading()); // unpaid: the banner loads
        // Files are created after start(), so only the refresh can bring them into the list.
        pdf("b-newer.pdf", 2_000_000L);
        pdf("a-older.pdf", 1_000_000L);
        pullToRefresh();
        AppState.await(() -> rows() == 2);
        // The older file must come first.
        assertEquals("a-older.pdf", ((TextView) row(0).findViewById(R.id.pdf_name)).getText().toString());
        assertEquals("b-newer.pdf", ((TextView) row(1).findViewById(R.id.pdf_name)).getText().toString());
        assertEquals(View.GONE, shown(R.id.empty_view));
        // The refresh indicator must be off once the reload finishes.
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void tappingPdfOpensReaderWhenInstalled() throws Exception {
        pdf("notes.pdf", 1_000_000L);
        install(READER);
        start();
        row(0).performClick();
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The file goes out as a content URI from the app's FileProvider, and the read-grant flag
        // lets the reader open it.
        assertEquals("com.prilanix.handwriter.ui.MainActivity.FileProvider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/notes.pdf"));
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void tappingPdfWithoutReaderOffersItInBottomSheet() throws Exception {
        pdf("notes.pdf", 1_000_000L);
        start();
        row(0).performClick();
        Dialog sheet = dialog();
        // With no reader installed, a tap shows a promo BottomSheetDialog instead.
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        assertEquals("PDF Reader", text(sheet, R.id.popup_title));
        assertTrue(text(sheet, R.id.popup_description).startsWith("PDF Reader with Multiple Tab"));
        assertEquals(R.drawable.im_promo_pdfreader, shadowOf(((ImageView) sheet.findViewById(R.id.app_image)).getDrawable()).getCreatedFromResId());
        sheet.findViewById(R.id.popup_btn_play_store).performClick();
        assertEquals(Uri.parse("market://details?id=" + READER), next().getData());
        // The store button both opens the market link and dismisses the sheet.
        assertFalse(sheet.isShowing());
        row(0).performClick();
        dialog().findViewById(R.id.popup_cancel).performClick();
        assertFalse(dialog().isShowing());
        // Cancel dismisses the sheet without starting anything.
        assertNull(next());
    }

    @Test
    public void promoCardOffersTheSiblingNotInstalledAndHidesWhenAllAre() throws Exception {
        // With the other two siblings installed, the reader is the only app left to promote.
        install("com.prilanix.screendimmer");
        install("com.prilanix.noseen");
        start();
        click(R.id.main_promo_card);
        assertEquals("PDF Reader", text(dialog(), R.id.popup_title));
        // Installed after start(): the click checks what is installed at that moment, so it
        // launches the reader.
        install(READER); // installed while the card is up: it launches the reader
        click(R.id.main_promo_card);
        assertEquals(READER, next().getComponent().getPackageName());
        // A fresh start sees all three apps installed, and the card is hidden.
        start();
        assertEquals(View.GONE, shown(R.id.main_promo_card));
    }

    @Test
    public void ratingCardAfterTenLaunchesWithItsDialogue() throws Exception {
        FontStore store = FontStore.getInstance(app);
        // The launch count is stored as a string; "9" keeps the card hidden on start.
        store.putStoredString("launchCount", "9");
        start();
        assertEquals(View.GONE, shown(R.id.rating_card));
        controller.pause().resume(); // onResume, with its two hooks, counts the tenth launch
        assertEquals(View.VISIBLE, shown(R.id.rating_card));
        click(R.id.main_rating_positive_btn);
        assertEquals("How about a rating on the Play Store, then?", header());
        // The second positive answer opens the store page and marks the app as rated.
        click(R.id.main_rating_positive_btn);
        assertEquals("https://play.google.com/store/apps/details?id=com.prilanix.handwriter", next().getDataString());
        assertTrue(store.isRated());

        // Clearing the rated flag and resuming brings the card back for the next path.
        store.setRated(false);
        controller.pause().resume();
        click(R.id.main_rating_negative_btn);
        assertEquals("Mind giving us some feedback?", header());
        click(R.id.main_rating_positive_btn);
        // The started intent wraps the mail intent in EXTRA_INTENT.
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO + " mailto", mail.getAction() + " " + mail.getData().getScheme());
        assertTrue(store.isRated());

        store.setRated(false);
        controller.pause().resume();
        click(R.id.main_rating_negative_btn);
        // Two negative answers hide the card and still mark the app as rated, so it stays hidden
        // on the next resume.
        click(R.id.main_rating_negative_btn);
        assertEquals(View.GONE, shown(R.id.rating_card));
        assertTrue(store.isRated());
        controller.pause().resume();
        assertEquals(View.GONE, shown(R.id.rating_card));
    }

    @Test
    public void optionsMenuOpensAboutInstructionsAndGoPro() throws Exception {
        start();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // Runs the item's handler as a tap on the menu would.
        menu.performIdentifierAction(R.id.about_us, 0);
        assertEquals(AboutActivity.class.getName(), next().getComponent().getClassName());
        menu.performIdentifierAction(R.id.instruction, 0);
        assertTrue(next().getDataString().startsWith("https://docs.google.com/document/"));
        // This item uses an action view, so its click handler is on that view rather than on the
        // menu item.
        menu.findItem(R.id.weekly_remove_ads).getActionView().performClick();
        assertEquals(SupportActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void missingPermissionAsksOkRequestsAndGrantReloadsCancelCloses() throws Exception {
        // Denied before start(), so the activity shows its permission AlertDialog.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        start();
        AlertDialog asked = (AlertDialog) dialog();
        assertTrue(asked.isShowing());
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppState.await(() -> true);
        // The request code must match the 1 passed to onRequestPermissionsResult below.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The file is created before the grant, so the reload after the grant finds exactly one
        // row.
        pdf("notes.pdf", 1_000_000L);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{0});
        AppState.await(() -> rows() == 1);

        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        start();
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppState.await(() -> true);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void restoredPurchaseSetsFlagAndHidesAdsPromoAndRemoveAds() throws Exception {
        // The in-app purchase is for another product, while the subscription is for
        // product_monthly.
        BillingClient.setTestPurchases("inapp", Collections.singletonList(new Purchase("{\"productId\":\"other_product\"}", "")));
        BillingClient.setTestPurchases("subs", Collections.singletonList(new Purchase("{\"productId\":\"product_monthly\"}", "")));
        start();
        AppState.await(() -> BillingPrefs.from(app).isPremium());
        // Only the subscription counts: isPremium becomes true, while isUnlocked stays false.
        assertFalse(BillingPrefs.from(app).isUnlocked());
        assertEquals("Welcome back! We've restored your purchases", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, shown(R.id.adView));
        assertEquals(View.GONE, shown(R.id.main_promo_card));
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The menu item is hidden only after the purchase check completes, so the test waits for
        // it.
        AppState.await(() -> !menu.findItem(R.id.weekly_remove_ads).isVisible());
    }

    @Test
    public void noPurchaseFoundClearsSetFlagAndShowsBannerAgain() throws Exception {
        // A stored purchase flag makes the activity skip loading the banner at first.
        BillingPrefs.from(app).setPurchaseInapp(true);
        start();
        assertFalse(((AdView) activity.findViewById(R.id.adView)).isLoading()); // a set flag: no banner load
        // The purchase check finds nothing, clears the flag and shows the banner again.
        AppState.await(() -> !BillingPrefs.from(app).isUnlocked());
        assertEquals("Purchase expired, please purchase again", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, shown(R.id.adView));
    }

    @Test
    public void firstLaunchFromInviteLinkSavesReferralAndKeepsAStoredOne() throws Exception {
        Intent invite = new Intent(Intent.ACTION_VIEW, Uri.parse("https://handwriter.page.link/?invitedby=friend42"));
        start(invite);
        AppState.await(() -> "friend42".equals(BillingPrefs.from(app).getReferral()));
        // A later launch with a different invitedby value leaves the first stored referral in
        // place.
        start(new Intent(invite).setData(Uri.parse("https://handwriter.page.link/?invitedby=someone_else")));
        assertEquals("friend42", BillingPrefs.from(app).getReferral());
    }
}
