/*
 * Drives the downloads grid, the single-image viewer, the search-history list and the settings
 * screen under Robolectric. Each test reads its result from widget state, recorded activity
 * starts, toasts and stored preferences. The downloads tests write real image files into the
 * emulated public Downloads folder, and grant or withhold the storage permission through the
 * application shadow. Background image loads are awaited by idling the main looper until a view
 * changes. The history and settings tests seed SearchHistoryPreferences directly, then check both
 * the adapter's list and what is stored.
 */
package tellatia.imgdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceFragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import tellatia.imgdownloader.activity.DownloadImageNewActivity;
import tellatia.imgdownloader.activity.Main2Activity;
import tellatia.imgdownloader.activity.OneImageActivity;
import tellatia.imgdownloader.activity.Search2Activity;
import tellatia.imgdownloader.activity.SearchHistory2Activity;
import tellatia.imgdownloader.activity.SettingsActivity;
import tellatia.imgdownloader.adapter.HistoryRecyclerViewAdapter;
import tellatia.imgdownloader.search.SearchOption;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import uk.co.senab.photoview.PhotoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The downloads, one-image, history and settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * The Robolectric application: its shadow grants permissions and records starts, and its
     * context reads the preferences that the screens write.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Emulated public Downloads folder; writeImage creates it when it is missing, and both
     * downloads screens list image files from it.
     */
    private final File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

    private static String openedImage(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OneImageActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("image_url");
    }

    @Test
    public void downloadsAskForStorageThenListImagesInTwoColumnsThatOpenOneImage() throws Exception {
        // Both images exist before either screen starts, so any listing after the grant must show
        // exactly these two.
        TestSupport.writeImage(downloads, "a.png", 30, 30);
        TestSupport.writeImage(downloads, "b.jpg", 30, 30);
        // Both screens are set up while the permission is still missing, so each should ask for it
        // rather than list files.
        DownloadImageNewActivity activity = Robolectric.buildActivity(DownloadImageNewActivity.class).setup().get();
        Main2Activity home = Robolectric.buildActivity(Main2Activity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.recyclerview);
        assertEquals(0, grid.getAdapter().getItemCount());
        // 232 is the request code the activity asked with, and the results below must carry the
        // same code.
        assertEquals(232, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // An empty grant array, as Android delivers for an interrupted request, must leave the
        // grid empty.
        activity.onRequestPermissionsResult(232, storage, new int[0]);
        assertEquals(0, grid.getAdapter().getItemCount());

        // The shadow grant makes later permission checks pass, in addition to the GRANTED entry in
        // the result array.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(232, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Main2Activity gets the same result, so its own download list loads too.
        home.onRequestPermissionsResult(232, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        // Runs the posted work that fills both lists.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(0).performClick();
        assertEquals("file://" + new File(downloads, "b.jpg").getAbsolutePath(), openedImage(activity));

        ((RecyclerView) home.findViewById(R.id.recycler_downloadList)).getChildAt(1).performClick();
        assertEquals("file://" + new File(downloads, "a.png").getAbsolutePath(), openedImage(home));
    }

    /**
     * NATIVE graphics mode makes bitmaps really decode, so c.png and b.png load while a.png fails.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCellTurnedToAnUnreadableFileKeepsThePlaceholder() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        TestSupport.writeImage(downloads, "c.png", 30, 30);
        TestSupport.writeImage(downloads, "b.png", 30, 30);
        // a.png holds three bytes that are not an image.
        Files.write(new File(downloads, "a.png").toPath(), new byte[]{1, 2, 3});
        assertPlaceholderStays(Robolectric.buildActivity(DownloadImageNewActivity.class).setup().visible().get().findViewById(R.id.recyclerview));
        assertPlaceholderStays(Robolectric.buildActivity(Main2Activity.class).setup().visible().get().findViewById(R.id.recycler_downloadList));
    }

    /** Binds the cell of c.png to a.png while c.png still loads, then lets b.png's load finish. */
    private static void assertPlaceholderStays(RecyclerView grid) throws Exception {
        // Position 0 shows c.png, and its load is still running when the cell is rebound to
        // position 2 (a.png).
        RecyclerView.ViewHolder cell = grid.findViewHolderForAdapterPosition(0);
        grid.getAdapter().onBindViewHolder(cell, 2);
        // Straight after the rebind the cell shows the placeholder; this exact instance must
        // survive.
        Drawable placeholder = ((ImageView) cell.itemView).getDrawable();
        // Once b.png shows in the second cell, the decode work is known to have run.
        TestSupport.waitUntil(() -> ((ImageView) grid.getChildAt(1)).getDrawable() != null);
        // Extra time for c.png's outdated load and a.png's failing load to finish on their own
        // threads.
        Thread.sleep(300);
        shadowOf(grid.getContext().getMainLooper()).idle();
        // The same instance: neither the late c.png bitmap nor the failed a.png load replaced the
        // placeholder.
        assertSame(placeholder, ((ImageView) cell.itemView).getDrawable());
    }

    @Test
    public void oneImageShowsTheFileSharesItSetsItAsWallpaperAndGoesBack() throws Exception {
        // Without this, FileProvider would resolve paths against a cache folder from an earlier
        // test instead of this test's folder.
        TestSupport.forgetFileProviderFolders();
        File image = TestSupport.writeImage(downloads, "c.png", 50, 40);
        OneImageActivity activity = Robolectric.buildActivity(OneImageActivity.class,
                OneImageActivity.createIntent(app, Uri.fromFile(image).toString(), true)).setup().visible().get();
        PhotoView photo = activity.findViewById(R.id.photoview);
        // The decode runs off the main thread; this waits until its bitmap is shown.
        TestSupport.waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        Toolbar toolbar = activity.findViewById(R.id.tool_bar);

        // Share writes shareImage.png into the external cache and starts a chooser that wraps the
        // send intent.
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        assertTrue(new File(app.getExternalCacheDir(), "shareImage.png").length() > 0);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://tellatia.imgdownloader.provider/shared_images/shareImage.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        toolbar.getMenu().performIdentifierAction(R.id.menu_set_wallpaper, 0);
        assertEquals(app.getString(R.string.wallpaper_changed), ShadowToast.getTextOfLatestToast());

        // The toolbar's navigation button is its ImageButton child, and clicking it must finish
        // the screen.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyListsNewestFirstSearchesATapAndDeletesARow() {
        for (String query : new String[]{"apple", "banana", "cherry"}) {
            SearchHistoryPreferences.addHistory(app, query);
        }
        SearchHistory2Activity activity = Robolectric.buildActivity(SearchHistory2Activity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        HistoryRecyclerViewAdapter adapter = (HistoryRecyclerViewAdapter) list.getAdapter();
        // The adapter lists the stored queries newest first.
        assertEquals(Arrays.asList("cherry", "banana", "apple"), adapter.items);

        // The adapter gives each row's text the id of its position.
        list.getChildAt(1).findViewById(1).performClick();
        // Tapping a row's text starts Search2Activity with a SearchOption whose query is that
        // row's text.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Search2Activity.class.getName(), search.getComponent().getClassName());
        assertEquals("banana", ((SearchOption) search.getSerializableExtra("search_option")).query);

        list.getChildAt(0).findViewById(R.id.imagebutton_delete_history).performClick();
        assertEquals(Arrays.asList("banana", "apple"), adapter.items);
        // Storage keeps the oldest entry first, so the remaining pair reads apple, banana.
        assertEquals(Arrays.asList("apple", "banana"), SearchHistoryPreferences.getSearchHistory(app));
    }

    @Test
    public void settingsSwitchesChangeWhatTheAppReadsAndDeleteAllEmptiesHistory() {
        SearchHistoryPreferences.addHistory(app, "apple");
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content_wrapper_layout);
        ListView list = fragment.getView().findViewById(android.R.id.list);
        // Lays out the list so that its first three children exist for the clicks below.
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(SettingsPreferences.isSafeSearchEnabled(app) && SettingsPreferences.isSaveSearchHistoryEnabled(app));

        // Clicking rows 0 to 2 in turn switches off both settings and runs delete-all, as the
        // assertions below check.
        for (int position = 0; position < 3; position++) {
            list.performItemClick(list.getChildAt(position), position, position);
        }
        assertFalse(SettingsPreferences.isSafeSearchEnabled(app));
        // A SearchOption built now picks up the switched-off safe-search setting.
        assertFalse(new SearchOption(app).safeSearchEnabled);
        assertFalse(SettingsPreferences.isSaveSearchHistoryEnabled(app));
        assertTrue(SearchHistoryPreferences.getSearchHistory(app).isEmpty());
        assertEquals(app.getString(R.string.deleted_all_of_the_search_histories), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.img_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
