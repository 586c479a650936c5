/*
 * Lists the saved search queries, newest first, under a banner ad, with a back button that closes
 * the screen. onCreate reads the history from SearchHistoryPreferences once, reverses it and hands
 * it to HistoryRecyclerViewAdapter. The list is not reloaded on resume, so queries saved elsewhere
 * show up only when the activity is created again.
 */
package tellatia.imgdownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.SearchHistoryPreferences;
import tellatia.imgdownloader.adapter.HistoryRecyclerViewAdapter;
import tellatia.imgdownloader.ads.FanUtils;
import tellatia.imgdownloader.util.PreconditionUtil;

import com.x699.portgas.sessions.ActivitySession;

import java.util.ArrayList;
import java.util.Collections;

public class SearchHistory2Activity extends AppCompatActivity
{

    HistoryRecyclerViewAdapter historyAdapter;

    RecyclerView mRecyclerView;
    ImageView    backButton;

    /**
     * Needs no extras; onCreate reads everything it shows from preferences.
     */
    public static Intent createIntent(@NonNull Context context)
    {
        PreconditionUtil.checkNotNull(context);
        return new Intent(context, SearchHistory2Activity.class);
    }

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

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_history2);
        // The banner view is looked up from the layout just set, so this call has to come after
        // setContentView.
        FanUtils.loadBannerWithFallback(this, findViewById(R.id.adViewBanner));

        mRecyclerView = findViewById(R.id.recyclerview);
        backButton = findViewById(R.id.img_back);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyAdapter = new HistoryRecyclerViewAdapter(this);
        mRecyclerView.setAdapter(historyAdapter);

        // Newest entries first
        ArrayList<String> historyList = SearchHistoryPreferences.getSearchHistory(this);
        // The reversed list is what the adapter shows. The list from getSearchHistory is reversed
        // before it is passed on.
        Collections.reverse(historyList);
        historyAdapter.setItems(historyList);

    }

    /**
     * Returns the back icon tinted white. mutate gives the drawable its own state so the tint does
     * not spread to other users of the cached resource, and DrawableCompat.wrap lets setTint work
     * on older API levels.
     */
    private Drawable loadBackIcon()
    {
        Drawable toolbarIcon  = getResources().getDrawable(R.drawable.ic_back);
        Drawable wrappedIcon = DrawableCompat.wrap(toolbarIcon);
        if (toolbarIcon != null && wrappedIcon != null)
        {
            toolbarIcon.mutate();
            DrawableCompat.setTint(wrappedIcon, Color.WHITE);
        }
        return wrappedIcon;
    }
}
