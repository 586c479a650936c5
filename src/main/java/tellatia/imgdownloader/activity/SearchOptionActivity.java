/*
 * Shows the search option handed over by the caller as an editable list in
 * SearchOptionRecyclerAdapter, with a back button that finishes the screen. The option is read
 * from the intent in onCreate, and nothing is saved or sent back by this activity itself.
 */
package tellatia.imgdownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.adapter.SearchOptionRecyclerAdapter;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.util.PreconditionUtil;

import com.x699.portgas.sessions.ActivitySession;

public class SearchOptionActivity extends BaseActivity
{

    RecyclerView mRecyclerView;
    ImageView    backButton;

    @Override
    public void onResume()
    {
        super.onResume();
        ActivitySession.resume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ActivitySession.pause();
    }

    @Override
    public void onDestroy()
    {
        ActivitySession.destroy();
        super.onDestroy();
    }

    /**
     * The "search_option" key has to match the one onCreate reads; without that extra the adapter
     * receives null.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull SearchOption searchOption)
    {
        PreconditionUtil.checkNotNull(context);
        PreconditionUtil.checkNotNull(searchOption);
        Intent intent = new Intent(context, SearchOptionActivity.class);
        intent.putExtra("search_option", searchOption);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_option);

        mRecyclerView = findViewById(R.id.recyclerview);
        backButton = findViewById(R.id.img_back);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Read straight from the intent each time, also after recreation, since this activity
        // keeps no instance state of its own.
        mRecyclerView.setAdapter(new SearchOptionRecyclerAdapter(this, (SearchOption) getIntent().getSerializableExtra("search_option")));

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
