/*
 * Fetches completions for text through GoogleImageSearchApi.get, so it shares that method's
 * base-URL property and its treatment of any status other than 200 as an error. It emits the
 * strings of the answer's second element, and only fetches when subscribed.
 */
package tellatia.imgdownloader.api;

import org.json.JSONArray;
import org.json.JSONException;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Query completions from the search server, which answers [text, [completion, ...]].
 */
public class GoogleSuggestApi {

    public static Observable<List<String>> suggest(final String text) {
        return Observable.fromCallable(new Callable<List<String>>() {
            @Override
            public List<String> call() throws IOException, JSONException {
                // getJSONArray(1) skips the echoed text. An answer of any other shape throws
                // JSONException, which reaches subscribers as an error.
                JSONArray completions = new JSONArray(GoogleImageSearchApi.get(
                        "/complete/search?client=firefox&q=" + GoogleImageSearchApi.encode(text))).getJSONArray(1);
                List<String> suggestions = new ArrayList<>();
                for (int i = 0; i < completions.length(); i++) {
                    suggestions.add(completions.getString(i));
                }
                return suggestions;
            }
        });
    }
}
