/*
 * Lets a user build a phrase of notes, each a tempo image above a fingering image, and hear it
 * played as 16-bit mono audio assembled from per-note float sample files. On first start, or when
 * files are missing, the raw sample resources are copied in the background into a private folder
 * as .data files. On Play, each note's two button tags form a resource name. That note's .data
 * file is read into floats, all notes are joined, the result is turned into little-endian PCM, and
 * a worker thread writes it to a streaming AudioTrack; a position callback stops playback after
 * one full pass. A premium flag, kept in shared preferences and refreshed from billing purchase
 * queries, hides ads and unlocks five extra tempos, saving, and the list of saved phrases, which
 * are stored as flat lists of tag strings plus one index list of names.
 */
package obteria.robonaf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The activity is its own volume SeekBar listener, billing purchase listener and acknowledgement
 * listener, so all these callbacks share its fields. The premium flag, the play flag and the
 * current track are read across UI handlers, billing callbacks and the writer thread.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    /**
     * The button's text, "Play" or "Stop", is also the play state: onPlayButtonClick compares
     * against it, and every stop path sets it back to "Play".
     */
    private Button playBtn;
    private CheckBox exampleCheckBox;
    private ScrollView scroll;
    private FlowLayout flowLayout;
    /**
     * Every note's samples joined in screen order; rebuilt from scratch on each Play.
     */
    private List<Float> allRhythm;
    /**
     * Volatile because the writer thread compares its own track with this field; a new Play
     * replaces it, which ends any older writer loop.
     */
    private volatile AudioTrack mAudioTrack;
    /**
     * Counts stops for non-premium users, from 0 to 2; it resets on the third stop, when an
     * interstitial is shown if one is loaded.
     */
    private int useNum;
    InterstitialAd mInterstitialAd;
    private int sampleRate = 44100;
    /**
     * Set by the main thread and read by the writer thread; clearing it ends the writer loop after
     * its current write.
     */
    private volatile boolean playFlag = false;
    /**
     * Text put into the save dialog: set when a phrase is opened from the list and cleared by
     * Clear All, so saving an opened phrase overwrites it by default.
     */
    private String nameToSave;
    /**
     * Ends with a separator, so resource entry names plus ".data" are appended directly in
     * copyFile and fileToArray.
     */
    private String filePath;
    static final String SKU_PREMIUM = "robonaf_premium";
    boolean mIsPremium = false;
    private BillingClient mBillingClient;
    /**
     * Holds only the premium product id, added in onCreate before billing setup begins, because
     * the details query reads it.
     */
    private List<String> mSkuList = new ArrayList<String>();
    /**
     * Replaced by the details callback; doPurchase searches it, so it stays empty until that query
     * succeeds.
     */
    private List<SkuDetails> mSkuDetailsList = new ArrayList<SkuDetails>();
    /**
     * 170 raw sample resources, 17 wav groups times 10 tempos. Copying walks them in this order,
     * and a resource's position here selects its sample count in fileSizeList, so the two lists
     * must keep the same length and order.
     */
    private List<Integer> fileIdList = new ArrayList<>(Arrays.asList(
            R.raw.wav10tempo1, R.raw.wav10tempo1_2, R.raw.wav10tempo1_4, R.raw.wav10tempo2,
            R.raw.wav10tempo3, R.raw.wav10tempo3_2, R.raw.wav10tempo3_4, R.raw.wav10tempo3_8,
            R.raw.wav10tempo4, R.raw.wav10tempo6, R.raw.wav11tempo1, R.raw.wav11tempo1_2,
            R.raw.wav11tempo1_4, R.raw.wav11tempo2, R.raw.wav11tempo3, R.raw.wav11tempo3_2,
            R.raw.wav11tempo3_4, R.raw.wav11tempo3_8, R.raw.wav11tempo4, R.raw.wav11tempo6,
            R.raw.wav12tempo1, R.raw.wav12tempo1_2, R.raw.wav12tempo1_4, R.raw.wav12tempo2,
            R.raw.wav12tempo3, R.raw.wav12tempo3_2, R.raw.wav12tempo3_4, R.raw.wav12tempo3_8,
            R.raw.wav12tempo4, R.raw.wav12tempo6, R.raw.wav13tempo1, R.raw.wav13tempo1_2,
            R.raw.wav13tempo1_4, R.raw.wav13tempo2, R.raw.wav13tempo3, R.raw.wav13tempo3_2,
            R.raw.wav13tempo3_4, R.raw.wav13tempo3_8, R.raw.wav13tempo4, R.raw.wav13tempo6,
            R.raw.wav14tempo1, R.raw.wav14tempo1_2, R.raw.wav14tempo1_4, R.raw.wav14tempo2,
            R.raw.wav14tempo3, R.raw.wav14tempo3_2, R.raw.wav14tempo3_4, R.raw.wav14tempo3_8,
            R.raw.wav14tempo4, R.raw.wav14tempo6, R.raw.wav15tempo1, R.raw.wav15tempo1_2,
            R.raw.wav15tempo1_4, R.raw.wav15tempo2, R.raw.wav15tempo3, R.raw.wav15tempo3_2,
            R.raw.wav15tempo3_4, R.raw.wav15tempo3_8, R.raw.wav15tempo4, R.raw.wav15tempo6,
            R.raw.wav16tempo1, R.raw.wav16tempo1_2, R.raw.wav16tempo1_4, R.raw.wav16tempo2,
            R.raw.wav16tempo3, R.raw.wav16tempo3_2, R.raw.wav16tempo3_4, R.raw.wav16tempo3_8,
            R.raw.wav16tempo4, R.raw.wav16tempo6, R.raw.wav17tempo1, R.raw.wav17tempo1_2,
            R.raw.wav17tempo1_4, R.raw.wav17tempo2, R.raw.wav17tempo3, R.raw.wav17tempo3_2,
            R.raw.wav17tempo3_4, R.raw.wav17tempo3_8, R.raw.wav17tempo4, R.raw.wav17tempo6,
            R.raw.wav1tempo1, R.raw.wav1tempo1_2, R.raw.wav1tempo1_4, R.raw.wav1tempo2,
            R.raw.wav1tempo3, R.raw.wav1tempo3_2, R.raw.wav1tempo3_4, R.raw.wav1tempo3_8,
            R.raw.wav1tempo4, R.raw.wav1tempo6, R.raw.wav2tempo1, R.raw.wav2tempo1_2,
            R.raw.wav2tempo1_4, R.raw.wav2tempo2, R.raw.wav2tempo3, R.raw.wav2tempo3_2,
            R.raw.wav2tempo3_4, R.raw.wav2tempo3_8, R.raw.wav2tempo4, R.raw.wav2tempo6,
            R.raw.wav3tempo1, R.raw.wav3tempo1_2, R.raw.wav3tempo1_4, R.raw.wav3tempo2,
            R.raw.wav3tempo3, R.raw.wav3tempo3_2, R.raw.wav3tempo3_4, R.raw.wav3tempo3_8,
            R.raw.wav3tempo4, R.raw.wav3tempo6, R.raw.wav4tempo1, R.raw.wav4tempo1_2,
            R.raw.wav4tempo1_4, R.raw.wav4tempo2, R.raw.wav4tempo3, R.raw.wav4tempo3_2,
            R.raw.wav4tempo3_4, R.raw.wav4tempo3_8, R.raw.wav4tempo4, R.raw.wav4tempo6,
            R.raw.wav5tempo1, R.raw.wav5tempo1_2, R.raw.wav5tempo1_4, R.raw.wav5tempo2,
            R.raw.wav5tempo3, R.raw.wav5tempo3_2, R.raw.wav5tempo3_4, R.raw.wav5tempo3_8,
            R.raw.wav5tempo4, R.raw.wav5tempo6, R.raw.wav6tempo1, R.raw.wav6tempo1_2,
            R.raw.wav6tempo1_4, R.raw.wav6tempo2, R.raw.wav6tempo3, R.raw.wav6tempo3_2,
            R.raw.wav6tempo3_4, R.raw.wav6tempo3_8, R.raw.wav6tempo4, R.raw.wav6tempo6,
            R.raw.wav7tempo1, R.raw.wav7tempo1_2, R.raw.wav7tempo1_4, R.raw.wav7tempo2,
            R.raw.wav7tempo3, R.raw.wav7tempo3_2, R.raw.wav7tempo3_4, R.raw.wav7tempo3_8,
            R.raw.wav7tempo4, R.raw.wav7tempo6, R.raw.wav8tempo1, R.raw.wav8tempo1_2,
            R.raw.wav8tempo1_4, R.raw.wav8tempo2, R.raw.wav8tempo3, R.raw.wav8tempo3_2,
            R.raw.wav8tempo3_4, R.raw.wav8tempo3_8, R.raw.wav8tempo4, R.raw.wav8tempo6,
            R.raw.wav9tempo1, R.raw.wav9tempo1_2, R.raw.wav9tempo1_4, R.raw.wav9tempo2,
            R.raw.wav9tempo3, R.raw.wav9tempo3_2, R.raw.wav9tempo3_4, R.raw.wav9tempo3_8,
            R.raw.wav9tempo4, R.raw.wav9tempo6));
    /**
     * Float sample count per resource, aligned by index with fileIdList; both lists hold 170
     * entries. For example, index 0 gives 25600 for wav10tempo1, so fileToArray reads 25600 * 4 =
     * 102400 bytes, about 0.58 s at 44100 Hz.
     */
    private List<Integer> fileSizeList = new ArrayList<>(Arrays.asList(
            25600,13312,7168,50176,74752,37888,19456,10240,99328,148480,24320,12544,6656,47616,70912,
            35840,18432,9728,94208,141056,22528,11776,6400,44288,65792,33280,17152,8960,87552,130816,26112,13568,
            7168,51200,76288,38656,19712,10240,101376,151552,24832,12800,6912,48640,72448,36608,18688,9728,96256,
            144128,24576,12800,6912,48384,71936,36352,18688,9728,95744,143104,24064,12544,6656,47360,70656,35840,
            18432,9728,93952,140288,24832,12800,6912,48640,72448,36608,18688,9728,96256,144128,24832,12800,6912,
            48640,72448,36608,18688,9728,96256,144128,25344,13056,6912,49920,74496,37632,19200,9984,99072,147968,
            24064,12544,6656,47104,70400,35584,18176,9472,93440,139776,25600,13312,7168,50432,75008,37888,19456,
            10240,99840,149248,24576,12800,6912,48128,71680,36352,18688,9728,95232,142336,23808,12288,6656,46592,
            69632,35328,18176,9472,92416,138240,25344,13056,6912,49664,74240,37632,19200,9984,98560,147456,27392,
            14080,7424,53760,80128,40448,20736,10752,106496,159232,23552,12288,6656,46336,69120,35072,17920,9472,
            91904,137216));
    /**
     * Sets up ads or hides them based on the stored premium flag, makes sure the sample files
     * exist, wires the volume bar, optionally shows the example phrase, and finally starts
     * billing, whose callbacks may later change the premium state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Retrieve the preference
        SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        // The stored flag decides ad loading at once; billing reconnects later and can flip it
        // through setIsPremium and doRemoveAds.
        mIsPremium = pref.getBoolean("isPremium", false);
        if(!mIsPremium) {
            // Initialize the Mobile Ads SDK
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            // load banner
            final AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // load interstitial
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // Loading a new ad when one closes means the next third stop has an ad ready.
                    requestNewInterstitial();
                }
            });
            requestNewInterstitial();
        }
        else {
            // Premium users get no banner request and no interstitial object at all.
            findViewById(R.id.adView).setVisibility(View.GONE);
        }
        useNum = 0;
        playFlag = false;
        nameToSave = "";
        // The folder lives under app-private storage, so copies survive restarts and are only made
        // when needed.
        filePath = getFilesDir().getAbsolutePath() + File.separator + "robonaffiles_v1/";
        File dir = new File(filePath);
        if (!dir.exists()) {
            // The copy starts only if the folder was just created; if mkdirs fails, no copy runs,
            // and the next start tries again because the folder is still missing.
            if (dir.mkdirs()) {
                new CopyFilesClass().execute();
            }
        }
        else if (dir.list().length < fileIdList.size()) {
            // a copy that failed before starts again
            new CopyFilesClass().execute();
        }
        flowLayout = findViewById(R.id.flow_layout);
        playBtn = findViewById(R.id.play_button);
        SeekBar volumeSeekBar = findViewById(R.id.volume_seekBar);
        scroll = findViewById(R.id.scroll);

        // The listener is attached before setProgress, so moving the bar to 100 also runs
        // onProgressChanged.
        volumeSeekBar.setOnSeekBarChangeListener(this);
        volumeSeekBar.setProgress(100);
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Multiplying before dividing keeps integer precision: with a stream maximum of 15 and
            // a bar maximum of 100, 15 * 100 / 100 = 15, full volume.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 100 / volumeSeekBar.getMax(), 0);
        }
        exampleCheckBox = findViewById(R.id.example_checkBox);
        // Show the example if it's necessary
        if(pref.getBoolean("SHOW_EXAMPLE", true)) {
            showExample();
        }
        else {
            exampleCheckBox.setVisibility(View.GONE);
        }

        // Must be filled before setupBillingClient, since the details query in its success
        // callback uses this list.
        mSkuList.add(SKU_PREMIUM);

        // Create a new BillingClient for In-app purchase
        setupBillingClient();
    }

    /**
     * Starts loading the next interstitial. It is reached only on the non-premium path, where
     * mInterstitialAd has been created.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }
    // Show an interstitial ad
    public void showAnInterstitialAd() {
        if(!mIsPremium) {
            useNum++;
            if (useNum == 3) {
                useNum = 0;
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }
        }
    }
    // Purchase alert
    public void showPremiumPurchaseAlert(){
        Toast toastOK = Toast.makeText(getApplicationContext(),
                "Premium purchase required to access this feature!", Toast.LENGTH_LONG);
        toastOK.setGravity(Gravity.CENTER, 0, 0);
        toastOK.show();
    }
    // Hide or show the example based on user's preference
    public void onExampleCheckBoxClick(View view) {
        // Checking the box clears the example, stores the choice, and hides the box. The unchecked
        // branch only stores true again, so the example returns on the next start.
        if(exampleCheckBox.isChecked()) {
            // Clear the example
            flowLayout.removeAllViews();
            SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("SHOW_EXAMPLE", false);
            // commit writes synchronously, so the preference is on disk before the handler
            // returns.
            editor.commit();
            exampleCheckBox.setVisibility(View.GONE);
        }
        else {
            SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean("SHOW_EXAMPLE", true);
            editor.commit();
        }
    }

    // Scroll to bottom
    public void scrollToBottom() {
        scroll.post(new Runnable() {
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
    // Clear all and show the example
    public void showExample() {
        flowLayout.removeAllViews();
        addNote(-1, "1_2", "1");
        addNote(-1, "3_2", "4");
        addNote(-1, "1_2", "5");
        addNote(-1, "3_2", "7");
        addNote(-1, "1_2", "10");
        addNote(-1, "3_2", "7");
        addNote(-1, "1_2", "5");
        addNote(-1, "3_2", "4");
        addNote(-1, "1_2", "2");
        addNote(-1, "3_2", "4");
        addNote(-1, "1_2", "7");
        addNote(-1, "3_2", "5");
        addNote(-1, "1_2", "2");
        addNote(-1, "3", "4");
        scrollToBottom();
    }
    // Add a new note
    public void onAddNoteClick(View view) {
        addNote(-1, "1", "1");
        scrollToBottom();
    }
    // Generate a new note: tempo + naf
    public void addNote(final int index, String beatName, String nafName) {
        final LinearLayout noteLL = new LinearLayout(MainActivity.this);
        noteLL.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noteLL.setLayoutParams(llParam);
        noteLL.setBackgroundColor(Color.WHITE);
        // tempo
        final ImageButton tempoBtn = new ImageButton(MainActivity.this);
        // The drawable is looked up by name, so beatName "3_2" selects beat_3_2; the same string
        // becomes the tag.
        tempoBtn.setImageResource(this.getResources().getIdentifier(
                "beat_"+beatName, "drawable", this.getPackageName()));
        // The tag, not the image, is what play and save read; each choice in the dialog updates
        // both together.
        tempoBtn.setTag(beatName);
        tempoBtn.setBackgroundColor(Color.WHITE);
        tempoBtn.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tempoBtn.setPadding(20,20,20,20);
        noteLL.addView(tempoBtn);
        // Each tap builds a new tempo chooser dialog; a choice changes this note's button and
        // closes the dialog.
        tempoBtn.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                final Dialog tempoDialog = new Dialog(MainActivity.this);
                tempoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                tempoDialog.setCancelable(true);
                tempoDialog.setContentView(R.layout.tempo_chooser);
                ImageButton beat_4 = tempoDialog.findViewById(R.id.beat_4);
                ImageButton beat_2 = tempoDialog.findViewById(R.id.beat_2);
                ImageButton beat_1 = tempoDialog.findViewById(R.id.beat_1);
                ImageButton beat_1_2 = tempoDialog.findViewById(R.id.beat_1_2);
                ImageButton beat_1_4 = tempoDialog.findViewById(R.id.beat_1_4);
                ImageButton beat_6 = tempoDialog.findViewById(R.id.beat_6);
                ImageButton beat_3 = tempoDialog.findViewById(R.id.beat_3);
                ImageButton beat_3_2 = tempoDialog.findViewById(R.id.beat_3_2);
                ImageButton beat_3_4 = tempoDialog.findViewById(R.id.beat_3_4);
                ImageButton beat_3_8 = tempoDialog.findViewById(R.id.beat_3_8);
                // OnClickListeners
                beat_4.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tempoBtn.setImageResource(R.drawable.beat_4);
                        tempoBtn.setTag("4");
                        tempoDialog.dismiss();
                    }
                });
                beat_2.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tempoBtn.setImageResource(R.drawable.beat_2);
                        tempoBtn.setTag("2");
                        tempoDialog.dismiss();
                    }
                });
                beat_1.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tempoBtn.setImageResource(R.drawable.beat_1);
                        tempoBtn.setTag("1");
                        tempoDialog.dismiss();
                    }
                });
                beat_1_2.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tempoBtn.setImageResource(R.drawable.beat_1_2);
                        tempoBtn.setTag("1_2");
                        tempoDialog.dismiss();
                    }
                });
                beat_1_4.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tempoBtn.setImageResource(R.drawable.beat_1_4);
                        tempoBtn.setTag("1_4");
                        tempoDialog.dismiss();
                    }
                });
                // Tempos 6, 3, 3_2, 3_4 and 3_8 apply only for premium users; otherwise a toast
                // appears and the dialog stays open.
                beat_6.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIsPremium) {
                            tempoBtn.setImageResource(R.drawable.beat_6);
                            tempoBtn.setTag("6");
                            tempoDialog.dismiss();
                        }
                        else {
                            Toast toastOK = Toast.makeText(getApplicationContext(),
                                    "In-app purchase required!", Toast.LENGTH_SHORT);
                            toastOK.setGravity(Gravity.CENTER, 0, 0);
                            toastOK.show();
                        }
                    }
                });
                beat_3.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIsPremium) {
                            tempoBtn.setImageResource(R.drawable.beat_3);
                            tempoBtn.setTag("3");
                            tempoDialog.dismiss();
                        }
                        else {
                            Toast toastOK = Toast.makeText(getApplicationContext(),
                                    "In-app purchase required!", Toast.LENGTH_SHORT);
                            toastOK.setGravity(Gravity.CENTER, 0, 0);
                            toastOK.show();
                        }
                    }
                });
                beat_3_2.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIsPremium) {
                            tempoBtn.setImageResource(R.drawable.beat_3_2);
                            tempoBtn.setTag("3_2");
                            tempoDialog.dismiss();
                        }
                        else {
                            Toast toastOK = Toast.makeText(getApplicationContext(),
                                    "In-app purchase required!", Toast.LENGTH_SHORT);
                            toastOK.setGravity(Gravity.CENTER, 0, 0);
                            toastOK.show();
                        }
                    }
                });
                beat_3_4.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIsPremium) {
                            tempoBtn.setImageResource(R.drawable.beat_3_4);
                            tempoBtn.setTag("3_4");
                            tempoDialog.dismiss();
                        }
                        else {
                            Toast toastOK = Toast.makeText(getApplicationContext(),
                                    "In-app purchase required!", Toast.LENGTH_SHORT);
                            toastOK.setGravity(Gravity.CENTER, 0, 0);
                            toastOK.show();
                        }
                    }
                });
                beat_3_8.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mIsPremium) {
                            tempoBtn.setImageResource(R.drawable.beat_3_8);
                            tempoBtn.setTag("3_8");
                            tempoDialog.dismiss();
                        }
                        else {
                            Toast toastOK = Toast.makeText(getApplicationContext(),
                                    "In-app purchase required!", Toast.LENGTH_SHORT);
                            toastOK.setGravity(Gravity.CENTER, 0, 0);
                            toastOK.show();
                        }
                    }
                });
                tempoDialog.show();
            }
        });
        // naf
        final ImageButton nafBtn = new ImageButton(MainActivity.this);
        // Same naming as the tempo image: nafName "7" loads drawable naf7 and becomes the tag.
        nafBtn.setImageResource(this.getResources().getIdentifier(
                "naf"+nafName, "drawable", this.getPackageName()));
        nafBtn.setTag(nafName);
        nafBtn.setBackgroundColor(Color.WHITE);
        nafBtn.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        nafBtn.setPadding(20,20,20,20);
        noteLL.addView(nafBtn);
        // All 17 fingerings are free; each sets the image and the tag "1" to "17" and closes the
        // dialog.
        nafBtn.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // custom dialog
                final Dialog nafDialog = new Dialog(MainActivity.this);
                nafDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nafDialog.setCancelable(true);
                nafDialog.setContentView(R.layout.flute_chooser);
                ImageButton naf1 = nafDialog.findViewById(R.id.naf1);
                ImageButton naf2 = nafDialog.findViewById(R.id.naf2);
                ImageButton naf3 = nafDialog.findViewById(R.id.naf3);
                ImageButton naf4 = nafDialog.findViewById(R.id.naf4);
                ImageButton naf5 = nafDialog.findViewById(R.id.naf5);
                ImageButton naf6 = nafDialog.findViewById(R.id.naf6);
                ImageButton naf7 = nafDialog.findViewById(R.id.naf7);
                ImageButton naf8 = nafDialog.findViewById(R.id.naf8);
                ImageButton naf9 = nafDialog.findViewById(R.id.naf9);
                ImageButton naf10 = nafDialog.findViewById(R.id.naf10);
                ImageButton naf11 = nafDialog.findViewById(R.id.naf11);
                ImageButton naf12 = nafDialog.findViewById(R.id.naf12);
                ImageButton naf13 = nafDialog.findViewById(R.id.naf13);
                ImageButton naf14 = nafDialog.findViewById(R.id.naf14);
                ImageButton naf15 = nafDialog.findViewById(R.id.naf15);
                ImageButton naf16 = nafDialog.findViewById(R.id.naf16);
                ImageButton naf17 = nafDialog.findViewById(R.id.naf17);
                // onClickListeners
                naf1.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf1);
                        nafBtn.setTag("1");
                        nafDialog.dismiss();
                    }
                });
                naf2.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf2);
                        nafBtn.setTag("2");
                        nafDialog.dismiss();
                    }
                });
                naf3.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf3);
                        nafBtn.setTag("3");
                        nafDialog.dismiss();
                    }
                });
                naf4.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf4);
                        nafBtn.setTag("4");
                        nafDialog.dismiss();
                    }
                });
                naf5.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf5);
                        nafBtn.setTag("5");
                        nafDialog.dismiss();
                    }
                });
                naf6.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf6);
                        nafBtn.setTag("6");
                        nafDialog.dismiss();
                    }
                });
                naf7.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf7);
                        nafBtn.setTag("7");
                        nafDialog.dismiss();
                    }
                });
                naf8.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf8);
                        nafBtn.setTag("8");
                        nafDialog.dismiss();
                    }
                });
                naf9.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf9);
                        nafBtn.setTag("9");
                        nafDialog.dismiss();
                    }
                });
                naf10.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf10);
                        nafBtn.setTag("10");
                        nafDialog.dismiss();
                    }
                });
                naf11.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf11);
                        nafBtn.setTag("11");
                        nafDialog.dismiss();
                    }
                });
                naf12.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf12);
                        nafBtn.setTag("12");
                        nafDialog.dismiss();
                    }
                });
                naf13.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf13);
                        nafBtn.setTag("13");
                        nafDialog.dismiss();
                    }
                });
                naf14.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf14);
                        nafBtn.setTag("14");
                        nafDialog.dismiss();
                    }
                });
                naf15.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf15);
                        nafBtn.setTag("15");
                        nafDialog.dismiss();
                    }
                });
                naf16.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf16);
                        nafBtn.setTag("16");
                        nafDialog.dismiss();
                    }
                });
                naf17.setOnClickListener(new ImageButton.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        nafBtn.setImageResource(R.drawable.naf17);
                        nafBtn.setTag("17");
                        nafDialog.dismiss();
                    }
                });

                nafDialog.show();
            }
        });

        // add the noteLL to the flow layout
        FlowLayout.LayoutParams flowLp = new FlowLayout.LayoutParams(0, 40);
        // With index -1 the note goes at the end; a long press on a fingering passes a real
        // position to insert after it.
        flowLayout.addView(noteLL, index, flowLp);

        // tempoBtn's on Long Click Listener
        tempoBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Delete the note and its tempo if you hold tempo image
                flowLayout.removeView(noteLL);
                return true;
            }
        });
        // nafBtn's on Long Click Listener
        nafBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Add a new note after this naf if you hold the naf image
                int childIndex = flowLayout.indexOfChild(noteLL);
                addNote(childIndex+1, "1", "1");
                return true;
            }
        });
    }
    // Clear the screen
    public void onClearClick(View view) {
        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
        alert.setTitle("Clear All");
        alert.setMessage("Are you sure you want to delete all notes?");
        alert.setCancelable(true);
        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                flowLayout.removeAllViews();
                exampleCheckBox.setVisibility(View.GONE);
                nameToSave = "";
                dialog.dismiss();
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        alert.show();
    }
    // Read and play on play button click
    public void onPlayButtonClick(View view) {
        // An empty phrase shows a toast and leaves the state unchanged.
        if(playBtn.getText().equals("Play")) {
            if(flowLayout.getChildCount()>0) {
                // Play
                playBtn.setText("Stop");
                playBtn.setBackgroundColor(Color.RED);
                playFlag = true;
                // initialize Audio Track
                mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                        sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        sampleRate/3, AudioTrack.MODE_STREAM);
                mAudioTrack.play();
                // clear all rhythm
                allRhythm = new ArrayList<>();
                allRhythm.clear();
                // read the flow layout
                for (int i = 0; i < flowLayout.getChildCount(); i++) {
                    LinearLayout ll = (LinearLayout) flowLayout.getChildAt(i);
                    // For tempo tag "3_2" and fingering tag "5" this builds "wav5tempo3_2", a name
                    // listed in fileIdList.
                    String tempo = "tempo" + ll.getChildAt(0).getTag().toString();
                    String waveName = "wav" + ll.getChildAt(1).getTag().toString();
                    String waveFile = waveName + tempo;
                    // Read the file and set allRhythm based on tempo
                    allRhythm.addAll(fileToArray(waveFile));
                }
                // play the phrase
                playRhythm(allRhythm);
            }
            else {
                // to stay on the screen for a longer period of time
                Toast toastOK = Toast.makeText(this, "Nothing to play! Please add a note.", Toast.LENGTH_LONG);
                toastOK.show();
            }
        }
        else {
            // Stop
            playFlag = false;
            playBtn.setText("Play");
            playBtn.setBackgroundColor(Color.rgb(124,252,0));
            if(mAudioTrack!=null) {
                try {
                    // A track already stopped and released by the end-of-pass callback throws
                    // IllegalStateException here, which is caught and ignored.
                    mAudioTrack.stop();
                    mAudioTrack.release();
                }
                catch (IllegalStateException e){}
            }
            // Only manual stops and finished passes count toward the ad; leaving the app through
            // onPause does not.
            showAnInterstitialAd();
        }
    }
    // Converter: read-file-list to float-array-list (sample list)
    public List<Float> fileToArray(String fileName) {
        int fileId = this.getResources().getIdentifier(fileName, "raw", this.getPackageName());
        // The name must match a resource in fileIdList, since this position is what pairs it with
        // its size.
        int ix = fileIdList.indexOf(fileId);
        int fileSize = fileSizeList.get(ix);
        List<Float> resultList = new ArrayList<>();
        FileChannel inChannel;
        float[] resultArray = new float[fileSize];
        ByteBuffer buf;
        try {
            inChannel = new RandomAccessFile(filePath+fileName+ ".data", "r").getChannel();
            // Four bytes per float, so the buffer covers exactly the expected sample count.
            buf = ByteBuffer.allocate(resultArray.length * Float.BYTES);
            buf.clear();
            inChannel.read(buf);
            // Rewinding is needed because the read advanced the position to the end; the float
            // view then decodes in ByteBuffer's default big-endian order.
            buf.rewind();
            buf.asFloatBuffer().get(resultArray);
            inChannel.close();
            for (int i=0; i<resultArray.length; i++) {
                resultList.add(resultArray[i]);
            }
        } catch (IOException e) { }
        return resultList;
    }
    // Play the samples repeatedly until playback is stopped
    public void playRhythm(List<Float> rhythm) {
        // Positions are counted in frames; with mono output each float sample is one frame, so a
        // phrase of 25600 samples triggers at frame 25600.
        mAudioTrack.setNotificationMarkerPosition(rhythm.size());
        mAudioTrack.setPositionNotificationPeriod(rhythm.size());
        // Set callback: recognize when the end of the period is hit and stop the playback.

        mAudioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onMarkerReached(AudioTrack track) {
            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                playFlag = false;
                playBtn.setText("Play");
                playBtn.setBackgroundColor(Color.rgb(124,252,0));
                if(mAudioTrack!=null) {
                    try {
                        mAudioTrack.stop();
                        mAudioTrack.release();
                    }
                    catch (IllegalStateException e){}
                }
                showAnInterstitialAd();
            }
        });

        // write the samples on a separate thread, to this track only
        final AudioTrack track = mAudioTrack;
        final Runnable runnable = new Runnable() {
            public void run() {
                // The do-while writes the phrase at least once, then repeats while playing is
                // still flagged and this track is still current.
                do
                    writeSound(track, rhythm); while (playFlag && track == mAudioTrack);
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }
    // Play a sequence of samples
    public void writeSound(AudioTrack track, List<Float> rhythm) {
        byte[] byteArray = get16BitPcm(rhythm);
        try {
            track.write(
                    byteArray, 0, byteArray.length);
        }
        catch (IllegalStateException e){}
    }
    // Convert samples from float-list to byte-array
    public byte[] get16BitPcm(List<Float> samples) {
        // Two bytes per sample, so the array length is twice the list size.
        byte[] generatedSnd = new byte[2 * samples.size()];
        int idx = 0;
        for (final float dVal : samples) {
            // scale to maximum amplitude
            final short val = (short) (dVal * Short.MAX_VALUE);
            generatedSnd[idx++] = (byte) (val & 0x00ff);
            generatedSnd[idx++] = (byte) ((val & 0xff00) >>> 8);
        }
        return generatedSnd;
    }
    // Stop playing when the app is paused
    @Override
    protected void onPause() {
        super.onPause();
        playFlag = false;
        playBtn.setText("Play");
        playBtn.setBackgroundColor(Color.rgb(124,252,0));
        if(mAudioTrack!=null) {
            try {
                mAudioTrack.stop();
                mAudioTrack.release();
            }
            catch (IllegalStateException e){}
        }
    }
    //	Volume seekbar
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                    audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * progress / seekBar.getMax(), 0);
        }
    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
    // async task for copying the samples (data files) to the apps file directory
    private class CopyFilesClass extends AsyncTask<Void, Void, String> {
        // Visualize progress
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Copying files to your device.\nPlease wait...");
            // The dialog cannot be cancelled, so the user waits until every file has been tried.
            pDialog.setCancelable(false);
            pDialog.show();
        }
        @Override
        protected String doInBackground(Void... arg0) {
            String theResponse = null;
            for(int i=0; i<fileIdList.size(); i++) {
                copyFile(fileIdList.get(i));
            }
            return theResponse;
        }
        @Override
        protected void onPostExecute(String theResponse) {
            super.onPostExecute(theResponse);
            // stop the progress
            if (pDialog.isShowing())
                pDialog.dismiss();
        }
    }
    // Actually copy a file to the app's file directory (data)
    public void copyFile(int fileId) {
        String fileName = getResources().getResourceEntryName(fileId);
        InputStream fStream;
        fStream = getResources().openRawResource(fileId);
        try {
            OutputStream fOut = new FileOutputStream(filePath+fileName + ".data");
            byte[] buffer = new byte[1024];
            int len = 0;
            // read returns -1 at end of stream, which ends the loop; data is moved in chunks of up
            // to 1024 bytes.
            while ((len = fStream.read(buffer)) > 0)
                fOut.write(buffer, 0, len);
            fOut.flush();
            fOut.close();
            fStream.close();
        } catch(IOException e) {
            // leave no short file: the next start copies the missing ones again
            new File(filePath+fileName + ".data").delete();
        }
    }
    // Save user data on file
    @SuppressWarnings("unchecked")
    public void onSaveButtonClick(View v) {
        if(mIsPremium) {
            final Dialog nameDialog = new Dialog(MainActivity.this);
            nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nameDialog.setCancelable(true);
            nameDialog.setContentView(R.layout.name_to_save);
            final EditText nameEditText = nameDialog.findViewById(R.id.name_editText);
            Button saveButton = nameDialog.findViewById(R.id.ok_button);
            Button cancelButton = nameDialog.findViewById(R.id.cancel_button);
            TextView titleTextView = nameDialog.findViewById(R.id.title_textView);
            titleTextView.setText("Save Musical Phrase");
            nameEditText.setText(nameToSave);
            nameEditText.requestFocus();

            saveButton.setOnClickListener(new Button.OnClickListener(){
                public void onClick(View v){
                    String name = nameEditText.getText().toString().trim();
                    // The name is trimmed first, so input of only spaces is rejected and the
                    // dialog stays open.
                    if(!name.equals("")) {

                        // A flat list of alternating tempo and fingering tags, two entries per
                        // note; loading reads it back in pairs.
                        List<String> fileData = new ArrayList<>();
                        for (int i = 0; i < flowLayout.getChildCount(); i++) {
                            LinearLayout ll = (LinearLayout) flowLayout.getChildAt(i);
                            String tempo = ll.getChildAt(0).getTag().toString();
                            String naf = ll.getChildAt(1).getTag().toString();
                            fileData.add(tempo);
                            fileData.add(naf);
                        }

                        FileManagerClass myFileM = new FileManagerClass(MainActivity.this);
                        // The index file is created before it is read, and a null read is treated
                        // as an empty name list.
                        myFileM.createTheFile("naf_file_names");
                        List<String> fileNameList = (List<String>) myFileM.readFromFile("naf_file_names");
                        if(fileNameList==null) {fileNameList = new ArrayList<String>();}
                        // An existing name only overwrites its data file; the index already lists
                        // it.
                        if(fileNameList.contains(name)) {
                            boolean writeOK = myFileM.writeToFile(name, fileData);
                            if(writeOK) {
                                Toast toastOK = Toast.makeText(getApplicationContext(), "File saved successfully!", Toast.LENGTH_SHORT);
                                toastOK.setGravity(Gravity.CENTER, 0, 0);
                                toastOK.show();
                            }
                            else {
                                Toast toastOK = Toast.makeText(getApplicationContext(), "Error! Please try again!", Toast.LENGTH_SHORT);
                                toastOK.setGravity(Gravity.CENTER, 0, 0);
                                toastOK.show();
                            }
                        }
                        else {
                            fileNameList.add(name);
                            // each step runs only if the previous one succeeded
                            boolean createOK = myFileM.createTheFile(name);
                            boolean writeOK = createOK && myFileM.writeToFile(name, fileData);
                            boolean nameOK = writeOK && myFileM.writeToFile("naf_file_names", fileNameList);
                            if(createOK && nameOK && writeOK) {
                                Toast toastOK = Toast.makeText(getApplicationContext(), "File saved successfully!", Toast.LENGTH_SHORT);
                                toastOK.setGravity(Gravity.CENTER, 0, 0);
                                toastOK.show();
                            }
                            else {
                                // After any failure in the chain, the new data file is deleted.
                                myFileM.deleteTheFile(name);
                                Toast toastOK = Toast.makeText(getApplicationContext(), "Error! Please try again!", Toast.LENGTH_SHORT);
                                toastOK.setGravity(Gravity.CENTER, 0, 0);
                                toastOK.show();
                            }
                        }
                        // The dialog closes after both success and error; only an empty name keeps
                        // it open.
                        nameDialog.dismiss();
                    }
                    else {
                        Toast toastOK = Toast.makeText(getApplicationContext(), "Please enter a name!", Toast.LENGTH_SHORT);
                        toastOK.setGravity(Gravity.CENTER, 0, 0);
                        toastOK.show();
                    }
                }
            });

            cancelButton.setOnClickListener(new Button.OnClickListener(){
                public void onClick(View v){
                    nameDialog.cancel();
                }
            });

            nameDialog.show();
        }
        else {
            showPremiumPurchaseAlert();
        }
    }
    // Show the user's saved file(s)
    @SuppressWarnings("unchecked")
    public void onRhythmBookClick(View v) {
        if(mIsPremium) {
            final FileManagerClass myFileManager = new FileManagerClass(MainActivity.this);
            final List<String> fileNameList = (List<String>) myFileManager.readFromFile("naf_file_names");
            if (fileNameList == null || fileNameList.size() == 0) {
                // to stay on the screen for a longer period of time
                Toast toastOK = Toast.makeText(getApplicationContext(), "You have no saved musical phrase!", Toast.LENGTH_LONG);
                toastOK.setGravity(Gravity.CENTER, 0, 0);
                toastOK.show();
            } else {
                // custom dialog
                final Dialog fileDialog = new Dialog(MainActivity.this);
                fileDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                fileDialog.setCancelable(true);
                fileDialog.setContentView(R.layout.file_list);
                Window window = fileDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams windowParams = window.getAttributes();
                    windowParams.gravity = Gravity.TOP;
                    // Clearing the dim flag keeps the notes behind the dialog undimmed.
                    windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    window.setAttributes(windowParams);
                }
                final ListView listView = fileDialog.findViewById(R.id.file_listView);
                Button cancelButton = fileDialog.findViewById(R.id.cancel_button);
                // The adapter is built on fileNameList itself, the same list the delete handler
                // edits and writes back.
                listView.setAdapter(new ArrayAdapter<String>(this, R.layout.file_list_item, R.id.file_item_textView, fileNameList));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @SuppressWarnings("unchecked")
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
                        final String name = listView.getItemAtPosition(position).toString();
                        // Remembering the name makes the next Save default to overwriting this
                        // phrase.
                        nameToSave = name;
                        // clear the layout
                        flowLayout.removeAllViews();
                        exampleCheckBox.setVisibility(View.GONE);
                        List<String> fileData = (List<String>) myFileManager.readFromFile(name);
                        // Reads the flat list in pairs, tempo at i and fingering at i + 1,
                        // appending notes in saved order.
                        for (int i = 0; i < fileData.size(); i += 2) {
                            String tempo = fileData.get(i);
                            String naf = fileData.get(i + 1);
                            addNote(-1, tempo, naf);
                        }
                        scrollToBottom();
                        fileDialog.dismiss();
                    }
                });
                listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> arg0, View v, int position, long id) {
                        final String name = listView.getItemAtPosition(position).toString();
                        AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                        alert.setTitle("Delete Musical Phrase");
                        alert.setMessage("Are you sure you want to delete the phrase?");
                        alert.setCancelable(true);
                        alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // The name is removed and the index written first; the data file
                                // is deleted only if that write succeeded.
                                fileNameList.remove(name);
                                boolean nameOK = myFileManager.writeToFile("naf_file_names", fileNameList);
                                boolean deleteOK = nameOK && myFileManager.deleteTheFile(name);
                                if (nameOK && deleteOK) {
                                    Toast toastOK = Toast.makeText(getApplicationContext(), "File deleted successfully!", Toast.LENGTH_SHORT);
                                    toastOK.setGravity(Gravity.CENTER, 0, 0);
                                    toastOK.show();
                                } else {
                                    Toast toastOK = Toast.makeText(getApplicationContext(), "Error! Please try again!", Toast.LENGTH_SHORT);
                                    toastOK.setGravity(Gravity.CENTER, 0, 0);
                                    toastOK.show();
                                }
                                dialog.dismiss();
                                // Closing the list dialog means the next opening reads the index
                                // again.
                                fileDialog.dismiss();
                            }
                        });
                        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        return true;
                    }
                });

                cancelButton.setOnClickListener(new Button.OnClickListener() {
                    public void onClick(View v) {
                        fileDialog.cancel();
                    }
                });
                fileDialog.show();
            }
        }
        else {
            showPremiumPurchaseAlert();
        }
    }
    // Query the purchases again when the activity resumes
    @Override
    public void onResume() {
        super.onResume();
        if(mBillingClient!=null) {
            if(mBillingClient.isReady()) {
                queryPurchases();
            }
        }
    }
    // Settings dialog
    public void onSettingsButtonClick(View v) {
        final Dialog moreDialog = new Dialog(MainActivity.this);
        moreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        moreDialog.setCancelable(true);
        moreDialog.setContentView(R.layout.settings_dialog);
        Button removeAdsButton = moreDialog.findViewById(R.id.remove_ads_button);
        Button rateAppButton = moreDialog.findViewById(R.id.rate_app_button);
        Button helpButton = moreDialog.findViewById(R.id.help_button);
        Button policyButton = moreDialog.findViewById(R.id.policy_button);
        Button cancelButton = moreDialog.findViewById(R.id.cancel_button);
        // depending on user status show/hide the remove ads button
        if(mIsPremium) {
            removeAdsButton.setVisibility(View.GONE);
        }
        else {
            removeAdsButton.setVisibility(View.VISIBLE);
        }

        // Remove Ads: Launch in-app purchase
        removeAdsButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                moreDialog.dismiss();
                // The dialog is closed before the billing flow starts, since the result arrives
                // later in onPurchasesUpdated.
                doPurchase(SKU_PREMIUM);
            }
        });
        // Rate App: Open Google Play page of the app to rate it
        rateAppButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                moreDialog.dismiss();
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // The intent starts only if an installed app can handle it, so a missing browser
                // or store app is skipped without an error.
                if (getPackageManager().queryIntentActivities(goToMarket, 0).size()>0)
                {
                    startActivity(goToMarket);
                }
            }
        });
        // Help
        helpButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                moreDialog.dismiss();
                AlertDialog.Builder alert = new AlertDialog.Builder(MainActivity.this);
                alert.setTitle("Help");
                alert.setMessage("Using Robo NAF you can enter a musical phrase and " +
                        "find out how it sounds like when playing by a native american flute.\n" +
                        "Insert a sequence of notes by selecting the corresponding finger diagram and tempo for each note. " +
                        "Robo NAF will then play it for you.\n" +
                        "- Tap on \"+\" to add a note.\n" +
                        "- Tap on the finger diagram and the tempo of a note to change them.\n" +
                        "- Tap on \"Clear\" to delete all notes.\n" +
                        "- Tap and hold the tempo of a note to delete that note only.\n" +
                        "- Tap and hold the finger diagram of a note to insert a note after that note.\n" +
                        "- Tap on \"Play\" to read and play your phrase.\n" +
                        "- Tap on \"Save\" to save the phrase on your device.\n" +
                        "- Tap on the Bookmarks to see the list of your saved phrases. Tap on an item in the list to open it. Tap and hold an item in the list to delete it.\n" +
                        "The premium version enables save and bookmarks and removes all ads from the app.");
                alert.setCancelable(true);
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                });
                alert.show();
            }
        });
        // Privacy policy: open web browser to access the page
        policyButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                moreDialog.dismiss();
                Uri uri = Uri.parse("http://developer.example/privacy-policy");
                Intent goToPolicy = new Intent(Intent.ACTION_VIEW, uri);
                if (getPackageManager().queryIntentActivities(goToPolicy, 0).size()>0)
                {
                    startActivity(goToPolicy);
                }
            }
        });
        cancelButton.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v){
                moreDialog.cancel();
            }
        });
        moreDialog.show();
    }
    // Billing client setup for in app purchase
    private void setupBillingClient() {
        mBillingClient = BillingClient
                .newBuilder(this)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult responseCode) {
                if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    getAvailableProducts();
                    // Resetting to false right before the query means premium stays on only if the
                    // query returns a purchased premium item, which sets it back to true through
                    // doRemoveAds.
                    setIsPremium(false);
                    queryPurchases();
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
    // Query the details of the products in mSkuList (only the premium product)
    private void getAvailableProducts() {
        if(mBillingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(mSkuList).setType(BillingClient.SkuType.INAPP).build();
            mBillingClient.querySkuDetailsAsync(params,
                    new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult responseCode, List<SkuDetails> skuDetailsList) {
                            if(responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                mSkuDetailsList = skuDetailsList;
                            }
                        }
                    });
        }
    }
    // Get the existing purchases and handle each of them
    private void queryPurchases() {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> purchases = result.getPurchasesList();

        if(purchases!=null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }
    // Purchases launcher
    private void doPurchase(String sku) {
        for (SkuDetails skuDetails : mSkuDetailsList) {
            if (sku.equals(skuDetails.getSku())) {
                BillingFlowParams billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                mBillingClient.launchBillingFlow(this, billingFlowParams);
                break;
            }
        }
    }
    // When a purchase requests are done or updated. A requested purchase is a new purchase.
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult responseCode, List<Purchase> purchases) {
        if(responseCode.getResponseCode()==BillingClient.BillingResponseCode.OK && purchases!=null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
        else if(responseCode.getResponseCode()==BillingClient.BillingResponseCode.USER_CANCELED) {}
        else {}
    }
    // Handling a newly or previously made purchase for two cases: 1- PURCHASED 2- PENDING
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // unlock the app for user
            if(purchase.getSku().equals(SKU_PREMIUM)) {
                // Premium is granted before acknowledgement, so the unlock does not depend on the
                // acknowledgement result.
                doRemoveAds();
            }
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
            }
        }
        else if(purchase.getPurchaseState()==Purchase.PurchaseState.PENDING) {
            // nothing to do for a pending purchase
        }
    }
    // Override from: AcknowledgePurchaseResponseListener
    // Logs when a purchase has been acknowledged
    @Override
    public void onAcknowledgePurchaseResponse(@NonNull BillingResult responseCode) {
        if(responseCode.getResponseCode()==BillingClient.BillingResponseCode.OK){
            Log.d("Hurraaaay", "Purchase acknowledged!");
        }
    }
    // Set and store the premium status
    public void setIsPremium(boolean isPremium) {
        mIsPremium = isPremium;
        SharedPreferences pref = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isPremium", mIsPremium);
        editor.commit();
    }
    // remove ads
    public void doRemoveAds() {
        findViewById(R.id.adView).setVisibility(View.GONE);
        setIsPremium(true);
    }
    /**
     * One preferences file holds both "isPremium" and "SHOW_EXAMPLE".
     */
    private static final String PREF_NAME = "robonaf_pref";
}
