/*
 * Lists image files from the public Downloads folder in a two-column grid, under an ad banner and
 * a back button that finishes the screen. If read-storage permission is already held, onCreate
 * reads the folder at once. Otherwise it asks with request code 232, and
 * onRequestPermissionsResult loads the folder once every result is granted. Loading keeps .jpg,
 * .png and .gif names, sorts them by name in reverse and hands them to DownloadImgNewAdapter.
 */
package tellatia.imgdownloader.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.adapter.DownloadImgNewAdapter;
import tellatia.imgdownloader.ads.FanUtils;
import tellatia.imgdownloader.util.PermissionUtil;
import tellatia.imgdownloader.util.PreconditionUtil;

import com.x699.portgas.sessions.ActivitySession;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadImageNewActivity extends AppCompatActivity {

    private TextView titleView;

    private RecyclerView mRecyclerView;
    DownloadImgNewAdapter adapter;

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
     * Only a context is needed; the screen takes no extras.
     */
    public static Intent createIntent(@NonNull Context context) {
        PreconditionUtil.checkNotNull(context);
        return new Intent(context, DownloadImageNewActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_image_new);
        RelativeLayout adViewBanner = findViewById(R.id.adViewBanner);
        FanUtils.loadBanner(this, adViewBanner);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mRecyclerView = findViewById(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 2 , GridLayoutManager.VERTICAL , false));
        adapter = new DownloadImgNewAdapter(this);
        mRecyclerView.setAdapter(adapter);
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without permission the grid stays empty until the result callback loads it.
        if (PermissionUtil.hasPermissions(this, permissions)) {
            loadDownloadedImages();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 232);
        }
    }

    /**
     * Only the top level of Downloads is read, since listFiles does not recurse. Arrays.asList
     * wraps the returned array in a fixed-size list, which Collections.sort can still reorder in
     * place.
     */
    private void loadDownloadedImages() {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir.isDirectory()) {
            List<File> files = Arrays.asList(downloadDir.listFiles(new ImageFileFilter(this)));
            Collections.sort(files, new FileNameComparator(this));

            adapter.addFiles(files);
        }
    }

    class FileNameComparator implements Comparator<File> {

        private DownloadImageNewActivity activity;

        FileNameComparator(DownloadImageNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(File l, File r) {
            // Swapping the arguments gives descending name order, so "b.png" sorts before "a.jpg";
            // the comparison is by character code, so "Z.jpg" comes after "a.jpg".
            return r.getName().compareTo(l.getName());
        }
    }

    class ImageFileFilter implements FileFilter {

        private DownloadImageNewActivity activity;

        ImageFileFilter(DownloadImageNewActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean accept(File pathname) {
            String pathString = pathname.getName();
            // The suffix test is case-sensitive, so a name such as "photo.JPG" is left out.
            return pathString.endsWith(".jpg") || pathString.endsWith(".png") || pathString.endsWith(".gif");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, from a cancelled request, counts as denied.
        boolean allGranted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) allGranted = false;
        }
        // Nothing happens on denial; the grid simply stays empty.
        if (allGranted) {
            loadDownloadedImages();
        }
    }
    /**
     * Returns the back drawable wrapped and tinted white; mutate detaches this drawable's state so
     * the tint does not change other instances loaded from the same resource.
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
}
