/*
 * Keeps the history as a JSON array string under one key of a private SharedPreferences file. Each
 * change reads the whole list through getSearchHistory, edits it in memory and writes the whole
 * array back. deleteAllSearchHistories removes the key outright instead.
 */
package tellatia.imgdownloader;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Search queries kept in SharedPreferences as one JSON array, oldest first; callers reverse it to
 * show the newest first. A query searched again moves to the end.
 */
public class SearchHistoryPreferences {

    private static final String PREFERENCES_NAME = "search_history";
    private static final String KEY_HISTORY = "histories";

    public static ArrayList<String> getSearchHistory(Context context) {
        ArrayList<String> histories = new ArrayList<>();
        try {
            // A missing key reads as "[]" and gives an empty list. A value that is not a JSON
            // array is printed and also gives an empty list.
            JSONArray array = new JSONArray(preferences(context).getString(KEY_HISTORY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                histories.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return histories;
    }

    public static void addHistory(Context context, String query) {
        ArrayList<String> histories = getSearchHistory(context);
        // Removing before adding keeps each query once and moves it to the end: adding "cat" to
        // [cat, dog] gives [dog, cat].
        histories.remove(query);
        histories.add(query);
        save(context, histories);
    }

    public static void deleteHistory(Context context, String query) {
        ArrayList<String> histories = getSearchHistory(context);
        histories.remove(query);
        save(context, histories);
    }

    public static void deleteAllSearchHistories(Context context) {
        // With the key gone, the next read falls back to the empty array.
        preferences(context).edit().remove(KEY_HISTORY).apply();
    }

    private static void save(Context context, ArrayList<String> histories) {
        // apply changes the in-memory preferences at once and writes to disk in the background, so
        // an immediate getSearchHistory already sees the new list.
        preferences(context).edit().putString(KEY_HISTORY, new JSONArray(histories).toString()).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }
}
