/*
 * Supplies one DetailFragment page per search result, built from the shared SearchOption and the
 * result at that position. The list passed in is stored as given, so the page count follows its
 * current size. As a FragmentStatePagerAdapter, it lets pages be destroyed and later rebuilt from
 * their position.
 */
package tellatia.imgdownloader.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import tellatia.imgdownloader.api.GoogleSearchResult;
import tellatia.imgdownloader.fragment.DetailFragment;
import tellatia.imgdownloader.search.SearchOption;
import tellatia.imgdownloader.util.PreconditionUtil;

import java.util.ArrayList;

public class DetailFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<GoogleSearchResult> results = new ArrayList<>();
    private SearchOption searchOption;

    public DetailFragmentPagerAdapter(FragmentManager fm,
                                             @NonNull ArrayList<GoogleSearchResult> results,
                                             @NonNull SearchOption searchOption) {
        super(fm);
        PreconditionUtil.checkNotNull(results);
        PreconditionUtil.checkNotNull(searchOption);
        this.results = results;
        this.searchOption = searchOption;
    }

    /**
     * The position must be in 0..getCount()-1, or ArrayList.get throws IndexOutOfBoundsException.
     */
    public GoogleSearchResult getResultAt(int pos) {
        return results.get(pos);
    }

    @Override
    public Fragment getItem(int position) {
        return DetailFragment.newInstance(searchOption, results.get(position));
    }

    @Override
    public int getCount() {
        return results.size();
    }
}
