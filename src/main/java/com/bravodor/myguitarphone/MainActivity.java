/*
 * Shows MainStage and the banner ad from the layout, and forwards pause, resume, destroy and back
 * presses to MainStage. A static reference to the current activity lets the static helpers load a
 * rewarded ad and open the system file picker for a MIDI file. The picker's result comes back to
 * onActivityResult, which hands the chosen Uri to MainStage.OpenMidiFile. Both static helpers need
 * onCreate to have run first.
 */
package com.bravodor.myguitarphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

/**
 * The start of the app: the MainStage view full screen, with the banner below it.
 */
public class MainActivity extends Activity {
    /**
     * Request code that onActivityResult matches to recognise the picker's reply.
     */
    static final int REQUEST_MIDI_FILE = 1;

    static MainActivity activity;
    static AdView adView;
    static RewardedAd mRewardedAd;

    MainStage main_stage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before anything else so the static helpers always reach the live activity.
        activity = this;
        setContentView(R.layout.activity_main);
        main_stage = findViewById(R.id.main_stage);
        adView = findViewById(R.id.ad_view);
        adView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The view's own onPause runs before MainStage's Pause; onResume mirrors this order.
        main_stage.onPause();
        main_stage.Pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        main_stage.onResume();
        main_stage.Resume();
    }

    @Override
    protected void onDestroy() {
        // MainStage is torn down while the activity still exists, before super.onDestroy.
        main_stage.Destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when MainStage reports it has nothing left to go back from.
        if (main_stage.onBackPressed()) finish();
    }

    static void loadRewarded() {
        // Loading is asynchronous: mRewardedAd stays null until onAdLoaded and goes back to null
        // on failure, so users of it must check for null.
        RewardedAd.load(activity, "rewarded", new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                mRewardedAd = rewardedAd;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mRewardedAd = null;
            }
        });
    }

    static void SelectMidiFile() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("audio/midi");
        activity.startActivityForResult(intent, REQUEST_MIDI_FILE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a reply with no Uri is ignored.
        if (requestCode == REQUEST_MIDI_FILE && resultCode == RESULT_OK && data != null && data.getData() != null)
            main_stage.OpenMidiFile(data.getData());
    }
}
