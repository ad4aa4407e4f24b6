/*
 * Supplies the pager's pages, one per title in tmpContent. The last position gets a podcast list,
 * and every other position gets a feed list for the category id found at the same index of
 * tmpContentMap. Fragments are created on first request and kept in a map by position, so
 * getFragmentOf returns only pages already built and null otherwise. Both lists are held by
 * reference, and each non-last index of tmpContentMap must hold an integer string.
 */
package ir.syrelor.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import ir.syrelor.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomFragmentPagerAdapter extends FragmentPagerAdapter {
	private ArrayList<String> tmpContent;
	private ArrayList<String> tmpContentMap;
	private MainActivity mActivity;
	private HashMap<Integer, Fragment> fragments;

	public CustomFragmentPagerAdapter(MainActivity act, FragmentManager fm,
			ArrayList<String> tmpContent,ArrayList<String> tmpContentMap) {
		super(fm);
		fragments = new HashMap<Integer, Fragment>();
		this.mActivity = act;
		this.tmpContent = tmpContent;
		this.tmpContentMap=tmpContentMap;
	}

    @Override
    public Fragment getItem(int position)
    {
    	// For example, with four titles, position 3 is the podcast page and positions 0 to 2 are
    	// feed pages.
    	if (position == tmpContent.size() - 1) {
			if (fragments.get(position) != null) {
				return fragments.get(position);
			} else {
				ListPodcastFragment lst;
				lst = new ListPodcastFragment();
				fragments.put(position, lst);
				return lst;
			}
		} else {
			if (fragments.get(position) != null) {
				return fragments.get(position);
			} else {
				ListFeedFragment lst;
				lst = new ListFeedFragment();
				
				Bundle bundle=new Bundle();
				// A non-numeric entry throws NumberFormatException here. ListFeedFragment.onCreate
				// reads the "cat" key.
				bundle.putInt("cat", Integer.parseInt(tmpContentMap.get(position)));
				lst.setArguments(bundle);
				
				fragments.put(position, lst);
				return lst;
			}
		}
    }
    
    public Fragment getFragmentOf(int pos)
    {
    	return fragments.get(pos);
    }

    @Override
    public int getCount()
    {
        // The page count follows the title list alone, so tmpContentMap needs at least as many
        // entries as there are feed pages.
        return tmpContent.size();
    }

    @Override
    public CharSequence getPageTitle(int position)
    {
        return tmpContent.get(position);
    }

}
