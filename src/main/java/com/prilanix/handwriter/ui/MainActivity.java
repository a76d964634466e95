/*
 * Lists the PDF files kept in a local folder, with first-page thumbnails, and hosts a rating
 * prompt, a promo card for other apps, a banner ad and the purchase state. onCreate connects
 * billing, which restores purchases once setup succeeds, wires the views, picks a promo among apps
 * that are not installed, asks for storage permission, picks the folder and builds the adapter.
 * loadPdfs lists and sorts the files, then renders thumbnails on worker threads and hands them to
 * the adapter through LiveData. onResume reloads the list and counts resumes to decide when the
 * rating card shows. Changes to the two purchase keys in the default preferences refresh the menu
 * and switch ads on or off.
 */
package com.prilanix.handwriter.ui;

import android.Manifest.permission;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.prilanix.handwriter.PromoApp;
import com.prilanix.handwriter.R;
import com.fb.up;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import app.editor.BillingPrefs;
import app.editor.EditorStore;
import app.editor.FontStore;
import app.pages.PdfFilesAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import startup.hooks.ResumeHook;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Holds the resume counter under "launchCount" and the rated flag that together decide whether
     * the rating card appears.
     */
    FontStore prefs;
    PdfFilesAdapter adapter;
    RecyclerView recyclerView;
    LinearLayout emptyState;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Set in onCreate before the first loadPdfs call, which dereferences it without a null check.
     */
    File pdfDir;
    /**
     * Replaced on every loadPdfs call; it is null when listFiles fails, and the adapter is then
     * given that null.
     */
    private File[] pdfFiles;
    private final int version = 1;
    /**
     * Position in the rating dialog: 0 is the opening question, 1 means feedback was offered, 2
     * means a store rating was offered. onResume first overwrites it with the resume count and
     * resets it to 0 only when the card is shown.
     */
    int ratingStep = 0;
    TextView messageText;
    MaterialButton positiveButton;
    MaterialButton negativeButton;
    MaterialCardView ratingCard, promoCard;
    ImageView promoImage;
    private BillingClient billingClient;
    AdView adView;

    /**
     * Explains the need first, then requests with code 1, which onRequestPermissionsResult
     * matches. Cancel finishes the activity, so the list is never shown without the grant.
     */
    private void requestStoragePermission() {
        new AlertDialog.Builder(this).setTitle("Permission needed").setMessage("Permission is required to show and save PDF").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // From API 33 the legacy storage permissions are replaced by per-media ones, so
                // only READ_MEDIA_IMAGES is requested there; older versions ask for write and read
                // together.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission.READ_MEDIA_IMAGES}, 1);
                }
                else {
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE}, 1);

                }
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Runs two independent async queries, one for in-app products and one for subscriptions, each
     * syncing its own stored flag. A non-OK response leaves the flags as they are, so a failed
     * query never revokes anything. Called only after billing setup reports OK.
     */
    void restorePurchases() {
        billingClient.queryPurchasesAsync("inapp", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    boolean isPurchased = false;
                    for (Purchase purchase : purchases) {
                        for (String purchasedProductId : purchase.getSkus()) {
                            Log.d("MainActivity Tag", "onQueryPurchasesResponse: " + purchasedProductId);
                            if (purchasedProductId.equals("product_yearly") || purchasedProductId.equals("product_monthly") || purchasedProductId.equals("product_one_time")) {
                                // The flag is written and the toast shown only on a change from
                                // locked to unlocked, so a user who is already unlocked gets no
                                // repeated toast on every launch.
                                if (!BillingPrefs.from(MainActivity.this).isUnlocked()) {
                                    BillingPrefs.from(MainActivity.this).setPurchaseInapp(true);
                                    // Posting to the main looper makes the toast run on the UI
                                    // thread whatever thread delivers this callback.
                                    new Handler(Looper.getMainLooper()).post(() -> showRestoredToast());
                                }
                                isPurchased = true;
                            }
                        }
                    }
                    // An OK response with an empty list, or with only unmatched ids, clears a flag
                    // set earlier, so a refunded or lapsed in-app purchase locks again.
                    if (!isPurchased) {
                        Log.d("PURCHASE_CHK", "onQueryPurchasesResponse: not purchased");
                        if (BillingPrefs.from(MainActivity.this).isUnlocked()) {
                            BillingPrefs.from(MainActivity.this).setPurchaseInapp(false);
                        }
                    }

                }
            }

            private void showRestoredToast() {
                Toast.makeText(MainActivity.this, "Welcome back! We've restored your purchases", Toast.LENGTH_SHORT).show();
            }
        });

        // Same matching as the in-app query, but against the subscription flag, read through
        // isPremium and written through setPurchaseSubs.
        billingClient.queryPurchasesAsync("subs", new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    boolean isPurchased = false;
                    for (Purchase purchase : purchases) {
                        for (String purchasedProductId : purchase.getSkus()) {
                            Log.d("MainActivity Tag", "onQueryPurchasesResponse: " + purchasedProductId);
                            if (purchasedProductId.equals("product_yearly") || purchasedProductId.equals("product_monthly") || purchasedProductId.equals("product_one_time")) {
                                if (!BillingPrefs.from(MainActivity.this).isPremium()) {
                                    BillingPrefs.from(MainActivity.this).setPurchaseSubs(true);
                                    new Handler(Looper.getMainLooper()).post(() -> showRestoredToast());
                                }
                                isPurchased = true;
                            }
                        }
                    }
                    if (!isPurchased) {
                        // Clears the subscription flag only when it is currently set, which avoids
                        // a needless write and change callback.
                        if (BillingPrefs.from(MainActivity.this).isPremium()) {
                            BillingPrefs.from(MainActivity.this).setPurchaseSubs(false);
                        }
                    }

                }
            }

            private void showRestoredToast() {
                Toast.makeText(MainActivity.this, "Welcome back! We've restored your purchases", Toast.LENGTH_SHORT).show();
            }
        });



    }

    private void saveReferral(String referral) {
        Log.d("MainActivity Tag", "saveReferralInfo: saved referral info");
        BillingPrefs.from(this).setReferral(referral);
    }

    /**
     * When the package has a launch intent, it either opens the given PDF in that reader app or
     * just launches the app. Otherwise it shows a bottom sheet with the supplied title,
     * description and icon, plus a button that opens the package's store page.
     */
    public void openOrPromoteApp(final Context context,
                                 final String packageName,
                                 String description,
                                 String title,
                                 int iconResId, File file) {
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (launchIntent != null) {
            // Only onOpenPdf passes a file. The promo card passes null and launches the app.
            if (packageName.equals("com.prilanix.pdfreader") && file != null) {

                // The authority must match the FileProvider declared for this app, and the file
                // must sit under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri pdfUri = FileProvider.getUriForFile(context, context.getPackageName() + ".ui.MainActivity.FileProvider", file);
                Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setDataAndType(pdfUri, "application/pdf");
                // A content URI is unreadable by the other app without this temporary read grant.
                viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(viewIntent);

            }
            else {
                // NEW_TASK is needed because context is not guaranteed to be an activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(launchIntent);
            }
        } else {

            final BottomSheetDialog sheet = new BottomSheetDialog(MainActivity.this);
            View popupView = LayoutInflater.from(MainActivity.this).inflate(
                    R.layout.layout_popup_app,
                    (ViewGroup) findViewById(R.id.layout_popup_app_container)
            );
            sheet.setContentView(popupView);
            sheet.show();
            MaterialButton cancelButton = popupView.findViewById(R.id.popup_cancel);
            ImageView appIcon = popupView.findViewById(R.id.app_image);
            TextView titleView = popupView.findViewById(R.id.popup_title);
            TextView descView = popupView.findViewById(R.id.popup_description);

            ImageView playStoreImageView = popupView.findViewById(R.id.popup_btn_play_store);
            titleView.setText(title);
            descView.setText(description);
            appIcon.setImageResource(iconResId);

            playStoreImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The market scheme hands the request to the installed store app rather than a
                    // browser.
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    sheet.dismiss();
                    context.startActivity(intent);
                }

            });

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sheet.dismiss();
                }
            });

        }
    }

    /**
     * Invoked from the layout, hence the View parameter. The shared editor state is reset first,
     * so the preview opens on a new document rather than the last one edited.
     */
    public void newPdf(View v) {
        EditorStore.getInstance(this).reset(this);
        startActivity(new Intent(getBaseContext(), PreviewActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Recreating reruns onCreate and onCreateOptionsMenu, which read the billing preferences
        // again and so drop the ad and the ad-removal menu item.
        if(requestCode == 101 && resultCode == RESULT_OK) {
            Log.d("MainActivity Tag", "onActivityResult: REMOVING ADS");
            recreate();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // This activity is the purchases listener; enablePendingPurchases must be called before
        // build succeeds.
        billingClient = BillingClient.newBuilder(MainActivity.this)
                .setListener(MainActivity.this)
                .enablePendingPurchases()
                .build();

        // The connection is asynchronous, so purchases are restored from the setup callback rather
        // than straight after this call.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    restorePurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        EditorStore.getInstance(this);

        prefs = FontStore.getInstance(this);
        promoCard = findViewById(R.id.main_promo_card);
        promoImage = findViewById(R.id.main_promo_image);
        recyclerView = findViewById(R.id.files);
        swipeRefresh = findViewById(R.id.swipe_refresh_layout);
        messageText = findViewById(R.id.main_rating_header);
        positiveButton = findViewById(R.id.main_rating_positive_btn);
        negativeButton = findViewById(R.id.main_rating_negative_btn);
        ratingCard = findViewById(R.id.rating_card);
        ratingCard.setVisibility(View.GONE);
        emptyState = findViewById(R.id.empty_view);
        emptyState.setVisibility(View.GONE);
        adView = findViewById(R.id.adView);
        // Registered here and unregistered in onDestroy; the listener reacts only to the two
        // purchase keys.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);


        // Promote only the apps that are not installed yet
        ArrayList<PromoApp> promoList = new ArrayList<>();
            // Each of the three packages becomes a promo candidate only when the package manager
            // has no launch intent for it, meaning it is not installed.
            PackageManager pm = getPackageManager();
                String packageName = "com.prilanix.screendimmer";
                Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
                if (launchIntent == null) {
                    promoList.add(new PromoApp(packageName, "Night Screen", "Night Screen reduces the brightness of your screen less than minimum brightness.", R.drawable.im_promo_screendimmer));
                }
                packageName = "com.prilanix.noseen";
                launchIntent = pm.getLaunchIntentForPackage(packageName);
                if (launchIntent == null) {
                    promoList.add(new PromoApp(packageName, "No Seen", "Read messages directly from messaging app without any read receipt and blue tick.", R.drawable.im_promo_noseen));
                }

                packageName = "com.prilanix.pdfreader";
                launchIntent = pm.getLaunchIntentForPackage(packageName);
                if (launchIntent == null) {
                    promoList.add(new PromoApp(packageName, "PDF Reader", "PDF Reader that remembers page number, view multiple PDFs at the same time and let you Favorite your PDFs.", R.drawable.im_promo_pdfreader));
                }
        // One candidate is picked at random per creation; with two candidates nextInt(2) returns 0
        // or 1. With none left, the card is hidden and gets no click handler.
        if(promoList.size()>0){
            Random r = new Random();
            int rand_index = r.nextInt(promoList.size());
            final PromoApp promo = promoList.get(rand_index);
            promoImage.setImageResource(promo.getIconRes());
            promoCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A null file makes openOrPromoteApp launch the app, or show the store sheet,
                    // instead of opening a PDF.
                    openOrPromoteApp(MainActivity.this,promo.getPackageName(),promo.getDescription(),promo.getTitle(),promo.getIconRes(),null);
                }
            });
        }
        else {
            promoCard.setVisibility(View.GONE);
        }

        // The same permission used in requestStoragePermission is checked here, so the dialog
        // appears only while it is missing.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.TIRAMISU) {
            if(ContextCompat.checkSelfPermission(this, permission.READ_MEDIA_IMAGES)!= PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            }
        }
        else {
            if (ContextCompat.checkSelfPermission(this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestStoragePermission();
            }
        }
        prefs = FontStore.getInstance(this);

        // From Android 10 the app-specific external folder is used, which needs no storage
        // permission; older versions use a shared folder at the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            pdfDir = new File(getExternalFilesDir("MyPdf"), "MyPdf");
        }
        else {
            pdfDir = new File(Environment.getExternalStorageDirectory(), "MyPdf");
        }
        // mkdir creates only the last level, which is enough because both parent folders already
        // exist.
        if(!pdfDir.exists()) {
            pdfDir.mkdir();
        }
        // The adapter is still null here, so this call only lists and sorts the files and skips
        // thumbnails; the onResume call that follows fills them in.
        loadPdfs();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty thumbnail map; rows get images once the LiveData from a later
        // loadPdfs call delivers.
        adapter = new PdfFilesAdapter(this, pdfFiles, new HashMap<>());
        recyclerView.setAdapter(adapter);

        // Shows the empty view when the list is empty and opens PDFs in the reader app.
        adapter.setListener(new PdfFilesAdapter.OnItemActionListener() {
            @Override
            public void onItemCountChanged(int itemCount) {
                if(itemCount == 0){
                    emptyState.setVisibility(View.VISIBLE);
                }
                else {
                    emptyState.setVisibility(View.GONE);
                }
            }

            @Override
            public void onOpenPdf(File file) {
                openOrPromoteApp(MainActivity.this, "com.prilanix.pdfreader", "PDF Reader with Multiple Tab feature just like your web browser, also remembers page number of ALL of your PDFs.", "PDF Reader", R.drawable.im_promo_pdfreader, file);

            }
        });

        // loadPdfs lists files synchronously and thumbnails arrive later through LiveData, so the
        // spinner can stop straight away.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPdfs();
                swipeRefresh.setRefreshing(false);
            }
        });

        // Load ADS

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(@NonNull InitializationStatus initializationStatus) {

            }
        });


        // Subscribers get the banner hidden and no ad request; everyone else gets an ad loaded
        // into it.
        if(BillingPrefs.from(this).isSubscribed()) {
            Log.d("MainActivity Tag", "onCreate: debug ");
            adView.setVisibility(View.GONE);
        }
        else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


        // From step 0 it moves to asking for a store rating (step 2). From step 1 it opens an
        // email chooser for feedback, and from step 2 it opens the store page; both mark the app
        // as rated.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ratingStep == 0) {
                    messageText.setText("How about a rating on the Play Store, then?");
                    positiveButton.setText("Ok, sure!");
                    negativeButton.setText("No, thanks");
                    ratingStep = 2;
                    // Needed because the step 2 check below is a separate if; without this return,
                    // the first tap would set step 2 and open the store page at once.
                    return;
                }
                else if(ratingStep == 1) {
                    prefs.setRated(true);
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"+ "feedback@mail.example")); // only email apps should handle this
                    intent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Feedback: AI Headphone");
                    startActivity(Intent.createChooser(intent, "E-Mail"));
                }
                if(ratingStep == 2) {
                    prefs.setRated(true);
                    openUrl("https://play.google.com/store/apps/details?id=com.prilanix.handwriter");

                }
            }
        });

        // From step 0 it moves to asking for feedback (step 1); the later step 2 check does not
        // match then. At step 1 or 2 it hides the card and marks the app as rated, so it stops
        // showing.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ratingStep == 0) {
                    messageText.setText("Mind giving us some feedback?");
                    positiveButton.setText("Ok, sure");
                    negativeButton.setText("No, thanks");
                    ratingStep = 1;
                }
                else if(ratingStep == 1) {
                    ratingCard.setVisibility(View.GONE);
                    prefs.setRated(true);
                }
                if(ratingStep == 2) {
                    ratingCard.setVisibility(View.GONE);
                    prefs.setRated(true);
                }
            }
        });

        // The referral is looked up only while none is stored, so the first referrer captured is
        // never overwritten.
        if(BillingPrefs.from(this).getReferral() == null) {
            Log.d("MainActivity Tag", "onCreate: user is null");
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            Uri deepLink = null;
                            Log.d("MainActivity Tag", "onSuccess: getting deep link");

                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                                Log.d("MainActivity Tag", "onSuccess: got deep link");
                            }
                            if (deepLink != null) {
                                // getBooleanQueryParameter is false when the parameter is missing
                                // or equals "false" or "0"; for ?invitedby=abc123 it is true and
                                // "abc123" is saved.
                                if (deepLink.getBooleanQueryParameter("invitedby", false))
                                { // if the referrer is set, then you can get the user ID who sent the invitation
                                    String referrerUid = deepLink.getQueryParameter("invitedby");
                                    saveReferral(referrerUid);
                                }
                            }

                        }
                    });
        }


    }

    /**
     * Sorts oldest first by modification time: files modified at 100 and 200 end up in that order.
     * Thumbnails are rendered only when the adapter already exists.
     */
    public void loadPdfs() {

        pdfFiles = pdfDir.listFiles();
        // listFiles returns null when the folder is missing or unreadable; the method then returns
        // before touching the adapter.
        if(pdfFiles == null) return;
        Arrays.sort(pdfFiles, new Comparator<File>() {
            @Override
            public int compare(File file1, File file2) {
                return Long.compare(file1.lastModified(), file2.lastModified());
            }
        });
        if(adapter!=null) {
            // A new LiveData is made on each call, and it is observed with this activity as
            // lifecycle owner, so delivery stops once the activity is destroyed.
            final MutableLiveData<Map<String, Bitmap>> liveData = new MutableLiveData<>();
            // The worker threads below put into it while the main thread reads it.
            liveData.setValue(new ConcurrentHashMap<String, Bitmap>());
            // One thread is started per file, so a folder with 30 PDFs starts 30 render threads on
            // each reload.
            for (int i = 0; i < pdfFiles.length; i++) {
                final File file = pdfFiles[i];

                // Render the first page of each PDF as a thumbnail in the background
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try (ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                             PdfRenderer pdfRenderer = new PdfRenderer(parcelFileDescriptor)) {
                            // A PDF with zero pages gets no thumbnail; the renderer and descriptor
                            // are closed on every path, a failed render included.
                            if(pdfRenderer.getPageCount() > 0) {
                                PdfRenderer.Page page = pdfRenderer.openPage(0);
                                // The bitmap takes the page size in points, one pixel per point;
                                // an A4 page of 595 by 842 gives a bitmap of about 2 MB in
                                // ARGB_8888.
                                Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                                // The page must be closed before the renderer is closed by the
                                // try-with-resources, since the renderer allows only one open
                                // page.
                                page.close();
                                Map<String, Bitmap> map = liveData.getValue();
                                // postValue may be called from this worker thread; several posts
                                // made before the main thread runs are merged, and the observer
                                // sees the latest map, which already holds every entry added.
                                if (map!=null && map.get(file.getName())==null) {
                                    map.put(file.getName(), bitmap);
                                    liveData.postValue(map);
                                }
                            }
                        } catch (Exception e) {
                            Log.e("TAG", "onBindViewHolder: " + e.getMessage());
                        }
                    }
                }).start();
            }
            // Reads the pdfFiles field when each update is delivered, not the array captured when
            // the threads started.
            liveData.observe(this, new Observer<Map<String, Bitmap>>() {
                @Override
                public void onChanged(Map<String, Bitmap> stringBitmapMap) {
                    adapter.setData(pdfFiles, stringBitmapMap);
                    if(adapter.getItemCount() == 0){
                        emptyState.setVisibility(View.VISIBLE);
                    }
                    else {
                        emptyState.setVisibility(View.GONE);
                    }
                }
            });

        }
    }
    /**
     * The menu item uses a custom action view, so its click is handled on that view instead of in
     * onOptionsItemSelected. invalidateOptionsMenu from the preference listener reruns this and
     * hides the item again for subscribers.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        MenuItem item = menu.findItem(R.id.weekly_remove_ads);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, SupportActivity.class));
            }
        });
        if(BillingPrefs.from(getBaseContext()).isSubscribed())
            item.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Balances the listener registration and billing connection made in onCreate.
        super.onDestroy();
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
        billingClient.endConnection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // About is consumed here; the instruction item opens its page and then also falls through
        // to the superclass.
        if (id == R.id.about_us) {
            startActivity(new Intent(this, AboutActivity.class));
            return true;
        }
        if (id == R.id.instruction) {
            openUrl("https://docs.google.com/document/d/INSTRUCTIONS_DOCUMENT_ID/edit?usp=sharing");
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the one used by requestStoragePermission; a grant reloads the list that could
        // not be read before.
        if(requestCode == 1) {
            // Only the first requested permission is checked.
            if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED) {
                loadPdfs();
                swipeRefresh.setRefreshing(false);
            }
            else {
                if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_DENIED) {

                }
            }
        }
    }

    /**
     * NEW_TASK lets the target, a browser or store app, start in its own task.
     */
    private void openUrl(String s) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(s));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Reloads the list on every return to the screen, so PDFs saved elsewhere appear.
     */
    @Override
    protected void onResume() {
        up.process(this);
        ResumeHook.run(this);
        super.onResume();
        loadPdfs();
        swipeRefresh.setRefreshing(false);
        // The counter is stored as a string and capped at 100. A stored "9" gives 9 and saves "10"
        // with the card hidden; the next resume reads 10 and shows the card if the app is not yet
        // rated, resetting ratingStep to 0. Past 100 it stays at 100, so the card returns on every
        // resume until rated.
        ratingStep = Integer.parseInt(prefs.getStringOrZero("launchCount"));
        prefs.putStoredString("launchCount", String.valueOf(Math.min(ratingStep+1, 100)));
        Log.e("MainActivity Tag", "onResume: " + ratingStep);
        if(ratingStep >= 10 && !prefs.isRated()) {
            ratingCard.setVisibility(View.VISIBLE);
            ratingStep = 0;
        }
        else
        {
            ratingCard.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        boolean expired;
        if("purchase_inapp".equals(key)) {
            expired = true;
        }
        else expired = false;
        if(expired || "purchase_subs".equals(key)) {
            invalidateOptionsMenu();
            // Ads return only when both flags are false; for example in-app true and subs false
            // takes the else branch and hides the ad and the promo card.
            if(!sharedPreferences.getBoolean("purchase_inapp", false) && !sharedPreferences.getBoolean("purchase_subs", false)) {
                Toast.makeText(this, "Purchase expired, please purchase again", Toast.LENGTH_SHORT).show();
                adView.setVisibility(View.VISIBLE);
            }
            else {
                try {
                    adView.setVisibility(View.GONE);
                    promoCard.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        }
    }
}
