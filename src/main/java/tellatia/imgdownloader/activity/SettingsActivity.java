/*
 * Hosts SettingsFragment in the content layout and closes the screen from either its back button
 * or the action bar's home item.
 */
package tellatia.imgdownloader.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.fragment.SettingsFragment;
import tellatia.imgdownloader.util.PreconditionUtil;

import com.x699.portgas.sessions.ActivitySession;

public class SettingsActivity extends BaseActivity
{

    ImageView backButton;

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

    public static Intent createIntent(@NonNull Context context)
    {
        PreconditionUtil.checkNotNull(context);
        return new Intent(context, SettingsActivity.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        backButton = findViewById(R.id.img_back);

        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Uses the framework FragmentManager, so SettingsFragment has to be a framework Fragment
        // rather than a support one.
        getFragmentManager().beginTransaction().replace(R.id.content_wrapper_layout, new SettingsFragment()).commit();
    }

    /**
     * The home item finishes the activity just like the back button; every other item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == android.R.id.home)
        {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the back icon tinted white; mutate keeps the tint off other users of the cached
     * drawable, and wrap lets setTint work on older API levels.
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
