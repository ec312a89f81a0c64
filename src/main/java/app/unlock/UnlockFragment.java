/*
 * Shows every ringtone from HelperClass.itemList in a bottom sheet, with the positions from
 * RingtoneConstants.specialPositions passed to the adapter as locked. Clicking an item remembers
 * its position and opens a full-screen translucent dialog offering to watch an ad, which shows the
 * first preloaded native ad from ConnectivityHolder when one exists. unlockItem adds the
 * remembered position to HelperClass.unlockedPositions and stores the whole set as a
 * comma-separated string under "unlocked" in "my_prefs". It then redraws the list and shows the
 * sheet again. The newest instance is kept statically for getInstance, and prefs is only set in
 * onViewCreated, so unlockItem needs that to have run first.
 */
package app.unlock;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ringtones.BottomSheetFragment;
import app.ringtones.FavoritesStore;
import app.ringtones.RingtoneConstants;
import app.ringtones.RingtoneListAdapter;

import com.allevia.best.free.ringtones.R;
import com.allevia.monetisationframework.ads.ConnectivityHolder;
import com.allevia.support.HelperClass;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class UnlockFragment extends BottomSheetFragment implements RingtoneListAdapter.OnItemClickListener {

    public static RecyclerView recyclerView;
    public RingtoneListAdapter adapter;
    private List nativeAds;
    /**
     * Assigned in onCreateView, so getInstance returns null before any view is created and the
     * most recently created fragment after that.
     */
    private static UnlockFragment instance;

    public static UnlockFragment getInstance() {
        return instance;
    }

    SharedPreferences prefs;
    FavoritesStore store;
    Dialog dialog;
    /**
     * Set true when the dialog is shown and false by each of its three buttons; a dismissal by
     * back press or an outside touch only clears dialog and leaves this flag true.
     */
    boolean dialogVisible = false;
    /**
     * unlockItem reads this later, so it unlocks whichever position was clicked last.
     */
    int pendingIndex; // store the clicked index for later

    /**
     * Fills the registered headline, body and call-to-action views with the ad's text. It hides
     * the icon slot as INVISIBLE, keeping its space, when the ad has no icon. The ad is handed to
     * the view last, after its asset views are filled.
     */
    private void bindNativeAd(NativeAd nativeAd, NativeAdView adView) {
        adView.setVisibility(View.VISIBLE);
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((TextView) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }


    /**
     * Redraws the whole list, for example after unlockedPositions changes; any error, such as an
     * adapter that was never built, is logged rather than thrown.
     */
    public void refreshAdapter() {
        try {
            adapter.notifyDataSetChanged();
            Log.e("TAG","called_notifyDataSetChanged");
        } catch (Exception e) {
            Log.e("TAG","called_notifyDataSetChanged"+e);
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUnlockDialog(int position) {
        pendingIndex = position; // remember which item was clicked
        // Only one dialog exists at a time: while dialog is non-null, a repeat click just updates
        // pendingIndex and nothing is reopened.
        if (dialog == null) {
            dialog = new Dialog(requireActivity(), android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
            dialog.setContentView(R.layout.layout_unlock_dialog);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(true);
            TextView dialogText = dialog.findViewById(R.id.text_message);
            // The message uses HelperClass.soundName as it stands when the dialog is built; the
            // clicked position is not used to pick the name.
            dialogText.setText("Watch ad to unlock " + HelperClass.soundName + " for free?");
            dialog.findViewById(R.id.btnClose).setOnClickListener(v -> {
                dialog.dismiss();
                dialogVisible = false;
                dialog = null;
            });
            dialog.findViewById(R.id.btnWatch).setOnClickListener(v -> {
                // Watch hides this sheet and closes the dialog; the unlock itself happens through
                // unlockItem, which shows the sheet again.
                hideSheet();
                dialog.dismiss();
                dialogVisible = false;
                dialog = null;
            });
            dialog.findViewById(R.id.btnCancel).setOnClickListener(v -> {
                dialog.dismiss();
                dialogVisible = false;


                dialog = null;
            });
            // Clearing dialog on every dismissal lets the next click build a fresh dialog.
            dialog.setOnDismissListener(dismissed -> dialog = null);

            NativeAdView nativeAdView = dialog.findViewById(R.id.ad_container);
            // The ad asset views are registered only when the layout contains the ad container.
            if (nativeAdView != null) {
                nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
                nativeAdView.setMediaView(nativeAdView.findViewById(R.id.ad_media));
                nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
                nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
                nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
            }

            // Only the first preloaded native ad is shown; with no loaded ads, the whole template
            // view is hidden instead.
            if (ConnectivityHolder.getInstance().loadedNativeAds != null && ConnectivityHolder.getInstance().loadedNativeAds.size() > 0) {
                nativeAds =  ConnectivityHolder.getInstance().loadedNativeAds;

                NativeAd ad = (NativeAd) nativeAds.get(0);
                bindNativeAd(ad, nativeAdView);
            } else {
                dialog.findViewById(R.id.template).setVisibility(View.GONE);
            }

            dialogVisible = true;
            dialog.show();
        }
    }

    public void unlockItem() {
        HelperClass.unlockedPositions.add(pendingIndex);
        // The string is rebuilt from all stored positions each time; for example, positions 3 and
        // then 7 give "3,7," with a trailing comma.
        StringBuilder sb = new StringBuilder();
        // The cast assumes unlockedPositions is an ArrayList of Integer.
        for (int i : (ArrayList<Integer>) HelperClass.unlockedPositions) {
            sb.append(i).append(",");
        }
        // prefs must already have been set by onViewCreated; apply queues the write without
        // waiting for it to finish.
        prefs.edit().putString("unlocked", sb.toString()).apply();

        refreshAdapter();
        Toast.makeText(requireActivity(), HelperClass.soundName + " has been unlocked!", Toast.LENGTH_SHORT).show();
        showSheet();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = requireActivity().findViewById(R.id.recyclerViewRingtones);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Copies the constant int array into a boxed Integer list, the form the adapter
        // constructor takes.
        int[] lockedPositions = RingtoneConstants.specialPositions;

        ArrayList<Integer> lockedList = new ArrayList<>(lockedPositions.length);
        for (int i : lockedPositions) {
            lockedList.add(i);
        }
        prefs = requireActivity().getSharedPreferences("my_prefs", Context.MODE_PRIVATE);
        // If getSheetNativeAds throws, the adapter is built with no native ads.
        try {
            // The adapter gets the same prefs that unlockItem writes the "unlocked" string to,
            // together with the locked positions.
            adapter = new RingtoneListAdapter(requireActivity(), HelperClass.itemList, getSheetNativeAds(), lockedList, prefs);
        } catch (Exception e) {
            adapter = new RingtoneListAdapter(requireActivity(), HelperClass.itemList, null, lockedList, prefs);
        }

        // Item clicks come back to onItemClick, which opens the unlock dialog for that position.
        adapter.setOnItemClickListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(int position) {
        showUnlockDialog(position);
        // associate item click with dialog
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The static instance is replaced each time a view is created, before the layout is
        // inflated.
        instance = this;
        store = new FavoritesStore();
        // Clears the shared flag that SavedItemsFragment sets, marking this sheet as the active
        // one.
        HelperClass.isFavouritesSheet = false;
        return inflater.inflate(R.layout.fragment_unlock_sheet, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }
}
