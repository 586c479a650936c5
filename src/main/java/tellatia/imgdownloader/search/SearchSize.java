/*
 * Lists the size filters for an image search, pairing a label string resource id with a query
 * fragment. ANY_SIZE has an empty fragment, while the others use "isz:" codes.
 */
package tellatia.imgdownloader.search;

import android.content.res.Resources;

import tellatia.imgdownloader.R;

public enum  SearchSize {
    ANY_SIZE(R.string.any_size,""),
    LARGE(R.string.large,"isz:l"),
    MEDIUM(R.string.medium,"isz:m"),
    ICON(R.string.icon,"isz:i");

    int labelResId;
    private final String queryParam;

    SearchSize(int labelResId,String queryParam){
        this.labelResId = labelResId;
        this.queryParam = queryParam;
    }

    public String getLabel(Resources res){
        return res.getString(labelResId);
    }

    public String getQueryParam() {
        return queryParam;
    }
}
