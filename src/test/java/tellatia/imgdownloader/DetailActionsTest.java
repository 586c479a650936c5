/*
 * Drives the detail screen against a local ImageSearchServer: openDetail searches for "fox"
 * through the real GoogleImageSearchApi, opens Detail2Activity on the results and keeps its header
 * row. The server holds every /images request on a latch, so each test starts before the image has
 * loaded and calls waitForImage to release it. stopServer also releases the latch, so no handler
 * is left blocked. The tests click header buttons and check the toasts, permission requests,
 * started services and activities, and written files.
 */
package tellatia.imgdownloader;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import tellatia.imgdownloader.activity.Detail2Activity;
import tellatia.imgdownloader.adapter.DetailRecyclerAdapter;
import tellatia.imgdownloader.api.GoogleImageSearchApi;
import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.search.SearchOption;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import searchserver.ImageSearchServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail header's download, share and option buttons, on images served by the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActionsTest {

    /**
     * Both storage permissions, in the order they are passed back to onRequestPermissionsResult
     * along with two grant results.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    private final Application app = RuntimeEnvironment.getApplication();
    private File folder;
    private ImageSearchServer server;
    private Detail2Activity detail;
    private DetailRecyclerAdapter adapter;
    private View header;
    /**
     * Count 1: a single countDown releases every waiting and later image request.
     */
    private final CountDownLatch imagesServed = new CountDownLatch(1);

    @Before
    public void openDetail() throws Exception {
        folder = TestSupport.newFolder("images");
        // The only image in the folder; the download test compares the saved bytes against this
        // file.
        TestSupport.writeImage(folder, "red_fox.png", 80, 60);
        server = new ImageSearchServer(folder) {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // Only image bodies wait; search pages are answered at once, so the blocking
                // search in openDetail cannot hang.
                if (exchange.getRequestURI().getPath().startsWith("/images")) {
                    try {
                        imagesServed.await();
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
                super.handle(exchange);
            }
        };
        // Must be set before searchImages is subscribed, since get reads the property on each
        // request.
        System.setProperty(GoogleImageSearchApi.BASE_URL_PROPERTY, server.start());
        SearchOption option = new SearchOption(app);
        option.query = "fox";
        // blockingFirst runs the fetch on the test thread and returns the page 1 results.
        ArrayList<GoogleSearchResult> results = new ArrayList<>(GoogleImageSearchApi.searchImages(option, 1).blockingFirst());
        detail = Robolectric.buildActivity(Detail2Activity.class, Detail2Activity.createIntent(app, results, 0, option)).setup().visible().get();
        RecyclerView recycler = detail.findViewById(R.id.detail_recyclerview);
        adapter = (DetailRecyclerAdapter) recycler.getAdapter();
        // The detail list's first child is the header holding the download, share and option
        // buttons.
        header = recycler.getChildAt(0);
    }

    @After
    public void stopServer() {
        // Opening the latch first lets any held image handler finish before the server stops.
        imagesServed.countDown();
        server.stop();
    }

    /** Lets the stand-in answer image requests, which it holds until then. */
    private void waitForImage() throws Exception {
        imagesServed.countDown();
        // Polls until the adapter marks its image as loaded.
        TestSupport.waitUntil(() -> adapter.loadFinished);
    }

    @Test
    public void downloadWaitsForTheImageThenSavesItOnceStorageIsGranted() throws Exception {
        header.findViewById(R.id.layout_download).performClick();
        assertEquals(app.getString(R.string.wait_to_download), ShadowToast.getTextOfLatestToast());
        waitForImage();

        header.findViewById(R.id.layout_download).performClick();
        // The first click after loading asks for storage permission, with write first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(STORAGE);
        // The test delivers the grant by calling the activity's callback directly.
        detail.onRequestPermissionsResult(shadowOf(detail).getLastRequestedPermission().requestCode, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permission_download), ShadowToast.getTextOfLatestToast());
        Intent download = shadowOf(app).getNextStartedService();
        assertNotNull(download);

        DownloadImageIntentService service = Robolectric.buildIntentService(DownloadImageIntentService.class, download).create().get();
        // Runs onHandleIntent on its own thread, as the service's worker would, and waitUntil
        // polls until that thread ends.
        Thread worker = new Thread(() -> service.onHandleIntent(download));
        worker.start();
        TestSupport.waitUntil(() -> !worker.isAlive());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).listFiles();
        assertEquals(1, saved.length);
        // image_search_ plus digits, with the .png extension of the served image.
        assertTrue(saved[0].getName().matches("image_search_\\d+\\.png"));
        assertArrayEquals(Files.readAllBytes(new File(folder, "red_fox.png").toPath()), Files.readAllBytes(saved[0].toPath()));

        header.findViewById(R.id.layout_download).performClick();
        // With storage now granted, another click starts the download service again.
        assertNotNull(shadowOf(app).getNextStartedService());

        // A dead link is a failed download, not a crash.
        GoogleSearchResult gone = adapter.searchResult;
        // Pointing originalUrl at a file the server does not have makes this download fail.
        gone.originalUrl = gone.originalUrl.replace("red_fox", "gone");
        Intent failing = DownloadImageIntentService.createIntent(app, new File(saved[0].getParentFile(), "gone.png"), gone, true);
        Throwable[] thrown = new Throwable[1];
        Thread failingWorker = new Thread(() -> service.onHandleIntent(failing));
        // Catches any exception that escapes onHandleIntent; there must be none.
        failingWorker.setUncaughtExceptionHandler((thread, e) -> thrown[0] = e);
        failingWorker.start();
        TestSupport.waitUntil(() -> !failingWorker.isAlive());
        assertNull(thrown[0]);
        // Still one file: the failed download leaves no gone.png behind.
        assertEquals(1, saved[0].getParentFile().listFiles().length);
    }

    @Test
    public void shareWritesTheImageAndOffersItThroughTheFileProvider() throws Exception {
        TestSupport.forgetFileProviderFolders();
        waitForImage();
        header.findViewById(R.id.layout_share).performClick();
        // Sharing writes shareImage.png into the external cache before starting the chooser.
        assertTrue(new File(app.getExternalCacheDir(), "shareImage.png").length() > 0);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is the provider's content Uri for that file, under the shared_images path.
        assertEquals("content://tellatia.imgdownloader.provider/shared_images/shareImage.png", stream.toString());
    }

    @Test
    public void optionOpensThePopupWithBrowserAndWallpaper() throws Exception {
        waitForImage();
        header.findViewById(R.id.layout_option).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());

        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.detail_menu_open_in_browser));
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(adapter.searchResult.websiteUrl, browser.getDataString());
        // The Custom Tabs session extra shows the page opens in a custom tab rather than through a
        // bare VIEW intent.
        assertTrue(browser.hasExtra("android.support.customtabs.extra.SESSION"));

        shadowOf(app).denyPermissions(Manifest.permission.SET_WALLPAPER);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.detail_menu_set_wallpaper));
        int code = shadowOf(detail).getLastRequestedPermission().requestCode;
        String[] wallpaper = {Manifest.permission.SET_WALLPAPER};
        // An empty result array gives the failure toast.
        detail.onRequestPermissionsResult(code, wallpaper, new int[0]);
        assertEquals("Operation failed", ShadowToast.getTextOfLatestToast());
        // A granted result shows the permission_wallpaper toast; the wallpaper itself changes only
        // on a click made while the permission is held.
        detail.onRequestPermissionsResult(code, wallpaper, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permission_wallpaper), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.SET_WALLPAPER);
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.detail_menu_set_wallpaper));
        assertEquals(app.getString(R.string.wallpaper_changed), ShadowToast.getTextOfLatestToast());
    }
}
