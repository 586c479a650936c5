package tellatia.imgdownloader;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when a scroll down brings the last visible cell within VISIBLE_THRESHOLD of the
 * end, once for each item count that has not asked yet. Layout passes (dy 0) load nothing.
 */
public abstract class EndlessScrollListenerForRecyclerView extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;

    private final StaggeredGridLayoutManager layoutManager;
    private int previousTotal = 0;

    public EndlessScrollListenerForRecyclerView(StaggeredGridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore();

    /**
     * For a new list that starts again from its first page.
     */
    public void resetPreviousTotal() {
        previousTotal = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            return;
        }
        int totalItemCount = layoutManager.getItemCount();
        int lastVisible = -1;
        for (int position : layoutManager.findLastVisibleItemPositions(null)) {
            lastVisible = Math.max(lastVisible, position);
        }
        if (totalItemCount > previousTotal && lastVisible + VISIBLE_THRESHOLD >= totalItemCount) {
            previousTotal = totalItemCount;
            onLoadMore();
        }
    }
}
