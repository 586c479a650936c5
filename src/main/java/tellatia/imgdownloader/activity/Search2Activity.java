/*
 * Shows an image search for one query as a staggered grid that loads further pages as the user
 * scrolls, with query suggestions in the search box. Every new search goes through
 * QueryTextListener.onQueryTextSubmit, whether it comes from the box, a suggestion click, a pull
 * to refresh or the first setQuery in onCreate; that method resets the results and page counter
 * and calls loadPage(1). loadPage fetches one page off the main thread, and its consumers append
 * the results, record the page and clear the loading flag back on the main thread. The scroll
 * listener, refresh listener and ReloadEvent handler share the loading flag, mCurrentPage and
 * mGoogleSearchResults, and each asks for the next page only while no load is running.
 */
package tellatia.imgdownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import tellatia.imgdownloader.EndlessScrollListenerForRecyclerView;
import tellatia.imgdownloader.R;
import tellatia.imgdownloader.SearchHistoryPreferences;
import tellatia.imgdownloader.SettingsPreferences;
import tellatia.imgdownloader.adapter.GoogleSearchResultRecyclerAdapter;
import tellatia.imgdownloader.ads.AdvertiseBuilder;
import tellatia.imgdownloader.api.GoogleImageSearchApi;
import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.api.GoogleSuggestApi;
import tellatia.imgdownloader.event.ReloadEvent;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.util.PreconditionUtil;
import tellatia.imgdownloader.util.ViewUtil;

import com.x699.portgas.sessions.ActivitySession;

