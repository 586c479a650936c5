/*
 * Backs a single-choice popup list in which each row shows a label and a radio button that is
 * checked only at selectedPosition. Callers append labels with addItems, then set the starting
 * selection and the listener. Tapping a row moves the selection, redraws every row and reports the
 * tapped position to the listener.
 */
package tellatia.imgdownloader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import tellatia.imgdownloader.R;

import java.util.ArrayList;
import java.util.List;

public class SearchPopupRecyclerViewAdapter extends RecyclerView.Adapter {

	/**
	 * addItems appends to this list, so calling it twice shows both sets of labels.
	 */
	private ArrayList<String> items = new ArrayList<String>();
	
	private Context context;
	
	/**
	 * Compared with each bound position; a value outside the item range leaves every radio button
	 * unchecked.
	 */
	public int selectedPosition = 0;
	
	public OnClickListener listener;
	
	public SearchPopupRecyclerViewAdapter(Context context) {
		this.context = context;
	}
	
	public void addItems(List<String> items) {
		this.items.addAll(items);
		notifyDataSetChanged();
	}
	
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
	}
	
	public void setOnItemClickListener(OnClickListener listener) {
		this.listener = listener;
	}
	
	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SearchOptionViewHolder(this, LayoutInflater.from(context)
        		.inflate(R.layout.item_search_option, parent, false));
    }
	
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    	((SearchOptionViewHolder)viewHolder).nameView.setText(items.get(position));
    	// Both branches are needed because recycled rows keep their previous checked state.
    	if (position == selectedPosition)
    		((SearchOptionViewHolder)viewHolder).radioButton.setChecked(true);
    	else
    		((SearchOptionViewHolder)viewHolder).radioButton.setChecked(false);
    		
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
    
    /**
     * ViewHolder
     */
    class SearchOptionViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        
    	public TextView nameView;
    	
    	public RadioButton radioButton;
    	
    	final SearchPopupRecyclerViewAdapter adapter;
    	
        private SearchOptionViewHolder(SearchPopupRecyclerViewAdapter adapter, View view) {
            super(view);
            
            this.adapter = adapter;
           nameView = view.findViewById(R.id.name_textview);
           radioButton = view.findViewById(R.id.radio_button);
            view.setOnClickListener(this);
        }

    	@Override
    	public void onClick(View view) {
    		// The selection is updated and all rows are rebound before the listener runs, so the
    		// listener sees the new selectedPosition.
    		adapter.selectedPosition = getLayoutPosition();
    		adapter.notifyDataSetChanged();
    		// setOnItemClickListener must have been called first, since listener is used here
    		// without a null check.
    		adapter.listener.onItemClick(view, adapter.selectedPosition);
    	}
   }// class SearchOptionViewHolder end
    
    /**
     * Callback that gets the tapped row's view and its position in the item list.
     */
    public interface OnClickListener {
    	public void onItemClick(View view, int position);
    }
}
