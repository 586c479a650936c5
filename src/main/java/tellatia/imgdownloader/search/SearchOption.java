/*
 * Holds every parameter of one image search in public, mutable fields, so callers set query and
 * filters directly after construction. Each enum filter starts at its no-filter constant and the
 * hint starts empty. The constructor replaces the defaults for locale and safe search with the
 * device configuration and the stored setting. Implementing Serializable lets the whole option set
 * be written out, since all its field types are serializable.
 */
package tellatia.imgdownloader.search;

import android.content.Context;

import tellatia.imgdownloader.SettingsPreferences;

import java.io.Serializable;
import java.util.Locale;

public class SearchOption implements Serializable {

    public String query = "";
    public SearchType searchType = SearchType.ANY_TYPE;
    public SearchColor color = SearchColor.ANY_COLOR;
    public SearchSize size = SearchSize.ANY_SIZE;
    public SearchTime time = SearchTime.ANY_TIME;
    public SearchLicense license = SearchLicense.NOT_FILTERED_BY_LICENSE;
    public String similarSearchHint = "";
    public boolean safeSearchEnabled = true;
    /**
     * This default is always overwritten, because the only constructor assigns the locale from the
     * context's configuration.
     */
    public Locale locale = Locale.JAPANESE;

    public SearchOption(Context context) {
        this.locale = context.getResources().getConfiguration().locale;
        // The stored preference wins over the field's default of true.
        this.safeSearchEnabled = SettingsPreferences.isSafeSearchEnabled(context);
    }

    @Override
    public String toString() {
        return "Query: " + query + " " +
               "SearchType: " + searchType.name() + " " +
               "SearchColor: " + color.name() + " " +
               "SearchSize: " + size.name() + " " +
               "SearchTimer: " + time.name() + " " +
               "SearchLicense: " + license.name() + " " +
               "SimilarSearchHint: " + similarSearchHint + " " +
               "isSafeSearchEnabled: " + safeSearchEnabled + " " +
               "Locale: " + locale.toString();
    }
}
