/*
 * Shows image search results in a RecyclerView and adds one extra footer row after the results
 * while more results are loading. The boolean loadingMore decides whether the footer exists:
 * getItemCount and getItemViewType both read it, and the show and hide methods flip it before
 * notifying, so the notified index matches the new count. The footer shows either a spinner or an
 * error panel, depending on loadError, and its reload button clears the error and posts a
 * ReloadEvent on the default EventBus. Tapping a result row opens Detail2Activity with the full
 * result list, the tapped index and the current search option.
 */
package tellatia.imgdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import tellatia.imgdownloader.GlideApp;
import tellatia.imgdownloader.R;
import tellatia.imgdownloader.activity.Detail2Activity;
import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.event.ReloadEvent;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.util.PreconditionUtil;
import tellatia.imgdownloader.view.AdjustableImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GoogleSearchResultRecyclerAdapter extends
		RecyclerView.Adapter {
	
	/**
	 * setResults replaces this list as a whole; rows read it by adapter position, so every
	 * position below its size is a result row.
	 */
	public ArrayList<GoogleSearchResult> results = new ArrayList<GoogleSearchResult>();
	public Context context;
	public SearchOption searchOption;
	/**
	 * When true, one footer row follows the results; only showLoadingItem and hideLoadingItem
	 * change it.
	 */
	private boolean loadingMore = false;
	/**
	 * The footer reads this when binding; showLoadError sets it and the footer's reload button
	 * clears it.
	 */
	public boolean loadError = false;
	
	public GoogleSearchResultRecyclerAdapter(@NonNull Context context) {
		super();
		this.context = context;
		PreconditionUtil.checkNotNull(context);
	}

	
	public void setSearchOption(@NonNull SearchOption searchOption) {
		PreconditionUtil.checkNotNull(searchOption);
		this.searchOption = searchOption;
	}
	
	public void setResults(@NonNull ArrayList<GoogleSearchResult> results) {
		PreconditionUtil.checkNotNull(results);
		this.results = results;
		notifyDataSetChanged();
	}
	
	public int getResultCount() {
		return results.size();
	}
	
	/**
	 * The flag is set first so that getItemCount already includes the footer; with 20 results the
	 * insert is reported at 21 - 1 = 20. A second call while loading does nothing.
	 */
	public void showLoadingItem() {
		if (!loadingMore) {
			loadingMore = true;
			notifyItemInserted(getItemCount() - 1);
		}
	}
	
	/**
	 * The flag is cleared first, so getItemCount returns the result count, which is the index the
	 * footer held; with 20 results the removal is reported at 20.
	 */
	public void hideLoadingItem() {
		if (loadingMore) {
			loadingMore = false;
			notifyItemRemoved(getItemCount());
		}
	}
	
	/**
	 * Rebinds the last row, which is the footer while loading; the null payload asks for a full
	 * rebind.
	 */
	public void showLoadError() {
		loadError = true;
		notifyItemChanged(getItemCount() - 1, null);
	}
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns view type 2 only for the footer position.
        if (viewType == 2) {
            return new ProgressViewHolder(this, LayoutInflater.from(context)
            		.inflate(R.layout.progress_item, parent, false));
        }
        return new ImageViewHolder(this, LayoutInflater.from(context)
        		.inflate(R.layout.item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ProgressViewHolder) {
        	((ProgressViewHolder)viewHolder).bindProgressState();
        } else {
            ((ImageViewHolder)viewHolder).bind(results.get(position));
        }
    }

    @Override
    public int getItemCount() {
    	// Keep this in step with getItemViewType: the extra count here is the footer row.
    	if (loadingMore)
    		return results.size() + 1;
        return results.size();
    }

    @Override
    public int getItemViewType(int index) {
    	// With 20 results and loading on, index 20 is the footer (type 2) and indexes 0 to 19 are
    	// results (type 1).
    	if ((results.size() == index) && loadingMore)
    		return 2;
    	return 1;
    }

	public class ProgressViewHolder extends RecyclerView.ViewHolder {
		RelativeLayout errorInfo;
		ProgressBar progressBar;
		Button reloadButton;

		ProgressViewHolder(GoogleSearchResultRecyclerAdapter adapter, View v) {
			super(v);
			errorInfo = v.findViewById(R.id.error_info);
			progressBar = v.findViewById(R.id.progressbar_loading);
			reloadButton = v.findViewById(R.id.reload_button);
			reloadButton.setOnClickListener(new ReloadClickListener());
		}

		public void bindProgressState() {
			// Full span stretches the footer across all columns of the staggered grid instead of
			// letting it fill one cell.
			StaggeredGridLayoutManager.LayoutParams lp = new StaggeredGridLayoutManager.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.setFullSpan(true);
			itemView.setLayoutParams(lp);

			if (loadError) {
				progressBar.setVisibility(View.GONE);
				errorInfo.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				errorInfo.setVisibility(View.GONE);
			}
		}

		class ReloadClickListener implements View.OnClickListener {
			@Override
			public void onClick(View view) {
				// Clearing the flag before the rebind switches the footer back to the spinner
				// while the reload event is handled.
				loadError = false;
				notifyItemChanged(getItemCount() - 1, null);
				EventBus.getDefault().post(new ReloadEvent());
			}
		}
	}
	
	/**
     * ViewHolder
     */
    class ImageViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
    	/**
    	 * bind and onClick reach the context, the results and the flags through this reference.
    	 */
    	final GoogleSearchResultRecyclerAdapter adapter;
    	private AdjustableImageView imageView;
        
        private ImageViewHolder(GoogleSearchResultRecyclerAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            imageView = view.findViewById(R.id.image_item);
            view.setOnClickListener(this);
        }
        
        public void bind(GoogleSearchResult result) {
        	// Gives the view the source width and height before the thumbnail loads, so it can
        	// size itself while only the placeholder is shown.
        	imageView.setOriginalSize(result.width, result.height);
        	GlideApp.with(adapter.context)
            .load(result.thumbnailUrl)
            .dontAnimate()
            .placeholder(R.drawable.dummy_image)
            .into(imageView);
        	
        }

		@Override
		public void onClick(View view) {
			// The subtracted term is total rows minus footer minus results; with 20 results and
			// loading on it is 21 - 1 - 20 = 0, so the tapped row's layout position is passed as
			// the result index.
			Intent intent = Detail2Activity
					.createIntent(adapter.context, adapter.results, getLayoutPosition() - (adapter.getItemCount() - (adapter.loadingMore ? 1 : 0) - adapter.results.size()), adapter.searchOption);
			// Needed because startActivity is called on the stored context, which may not be an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.context.startActivity(intent);

		}
    }// class ImageViewHolder end
}
