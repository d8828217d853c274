/*
 * Hosts the game's native engine activity and exposes static helpers that act on the single live
 * instance kept in main. onCreate stores that instance, logs a hash of each signing certificate,
 * counts the launch down in the saved TIME counter and starts LocalService to schedule a reminder.
 * Static helpers for sharing, opening links, analytics events and the rating prompt all go through
 * main, and several post their work through the shared handler. RATE_IT and TIME persist in
 * private preferences through save and load, and checkRate reads them to decide whether to show
 * the rating dialog.
 */
package com.talritia.cnfamilygenius.google;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.talritia.cnfamilygenius.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxActivity;

public class FullActivity extends Cocos2dxActivity {

    /**
     * Request codes passed to startActivityForResult; onActivityResult only forwards to the
     * superclass, so neither code is checked here.
     */
    static final int REWARDED_VIDEO_REQUEST_CODE = 1100;
    static final int INTERSTITIAL_REQUEST_CODE = 1200;

    /**
     * Set in onCreate; the static helpers below dereference it, so none of them may run before the
     * activity is created.
     */
    static FullActivity main;
    /**
     * Persisted rating state: RATE_IT turns false once the user answers the prompt for good, and
     * TIME counts launches down from 9 until the prompt is due.
     */
    static boolean RATE_IT = true;
    static int TIME = 9;

    static boolean fromInventory = false;

    public boolean getSDKBOX() {
        return false;
    }

    static {
        // Loads the native library during class initialization, before any native method below can
        // be called.
        System.loadLibrary("MyGame");
    }

    /**
     * The bodies of these native methods live in the library loaded above.
     */
    public native void rewardedVideoCallBack(int value);
    public native void closeInterstitialCallBack();
    public native void videoMsg(int value);
    public native void videoMsgChart(int value);
    public native void interstitialMsg(int value);
    public native void interstitialMsgChart(int value);
    public native void watchedVideo(int value);

