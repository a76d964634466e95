/*
 * A loading screen that plays an intro animation, then a second animation, and then either shows
 * an interstitial ad or opens CreatePdfActivity directly. Back presses are ignored while it runs.
 * The interstitialAd field is the state shared by the callbacks. It is set in onCreate only for
 * users without a subscription, and it is cleared once the ad has shown. The second animation's
 * end listener reads it to choose the next step. Every route out (ad dismissed, ad failed to show,
 * or no ad) starts CreatePdfActivity with the same transition and finishes this activity.
 */
package com.prilanix.handwriter.ui;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import com.prilanix.handwriter.R;

import app.editor.AdLoader;
import app.editor.BillingPrefs;

public class FakeLoading extends AppCompatActivity {
    TextView loadingText;
    LottieAnimationView introAnimation,adLoadingAnimation;
    /**
     * Null for subscribers, when getInterstitialAd returns null, and after the ad has shown. In
     * each of these cases the second animation's end leads straight to CreatePdfActivity.
     */
    app.ads.AdLoader interstitialAd;
    @Override
    public void onBackPressed() {
        // Back navigation is blocked while the loading screen runs
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fake_loading);
        // The completion listener is empty, so nothing waits for initialization, and the ad is
        // requested immediately afterwards.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        // Subscribers skip the ad entirely. The field stays null, so the second animation moves
        // straight on.
        if (!BillingPrefs.from(this).isSubscribed()) {
            Log.d("FakeLoading", "onCreate: calling");
            interstitialAd = new AdLoader(getApplicationContext()).getInterstitialAd();
            if (interstitialAd != null) {
                // Both dismissal and failure end in CreatePdfActivity, so the user is never left
                // on this screen once the ad ends.
                interstitialAd.setFullScreenCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Intent intent = new Intent(FakeLoading.this,CreatePdfActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter,R.anim.exit);
                        // Finishing after the start keeps this screen off the back stack, so back
                        // from the next screen does not return here.
                        finish();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // An ad that cannot show goes on as a closed one would.
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the field once the ad is on screen means later reads see null.
                        interstitialAd = null;
                    }
                });
            }
        }
        loadingText =findViewById(R.id.loadingText);
        introAnimation = findViewById(R.id.introAnimation);
        adLoadingAnimation = findViewById(R.id.adLoadingAnimation);
        // Held paused so that it starts only when the intro's end listener calls playAnimation.
        adLoadingAnimation.pauseAnimation();
        introAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("Animation:", "start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("Animation:", "end");
                // This is the only place that starts the second animation. It runs after the intro
                // has ended, once the intro and its text are hidden.
                introAnimation.setVisibility(View.GONE);
                loadingText.setVisibility(View.GONE);
                adLoadingAnimation.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("Animation:", "cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("Animation:", "repeat");
            }
        });
        adLoadingAnimation.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                Log.e("Animation:", "start");
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("Animation:", "end");
                // When an ad is present, the next screen opens from the ad callback on dismissal
                // or failure, not from here.
                if (interstitialAd != null) {
                    Log.d("FakeLoading", "onAnimationEnd: loaded showing");
                    interstitialAd.show(FakeLoading.this);
                }else {
                    Log.d("FakeLoading", "onAnimationEnd: not loaded");
                    Intent intent = new Intent(FakeLoading.this,CreatePdfActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.enter,R.anim.exit);
                    finish();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                Log.e("Animation:", "cancel");
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                Log.e("Animation:", "repeat");
            }
        });
    }
}