import icepick.Icepick;
import icepick.State;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class Search2Activity extends AppCompatActivity
{

    SearchView               searchView;
    RecyclerView             mRecyclerView;
    GoogleSearchResultRecyclerAdapter adapter;
    SwipeRefreshLayout       refreshLayout;
    ImageView                backButton;
    ImageView                optionButton;
    /**
     * Feeds the SearchView's suggestion dropdown; SuggestResultConsumer swaps in a fresh cursor
     * for each set of suggestions.
     */
    SimpleCursorAdapter      suggestionAdapter;

    StaggeredGridLayoutManager      layoutManager;
    EndlessScrollListenerForRecyclerView endlessScrollListener;

    /**
     * True from the start of loadPage until a result or error consumer runs; the scroll, refresh
     * and reload paths check it so they do not start a second page request meanwhile.
     */
    boolean loading = false;

    ////////// ---- icepick ---- //////////
    @State
    ArrayList<GoogleSearchResult> mGoogleSearchResults = new ArrayList<>();
    /**
     * Last page whose results were appended; 0 right after a new query, so the next load asks for
     * page 1. Saved with the results and the option, so a recreated activity continues from the
     * same page.
     */
    @State
    int mCurrentPage;
    /**
     * Query and settings of the current search; onQueryTextSubmit and suggestion clicks overwrite
     * its query before each search.
     */
    @State
    SearchOption mSearchOption;
    ////////// ---- icepick ---- //////////

    CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void onResume()
    {
        super.onResume();
        // Registered only while resumed, so ReloadEvents posted while the activity is paused are
        // not delivered here.
        EventBus.getDefault().register(this);
        ActivitySession.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        EventBus.getDefault().unregister(this);
        ActivitySession.pause();
    }

    @Override
    public void onDestroy()
    {
        // Removes the endless scroll listener so no scroll callback can start loadPage while the
        // activity is being torn down, and cancels the requests still running.
        mRecyclerView.clearOnScrollListeners();
        disposables.clear();
        ActivitySession.destroy();
        super.onDestroy();
    }

    /**
     * Builds the intent form that onCreate reads: the option travels as a Serializable extra under
     * "search_option".
     */
    public static Intent createIntent(@NonNull Context context, @NonNull SearchOption searchOption)
    {
        PreconditionUtil.checkNotNull(context);
        PreconditionUtil.checkNotNull(searchOption);
        Intent intent = new Intent(context, Search2Activity.class);
        intent.putExtra("search_option", searchOption);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the @State fields before the views and adapter are set up below, so they start
        // from the saved results and page; with a null bundle the fields keep their initial
        // values.
        Icepick.restoreInstanceState(this, savedInstanceState);

        setContentView(R.layout.activity_search2);
        AdvertiseBuilder.show(this);

        searchView = findViewById(R.id.searchView);
        mRecyclerView = findViewById(R.id.recyclerview);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        backButton = findViewById(R.id.img_back);
        optionButton = findViewById(R.id.img_option);

        mRecyclerView.setHasFixedSize(true);

        layoutManager = new StaggeredGridLayoutManager(ViewUtil.getRowCount(), StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(null);

        // The listener calls onLoadMore near the end of the list, which requests mCurrentPage + 1
        // unless a load is running.
        endlessScrollListener = new EndlessScrollListener(this, layoutManager);

        mRecyclerView.addOnScrollListener(endlessScrollListener);

        // The intent must come from createIntent. Without the "search_option" extra this is null
        // and the query check below throws. A recreated activity keeps its restored option.
        if (savedInstanceState == null)
            mSearchOption = (SearchOption) getIntent().getSerializableExtra("search_option");

        adapter = new GoogleSearchResultRecyclerAdapter(getApplicationContext());
        adapter.setResults(mGoogleSearchResults);
        adapter.setSearchOption(mSearchOption);

        mRecyclerView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListener(this));

        // The "suggestion" column must match the column name built in SuggestResultConsumer. The
        // cursor starts as null until the first suggestions arrive.
        suggestionAdapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, null, new String[]{"suggestion"}, new int[]{android.R.id.text1}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        searchView.setIconified(false);
        searchView.clearFocus();

        if (!mSearchOption.query.isEmpty())
        {
            searchView.clearFocus();
        }

        searchView.setFocusable(false);
        searchView.setSuggestionsAdapter(suggestionAdapter);
        searchView.setOnSuggestionListener(new SuggestionListener(this));
        searchView.setOnQueryTextListener(new QueryTextListener(this));

        // Submit the query right away only when there are no results yet
        boolean noResultsYet = adapter.getResultCount() == 0;
        // Submitting runs onQueryTextSubmit, so a fresh activity loads page 1 at once, while a
        // recreated one with restored results only shows the query text.
        searchView.setQuery(mSearchOption.query, noResultsYet);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        optionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Passes the current option as an extra so the option screen can show it.
                startActivity(SearchOptionActivity.createIntent(Search2Activity.this, mSearchOption));
            }
        });
    }

    /**
     * Fetches one page for mSearchOption on an io thread; the result comes back on the main thread
     * to SearchResultConsumer, which appends it and sets mCurrentPage to page, or to
     * SearchErrorConsumer. Callers pass mCurrentPage + 1, or 1 after a reset.
     */
    public void loadPage(final int page)
    {
        // Set before the request starts so scroll or reload callbacks arriving meanwhile skip
        // their own load.
        loading = true;

        // The loading item is shown on a later pass of the main thread's loop, after the callback
        // that called loadPage has returned.
        new Handler().post(new ShowLoadingRunnable(this));

        // Kept in disposables so onDestroy and a new query submission can cancel it.
        disposables.add(
            GoogleImageSearchApi.searchImages(mSearchOption, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                new SearchResultConsumer(this, page),
                new SearchErrorConsumer(this)
            )
        );
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Runs on the main thread; a ReloadEvent asks for the page after the last one loaded, for
     * example page 3 after page 2, unless a load is still running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadEvent event)
    {
        if(!loading)
            loadPage(mCurrentPage+1);
    }

    /**
     * Drives searching from the SearchView: a submission restarts the search from page 1, and a
     * text change fetches suggestions.
     */
    class QueryTextListener implements SearchView.OnQueryTextListener
    {
        final Search2Activity activity;

        QueryTextListener(Search2Activity mActivity)
        {
            activity = mActivity;
        }

        @Override
        public boolean onQueryTextSubmit(String query)
        {
            // Order matters here. Cancel the old query's requests, clear the results, set the page
            // back to 0 and reset the scroll listener's count before loading page 1. Otherwise the
            // new results would be numbered and counted on top of the old query's.
            activity.disposables.clear();
            activity.mSearchOption.query = query;
            activity.mGoogleSearchResults.clear();
            activity.adapter.setResults(activity.mGoogleSearchResults);
            activity.mCurrentPage = 0;
            activity.endlessScrollListener.resetPreviousTotal();
            activity.loadPage(1);
            activity.searchView.clearFocus();

            // The query goes into history only when that setting is on, after the request has
            // already been started.
            if (SettingsPreferences.isSaveSearchHistoryEnabled(activity))
            {
                SearchHistoryPreferences.addHistory(activity, activity.mSearchOption.query);
            }
            return true;
        }
        /**
         * Each non-empty change starts a suggestion request, and each result replaces the
         * suggestion cursor, so the request that finishes last decides what is shown.
         */
        @Override
        public boolean onQueryTextChange(String newText)
        {
            // Empty text starts no request and leaves the current suggestions in place.
            if (!newText.equals(""))
            {
                activity.disposables.add(
                    GoogleSuggestApi.suggest(newText)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        new SuggestResultConsumer(this),
                        new SuggestErrorConsumer(this)
                    )
                );
            }
            return true;
        }
        class SuggestResultConsumer implements Consumer<List<String>>
        {
            final QueryTextListener listener;

            SuggestResultConsumer(QueryTextListener queryListener)
            {
                listener = queryListener;
            }

            @Override
            public void accept(List<String> results) throws Exception
            {
                // The cursor adapter needs an "_id" column; rows get ids 0, 1, 2 and so on in list
                // order, so suggestions a, b, c become rows (0, a), (1, b), (2, c).
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", "suggestion"});
                for (int i = 0; i < results.size(); i++)
                {
                    cursor.addRow(new Object[]{i, results.get(i)});
                }
                // changeCursor closes the cursor it replaces.
                listener.activity.suggestionAdapter.changeCursor(cursor);
            }
        }
        /**
         * Supplying an error consumer keeps a failed suggestion request from going to RxJava's
         * global error handler.
         */
        class SuggestErrorConsumer implements Consumer<Throwable>
        {
            final QueryTextListener listener;

            SuggestErrorConsumer(QueryTextListener queryListener)
            {
                listener = queryListener;
            }

            @Override
            public void accept(Throwable throwable) throws Exception
            {
                // Suggestion errors are ignored
            }
        }
    }

    class SuggestionListener implements SearchView.OnSuggestionListener
    {
        final Search2Activity activity;

        SuggestionListener(Search2Activity mActivity)
        {
            activity = mActivity;
        }

        @Override
        public boolean onSuggestionSelect(int position)
        {
            // Returning true tells the SearchView the highlight was handled, so it does not
            // rewrite the query text.
            return true;
        }
        @Override
        public boolean onSuggestionClick(int position)
        {
            // getItem returns the adapter's cursor moved to that position, so reading a column
            // reads that row.
            MatrixCursor cursor = (MatrixCursor) activity.suggestionAdapter.getItem(position);
            // Column 1 is "suggestion", which holds the suggestion text. Column 0 is the row id.
            String searchedString = cursor.getString(1);
            activity.mSearchOption.query = searchedString;
            // Submitting through setQuery runs onQueryTextSubmit, which starts the new search from
            // page 1.
            activity.searchView.setQuery(searchedString, true);
            activity.searchView.clearFocus();
            return true;
        }
    }

    /**
     * Collapsing the action view finishes the activity; returning false keeps the item from
     * collapsing.
     */
    class ActionExpandListener implements MenuItemCompat.OnActionExpandListener
    {
        final Search2Activity activity;

        ActionExpandListener(Search2Activity mActivity)
        {
            activity = mActivity;
        }

        @Override
        public boolean onMenuItemActionExpand(MenuItem item)
        {
            return true;
        }
        @Override
        public boolean onMenuItemActionCollapse(MenuItem item)
        {
            activity.finish();
            return false;
        }
    }

    class SearchResultConsumer implements Consumer<List<GoogleSearchResult>>
    {
        final Search2Activity activity;
        final int page;

        SearchResultConsumer(Search2Activity mActivity, int mPage)
        {
            activity = mActivity;
            page     = mPage;
        }

        @Override
        public void accept(List<GoogleSearchResult> results) throws Exception
        {
            // The loading item is hidden before the item count below is taken.
            activity.adapter.hideLoadingItem();
            activity.mGoogleSearchResults.addAll(results);
            // The new rows are the last results.size() items; with getItemCount at 30 after 10 new
            // results, items 20 to 29 are reported as inserted.
            activity.adapter.notifyItemRangeInserted(activity.adapter.getItemCount() - results.size(), results.size());
            activity.adapter.setSearchOption(activity.mSearchOption);
            // Recorded only on success, so after an error the next attempt asks for the same page
            // again.
            activity.mCurrentPage = page;
            activity.loading = false;
        }
    }

    class SearchErrorConsumer implements Consumer<Throwable>
    {
        final Search2Activity activity;

        SearchErrorConsumer(Search2Activity mActivity)
        {
            activity = mActivity;
        }

        @Override
        public void accept(Throwable throwable) throws Exception
        {
            // Clearing the flag lets scrolling, refresh or a ReloadEvent try the page again;
            // mCurrentPage stays unchanged.
            activity.loading = false;
            activity.adapter.showLoadError();
        }
    }

    class ShowLoadingRunnable implements Runnable
    {
        final Search2Activity activity;

        ShowLoadingRunnable(Search2Activity mActivity)
        {
            activity = mActivity;
        }

        @Override
        public void run()
        {
            activity.adapter.hideLoadingItem();
            activity.adapter.showLoadingItem();
        }
    }

    class RefreshListener implements SwipeRefreshLayout.OnRefreshListener
    {
        final Search2Activity activity;

        RefreshListener(Search2Activity mActivity)
        {
            activity = mActivity;
        }

        @Override
        public void onRefresh()
        {
            // The spinner stops at once and the list's loading item shows progress instead. A
            // refresh resubmits the current query, clearing the results and loading page 1, and is
            // ignored while a load runs.
            activity.refreshLayout.setRefreshing(false);
            if (!activity.loading)
                activity.searchView.setQuery(activity.mSearchOption.query, true);
        }
    }

    /**
     * Turns the base listener's load-more signal into a request for the page after mCurrentPage.
     */
    class EndlessScrollListener extends EndlessScrollListenerForRecyclerView
    {
        final Search2Activity activity;

        EndlessScrollListener(Search2Activity mActivity, StaggeredGridLayoutManager mLayoutManager)
        {
            super(mLayoutManager);
            activity = mActivity;
        }

        @Override
        public void onLoadMore()
        {
            if (!activity.loading)
                activity.loadPage(activity.mCurrentPage + 1);
        }
    }
}
