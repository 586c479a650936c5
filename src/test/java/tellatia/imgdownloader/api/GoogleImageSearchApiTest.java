/*
 * Tests the steps behind a search one at a time. They cover the filter string built from a
 * SearchOption and the mapping of a raw response record to a GoogleSearchResult. They also cover
 * how a non-OK HTTP answer surfaces, when the similar-search hint is read, and the order
 * SearchHistoryPreferences keeps.
 */
package tellatia.imgdownloader.api;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tellatia.imgdownloader.SearchHistoryPreferences;
import tellatia.imgdownloader.TestSupport;
import tellatia.imgdownloader.model.GoogleSearchApiResponse;
import tellatia.imgdownloader.search.SearchColor;
import tellatia.imgdownloader.search.SearchLicense;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.search.SearchTime;

import io.reactivex.Observable;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import searchserver.ImageSearchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules under the search: filter tokens, result records, error answers and the history order.
 */
@RunWith(RobolectricTestRunner.class)
public class GoogleImageSearchApiTest {

    @Test
    public void filtersJoinOnlyTheTokensThatAreSetInOrder() {
        SearchOption option = new SearchOption(RuntimeEnvironment.getApplication());
        // A fresh option has no filter set and gives an empty string.
        assertEquals("", GoogleImageSearchApi.filters(option));
        option.color = SearchColor.TRANSPARENT;
        option.time = SearchTime.PAST_WEEK;
        option.license = SearchLicense.LABELED_FOR_REUSE;
        // Each set option adds one token, and the tokens are joined with commas in the order
        // shown.
        assertEquals("ic:trans,qdr:w,sur:fc", GoogleImageSearchApi.filters(option));
    }

    @Test
    public void recordsMapToResultsWithTheThumbnailsImageIdAndSafeDefaults() {
        GoogleSearchApiResponse record = new GoogleSearchApiResponse();
        record.id = "r1";
        // An empty ity falls back to jpg as the extension.
        record.ity = "";
        record.ow = "640";
        // A height that is not a number becomes 0, while 640 parses.
        record.oh = "unknown";
        record.tu = "http://example.test/images?q=tbn:ANd9Gc&s=1";
        GoogleSearchResult result = GoogleImageSearchApi.toResult(record);
        // The image id is read from the thumbnail URL, between tbn: and the next &.
        assertEquals("ANd9Gc", result.imageId);
        assertEquals(640, result.width);
        assertEquals(0, result.height);
        assertEquals("jpg", result.getExtension());

        record.tu = null;
        // With no thumbnail URL, the record's own id is used instead.
        assertEquals("r1", GoogleImageSearchApi.toResult(record).imageId);
    }

    @Test
    public void anAnswerOtherThanOkIsAnError() throws Exception {
        ImageSearchServer server = TestSupport.startServer(TestSupport.newFolder("images"));
        Throwable error = GoogleImageSearchApi.imageUrlObservable("cat", "x", "missing.png", Locale.ENGLISH)
                .materialize().blockingFirst().getError();
        server.stop();
        assertTrue(error.getMessage().contains("404"));
    }

    @Test
    public void searchImagesSendsTheHintThatTheOptionHadWhenCalled() throws Exception {
        ImageSearchServer server = TestSupport.startServer(TestSupport.newFolder("images"));
        SearchOption option = new SearchOption(RuntimeEnvironment.getApplication());
        option.query = "sun";
        option.similarSearchHint = "sun rise 12";
        Observable<List<GoogleSearchResult>> page = GoogleImageSearchApi.searchImages(option, 1);
        // Changed after the call but before subscription; the request must still carry the earlier
        // hint.
        option.similarSearchHint = "sun rise 13";
        page.blockingFirst();
        server.stop();
        // The query sent is the search text, a space, then the hint.
        assertEquals("sun sun rise 12", server.lastRequest("/search").get("q"));
    }

    @Test
    public void searchingAQueryAgainMovesItToTheNewestPlace() {
        for (String query : new String[]{"apple", "banana", "apple"}) {
            SearchHistoryPreferences.addHistory(RuntimeEnvironment.getApplication(), query);
        }
        // Adding apple again removes its older entry and appends it as the newest.
        assertEquals(Arrays.asList("banana", "apple"), SearchHistoryPreferences.getSearchHistory(RuntimeEnvironment.getApplication()));
    }
}
