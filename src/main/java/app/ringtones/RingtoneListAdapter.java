/*
 * Fills a RecyclerView with ringtone rows and up to three ad rows at adapter positions 2, 14 and
 * 26. Each adapter position is turned into an index of the file list by subtracting the ads shown
 * before it. HelperClass.useNativeAds decides whether ads come from the native list passed in or
 * from HelperClass.bannerAds. Lock state, the playing row, the current sound and the media player
 * live in static HelperClass fields shared with other screens. The click handlers update these
 * fields and call back into the Main activity, which must be the context, and they read and write
 * favorite state through FavoritesStore.
 */
package app.ringtones;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.unlock.SavedItemsFragment;
import app.unlock.UnlockFragment;

import com.allevia.best.free.ringtones.R;
import com.allevia.main.Main;
import com.allevia.support.HelperClass;
import com.allevia.support.TextViewExtender;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import ads.BannerAd;

public class RingtoneListAdapter extends RecyclerView.Adapter {

    /**
     * Receives the file-list index, not the adapter position, when the play, lock or favorite
     * button of a still-locked row is tapped.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface BannerBinder {
    }

    /**
     * Looks up every view either layout may hold. Ids missing from the inflated layout leave their
     * fields null, so ad rows have no row views and file rows have no ad view.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView iconImage;
        ImageView playingIcon;
        TextView titleText;
        TextViewExtender scrollingText;
        ImageButton rowButton;
        ImageButton favoriteButton;
        ImageButton lockButton;
        ImageView badgeImage;
        TextView numberText;
        TextView descriptionText;
        ImageButton playButton;
        View rootView;
        RelativeLayout nativeAdContainer;
        RelativeLayout bannerContainer;
        NativeAdView nativeAdView;

        public ItemViewHolder(final View rowView, final BannerBinder bannerBinder) {
            super(rowView);
            this.rootView = rowView;
            // initialize row views
            this.iconImage = rowView.findViewById(R.id.row_icon);
            this.playingIcon = rowView.findViewById(R.id.row_playing_icon);
            this.playButton = rowView.findViewById(R.id.row_play_button);
            this.titleText = rowView.findViewById(R.id.row_title);
            this.scrollingText = rowView.findViewById(R.id.row_progress_text);
            this.descriptionText = rowView.findViewById(R.id.row_description);
            this.rowButton = rowView.findViewById(R.id.row_button);
            this.favoriteButton = rowView.findViewById(R.id.row_favorite_button);
            this.lockButton = rowView.findViewById(R.id.row_lock_button);
            this.badgeImage = rowView.findViewById(R.id.row_badge);
            this.numberText = rowView.findViewById(R.id.row_number);
            this.nativeAdContainer = rowView.findViewById(R.id.native_row_container);
            this.bannerContainer = itemView.findViewById(R.id.banner_container);
            nativeAdView = itemView.findViewById(R.id.native_row_ad_view);
            // The asset views are registered with the NativeAdView so bindNativeAd can fetch them
            // back through the getters, and so the ad SDK knows which view shows which asset.
            if (nativeAdView != null) {
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.native_row_icon));
                nativeAdView.setMediaView(nativeAdView.findViewById(R.id.native_row_media));
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.native_row_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.native_row_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.native_row_cta));
            }
        }
    }

    Context context;
    List files;
    List nativeAds;
    /**
     * Both stores are created anew in onCreateViewHolder, so isFavorite and the favorite button
     * need at least one holder to have been created first.
     */
    FavoritesStore favoritesStore;
    FavoritesStore favoritesLoader;
    private OnItemClickListener clickListener;
    int selectedPosition;
    /**
     * The last toast shown, kept so it can be cancelled before the next one appears.
     */
    Toast toast;
    /**
     * The file most recently bound by bindRow.
     */
    RingtoneFile boundFile;
    private final int viewTypeNormal = 0;
    private final int viewTypeAd = 1;
    /**
     * Counts ad binds, so each rebind of the same ad row counts again.
     */
    private int adsShown = 0;

    private SharedPreferences prefs;

