/*
 * Shows the preferences from an XML resource and gives the delete-all-histories entry a click
 * action that clears saved search histories and confirms with a toast.
 */
package tellatia.imgdownloader.fragment;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.SearchHistoryPreferences;

public class SettingsFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        // The key must exist in the preferences XML, because the result of findPreference is used
        // without a null check.
        findPreference("preference_delete_all_search_histories").setOnPreferenceClickListener(new DeleteHistoriesClickListener(this));
    }

    class DeleteHistoriesClickListener implements Preference.OnPreferenceClickListener {
        final SettingsFragment fragment;

        DeleteHistoriesClickListener(SettingsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            // Skips the work when the fragment is detached, since getActivity would then give no
            // context; true is returned either way, marking the click as handled.
            if (fragment.isAdded()) {
                SearchHistoryPreferences.deleteAllSearchHistories(fragment.getActivity());
                Toast.makeText(fragment.getActivity(), R.string.deleted_all_of_the_search_histories, Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }
}
