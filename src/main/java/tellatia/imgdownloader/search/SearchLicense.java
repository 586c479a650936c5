/*
 * Lists the license filters for an image search. Each constant holds a label string resource id
 * and a query fragment; only the fragment is exposed, through getQueryParam.
 * NOT_FILTERED_BY_LICENSE carries an empty fragment, while the other four use "sur:" codes.
 */
package tellatia.imgdownloader.search;

import tellatia.imgdownloader.R;

public enum SearchLicense {
    NOT_FILTERED_BY_LICENSE(R.string.not_filtered_by_license,""),
    LABELED_FOR_REUSE_WITH_MODIFICATION(R.string.labeled_for_reuse_with_modification,"sur:fmc"),
    LABELED_FOR_REUSE(R.string.labeled_for_reuse,"sur:fc"),
    LABELED_FOR_NONCOMMERCIAL_REUSE_WITH_MODIFICATION(R.string.labeled_for_noncommercial_reuse_with_modification,"sur:fm"),
    LABELED_FOR_NONCOMMERCIAL_REUSE(R.string.labeled_for_noncommercial_reuse,"sur:f");

    private int labelResId;
    private String queryParam;

    SearchLicense(int labelResId, String queryParam) {
        this.labelResId = labelResId;
        this.queryParam = queryParam;
    }

    public String getQueryParam() {
        return queryParam;
    }
}
