/*
 * Holds fixed lookup tables indexed by a ringtone's fileId: the list icon, an alternate playing
 * icon and the raw sound resource for each of 45 entries, plus a short table of indices. The
 * adapter picks the icon with iconResIds[fileId] and the sound with soundResIds[soundIndex], where
 * soundIndex is set from the fileId. A fileId must therefore be below 45 in both tables.
 */
package app.ringtones;

import com.allevia.best.free.ringtones.R;

public abstract class RingtoneConstants {

    public static String logTag = "RingtoneApp";

    public static String defaultMode = "Normal";

    /**
     * Has 45 entries, one per sound, but cycles through only ten drawables. Index i uses
     * ic_ringtone_(i mod 10 + 1), so fileId 12 shows ic_ringtone_3.
     */
    public static final int[] iconResIds = {
            R.drawable.ic_ringtone_1, R.drawable.ic_ringtone_2, R.drawable.ic_ringtone_3, R.drawable.ic_ringtone_4,
            R.drawable.ic_ringtone_5, R.drawable.ic_ringtone_6, R.drawable.ic_ringtone_7, R.drawable.ic_ringtone_8,
            R.drawable.ic_ringtone_9, R.drawable.ic_ringtone_10, R.drawable.ic_ringtone_1, R.drawable.ic_ringtone_2,
            R.drawable.ic_ringtone_3, R.drawable.ic_ringtone_4, R.drawable.ic_ringtone_5, R.drawable.ic_ringtone_6,
            R.drawable.ic_ringtone_7, R.drawable.ic_ringtone_8, R.drawable.ic_ringtone_9, R.drawable.ic_ringtone_10,
            R.drawable.ic_ringtone_1, R.drawable.ic_ringtone_2, R.drawable.ic_ringtone_3, R.drawable.ic_ringtone_4,
            R.drawable.ic_ringtone_5, R.drawable.ic_ringtone_6, R.drawable.ic_ringtone_7, R.drawable.ic_ringtone_8,
            R.drawable.ic_ringtone_9, R.drawable.ic_ringtone_10, R.drawable.ic_ringtone_1, R.drawable.ic_ringtone_2,
            R.drawable.ic_ringtone_3, R.drawable.ic_ringtone_4, R.drawable.ic_ringtone_5, R.drawable.ic_ringtone_6,
            R.drawable.ic_ringtone_7, R.drawable.ic_ringtone_8, R.drawable.ic_ringtone_9, R.drawable.ic_ringtone_10,
            R.drawable.ic_ringtone_1, R.drawable.ic_ringtone_2, R.drawable.ic_ringtone_3, R.drawable.ic_ringtone_4,
            R.drawable.ic_ringtone_5};

    /**
     * Follows the same ten-drawable cycle as iconResIds over 45 entries, so index i here pairs
     * with index i there.
     */
    public static final int[] alternateIconResIds = {
            R.drawable.ic_playing_1, R.drawable.ic_playing_2, R.drawable.ic_playing_3, R.drawable.ic_playing_4,
            R.drawable.ic_playing_5, R.drawable.ic_playing_6, R.drawable.ic_playing_7, R.drawable.ic_playing_8,
            R.drawable.ic_playing_9, R.drawable.ic_playing_10, R.drawable.ic_playing_1, R.drawable.ic_playing_2,
            R.drawable.ic_playing_3, R.drawable.ic_playing_4, R.drawable.ic_playing_5, R.drawable.ic_playing_6,
            R.drawable.ic_playing_7, R.drawable.ic_playing_8, R.drawable.ic_playing_9, R.drawable.ic_playing_10,
            R.drawable.ic_playing_1, R.drawable.ic_playing_2, R.drawable.ic_playing_3, R.drawable.ic_playing_4,
            R.drawable.ic_playing_5, R.drawable.ic_playing_6, R.drawable.ic_playing_7, R.drawable.ic_playing_8,
            R.drawable.ic_playing_9, R.drawable.ic_playing_10, R.drawable.ic_playing_1, R.drawable.ic_playing_2,
            R.drawable.ic_playing_3, R.drawable.ic_playing_4, R.drawable.ic_playing_5, R.drawable.ic_playing_6,
            R.drawable.ic_playing_7, R.drawable.ic_playing_8, R.drawable.ic_playing_9, R.drawable.ic_playing_10,
            R.drawable.ic_playing_1, R.drawable.ic_playing_2, R.drawable.ic_playing_3, R.drawable.ic_playing_4,
            R.drawable.ic_playing_5};

    /**
     * One distinct raw resource per entry, 45 in all. Index 0 is ringtone_1, so the resource
     * number is the index plus one, which matches the row number the adapter shows as fileId + 1.
     */
    public static final int[] soundResIds = {
            R.raw.ringtone_1, R.raw.ringtone_2, R.raw.ringtone_3, R.raw.ringtone_4,
            R.raw.ringtone_5, R.raw.ringtone_6, R.raw.ringtone_7, R.raw.ringtone_8,
            R.raw.ringtone_9, R.raw.ringtone_10, R.raw.ringtone_11, R.raw.ringtone_12,
            R.raw.ringtone_13, R.raw.ringtone_14, R.raw.ringtone_15, R.raw.ringtone_16,
            R.raw.ringtone_17, R.raw.ringtone_18, R.raw.ringtone_19, R.raw.ringtone_20,
            R.raw.ringtone_21, R.raw.ringtone_22, R.raw.ringtone_23, R.raw.ringtone_24,
            R.raw.ringtone_25, R.raw.ringtone_26, R.raw.ringtone_27, R.raw.ringtone_28,
            R.raw.ringtone_29, R.raw.ringtone_30, R.raw.ringtone_31, R.raw.ringtone_32,
            R.raw.ringtone_33, R.raw.ringtone_34, R.raw.ringtone_35, R.raw.ringtone_36,
            R.raw.ringtone_37, R.raw.ringtone_38, R.raw.ringtone_39, R.raw.ringtone_40,
            R.raw.ringtone_41, R.raw.ringtone_42, R.raw.ringtone_43, R.raw.ringtone_44,
            R.raw.ringtone_45};

    /**
     * Nine ascending indices, all below 45, so each is a valid index into the arrays above.
     */
    public static final int[] specialPositions = {14, 19, 20, 23, 27, 31, 35, 41, 43};
}
