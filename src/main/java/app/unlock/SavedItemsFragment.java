/*
 * Shows the saved favourites list inside a bottom sheet. Once the activity exists, it loads the
 * list from FavoritesStore, wraps it in a RingtoneListAdapter and shows or hides a placeholder
 * text depending on whether any items came back. The list view and the placeholder are static
 * fields looked up through the activity, so every instance shares them. onResume only re-notifies
 * the adapter, so the rows are redrawn from the already loaded list each time the sheet comes
 * back.
 */
package app.unlock;

import android.annotation.SuppressLint;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ringtones.BottomSheetFragment;
import app.ringtones.FavoritesStore;
import app.ringtones.RingtoneListAdapter;

import com.allevia.best.free.ringtones.R;
import com.allevia.support.HelperClass;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class SavedItemsFragment extends BottomSheetFragment {

    public static RecyclerView recyclerView;
    public RingtoneListAdapter adapter;
    FavoritesStore store;
    List items;
    public static TextView emptyView;

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The adapter is built only in onActivityCreated when the loaded list is non-null; if
            // it was never built, this call throws and the empty catch swallows it.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recyclerView = requireActivity().findViewById(R.id.rvFavourites);
        emptyView=requireActivity().findViewById(R.id.tvFavPlaceholder);
        // Routes the hardware volume keys of the host activity to the media stream.
        requireActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        items = new ArrayList();
        store = new FavoritesStore();
        try {
            // A NullPointerException is logged, and items keeps the empty list created above, so
            // the placeholder shows; a null return falls to the else branch below instead.
            items = store.loadFavorites(requireContext());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // Reached with a non-null list, the adapter is built even when the list is empty, and only
        // the placeholder's visibility depends on the size.
        if (items != null) {

            try {
                // If getSheetNativeAds throws, the adapter is built with no native ads.
                adapter = new RingtoneListAdapter(requireActivity(), items, getSheetNativeAds());
            } catch (Exception e) {

                adapter = new RingtoneListAdapter(requireActivity(), items, null);
            }


            recyclerView.setAdapter(adapter);
            if (items.size() > 0) {
                emptyView.setVisibility(View.GONE);

            } else {
                emptyView.setVisibility(View.VISIBLE);
            }


        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Marks in HelperClass that the favourites sheet is the active one; UnlockFragment clears
        // the same flag in its own onCreateView.
        HelperClass.isFavouritesSheet = true;
        return inflater.inflate(R.layout.favouritessheet, container, false);
    }
}
