/*
 * Shows a grid of images related to one search result, loading them page by page and appending
 * each page to a shared list the adapter reads. The first page waits for the first scroll state
 * change; later pages come from the endless scroll listener or a ReloadEvent on the event bus,
 * each asking for page + 1. The first request gets a query text for the image and chains a search
 * on it, switching the fragment to fallback mode so later pages search directly with the stored
 * hint. The loading flag keeps requests from overlapping: loadPage sets it, and success, error or
 * view destruction clears it. The instance is retained, so results, page and searchOption survive
 * view rebuilds.
 */
package tellatia.imgdownloader.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tellatia.imgdownloader.EndlessScrollListenerForRecyclerView;
import tellatia.imgdownloader.R;
import tellatia.imgdownloader.adapter.DetailRecyclerAdapter;
import tellatia.imgdownloader.api.GoogleImageSearchApi;
import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.event.ReloadEvent;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.util.PreconditionUtil;
import tellatia.imgdownloader.util.ViewUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 検索結果一覧から近しい画像を表示するFragment
 */
public class DetailFragment extends Fragment {

    /**
     * Owned by the fragment and handed to each new adapter, so loaded results outlive a view
     * rebuild and are not fetched again.
     */
    ArrayList<GoogleSearchResult> results = new ArrayList<>();
    DetailRecyclerAdapter adapter;
    /**
     * True from loadPage until the request succeeds, fails or the view is destroyed; scroll and
     * reload triggers do nothing while it is set.
     */
    boolean loading = false;
    CompositeDisposable disposables = new CompositeDisposable();
    RecyclerView mRecyclerView;
    StaggeredGridLayoutManager layoutManager;
    SearchOption searchOption;
    GoogleSearchResult searchResult;
    /**
     * Last page that loaded successfully; 0 until the first success, so the first trigger after
     * that asks for page 1.
     */
    int page;
    /**
     * Becomes true once the first query text arrives; from then on pages are fetched directly with
     * searchOption and its hint.
     */
    boolean isFallbackSearch = false;