    @Override
    protected void onDestroy() {
        // Ends the analytics session begun in onStart; onStop ends it as well.
        FlurryAgent.onEndSession(this);
        super.onDestroy();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        FlurryAgent.onStartSession(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    private Intent mIntentVideo;
    private Intent mIntent;

    /**
     * Posts to the handler so the activity start runs on the handler's thread; nothing happens
     * while mIntentVideo is null.
     */
    static void showVideo(){
        FullActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (FullActivity.main.mIntentVideo != null) {
                    FullActivity.main.startActivityForResult(FullActivity.main.mIntentVideo, REWARDED_VIDEO_REQUEST_CODE);
                }
            }});
    }

    static void checkVideo(){
        handler.post(new Runnable() {
            @Override
            public void run() {

            }});
    }

    /**
     * Unlike showVideo, this starts the activity directly on the calling thread rather than
     * through the handler.
     */
    public static void showInterstitial(){
        if (FullActivity.main.mIntent != null) {
            // The intent is cleared, so each one starts at most once.
            FullActivity.main.startActivityForResult(FullActivity.main.mIntent, INTERSTITIAL_REQUEST_CODE);
            FullActivity.main.mIntent = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Writes both fields with a synchronous commit, then reloads them so the statics match what
     * was stored.
     */
    public static void save(){
        SharedPreferences save = main.getSharedPreferences( "SAVE", MODE_PRIVATE );
        SharedPreferences.Editor editor = save.edit();
        editor.putBoolean("RATE_IT", RATE_IT);
        editor.putInt("TIME", TIME);
        editor.commit();
        load();
    }

    /**
     * Missing keys fall back to the first-run values, RATE_IT true and TIME 9.
     */
    static void load(){
        SharedPreferences save = main.getSharedPreferences( "SAVE", MODE_PRIVATE );
        RATE_IT = save.getBoolean("RATE_IT", true);
        TIME = save.getInt("TIME", 9);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        main = this;

        try {
            // The package is looked up by the Java package name, which here equals the application
            // id, "com.talritia.cnfamilygenius.google".
            String pkgname = main.getClass()
                .getPackage()
                .getName();
            PackageInfo info = getPackageManager().getPackageInfo(pkgname,
                PackageManager.GET_SIGNATURES);
            // Logs a SHA digest of each signing certificate, Base64-encoded, under the tag
            // KeyHash:.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                Log.d("KeyHash:", Base64.encodeToString(md.digest(),
                    Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }


        // Each launch lowers the stored counter by one: from the default 9 the first launch leaves
        // 8 and the tenth leaves -1, the first value at which checkRate can show the dialog.
        load();
        TIME--;
        save();
        // Keeps the display on while this window is visible.
        getWindow().addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );

        // Starting the service is what schedules the weekly reminder alarm.
        Intent intent = new Intent(this, LocalService.class);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Resolves the string resource and shares its text through the String overload.
     */
    void ShareGeneric(int res) {
        ShareGeneric(getResources().getString(res));
    }

    void ShareGeneric(String share_key) {

        // Opens the system chooser for a plain-text send, with the app name as subject and the
        // given text as body.
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, share_key);
        startActivity(Intent.createChooser(sharingIntent, "Share"));

    }



    /**
     * Static variant that shares the trythis string through main.
     */
    static void ShareGeneric() {
        String share_key = main.getResources().getString(R.string.trythis);

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, main.getResources().getString(R.string.app_name));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, share_key);
        main.startActivity(Intent.createChooser(sharingIntent, "Share"));

    }


    static void requestOffers(){
        handler.post(new Runnable() {
            @Override
            public void run() {

            }});
    }

    static void consentGDPR(){

    }

    static void requestInterstitial(){
        System.out.println("AZA requestInterstitial");
        // Records the request time in milliseconds in the public timer field.
        timer=System.currentTimeMillis();

        handler.post(new Runnable() {
                    @Override
                    public void run() {

                    }});
    }

    public static long timer;
    /**
     * Ignores null or empty input and opens only URLs starting with market or http (which covers
     * https); anything else is dropped without error.
     */
    static void openUrl(String url){
        if(url==null || url.isEmpty()){
            return;
        }
        if(url.startsWith("market") || url.startsWith("http")) {
            Intent launchIntent = new Intent(Intent.ACTION_VIEW);
            launchIntent.setData(Uri.parse(url));
            main.startActivity(launchIntent);
        }
    }

    static void showOffers(){
        handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (FullActivity.main.mIntentVideo != null) {
                            FullActivity.main.startActivityForResult(FullActivity.main.mIntentVideo, REWARDED_VIDEO_REQUEST_CODE);
                        }
                    }});
    }

    /**
     * Logs an analytics event under key with the map entries as its parameters.
     */
    static void sendFlurryMap(String key, HashMap<String, String> map){

            FlurryAgent.logEvent(key, map);

    }

    /**
     * Created during class initialization, so it posts to the looper of the thread that first
     * initializes the class, which is the main thread when the activity is built there.
     */
    static Handler handler = new Handler();

    public static void invite() {
        ShareGeneric();
    }
    public static void gotoNewGame() {
        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
        // Opens the store listing of a separate package whose id is built from fixed parts.
        launchIntent.setData(Uri.parse("market://details?id=com.talritia." + "masters" + ".google"));
        main.startActivity(launchIntent);
    }

    public static void checkRate() {
        // Returns early unless TIME has gone below zero and the user has not yet answered the
        // prompt for good.
        if(TIME >= 0 || !RATE_IT) return;

        // The dialog is built inside a posted Runnable so it is created on the handler's thread.
        FullActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                final Dialog dialog = new Dialog(FullActivity.main);
                dialog.setTitle(R.string.rate);
                dialog.setContentView(R.layout.dialog);
                ((TextView) dialog.findViewById(R.id.rank_dialog_text1)).setText(R.string.rate5star);
                dialog.findViewById(R.id.rank_dialog_button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declines for good: clears RATE_IT so checkRate never shows the dialog
                        // again, and saves that choice.
                        RATE_IT = false;
                        save();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.rank_dialog_button3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the store page for this activity's own package, then stops future
                        // prompts the same way as the decline button.
                        Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                        launchIntent.setData(Uri.parse("market://details?id=" + main.getClass().getPackage().getName()));
                        main.startActivity(launchIntent);
                        RATE_IT = false;
                        save();
                        dialog.dismiss();
                    }
                });
                dialog.findViewById(R.id.rank_dialog_button2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Postpones: resetting TIME to 9 means ten more runs of onCreate before
                        // TIME reaches -1 again.
                        TIME = 9;
                        save();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }
}
