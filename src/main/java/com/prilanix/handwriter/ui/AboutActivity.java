/*
 * An about screen whose rows each lead somewhere outside the app: a store listing, an email
 * chooser, a shared guide document, or a licenses dialog. onCreate inflates the layout, installs
 * the toolbar with an up arrow, looks up the nine row layouts and registers the activity itself as
 * their one click listener. onClick then compares the clicked view by reference against each field
 * and runs the matching action. Pressing up simply closes the screen.
 */
package com.prilanix.handwriter.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prilanix.handwriter.R;

import auth.LicensesDialogFragment;

public class AboutActivity extends AppCompatActivity implements View.OnClickListener{
    /**
     * Assigned in onCreate and compared by identity in onClick, so a new row needs a field here, a
     * findViewById, a setOnClickListener call and a branch in onClick, or its clicks do nothing.
     */
    LinearLayout rateLayout,feedbackLayout,licensesLayout,guideLayout,autoSwipeLayout,shareTezLayout,screenDimmerLayout,pdfReaderLayout,playbackLayout;
    /**
     * Builds a VIEW intent for the parsed URI and starts it. startActivity throws
     * ActivityNotFoundException if no installed app can handle the intent. The new-task flag lets
     * the viewer start outside this activity's task.
     */
    private void openUrl(String url){
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(url));
        browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
    }
    @Override
    public void onClick(View v) {
        // The checks are separate ifs rather than else-ifs, but a view can equal at most one
        // field, so at most one branch runs per click.
        if (v == licensesLayout){
            LicensesDialogFragment.newInstance().show(getSupportFragmentManager(), "LicensesDialog");
        }
        if (v == rateLayout){
            openUrl("https://play.google.com/store/apps/details?id=com.example.handwriter");
        }
        if (v == feedbackLayout){
            // SENDTO with a mailto URI limits the handlers to mail apps, and the chooser lets the
            // user pick one with the subject already filled in.
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse("mailto:feedback@mail.example"));
            emailIntent.putExtra(Intent.EXTRA_EMAIL, "feedback@mail.example");
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Handwritten ");
            startActivity(Intent.createChooser(emailIntent, "E-Mail"));
        }
        if (v == guideLayout){
            openUrl("https://docs.google.com/document/d/EXAMPLE_DOCUMENT_ID/edit?usp=sharing");
        }
        if (v == autoSwipeLayout){
            openUrl("https://play.google.com/store/apps/details?id=com.example.autoswipe");
        }
        if (v == shareTezLayout){
            openUrl("https://play.google.com/store/apps/details?id=com.example.sharetez");
        }
        if (v == screenDimmerLayout){
            openUrl("https://play.google.com/store/apps/details?id=com.example.screendimmer");
        }
        if (v == pdfReaderLayout){
            openUrl("https://play.google.com/store/apps/details?id=com.example.pdfreader");
        }
        if (v == playbackLayout){
            openUrl("https://play.google.com/store/apps/details?id=com.example.playback");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, so the up arrow is only enabled when a bar exists.
        if(actionBar!=null) actionBar.setDisplayHomeAsUpEnabled(true);
        rateLayout = findViewById(R.id.rateLayout);
        autoSwipeLayout = findViewById(R.id.autoSwipeLayout);
        pdfReaderLayout = findViewById(R.id.pdfReaderLayout);
        shareTezLayout = findViewById(R.id.shareTezLayout);
        playbackLayout = findViewById(R.id.playbackLayout);
        screenDimmerLayout = findViewById(R.id.screenDimmerLayout);
        feedbackLayout = findViewById(R.id.feedbackLayout);
        licensesLayout = findViewById(R.id.licensesLayout);
        guideLayout = findViewById(R.id.guideLayout);
        // Every row shares this activity as its listener, and onClick tells them apart.
        rateLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        licensesLayout.setOnClickListener(this);
        guideLayout.setOnClickListener(this);
        pdfReaderLayout.setOnClickListener(this);
        autoSwipeLayout.setOnClickListener(this);
        playbackLayout.setOnClickListener(this);
        shareTezLayout.setOnClickListener(this);
        screenDimmerLayout.setOnClickListener(this);
    }

    /**
     * Finishing returns to whichever screen started this one, instead of going to a declared
     * parent.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
