/*
 * Supplies the three home-screen pages (favorites, VOLMET and notes) to a ViewPager and makes a
 * new fragment for a position when the pager asks for one. instantiateItem and destroyItem keep a
 * cache from position to fragment in step with the pager, so getRegisteredFragment can return the
 * live page. The titles come from string resources in the same page order.
 */
package info.applicate.airportsapp.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.fragments.FavoritesGroupParentFragment;
import info.applicate.airportsapp.fragments.NotesListFragment;
import info.applicate.airportsapp.fragments.VolmetParentFragment;
import info.applicate.airportsapp.interfaces.ViewpagerParentFragmentInterface;

public class HomePageSliderAdapter extends FragmentStatePagerAdapter {
    SparseArray<Fragment> fragmentCache = new SparseArray<Fragment>();
    private String[] titles;

    public HomePageSliderAdapter(FragmentManager fm, Context context) {
        super(fm);
        Resources res = context.getResources();
        titles = new String[]{res.getString(R.string.title_favorites_two), res.getString(R.string.title_volmet_two), res.getString(R.string.title_notes)};
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // getCount limits positions to 0–2, and any other position gives null.
                return new FavoritesGroupParentFragment();
            case 1:
                return new VolmetParentFragment();
            case 2:
                return new NotesListFragment();
            default:
                return null;
        }
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment it already holds instead of calling getItem, so
        // caching here covers both new and existing fragments.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    public ViewpagerParentFragmentInterface getRegisteredFragment(int position) {
        // This returns null for a page that is not instantiated now, and the cast expects each
        // cached page fragment to implement ViewpagerParentFragmentInterface.
        return (ViewpagerParentFragmentInterface) fragmentCache.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // This array's order must match the positions in getItem, and its length must match
        // getCount.
        return titles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
