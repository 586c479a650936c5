/*
 * Lists the color filters for an image search. Each constant pairs a string resource id, resolved
 * by getLabel into the text shown to the user, with a query fragment; ANY_COLOR carries an empty
 * fragment.
 */
package tellatia.imgdownloader.search;

import android.content.res.Resources;

import tellatia.imgdownloader.R;

public enum SearchColor {
    ANY_COLOR(R.string.any_color, ""),
    FULL_COLOR(R.string.full_color,"ic:color"),
    BLACK_AND_WHITE(R.string.black_and_white,"ic:gray"),
    TRANSPARENT(R.string.transparent,"ic:trans");

    private int labelResId;
    private String queryParam;

    SearchColor(int labelResId, String queryParam) {
        this.labelResId = labelResId;
        this.queryParam = queryParam;
    }

    public String getLabel(Resources res) {
        return res.getString(labelResId);
    }

    public String getQueryParam() {
        return queryParam;
    }
}
