package tellatia.imgdownloader;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import tellatia.imgdownloader.api.GoogleImageSearchApi;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import searchserver.ImageSearchServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: images they make, the stand-in search server on them, and waiting for
 * work on other threads while the main looper runs.
 */
public class TestSupport {

    /** A new folder under target/, which the build cleans. */
    public static File newFolder(String name) throws IOException {
        return Files.createTempDirectory(Paths.get("target"), name).toFile();
    }

    /** Writes a solid w x h image; the type follows the name's extension (png, jpg or gif). */
    public static File writeImage(File folder, String name, int w, int h) throws IOException {
        folder.mkdirs();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                image.setRGB(x, y, new Color(40 + x % 200, 90, 160).getRGB());
            }
        }
        File file = new File(folder, name);
        ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
        return file;
    }

    /** Starts the stand-in on folder and points the app's search API at it. */
    public static ImageSearchServer startServer(File folder) throws IOException {
        ImageSearchServer server = new ImageSearchServer(folder);
        System.setProperty(GoogleImageSearchApi.BASE_URL_PROPERTY, server.start());
        return server;
    }

    /** FileProvider keeps an authority's folders for the process; each test has a cache folder of its own. */
    public static void forgetFileProviderFolders() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until condition holds, for at most ten seconds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("Timed out waiting");
    }
}
