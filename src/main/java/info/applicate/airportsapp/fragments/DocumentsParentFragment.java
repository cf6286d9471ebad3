/*
 * Shows an airport's notes and documents as two swipeable tabs inside a dialog. newInstance stores
 * the airport in the arguments under "argAirport", and onCreate reads it back. onCreateView links
 * a ViewPager to a tab strip through NoteSliderAdapter, which creates a DocumentsListFragment for
 * each tab. The strip's colours depend on whether DataManager reports a tablet.
 */
package info.applicate.airportsapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.astuetz.PagerSlidingTabStrip;

import info.applicate.airportsapp.R;
import info.applicate.airportsapp.data.DataManager;
import info.applicate.airportsapp.models.Airport;

public class DocumentsParentFragment extends BaseFragment {


    @InjectView(R.id.toolbar) Toolbar mToolBar;
    @InjectView(R.id.tabs_docs) PagerSlidingTabStrip mTabs;
    @InjectView(R.id.pager_docs) ViewPager mPager;

    /**
     * Stays null when the fragment was made without the argument, and is handed unchanged to the
     * pager adapter.
     */
    private Airport airport;

    public static DocumentsParentFragment newInstance(Airport airport) {
        DocumentsParentFragment fragment = new DocumentsParentFragment();
        Bundle bundle = new Bundle();
        // Stored as a Parcelable in the arguments, so it is restored when the system recreates the
        // fragment.
        bundle.putParcelable("argAirport", airport);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().containsKey("argAirport")) {
            airport = getArguments().getParcelable("argAirport");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_docs_parent, container, false);
        ButterKnife.inject(this, view);

        // getDialog() is called without a check, so this fragment must be shown as a dialog.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        mToolBar.setTitle(getResources().getString(
                R.string.title_notes_docs));

        // The child fragment manager makes the tab fragments belong to this fragment rather than
        // to the activity.
        NoteSliderAdapter adapter = new NoteSliderAdapter(getChildFragmentManager(), getActivity(), airport);

        mPager.setAdapter(adapter);
        // The tab strip builds its tabs from the pager's adapter, so the adapter must be set
        // first.
        mTabs.setViewPager(mPager);

        // Tablet: main colour indicator, dark grey text, white divider; phone: white indicator and
        // text, main colour divider.
        mTabs.setIndicatorColor(getResources().getColor(
                        DataManager.getInstance().isTablet?R.color.main_color:R.color.white
                )
        );
        mTabs.setUnderlineColor(getResources().getColor(R.color.grey_hint));
        // 4dp converted to pixels; at density 2.0 the indicator is 8 px high.
        mTabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics()));
        mTabs.setTextColor(getResources().getColor(
                DataManager.getInstance().isTablet?R.color.dark_grey:R.color.white
        ));
        mTabs.setDividerColor(getResources().getColor(DataManager.getInstance().isTablet?R.color.white:R.color.main_color));

        return view;
    }

    /**
     * FragmentStatePagerAdapter saves and removes off-screen pages, so each tab fragment may be
     * rebuilt through getItem.
     */
    public class NoteSliderAdapter extends FragmentStatePagerAdapter {

        private String[] titles;
        private Airport airport;

        public NoteSliderAdapter(FragmentManager fm, Context context, Airport airport) {
            super(fm);
            // The title order matches getItem: 0 is notes and 1 is documents, and getCount derives
            // 2 from this array.
            titles = new String[]{
                    context.getResources().getString(R.string.title_notes),
                    context.getResources().getString(R.string.title_documents)};
            this.airport = airport;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return DocumentsListFragment.newInstance(airport, DocumentsListFragment.ACTION_NOTES);
                case 1:
                    return DocumentsListFragment.newInstance(airport, DocumentsListFragment.ACTION_DOCUMENTS);
                default:
                    // Unreachable while getCount returns 2.
                    return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A position outside 0..1 throws ArrayIndexOutOfBoundsException.
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