    /**
     * lockedPositions replaces the shared HelperClass list, and unlockedPositions is rebuilt from
     * the comma-separated ids stored under the key unlocked. For example "3,7" gives [3, 7]. An
     * empty value leaves the list empty, and any part that is not an integer makes
     * Integer.parseInt throw NumberFormatException.
     */
    public RingtoneListAdapter(final Context context, final List files, final List nativeAds, final ArrayList lockedPositions, final SharedPreferences prefs) {

        super();

        this.context = context;
        this.files = files;
        this.nativeAds = nativeAds;

        selectedPosition = -1;
        HelperClass.lockedPositions = lockedPositions;

        this.prefs = prefs;
        HelperClass.unlockedPositions = new ArrayList<>();
        final String unlockedValue = prefs.getString("unlocked", "");
        if (!unlockedValue.isEmpty()) {
            final String[] unlockedIds = unlockedValue.split(",");
            for (final String element : unlockedIds) {
                HelperClass.unlockedPositions.add(Integer.parseInt(element));
            }
        }
    }

    /**
     * Leaves HelperClass.lockedPositions and unlockedPositions as earlier code set them, and keeps
     * prefs null.
     */
    public RingtoneListAdapter(final Context context, final List files, final List nativeAds) {
        super();

        this.context = context;
        this.files = files;
        this.nativeAds = nativeAds;

        selectedPosition = -1;
    }

