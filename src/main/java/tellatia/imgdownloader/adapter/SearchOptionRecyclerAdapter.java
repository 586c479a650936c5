/*
 * Shows a fixed five-row search settings list: rows 0 to 3 show the current type, color, size and
 * time of a shared SearchOption, and row 4 is a submit button. Tapping an option row builds a list
 * of labels from the matching enum and opens SearchNavigationPopup with the current value
 * preselected. A selection listener then writes the chosen constant back into the SearchOption and
 * updates that row's status text. The SearchOption given to the constructor is changed in place,
 * so the submit row starts Search2Activity with every change the user made in this list.
 */
package tellatia.imgdownloader.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.SearchNavigationPopup;
import tellatia.imgdownloader.activity.Search2Activity;
import tellatia.imgdownloader.search.SearchColor;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.search.SearchSize;
import tellatia.imgdownloader.search.SearchTime;
import tellatia.imgdownloader.search.SearchType;

import java.util.ArrayList;

public class SearchOptionRecyclerAdapter extends
		RecyclerView.Adapter {
    public Context context;
    /**
     * The selection listeners change this object, and onBindViewHolder and the submit row read it;
     * it is the same instance the caller passed in.
     */
    public SearchOption searchOption;

    public SearchOptionRecyclerAdapter(Context context, SearchOption searchOption) {
        this.context = context;
        this.searchOption = searchOption;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns type 1 only for the last row.
        if (viewType == 1) {
            return new SubmitButtonAreaViewHolder(this, LayoutInflater.from(context)
            		.inflate(R.layout.item_common_search_option_submit_button, parent, false));
        }
        return new SearchOptionViewHolder(this, LayoutInflater.from(context)
        		.inflate(R.layout.item_common_search_option, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The submit row wires its button and listener in its constructor, so nothing is bound
        // here.
        if (viewHolder instanceof SubmitButtonAreaViewHolder) {
        } else {
	        // Positions 0 to 3 map to type, color, size and time; changing the order means editing
	        // these cases, the titles and getItemCount together.
	        switch(position) {
	        // Each case sets the title, the current value's label and a new click listener bound
	        // to this holder, so the listener updates whichever holder now shows this position.
	        case 0:
	        	((SearchOptionViewHolder)viewHolder).titleView.setText(R.string.type);
	        	((SearchOptionViewHolder)viewHolder).statusView.setText(searchOption.searchType.getLabel(context.getResources()));
	        	((SearchOptionViewHolder)viewHolder).optionArea.setOnClickListener(new TypeOptionClickListener(this, (SearchOptionViewHolder)viewHolder));
	        	break;
	        case 1:
	        	((SearchOptionViewHolder)viewHolder).titleView.setText(R.string.color);
	        	((SearchOptionViewHolder)viewHolder).statusView.setText(searchOption.color.getLabel(context.getResources()));
	        	((SearchOptionViewHolder)viewHolder).optionArea.setOnClickListener(new ColorOptionClickListener(this, (SearchOptionViewHolder)viewHolder));
	        	break;
	        case 2:
	        	((SearchOptionViewHolder)viewHolder).titleView.setText(R.string.size);
	        	((SearchOptionViewHolder)viewHolder).statusView.setText(searchOption.size.getLabel(context.getResources()));
	        	((SearchOptionViewHolder)viewHolder).optionArea.setOnClickListener(new SizeOptionClickListener(this, (SearchOptionViewHolder)viewHolder));
	        	break;
	        case 3:
	        	((SearchOptionViewHolder)viewHolder).titleView.setText(R.string.time);
	        	((SearchOptionViewHolder)viewHolder).statusView.setText(searchOption.time.getLabel(context.getResources()));
	        	((SearchOptionViewHolder)viewHolder).optionArea.setOnClickListener(new TimeOptionClickListener(this, (SearchOptionViewHolder)viewHolder));
	        	break;
	        }
        }
    }

    @Override
    public int getItemCount() {
        // Five rows, and getItemViewType makes the last one the submit row.
        return 5;
    }

    @Override
    public int getItemViewType(int index) {
    	// With five rows, index 4 gets type 1 (submit) and indexes 0 to 3 get type 0.
    	if (index == getItemCount() - 1) {
    		return 1;
    	}
        return 0;
    }

    /**
     * Holds the title, the current value's label and the clickable area for one option row.
     */
    class SearchOptionViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout optionArea;

        public final TextView titleView;

        public final TextView statusView;
        
        final SearchOptionRecyclerAdapter adapter;

        private SearchOptionViewHolder(SearchOptionRecyclerAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            optionArea = view.findViewById(R.id.search_option_item_area);
            titleView = view.findViewById(R.id.textview_title);
            statusView = view.findViewById(R.id.textview_current_status);
        }
        
    }// class SearchOptionViewHolder end

    /**
     * Opens the image type chooser for row 0 and keeps the adapter and holder it must update.
     */
    class TypeOptionClickListener implements View.OnClickListener {
    	final SearchOptionRecyclerAdapter adapter;
    	final SearchOptionViewHolder holder;
    	
    	TypeOptionClickListener(final SearchOptionRecyclerAdapter adapter, final SearchOptionViewHolder holder) {
    		this.adapter = adapter;
    		this.holder = holder;
    	}
    	
    	@Override
    	public void onClick(View view) {
    		ArrayList<String> items = new ArrayList<String>();
    		// Stays 0 if no constant equals the current value, so the first entry is preselected.
    		int selectedPosition = 0;
    		SearchType[] types = SearchType.values();
    		for (SearchType type : types) {
    			if (type == adapter.searchOption.searchType) {
    				// values() returns constants in declaration order, so the ordinal equals this
    				// label's index in items; the third constant, for example, is both ordinal 2
    				// and items.get(2).
    				selectedPosition = type.ordinal();
    			}
    			items.add(type.getLabel(adapter.context.getResources()));
    		}
    		// The popup gets the same types array whose order built items, so a clicked position
    		// maps back to the right constant.
    		SearchNavigationPopup.show(adapter.context, adapter.context.getResources().getString(R.string.type), items, selectedPosition, new TypeSelectionListener(this, types));
    	}
    	
    	/**
    	 * Receives the index picked in the popup and turns it into a SearchType through the array
    	 * captured when the popup opened.
    	 */
    	class TypeSelectionListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
        	final TypeOptionClickListener parent;
        	final SearchType[] types;
        	
        	TypeSelectionListener(final TypeOptionClickListener parent, final SearchType[] types) {
        		this.parent = parent;
        		this.types = types;
        	}
        	public void onTypeSelected(View view, int position) {

        		parent.adapter.searchOption.searchType = types[position];
        		parent.holder.statusView.setText(parent.adapter.searchOption.searchType.getLabel(parent.adapter.context.getResources()));
        		
           }

			@Override
			public void onItemClick(View view, int position) {
				
				// The row text is updated directly on the holder, not through a notify call, so no
				// rebind happens.
				parent.adapter.searchOption.searchType = types[position];
	    		parent.holder.statusView.setText(parent.adapter.searchOption.searchType.getLabel(parent.adapter.context.getResources()));
	    		
			}
        }
    }
    
    /**
     * Same flow as the type row, applied to the color field of the shared SearchOption.
     */
    class ColorOptionClickListener implements View.OnClickListener {
    	final SearchOptionRecyclerAdapter adapter;
    	final SearchOptionViewHolder holder;
    	
    	ColorOptionClickListener(final SearchOptionRecyclerAdapter adapter, final SearchOptionViewHolder holder) {
    		this.adapter = adapter;
    		this.holder = holder;
    	}
    	
    	@Override
    	public void onClick(View view) {
    		ArrayList<String> items = new ArrayList<String>();
    		int selectedPosition = 0;
    		// Label order and ordinal match because both come from this one values() array.
    		SearchColor[] colors = SearchColor.values();
    		for (SearchColor color : colors) {
    			if (color == adapter.searchOption.color) {
    				selectedPosition = color.ordinal();
    			}
    			items.add(color.getLabel(adapter.context.getResources()));
    		}
    		// The popup title comes from the color string resource, and selectedPosition marks the
    		// current color.
    		SearchNavigationPopup.show(adapter.context, adapter.context.getResources().getString(R.string.color), items, selectedPosition, new ColorSelectionListener(this, colors));
    	}
    	
    	/**
    	 * Maps a popup position back to a SearchColor; the position must lie within the colors
    	 * array.
    	 */
    	class ColorSelectionListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
        	final ColorOptionClickListener parent;
        	final SearchColor[] colors;
        	
        	ColorSelectionListener(final ColorOptionClickListener parent, final SearchColor[] colors) {
        		this.parent = parent;
        		this.colors = colors;
        	}
        	
        	public void onColorSelected(View view, int position) {
           	 
	        	parent.adapter.searchOption.color = colors[position];
	    		parent.holder.statusView.setText(parent.adapter.searchOption.color.getLabel(parent.adapter.context.getResources()));

	    		
           }

			@Override
			public void onItemClick(View view, int position) {
				
				// Writes the chosen color into the shared option, which the submit row later
				// sends.
				parent.adapter.searchOption.color = colors[position];
	    		parent.holder.statusView.setText(parent.adapter.searchOption.color.getLabel(parent.adapter.context.getResources()));

			}
        }
    }
    
    /**
     * Same flow as the type row, applied to the size field.
     */
    class SizeOptionClickListener implements View.OnClickListener {
    	final SearchOptionRecyclerAdapter adapter;
    	final SearchOptionViewHolder holder;
    	
    	SizeOptionClickListener(final SearchOptionRecyclerAdapter adapter, final SearchOptionViewHolder holder) {
    		this.adapter = adapter;
    		this.holder = holder;
    	}
    	
    	@Override
    	public void onClick(View view) {
    		ArrayList<String> items = new ArrayList<String>();
    		int selectedPosition = 0;
    		SearchSize[] sizes = SearchSize.values();
    		for (SearchSize size : sizes) {
    			// A match sets the preselected index; with no match the popup opens on the first
    			// size.
    			if (size == adapter.searchOption.size) {
    				selectedPosition = size.ordinal();
    			}
    			items.add(size.getLabel(adapter.context.getResources()));
    		}
    		// Passes the size labels, the current index and a listener over the same array to the
    		// popup.
    		SearchNavigationPopup.show(adapter.context, adapter.context.getResources().getString(R.string.size), items, selectedPosition, new SizeSelectionListener(this, sizes));
    	}
    	
    	/**
    	 * Turns the popup index into a SearchSize and shows its label on row 2.
    	 */
    	class SizeSelectionListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
        	final SizeOptionClickListener parent;
        	final SearchSize[] sizes;
        	
        	SizeSelectionListener(final SizeOptionClickListener parent, final SearchSize[] sizes) {
        		this.parent = parent;
        		this.sizes = sizes;
        	}
        	
        	public void onSizeSelected(View view, int position) {
           	 
	        	parent.adapter.searchOption.size = sizes[position];
	    		parent.holder.statusView.setText(parent.adapter.searchOption.size.getLabel(parent.adapter.context.getResources()));

	    		
           }

			@Override
			public void onItemClick(View view, int position) {
				
				// The holder is the one captured when row 2 was bound, so its status text changes
				// at once.
				parent.adapter.searchOption.size = sizes[position];
	    		parent.holder.statusView.setText(parent.adapter.searchOption.size.getLabel(parent.adapter.context.getResources()));

			}
        }
    }
    
    /**
     * Same flow as the type row, applied to the time field.
     */
    class TimeOptionClickListener implements View.OnClickListener {
    	final SearchOptionRecyclerAdapter adapter;
    	final SearchOptionViewHolder holder;
    	
    	TimeOptionClickListener(final SearchOptionRecyclerAdapter adapter, final SearchOptionViewHolder holder) {
    		this.adapter = adapter;
    		this.holder = holder;
    	}
    	
    	@Override
    	public void onClick(View view) {
    		ArrayList<String> items = new ArrayList<String>();
    		int selectedPosition = 0;
    		SearchTime[] times = SearchTime.values();
    		for (SearchTime time : times) {
    			// Identity comparison is enough because enum constants are singletons.
    			if (time == adapter.searchOption.time) {
    				selectedPosition = time.ordinal();
    			}
    			items.add(time.getLabel(adapter.context.getResources()));
    		}
    		// Opens the time chooser with labels in declaration order and the current time
    		// preselected.
    		SearchNavigationPopup.show(adapter.context, adapter.context.getResources().getString(R.string.time), items, selectedPosition, new TimeSelectionListener(this, times));
    	}
    	
    	/**
    	 * Turns the popup index into a SearchTime for row 3.
    	 */
    	class TimeSelectionListener implements SearchPopupRecyclerViewAdapter.OnClickListener {
        	final TimeOptionClickListener parent;
        	final SearchTime[] times;
        	
        	TimeSelectionListener(final TimeOptionClickListener parent, final SearchTime[] times) {
        		this.parent = parent;
        		this.times = times;
        	}
        	
        	public void onTimeSelected(View view, int position) {
           	 
	        	parent.adapter.searchOption.time = times[position];
	    		parent.holder.statusView.setText(parent.adapter.searchOption.time.getLabel(parent.adapter.context.getResources()));

	    		
           }

			@Override
			public void onItemClick(View view, int position) {
				
				// Stores the chosen time in the shared option and refreshes row 3's label.
				parent.adapter.searchOption.time = times[position];
	    		parent.holder.statusView.setText(parent.adapter.searchOption.time.getLabel(parent.adapter.context.getResources()));

			}
        }
    }
    
    /**
     * The last row; its button starts the search with the current option values.
     */
    class SubmitButtonAreaViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {
    	
    	final SearchOptionRecyclerAdapter adapter;
    	
    	private final Button submitButton;
    	
        public SubmitButtonAreaViewHolder(SearchOptionRecyclerAdapter adapter, View view) {
            super(view);
            this.adapter = adapter;
            submitButton = view.findViewById(R.id.button_submit);
            
            submitButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
        	// The option passed here already holds every change made through the popups.
        	Intent intent = Search2Activity.createIntent(adapter.context, adapter.searchOption);
			// Needed because startActivity is called on the stored context, which may not be an
			// Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			adapter.context.startActivity(intent);
        }
    } // SubmitButtonAreaViewHolder end
}
