package com.allevia.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import app.ringtones.RingtoneConstants;
import app.ringtones.RingtoneFile;

import ads.BannerAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * App-wide state shared by the activity, the list adapter and the fragments: the catalogue, the
 * one sound player, the current selection, the lock lists and the launch count. Everything is
 * static and lives as long as the process.
 */
public final class HelperClass {

    public static final String appPackageName = "com.allevia.best.free.ringtones";
    public static final String contactEmail = "support@allevia.example";

    /**
     * Launches counted below this number ask for a review. Rating from the menu stores 200, and a
     * finished review flow adds 200, so neither asks again.
     */
    private static final int LAUNCH_COUNT_LIMIT = 5;
    private static final String LAUNCH_COUNT_KEY = "mAppLaunchedCounter";

    /**
     * The catalogue: one entry per sound, fileId 0 to 44, indexed in parallel with the tables
     * of RingtoneConstants.
     */
    public static final List<RingtoneFile> itemList = new ArrayList<>();

    static {
        for (int i = 0; i < RingtoneConstants.soundResIds.length; i++) {
            itemList.add(new RingtoneFile(i, RingtoneConstants.iconResIds[i], RingtoneConstants.soundResIds[i],
                    "Ringtone " + (i + 1), "Ringtone, notification and alarm sound", false, false));
        }
    }

    /**
     * Set by Main.onCreate before the launch count is read. The launch-count methods need it.
     */
    public static Context appContext;
    public static int launchCount;

    // The one player of the list and the panel. playingPosition is the file index of the
    // playing row; -1 means none.
    public static MediaPlayer player;
    public static boolean playing;
    public static boolean looping;
    public static int playingPosition = -1;

    // The selected sound: its file index and its name.
    public static int soundIndex;
    public static String soundName = "";

    public static ArrayList<Integer> lockedPositions;
    public static ArrayList<Integer> unlockedPositions = new ArrayList<>();
    public static boolean allUnlocked = false;

    public static boolean useNativeAds = true;
    public static List<BannerAd> bannerAds = new ArrayList<>();

    public static String currentFragmentTag;
    public static boolean isFavouritesSheet;
    public static boolean appOpen;
    public static boolean appActive;
    public static boolean ringtonePending;
    public static boolean isExiting;

    private HelperClass() {
    }

    /**
     * Stops and releases the player when there is one, then forgets it. A player already
     * released elsewhere throws on stop, which is ignored.
     */
    public static void stopSound() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            player.release();
            player = null;
        }
        playing = false;
    }

    /**
     * Milliseconds as "m:ss", so 0 gives "0:00" and 61000 gives "1:01". Negative values count
     * as 0.
     */
    public static String formatDuration(long millis) {
        long totalSeconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", totalSeconds / 60, totalSeconds % 60);
    }

    /**
     * The position as a percentage of the duration, 0 to 100. A duration of 0 or less gives 0.
     */
    public static int computePercentage(long position, long duration) {
        if (duration <= 0) {
            return 0;
        }
        long percentage = position * 100 / duration;
        return (int) Math.max(0, Math.min(100, percentage));
    }

    /**
     * Turns a bar value of 0 to 100 back into a position in the sound.
     */
    public static int progressToPosition(int progress, int duration) {
        return (int) ((long) progress * duration / 100);
    }

    /**
     * This code has no purchase that removes ads.
     */
    public static boolean adsRemoved() {
        return false;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean canWriteSettings(Context context) {
        return Settings.System.canWrite(context);
    }

    /**
     * Reads the stored count into launchCount and answers whether it is below the limit. Without
     * appContext, launchCount is used as it is.
     */
    public static boolean isLaunchCountBelowLimit() {
        if (appContext != null) {
            launchCount = preferences().getInt(LAUNCH_COUNT_KEY, 0);
        }
        return launchCount < LAUNCH_COUNT_LIMIT;
    }

    /**
     * Stores count as the launch count, where the menu's rate item also writes.
     */
    public static void saveLaunchCount(int count) {
        launchCount = count;
        if (appContext != null) {
            preferences().edit().putInt(LAUNCH_COUNT_KEY, count).apply();
        }
    }

    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }
}
