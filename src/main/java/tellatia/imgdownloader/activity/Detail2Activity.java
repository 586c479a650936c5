/*
 * Full-screen pager over a list of image search results, opened through createIntent with the
 * results, the search option and a start position as intent extras. onCreate loads the ad banner,
 * builds a DetailFragmentPagerAdapter from those extras and jumps to the start page. The header
 * above the pager shows the selected result's title, size and website, and PageChangeListener
 * updates it on each page change. A permission result goes first to BaseActivity for its toast and
 * then to the fragment on the current page.
 */
package tellatia.imgdownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.adapter.DetailFragmentPagerAdapter;
import tellatia.imgdownloader.ads.AdvertiseBuilder;
import tellatia.imgdownloader.ads.FanUtils;
import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.util.PreconditionUtil;

import com.x699.portgas.sessions.ActivitySession;

import java.util.ArrayList;

public class Detail2Activity extends BaseActivity {

    private ViewPager viewPager;

    private ImageView backButton;
    private TextView  titleView;
    private TextView subTitleView;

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
        setContentView(R.layout.activity_detail2);
        RelativeLayout adViewBanner = findViewById(R.id.adViewBanner);
        FanUtils.loadBanner(this, adViewBanner);
        AdvertiseBuilder.show(this);
        initView();

        Intent intent = getIntent();
        // A missing position extra falls back to the first page.
        int currentPosition = intent.getIntExtra("position", 0);

        DetailFragmentPagerAdapter detailPagerAdapter = new DetailFragmentPagerAdapter(getSupportFragmentManager(), (ArrayList<GoogleSearchResult>)intent.getSerializableExtra("google_search_results"), (SearchOption)intent.getSerializableExtra("search_option"));
        viewPager.setAdapter(detailPagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeListener(this, detailPagerAdapter));
        viewPager.setCurrentItem(currentPosition);
        // ViewPager calls onPageSelected only when the item changes, and a fresh pager already
        // sits on item 0, so that page's header must be filled here; other start positions fill it
        // through the listener.
        if (currentPosition == 0) {
            GoogleSearchResult result = detailPagerAdapter.getResultAt(currentPosition);
            titleView.setText(result.title);
            // The subtitle reads like "800x600 - site", built from the result's width, height and
            // website URL.
            subTitleView.setText(result.width + "x" + result.height + " - " + result.websiteUrl);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Detail2Activity.this.finish();
            }
        });
    }

    /**
     * Keeps the header in step with the pager: each newly selected page sets the title and size
     * line from the adapter's result at that position.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        private Detail2Activity activity;
        private DetailFragmentPagerAdapter adapter;

        PageChangeListener(Detail2Activity activity, DetailFragmentPagerAdapter adapter) {
            this.activity = activity;
            this.adapter = adapter;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            GoogleSearchResult result = adapter.getResultAt(position);
            titleView.setText(result.title);
            subTitleView.setText(result.width + "x" + result.height + " - " + result.websiteUrl);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Also hands the result on to the page shown, whose download button asked for it.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The base class maps the request code to a Num and toasts; the current page's fragment
        // then receives the same arguments.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ((Fragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem()))
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Must run before the adapter and listener are set up, since onCreate uses these views right
     * after.
     */
    private void initView() {
        backButton = findViewById(R.id.img_back);
        titleView = findViewById(R.id.txt_title);
        subTitleView = findViewById(R.id.txt_sub_title);
        viewPager = findViewById(R.id.detail_view_pager);
    }

    /**
     * Packs the three values that onCreate reads back under the same keys; the result list and
     * search option travel as Serializable extras, so their contents must be serializable.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull ArrayList<GoogleSearchResult> results, int currentItem, @NonNull SearchOption searchOption) {
        PreconditionUtil.checkNotNull(context);
        PreconditionUtil.checkNotNull(results);
        PreconditionUtil.checkNotNull(searchOption);
        Intent intent = new Intent(context, Detail2Activity.class);
        intent.putExtra("google_search_results", results);
        intent.putExtra("search_option", searchOption);
        intent.putExtra("position", currentItem);
        return intent;
    }

}
