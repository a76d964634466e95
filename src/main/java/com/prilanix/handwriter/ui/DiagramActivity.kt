/*
 * Takes an image from the opening intent, sends it through the ImageCropper screen, and then lets
 * the user apply one of four filters or a slider-driven adjustment before storing it as the
 * picture for a page. The crop output lands in the cache or in app storage; onActivityResult
 * downsamples it, re-encodes it as PNG into filesDir under a time-based name and deletes the crop
 * file. originalBitmap holds the cropped image and editedBitmap holds the latest edit. Filters
 * always start from originalBitmap, while slider steps start from editedBitmap once it exists.
 * Saving writes any edit over the stored file, records an ImageData row through the view model and
 * returns to EditorActivity.
 */
package com.prilanix.handwriter.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.prilanix.handwriter.R
import com.prilanix.handwriter.database.diagrams.DiagramViewModel
import crop.ImageCropper
import databinding.ActivityDiagramBinding
import app.editor.Distorter
import app.imagedata.ImageData
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DiagramActivity : AppCompatActivity() {

    private lateinit var binding: ActivityDiagramBinding
    /**
     * Page the image is recorded for; it stays 0 when the intent carries no "pageNo" extra.
     */
    private var pageNo: Int = 0
    private var imageUri: Uri? = null
    var originalBitmap: Bitmap? = null
        private set
    /**
     * Result of the last filter or slider step, or null until one runs; saving persists it and
     * makes it the new originalBitmap.
     */
    var editedBitmap: Bitmap? = null
    /**
     * Crop output file that is deleted once its pixels have been copied into filesDir.
     */
    private var tempFile: File? = null
    var adjustJob: Job? = null
    /**
     * Name in filesDir of the stored cropped image, empty until the first crop returns; an empty
     * value makes loadImage crop the intent's URI instead of the stored file.
     */
    private var imageName: String = ""
    /**
     * cacheName and internalName are set so that exactly one is non-empty, which tells
     * onActivityResult whether the crop output is in cacheDir or filesDir.
     */
    private var cacheName: String? = ""
    private var internalName: String? = ""

    private val viewModel: DiagramViewModel by viewModels()

    /**
     * Created on first use, so opening the screen does not construct the Distorter.
     */
    val imageProcessor: Distorter by lazy { Distorter() }

    /**
     * Picks the largest power of two that keeps both halved dimensions at or above the request.
     * Example: 2000x1500 with 512x512 gives halves 1000 and 750; 1000/1 and 750/1 both reach 512,
     * so the value becomes 2, then 750/2 = 375 stops the loop, returning 2 (a 1000x750 decode). An
     * image no larger than the request returns 1.
     */
    fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {
            val halfHeight = height / 2
            val halfWidth = width / 2
            while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    /**
     * Two passes: the first only fills outWidth and outHeight without allocating pixels, and the
     * second decodes with the computed sample size, so large photos are never fully loaded.
     */
    fun decodeSampledBitmap(file: File, reqWidth: Int, reqHeight: Int): Bitmap {
        val options = BitmapFactory.Options().apply {
            inJustDecodeBounds = true
        }
        BitmapFactory.decodeFile(file.absolutePath, options)

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    @SuppressLint("Range")
    fun getFileName(uri: Uri?): String? {
        var result: String? = null
        if (uri?.scheme == "content") {
            var cursor: Cursor? = null
            try {
                // A failed query only shows a toast; cursor stays null and the path fallback below
                // is used.
                cursor = contentResolver.query(uri, null, null, null, null)
            } catch (e: Exception) {
                Toast.makeText(this, getString(R.string.openFileFailed), Toast.LENGTH_SHORT).show()
            }
            cursor?.use {
                if (it.moveToFirst()) {
                    result = it.getString(it.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                }
            }
            cursor?.close()
        }
        if (result == null) {
            result = uri?.path
            val cut = result!!.lastIndexOf('/')
            if (cut != -1) {
                result = result!!.substring(cut + 1)
            }
        }
        return result
    }

    /**
     * Starts the crop screen, with onActivityResult receiving the result. A stored name crops that
     * filesDir file onto itself, while an empty name copies the picked URI into a same-named file
     * in cacheDir.
     */
    private fun loadImage(uri: Uri?, storedImageName: String?) {
        if (storedImageName != "") {
            val file = File(this.filesDir, storedImageName)
            tempFile = file
            internalName = getFileName(file.toUri())
            cacheName = ""
            ImageCropper.of(file.toUri(), file.toUri()).start(this)
        } else {
            // File(it).name drops any directory parts of the provider's display name.
            val fileName: String? = getFileName(uri)?.let { File(it).name }
            val file = fileName?.let { File(cacheDir, it) }
            // The canonical-parent check stops a name from resolving outside cacheDir, so the crop
            // output is written only directly inside it.
            if (file != null && file.canonicalFile.parentFile != cacheDir.canonicalFile) {
                Toast.makeText(this, getString(R.string.openFileFailed), Toast.LENGTH_SHORT).show()
                return
            }
            cacheName = fileName
            tempFile = file
            internalName = ""
            uri?.let { ImageCropper.of(it, Uri.fromFile(file)).start(this)
            }
        }
    }

    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.crop -> {
                // Re-crops the already stored copy, since imageName is set after the first crop.
                loadImage(imageUri, imageName)
                binding.editorControls.visibility = View.INVISIBLE
            }
            R.id.filter -> {
                setupEditButtons()
                binding.editorControls.visibility = View.VISIBLE
                binding.seekBar.visibility = View.GONE
                binding.filtersLayout.visibility = View.VISIBLE
            }
            R.id.adjust -> {
                binding.editorControls.visibility = View.VISIBLE
                binding.seekBar.visibility = View.VISIBLE
                binding.filtersLayout.visibility = View.GONE
            }
        }
        // Returning true lets the bottom navigation show the tapped item as selected.
        return true
    }

    /**
     * Without an edit, nothing is rewritten and the cropped file stored by onActivityResult is
     * what gets recorded.
     */
    private fun onSaveClicked(view: View) {
        if (editedBitmap != null) {
            originalBitmap = editedBitmap
            val bytes = ByteArrayOutputStream()
            originalBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, bytes)
            val bytearray = bytes.toByteArray()

            try {
                // Create a file object in the internal storage directory
                val file = File(this.filesDir, imageName)

                // Write the byte array to the file
                FileOutputStream(file).use { it.write(bytearray) }
                tempFile!!.delete()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // Recorded even when no edit was made.
        viewModel.insert(ImageData(imageName, 0f, 0f, pageNo, 1f, false))
        startActivity(Intent(this, EditorActivity::class.java))
        finish()
    }

    private fun onBackClicked(view: View) {
        startActivity(Intent(this, EditorActivity::class.java))
        finish()
    }

    private fun setupEditButtons() {
        binding.firstFilterButton.setOnClickListener { applyFirstFilter(it) }
        binding.secondFilterButton.setOnClickListener { applySecondFilter(it) }
        binding.thirdFilterButton.setOnClickListener { applyThirdFilter(it) }
        binding.fourthFilterButton.setOnClickListener { applyFourthFilter(it) }
    }

    /**
     * All four filters read originalBitmap, so choosing another filter replaces the previous one
     * instead of stacking on it.
     */
    private fun applyFirstFilter(view: View) {
        editedBitmap = imageProcessor.firstFilter(originalBitmap!!)
        binding.imageView.setImageBitmap(editedBitmap)
    }

    private fun applySecondFilter(view: View) {
        editedBitmap = imageProcessor.secondFilter(originalBitmap!!)
        binding.imageView.setImageBitmap(editedBitmap)
    }

    private fun applyThirdFilter(view: View) {
        editedBitmap = imageProcessor.thirdFilter(originalBitmap!!)
        binding.imageView.setImageBitmap(editedBitmap)
    }

    private fun applyFourthFilter(view: View) {
        editedBitmap = imageProcessor.fourthFilter(originalBitmap!!)
        binding.imageView.setImageBitmap(editedBitmap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, imageReturnedIntent: Intent?) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent)
        when (requestCode) {
            // Result of the crop screen started in loadImage
            69 -> {
                // A cancelled crop keeps the image shown; with none yet, this screen is left as by
                // the back button.
                if (resultCode != RESULT_OK) {
                    if (originalBitmap == null) onBackClicked(binding.backButton)
                    return
                }
                // Chooses the directory from whichever name loadImage left non-empty.
                tempFile = if (internalName != "") {
                    File(this.filesDir, internalName)
                } else {
                    File(cacheDir, cacheName)
                }
                val size = 512
                // Sampled decode keeps both sides at least 512 where the source allows, but may
                // stay up to twice that, since only powers of two are used.
                originalBitmap = decodeSampledBitmap(tempFile!!, size, size)

                val bytes = ByteArrayOutputStream()
                originalBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, bytes)
                val byteArray = bytes.toByteArray()

                try {
                    // The name changes on every crop, so a re-crop stores a new file and the
                    // delete below removes the earlier one.
                    imageName = "${System.currentTimeMillis() / 1000}.jpg"
                    val file = File(this.filesDir, imageName)
                    // The new file is written before tempFile is deleted, so the crop result is
                    // kept on disk when the write fails.
                    FileOutputStream(file).use { it.write(byteArray) }
                    tempFile!!.delete()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                binding.imageView.setImageBitmap(originalBitmap)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDiagramBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Handle the opening of this activity
        if (intent != null) {
            imageUri = intent.data
            pageNo = intent.getIntExtra("pageNo", 0)

        }
        // imageName is still empty here, so the first crop always takes the picked-URI branch of
        // loadImage.
        imageUri?.let { loadImage(it, imageName) }
        setupEditButtons()

        // The selection is made before the listener is attached, so onNavigationItemSelected does
        // not run; the filter view's visibility is therefore set by hand just below.
        binding.bottomNavigation.selectedItemId = R.id.filter
        binding.seekBar.visibility = View.GONE
        binding.filtersLayout.visibility = View.VISIBLE
        binding.bottomNavigation.setOnNavigationItemSelectedListener { onNavigationItemSelected(it) }
        binding.saveButton.setOnClickListener { onSaveClicked(it) }
        binding.backButton.setOnClickListener { onBackClicked(it) }
        // With max 10, progress * 0.01f gives strengths from 0 to 0.1.
        binding.seekBar.max = 10
        // Set before the listener exists, so no adjustment runs for this initial value.
        binding.seekBar.progress = 1
        // Direction is judged against the last progress a job recorded; it starts at 0, so the
        // first move counts as an increase.
        var lastProgress = 0
        var editedBitmap2: Bitmap? = null
        binding.seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener{
            // Moving up applies increase, moving down applies decrease; a running adjustment is cancelled first
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                Log.d("1111", "onProgressChanged: $progress $lastProgress")
                // Once an edit exists, each step works on the previous result, so steps compound.
                // Example: going from 3 to 5 applies increase at 0.05 to the image already
                // adjusted at 0.03.
                if (editedBitmap != null){
                    if (progress >= lastProgress){
                        // Cancelling first leaves at most one adjustment job per move, and
                        // adjustJob always refers to the newest.
                        adjustJob?.cancel()
                        adjustJob = lifecycleScope.launch {
                            binding.progressBar.visibility = View.VISIBLE
                            editedBitmap2 = imageProcessor.increase(editedBitmap!!, progress * 0.01f)
                            binding.imageView.setImageBitmap(editedBitmap2)
                            lastProgress = progress
                            binding.progressBar.visibility = View.GONE
                            editedBitmap = editedBitmap2
                        }
                    } else {
                        adjustJob?.cancel()
                        adjustJob = lifecycleScope.launch {
                            binding.progressBar.visibility = View.VISIBLE
                            editedBitmap2 = imageProcessor.decrease(editedBitmap!!, progress * 0.01f)
                            binding.imageView.setImageBitmap(editedBitmap2)
                            lastProgress = progress
                            binding.progressBar.visibility = View.GONE
                            editedBitmap = editedBitmap2
                        }
                    }
                } else {
                    // With no edit yet, the first step starts from the cropped image; its result
                    // becomes editedBitmap, so later steps take the branch above.
                    if (progress >= lastProgress){
                        adjustJob?.cancel()
                        adjustJob = lifecycleScope.launch {
                            binding.progressBar.visibility = View.VISIBLE
                            editedBitmap2 = imageProcessor.increase(originalBitmap!!, progress * 0.01f)
                            lastProgress = progress
                            binding.imageView.setImageBitmap(editedBitmap2)
                            binding.progressBar.visibility = View.GONE
                            editedBitmap = editedBitmap2
                        }
                    } else {
                        adjustJob?.cancel()
                        adjustJob = lifecycleScope.launch {
                            binding.progressBar.visibility = View.VISIBLE
                            editedBitmap2 = imageProcessor.decrease(originalBitmap!!, progress * 0.01f)
                            lastProgress = progress
                            binding.imageView.setImageBitmap(editedBitmap2)
                            binding.progressBar.visibility = View.GONE
                            editedBitmap = editedBitmap2
                        }
                    }
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {

            }
        })
    }
}
