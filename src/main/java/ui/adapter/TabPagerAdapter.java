/*
 * Feeds a ViewPager a fixed list of fragments, with page i being the i-th fragment; a null list
 * gives no pages. FragmentPagerAdapter calls getItem only for pages it has not yet added, so each
 * fragment must already sit at its final position in the list.
 */
package ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * One tab page a fragment, in list order.
 */
public class TabPagerAdapter extends FragmentPagerAdapter {
    public List<? extends Fragment> fragments;

    public TabPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments == null ? 0 : fragments.size();
    }
}