    /**
     * Binds either an ad or a file to the row. A slot position with too few ads in the current
     * mode falls through and binds a file, together with its lock state, playing state, favorite
     * icon and four click handlers.
     */
    public void bindRow(final ItemViewHolder holder, final int position) {
        if (position == 0) {
            Log.e("listPositionTest123", "onBindViewHolder: ");
        }

        // ad rows sit at positions 2, 14 and 26, so later rows map to earlier files
        int listPosition = position;
        // Example: with two native ads, position 15 becomes 13 and position 27 becomes 25, because
        // the third slot has no ad. With one ad, position 15 becomes 14.
        if (HelperClass.useNativeAds) {
            if (this.nativeAds != null && this.nativeAds.size() > 0) {
                if (position > 2) {
                    if (nativeAds.size() > 0) {
                        listPosition -= 1;
                    }
                }
                if (position > 14) {
                    if (nativeAds.size() > 1) {
                        listPosition -= 1;
                    }
                }
                if (position > 26) {
                    if (nativeAds.size() > 2) {
                        listPosition -= 1;
                    }
                }
            }
        } else {
            // The banner branch applies the same offsets against HelperClass.bannerAds. When
            // neither list holds ads, listPosition equals position.
            if (HelperClass.bannerAds != null && HelperClass.bannerAds.size() > 0) {
                if (position > 2) {
                    if (HelperClass.bannerAds.size() > 0) {
                        listPosition -= 1;
                    }
                }
                if (position > 14) {
                    if (HelperClass.bannerAds.size() > 1) {
                        listPosition -= 1;
                    }
                }
                if (position > 26) {
                    if (HelperClass.bannerAds.size() > 2) {
                        listPosition -= 1;
                    }
                }
            }
        }

        // An ad is bound only from the list of the current mode, and only when enough ads exist
        // for this slot. Position 14 needs at least two ads. Any other row binds a file.
        if (HelperClass.useNativeAds && this.nativeAds != null && ((position == 2 && nativeAds.size() > 0) || (position == 14 && nativeAds.size() > 1) || (position == 26 && nativeAds.size() > 2))) {
            if (this.nativeAds != null && this.nativeAds.size() > 0) {
                // adSlotIndex turns slot 2, 14 or 26 into ad index 0, 1 or 2, and the condition
                // above has already checked that this index exists.
                final NativeAd nativeAd = (NativeAd) nativeAds.get(adSlotIndex(position));
                this.adsShown++;
                bindNativeAd(nativeAd, holder.nativeAdView);
            } else {
                holder.rootView.setVisibility(View.GONE);
            }
        } else if (!HelperClass.useNativeAds && HelperClass.bannerAds != null && ((position == 2 && HelperClass.bannerAds.size() > 0) || (position == 14 && HelperClass.bannerAds.size() > 1) || (position == 26 && HelperClass.bannerAds.size() > 2))) {
            if (HelperClass.bannerAds != null && HelperClass.bannerAds.size() > 0) {
                final BannerAd bannerAd = (BannerAd) HelperClass.bannerAds.get(adSlotIndex(position));
                this.adsShown++;
                attachBannerView(bannerAd, holder.bannerContainer);
            } else {
                holder.rootView.setVisibility(View.GONE);
            }
        } else {
            final RingtoneFile file = this.boundFile = (RingtoneFile) this.files.get(listPosition);
            holder.titleText.setText(file.getFileName());
            // The row number is one-based, so fileId 0 shows 1.
            holder.numberText.setText(String.valueOf(file.getFileId() + 1));
            holder.descriptionText.setText(file.getDescription());

            // The playing icon's drawable must be an AnimationDrawable, or this cast throws.
            final AnimationDrawable frameAnimation = (AnimationDrawable) holder.playingIcon.getDrawable();

            // A row is locked when its file index, not its fileId, is in lockedPositions, is
            // absent from unlockedPositions, and allUnlocked is off. Locked rows show only the
            // lock button.
            if ((HelperClass.lockedPositions != null) && (HelperClass.unlockedPositions != null) &&
                    HelperClass.lockedPositions.contains(listPosition) && !HelperClass.unlockedPositions.contains(listPosition) && !HelperClass.allUnlocked) {
                holder.lockButton.setVisibility(View.VISIBLE);
                holder.playButton.setVisibility(View.GONE);
                holder.favoriteButton.setVisibility(View.GONE);
            } else {
                holder.lockButton.setVisibility(View.GONE);
                holder.playButton.setVisibility(View.VISIBLE);
                holder.favoriteButton.setVisibility(View.VISIBLE);
            }

            // Only the row whose file index equals HelperClass.playingPosition, while playing is
            // true, shows the animation and the progress text.
            if (HelperClass.playing && (HelperClass.playingPosition == listPosition)) {
                holder.numberText.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.GONE);
                holder.playingIcon.setVisibility(View.VISIBLE);

                frameAnimation.start();
                holder.scrollingText.startProgressUpdates();
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.accent_selected));
                holder.rowButton.setBackgroundResource(R.color.row_button_playing);
            } else {
                // fileId indexes the 45-entry icon table, so it must lie between 0 and 44.
                holder.iconImage.setImageResource(RingtoneConstants.iconResIds[file.getFileId()]);
                frameAnimation.stop();
                holder.numberText.setVisibility(View.VISIBLE);
                holder.playingIcon.setVisibility(View.GONE);
                holder.iconImage.setVisibility(View.GONE);

                holder.scrollingText.stopProgressUpdates();
                holder.titleText.setTextColor(ContextCompat.getColor(context, R.color.tab_unselected));
                holder.rowButton.setBackgroundResource(R.color.row_button_idle);
            }

            // The tags carry the file index, not the adapter position.
            holder.iconImage.setTag(listPosition);
            holder.scrollingText.setTag(listPosition);
            holder.favoriteButton.setTag(listPosition);

            // isFavorite parses the stored JSON on every bind, and the file's favorite flag is
            // then set to match. onFavoriteClick later reads that flag to decide between adding
            // and removing.
            if (isFavorite(this.boundFile)) {
                holder.favoriteButton.setImageResource(R.drawable.ic_favorite_on);
                holder.favoriteButton.setImageTintList(ColorStateList.valueOf(Color.parseColor("#f65145")));
                ((RingtoneFile) this.files.get(listPosition)).setFavorite(true);
            } else {
                holder.favoriteButton.setImageResource(R.drawable.ic_favorite_off);
                ((RingtoneFile) this.files.get(listPosition)).setFavorite(false);
            }

            // Copied into a final local so the lambdas capture this row's file index; each rebind
            // replaces the listeners.
            final int itemListPosition = listPosition;
            holder.playButton.setOnClickListener(v -> onRowClick(itemListPosition, v));

            holder.lockButton.setOnClickListener(v -> onLockedRowClick(itemListPosition, v));

            holder.favoriteButton.setOnClickListener(v -> onFavoriteClick(itemListPosition, holder, v));

            holder.rowButton.setOnClickListener(v -> onPlayClick(itemListPosition, v));
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // The viewType is the adapter position (see getItemViewType). The ad layout is chosen for
        // positions 2, 14 and 26 when the current mode has enough ads, and the ringtone layout
        // otherwise.
        favoritesStore = new FavoritesStore();
        favoritesLoader = new FavoritesStore();
        View v;
        try {
            if (HelperClass.useNativeAds) {
                if ((this.nativeAds != null) && (((viewType == 2) && (this.nativeAds.size() > 0)) || ((viewType == 14) && (this.nativeAds.size() > 1))
                        || ((viewType == 26) && (this.nativeAds.size() > 2)))) {
                    if (HelperClass.useNativeAds) {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_ad, parent, false);
                    } else {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_banner_ad, parent, false);
                    }
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ringtone, parent, false);
                }
            } else {
                if ((HelperClass.bannerAds != null) && (((viewType == 2) && (HelperClass.bannerAds.size() > 0)) || ((viewType == 14) && (HelperClass.bannerAds.size() > 1))
                        || ((viewType == 26) && (HelperClass.bannerAds.size() > 2)))) {
                    if (HelperClass.useNativeAds) {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_native_ad, parent, false);
                    } else {
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_banner_ad, parent, false);
                    }
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ringtone, parent, false);
                }
            }
        } catch (Exception | Error ignored) {
            // If inflation fails with any Exception or Error, a bare View is used instead, and
            // every view field of its holder is then null.
            v = new View(context);
        }

        return new ItemViewHolder(v, null);
    }

    /**
     * Marks the holder as not recyclable before the base recycle handling runs.
     */
    public void releaseViewHolder(ItemViewHolder holder) {
        holder.setIsRecyclable(false);
        super.onViewRecycled(holder);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        releaseViewHolder((ItemViewHolder) holder);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Any position other than the three slots maps to index 0.
     */
    private int adSlotIndex(final int position) {
        switch (position) {
            case 2:
                return 0;
            case 14:
                return 1;
            case 26:
                return 2;
            default:
                return 0;
        }
    }

    /**
     * Does nothing in native mode. The banner view may still sit in another row's container, and a
     * View can have only one parent, so it is removed from its old parent first. A null parent
     * throws inside the first try, and that exception is ignored.
     */
    private void attachBannerView(final BannerAd bannerAd, final ViewGroup container) {
        if (!HelperClass.useNativeAds) {
            final View bannerView = bannerAd.getAdView();
            bannerAd.prepare();
            try {
                final ViewGroup parentViewGroup = (ViewGroup) bannerView.getParent();
                parentViewGroup.removeView(bannerView);
            } catch (Exception ignored) {
            }
            try {
                container.removeAllViews();
            } catch (Exception ignored) {
            }

            container.addView(bannerView);
        }
    }

    /**
     * The text assets are set before setNativeAd, which registers the ad with the view once its
     * asset views are filled.
     */
    private void bindNativeAd(final NativeAd nativeAd, final NativeAdView nativeAdView) {
        nativeAdView.setVisibility(View.VISIBLE);

        ((TextView) nativeAdView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) nativeAdView.getBodyView()).setText(nativeAd.getBody());
        ((Button) nativeAdView.getCallToActionView()).setText(nativeAd.getCallToAction());

        // A missing icon uses INVISIBLE rather than GONE, so the layout keeps the icon's space.
        if (nativeAd.getIcon() == null) {
            nativeAdView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) nativeAdView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        nativeAdView.setNativeAd(nativeAd);
    }

    /**
     * An open row stores the tapped file as the current sound and asks Main to show the bottom
     * sheet. A locked row hands its index to the listener, which runs before soundIndex and
     * soundName are updated and so sees the earlier values.
     */
    private void onRowClick(final int itemListPosition, final View anchor) {
        if ((HelperClass.lockedPositions == null) || !HelperClass.lockedPositions.contains(itemListPosition) || HelperClass.unlockedPositions.contains(itemListPosition) || HelperClass.allUnlocked) {
            notifyItemChanged(HelperClass.playingPosition);
            notifyDataSetChanged();
            HelperClass.soundIndex = ((RingtoneFile) this.files.get(itemListPosition)).getFileId();
            HelperClass.soundName = ((RingtoneFile) this.files.get(itemListPosition)).getFileName();
            ((Main) context).showSheet();
        } else {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(itemListPosition);
            }
            HelperClass.soundIndex = ((RingtoneFile) this.files.get(itemListPosition)).getFileId();
            Log.e("EEEEEEE", "pos" + HelperClass.soundIndex);
            HelperClass.soundName = ((RingtoneFile) this.files.get(itemListPosition)).getFileName();
        }
    }

    /**
     * Returns at once for a row that is not locked. Otherwise the file becomes the current sound.
     * Playback is stopped, Main reset and the list refreshed before the listener gets the index,
     * but only when a listener is set.
     */
    private void onLockedRowClick(final int itemListPosition, final View anchor) {
        if ((HelperClass.lockedPositions == null) || !HelperClass.lockedPositions.contains(itemListPosition) || HelperClass.unlockedPositions.contains(itemListPosition) || HelperClass.allUnlocked) {
            return;
        }

        HelperClass.soundIndex = ((RingtoneFile) this.files.get(itemListPosition)).getFileId();
        HelperClass.soundName = ((RingtoneFile) this.files.get(itemListPosition)).getFileName();
        if (this.clickListener != null) {
            HelperClass.stopSound();

            ((Main) context).resetPlayback();
            notifyItemChanged(HelperClass.playingPosition);
            notifyDataSetChanged();

            this.clickListener.onItemClick(itemListPosition);
        }
    }

    /**
     * Locked rows pass the tap to the listener. Otherwise the file's favorite flag, synced from
     * storage in bindRow, decides between removing and adding. notifyDataSetChanged then rebinds
     * the row, and bindRow sets the final icon from the stored list.
     */
    private void onFavoriteClick(final int itemListPosition, final ItemViewHolder holder, final View anchor) {
        if ((HelperClass.lockedPositions != null) && HelperClass.lockedPositions.contains(itemListPosition) && !HelperClass.unlockedPositions.contains(itemListPosition) && !HelperClass.allUnlocked) {
            if (this.clickListener != null) {
                this.clickListener.onItemClick(itemListPosition);
            }
        } else if (((RingtoneFile) this.files.get(itemListPosition)).isFavorite()) {
            this.favoritesStore.removeFavorite(context, (RingtoneFile) this.files.get(itemListPosition));
            ((RingtoneFile) this.files.get(itemListPosition)).setFavorite(false);
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_on);
            holder.favoriteButton.setImageTintList(ColorStateList.valueOf(Color.parseColor("#f65145")));
            // On the favorites screen, with everything unlocked, the entry is also removed from
            // files, and the shared empty view appears once the list is empty.
            if (HelperClass.allUnlocked && HelperClass.currentFragmentTag.equals("FragmentUserFavorites")) {
                ((Main) context).fullReset();
                files.remove(files.get(itemListPosition));
                if (files.size() == 0) {
                    SavedItemsFragment.emptyView.setVisibility(View.VISIBLE);
                }
            }
            this.notifyItemRemoved(itemListPosition);
            notifyDataSetChanged();

            // Cancelling the previous toast keeps quick taps from queuing several messages.
            if (this.toast != null) {
                this.toast.cancel();
            }

            this.toast = Toast.makeText(context, R.string.removed_from_favourites, Toast.LENGTH_SHORT);

            this.toast.show();
        } else {
            ((RingtoneFile) this.files.get(itemListPosition)).setFavorite(true);
            this.favoritesStore.addFavorite(context, (RingtoneFile) this.files.get(itemListPosition));
            holder.favoriteButton.setImageResource(R.drawable.ic_favorite_off);
            holder.favoriteButton.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.accent_selected)));
            notifyDataSetChanged();

            if (this.toast != null) {
                this.toast.cancel();
            }

            this.toast = Toast.makeText(context, R.string.added_to_favourites, Toast.LENGTH_SHORT);

            this.toast.show();
        }
    }

    /**
     * Tapping the row that is already playing stops it. Tapping any other row stops the current
     * sound, creates a new MediaPlayer for soundResIds[fileId], starts it and makes that row the
     * playing row.
     */
    private void onPlayClick(final int itemListPosition, final View anchor) {
        HelperClass.soundIndex = ((RingtoneFile) this.files.get(itemListPosition)).getFileId();
        HelperClass.soundName = ((RingtoneFile) this.files.get(itemListPosition)).getFileName();
        if (HelperClass.playing && (HelperClass.playingPosition == itemListPosition)) {
            HelperClass.stopSound();

            ((Main) context).resetPlayback();
            notifyItemChanged(HelperClass.playingPosition);
            notifyDataSetChanged();

        } else {
            HelperClass.stopSound();

            // soundIndex is the file's fileId, so it picks the raw resource at that index; for
            // example, fileId 4 plays ringtone_5.
            HelperClass.player = MediaPlayer.create(context, RingtoneConstants.soundResIds[HelperClass.soundIndex]);
            HelperClass.player.setLooping(HelperClass.looping);

            ((Main) context).startPlayback();
            HelperClass.player.start();

            HelperClass.playingPosition = itemListPosition;

            HelperClass.playing = true;
            notifyItemChanged(itemListPosition);
            notifyDataSetChanged();

            // Both fragment lists are scrolled to the file index. If either static RecyclerView or
            // its layout manager is missing, the exception is printed; when the first one is
            // missing, the second scroll is skipped.
            try {
                RecyclerView.LayoutManager layoutManager = Objects.requireNonNull(UnlockFragment.recyclerView.getLayoutManager());
                layoutManager.smoothScrollToPosition(UnlockFragment.recyclerView, null, itemListPosition);

                layoutManager = Objects.requireNonNull(SavedItemsFragment.recyclerView.getLayoutManager());
                layoutManager.smoothScrollToPosition(SavedItemsFragment.recyclerView, null, itemListPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The completion listener is set after start. onPlaybackComplete then resets the row
            // state when a non-looping sound ends.
            HelperClass.player.setOnCompletionListener(this::onPlaybackComplete);
        }
    }

    /**
     * Resets Main, clears playing, and stops and releases the player. Any exception is printed so
     * the callback does not crash.
     */
    private void onPlaybackComplete(final MediaPlayer mediaplayer) {
        try {

            ((Main) context).resetPlayback();
            HelperClass.playing = false;
            HelperClass.player.stop();
            HelperClass.player.release();
            HelperClass.playing = false;
            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the stored list on each call and matches by fileId through RingtoneFile.equals. When
     * nothing is stored, the result is false.
     */
    public boolean isFavorite(final RingtoneFile media) {
        final List favorites = this.favoritesStore.readFavorites(context);
        if (favorites != null) {
            for (final Object file : favorites) {
                final RingtoneFile favorite = (RingtoneFile) file;
                if (favorite.equals(media)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        // The number of ad slots follows the file count: 0 or 1 file gives none, 2 to 12 give one,
        // 13 to 23 give two, and 24 or more give three. This number is then capped by the ads
        // available in the current mode.
        int adSlots = 0;
        int adsCount = 0;
        if ((this.files.size() != 0) && ((this.files.size() > 1) && (this.files.size() < 13))) {
            adSlots = 1;
        }

        if ((this.files.size() >= 13) && (this.files.size() < 24)) {
            adSlots = 2;
        } else if (this.files.size() >= 24) {
            adSlots = 3;
        }

        if (HelperClass.useNativeAds) {
            if (this.nativeAds != null) {
                if (this.nativeAds.size() < adSlots) {
                    adsCount = this.nativeAds.size();
                } else {
                    adsCount = adSlots;
                }
            }
        } else {
            if (HelperClass.bannerAds != null) {
                if (HelperClass.bannerAds.size() < adSlots) {
                    adsCount = HelperClass.bannerAds.size();
                } else {
                    adsCount = adSlots;
                }
            }
        }

        // Example: 20 files with two native ads give 22 rows, with ads at 2 and 14, and bindRow
        // maps position 21 to file 19.
        return adsCount + this.files.size();
    }

    /**
     * Each position is its own view type, so RecyclerView never reuses a holder across positions,
     * and onCreateViewHolder can choose the layout from the position.
     */
    @Override
    public int getItemViewType(final int position) {
        return position;
    }

    /**
     * Casts to ItemViewHolder, which onCreateViewHolder always returns.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        bindRow((ItemViewHolder) holder, position);
    }

}
