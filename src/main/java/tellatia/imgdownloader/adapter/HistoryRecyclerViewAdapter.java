/*
 * Lists saved search keywords, optionally capped at a maximum number of rows, each with a delete
 * button and a tappable label. Deleting removes the keyword from SearchHistoryPreferences and from
 * the in-memory list, at the index stored in the label's view id during binding. Tapping a label
 * starts Search2Activity with a new SearchOption whose query is that keyword.
 */
package tellatia.imgdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.SearchHistoryPreferences;
import tellatia.imgdownloader.activity.Search2Activity;
import tellatia.imgdownloader.search.SearchOption;

import java.util.ArrayList;
import java.util.List;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter {
	/**
	 * setItems stores the caller's list itself, so the deletions below remove entries from that
	 * same list.
	 */
	public List<String> items = new ArrayList<String>();
	public Context context;
	/**
	 * -1 means no cap; any other value limits the row count in getItemCount.
	 */
	private int maxItems = -1;

	public HistoryRecyclerViewAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<String> items) {
		this.items = items;
		this.notifyDataSetChanged();
	}

	public void clearItems() {
		this.items = new ArrayList<String>();
		this.notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return new HistoryViewHolder(this, LayoutInflater.from(context).inflate(
				R.layout.item_history_new, parent, false));
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {
		if (viewHolder instanceof HistoryViewHolder) {
			// the position is kept as the view id so the delete listener knows which entry to remove
			((HistoryViewHolder) viewHolder).textView.setId(position);
			((HistoryViewHolder) viewHolder).textView.setText(items
					.get(position));
		}
	}

	public void setMaxItems(int maxItems) {
		this.maxItems = maxItems;
	}

	@Override
	public int getItemCount() {
		if (maxItems != -1) {
			// With 12 saved keywords and a cap of 5, only the first 5 rows are shown; with 3
			// keywords, all 3 are.
			return Math.min(items.size(), maxItems);
		}
		return items.size();
	}

	class HistoryViewHolder extends RecyclerView.ViewHolder {
		ImageButton deleteButton;
		TextView textView;
		final HistoryRecyclerViewAdapter adapter;

		public HistoryViewHolder(HistoryRecyclerViewAdapter adapter, View view) {
			super(view);
			deleteButton = view
					.findViewById(R.id.imagebutton_delete_history);
			textView = view.findViewById(R.id.textview_history);

			this.adapter = adapter;

			textView.setSelected(true);
			textView.setOnClickListener(new HistoryItemClickListener(this,
					adapter));
			deleteButton.setOnClickListener(new DeleteClickListener(this,
					adapter));
		}

		class DeleteClickListener implements View.OnClickListener {
			final HistoryViewHolder holder;
			final HistoryRecyclerViewAdapter adapter;

			DeleteClickListener(final HistoryViewHolder holder,
					final HistoryRecyclerViewAdapter adapter) {
				this.holder = holder;
				this.adapter = adapter;
			}

			@Override
			public void onClick(View view) {
				// The button stays disabled while the preference write and the list update run,
				// and is enabled again afterwards.
				holder.deleteButton.setEnabled(false);
				SearchHistoryPreferences.deleteHistory(holder.adapter.context, holder.textView.getText().toString());
				// getId returns an int, so this calls List.remove(int) and removes by the bound
				// position, not by the keyword text.
				holder.adapter.items.remove(holder.textView.getId());
				// A full refresh rebinds every row, so each label's id is reset to its new
				// position after the entries shift.
				holder.adapter.notifyDataSetChanged();
				holder.deleteButton.setEnabled(true);
			}
		}

		class HistoryItemClickListener implements View.OnClickListener {
			final HistoryViewHolder holder;
			final HistoryRecyclerViewAdapter adapter;

			HistoryItemClickListener(final HistoryViewHolder holder,
					final HistoryRecyclerViewAdapter adapter) {
				this.holder = holder;
				this.adapter = adapter;
			}

			@Override
			public void onClick(View view) {
				holder.textView.setEnabled(false);
				String keyword = holder.textView.getText().toString();
				// Only the query is set on the newly built option; its other fields keep the
				// values its constructor gives them.
				SearchOption searchOption = new SearchOption(
						holder.adapter.context);
				searchOption.query = keyword;
				Intent intent = Search2Activity.createIntent(
						holder.adapter.context, searchOption);
				// Needed because the adapter's context may not be an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				holder.adapter.context.startActivity(intent);
				holder.textView.setEnabled(true);
			}
		}
	}
}
