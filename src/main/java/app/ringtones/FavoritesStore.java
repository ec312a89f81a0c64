/*
 * Keeps a list of RingtoneFile entries as one Gson JSON array under the key FavoriteItemsDb in the
 * private preferences file UserAddedFavoriteItems. Adding and removing read the whole list, change
 * it in memory and write the whole list back through saveFavorites, so each change rewrites the
 * stored array. loadFavorites and readFavorites parse the same value in the same way.
 */
package app.ringtones;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stores the user's favorite items as JSON in shared preferences.
 */
public class FavoritesStore {

    public FavoritesStore() {
    }

    public void addFavorite(final Context context, final RingtoneFile media) {
        List<RingtoneFile> favorites = this.loadFavorites(context);
        if (favorites == null) {
            favorites = new ArrayList<>();
        }
        // Duplicates are not checked, so adding the same entry twice stores it twice.
        favorites.add(media);

        this.saveFavorites(context, favorites);
    }

    public List loadFavorites(final Context context) {
        final SharedPreferences settings = context.getSharedPreferences("UserAddedFavoriteItems", Context.MODE_PRIVATE);

        List<RingtoneFile> favorites;

        if (settings.contains("FavoriteItemsDb")) {
            final String jsonFavorites = settings.getString("FavoriteItemsDb", null);
            final Gson gson = new Gson();
            final RingtoneFile[] favoriteItems = gson.fromJson(jsonFavorites, RingtoneFile[].class);
            favorites = Arrays.asList(favoriteItems);
            // Arrays.asList is fixed-size, so it is copied into an ArrayList to allow the add and
            // remove that callers perform.
            favorites = new ArrayList<>(favorites);
        } else {
            // Returns null, not an empty list, when nothing has been saved yet, and callers test
            // for it.
            return null;
        }

        return favorites;
    }

    public List readFavorites(final Context context) {
        List<RingtoneFile> favorites;
        final SharedPreferences settings = context.getSharedPreferences("UserAddedFavoriteItems", Context.MODE_PRIVATE);

        if (settings.contains("FavoriteItemsDb")) {
            final String jsonFavorites = settings.getString("FavoriteItemsDb", null);
            final Gson gson = new Gson();
            final RingtoneFile[] favoriteItems = gson.fromJson(jsonFavorites, RingtoneFile[].class);
            favorites = Arrays.asList(favoriteItems);
            favorites = new ArrayList<>(favorites);
        } else {
            return null;
        }
        return favorites;
    }

    public void removeFavorite(final Context context, final RingtoneFile media) {
        final List favorites = this.loadFavorites(context);
        if (favorites != null) {
            // List.remove uses RingtoneFile.equals, which compares only fileId, and removes just
            // the first match.
            favorites.remove(media);
            this.saveFavorites(context, favorites);
        }
    }

    public void saveFavorites(final Context context, final List favorites) {
        final SharedPreferences settings;
        final SharedPreferences.Editor editor;

        settings = context.getSharedPreferences("UserAddedFavoriteItems", Context.MODE_PRIVATE);
        editor = settings.edit();

        final Gson gson = new Gson();
        final String jsonFavorites = gson.toJson(favorites);

        editor.putString("FavoriteItemsDb", jsonFavorites);

        // commit writes synchronously and blocks until the preferences are saved.
        editor.commit();
    }
}
