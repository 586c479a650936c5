/*
 * Pairs a search result with a flag telling whether it is being shared; both are fixed at
 * construction and read through getters.
 */
package tellatia.imgdownloader.event;

import tellatia.imgdownloader.api.GoogleSearchResult;

/**
 * イベント
 */
public class ShareImageButtonEvent {
    private GoogleSearchResult result;
    private boolean sharing;

    public ShareImageButtonEvent(GoogleSearchResult result, boolean sharing) {
        this.result = result;
        this.sharing = sharing;
    }

    public GoogleSearchResult getResult() {
        return result;
    }

    public boolean isSharing() {
        return sharing;
    }
}
