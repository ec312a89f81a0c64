package com.allevia.support;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The file row's progress text. While its row plays, it shows the playing sound's position and
 * length as "m:ss / m:ss". The row's tag holds its file index; a tag that is set and differs
 * from HelperClass.playingPosition ends the updates.
 */
public class TextViewExtender extends AppCompatTextView {

    private static final long UPDATE_INTERVAL_MS = 500;

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (!isOwnRowPlaying()) {
                return;
            }
            try {
                setText(HelperClass.formatDuration(HelperClass.player.getCurrentPosition()) + " / "
                        + HelperClass.formatDuration(HelperClass.player.getDuration()));
            } catch (IllegalStateException e) {
                // The player was released without being cleared; stop updating.
                return;
            }
            postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    public TextViewExtender(Context context) {
        super(context);
    }

    public TextViewExtender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the updates. Calling it again while they run does not add a second loop.
     */
    public void startProgressUpdates() {
        removeCallbacks(progressUpdater);
        post(progressUpdater);
    }

    /**
     * Stops the updates and clears the text, so a stopped row shows no stale times.
     */
    public void stopProgressUpdates() {
        removeCallbacks(progressUpdater);
        setText("");
    }

    private boolean isOwnRowPlaying() {
        if (HelperClass.player == null || !HelperClass.playing) {
            return false;
        }
        Object tag = getTag();
        return !(tag instanceof Integer) || (Integer) tag == HelperClass.playingPosition;
    }
}
