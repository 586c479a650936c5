/*
 * Builds search-page URLs from a SearchOption, fetches the HTML with HttpURLConnection and pulls
 * the results out with regular expressions. searchImages builds its request at once but fetches
 * only when its Observable is subscribed; each rg_meta record is parsed by Gson into
 * GoogleSearchApiResponse and mapped by toResult. imageUrlObservable reads the value of the q
 * input on the search-by-image page. get reads the base URL on each call, and GoogleSuggestApi
 * reuses it.
 */
package tellatia.imgdownloader.api;

import android.text.Html;

import tellatia.imgdownloader.model.GoogleSearchApiResponse;
import tellatia.imgdownloader.search.SearchOption;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Image search through the search server's result pages. Each result page carries one JSON record
 * per image in a div of class rg_meta; the search-by-image page puts its best guess into the query
 * box.
 */
public class GoogleImageSearchApi {

    /**
     * The system property that points the app at another search server, such as a local one.
     */
    public static final String BASE_URL_PROPERTY = "imgdownloader.search_url";

    /**
     * Non-greedy and DOTALL, so a record may span lines but ends at its first closing div.
     */
    private static final Pattern RESULT_RECORD = Pattern.compile("<div class=\"rg_meta[^\"]*\">(.*?)</div>", Pattern.DOTALL);
    private static final Pattern QUERY_BOX = Pattern.compile("<input[^>]*name=\"q\"[^>]*value=\"([^\"]*)\"");
    /**
     * The id runs from tbn: in the thumbnail URL up to the next & or the end.
     */
    private static final Pattern THUMBNAIL_ID = Pattern.compile("tbn:([^&]+)");

    /**
     * Emits one page of results, page 1 first, for the option's query and similarSearchHint.
     */
    public static Observable<List<GoogleSearchResult>> searchImages(SearchOption option, int page) {
        // Read from the option now: it is shared and may change before the request runs.
        final String request;
        try {
            // Callers count pages from 1 and ijn counts from 0, so page 1 sends ijn=0. The query
            // and the hint are trimmed after joining, so an empty hint leaves no trailing space.
            request = "/search?tbm=isch"
                    + "&q=" + encode((option.query + " " + option.similarSearchHint).trim())
                    + "&tbs=" + encode(filters(option))
                    + "&safe=" + (option.safeSearchEnabled ? "active" : "off")
                    + "&hl=" + option.locale.getLanguage()
                    + "&ijn=" + (page - 1);
        } catch (IOException e) {
            // An encoding failure is delivered as an Observable error, so subscribers handle it
            // the same way as a failed fetch.
            return Observable.error(e);
        }
        return Observable.fromCallable(new Callable<List<GoogleSearchResult>>() {
            @Override
            public List<GoogleSearchResult> call() throws IOException {
                String html = get(request);
                List<GoogleSearchResult> results = new ArrayList<>();
                Gson gson = new Gson();
                Matcher matcher = RESULT_RECORD.matcher(html);
                while (matcher.find()) {
                    // Results keep page order. A record Gson cannot parse ends the whole call with
                    // an error, not just that one result.
                    results.add(toResult(gson.fromJson(matcher.group(1), GoogleSearchApiResponse.class)));
                }
                return results;
            }
        });
    }

    /**
     * Emits the server's best-guess text for one result's image.
     */
    public static Observable<String> imageUrlObservable(final String query, final String id, final String imageId, final Locale locale) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws IOException {
                String html = get("/search?tbs=" + encode("sbi:" + imageId) + "&tbnid=" + encode(id)
                        + "&q=" + encode(query) + "&hl=" + locale.getLanguage());
                Matcher matcher = QUERY_BOX.matcher(html);
                if (!matcher.find()) {
                    // A page with no q value becomes an error, not an empty string.
                    throw new IOException("No best guess for image " + imageId);
                }
                // The attribute text is HTML-escaped in the page; Html.fromHtml turns entities
                // such as &amp; back into plain text.
                return Html.fromHtml(matcher.group(1)).toString();
            }
        });
    }

    /**
     * The non-empty tokens of the option's filters, comma-separated.
     */
    static String filters(SearchOption option) {
        StringBuilder tbs = new StringBuilder();
        for (String token : new String[]{option.searchType.getQueryParam(), option.color.getQueryParam(),
                option.size.getQueryParam(), option.time.getQueryParam(), option.license.getQueryParam()}) {
            if (!token.isEmpty()) {
                // Empty tokens are skipped, so the tokens A, empty and B give "A,B", with no
                // leading, doubled or trailing comma.
                tbs.append(tbs.length() == 0 ? "" : ",").append(token);
            }
        }
        return tbs.toString();
    }

    static GoogleSearchResult toResult(GoogleSearchApiResponse response) {
        GoogleSearchResult result = new GoogleSearchResult();
        result.id = response.id;
        result.extension = response.ity;
        // Sizes arrive as strings; toInt turns a null or non-numeric value into 0 instead of
        // failing the page.
        result.height = toInt(response.oh);
        result.width = toInt(response.ow);
        result.originalUrl = response.ou;
        result.title = response.pt;
        result.websiteUrl = response.ru;
        result.thumbnailUrl = response.tu;
        // A null thumbnail URL is matched as empty text. When no tbn: id is found, the result id
        // becomes the imageId.
        Matcher matcher = THUMBNAIL_ID.matcher(response.tu == null ? "" : response.tu);
        result.imageId = matcher.find() ? matcher.group(1) : response.id;
        return result;
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String encode(String value) throws IOException {
        // null encodes as the empty string, so a missing part sends "q=" rather than "null".
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }

    /**
     * Fetches pathAndQuery from the search server as text; an answer other than 200 is an error.
     */
    static String get(String pathAndQuery) throws IOException {
        // Read on every request, so setting the property before subscribing is enough to send all
        // calls to another server.
        String base = System.getProperty(BASE_URL_PROPERTY, "https://www.google.com");
        HttpURLConnection connection = (HttpURLConnection) new URL(base + pathAndQuery).openConnection();
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) AppleWebKit/537.36 Chrome/70.0 Mobile Safari/537.36");
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("Search server answered " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // The body is buffered whole in memory and decoded as UTF-8, whatever charset the page
            // declares.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            // In finally, so the connection is released even when the status check throws.
            connection.disconnect();
        }
    }
}