    /**
     * インスタンス作成
     *
     * @param result       API経由で取得した，検索に使った画像
     */
    public static DetailFragment newInstance(@NonNull SearchOption searchOption, @NonNull GoogleSearchResult result) {
        PreconditionUtil.checkNotNull(searchOption);
        PreconditionUtil.checkNotNull(result);
        DetailFragment fragment = new DetailFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("search_option", searchOption);
        bundle.putSerializable("google_search_result", result);
        // Retaining the instance keeps fields such as results, page and searchOption across
        // configuration changes, while the arguments are read again on each view.
        fragment.setRetainInstance(true);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail, null);
        mRecyclerView = view.findViewById(R.id.detail_recyclerview);
        return view;
    }

    @Override
    public void onDestroyView() {
        mRecyclerView.clearOnScrollListeners(); // リスナたちへの参照を解放
        // Cancels pending loads so their callbacks cannot reach the adapter after the view is
        // gone, and lets the next view load again. clear() leaves the container usable for it.
        disposables.clear();
        loading = false;
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        mRecyclerView.setHasFixedSize(true);
        int rowCount = ViewUtil.getRowCount();
        layoutManager = new StaggeredGridLayoutManager(rowCount, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setItemPrefetchEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(null);

        searchResult = (GoogleSearchResult) arguments.getSerializable("google_search_result");
        adapter = new DetailRecyclerAdapter(getContext(), searchResult);
        adapter.setResults(results);
        // Zero only before anything has loaded; then searchOption is read from the arguments and
        // page 1 waits for the first scroll. Otherwise searchOption keeps the retained value,
        // which may already hold the similar-search hint.
        if (adapter.getResultCount() == 0) {
            // 初回データ読み込み
            searchOption = (SearchOption) arguments.getSerializable("search_option");
            adapter.showLoadingItem();
            mRecyclerView.addOnScrollListener(new FirstScrollListener(this));
        }
        adapter.setSearchOption(searchOption);
        // Added on every view so later pages load near the end of the list; onDestroyView removes
        // it along with the others.
        mRecyclerView.addOnScrollListener(new EndlessScrollListener(this, layoutManager));
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setNestedScrollingEnabled(false); // 勝手にスクロールしなくする
    }

    public void loadPage(final int page) {
        // Set first so the guards in onEvent and onLoadMore reject any trigger that arrives while
        // this load is running.
        loading = true;
        // Posted to the current thread's looper, so the loading item is reset after the calling
        // scroll or event callback returns.
        new Handler().post(new ResetAdapterRunnable(this));
        Locale locale = getResources().getConfiguration().locale;
        Observable<List<GoogleSearchResult>> observable;
        // Example: page 1 goes through imageUrlObservable and PageQueryFunction, which turns on
        // fallback mode, so page 2 takes this direct branch.
        if (isFallbackSearch) {
            observable = GoogleImageSearchApi.searchImages(searchOption, page);
        } else {
            observable = GoogleImageSearchApi.imageUrlObservable(searchOption.query, searchResult.id, searchResult.imageId, locale)
                    .flatMap(new PageQueryFunction(this, page));
        }
        // The request runs on the io scheduler and delivers on the main thread; the disposable is
        // kept so onDestroyView can cancel it.
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoadSuccessConsumer(this, page), new LoadErrorHandler(this)));
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results are handed on to the adapter unchanged.
        adapter.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so ReloadEvents reach this fragment only
        // while it is resumed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ReloadEvent event) {
        // Same guard as onLoadMore, so a reload during a running load is dropped rather than
        // queued.
        if (!loading) {
            loadPage(page + 1);
        }
    }

    class EndlessScrollListener extends EndlessScrollListenerForRecyclerView {
        final DetailFragment fragment;

        EndlessScrollListener(DetailFragment fragment, StaggeredGridLayoutManager layout) {
            super(layout);
            this.fragment = fragment;
        }

        @Override
        public void onLoadMore() {
            if (!fragment.loading) {
                fragment.loadPage(fragment.page + 1);
            }
        }

    }

    class FirstScrollListener extends RecyclerView.OnScrollListener {
        final DetailFragment fragment;

        FirstScrollListener(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(RecyclerView view, int state) {
            // Any state change triggers it; the listener removes itself so page 1 is requested
            // just once.
            fragment.loadPage(1);
            fragment.mRecyclerView.removeOnScrollListener(this);
        }
    }

    class ResetAdapterRunnable implements Runnable {
        final DetailFragment fragment;

        ResetAdapterRunnable(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            fragment.adapter.hideLoadingItem();
            fragment.adapter.showLoadingItem();
        }
    }

    class PageQueryFunction implements Function<String, ObservableSource<List<GoogleSearchResult>>> {
        //画像から近しい画像を探す
        final DetailFragment fragment;
        final int page;

        PageQueryFunction(DetailFragment fragment, int page) {
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public ObservableSource<List<GoogleSearchResult>> apply(@NonNull String bestQueryText) throws Exception {
            // The hint is written into the shared searchOption, so the adapter and every later
            // fallback page use it.
            fragment.searchOption.similarSearchHint = bestQueryText;
            fragment.isFallbackSearch = true;
            return GoogleImageSearchApi.searchImages(fragment.searchOption, page);
        }
    }

    class LoadSuccessConsumer implements Consumer<List<GoogleSearchResult>> {
        //取得成功時のConsumer
        final DetailFragment fragment;
        final int page;

        LoadSuccessConsumer(DetailFragment fragment, int page) {
            this.fragment = fragment;
            this.page = page;
        }

        @Override
        public void accept(List<GoogleSearchResult> googleSearchResults) throws Exception {
            onResultsLoaded(googleSearchResults);
        }

        public void onResultsLoaded(List<GoogleSearchResult> googleSearchResults) throws Exception {
            // The loading item is hidden before the insert, so the start index below counts only
            // real items.
            adapter.hideLoadingItem();
            results.addAll(googleSearchResults);
            // The start index comes from the count after adding: if getItemCount returns 10 and 4
            // results arrived, items 6 to 9 are reported as inserted.
            adapter.notifyItemRangeInserted(fragment.adapter.getItemCount() - googleSearchResults.size(), googleSearchResults.size());
            // Passed again because the first load may have added a similar-search hint to
            // searchOption.
            adapter.setSearchOption(fragment.searchOption);
            // Page advances only on success, so after a failure the next trigger asks for the same
            // page number again.
            fragment.page = page;
            fragment.loading = false;
        }
    }

    class LoadErrorHandler implements Consumer<Throwable> {
        //取得失敗時のhandler
        final DetailFragment fragment;

        LoadErrorHandler(DetailFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void accept(Throwable throwable) throws Exception {
            handleError(throwable);
        }

        public void handleError(Throwable throwable) throws Exception {
            adapter.showLoadError();
            // Clearing loading lets the next scroll or ReloadEvent retry; page stays as it was.
            fragment.loading = false;
        }
    }
}
