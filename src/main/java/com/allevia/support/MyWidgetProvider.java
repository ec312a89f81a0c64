package com.allevia.support;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.widget.RemoteViews;

import com.allevia.best.free.ringtones.R;

/**
 * The sound widget that Main.pinWidget asks the launcher to pin. The pin callback stores the
 * widget's sound and images in WidgetPrefs; a tap on the widget plays the sound and shows the
 * playing image until the sound ends.
 */
public class MyWidgetProvider extends AppWidgetProvider {

    private static final String ACTION_PLAY_SOUND = "com.allevia.support.ACTION_PLAY_SOUND";
    private static final String ACTION_WIDGET_PINNED = "com.allevia.support.ACTION_WIDGET_PINNED";
    private static final String EXTRA_SOUND_RES_ID = "com.allevia.support.EXTRA_SOUND_RES_ID";
    private static final String EXTRA_SOUND_NAME = "com.allevia.support.EXTRA_SOUND_NAME";
    private static final String EXTRA_IMAGE_IDLE = "com.allevia.support.EXTRA_IMAGE_IDLE";
    private static final String EXTRA_IMAGE_PLAYING = "com.allevia.support.EXTRA_IMAGE_PLAYING";

    // WidgetPrefs keys, each followed by the widget id. "widget_sound_" is also written by
    // Main.saveWidgetSound.
    private static final String PREFS_NAME = "WidgetPrefs";
    private static final String KEY_SOUND = "widget_sound_";
    private static final String KEY_NAME = "widget_name_";
    private static final String KEY_IMAGE_IDLE = "widget_image_idle_";
    private static final String KEY_IMAGE_PLAYING = "widget_image_playing_";

    // Kept so the player is not collected while it plays, and stopped when another tap plays.
    private static MediaPlayer widgetPlayer;
    private static int playingWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    @Override
    public void onReceive(Context context, Intent intent) {
        Context appContext = context.getApplicationContext();
        String action = intent.getAction();
        int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (ACTION_WIDGET_PINNED.equals(action)) {
            int soundResId = intent.getIntExtra(EXTRA_SOUND_RES_ID, 0);
            if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID || soundResId == 0) {
                return;
            }
            getPrefs(appContext).edit()
                    .putInt(KEY_SOUND + appWidgetId, soundResId)
                    .putString(KEY_NAME + appWidgetId, intent.getStringExtra(EXTRA_SOUND_NAME))
                    .putInt(KEY_IMAGE_IDLE + appWidgetId, intent.getIntExtra(EXTRA_IMAGE_IDLE, 0))
                    .putInt(KEY_IMAGE_PLAYING + appWidgetId, intent.getIntExtra(EXTRA_IMAGE_PLAYING, 0))
                    .apply();
            drawWidget(appContext, appWidgetId, false);
        } else if (ACTION_PLAY_SOUND.equals(action)) {
            playSound(appContext, appWidgetId, intent.getIntExtra(EXTRA_SOUND_RES_ID, 0));
        } else {
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            drawWidget(context.getApplicationContext(), appWidgetId, appWidgetId == playingWidgetId);
        }
    }

    /**
     * Stops whatever a widget plays, then plays soundResId.
     */
    private static void playSound(final Context context, final int appWidgetId, int soundResId) {
        stopWidgetSound(context);
        if (soundResId == 0) {
            return;
        }
        MediaPlayer player = MediaPlayer.create(context, soundResId);
        if (player == null) {
            return;
        }
        widgetPlayer = player;
        playingWidgetId = appWidgetId;
        drawWidget(context, appWidgetId, true);
        player.setOnCompletionListener(mp -> {
            if (widgetPlayer == mp) {
                stopWidgetSound(context);
            } else {
                mp.release();
            }
        });
        player.start();
    }

    private static void stopWidgetSound(Context context) {
        if (widgetPlayer == null) {
            return;
        }
        widgetPlayer.release();
        widgetPlayer = null;
        int appWidgetId = playingWidgetId;
        playingWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
        drawWidget(context, appWidgetId, false);
    }

    /**
     * Draws the widget from WidgetPrefs as Main.updateWidget does, with the idle or playing
     * image. A widget with no stored sound is left as it is. A stored image of 0 (a widget saved
     * by Main.saveWidgetSound alone) keeps the layout's image.
     */
    private static void drawWidget(Context context, int appWidgetId, boolean playing) {
        SharedPreferences prefs = getPrefs(context);
        int soundResId = prefs.getInt(KEY_SOUND + appWidgetId, 0);
        if (soundResId == 0) {
            return;
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_main_layout);
        int image = prefs.getInt((playing ? KEY_IMAGE_PLAYING : KEY_IMAGE_IDLE) + appWidgetId, 0);
        if (image != 0) {
            views.setImageViewResource(R.id.widget_image_view, image);
        }
        views.setContentDescription(R.id.widget_image_view, prefs.getString(KEY_NAME + appWidgetId, null));

        Intent intent = new Intent(context, MyWidgetProvider.class);
        intent.setAction(ACTION_PLAY_SOUND);
        intent.putExtra(EXTRA_SOUND_RES_ID, soundResId);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The widget id is the request code, so each widget keeps its own PendingIntent.
        views.setOnClickPendingIntent(R.id.widget_image_view, PendingIntent.getBroadcast(context, appWidgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
