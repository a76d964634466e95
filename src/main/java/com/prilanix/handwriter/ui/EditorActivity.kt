/*
 * Runs the page editor. It lays out a lined page whose fonts, sizes, colors, background and paper
 * texture come from ReaderViewModel's live settings, and it overlays diagram images and text
 * blocks read for the current page from DiagramViewModel and DrawingStore, which can be dragged,
 * scaled, confirmed, reopened or deleted. Confirming or reopening an item writes it back as a
 * delete followed by an insert; the store observers then clear the overlay and rebuild every view
 * from the new lists. One shared file picker routes its results by request code to a background
 * image copy, a custom font load or a hand-off to DiagramActivity. Leaving the page saves
 * unconfirmed diagrams and the page text, then renders the page card to a JPEG on a worker thread,
 * rotating and optionally distorting it unless effect 2 is set.
 */
package com.prilanix.handwriter.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.OpenableColumns
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import auth.ActionListener
import auth.ChoiceBottomSheet
import auth.ChoiceListener
import auth.EditorClickListener
import auth.FontSettings
import app.model.BackgroundItem
import com.prilanix.handwriter.R
import com.prilanix.handwriter.database.diagrams.DiagramViewModel
import com.prilanix.handwriter.view.MyEditText
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.Snackbar
import contracts.PickFileContract
import app.editor.BillingPrefs
import app.editor.BitmapLoader
import app.editor.Distorter
import app.editor.EditorStore
import app.editor.FontStore
import app.editor.PenSettingsPanel
import app.editor.ReaderSettings
import app.editor.ReaderViewModel
import app.editor.SettingsHost
import app.imagedata.ImageData
import app.pages.ThumbnailAdapter
import texts.DrawingStore
import texts.TextItem
import utils.toast
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.util.Random
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt

/**
 * Through the interfaces it implements, other components reach the view model, the pickers and the
 * rewarded ad flow. Most fields stay null until onCreate fills them, and the many !! accesses
 * assume that onCreate has run.
 */
class EditorActivity : AppCompatActivity(), FontSettings, ChoiceListener, SettingsHost {


    /**
     * Diagrams for the current page as last emitted by DiagramViewModel; the observer replaces the
     * whole list on each emission, and layoutItems stores generated view ids into these objects,
     * which persistItems later uses to find each container on screen.
     */
    var diagramItems: MutableList<ImageData> = ArrayList()
    /**
     * Text blocks for the current page from DrawingStore; addTextBlock, onTextResizeTouch and
     * confirmTextEdit read it with !!, so they depend on onCreate having set it to an empty list
     * before the first emission.
     */
    var textItems: List<TextItem>? = null
    /**
     * Text color given to new text blocks; it starts as a color resource id and applyPageSettings
     * replaces it with a resolved color int for effects 0, 1 and 2.
     */
    private var textColor = R.color.text_default
    /**
     * Set to true by onBackPressed and onDestroy before persistItems; layoutItems reads it to hide
     * the edit button on confirmed diagrams drawn after the page starts closing.
     */
    private var leavingPage = false
    /**
     * True between a reward being earned and the rewarded ad being dismissed; the dismissal
     * handler in onConfirm reads it to decide whether to report onDismissed, then resets it.
     */
    var isRewarded = false
    /**
     * Listener supplied through setListener; reward, discard and dismiss events are forwarded to
     * it.
     */
    private var callback: ActionListener? = null
    /**
     * Folder for the rendered page JPEGs, chosen in onCreate by SDK level and written by
     * saveBitmapToFile.
     */
    private var exportDir: File? = null
    /**
     * Registered as a field initializer because activity result launchers must be registered
     * before the activity reaches STARTED; the callback passes the pair's second element as the
     * request code and its first as the Uri to handleFileResult.
     */
    private val pickFile = registerForActivityResult(PickFileContract()) { result ->
        handleFileResult(result?.second, result?.first)
    }

    /**
     * Holds the page settings LiveData and the label, content, description, background and
     * typeface state that this activity reads and writes.
     */
    private var viewModel: ReaderViewModel? = null
    private var penSettingsPanel: PenSettingsPanel? = null
    private var pageSettings: ReaderSettings? = null
    private var prefsStore: FontStore? = null
    private var distorter: Distorter? = null
    private var choiceSheet: ChoiceBottomSheet? = null

    /**
     * Guards the one-time binding of PenSettingsPanel to the settings LiveData in onCreate.
     */
    private var layoutsInitialized = false
    private var diagramViewModel: DiagramViewModel? = null
    private var textViewModel: DrawingStore? = null
    /**
     * Placeholder bitmap set on diagram previews before their file is loaded; while it is null,
     * onCreate hides the text edit layer.
     */
    private var previewImage: Bitmap? = null
    /**
     * Reads stored image files into bitmaps for backgrounds and diagram previews; created in
     * onCreate before applyPageSettings, which needs it for a custom background.
     */
    var imageLoader: BitmapLoader? = null
        private set
    /**
     * Paper texture picked at random by applyPageSettings; kept in a field so the fallback branch
     * of the random choice can reuse the previous drawable.
     */
    private var backgroundDrawable: Drawable? = null


    /**
     * Creates a new ChoiceBottomSheet on each call and shows it under a fixed fragment tag.
     */
    override fun openChoiceSheet() {
        choiceSheet = ChoiceBottomSheet()
        choiceSheet!!.show(supportFragmentManager, "MyBottomSheetDialogFragment")
    }

    /**
     * Picks any image with request code 1234, which handleFileResult turns into a launch of
     * DiagramActivity for that image.
     */
    override fun openImagePicker() {
        pickFile.launch(Pair("image/*", 1234))
    }


    /**
     * The typeface methods delegate to the view model, so they require onCreate to have run.
     */
    override fun getFontList(): ArrayList<Typeface?> {
        return viewModel!!.getTypefaces()
    }

    override fun setLatestFont(font: Typeface) {
        viewModel!!.addTypeface(font)
    }

    override fun resetFont() {
        viewModel!!.clearTypefaces()
    }

    /**
     * Replaces any earlier listener; only one receives events at a time.
     */
    override fun setListener(callback: ActionListener) {
        this.callback = callback
    }


    override fun onDiscard() {
        callback?.onDiscard()
    }

    /**
     * The context handed out is the activity itself.
     */
    override val context: Context
        get() = this

    /**
     * Requires a listener set through setListener; onDiscard, by contrast, skips a missing one.
     */
    override fun onDismissed() {
        callback!!.onDismissed()

    }

    /**
     * Rewarded ad ready to show, or null while loading or after a failure; each show or failed
     * show sets it back to null and starts a new load.
     */
    private var rewardedAd: RewardedAd? = null
    /**
     * Renders a view to a bitmap and scales it to 1024 pixels wide, keeping its aspect ratio. For
     * effect 2 that bitmap is returned as is; otherwise it is optionally distorted, rotated by a
     * small random angle and cropped.
     */
    fun captureView(v: View?): Bitmap {
        // A view that is missing or not yet laid out gives a 1x1 bitmap, because createBitmap
        // rejects a zero width or height.
        if (v == null || v.width <= 0 || v.height <= 0) {
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }
        val originalBitmap = Bitmap.createBitmap(
            v.width, v.height, Bitmap.Config.ARGB_8888
        )
        v.draw(Canvas(originalBitmap))

        val maxWidth = 1024
        // Height follows the aspect ratio: an 800x1200 view gives 1024 / (800 / 1200) = 1536, so
        // the output is 1024x1536; smaller views are scaled up to the same width.
        val scaledBitmap = Bitmap.createScaledBitmap(
            originalBitmap,
            maxWidth,
            (maxWidth / (originalBitmap.width.toFloat() / originalBitmap.height)).roundToInt(),
            true
        )
          // Effect 2 skips distortion, rotation and cropping.
          if(pageSettings!!.effect==2){
              return scaledBitmap
          }else {
              val effect = Matrix()
              val random = Random()
              random.nextFloat()
              // Angle in degrees in [-1.25, 1.25): nextFloat is in [0, 1), so 0.2 gives -1.25 +
              // 0.5 = -0.75.
              val rnddegree =  -1.25f + random.nextFloat() * 2.5f

              val filteredBitmap: Bitmap
              // Distortion runs only when the isDistorted preference exists and is true, as
              // written by onDistortToggled from the checkbox.
              if(prefsStore!!.hasKey("isDistorted") && prefsStore!!.getBoolean("isDistorted") ){
                  filteredBitmap = distorter!!.distortAsync(scaledBitmap, 0.005f)
              }else{
                  filteredBitmap = scaledBitmap
              }
              effect.postRotate(rnddegree)
              val originalWidth = filteredBitmap.width
              val originalHeight = filteredBitmap.height
              // Rotating through createBitmap enlarges the bitmap to hold the turned corners;
              // 1024x1536 at 1 degree becomes about 1051x1554.
              val rotatedBitmap = Bitmap.createBitmap(
                  filteredBitmap, 0, 0,
                  filteredBitmap.width, filteredBitmap.height,
                  effect, true
              )

              val rotatedWidth = rotatedBitmap.width
              val rotatedHeight = rotatedBitmap.height

              // Crop away the border added by the rotation
              val deltaWidth = (rotatedWidth - originalWidth)
              val deltaHeight = (rotatedHeight - originalHeight)
              // The crop takes deltaWidth and deltaHeight off each side: from 1051x1554 against
              // 1024x1536 the deltas are 27 and 18, so the kept region starts at (27, 18) and is
              // 997x1518.
              val croppedWidth = rotatedWidth - deltaWidth * 2
              val croppedHeight = rotatedHeight - deltaHeight * 2
              val croppedBitmap = Bitmap.createBitmap(
                  rotatedBitmap, deltaWidth, deltaHeight,
                  croppedWidth, croppedHeight
              )

              return croppedBitmap
          }
    }

