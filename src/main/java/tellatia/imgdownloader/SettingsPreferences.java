package tellatia.imgdownloader;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads the switches of R.xml.preferences, which SettingsFragment stores in the default
 * SharedPreferences. Both are on until the user turns them off.
 */
public class SettingsPreferences {

    public static boolean isSafeSearchEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_safe_search", true);
    }

    public static boolean isSaveSearchHistoryEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preference_save_search_history", true);
    }
}
