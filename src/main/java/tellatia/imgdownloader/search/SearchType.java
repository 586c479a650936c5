/*
 * Lists the image-type filters for a search. Each constant pairs a label resource id, turned into
 * text by getLabel, with an "itp:" query fragment. ANY_TYPE is the exception, with an empty
 * fragment.
 */
package tellatia.imgdownloader.search;

import android.content.res.Resources;

import tellatia.imgdownloader.R;

public enum SearchType {
    ANY_TYPE(R.string.any_type,""),
    FACE(R.string.face,"itp:face"),
    PHOTO(R.string.photo,"itp:photo"),
    CLIP_ART(R.string.clip_art,"itp:clipart"),
    LINE_DRAWING(R.string.line_drawing,"itp:lineart"),
    ANIMATED(R.string.animated,"itp:animated");

    private int labelResId;
    private String queryParam;

    SearchType(int labelResId,String queryParam){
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