    private var coordinatorLayout: CoordinatorLayout? = null
    private var backgroundImage: ImageView? = null
    private var backgroundOverlay: ImageView? = null
    private var mainEditText: MyEditText? = null
    private var sideEditText: MyEditText? = null
    private var thirdEditText: MyEditText? = null
    private var noteEditText: EditText? = null
    /**
     * applyPageSettings toggles the visibility and color of these margin lines, and the language
     * setup moves the left line between the page's left and right edges.
     */
    var topRedLine: View? = null
    var leftRedLine: View? = null
    var topRedLine2: View? = null
    var leftRedLine2: View? = null
    private var paperView: View? = null
    private var pageCard: CardView? = null
    private var textEditLayer: ConstraintLayout? = null
    private var bottomSheetLayout: ConstraintLayout? = null
    private var bottomSheet: BottomSheetBehavior<*>? = null
    private var bannerButton: ImageView? = null
    private var fontButton: ImageView? = null
    private var backButton: ImageView? = null
    private var saveButton: ImageView? = null
    private var distortCheckBox: CheckBox? = null
    private var adContainer: FrameLayout? = null
    private var adView: AdView? = null

    /**
     * Replaces the paper view that applyPageSettings styles with a texture.
     */
    fun setView(view: View?) {
        paperView = view
    }

    /**
     * Back first collapses an expanded settings sheet; only when the sheet is not expanded does it
     * save diagrams and return RESULT_OK with show_loader set to true.
     */
    override fun onBackPressed() {
        if (bottomSheet!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet!!.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            // Set before persistItems so that any diagram redraw caused by the save hides the edit
            // buttons.
            leavingPage = true
            this@EditorActivity.persistItems()
            val resultIntent = Intent()
            resultIntent.putExtra("show_loader", true)
            setResult(RESULT_OK, resultIntent)
            super.onBackPressed()
        }
    }


    /**
     * Records the reward so that the dismissal handler in onConfirm does not report onDismissed.
     */
    private fun onRewardEarned(rewardItem: RewardItem) {
        isRewarded = true
        callback?.onRewardEarned()
    }

    /**
     * Shows the rewarded ad if one has loaded; otherwise a toast asks to try later and nothing
     * else happens.
     */
    override fun onConfirm() {
        if (rewardedAd == null) {
            Toast.makeText(
                this,
                "Ad failed to load, please try again later.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // The content callback is set on each show; both dismissal and a failed show drop the used
        // ad and start loading the next one.
        rewardedAd!!.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // Dismissal without a reward is reported as onDismissed; the flag is reset
                // afterwards in both cases.
                if (!isRewarded) {
                    this@EditorActivity.onDismissed()
                }
                isRewarded = false
                rewardedAd = null
                loadRewardedAd()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                rewardedAd = null
                loadRewardedAd()
            }
        }
        rewardedAd!!.show(this) { rewardItem: RewardItem ->
            this.onRewardEarned(
                rewardItem
            )
        }
    }


