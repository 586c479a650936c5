/*
 * Seeds the downloads folder and the search history, finds the launcher activity through the
 * package manager instead of naming it, then starts it and checks its history and
 * downloaded-images lists. It then waits for the thumbnails to load and draws the window with
 * native graphics into target/main2-screenshot.png.
 */
package tellatia.imgdownloader;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import tellatia.imgdownloader.adapter.DownloadedImagesRecyclerAdapter;
import tellatia.imgdownloader.adapter.HistoryRecyclerViewAdapter;

import java.io.File;
import java.io.FileOutputStream;

import searchserver.ImageSearchServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the launcher intent opens the home screen, whose picture it leaves in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LauncherTest {

    @Test
    public void launcherOpensHomeWithHistoryAndDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ImageSearchServer server = TestSupport.startServer(TestSupport.newFolder("images"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Written in the order a, c, b, so the order asserted below, c first and a last, is not
        // simply the order of writing.
        for (String name : new String[]{"a_cat.jpg", "c_dog.png", "b_bird.gif"}) {
            TestSupport.writeImage(downloads, name, 60, 40);
        }
        // Not an image: the downloads list leaves it out and shows three items, not four.
        new File(downloads, "notes.txt").createNewFile();
        for (int i = 1; i <= 7; i++) {
            SearchHistoryPreferences.addHistory(app, "query " + i);
        }

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> main = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launcher).setup().visible().get();

        RecyclerView history = activity.findViewById(R.id.recycler_history);
        // Seven saved, six shown, and query 7, added last, comes first, so the stored oldest-first
        // array is shown newest first.
        assertEquals(6, history.getAdapter().getItemCount());
        assertEquals("query 7", ((HistoryRecyclerViewAdapter) history.getAdapter()).items.get(0));
        RecyclerView downloaded = activity.findViewById(R.id.recycler_downloadList);
        DownloadedImagesRecyclerAdapter adapter = (DownloadedImagesRecyclerAdapter) downloaded.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals("c_dog.png", adapter.files.get(0).getName());
        assertEquals("a_cat.jpg", adapter.files.get(2).getName());

        View root = activity.getWindow().getDecorView();
        // Waits until all three cells exist and the third has its drawable, so the picture shows
        // loaded thumbnails.
        TestSupport.waitUntil(() -> downloaded.getChildCount() == 3
                && ((ImageView) downloaded.getChildAt(2)).getDrawable() != null);
        // Sized to the decor view, which has a size because the activity was made visible;
        // GraphicsMode NATIVE makes the draw produce real pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        File png = new File("target/main2-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        server.stop();
    }
}
