/*
 * Holds the tab fragments in the order they are added. The pager reads getCount and asks getItem
 * for each position, so page i is the i-th fragment added.
 */
package com.norritec.act_history;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pager adapter of the history details tabs. getItem returns the very fragment added at that
 * position, so the tab screen can call into its fragments through it.
 */
public class PageAdapter extends FragmentPagerAdapter
{
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    public PageAdapter(FragmentManager fm)
    {
        super(fm);
    }

    public void addFragment(Fragment fragment)
    {
        // Appends at the next position. Nothing here tells the pager about the change, so add
        // fragments before it reads the count.
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position)
    {
        return fragments.get(position);
    }

    @Override
    public int getCount()
    {
        return fragments.size();
    }
}
