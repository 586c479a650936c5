/*
 * Starts the home activity with storage read already granted and drives it by clicks on the search
 * button, the menu and each drawer row, checking which activity it starts next. The last test
 * builds every activity from its own createIntent and runs it through creation and teardown, using
 * a local search server and a result whose URLs point at that server.
 */
package tellatia.imgdownloader;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import tellatia.imgdownloader.activity.Detail2Activity;
import tellatia.imgdownloader.activity.DownloadImageNewActivity;
import tellatia.imgdownloader.activity.Main2Activity;
import tellatia.imgdownloader.activity.OneImageActivity;
import tellatia.imgdownloader.activity.Search2Activity;
import tellatia.imgdownloader.activity.SearchHistory2Activity;
import tellatia.imgdownloader.activity.SearchOptionActivity;
import tellatia.imgdownloader.activity.SettingsActivity;
import tellatia.imgdownloader.api.GoogleImageSearchApi;
import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.search.SearchOption;

import java.time.Duration;
import java.util.ArrayList;

import searchserver.ImageSearchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private Main2Activity home;

    @Before
    public void grantStorageAndStart() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        home = Robolectric.buildActivity(Main2Activity.class).setup().get();
    }

    @Test
    public void searchImageOpensSearchWithTheQueryAndRefusesAnEmptyBox() {
        home.findViewById(R.id.img_search).performClick();
        // An empty box only gives a toast and starts no activity.
        assertEquals("Text Empty!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        ((EditText) home.findViewById(R.id.edt_search)).setText("red cat");
        home.findViewById(R.id.img_search).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Search2Activity.class.getName(), started.getComponent().getClassName());
        // The query travels inside the serialized SearchOption under the search_option extra.
        assertEquals("red cat", ((SearchOption) started.getSerializableExtra("search_option")).query);
    }

    @Test
    public void menuOpensTheDrawerWhoseRowsOpenTheirScreens() {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout_main);
        home.findViewById(R.id.img_menu).performClick();
        // Sixty 16 ms frames, about one second, step the drawer animation: computeScroll advances
        // its scroller and idleFor runs the main looper for each frame.
        for (int frame = 0; frame < 60; frame++) {
            drawer.computeScroll();
            shadowOf(home.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        assertTrue(drawer.isDrawerOpen(home.findViewById(R.id.leftDrawer)));

        // rows and screens pair by index, so a click on each row must start the screen at the same
        // index.
        int[] rows = {R.id.layout_download_image, R.id.layout_history, R.id.layout_settings};
        Class<?>[] screens = {DownloadImageNewActivity.class, SearchHistory2Activity.class, SettingsActivity.class};
        for (int i = 0; i < rows.length; i++) {
            home.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void everyActivityOpensFromItsCreateIntent() throws Exception {
        ImageSearchServer server = TestSupport.startServer(TestSupport.newFolder("images"));
        SearchOption option = new SearchOption(home);
        option.query = "cat";
        GoogleSearchResult result = new GoogleSearchResult();
        result.title = "cat";
        // Built from the base URL property, which must already be set when this line runs.
        result.originalUrl = result.thumbnailUrl = System.getProperty(GoogleImageSearchApi.BASE_URL_PROPERTY) + "/images/cat.png";
        ArrayList<GoogleSearchResult> results = new ArrayList<>();
        results.add(result);
        Intent[] intents = {
                Search2Activity.createIntent(home, option),
                SearchOptionActivity.createIntent(home, option),
                Detail2Activity.createIntent(home, results, 0, option),
                OneImageActivity.createIntent(home, "file:///none.png", true),
                SearchHistory2Activity.createIntent(home),
                DownloadImageNewActivity.createIntent(home),
                SettingsActivity.createIntent(home),
        };
        for (Intent intent : intents) {
            // Each screen goes through setup, pause, stop and destroy, and an exception in any of
            // these fails the test.
            Robolectric.buildActivity(loadActivity(intent), intent).setup().pause().stop().destroy();
        }
        server.stop();
    }

    private static Class<? extends Activity> loadActivity(Intent intent) {
        try {
            // Loads the class named by the intent's component, so a wrong name in a createIntent
            // fails here with an AssertionError.
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
