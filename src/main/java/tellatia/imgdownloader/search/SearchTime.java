/*
 * Lists the time-range filters for an image search. Each constant pairs a label string resource
 * id, read through Resources, with a query fragment; ANY_TIME's fragment is empty.
 */
package tellatia.imgdownloader.search;

import android.content.res.Resources;

import tellatia.imgdownloader.R;

public enum  SearchTime {
    ANY_TIME(R.string.any_time,""),
    PAST_24_HOURS(R.string.past_24_hours,"qdr:d"),
    PAST_WEEK(R.string.past_week,"qdr:w");

    private int labelResId;
    private final String queryParam;

    SearchTime(int labelResId,String queryParam){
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
