/*
 * Copies two bundled asset files to storage paths built from string resources, deletes them on
 * request, and opens a launcher app (free or pro package) or its store listing. The banner and
 * interstitial requests share one rating-limited extras bundle. The skipAd flag connects the
 * interstitial's listener to the free launch button: while it is false, a press shows the
 * interstitial, and closing that ad runs the launcher and sets the flag. Once the flag is set, by
 * that close or by a failed ad load, presses go straight to the launcher. Install success is
 * judged afterwards by whether both target files exist.
 */
package com.ixsario.modfurnituremcpe;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadActivity extends AppCompatActivity {
    /**
     * Interstitial shown by the free launch button; its listener finishes the launch after the ad
     * is closed.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Starts false; set to true after the interstitial closes or fails to load, and nothing in the
     * class sets it back.
     */
    boolean skipAd;
    Button downloadBtn, deleteButton, launch, launchPro;
    /**
     * Network extras shared by both ad requests; they are built once here, before either request
     * is made.
     */
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);

        // restrict served ads to content rated G
        extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        AdRequest adRequest_banner = new AdRequest
                .Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();
        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest_banner);


        // Asked for before the buttons are wired; no result callback is handled here, so a denied
        // write shows up later only through installMod's file-existence check.
        requestStoragePermission();
        downloadBtn = findViewById(R.id.download);
        launch = findViewById(R.id.launchbl);
        launchPro = findViewById(R.id.launchblpro);
        deleteButton = findViewById(R.id.delete_btn);


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest_interstitial = new AdRequest
                .Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .build();

        // Loading starts at creation so the ad can be ready when launch is pressed;
        // showInterstitial shows it only if loading has finished.
        mInterstitialAd.loadAd(adRequest_interstitial);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing the ad completes the launch that the button press started.
                onClickButton();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // With no ad to show, later launch presses run the launcher directly instead of
                // only logging.
                skipAd = true;
            }
        });


        // One animation instance is shared by all four buttons; each press starts it on the
        // pressed view.
        final Animation myAnim = AnimationUtils.loadAnimation(this, R.anim.anim_translate);

        downloadBtn.setOnClickListener(v -> {
            v.startAnimation(myAnim);
            installMod();
        });

        launch.setOnClickListener(v -> {
            v.startAnimation(myAnim);
            loadAdOrPage();
        });

        launchPro.setOnClickListener(v -> {
            v.startAnimation(myAnim);
            runBlockLauncherPro();
        });

        deleteButton.setOnClickListener(v -> {
            v.startAnimation(myAnim);
            // The same two paths that installMod writes, bPath+behavior and rPath+resource_name,
            // so delete removes exactly what install created.
            deleteAddon(getString(R.string.bPath)+getString(R.string.behavior),getString(R.string.rPath)+getString(R.string.resource_name));
        });

    }

    private void requestStoragePermission() {
        // Runtime permission prompts exist only from API 23 (M); below that the manifest grant
        // applies and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            } else {
                // Request code 1 is not matched against anything in this class.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
    }

    private void installMod() {
        // install takes the resource asset first but the behavior path first, so the asset names
        // and the target paths are passed in opposite orders.
        install(getString(R.string.resource_name), getString(R.string.behavior), getString(R.string.bPath) + getString(R.string.behavior), getString(R.string.rPath) + getString(R.string.resource_name));
        // Success means both target files exist; a failed install removes them.
        if ((new File(getString(R.string.bPath) + getString(R.string.behavior)).exists()) && (new File(getString(R.string.rPath) + getString(R.string.resource_name)).exists()))
            showAlertWithOneButton();
        else
            Toast.makeText(this, "Addon install with ERROR!", Toast.LENGTH_SHORT).show();
    }

    private void runBlockLauncher() {

        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity; that is what selects the store branch.
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("net.zhuoweizhang.mcpelauncher");
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        } else {
            Toast.makeText(this, "Block Launcer Not Found go to Google Play and download FREE", Toast.LENGTH_LONG).show();
            Uri marketUri = Uri.parse("market://details?id=net.zhuoweizhang.mcpelauncher");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            // NO_HISTORY keeps the store page off the back stack, and MULTIPLE_TASK with
            // NEW_DOCUMENT opens it as a separate task.
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=net.zhuoweizhang.mcpelauncher")));
            }

        }
    }

    /**
     * Same flow as runBlockLauncher, but for the pro package; it is called directly, with no
     * interstitial in front of it.
     */
    private void runBlockLauncherPro() {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("net.zhuoweizhang.mcpelauncher.pro");
        if (launchIntent != null) {
            startActivity(launchIntent);//null pointer check in case package name was not found
        } else {
            Toast.makeText(this, "Block Launcer Not Found go to Google Play and download FREE", Toast.LENGTH_LONG).show();
            Uri marketUri = Uri.parse("market://details?id=net.zhuoweizhang.mcpelauncher.pro");
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            try {
                startActivity(marketIntent);
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=net.zhuoweizhang.mcpelauncher.pro")));
            }

        }
    }

    private void onClickButton() {
        //after the Ad is closed, let's complete what wasn't complete of the method
        runBlockLauncher();
        skipAd = true; //at the next click it will skip the Ad
    }

    private void showInterstitial() {
        // If the ad is still loading, a press only logs and launches nothing; a failed load never
        // reaches here because it sets skipAd.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            Log.d("TAG", "The interstitial wasn't loaded yet.");
        }
    }

    private void loadAdOrPage() {
        //skipAd is also set when the interstitial fails to load
        if (!skipAd) {
            showInterstitial();
        } else {
            runBlockLauncher();
        }
    }


    /**
     * The behavior asset is copied to behaviorPath and the resource asset to resourcePath. On an
     * IOException the trace is printed and both target files are removed, so that installMod,
     * which decides success by checking the target files afterwards, reports the error.
     */
    private void install(String resourceAsset, String behaviorAsset, String behaviorPath, String resourcePath) {
        // Both assets are opened before either output, so a missing asset fails before any target
        // file is created or truncated; the catch still deletes both paths, including files left
        // from an earlier install.
        try (InputStream resourceInput = getAssets().open(resourceAsset);
             InputStream behaviorInput = getAssets().open(behaviorAsset);
             FileOutputStream behaviorOutput = new FileOutputStream(behaviorPath);
             FileOutputStream resourceOutput = new FileOutputStream(resourcePath)) {
            // The behavior file is copied first; if the resource copy then fails, the catch
            // removes the finished behavior file too.
            copy(behaviorInput, behaviorOutput);
            copy(resourceInput, resourceOutput);
        } catch (IOException e) {
            e.printStackTrace();
            new File(behaviorPath).delete();
            new File(resourcePath).delete();
        }
    }

    /**
     * Reads up to 1024 bytes per pass and writes exactly the count read, so the last chunk is not
     * padded. For example, a 2500-byte asset is written as 1024, 1024 and 452 bytes, and the next
     * read returns -1 to end the loop.
     */
    private void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * Confirms a successful install twice, with a cancelable dialog and a short toast.
     */
    public void showAlertWithOneButton() {
        AlertDialog alertDialog;

        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Congratulations");
        alertDialog.setMessage("Addon install successfully");
        alertDialog.setCancelable(true);

        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK!", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener captures alertDialog, which Java allows because the variable is
                // assigned only once and is effectively final.
                alertDialog.cancel();
            }
        });

        alertDialog.show();
        Toast.makeText(this, "Addon install successfully", Toast.LENGTH_SHORT).show();

    }

    public void deleteAddon(String behaviorPath, String resourcePath) {
        // Either file existing counts as installed, so a partly removed install is still cleaned
        // up and reported as deleted.
        if ((new File(behaviorPath).exists()) || (new File(resourcePath).exists())) {
            new File(behaviorPath).delete();
            new File(resourcePath).delete();
            Toast.makeText(this, "Addon successfully deleted", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(this, "Addon Already deleted", Toast.LENGTH_SHORT).show();
    }

}
