/*
 * Packs a target file, a search result and an original-or-thumbnail flag into an Intent, and on
 * the IntentService worker thread unpacks them again and hands them to ImageUtil.downloadImage.
 * createIntent and onHandleIntent must agree on the three extra keys. An IOException from the
 * download is printed, not rethrown, so a failed download leaves the service running.
 */
package tellatia.imgdownloader;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.util.ImageUtil;

import java.io.File;
import java.io.IOException;

/**
 * Saves one search result's image to a file, off the main thread.
 */
public class DownloadImageIntentService extends IntentService {

    /**
     * Keys shared by createIntent and onHandleIntent; changing one on only one side makes the
     * reader get null for the file or result, or true for the flag.
     */
    private static final String EXTRA_FILE = "file";
    private static final String EXTRA_RESULT = "google_search_result";
    private static final String EXTRA_IS_ORIGINAL = "is_original";

    public DownloadImageIntentService() {
        super("DownloadImageIntentService");
    }

    /**
     * isOriginal saves the full image, otherwise the thumbnail.
     */
    public static Intent createIntent(Context context, File file, GoogleSearchResult result, boolean isOriginal) {
        Intent intent = new Intent(context, DownloadImageIntentService.class);
        intent.putExtra(EXTRA_FILE, file);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_IS_ORIGINAL, isOriginal);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // A missing is_original extra falls back to true, so the full image is saved rather
            // than the thumbnail.
            ImageUtil.downloadImage(this,
                    (File) intent.getSerializableExtra(EXTRA_FILE),
                    (GoogleSearchResult) intent.getSerializableExtra(EXTRA_RESULT),
                    intent.getBooleanExtra(EXTRA_IS_ORIGINAL, true));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
