/*
 * Runs Search2Activity, and the screens it opens, against a local ImageSearchServer. Before each
 * test the server is given 25 cat PNGs and one dog JPEG, all 40x120. A test starts a search
 * through searchController or search, then waits until the adapter's result count and loading flag
 * settle. It then checks both the app's widgets and the requests the server recorded, matched by
 * path and query parameter. insertions and scrollDown show where paged rows land, and openDetail
 * and checkedChoice step into the detail screen and the option popups.
 */
package tellatia.imgdownloader.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.SearchHistoryPreferences;
import tellatia.imgdownloader.TestSupport;
import tellatia.imgdownloader.adapter.DetailRecyclerAdapter;
import tellatia.imgdownloader.event.ReloadEvent;
import tellatia.imgdownloader.search.SearchOption;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import searchserver.ImageSearchServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search2Activity against the stand-in search server, on images that the test makes.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Created anew in serveImages for every test and stopped in stopServer; the failure test also
     * stops and restarts it partway through.
     */
    private ImageSearchServer server;

    @Before
    public void serveImages() throws Exception {
        File folder = TestSupport.newFolder("images");
        // 25 cat images give a full first page of 20 and a second page of 5; the single dog image
        // gives a one-result search.
        for (int i = 1; i <= 25; i++) {
            TestSupport.writeImage(folder, String.format("cat_%02d.png", i), 40, 120);
        }
        TestSupport.writeImage(folder, "dog_1.jpg", 40, 120);
        server = TestSupport.startServer(folder);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the activity without running any lifecycle step, so a caller can choose how far to
     * drive it. The SearchOption takes its settings from the application's preferences, and only
     * its query is set here.
     */
    static ActivityController<Search2Activity> searchController(String query) {
        SearchOption option = new SearchOption(RuntimeEnvironment.getApplication());
        option.query = query;
        return Robolectric.buildActivity(Search2Activity.class,
                Search2Activity.createIntent(RuntimeEnvironment.getApplication(), option));
    }

    static Search2Activity search(String query) {
        // Visible as well as set up, so the RecyclerView lays out rows that the tests can tap and
        // scroll.
        return searchController(query).setup().visible().get();
    }

    /** Records where each range of rows is inserted, as "start+count". */
    static List<String> insertions(RecyclerView.Adapter adapter) {
        List<String> inserted = new ArrayList<>();
        // The list returned is filled as the observer fires, so a caller reads it after the events
        // it wants to see.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted.add(start + "+" + count);
            }
        });
        return inserted;
    }

    @Test
    public void listsPagesScrollsOnRefreshesAndSavesHistoryOnlyWhenOn() throws Exception {
        Search2Activity activity = search("cat");
        // Page 0 of 25 matches holds 20 results, and the wait also requires that no request is
        // still pending.
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 20 && !activity.loading);
        // The app sends ijn as the page index, counted from 0.
        assertEquals("0", server.lastRequest("/search").get("ijn"));
        assertEquals("cat", activity.mGoogleSearchResults.get(0).title.split(" ")[0]);
        // Saving history is on by default, so the query becomes the newest entry.
        assertEquals(SearchHistoryPreferences.getSearchHistory(activity).get(0), "cat");

        List<String> inserted = insertions(activity.adapter);
        // Scrolling to the end asks for page 1, whose 5 results are inserted after the first 20 as
        // 20+5.
        scrollDown(activity.mRecyclerView);
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 25 && !activity.loading);
        assertTrue(server.requests.stream().anyMatch(request -> request.contains("ijn=1")));
        assertTrue(inserted.contains("20+5"));

        // setRefreshing does not call the listener, so the test reads the private field and fires
        // a refresh the way a swipe would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.refreshLayout)).onRefresh();
        // A refresh starts over at page 0, so the count drops from 25 back to 20.
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 20 && !activity.loading);
        assertEquals("0", server.lastRequest("/search").get("ijn"));

        // With the save-history preference off, submitting dog must not store it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("preference_save_search_history", false).commit();
        activity.searchView.setQuery("dog", true);
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 1 && !activity.loading);
        assertFalse(SearchHistoryPreferences.getSearchHistory(activity).contains("dog"));
    }

    @Test
    public void recreatedSearchKeepsItsResultsWithoutLoadingAgain() throws Exception {
        SearchOption option = new SearchOption(RuntimeEnvironment.getApplication());
        option.query = "cat";
        ActivityController<Search2Activity> controller = Robolectric.buildActivity(Search2Activity.class,
                Search2Activity.createIntent(RuntimeEnvironment.getApplication(), option)).setup();
        TestSupport.waitUntil(() -> controller.get().adapter.getResultCount() == 20 && !controller.get().loading);
        // Cleared so that any request made after recreation would show up.
        server.requests.clear();
        controller.recreate();
        shadowOf(controller.get().getMainLooper()).idle();
        assertEquals(20, controller.get().adapter.getResultCount());
        // A null last request means that the recreated activity took its 20 results from saved
        // state rather than from the server.
        assertNull(server.lastRequest("/search"));
    }

    @Test
    public void aPageStillLoadingIsDroppedByANewQueryAndByClosing() throws Exception {
        // Only created, so the cat load for page 0 starts but the test does not wait for it.
        Search2Activity activity = searchController("cat").create().get();
        activity.searchView.setQuery("dog", true);
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 1 && !activity.loading);
        // A second cat search is destroyed while its first page is still on its way.
        ActivityController<Search2Activity> closed = searchController("cat").create().destroy();
        // Time for any answer still on its way to arrive.
        Thread.sleep(500);
        shadowOf(activity.getMainLooper()).idle();
        // The late cat answer must not be added to the dog list, and the page counter stays at 1
        // for the one dog page.
        assertEquals(1, activity.adapter.getResultCount());
        assertEquals(1, activity.mCurrentPage);
        // The destroyed activity's adapter never receives its answer.
        assertEquals(0, closed.get().adapter.getResultCount());
    }

    /** Scrolls the list down, as a fling would. */
    static void scrollDown(RecyclerView list) {
        // 5000 pixels reaches past the last row, and idling runs the scroll frames that trigger
        // the next-page load.
        list.smoothScrollBy(0, 5000);
        shadowOf(list.getContext().getMainLooper()).idle();
    }

    @Test
    public void failedLoadShowsErrorFooterWhoseReloadLoadsAgain() throws Exception {
        Search2Activity activity = search("cat");
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 20 && !activity.loading);
        // With the server down, the next-page request fails.
        server.stop();
        scrollDown(activity.mRecyclerView);
        // The adapter's loadError flag is what shows the error footer.
        TestSupport.waitUntil(() -> activity.adapter.loadError && !activity.loading);
        View footer = activity.mRecyclerView.findViewById(R.id.error_info);
        assertEquals(View.VISIBLE, footer.getVisibility());

        // Rows already loaded still open the detail screen, with their own position, while the
        // error footer is showing.
        activity.mRecyclerView.findViewHolderForAdapterPosition(19).itemView.performClick();
        assertEquals(19, shadowOf(activity.getApplication()).getNextStartedActivity().getIntExtra("position", -1));

        // Once the server is back, Reload asks for the failed page again, and the count reaches
        // 25.
        server.start();
        activity.mRecyclerView.findViewById(R.id.reload_button).performClick();
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 25);
    }

    @Test
    public void typingFillsSuggestionsAndTappingOneSearchesIt() throws Exception {
        Search2Activity activity = search("dog");
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 1);
        // Typing without submitting only fills the suggestion list; column 1 of a suggestion row
        // holds its text.
        activity.searchView.setQuery("ca", false);
        TestSupport.waitUntil(() -> activity.suggestionAdapter.getCount() == 1
                && ((Cursor) activity.suggestionAdapter.getItem(0)).getString(1).equals("cat"));
        AutoCompleteTextView box = activity.searchView.findViewById(android.support.v7.appcompat.R.id.search_src_text);
        // The item listener is called directly with position 0, as a tap on the first suggestion
        // would be.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == 20);
        assertEquals("cat", server.lastRequest("/search").get("q"));
    }

    @Test
    public void optionRowsChangeTheChoicesThatTheSubmittedSearchSends() throws Exception {
        Search2Activity activity = search("cat");
        activity.findViewById(R.id.img_option).performClick();
        SearchOptionActivity options = Robolectric.buildActivity(SearchOptionActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().visible().get();
        RecyclerView rows = options.findViewById(R.id.recyclerview);
        // The labels expected on rows 0 to 3 after picking the second choice (index 1) in each
        // row's popup.
        String[] chosen = {"Face", "Full color", "Large", "Past 24 hours"};
        for (int row = 0; row < chosen.length; row++) {
            // Every row starts with its first choice checked.
            assertEquals(0, checkedChoice(rows.getChildAt(row)));
            // Picking a choice closes the popup and shows the choice's label on the row.
            choices(ShadowDialog.getLatestDialog()).getChildAt(1).performClick();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(chosen[row], ((TextView) rows.getChildAt(row).findViewById(R.id.textview_current_status)).getText().toString());
        }
        // Reopening row 0 shows the new choice checked.
        assertEquals(1, checkedChoice(rows.getChildAt(0)));

        // The submit row at position 4 sits below the screen, so it is scrolled into view and laid
        // out before its button is found.
        rows.scrollToPosition(4);
        shadowOf(options.getMainLooper()).idle();
        rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.button_submit).performClick();
        Search2Activity submitted = Robolectric.buildActivity(Search2Activity.class,
                shadowOf(options).getNextStartedActivity()).setup().get();
        TestSupport.waitUntil(() -> submitted.adapter.getResultCount() == 20);
        // The four chosen filters are sent in row order as one comma-joined tbs value.
        assertEquals("itp:face,ic:color,isz:l,qdr:d", server.lastRequest("/search").get("tbs"));
    }

    /** Taps an option row and returns the position checked in the popup it opens. */
    private static int checkedChoice(View row) {
        row.performClick();
        shadowOf(row.getContext().getMainLooper()).idle();
        // Returns -1 when no radio button in the popup is checked.
        RecyclerView choices = choices(ShadowDialog.getLatestDialog());
        for (int i = 0; i < choices.getChildCount(); i++) {
            if (((RadioButton) choices.getChildAt(i).findViewById(R.id.radio_button)).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    private static RecyclerView choices(Dialog popup) {
        // The popup's list is the first child of the dialog's custom frame.
        return (RecyclerView) ((ViewGroup) popup.findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0);
    }

    /**
     * Searches, waits for count settled results, taps the row at position and builds the detail
     * activity from the start that the tap records.
     */
    private ActivityController<Detail2Activity> openDetail(String query, int count, int position) throws Exception {
        Search2Activity activity = search(query);
        TestSupport.waitUntil(() -> activity.adapter.getResultCount() == count && !activity.loading);
        activity.mRecyclerView.getChildAt(position).performClick();
        Intent detailIntent = shadowOf(activity.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(Detail2Activity.class, detailIntent).setup().visible();
    }

    private long similarRequests(String page) {
        // Counts image-search requests for the query dog dog at the given page; the text after it,
        // such as " 1", still matches.
        return server.requests.stream().filter(request -> request.contains("tbm=isch") && request.contains("q=dog+dog") && request.contains("ijn=" + page)).count();
    }

    @Test
    public void detailLoadsSimilarImagesThroughTheBestGuess() throws Exception {
        ActivityController<Detail2Activity> detail = openDetail("dog", 1, 0);
        RecyclerView similar = detail.get().findViewById(R.id.detail_recyclerview);
        List<String> inserted = insertions(similar.getAdapter());
        scrollDown(similar);
        // Scrolling the detail list starts the similar-images load.
        TestSupport.waitUntil(() -> ((DetailRecyclerAdapter) similar.getAdapter()).getResultCount() > 0);
        assertEquals("dog 1", ((DetailRecyclerAdapter) similar.getAdapter()).results.get(0).title);
        assertEquals(1, ((DetailRecyclerAdapter) similar.getAdapter()).getResultCount());
        // The one similar result is inserted at position 1, after the first row.
        assertEquals("1+1", inserted.get(inserted.size() - 1));
        assertEquals(1, similarRequests("0"));
        // A by-image lookup for dog_1.jpg is sent first, and its best guess, dog 1, is added after
        // the query, giving dog dog 1.
        assertTrue(server.requests.stream().anyMatch(request -> request.contains("tbs=sbi%3Adog_1.jpg")));
        assertEquals("dog dog 1", server.lastRequest("/search").get("q"));

        // A page still loading when the screen turns is asked for again after it.
        EventBus.getDefault().post(new ReloadEvent());
        detail.recreate();
        // The page 1 requests so far, so the wait below needs at least one more.
        long asked = similarRequests("1");
        EventBus.getDefault().post(new ReloadEvent());
        TestSupport.waitUntil(() -> similarRequests("1") > asked);
    }

    @Test
    public void tappingAResultOpensDetailWhoseHeaderFollowsThePager() throws Exception {
        Detail2Activity detail = openDetail("cat", 20, 1).get();
        TextView title = detail.findViewById(R.id.txt_title);
        TextView subTitle = detail.findViewById(R.id.txt_sub_title);
        // Tapping position 1 opens cat_02, whose title the header shows with the underscore
        // replaced.
        assertEquals("cat 02", title.getText().toString());
        // The subtitle is width x height, then the image URL on the server's local address and
        // port.
        assertTrue(subTitle.getText().toString().matches("40x120 - http://127\\.0\\.0\\.1:\\d+/site/cat_02\\.png"));

        ((android.support.v4.view.ViewPager) detail.findViewById(R.id.detail_view_pager)).setCurrentItem(2);
        // Paging to item 2 changes the header to cat 03.
        assertEquals("cat 03", title.getText().toString());
    }
}
