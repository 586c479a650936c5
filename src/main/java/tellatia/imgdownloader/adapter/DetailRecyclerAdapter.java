/*
 * Shows one search result as a full-width header row above the grid that the base adapter renders,
 * shifting every base position by one. bindHeader loads the original image through Glide, using
 * the thumbnail as a placeholder. The load callbacks set the public flags fullImageLoaded,
 * thumbnailLoaded and loadFinished, which the download handler reads to choose between a wait
 * toast, a failure toast or saving the image. Saving starts DownloadImageIntentService once
 * storage permissions are held and requests them otherwise. A popup menu opens the source page in
 * a Custom Tab or sets the image as wallpaper, posting EventBus events when a permission is
 * missing.
 */
package tellatia.imgdownloader.adapter;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.Toast;

import tellatia.imgdownloader.DownloadImageIntentService;
import tellatia.imgdownloader.GlideApp;
import tellatia.imgdownloader.R;
import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.event.RequestPermissionEvent;
import tellatia.imgdownloader.event.ShareImageButtonEvent;
import tellatia.imgdownloader.util.PermissionUtil;
import tellatia.imgdownloader.util.PreconditionUtil;
import tellatia.imgdownloader.util.SizeUtil;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;

public class DetailRecyclerAdapter extends GoogleSearchResultRecyclerAdapter implements ActivityCompat.OnRequestPermissionsResultCallback {
    private static final String TAG = "DetailRecyclerAdapter";
    private static final int REQUEST_WRITE_STORAGE = 1;
    /**
     * Type of position 0. onCreateViewHolder tests it before delegating, so the base adapter must
     * never return this value, or its rows would be inflated as headers.
     */
    private static final int TYPE_HEADER = 3;

    /**
     * Result shown in the header. The one-argument constructor leaves it null, so it must be
     * assigned before the header is bound or any header action runs.
     */
    public GoogleSearchResult searchResult;

    /**
     * These flags are set only by the Glide callbacks in bindHeader and are never reset here, so a
     * rebind keeps the earlier values until a new load reports. Example: if the original fails but
     * the thumbnail arrived, the flags end as loadFinished true, thumbnailLoaded true,
     * fullImageLoaded false.
     */
    public boolean fullImageLoaded = false;
    public boolean thumbnailLoaded = false;
    public boolean loadFinished = false;

    public DetailRecyclerAdapter(@NonNull Context context) {
        super(context);
    }

    public DetailRecyclerAdapter(@NonNull Context context,
                                 @NonNull GoogleSearchResult searchResult) {
        super(context);
        PreconditionUtil.checkNotNull(searchResult);
        this.searchResult = searchResult;

    }

    /**
     * Ignores requestCode and the permission names and looks only at the first grant result, so a
     * grant of whichever permission comes first starts the download.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // permission was granted, download the image
            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The name is image_search_ plus the current milliseconds, a dot and the result's
            // extension, in the public Downloads folder.
            File outputFile = new File(folder, "image_search_"
                    + System.currentTimeMillis() + "."
                    + searchResult.getExtension());
            // fullImageLoaded tells the service whether the original loaded; it is false when only
            // the thumbnail arrived.
            context.startService(DownloadImageIntentService.createIntent(context, outputFile, searchResult, fullImageLoaded));
        }
    }

    /**
     * Wires the click handlers once, when the holder is created. bindHeader then sizes the image
     * and starts the Glide load each time the header is bound. All handlers read the adapter's
     * shared flags and searchResult, not copies of them.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        ImageView detailImageView;

        LinearLayout downloadLayout;
        LinearLayout shareLayout;
        LinearLayout optionLayout;
        ProgressBar progressBar;
        final DetailRecyclerAdapter adapter;

        public HeaderViewHolder(DetailRecyclerAdapter adapter, final View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.detail_main_image_progressbar);
            detailImageView = itemView.findViewById(R.id.detail_image_view);

            downloadLayout = itemView.findViewById(R.id.layout_download);
            shareLayout = itemView.findViewById(R.id.layout_share);
            optionLayout = itemView.findViewById(R.id.layout_option);
            this.adapter = adapter;

            // The popup is anchored to optionLayout and inflated once per holder;
            // PopupMenuItemListener handles its items.
            PopupMenu popupMenu = new PopupMenu(this.adapter.context, optionLayout);
            popupMenu.getMenuInflater().inflate(R.menu.detail_bottom_menu, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenuItemListener(this, this.adapter));

            // Sharing ignores the load flags and uses whatever drawable the image view currently
            // holds.
            shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareImage(getOuter().context);
                }
            });

            optionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loadFinished) {
                        Toast
                                .makeText(context, R.string.wait_to_download, Toast.LENGTH_SHORT)
                                .show();
                    } else if (thumbnailLoaded || fullImageLoaded) {
                        String[] permissions = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                        if (PermissionUtil.hasPermissions(context, permissions)) {
                            EventBus.getDefault().post(new ShareImageButtonEvent(searchResult, fullImageLoaded));
                        } else {
                            // ask for permission
                            EventBus.getDefault().post(new RequestPermissionEvent(permissions,
                                    R.string.permission_share_button,
                                    RequestPermissionEvent.Num.SHARE));
                        }
                    } else {
                        Toast
                                .makeText(context, R.string.failed_to_download, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });

            // Tapping optionLayout shows the popup menu built above.
            optionLayout.setOnClickListener(new PopupMenuOpenListener(this, this.adapter, popupMenu));

            // There are three outcomes. While loading, a wait toast is shown. Once at least the
            // thumbnail has loaded, the image is saved or permission is requested. If the load
            // finished with neither image, a failure toast is shown.
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!loadFinished) {
                        Toast
                                .makeText(context, R.string.wait_to_download, Toast.LENGTH_SHORT)
                                .show();
                    } else if (thumbnailLoaded || fullImageLoaded) {
                        String[] permissions = {
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        };
                        // Saving needs both write and read storage. Otherwise only write is
                        // requested, with the DOWNLOAD ordinal as the request code, and context
                        // must be an Activity for the cast to succeed.
                        if (PermissionUtil.hasPermissions(context, permissions)) {

                            // save image
                            File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                            File outputFile = new File(folder, "image_search_"
                                    + System.currentTimeMillis() + "."
                                    + searchResult.getExtension());

                            context.startService(DownloadImageIntentService.createIntent(context, outputFile, searchResult, fullImageLoaded));
                        } else {
                            // ask for permission
                            ActivityCompat.requestPermissions((Activity) context,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    RequestPermissionEvent.Num.DOWNLOAD.ordinal());
                        }
                    } else {
                        Toast
                                .makeText(context, R.string.failed_to_download, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
        }

        /**
         * Gives the anonymous share listener the enclosing adapter, whose context it passes to
         * shareImage.
         */
        final DetailRecyclerAdapter getOuter() {
            return DetailRecyclerAdapter.this;
        }

