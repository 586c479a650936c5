/*
 * Builds the drawer menu view: a back button that only toggles the drawer, and three rows that
 * each start another screen from that activity's createIntent and then toggle the drawer. The
 * drawer is reached through a static method on Main2Activity, not through the activity this
 * fragment is attached to, so the clicks need no host reference.
 */
package tellatia.imgdownloader.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tellatia.imgdownloader.R;
import tellatia.imgdownloader.activity.DownloadImageNewActivity;
import tellatia.imgdownloader.activity.Main2Activity;
import tellatia.imgdownloader.activity.SearchHistory2Activity;
import tellatia.imgdownloader.activity.SettingsActivity;

public class LeftDrawerFragment extends Fragment {

    private ImageView backButton;
    private RelativeLayout downloadImageLayout, settingsLayout, historyLayout;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_drawer,null);

        backButton = view.findViewById(R.id.img_back);
        downloadImageLayout = view.findViewById(R.id.layout_download_image);
        settingsLayout = view.findViewById(R.id.layout_settings);
        historyLayout = view.findViewById(R.id.layout_history);

        // Closes or opens the drawer without starting anything.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Main2Activity.toggleDrawer();
            }
        });

        // Each row follows the same order: start the screen, then toggle the drawer.
        downloadImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is read at click time, while the fragment is attached and showing
                // this view.
                startActivity(DownloadImageNewActivity.createIntent(getContext()));
                Main2Activity.toggleDrawer();
            }
        });

        historyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SearchHistory2Activity.createIntent(getContext()));
                Main2Activity.toggleDrawer();
            }
        });

        settingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(SettingsActivity.createIntent(getContext()));
                Main2Activity.toggleDrawer();
            }
        });

        return view;
    }
}
