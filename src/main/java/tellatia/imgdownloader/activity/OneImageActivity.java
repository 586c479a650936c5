/*
 * Shows one image from a URL in a zoomable PhotoView loaded by Glide, with a toolbar whose
 * navigation button finishes the screen. createIntent passes the URL and a flag. When the flag is
 * set, the toolbar gets a menu for sharing the shown image and for setting it as wallpaper. Both
 * actions read the bitmap the PhotoView currently displays, so they need a BitmapDrawable there.
 * After loading, oversized bitmaps switch the view to a software layer.
 */
package tellatia.imgdownloader.activity;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import tellatia.imgdownloader.GlideApp;
import tellatia.imgdownloader.R;
import tellatia.imgdownloader.ads.AdvertiseBuilder;
import tellatia.imgdownloader.util.PreconditionUtil;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.x699.portgas.sessions.ActivitySession;

import java.io.File;
import java.io.FileOutputStream;

import uk.co.senab.photoview.PhotoView;

public class OneImageActivity extends BaseActivity {
    PhotoView photoView;
    String imageUrl;
    Toolbar mToolbar;
    /**
     * Read from the intent in onCreate, before the menu is built, and decides whether
     * onCreateOptionsMenu adds any items.
     */
    private boolean showOptionMenus;

    @Override public void onResume() {
        super.onResume();
        ActivitySession.resume();
    }

    @Override public void onPause() {
        super.onPause();
        ActivitySession.pause();
    }

    @Override public void onDestroy() {
        ActivitySession.destroy();
        super.onDestroy();
    }

    /**
     * Writes the displayed bitmap as a PNG named shareImage.png in the external cache directory,
     * replacing the previous one, and opens a share chooser for it. Any failure, such as a
     * drawable that is not a BitmapDrawable or a write error, is printed and swallowed, so the
     * user sees nothing. The quality argument has no effect for PNG, which is lossless.
     */
    public void shareImage(Context context) {
        try {
            Bitmap bmImage = ((BitmapDrawable) photoView.getDrawable()).getBitmap();
            File outputFile = new File(context.getExternalCacheDir(), "shareImage.png");
            FileOutputStream outputStream = new FileOutputStream(outputFile);
            bmImage.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            outputFile.setReadable(true, false);
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(outputFile));
            // This putExtra uses the same key as the line before and replaces it, so receivers get
            // a content URI for the provider authority, which must match a FileProvider declared
            // for the app.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "tellatia.imgdownloader.provider", outputFile));
            intent.setType("image/png");
            context.startActivity(Intent.createChooser(intent, "Share image via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_image);
        AdvertiseBuilder.show(this);
        photoView = findViewById(R.id.photoview);
        mToolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        // The toolbar becomes the action bar, showing an up arrow and no title; its navigation
        // click is wired below to finish the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OneImageActivity.this.finish();
            }
        });
        mToolbar.setTitleTextColor(Color.WHITE);
        mToolbar.setSubtitleTextColor(Color.WHITE);
        imageUrl = getIntent().getStringExtra("image_url");
        showOptionMenus = getIntent().getBooleanExtra("show_option_menus", false);
        // The placeholder shows until the image arrives; the listener only inspects the result.
        GlideApp.with(this).load(imageUrl).placeholder(R.drawable.dummy_image).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide go on with its normal failure handling.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof BitmapDrawable) {
                    Bitmap imageBitmap = ((BitmapDrawable) resource).getBitmap();
                    int width  = imageBitmap.getWidth();
                    int height = imageBitmap.getHeight();

                    // Very large bitmaps can exceed the hardware texture limit, so render in software
                    if (width > 4096 || height > 4096) {
                        photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    }
                }
                // Returning false lets Glide still set the drawable into photoView; for example a
                // 5000x3000 bitmap switches to software rendering before it is shown, while a
                // 4096x4096 one does not.
                return false;
            }
        }).into(photoView);
    }

    /**
     * The URL must be non-null; showOptionMenus decides whether the share and wallpaper menu items
     * appear.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull String url, boolean showOptionMenus) {
        PreconditionUtil.checkNotNull(context);
        PreconditionUtil.checkNotNull(url);
        Intent intent = new Intent(context, OneImageActivity.class);
        intent.putExtra("image_url",   url);
        intent.putExtra("show_option_menus", showOptionMenus);
        return intent;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Items are inflated into the toolbar's own menu, not the menu argument, and each gets its
        // own click listener; returning true with the flag off leaves the toolbar without items.
        super.onCreateOptionsMenu(menu);
        if (showOptionMenus) {
            mToolbar.inflateMenu(R.menu.one_image_activity_toolbar_menu);
            mToolbar
                    .getMenu()
                    .findItem(R.id.menu_share)
                    .setOnMenuItemClickListener(
                            new MenuItem.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    shareImage(OneImageActivity.this);
                                    // Returning false leaves the click unconsumed for further
                                    // handling.
                                    return false;
                                }
                            });
            MenuItem setWallpaper = mToolbar.getMenu().findItem(R.id.menu_set_wallpaper);
            setWallpaper.setOnMenuItemClickListener(new WallpaperClickListener(this));
        }
        return true;
    }

    /**
     * Builds a white-tinted copy of the back icon; mutate detaches the drawable's state so the
     * tint does not reach other drawables from the same resource.
     */
    private Drawable createBackIcon() {
        Drawable drawable = getResources().getDrawable(R.drawable.ic_back);
        Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        if (drawable != null && wrappedDrawable != null) {
            drawable.mutate();
            DrawableCompat.setTint(wrappedDrawable, Color.WHITE);
        }
        return wrappedDrawable;
    }

    /**
     * Sets the displayed bitmap as the system wallpaper and reports success or failure in a toast.
     * Failure covers both a drawable that is not a BitmapDrawable and any Throwable from
     * setBitmap, including IO errors and out-of-memory.
     */
    class WallpaperClickListener implements MenuItem.OnMenuItemClickListener {

        private OneImageActivity activity;

        WallpaperClickListener(OneImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
            Drawable drawable = photoView.getDrawable();
            if (drawable instanceof BitmapDrawable) {
                try {
                    wallpaperManager.setBitmap(((BitmapDrawable)drawable).getBitmap());
                    Toast.makeText(activity, R.string.wallpaper_changed, Toast.LENGTH_LONG).show();
                } catch (Throwable throwable) {
                    Toast.makeText(activity, R.string.no_wallpaper_changed, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(activity, R.string.no_wallpaper_changed, Toast.LENGTH_LONG).show();
            }
            return false;
        }
    }

    class ShareClickListener implements MenuItem.OnMenuItemClickListener {

        private OneImageActivity activity;

        ShareClickListener(OneImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            Uri uri = Uri.parse(imageUrl);
            ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(activity);
            builder.setStream(uri);
            builder.setType("image/*");
            builder.startChooser();
            return false;
        }
    }
}