        /**
         * Shows the given popup menu when its anchor view is clicked.
         */
        class PopupMenuOpenListener implements View.OnClickListener {
            final DetailRecyclerAdapter adapter;
            final PopupMenu menu;

            PopupMenuOpenListener(HeaderViewHolder holder, DetailRecyclerAdapter adapter, PopupMenu popupMenu) {
                this.adapter = adapter;
                this.menu = popupMenu;
            }

            @Override
            public void onClick(View v) {
                menu.show();
            }
        }

        class PopupMenuItemListener implements PopupMenu.OnMenuItemClickListener {
            final HeaderViewHolder holder;
            final DetailRecyclerAdapter adapter;

            PopupMenuItemListener(HeaderViewHolder holder, DetailRecyclerAdapter adapter) {
                this.holder = holder;
                this.adapter = adapter;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.detail_menu_open_in_browser: {
                        // Opens the result's web page in a Custom Tab, with slide animations in
                        // both directions and the default share entry. websiteUrl is parsed
                        // exactly as stored.
                        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder()
                                .setShowTitle(true)
                                .setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left)
                                .setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right)
                                .addDefaultShareMenuItem()
                                .build();
                        customTabsIntent.launchUrl(context, Uri.parse(searchResult.websiteUrl));
                        break;
                    }
                    case R.id.detail_menu_set_wallpaper:
                        // With SET_WALLPAPER held, the shown image is applied at once. Otherwise
                        // an event asks the host to request the permission, and no wallpaper is
                        // set in this call. An IOException from setWallpaper is only printed.
                        if (PermissionUtil.hasPermission(context, Manifest.permission.SET_WALLPAPER)) {
                            try {
                                setWallpaper();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            EventBus.getDefault().post(new RequestPermissionEvent(Manifest.permission.SET_WALLPAPER,
                                    R.string.permission_wallpaper,
                                    RequestPermissionEvent.Num.WALLPAPER));
                        }
                        break;
                }
                return true;
            }
        }

        /**
         * Sizes the image view from the screen height, then starts the Glide load whose callbacks
         * drive the shared flags. Finally it makes the row span the whole grid.
         */
        public void bindHeader() {
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            // The height leaves room for the status bar, four action-bar heights and 20 px.
            // Example: a 1920 px screen with a 72 px status bar and a 168 px action bar gives 1920
            // - 72 - 672 - 20 = 1156 px.
            int currentImageHeight = size.y - SizeUtil.getStatusBarHeight(context) - SizeUtil.getActionBarHeight(context) * 4 - 20;
            ViewGroup.LayoutParams detailImageViewLayoutParams = detailImageView.getLayoutParams();
            detailImageViewLayoutParams.height = currentImageHeight;

            // The thumbnail request only sets thumbnailLoaded. loadFinished is set only by the
            // original-image listener, so the download handler keeps showing the wait toast until
            // the original succeeds or fails.
            GlideApp.with(context)
                    .load(searchResult.originalUrl)
                    .thumbnail(GlideApp.with(context)
                            .load(searchResult.thumbnailUrl)
                            .dontAnimate()
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    // Returning false lets Glide go on with its own handling of
                                    // the target.
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    thumbnailLoaded = true;
                                    // Returning false lets Glide still put the thumbnail into the
                                    // view.
                                    return false;
                                }
                            })
                    )
                    .priority(Priority.HIGH)
                    .dontAnimate()
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // A failure also ends the wait: loadFinished becomes true while
                            // fullImageLoaded stays false, so a download falls back to the
                            // thumbnail if it arrived.
                            progressBar.setVisibility(View.INVISIBLE);
                            loadFinished = true;
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target, DataSource dataSource,
                                                       boolean isFirstResource) {
                            progressBar.setVisibility(View.INVISIBLE);
                            fullImageLoaded = true;
                            loadFinished = true;
                            return false;
                        }
                    })
                    .into(detailImageView);


            StaggeredGridLayoutManager.LayoutParams layoutParams = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Full span stretches the header across every column of the staggered grid instead of
            // one cell.
            layoutParams.setFullSpan(true);
            itemView.setLayoutParams(layoutParams);
        }

        /**
         * Writes the drawable on screen as a PNG to shareImage.png in the external cache,
         * overwriting the previous share, and offers it through a chooser as a FileProvider
         * content URI. A non-bitmap drawable, a missing cache directory or an unknown provider
         * authority throws; every exception is only printed.
         */
        public void shareImage(Context context) {
            try {
                Drawable drawable = detailImageView.getDrawable();
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

                File file = new File(context.getExternalCacheDir(), "shareImage.png");
                FileOutputStream fOut = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                fOut.flush();
                fOut.close();
                file.setReadable(true, false);
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                // The authority must match a FileProvider declared for the app, or getUriForFile
                // throws IllegalArgumentException.
                Uri contentUri = FileProvider
                        .getUriForFile(context,
                                "tellatia.imgdownloader.provider",
                                file);
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);

                intent.setType("image/png");
                context.startActivity(Intent.createChooser(intent, "Share image via"));
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Only a BitmapDrawable can become the wallpaper; any other drawable, none, or a failure
         * from setBitmap in the first branch shows no_wallpaper_changed.
         */
        public void setWallpaper() throws IOException {
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
            Log.e(TAG, "instance = " + wallpaperManager);
            Log.e(TAG, "detailImageView.getDrawable() = " + detailImageView.getDrawable());
            if (detailImageView.getDrawable() instanceof BitmapDrawable) {
                // getCurrent on a BitmapDrawable returns the drawable itself, so this cast holds
                // once the instanceof test has passed.
                Bitmap bitmap = ((BitmapDrawable) detailImageView.getDrawable().getCurrent()).getBitmap();
                Log.e(TAG, "bitmap = " + bitmap);
                try {
                    wallpaperManager.setBitmap(bitmap);
                    Toast
                            .makeText(context, R.string.wallpaper_changed, Toast.LENGTH_LONG)
                            .show();
                } catch (Throwable ex) {
                    Toast
                            .makeText(context, R.string.no_wallpaper_changed, Toast.LENGTH_LONG)
                            .show();
                }
            } else if (detailImageView.getDrawable() instanceof BitmapDrawable) {
                wallpaperManager.setBitmap(((BitmapDrawable) detailImageView.getDrawable()).getBitmap());
                Toast
                        .makeText(context, R.string.wallpaper_changed, Toast.LENGTH_LONG)
                        .show();
            } else {
                Toast
                        .makeText(context, R.string.no_wallpaper_changed, Toast.LENGTH_LONG)
                        .show();
            }
            Log.e(TAG, "cuoi ngoai if = ");
        }
    }

    /**
     * Header rows inflate detail_header without attaching it to the parent; every other view type
     * is built by the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new HeaderViewHolder(this, LayoutInflater.from(context)
                    .inflate(R.layout.detail_header, parent, false));
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * Position 0 is always the header. Each later position maps to the base adapter one slot
     * earlier; for example, position 3 asks the base for the type of its item 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_HEADER;
        } else {
            return super.getItemViewType(position - 1);
        }
    }

    /**
     * Adds one row for the header, so an empty base list still shows a single row.
     */
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }

    /**
     * The branch is chosen by holder class, not position. Other holders are bound at position - 1;
     * for example, row 1 binds base item 0.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailRecyclerAdapter.HeaderViewHolder) {
            ((HeaderViewHolder) holder).bindHeader();
        } else {
            super.onBindViewHolder(holder, position - 1);
        }
    }
}