    /**
     * Loads one rewarded ad asynchronously with the unit id from resources; the result arrives in
     * the callbacks, which set or clear rewardedAd.
     */
    private fun loadRewardedAd() {
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(
            this,
            getString(R.string.rewarded_ad_unit_id),
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    rewardedAd = null
                    Log.d("editor activity tag", loadAdError.toString())
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    rewardedAd = ad
                }

            })
    }

    /**
     * Preferences file named store; its Language key decides between the left-to-right and
     * right-to-left arrangement of the page fields.
     */
    private var settingsPrefs: SharedPreferences? = null
    /**
     * Kept in a field because SharedPreferences holds change listeners only weakly; without a
     * strong reference the listener could be collected and stop firing.
     */
    private var prefsListener: SharedPreferences.OnSharedPreferenceChangeListener? = null
    /**
     * Returns a display name for the Uri: for content Uris the DISPLAY_NAME column of the first
     * row; otherwise, or when that is null, the part of the path after the last slash, so
     * /storage/fonts/My.ttf gives My.ttf. A path with no slash is returned whole, and a null uri
     * throws.
     */
    fun getFileName(uri: Uri?): String? {
        var result: String? = null
        if (uri!!.scheme == "content") {
            val cursor: Cursor? = this@EditorActivity.contentResolver.query(uri, null, null, null, null)
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            } finally {
                cursor!!.close()
            }
        }
        if (result == null) {
            result = uri.path
            val cut: Int = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result.substring(cut + 1)
            }
        }
        return result
    }



    /**
     * Picks any file type with request code 1233; handleFileResult then accepts only files whose
     * MIME type maps to ttf or otf.
     */
    override fun openFilePicker() {
        pickFile.launch(Pair("*/*", 1233))
    }

    /**
     * Handles every picker result by request code: 1232 sets a custom background image, 1233 loads
     * a custom font, 1234 opens DiagramActivity. Other codes, and a 1234 result with a null Uri,
     * do nothing.
     */
    fun handleFileResult(result:Int?,fileUri: Uri?) {
            if (result == 1232) {
            if (fileUri != null) {
                copyBackgroundImage(fileUri)
                backgroundImage!!.setImageBitmap(
                    imageLoader!!.loadBitmapFromFile(
                        "handwriterBackgroundPageImage.jpg",
                        this@EditorActivity
                    )
                )
                // Slot 0 holds either the add button or the custom image, so the picked image
                // replaces whatever is there instead of adding a second entry.
                backgroundItems!!.removeAt(0)
                backgroundItems!!.add(
                    0,
                    BackgroundItem(
                        isBuiltInLang = false,
                        isCustomImage = true,
                        isAddButton = false,
                        backgroundResId = -1,
                        backgroundUri = "handwriterBackgroundPageImage.jpg"
                    )
                )
                backgroundAdapter!!.setSelectedPosition(0)
                // The stored uri in FontStore is updated only when one was already set.
                if (FontStore.getInstance(this).uri != null) {
                    FontStore.getInstance(this).uri = fileUri
                }
                // Saving the file name with the last-uri flag on makes applyPageSettings load this
                // file as the background on later settings changes.
                viewModel!!.setBackgroundUri("handwriterBackgroundPageImage.jpg")
                viewModel!!.setLastUri(true)
                backgroundAdapter!!.notifyDataSetChanged()
            } else {
                // A cancelled pick moves the list selection to position 1, the first built-in
                // background, without changing the background image itself.
                backgroundAdapter!!.setSelectedPosition(1)
                backgroundAdapter!!.notifyDataSetChanged()
            }
        }else if (result == 1233) {
                if(fileUri!=null) {

                    try {
                        val contentResolver = this@EditorActivity.applicationContext.contentResolver
                        // The extension comes from the MIME type the resolver reports, not from
                        // the file name; a type with no known extension gives null and is
                        // rejected.
                        val mimeType = contentResolver.getType(fileUri)
                        val mime = MimeTypeMap.getSingleton()
                        val extension = mime.getExtensionFromMimeType(mimeType)
                        if(!"ttf".equals(extension, ignoreCase = true) &&
                            !"otf".equals(extension, ignoreCase = true)) {
                            toast(this@EditorActivity.getString(R.string.invalid_font_file))
                            return
                        }
                        val fileName = getFileName(fileUri)
                        PenSettingsPanel.fontNameView.setText(fileName)
                        // Typeface.createFromFile needs a file, so the font is copied to a
                        // temporary file with the display name as prefix and suf as suffix; a null
                        // name, or one shorter than three characters, makes createTempFile throw,
                        // which the outer catch reports as a failed load.
                        val file = File.createTempFile(fileName, "suf")
                        val inputStream: InputStream? = contentResolver.openInputStream(fileUri)
                        try {
                            // Copies in 8 KB chunks until read returns -1; append is false, so the
                            // temporary file starts empty.
                            FileOutputStream(file, false).use { outputStream ->
                                val buffer = ByteArray(8192)
                                var bytesRead: Int
                                while (inputStream!!.read(buffer).also { bytesRead = it } != -1) {
                                    outputStream.write(buffer, 0, bytesRead)
                                }
                            }
                            val typeface = Typeface.createFromFile(file)
                            val fontStore = FontStore.getInstance(this@EditorActivity)
                            // The new typeface goes to the front of the stored font list when that
                            // list exists, and is set in the view model at index 0.
                            if (fontStore.allFonts != null) {
                                fontStore.allFonts!!.add(0, typeface)
                            }
                            // Returning here skips the failure toast; the finally block still
                            // closes the input stream.
                            viewModel!!.setTypeface(typeface, 0)
                            return
                        } catch (e: Exception) {
                            e.printStackTrace()
                            toast(this@EditorActivity.getString(R.string.font_load_failed))
                        } finally {
                            inputStream?.close()
                        }



                        return
                    } catch (e: Exception) {
                        e.printStackTrace()
                        toast(this@EditorActivity.getString(R.string.font_load_failed))
                    }
                }

        } else if (result == 1234&&fileUri!=null) {
                // The picked image and the current page index go to DiagramActivity, and this
                // activity finishes, so its onDestroy save runs.
                val intent = Intent(
                    this@EditorActivity,
                    DiagramActivity::class.java
                )
                intent.data = fileUri
                intent.putExtra("pageNo", pageSettings!!.pageIndex)
                startActivity(intent)
                finish()

        }
    }

    /**
     * Overwrites filesDir/handwriterBackgroundPageImage.jpg with the content of uri; an
     * IOException is printed and leaves whatever was written so far, while a null uri throws out
     * of this method.
     */
    private fun copyBackgroundImage(uri: Uri?) {
        try {
            val inputStream = contentResolver.openInputStream(uri!!)
            val dest = File(
                filesDir,
                "handwriterBackgroundPageImage.jpg"
            )
            val outputStream: OutputStream = FileOutputStream(dest)
            try {
                val buffer = ByteArray(1024)
                var read: Int
                // Copies in 1 KB chunks and stops on a read of 0 or less.
                while ((inputStream!!.read(buffer).also { read = it }) > 0) {
                    outputStream.write(buffer, 0, read)
                }
                outputStream.flush()
            } finally {
                outputStream.close()
                inputStream!!.close()
            }
        } catch (e: java.io.IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Sets all four margins and requests layout; views whose params carry no margins are left
     * unchanged, and a null view throws.
     */
    private fun setViewMargins(view: View?, left: Int, top: Int, right: Int, bottom: Int) {
        if (view!!.layoutParams is ViewGroup.MarginLayoutParams) {
            val params = view.layoutParams as ViewGroup.MarginLayoutParams
            params.setMargins(left, top, right, bottom)
            view.requestLayout()
        }
    }


    private var backgroundAdapter: ThumbnailAdapter? = null
    private var backgroundRecycler: RecyclerView? = null
    /**
     * Seven entries built by populateBackgrounds: slot 0 is the add button or the custom image,
     * slots 1 to 3 apply for everyone, and slots 4 to 6, flagged isBuiltInLang, apply only with a
     * subscription.
     */
    private var backgroundItems: MutableList<BackgroundItem>? = null


    /**
     * Rebuilds the list from scratch, so it must run before setupRecycler hands this list object
     * to the adapter.
     */
    private fun populateBackgrounds() {
        backgroundItems = ArrayList()
        backgroundItems!!.add(
            0,
            BackgroundItem(
                isBuiltInLang = false,
                isCustomImage = false,
                isAddButton = true,
                backgroundResId = R.drawable.ic_add_background,
                backgroundUri = null
            )
        )
        backgroundItems?.add(
            BackgroundItem(
                isBuiltInLang = false,
                isCustomImage = false,
                isAddButton = false,
                backgroundResId = R.drawable.page_background_1,
                backgroundUri = null
            )
        )
        backgroundItems?.add(
            BackgroundItem(
                isBuiltInLang = false,
                isCustomImage = false,
                isAddButton = false,
                backgroundResId = R.drawable.page_background_2,
                backgroundUri = null
            )
        )
        backgroundItems?.add(
            BackgroundItem(
                isBuiltInLang = false,
                isCustomImage = false,
                isAddButton = false,
                backgroundResId = R.drawable.page_background_3,
                backgroundUri = null
            )
        )
        backgroundItems?.add(
            BackgroundItem(
                isBuiltInLang = true,
                isCustomImage = false,
                isAddButton = false,
                backgroundResId = R.drawable.page_background_4,
                backgroundUri = null
            )
        )
        backgroundItems?.add(
            BackgroundItem(
                isBuiltInLang = true,
                isCustomImage = false,
                isAddButton = false,
                backgroundResId = R.drawable.page_background_5,
                backgroundUri = null
            )
        )
        backgroundItems?.add(
            BackgroundItem(
                isBuiltInLang = true,
                isCustomImage = false,
                isAddButton = false,
                backgroundResId = R.drawable.page_background_6,
                backgroundUri = null
            )
        )
    }


    /**
     * The adapter receives the list itself, so the slot 0 replacements made elsewhere show after
     * notifyDataSetChanged.
     */
    private fun setupRecycler() {
        backgroundAdapter = ThumbnailAdapter(
            backgroundItems, this@EditorActivity
        )
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        backgroundRecycler!!.setHasFixedSize(true)
        backgroundRecycler!!.layoutManager = LinearLayoutManager(
            this@EditorActivity,
            RecyclerView.HORIZONTAL, false
        )
        backgroundRecycler!!.adapter = backgroundAdapter
    }

    /**
     * Matches the list to the stored settings: a saved background uri puts the custom image into
     * slot 0; then, when the last-uri flag is on, slot 0 is selected, otherwise the first of
     * indexes 0 to 5 whose resource id equals the stored background.
     */
    private fun selectBackgroundItem() {

        if (viewModel!!.getBackgroundUri() != null) {
            backgroundItems!!.removeAt(0)
            backgroundItems!!.add(
                0,
                BackgroundItem(
                    isBuiltInLang = false,
                    isCustomImage = true,
                    isAddButton = false,
                    backgroundResId = -1,
                    backgroundUri = "handwriterBackgroundPageImage.jpg"
                )
            )
            backgroundAdapter!!.notifyDataSetChanged()
        }
        if (!viewModel!!.isLastUri()) {
            // A stored background equal to page_background_2 selects index 2; with no match
            // nothing is selected here.
            for (idx in 0..5) {
                if (backgroundItems!![idx].backgroundResId == viewModel!!.getBackground()) {
                    backgroundAdapter!!.setSelectedPosition(
                        idx
                    )
                    backgroundAdapter!!.notifyDataSetChanged()
                    return
                }
            }
        } else {
            backgroundAdapter!!.setSelectedPosition(0)
        }
    }


    /**
     * Order matters here: views are found and imageLoader created before applyPageSettings uses
     * them, the settings LiveData is read and applied once and then observed, the background list
     * is built, bound and selected before its listener is attached, and the language layout runs
     * after the views exist.
     */
    override fun onCreate(b: Bundle?) {
        super.onCreate(b)

        setContentView(R.layout.activity_editor)
        coordinatorLayout = findViewById(R.id.coordinator_layout)
        backgroundRecycler = findViewById(R.id.background_recycler)
        fontButton = findViewById(R.id.font_button)
        saveButton = findViewById(R.id.save_button)
        backButton = findViewById(R.id.back_button)
        distortCheckBox = findViewById(R.id.distort_check_box)
        distorter = Distorter()
        imageLoader = BitmapLoader()

        // Rewarded ads are preloaded only for users without a subscription; onConfirm shows what
        // this load delivers.
        if(!BillingPrefs.from(this).isSubscribed())
        loadRewardedAd()

        textEditLayer = findViewById(R.id.text_edit_layer)
        // previewImage is still null on a fresh start, so the text edit layer begins invisible.
        if (previewImage == null) {
            textEditLayer?.visibility = View.INVISIBLE
        } else {
            textEditLayer?.visibility = View.VISIBLE
        }

        // Both lists start empty so code that reads them with !! finds an empty list before the
        // first emission.
        diagramItems = ArrayList()
        textItems = ArrayList()
        bottomSheetLayout = findViewById(R.id.bottom_sheet)
        // The behavior controls the settings sheet that onBackPressed and toggleSheet collapse and
        // expand.
        bottomSheet = BottomSheetBehavior.from(
            bottomSheetLayout!!
        )
        bannerButton = findViewById(R.id.banner_button)
        sideEditText = findViewById(R.id.side_edit_text)
        thirdEditText = findViewById(R.id.third_edit_text)
        mainEditText = findViewById(R.id.main_edit_text)
        noteEditText = findViewById(R.id.note_edit_text)
        topRedLine = findViewById(R.id.top_red_line)
        leftRedLine = findViewById(R.id.left_red_line)
        backgroundImage = findViewById(R.id.background_image)
        backgroundOverlay = findViewById(R.id.background_overlay)
        pageCard = findViewById(R.id.page_card)
        paperView = findViewById(R.id.paper_view)
        penSettingsPanel = PenSettingsPanel(this)
        this.prefsStore = FontStore.getInstance(this)
        EditorStore.getInstance(this).setSilentFlag(true)
        viewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(ReaderViewModel::class.java)
        viewModel!!.initialize(this)
        // Requires initialize to have put a value into the LiveData; a null value throws at the !!
        // below.
        pageSettings = viewModel!!.getLiveData().value

        applyPageSettings(pageSettings!!)

        // LiveData also delivers its current value once the activity starts, so applyPageSettings
        // runs again then and picks a new random paper texture; each later settings change is
        // applied the same way.
        viewModel!!.getLiveData().observe(
            this
        ) { settings ->
            this.applyPageSettings(
                settings
            )
        }

        diagramViewModel = ViewModelProvider.AndroidViewModelFactory(application)
            .create(DiagramViewModel::class.java)
        textViewModel= ViewModelProvider.AndroidViewModelFactory(application)
            .create(DrawingStore::class.java)
        // The checkbox is set before its listener is attached, so restoring the saved state does
        // not write the preference back.
        if(prefsStore?.hasKey("isDistorted") == true){
            if(prefsStore?.getBoolean("isDistorted") == true){
                distortCheckBox?.isChecked = true
            } else{
                distortCheckBox?.isChecked = false
            }
        }else{
            distortCheckBox?.isChecked = false
        }
        // Set listener for checkbox
        distortCheckBox?.setOnCheckedChangeListener { buttonView, isChecked ->
            onDistortToggled(buttonView, isChecked)
        }
        // The three text fields start from the page's stored label, content and description.
        mainEditText?.setText(viewModel!!.getLabel())
        sideEditText?.setText(viewModel!!.getContent())
        noteEditText?.setText(viewModel!!.getDescription())
        // The hint snackbar is shown only when a paper view exists; the banner button's first
        // expand of the sheet dismisses it.
        var snackbar: Snackbar? = null
        val paperViewImp = paperView
        if (paperViewImp != null) {

            snackbar = Snackbar.make(
                paperViewImp, getString(R.string.snackbar_message),
                Snackbar.LENGTH_LONG
            ).setDuration(4000).setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_FADE)

            snackbar?.setAction(
                getString(R.string.snackbar_action)
            ) { }
            snackbar?.show()
        }
        bannerButton?.setOnClickListener(
            View.OnClickListener { view: View? ->
                toggleSheet(
                    snackbar
                )
            }
        )

        // Binding the panel to the LiveData happens once per activity instance; the flag is set
        // right after.
        if (!layoutsInitialized) {
            penSettingsPanel!!
                .bind(viewModel!!.getLiveData(), bottomSheetLayout)

        }
        layoutsInitialized = true

        // Banner ads are set up only without a subscription; the AdView is added to ad_container
        // inside the bottom sheet, and any exception is printed rather than stopping onCreate.
        if(BillingPrefs.from(this).isSubscribed() == false){
            try {
                MobileAds.initialize(
                    this
                ) { }
                val root = bottomSheetLayout
                adContainer = if ((root != null)) (root.findViewById(R.id.ad_container)) else null

                adView = AdView(this)
                adView!!.setAdUnitId((getString(R.string.banner_ad_unit_id)))
                adContainer?.addView(adView)
                loadBannerAd()
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // From Android 10 the JPEGs go to a temp folder inside the app-specific external MyPdf
        // directory; earlier versions use MyPdf at the root of external storage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            exportDir = File(getExternalFilesDir("MyPdf"), "temp")
        } else {
            exportDir = File(Environment.getExternalStorageDirectory(), "MyPdf")
        }
        // mkdir creates only the last folder; getExternalFilesDir creates MyPdf itself, so on
        // Android 10 and later only temp can be missing.
        if (!exportDir!!.exists()) {
            exportDir!!.mkdir()
        }

        // The list must exist before setupRecycler, and the adapter before selectBackgroundItem
        // selects in it.
        populateBackgrounds()
        setupRecycler()
        selectBackgroundItem()
        backgroundAdapter?.setListener(object : ThumbnailAdapter.ThumbnailListener {
            override fun onItemSelected(item: BackgroundItem) {
                // Items flagged isBuiltInLang apply only for subscribers; without a subscription
                // the selection moves back to position 1 and the support screen opens.
                if (item.isBuiltInLang && !item.isAddButton) {
                    if (BillingPrefs.from(this@EditorActivity).isSubscribed()) {
                        if (item.isCustomImage) {
                            backgroundImage?.setImageBitmap(
                                imageLoader!!.loadBitmapFromFile(
                                    item.backgroundUri,
                                    this@EditorActivity
                                )
                            )
                            viewModel!!.setBackgroundUri(item.backgroundUri)
                            viewModel!!.setLastUri( true)
                        } else {
                            backgroundImage?.setImageResource(
                                item.backgroundResId
                            )
                            viewModel!!.setBackground(item.backgroundResId)
                            viewModel!!.setLastUri(false)
                        }
                    } else {
                        backgroundAdapter!!.setSelectedPosition(1)
                        // go to the pro screen
                        val intent = Intent(this@EditorActivity,
                            SupportActivity::class.java)
                        startActivity(intent)
                    }
                } else if (!item.isAddButton) {
                    // Free items apply at once: a custom image is read from its stored file and
                    // its uri saved with the last-uri flag on, while a resource background is
                    // saved with the flag off. Tapping the add button item does nothing here;
                    // onAddItemClicked handles it.
                    if (item.isCustomImage) {
                        backgroundImage?.setImageBitmap(imageLoader!!.loadBitmapFromFile(
                            item.backgroundUri,
                            this@EditorActivity
                        ))
                        viewModel!!.setBackgroundUri(item.backgroundUri)
                        viewModel!!.setLastUri( true)
                    } else {
                        backgroundImage?.setImageResource(item.backgroundResId)
                        viewModel!!.setBackground(item.backgroundResId)
                        viewModel!!.setLastUri(false)
                    }
                }
            }

            // Deleting the custom image puts the add button back into slot 0, clears the stored
            // uri and flag, and selects position 1; the image view is not changed here.
            override fun onItemDeleted(item: BackgroundItem) {
                backgroundItems!!.removeAt(0)
                backgroundItems!!.add(
                    0,
                    BackgroundItem(
                        isBuiltInLang = false,
                        isCustomImage = false,
                        isAddButton = true,
                        backgroundResId = R.drawable.ic_add_background,
                        backgroundUri = null
                    )
                )
                viewModel!!.setBackgroundUri(null)
                viewModel!!.setLastUri(false)
                backgroundAdapter!!.setSelectedPosition(1)
                backgroundAdapter!!.notifyDataSetChanged()
            }

            // Request code 1232 routes the result to the background branch of handleFileResult.
            override fun onAddItemClicked() {
                pickFile.launch(Pair("image/*", 1232))
            }
        })
        settingsPrefs = getSharedPreferences("store", MODE_PRIVATE)
        val language = settingsPrefs?.getString("Language", "oo")
        // Language values 4 and 5 select the right-to-left arrangement; any other value, or the
        // default oo when the key is missing, selects left-to-right.
        if (language == "4" || language == "5") {
            // Right-to-left layout
            noteEditText?.setGravity(Gravity.RIGHT)
            setViewMargins(
                noteEditText, 0, 0,
                (getResources().getDimension(R.dimen.note_margin).toInt()), 0
            )

            sideEditText?.textAlignment = (View.TEXT_ALIGNMENT_VIEW_END)
            sideEditText?.setGravity(Gravity.RIGHT)
            sideEditText?.setTextDirection((View.TEXT_DIRECTION_ANY_RTL))
            setViewMargins(
                sideEditText, (getResources().getDimension(R.dimen.side_margin_narrow).toInt()),
                (getResources().getDimension(R.dimen.side_margin_top).toInt()),
                (getResources().getDimension(R.dimen.side_margin_wide).toInt()),
                (getResources().getDimension(R.dimen.side_margin_narrow).toInt())
            )

            // The margin line is pinned to the parent's right edge with a right margin, mirroring
            // the left-to-right case below.
            val leftLineParams = leftRedLine?.layoutParams as RelativeLayout.LayoutParams
            leftLineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            leftLineParams.width = (getResources().getDimension(R.dimen.red_line_width).toInt())
            leftLineParams.rightMargin = (getResources().getDimension(R.dimen.red_line_margin).toInt())
            leftRedLine?.layoutParams = leftLineParams
            leftRedLine?.requestLayout()

            val mainEditParams = mainEditText?.layoutParams as RelativeLayout.LayoutParams
            mainEditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
            mainEditParams.width = (getResources().getDimension(R.dimen.main_text_width).toInt())
            mainEditText?.layoutParams = mainEditParams
            mainEditText?.gravity = Gravity.LEFT
            mainEditText?.textAlignment = (View.TEXT_ALIGNMENT_VIEW_START)
            mainEditText?.invalidate()
        } else {
            // Left-to-right layout
            noteEditText?.setGravity(Gravity.LEFT)
            setViewMargins(
                noteEditText, (getResources().getDimension(R.dimen.note_margin).toInt()),
                0, 0, 0
            )

            sideEditText?.textAlignment = (View.TEXT_ALIGNMENT_VIEW_START)
            sideEditText?.setGravity(Gravity.LEFT)
            sideEditText?.setTextDirection((View.TEXT_DIRECTION_LTR))
            setViewMargins(
                sideEditText, (getResources().getDimension(R.dimen.side_margin_wide).toInt()),
                (getResources().getDimension(R.dimen.side_margin_top).toInt()),
                (getResources().getDimension(R.dimen.side_margin_narrow).toInt()),
                (getResources().getDimension(R.dimen.side_margin_narrow).toInt())
            )

            val leftLineParams = leftRedLine?.layoutParams as RelativeLayout.LayoutParams
            // Passing 0 removes the ALIGN_PARENT_RIGHT rule set by the right-to-left branch, so
            // the line returns to the left edge.
            leftLineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            leftLineParams.width = (getResources().getDimension(R.dimen.red_line_width).toInt())
            leftLineParams.leftMargin = (getResources().getDimension(R.dimen.red_line_margin).toInt())
            leftRedLine?.layoutParams = leftLineParams
            leftRedLine?.requestLayout()

            val mainEditParams = mainEditText?.layoutParams as RelativeLayout.LayoutParams
            mainEditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
            mainEditParams.width = (getResources().getDimension(R.dimen.main_text_width).toInt())
            mainEditText?.layoutParams = mainEditParams
            mainEditText?.gravity = Gravity.RIGHT
            mainEditText?.textAlignment = (View.TEXT_ALIGNMENT_VIEW_END)
            mainEditText?.requestLayout()
        }

        // Runs the same arrangement as above on every change in the store file, whatever the key,
        // and re-reads Language each time.
        prefsListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences: SharedPreferences, key: String? ->
            val language = sharedPreferences.getString("Language", "oo")
            if (language == "4" || language == "5") {
                // Right-to-left layout
                noteEditText?.setGravity(Gravity.RIGHT)
                setViewMargins(
                    noteEditText, 0, 0,
                    (getResources().getDimension(R.dimen.note_margin).toInt()), 0
                )

                sideEditText?.textAlignment = (View.TEXT_ALIGNMENT_VIEW_END)
                sideEditText?.setGravity(Gravity.RIGHT)
                sideEditText?.setTextDirection((View.TEXT_DIRECTION_ANY_RTL))
                setViewMargins(
                    sideEditText, (getResources().getDimension(R.dimen.side_margin_narrow).toInt()),
                    (getResources().getDimension(R.dimen.side_margin_top).toInt()),
                    (getResources().getDimension(R.dimen.side_margin_wide).toInt()),
                    (getResources().getDimension(R.dimen.side_margin_narrow).toInt())
                )

                val leftLineParams = leftRedLine?.layoutParams as RelativeLayout.LayoutParams
                leftLineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                leftLineParams.width = (getResources().getDimension(R.dimen.red_line_width).toInt())
                leftLineParams.rightMargin = (getResources().getDimension(R.dimen.red_line_margin).toInt())
                leftRedLine?.layoutParams = leftLineParams
                leftRedLine?.requestLayout()

                val mainEditParams = mainEditText?.layoutParams as RelativeLayout.LayoutParams
                mainEditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE)
                mainEditParams.width = (getResources().getDimension(R.dimen.main_text_width).toInt())
                mainEditText?.layoutParams = mainEditParams
                mainEditText?.gravity = Gravity.LEFT
                mainEditText?.textAlignment = (View.TEXT_ALIGNMENT_VIEW_START)
                mainEditText?.invalidate()
            } else {
                // Left-to-right layout
                noteEditText?.setGravity(Gravity.LEFT)
                setViewMargins(
                    noteEditText, (getResources().getDimension(R.dimen.note_margin).toInt()),
                    0, 0, 0
                )

                sideEditText?.textAlignment = (View.TEXT_ALIGNMENT_VIEW_START)
                sideEditText?.setGravity(Gravity.LEFT)
                sideEditText?.setTextDirection((View.TEXT_DIRECTION_LTR))
                setViewMargins(
                    sideEditText, (getResources().getDimension(R.dimen.side_margin_wide).toInt()),
                    (getResources().getDimension(R.dimen.side_margin_top).toInt()),
                    (getResources().getDimension(R.dimen.side_margin_narrow).toInt()),
                    (getResources().getDimension(R.dimen.side_margin_narrow).toInt())
                )

                val leftLineParams = leftRedLine?.layoutParams as RelativeLayout.LayoutParams
                leftLineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                leftLineParams.width = (getResources().getDimension(R.dimen.red_line_width).toInt())
                leftLineParams.leftMargin = (getResources().getDimension(R.dimen.red_line_margin).toInt())
                leftRedLine?.layoutParams = leftLineParams
                leftRedLine?.requestLayout()

                val mainEditParams = mainEditText?.layoutParams as RelativeLayout.LayoutParams
                mainEditParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0)
                mainEditParams.width = (getResources().getDimension(R.dimen.main_text_width).toInt())
                mainEditText?.layoutParams = mainEditParams
                mainEditText?.gravity = Gravity.RIGHT
                mainEditText?.textAlignment = (View.TEXT_ALIGNMENT_VIEW_END)
                mainEditText?.requestLayout()
            }
        }

        // The page index is taken once here; each emission replaces diagramItems with a fresh copy
        // and redraws every diagram.
        diagramViewModel!!.getDiagramsForPage((pageSettings)!!.pageIndex)
            .observe(this) { diagrams ->
                diagramItems.clear()
                diagramItems = diagrams!!.toMutableList()
                layoutItems(diagramItems)
            }

        // Like the diagram query, this one is fixed to the page index read at creation.
        textViewModel!!.getTextsForPage(pageSettings!!.pageIndex)
            .observe(this) { items ->
                textItems = items

                // addTextBlock only appends views, so the overlay is cleared and every emission
                // redraws each block once.
                findViewById<RelativeLayout>(R.id.text_overlay).removeAllViews()
                for (item in textItems!!) {
                    addTextBlock(item)
                }
            }


        // Registered here and again in onStart.
        settingsPrefs?.registerOnSharedPreferenceChangeListener(prefsListener)


    }

    /**
     * Expanding also dismisses the hint snackbar; collapsing leaves it as it is.
     */
    private fun toggleSheet(snackbar: Snackbar?) {
        if (bottomSheet != null && bottomSheet!!.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheet?.state = BottomSheetBehavior.STATE_COLLAPSED
        } else {
            bottomSheet?.state = BottomSheetBehavior.STATE_EXPANDED
            snackbar?.dismiss()
        }
    }

    /**
     * Applies one settings snapshot to all fields and keeps it in pageSettings, which later code
     * reads for the page index, typeface and effect; it must run after the views and imageLoader
     * exist.
     */
    private fun applyPageSettings(settings: ReaderSettings) {
        pageSettings = settings
        Log.e("editor activity tag", "init: " + settings.inkColor)
        Log.e("editor activity tag", "init: " + settings.lineColor)

         // The three lined fields get typeface, size, line spacing and letter spacing; the note
         // field gets only typeface and size.
         mainEditText!!.setTypeface(pageSettings!!.typeface)
            mainEditText!!.textSize = pageSettings!!.fontSize.toFloat()
        mainEditText!!.setLineSpacing(pageSettings!!.lineSpacing)
        mainEditText!!.letterSpacing = pageSettings!!.letterSpacing

        sideEditText!!.setTypeface(pageSettings!!.typeface)
            sideEditText!!.textSize = pageSettings!!.fontSize.toFloat()
        sideEditText!!.setLineSpacing(pageSettings!!.lineSpacing)
        sideEditText!!.letterSpacing = pageSettings!!.letterSpacing

        thirdEditText!!.setTypeface(pageSettings!!.typeface)
            thirdEditText!!.textSize = pageSettings!!.fontSize.toFloat()
        thirdEditText!!.setLineSpacing(pageSettings!!.lineSpacing)
        thirdEditText!!.letterSpacing = pageSettings!!.letterSpacing

        noteEditText!!.setTypeface(pageSettings!!.typeface)
            noteEditText!!.textSize = pageSettings!!.fontSize.toFloat()

        // The page width and height from the settings go into the card's LinearLayout params,
        // which are in pixels.
        val pageParams = pageCard!!.layoutParams as LinearLayout.LayoutParams

        pageParams.height = pageSettings!!.pageHeight
        pageParams.width = pageSettings!!.pageWidth

        pageCard!!.layoutParams = pageParams

        // With the last-uri flag on, the custom file is loaded only if a uri is stored; a null uri
        // leaves the current image in place.
        if (pageSettings!!.lastUriEnabled) {
            if (pageSettings!!.backgroundUri != null) {
                backgroundImage!!.setImageBitmap(
                    imageLoader!!.loadBitmapFromFile(
                        pageSettings!!.backgroundUri,
                        this
                    )
                )
            }
        } else {
            backgroundImage!!.setImageResource(pageSettings!!.background)
        }

        // INVISIBLE keeps the line's space in the layout, unlike GONE.
        if (pageSettings!!.leftRedLine) {
            leftRedLine!!.visibility = View.VISIBLE
        } else {
            leftRedLine!!.visibility = View.INVISIBLE
        }

        if (pageSettings!!.topRedLine) {
            topRedLine!!.visibility = View.VISIBLE
        } else {
            topRedLine!!.visibility = View.INVISIBLE
        }



        noteEditText!!.visibility = View.VISIBLE
        mainEditText!!.visibility = View.VISIBLE
        // Effect 1 uses one of seven paper_light textures with default text colors, 2 a plain page
        // with ink colors and no texture, 0 one of eight paper_texture drawables with ink colors;
        // other values leave these views as they were.
        when (pageSettings!!.effect) {
            1 -> {
                // Show background and overlay
                backgroundImage!!.visibility = View.VISIBLE
                backgroundOverlay!!.visibility = View.VISIBLE

                // Randomize drawable
                val random = (Math.random() * 7).toInt() // Random integer between 0 and 6
                backgroundDrawable = when (random) {
                    0 -> resources.getDrawable(R.drawable.paper_light_1)
                    1 -> resources.getDrawable(R.drawable.paper_light_2)
                    2 -> resources.getDrawable(R.drawable.paper_light_3)
                    3 -> resources.getDrawable(R.drawable.paper_light_4)
                    4 -> resources.getDrawable(R.drawable.paper_light_5)
                    5 -> resources.getDrawable(R.drawable.paper_light_6)
                    6 -> resources.getDrawable(R.drawable.paper_light_7)
                    else -> backgroundDrawable // Keep the previous drawable
                }

                // The texture layer is drawn at 30% opacity; a zero-duration animation resets any
                // rotation at once.
                paperView!!.background = (backgroundDrawable)
                paperView!!.alpha = 0.3f
                paperView!!.animate().rotation(0f).setDuration(0)
                sideEditText!!.setLineColor(0)

                // The third field keeps the configured line color only if it equals
                // line_highlight; any other color is replaced by line_default.
                if (pageSettings!!.lineColor == (resources.getColor(R.color.line_highlight))) {
                    thirdEditText!!.setLineColor(pageSettings!!.lineColor)
                } else {
                    thirdEditText!!.setLineColor(
                        (resources.getColor(R.color.line_default))
                    )
                }
                mainEditText!!.setLineColor(0)
                textColor = (resources.getColor(R.color.text_default))
                sideEditText!!.setTextColor((resources.getColor(R.color.text_default)))
                thirdEditText!!.setTextColor((resources.getColor(R.color.text_default)))
                mainEditText!!.setTextColor((resources.getColor(R.color.text_default)))
                noteEditText!!.setTextColor((resources.getColor(R.color.text_default)))
                leftRedLine!!.setBackgroundColor((resources.getColor(R.color.red_line_light)))
                topRedLine!!.setBackgroundColor((resources.getColor(R.color.red_line_light)))
            }

            2 -> {
                // Hide background, overlay, and paper effects
                backgroundImage!!.visibility = View.GONE
                backgroundOverlay!!.visibility = View.GONE
                // Effect 2 uses GONE, so background and overlay take no space, and clears the
                // texture.
                paperView!!.background = null
                paperView!!.animate().rotation(0f).setDuration(0)
                sideEditText!!.setLineColor(0)
                thirdEditText!!.setLineColor(pageSettings!!.lineColor)
                mainEditText!!.setLineColor(0)
                // inkColor is applied as the text color of every field and kept in textColor for
                // new text blocks.
                sideEditText!!.setTextColor(pageSettings!!.inkColor)
                thirdEditText!!.setTextColor(pageSettings!!.inkColor)
                noteEditText!!.setTextColor(pageSettings!!.inkColor)
                mainEditText!!.setTextColor(pageSettings!!.inkColor)
                textColor = (pageSettings!!.inkColor)
                leftRedLine!!.setBackgroundColor((resources.getColor(R.color.red_line)))
                topRedLine!!.setBackgroundColor((resources.getColor(R.color.red_line)))
            }

            0 -> {
                // Show background, overlay, and paper effects
                backgroundImage!!.visibility = View.VISIBLE
                backgroundOverlay!!.visibility = View.VISIBLE

                // Randomize drawable
                val random = (Math.random() * 8).toInt() // Random integer between 0 and 7
                backgroundDrawable = when (random) {
                    0 -> resources.getDrawable(R.drawable.paper_texture_1)
                    1 -> resources.getDrawable(R.drawable.paper_texture_2)
                    2 -> resources.getDrawable(R.drawable.paper_texture_3)
                    3 -> resources.getDrawable(R.drawable.paper_texture_4)
                    4 -> resources.getDrawable(R.drawable.paper_texture_5)
                    5 -> resources.getDrawable(R.drawable.paper_texture_6)
                    6 -> resources.getDrawable(R.drawable.paper_texture_7)
                    7 -> resources.getDrawable(R.drawable.paper_texture_8)
                    else -> backgroundDrawable // Keep the previous drawable
                }

                paperView!!.background = (backgroundDrawable)
                paperView!!.alpha = 0.3f
                sideEditText!!.setLineColor(0)
                thirdEditText!!.setLineColor(pageSettings!!.lineColor)
                mainEditText!!.setLineColor(0)
                sideEditText!!.setTextColor(pageSettings!!.inkColor)
                thirdEditText!!.setTextColor(pageSettings!!.inkColor)
                mainEditText!!.setTextColor(pageSettings!!.inkColor)
                textColor = (pageSettings!!.inkColor)
                noteEditText!!.setTextColor(pageSettings!!.inkColor)
                leftRedLine!!.setBackgroundColor((resources.getColor(R.color.red_line)))
                topRedLine!!.setBackgroundColor((resources.getColor(R.color.red_line)))
            }
        }
    }


    /**
     * Adaptive banner width in dp is pixels divided by density, so 1080 px at density 2.75 gives
     * 392 dp, with 392.7 truncated.
     */
    private fun buildAdSize(): AdSize {
        val display = getWindowManager().defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        val adWidthPixels = outMetrics.widthPixels
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    /**
     * Requires the adView created in onCreate; the size is set before loadAd, as the Mobile Ads
     * SDK requires.
     */
    private fun loadBannerAd() {
        val adRequest = AdRequest.Builder().build()
        val adSize = buildAdSize()
        adView!!.setAdSize(adSize)
        adView!!.loadAd(adRequest)
    }


    /**
     * Stores the checkbox state under isDistorted, which captureView reads when rendering the
     * page.
     */
    private fun onDistortToggled(buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            prefsStore?.putBoolean("isDistorted",true)
        } else {
            prefsStore?.putBoolean("isDistorted",false)
        }
    }


    /**
     * Closing saves diagrams, then the page text if the side field is not blank, then renders the
     * page card on a new thread; pageSettings and exportDir must still be set when that thread
     * runs.
     */
    override fun onDestroy() {
        super.onDestroy()
        leavingPage = true
        this@EditorActivity.persistItems()
        sideEditText!!.setEnabled(false)
        val pageText = sideEditText!!.getText().toString()
        val hasPageText = pageText.trim().isNotEmpty()

        // The page is updated only when its text is not blank.
        if (hasPageText) {

            viewModel!!.updatePage(
                pageText,
                noteEditText!!.getText().toString(),
                mainEditText!!.getText().toString()
            )
        }
        // The capture and the JPEG write run off the main thread, and their result is not reported
        // back.
        Thread { saveBitmapToFile() }.start()
    }


    /**
     * Names the file after the current time in milliseconds, such as 1700000000000.jpg, writes the
     * captured page card at JPEG quality 100 and records it for the page index in EditorStore; a
     * failure before setPageFile is printed and nothing is recorded.
     */
    private fun saveBitmapToFile() {
        val pageIndex = pageSettings!!.pageIndex
        val outputFile = File(exportDir, System.currentTimeMillis().toString() + ".jpg")
        val sourceBitmap = captureView(pageCard)
        try {
            outputFile.outputStream().use { fos ->
                sourceBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)
                // The file is recorded inside use, after compress and before the stream is closed.
                val store = EditorStore.getInstance(this)
                store.setPageFile(pageIndex,outputFile)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Registers the language listener again on each start; onCreate registers it as well.
     */
    override fun onStart() {
        super.onStart()
        settingsPrefs!!.registerOnSharedPreferenceChangeListener(
            prefsListener
        )
    }

    /**
     * Confirmed diagrams are kept as they are; each unconfirmed one is rebuilt from the current
     * position of its on-screen container and its effective scale, and marked confirmed. The
     * page's rows are then deleted and the whole list inserted, replacing the rows for this page
     * with this list.
     */
    private fun persistItems() {
        val current = mutableListOf<ImageData>()

            for (item in diagramItems) {
                if (item.isChecked) {
                    current.add(item)
                    continue
                }
                // Needs the container id that layoutItems stored in the item; a container that is
                // not on screen makes this lookup return null.
                val container = findViewById<View>(item.diaContainerId)

                // A tempScaleFactor of 1.0 is read as no resize drag, so scaleFactor is kept;
                // after a drag to 2.0 the saved scale is 2.0.
                val finalScale = if (item.tempScaleFactor == 1.0f) item.scaleFactor else item.tempScaleFactor

                val confirmedItem = ImageData( item.imagePath,
                    container.x,
                    container.y,
                    pageSettings!!.pageIndex,
                    finalScale,
                    true, item.imageId, item.btnResizeId, item.btncnfId, item.btnEditId)
                current.add(confirmedItem)
        }
        // Deleting before inserting keeps earlier rows for this page from being duplicated.
        diagramViewModel?.deleteForPage(pageSettings!!.pageIndex)
        diagramViewModel?.insertAll(current)
    }

    /**
     * Hides the container at once and deletes the row; the view stays in the overlay until the
     * next emission redraws it.
     */
    fun deleteDiagram(root:ConstraintLayout,data:ImageData,v:View) {

               root.visibility =View.GONE

        diagramViewModel?.delete(data)

    }

    /**
     * Clears the overlay and rebuilds one container per diagram. Confirmed items get a preview and
     * an edit button; unconfirmed ones get a border, delete, confirm and resize buttons, and can
     * be dragged and resized by the corner handle.
     */
    private fun layoutItems(diagramItems: List<ImageData>?) {
        val overlay = findViewById<RelativeLayout>(R.id.diagram_overlay)
        // One LayoutParams object is shared by every container added below.
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        overlay.removeAllViews()
        for (item in diagramItems!!) {
            // For a confirmed item, imageId and diaContainerId both take the generated container
            // id.
            if (item.isChecked) {
                val diaContainer = ConstraintLayout(this)
                diaContainer.x = item.xCoordinate
                diaContainer.y = item.yCoordinate
                diaContainer.setPadding(15, 15, 15, 15)

                item.imagePath.substring(0, 10).toInt()
                diaContainer.id = View.generateViewId()
                item.imageId = diaContainer.id
                item.diaContainerId = diaContainer.id
                val dataContainerParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                diaContainer.layoutParams = dataContainerParams
                diaContainer.elevation = 1f

                val drawingPreview = ImageView(this)
                // The preview is 256x256 px with 14 px padding and CENTER_INSIDE, so the image
                // fits inside without cropping.
                val drawingPreviewParams = ConstraintLayout.LayoutParams(256, 256)
                drawingPreview.layoutParams = drawingPreviewParams
                drawingPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                drawingPreview.id = View.generateViewId()
                drawingPreview.setPadding(14, 14, 14, 14)
                drawingPreview.setImageBitmap(previewImage)
                diaContainer.addView(drawingPreview)

                val cnfButton = ImageView(this)
                val params = ConstraintLayout.LayoutParams(42, 42)
                cnfButton.layoutParams = params
                cnfButton.setImageResource(R.drawable.ic_edit)
                cnfButton.elevation = 1f
                diaContainer.addView(cnfButton)
                // The edit button is hidden while the page is being left, so final redraws show no
                // edit controls.
                if(leavingPage){
                    cnfButton.visibility = View.INVISIBLE
                }
                cnfButton.id = View.generateViewId()
                item.btnEditId = cnfButton.id
                // Constraints need ids, so they are cloned after the children have ids and applied
                // after the container joins the overlay.
                val dataContainerSet = ConstraintSet()
                dataContainerSet.clone(diaContainer)
                dataContainerSet.connect(cnfButton.id, ConstraintSet.START, diaContainer.id, ConstraintSet.START)
                dataContainerSet.connect(cnfButton.id, ConstraintSet.TOP, diaContainer.id, ConstraintSet.TOP)
                dataContainerSet.connect(drawingPreview.id, ConstraintSet.START, diaContainer.id, ConstraintSet.START)
                dataContainerSet.connect(drawingPreview.id, ConstraintSet.END, diaContainer.id, ConstraintSet.END)
                dataContainerSet.connect(drawingPreview.id, ConstraintSet.TOP, diaContainer.id, ConstraintSet.TOP)
                dataContainerSet.connect(drawingPreview.id, ConstraintSet.BOTTOM, diaContainer.id, ConstraintSet.BOTTOM)
                // Zero duration applies the saved scale immediately; the scale pivots on the
                // view's center by default.
                diaContainer.animate().scaleX(item.scaleFactor).scaleY(item.scaleFactor)
                    .setDuration(0)
                    .start()
                overlay.addView(diaContainer, lp)
                dataContainerSet.applyTo(diaContainer)
                drawingPreview.setImageBitmap(imageLoader!!.loadBitmapFromFile(item.imagePath, this))

                // Unconfirmed copy that replaces the item when it is edited again
                val updated = ImageData(
                    item.imagePath,
                    diaContainer.x,
                    diaContainer.y,
                    pageSettings!!.pageIndex,
                    item.scaleFactor,
                    false, item.imageId, item.btnResizeId, item.btncnfId, item.btnEditId
                )
                // Edit replaces the confirmed row with its unconfirmed copy, so the next emission
                // draws the item with editing controls.
                cnfButton.setOnClickListener { reopenDiagram(overlay, this@EditorActivity, item, updated, it) }

            } else {
                val diaContainer = ConstraintLayout(this)
                diaContainer.x = item.xCoordinate
                diaContainer.y = item.yCoordinate
                diaContainer.setPadding(15, 15, 15, 15)
                diaContainer.background = getDrawable(R.drawable.edit_border)

                val idStr = item.imagePath
                // The first 10 characters of imagePath must be digits within Int range: a path
                // starting 1700000000 gives imageId 1700000000, while anything else throws.
                val id = idStr.substring(0, 10).toInt()
                diaContainer.id = View.generateViewId()
                item.diaContainerId = diaContainer.id
                item.imageId = id
                val dataContainerParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.WRAP_CONTENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                diaContainer.layoutParams = dataContainerParams
                diaContainer.elevation = 1f

                val btnDelete = ImageView(this)
                btnDelete.layoutParams = ConstraintLayout.LayoutParams(42, 42)
                btnDelete.setImageResource(R.drawable.ic_delete)
                btnDelete.id = View.generateViewId()
                btnDelete.elevation = 1f
                diaContainer.addView(btnDelete)

                val drawingPreview = ImageView(this)
                val drawingPreviewParams = ConstraintLayout.LayoutParams(256, 256)
                drawingPreview.layoutParams = drawingPreviewParams
                drawingPreview.scaleType = ImageView.ScaleType.CENTER_INSIDE
                drawingPreview.id = View.generateViewId()
                drawingPreview.setPadding(14, 14, 14, 14)
                drawingPreview.setImageBitmap(previewImage)
                diaContainer.addView(drawingPreview)

                val btnConfirm = ImageView(this)
                val btnConfirmParams = ConstraintLayout.LayoutParams(42, 42)
                btnConfirm.layoutParams = btnConfirmParams
                btnConfirm.setImageResource(R.drawable.ic_confirm)
                diaContainer.addView(btnConfirm)
                btnConfirm.id = View.generateViewId()
                // btnResizeId receives the confirm button's id here, and btncnfId, set below, the
                // resize button's id; the resize handler matches on btncnfId.
                item.btnResizeId = btnConfirm.id

                val btnResize = ImageView(this)
                val btnResizeParams = ConstraintLayout.LayoutParams(42, 42)
                btnResize.layoutParams = btnResizeParams
                btnResize.setImageResource(R.drawable.ic_resize)
                diaContainer.addView(btnResize)
                btnResize.id = View.generateViewId()
                item.btncnfId = btnResize.id

                val dataContainerSet = ConstraintSet()
                dataContainerSet.clone(diaContainer)
                dataContainerSet.connect(btnDelete.id, ConstraintSet.START, diaContainer.id, ConstraintSet.START)
                dataContainerSet.connect(btnDelete.id, ConstraintSet.TOP, diaContainer.id, ConstraintSet.TOP)
                dataContainerSet.connect(btnResize.id, ConstraintSet.END, diaContainer.id, ConstraintSet.END)
                dataContainerSet.connect(btnResize.id, ConstraintSet.BOTTOM, diaContainer.id, ConstraintSet.BOTTOM)
                dataContainerSet.connect(drawingPreview.id, ConstraintSet.START, diaContainer.id, ConstraintSet.START)
                dataContainerSet.connect(drawingPreview.id, ConstraintSet.END, diaContainer.id, ConstraintSet.END)
                dataContainerSet.connect(drawingPreview.id, ConstraintSet.TOP, diaContainer.id, ConstraintSet.TOP)
                dataContainerSet.connect(drawingPreview.id, ConstraintSet.BOTTOM, diaContainer.id, ConstraintSet.BOTTOM)
                dataContainerSet.connect(btnConfirm.id, ConstraintSet.END, diaContainer.id, ConstraintSet.END)
                dataContainerSet.connect(btnConfirm.id, ConstraintSet.TOP, diaContainer.id, ConstraintSet.TOP)
                diaContainer.animate().scaleX(item.scaleFactor).scaleY(item.scaleFactor)
                    .setDuration(0)
                    .start()
                overlay.addView(diaContainer, lp)
                dataContainerSet.applyTo(diaContainer)
                drawingPreview.setImageBitmap(imageLoader!!.loadBitmapFromFile(item.imagePath, this))

                // Dragging: on down the offset between the view's position and the raw touch is
                // stored, and each move puts the view at touch plus offset. With the view at x 100
                // and the touch at 250, dX is -150; moving to 300 puts the view at 150.
                diaContainer.setOnTouchListener(object : View.OnTouchListener {
                    var dX: Float = 0f
                    var dY: Float = 0f

                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_DOWN -> {
                                dX = v.x - event.rawX
                                dY = v.y - event.rawY
                            }

                            MotionEvent.ACTION_MOVE -> {
                                v.x = event.rawX + dX
                                v.y = event.rawY + dY
                            }

                            MotionEvent.ACTION_UP -> {}

                            // Returning false on cancel leaves that event unconsumed.
                            MotionEvent.ACTION_CANCEL -> return false
                        }
                        return true
                    }
                })

                btnConfirm.setOnClickListener { v ->
                    applyDiagramEdit(diaContainer, btnConfirm, btnDelete, btnResize, item, overlay, v)
                }

                btnDelete.setOnClickListener { v ->
                    deleteDiagram(diaContainer, item, v)
                }

                // Scale is the distance from the touch to a point near the container's top-left
                // corner on screen, divided by 300 and capped at 3.5: 600 px gives 2.0, and 1200
                // px gives 4.0, cut to 3.5. There is no lower bound.
                btnResize.setOnTouchListener(object : View.OnTouchListener {
                    @SuppressLint("ClickableViewAccessibility")
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        when (event.action) {
                            MotionEvent.ACTION_MOVE -> {
                                // Get the current touch coordinates
                                val currentX = event.rawX
                                val currentY = event.rawY

                                // Get the location of the resize handle
                                val location = IntArray(2)
                                diaContainer.getLocationOnScreen(location)

                                // For a 42 px button the offset is 42 / 5 = 8 px in integer
                                // division.
                                val resizeHandleX = location[0] + btnResize.width / 5
                                val resizeHandleY = location[1] + btnResize.height / 5

                                // Calculate the distance between the touch point and the resize handle
                                val distance = sqrt(
                                    (
                                            currentX - resizeHandleX).toDouble().pow(2.0) + (
                                            (
                                                    currentY - resizeHandleY).toDouble().pow(2.0)
                                            )).toFloat()

                                val newScaleFactor =
                                    distance / 300 // Adjust this value as needed for sensitivity

                                // Limit the scale factor to reasonable values
                                val finalScaleFactor = min(newScaleFactor, 3.5f)
                                // The scale is stored as tempScaleFactor on the item whose
                                // btncnfId is this handle's id, where persistItems and
                                // applyDiagramEdit pick it up.
                                for (item in diagramItems) {
                                    Log.d("scaleF", "onTouch: " + item)
                                    if (item.btncnfId == v.id) {
                                        item.tempScaleFactor = finalScaleFactor
                                    }
                                }
                                diaContainer.animate().scaleX(finalScaleFactor).scaleY(
                                    finalScaleFactor
                                ).setDuration(0).start()
                            }

                            MotionEvent.ACTION_DOWN -> {}
                            MotionEvent.ACTION_UP -> {}
                            MotionEvent.ACTION_CANCEL -> {}
                        }
                        return true
                    }
                })
            }
        }
    }
    /**
     * Clears the overlay, deletes the confirmed row and inserts its unconfirmed copy; the
     * DiagramViewModel observer redraws from there.
     */
    private fun reopenDiagram(overlay : RelativeLayout,activity: EditorActivity,data: ImageData,dataNew:ImageData,v: View) {
        overlay.removeAllViews()
        diagramViewModel!!.delete(data)
        diagramViewModel!!.insert(dataNew)
    }


    /**
     * Confirms a diagram: removes dragging, hides controls and border, and builds a confirmed row
     * at the container's current position and effective scale, which replaces the old row by
     * delete then insert before the observer redraws.
     */
    private fun applyDiagramEdit(
        root: ConstraintLayout,
        btnCnf: ImageView,
        btnDelete: ImageView,
        btnRsz: ImageView,
        data: ImageData,
        overlay: RelativeLayout,
        v: View
    ) {
        root.setOnTouchListener(null)
        root.background = null
        btnCnf.visibility = View.INVISIBLE
        btnDelete.visibility = View.INVISIBLE
        btnRsz.visibility =View.INVISIBLE



        // As in persistItems, a tempScaleFactor of exactly 1.0 means the stored scaleFactor
        // stands.
        val finalScaleFactor = if (data.tempScaleFactor == 1.0f) {
            data.scaleFactor
        } else {
            data.tempScaleFactor
        }
        val dataNew  = ImageData(
            data.imagePath,
            root.x,
            root.y,
            pageSettings!!.pageIndex,
            finalScaleFactor,
            true,
            data.imageId,
            data.btnResizeId,
            data.btncnfId,
            data.btnEditId
        )
        // The overlay is cleared before the write; the redraw comes from the next emission.
        overlay.removeAllViews()

        diagramViewModel?.delete(data)
        diagramViewModel?.insert(dataNew)


    }

    /**
     * Adds one draggable, resizable text block for a; called for each item after the overlay is
     * cleared. Its controls start visible, and confirmTextEdit hides them.
     */
    private fun addTextBlock(a: TextItem) {
        // Scale per text item, seeded from every item's stored scale; each block gets its own map,
        // shared by its resize handler and its confirm listener.
        val map: MutableMap<TextItem, Float> = HashMap()
        val overlay = findViewById<RelativeLayout>(R.id.text_overlay)
        val lp = RelativeLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Outer container
        val diaContainer = ConstraintLayout(this)
        diaContainer.x = a.xCoordinate
        diaContainer.y = a.yCoordinate
        diaContainer.background = getDrawable(R.drawable.page_background_2)
        diaContainer.setPadding(50, 30, 30, 30)

        // The first 10 characters of the timestamp must be digits within Int range; that value
        // becomes the EditText id and is stored as editTextId.
        val textId = a.timestamp.substring(0, 10).toInt()
        diaContainer.id = View.generateViewId()
        a.editTextId = textId
        diaContainer.layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // Top-left button
        val deleteBtn = ImageView(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(42, 42)
            setImageResource(R.drawable.ic_delete)
            id = View.generateViewId()
            elevation = 1f
        }
        diaContainer.addView(deleteBtn)

        // Get screen width for EditText
        val metrics = DisplayMetrics()
        // The EditText is half the screen width in pixels, such as 540 on a 1080 px screen.
        windowManager.defaultDisplay.getMetrics(metrics)
        val screenWidth = metrics.widthPixels

        // EditText setup
        val edTxt = EditText(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(screenWidth / 2, ViewGroup.LayoutParams.WRAP_CONTENT)
            setId(textId)
            background = getDrawable(R.drawable.edit_border)
            setPadding(14, 14, 14, 14)
            gravity = Gravity.START or Gravity.TOP
            setTypeface(pageSettings!!.typeface)
            setTextSize(pageSettings!!.fontSize.toFloat())

            // A textColor of 0 falls back to the default text color.
            if (textColor == 0) {
                setTextColor(getColor(R.color.text_default))
            } else {
                setTextColor(textColor)
            }
            letterSpacing = pageSettings!!.letterSpacing
        }
        diaContainer.addView(edTxt)

        // Top-right button
        val confirmBtn = ImageView(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(42, 42)
            setImageResource(R.drawable.ic_confirm)
            diaContainer.addView(this)
            // The confirm button id is textId + 8 and the resize id is textId + 9. Example:
            // textId 1700000000 gives 1700000008 and 1700000009.
            setId(textId + 8) // Unique ID relative to the EditText
            a.confirmBtnId = textId + 8
        }

        // Bottom-right button
        val resizeBtn = ImageView(this).apply {
            layoutParams = ConstraintLayout.LayoutParams(42, 42)
            setImageResource(R.drawable.ic_resize)
            diaContainer.addView(this)
            setId(textId + 9) // Another unique ID relative to the EditText
            a.resizeBtnId = textId + 9
        }

        deleteBtn.elevation = 1f

        // ConstraintSet setup
        val dataContainerSet = ConstraintSet().apply {
            clone(diaContainer)

            connect(deleteBtn.id, ConstraintSet.START, diaContainer.id, ConstraintSet.START)
            connect(deleteBtn.id, ConstraintSet.TOP, diaContainer.id, ConstraintSet.TOP)

            connect(resizeBtn.id, ConstraintSet.END, diaContainer.id, ConstraintSet.END)
            connect(resizeBtn.id, ConstraintSet.BOTTOM, diaContainer.id, ConstraintSet.BOTTOM)

            // Constraining EditText
            connect(edTxt.id, ConstraintSet.START, diaContainer.id, ConstraintSet.START)
            connect(edTxt.id, ConstraintSet.END, diaContainer.id, ConstraintSet.END)
            connect(edTxt.id, ConstraintSet.TOP, diaContainer.id, ConstraintSet.TOP)
            connect(edTxt.id, ConstraintSet.BOTTOM, diaContainer.id, ConstraintSet.BOTTOM)

            // Position this button at the top-right corner
            connect(confirmBtn.id, ConstraintSet.END, diaContainer.id, ConstraintSet.END)
            connect(confirmBtn.id, ConstraintSet.TOP, diaContainer.id, ConstraintSet.TOP)
        }
        // The scale is applied at once with zero duration, before the constraints.
        val scale = a.scaleFactor
        diaContainer.animate()
            .scaleX(scale)
            .scaleY(scale)
            .setDuration(0)
            .start()
        // Add the container to the overlay and apply constraints
        overlay.addView(diaContainer, lp)
        dataContainerSet.applyTo(diaContainer)

        // Set text
        edTxt.setText(a.text)

        // Touch listeners

        diaContainer.setOnTouchListener(object : View.OnTouchListener {
            var dX: Float = 0f
            var dY: Float = 0f

            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {
                        dX = v.x - event.rawX
                        dY = v.y - event.rawY
                    }

                    MotionEvent.ACTION_MOVE -> {
                        v.x = event.rawX + dX
                        v.y = event.rawY + dY
                    }

                    MotionEvent.ACTION_UP -> {}

                    MotionEvent.ACTION_CANCEL -> return false
                }
                return true
            }
        })

        for (item in this.textItems!!) {
                map.put(item,item.scaleFactor)
        }
        val activity = this

        // EditorClickListener receives the controls, container, text field, scale map, item and
        // overlay of this block.
        confirmBtn.setOnClickListener(EditorClickListener(this, confirmBtn, deleteBtn, resizeBtn, diaContainer, edTxt, map, a, overlay))

        deleteBtn.setOnClickListener { v ->
            deleteTextBlock(diaContainer,edTxt,activity,a,v)
        }
        // The resize handle's touch events go to onTextResizeTouch with this block's map.
        resizeBtn.setOnTouchListener { v, event ->
            onTextResizeTouch(diaContainer,resizeBtn,map,v,event)
        }

    }

    /**
     * Sets the block's scale from the distance between the touch and a point half a button in from
     * the container's top-left on screen, divided by 500 and capped at 3.5: 300 px gives 0.6, and
     * 2000 px gives 4.0, cut to 3.5. The value goes into scales for the item whose resizeBtnId is
     * this handle's id, and every event is consumed.
     */
    private fun onTextResizeTouch(diaContainer: ConstraintLayout, resizeBtn: ImageView, scales: MutableMap<TextItem, Float>, v: View, event: MotionEvent): Boolean {

        when (event.action) {
            MotionEvent.ACTION_DOWN -> {}
            MotionEvent.ACTION_MOVE -> {
                // Get the current touch coordinates
                val currentX = event.rawX
                val currentY = event.rawY

                // Get the location of the resize handle
                val location = IntArray(2)
                diaContainer.getLocationOnScreen(location)

                val resizeHandleX = location[0] + resizeBtn.width / 2
                val resizeHandleY = location[1] + resizeBtn.height / 2

                // Calculate the distance between the touch point and the resize handle
                val distance = sqrt((currentX - resizeHandleX).toDouble().pow(2.0) + (currentY - resizeHandleY).toDouble().pow(2.0)).toFloat()

                val newScaleFactor = distance / 500 // Adjust this value as needed for sensitivity

                // Limit the scale factor to reasonable values
                val finalScaleFactor = newScaleFactor.coerceAtMost(3.5f)

                for (item in textItems!!) {
                    if (item.resizeBtnId == v.id) {
                        scales[item] = finalScaleFactor
                    }
                }

                diaContainer.animate().scaleX(finalScaleFactor).scaleY(finalScaleFactor).setDuration(0).start()
            }

            MotionEvent.ACTION_UP -> {}
        }
        return true
    }

    /**
     * Hides the block and its field, then deletes the row; the view stays in the overlay until the
     * next emission redraws it.
     */
    private fun deleteTextBlock(diaContainer: ConstraintLayout, edTxt: EditText, activity: EditorActivity, a: TextItem, key: View) {
        diaContainer.visibility = View.GONE
        edTxt.visibility = View.GONE
        textViewModel?.delete(a)
    }

    /**
     * Confirms a text block: removes the edit layer's touch listener, hides controls and borders,
     * takes the block's scale from scales, normalizes the text and writes the item back by delete
     * then insert, unless nothing changed.
     */
    private fun confirmTextEdit(btnCnf: ImageView, btnDelete: ImageView, btnRsz: ImageView, root: ConstraintLayout, edTxt: EditText, scales: MutableMap<TextItem, Float>, a: TextItem, overlay: RelativeLayout, v: View) {
        textEditLayer!!.setOnTouchListener(null)
        btnCnf.visibility = View.INVISIBLE
        btnDelete.visibility = View.INVISIBLE
        btnRsz.visibility = View.INVISIBLE
        root.background = (null)
        edTxt.background = (null)

        var scale = 1f
        for (item in textItems!!) {
            if (item.confirmBtnId == v.id) {
                // A missing entry keeps 1; a block shrunk to 0.6 is saved at 0.6.
                scale = scales[item] ?: scale
                Log.d("nhinhi", "onClick: " + scale + item.confirmBtnId + "  " + v.getId())
            }
        }
        val editText = edTxt

        val modifiedText = editText.getText().toString().trim()
        // Blank text is saved as an empty string; otherwise the untrimmed text is kept, so "  hi "
        // is saved with its spaces.
        val finalText = if (modifiedText != "") "" + editText.getText() else ""

        // Computed before a.text is overwritten, so it compares the old text and scale with the
        // new ones.
        val unchanged = a.text == finalText && a.scaleFactor == scale
        a.text = finalText
        // The new row keeps the timestamp and stored ids and takes the container's current
        // position and the chosen scale.
        val updatedItem = TextItem(a.timestamp, a.text, root.x, root.y, pageSettings!!.pageIndex, scale, a.editTextId, a.confirmBtnId, a.resizeBtnId)
        // If the item with this timestamp is still at the same position, with the same text and
        // scale, this returns before any database write.
        for (item in textItems!!) {
            val check = item.itemId
            if(a.timestamp == check){
                if(unchanged && a.xCoordinate == updatedItem.xCoordinate && a.yCoordinate == updatedItem.yCoordinate){
                    return
                }
            }
        }
        // Clearing the overlay before the write leaves the redraw to the DrawingStore observer.
        overlay.removeAllViews()

        textViewModel?.delete(a)
        textViewModel?.insert(updatedItem)
    }

    companion object {
        @JvmStatic
        fun confirmTextEditEntry(editor: EditorActivity, btnCnf: ImageView, btnDelete: ImageView, btnRsz: ImageView, root: ConstraintLayout, edTxt: EditText, scales: MutableMap<TextItem, Float>, a: TextItem, overlay: RelativeLayout, v: View) =
            editor.confirmTextEdit(btnCnf, btnDelete, btnRsz, root, edTxt, scales, a, overlay, v)
    }
}
