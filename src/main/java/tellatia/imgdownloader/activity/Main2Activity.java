/*
 * Home screen with a navigation drawer, a search box, a list of recent queries and a three-column
 * grid of images from the public Downloads folder, with ads on top. Tapping search turns a
 * non-empty query into a SearchOption and starts Search2Activity. The history list is rebuilt from
 * SearchHistoryPreferences on create and each time the activity restarts, so queries saved on
 * other screens appear on return. Downloaded images are read when read-storage permission is held,
 * or after it is granted through request code 232.
 */
package tellatia.imgdownloader.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import tellatia.imgdownloader.GridSpacingItemDecoration;
import tellatia.imgdownloader.R;
import tellatia.imgdownloader.SearchHistoryPreferences;
import tellatia.imgdownloader.adapter.DownloadedImagesRecyclerAdapter;
import tellatia.imgdownloader.adapter.HistoryRecyclerViewAdapter;
import tellatia.imgdownloader.ads.AdvertiseBuilder;
import tellatia.imgdownloader.ads.FanUtils;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.util.PermissionUtil;

import com.google.android.gms.ads.AdView;
import com.x699.portgas.sessions.ActivitySession;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Main2Activity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static so toggleDrawer can be called without an instance; they hold the views of the most
     * recently created Main2Activity and stay null until its onCreate runs.
     */
    public static DrawerLayout mDrawerLayout;
    public static View leftDrawer;

    private ImageView menuButton;
    private ImageView searchButton;

    private EditText searchEdit;

    private RecyclerView historyRecycler;
    private RecyclerView downloadRecycler;

    private HistoryRecyclerViewAdapter historyAdapter;
    private DownloadedImagesRecyclerAdapter downloadedAdapter;
    private AdView adView;

    /**
     * Runs when the activity comes back from stopped, for example after the search screen, so the
     * list reflects queries saved meanwhile.
     */
    @Override protected void onRestart() {
        super.onRestart();
        refreshHistory();
    }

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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        AdvertiseBuilder.show(this);
        FanUtils.loadBanner(this, findViewById(R.id.adViewBanner));
        // initView must come before the adapter setup because it assigns the recycler fields used
        // just after.
        initView();
        historyAdapter = new HistoryRecyclerViewAdapter(this);
        historyRecycler.setAdapter(historyAdapter);
        historyRecycler.setLayoutManager(new LinearLayoutManager(this));
        // refreshHistory needs historyAdapter, so it is called only after the adapter is created.
        refreshHistory();

        downloadRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        downloadRecycler.addItemDecoration(new GridSpacingItemDecoration(3, 10, false));
        downloadedAdapter = new DownloadedImagesRecyclerAdapter(this);
        downloadRecycler.setAdapter(downloadedAdapter);

        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE};
        if (PermissionUtil.hasPermissions(this, permissions)) {
            loadDownloadedImages();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 232);
        }
    }

    private void initView() {
        mDrawerLayout = findViewById(R.id.drawer_layout_main);
        leftDrawer = findViewById(R.id.leftDrawer);

        menuButton = findViewById(R.id.img_menu);
        searchButton = findViewById(R.id.img_search);

        searchEdit = findViewById(R.id.edt_search);

        historyRecycler = findViewById(R.id.recycler_history);
        downloadRecycler = findViewById(R.id.recycler_downloadList);

        menuButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    /**
     * Clears first so an empty history leaves no old rows. Reversing puts the last stored query at
     * the top, and setMaxItems(6) reaches the adapter before the items do.
     */
    public void refreshHistory() {
        ArrayList<String> queries = SearchHistoryPreferences.getSearchHistory(this);
        historyAdapter.clearItems();
        if (queries.size() > 0) {
            Collections.reverse(queries);
            historyAdapter.setMaxItems(6);
            historyAdapter.setItems(queries);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // AppCompatActivity's handler runs first; only the first grant result is checked because
        // this screen asks for a single permission.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A cancelled request has empty result arrays.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadDownloadedImages();
        }
    }

    /**
     * Scans only the top level of Downloads for .jpg, .png and .gif files, sorts them by name in
     * descending order and appends them to the grid adapter.
     */
    private void loadDownloadedImages() {
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir.isDirectory()) {
            List<File> files = Arrays.asList(downloadDir.listFiles(new ImageFileFilter(this)));
            Collections.sort(files, new FileNameComparator(this));

            downloadedAdapter.addFiles(files);
        }
    }

    class FileNameComparator implements Comparator<File> {

        private Main2Activity activity;

        FileNameComparator(Main2Activity activity) {
            this.activity = activity;
        }

        @Override
        public int compare(File l, File r) {
            // The reversed comparison gives descending plain string order, so "2.png" comes before
            // "10.png" because '2' is greater than '1'.
            return r.getName().compareTo(l.getName());
        }
    }

    class ImageFileFilter implements FileFilter {

        private Main2Activity activity;

        ImageFileFilter(Main2Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean accept(File pathname) {
            String pathString = pathname.getName();
            // Case-sensitive suffix match, so "IMG.PNG" is skipped.
            return pathString.endsWith(".jpg") || pathString.endsWith(".png") || pathString.endsWith(".gif");
        }
    }

    /**
     * Does nothing before any Main2Activity has run onCreate; otherwise closes every drawer if the
     * left one is open, or opens the left one.
     */
    public static void toggleDrawer() {
        if (mDrawerLayout != null) {
            if (mDrawerLayout.isDrawerOpen(leftDrawer)) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(leftDrawer);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both header buttons share this listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.img_menu:
                toggleDrawer();
                break;
            case R.id.img_search:
                String queryText = searchEdit.getText().toString();
                // Whitespace-only text is not empty here, so it is still searched.
                if (queryText.isEmpty()) {
                    Toast.makeText(this, "Text Empty!", Toast.LENGTH_SHORT).show();
                } else {
                    SearchOption searchOption = new SearchOption(this);
                    searchOption.query = queryText;
                    Intent intentToSearch = Search2Activity.createIntent(this, searchOption);
                    // setFlags replaces any flags createIntent set, leaving only
                    // FLAG_ACTIVITY_NEW_TASK; the box is cleared after launch so returning shows
                    // an empty field.
                    intentToSearch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentToSearch);
                    searchEdit.setText("");
                }
                break;
            default:
                    break;
        }
    }
}
