/*
 * Fills a SearchPopupRecyclerViewAdapter with the items and the checked position, and shows it in
 * a RecyclerView that is the content view of an AlertDialog. The dialog is returned, so the caller
 * can also dismiss it. The click listener is attached only after the dialog is created, because
 * the wrapper needs that dialog to close it after forwarding the position.
 */
package tellatia.imgdownloader;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import tellatia.imgdownloader.adapter.SearchPopupRecyclerViewAdapter;

import java.util.List;

/**
 * A dialog titled title that lists items with the one at selectedPosition checked. A tap on a row
 * hands its position to listener and closes the dialog.
 */
public class SearchNavigationPopup {

    public static AlertDialog show(Context context, String title, List<String> items, int selectedPosition,
                                   final SearchPopupRecyclerViewAdapter.OnClickListener listener) {
        SearchPopupRecyclerViewAdapter adapter = new SearchPopupRecyclerViewAdapter(context);
        adapter.addItems(items);
        adapter.setSelectedPosition(selectedPosition);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);

        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setView(recyclerView).create();
        adapter.setOnItemClickListener(new SearchPopupRecyclerViewAdapter.OnClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The caller's listener runs first, while the dialog is still showing, and the
                // dialog is closed only after it returns.
                listener.onItemClick(view, position);
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
