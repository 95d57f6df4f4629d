/*
 * Shows a page's tab items as a TabLayout bound to a ViewPager, with each tab's content fragment
 * produced by the runtime's fragment factory. initView reads the items from the CFTabPage,
 * installs TabPagerAdapter and builds the tabs; the adapter then records weak references to the
 * fragments it creates, keyed by position. Navigation-bar setup and left or right button clicks
 * are forwarded to the fragment of the selected tab. The first fragment creation schedules
 * dispatchFirstNavBarSettings on the UI thread. updateAppearence copies refreshed titles and icons
 * onto the existing items and applies them to the tabs again.
 */
package at.dalmetix.gui.tabs;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;

import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.exceptions.ResourceException;
import at.dalmetix.runtime.utils.RuntimeResources;
import at.cloudfacesapp.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_tabs)
public class SlidingTabFragment extends BaseFragment {
    @ViewById(R.id.pager)
    ViewPager mViewPager;
    @ViewById(R.id.newTabs)
    TabLayout tabLayout;

    /**
     * The same list object is read by the adapter and the tab listener; updateAppearence changes
     * its items in place rather than replacing it, so positions stay aligned.
     */
    private List<CFTabItem> mTabItems;
    private TabPagerAdapter mTabAdapter;

    @Override
    public void applyNavigationBarProperties(BaseActivity activity, CFPage page) {
        // Before initView runs, mTabItems is null and this does nothing. The page argument is not
        // used; the page comes from the selected tab instead.
        if(mTabItems != null){
                Fragment currentTabFragment = mTabAdapter.getCurrentTabFragment();
                if(currentTabFragment != null){
                    BaseFragment baseFragmentImpl = ((BaseFragment)currentTabFragment);
                    // Prefers the child fragment's own typed page and falls back to the selected
                    // tab item's content page when the child has none yet.
                    CFPage currentPage = baseFragmentImpl.getTypedPage() != null ? baseFragmentImpl.getTypedPage().getPage() : mTabAdapter.getCurrentTabItem().getContentPage();
                    baseFragmentImpl.applyNavigationBarProperties((BaseActivity) getActivity(), currentPage);
                }
        }
    }

    @UiThread
    void dispatchFirstNavBarSettings(){
        // Posted to the UI thread from the adapter's first getItem call, so it reads the selected
        // tab once the pager has begun creating fragments.
        CFPage currentPage = mTabAdapter.getCurrentTabItem().getContentPage();
        applyNavigationBarProperties((BaseActivity)getActivity(), currentPage);
    }

    @Override
    public boolean onRightButtonClicked(String barId) {
        // Returns false when no fragment is recorded for the selected position, when its weak
        // reference has been cleared or when it is not a BaseFragment.
        Fragment currentTabFragment = mTabAdapter.getCurrentTabFragment();
        if(currentTabFragment instanceof BaseFragment){
            return ((BaseFragment)currentTabFragment).onRightButtonClicked(barId);
        }
        return false;
    }

    @Override
    public boolean onLeftButtonClicked(String barId) {
        Fragment currentTabFragment = mTabAdapter.getCurrentTabFragment();
        if(currentTabFragment instanceof BaseFragment){
            return ((BaseFragment)currentTabFragment).onLeftButtonClicked(barId);
        }
        return false;
    }


    @Override
    protected TypedPage createTypedPage() {
        return new CFTabPage(mPage, mRuntime);
    }

    @Override
    protected void updateAppearence() {
        // The loop is bounded by the existing items: with 3 current items and 2 refreshed ones,
        // the third keeps its old title and icon, and any extra refreshed items are ignored.
        List<CFTabItem> tabItems = ((CFTabPage) getTypedPage()).getItems();

        //Copy the current titles and icons onto the existing tab items
        for (int i = 0; i < mTabItems.size(); i++) {
            CFTabItem tabItem = mTabItems.get(i);
            if (tabItems.size() > i) {
                CFTabItem newItem = tabItems.get(i);
                tabItem.setIcon(newItem.getIcon());
                tabItem.setTitle(newItem.getTitle());
            }
        }

        // Tabs are relabelled before super.updateAppearence runs.
        updateTabs();

        super.updateAppearence();
    }

    private void updateTabs() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(mTabAdapter.getPageTitle(i));
            try {
                // Unlike createTabs, this loads an icon for every tab, including ones with an
                // empty icon name; a ResourceException is only logged and the tab keeps its
                // previous icon.
                Drawable icon = RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mTabItems.get(i).getIcon());
                // Converts 4dp to pixels at the current density, for example 8px at density 2.0,
                // used as a right-hand inset between icon and text.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                tab.setIcon(new InsetDrawable(icon, 0, 0, padding, 0));
            } catch (ResourceException e) {
                Log.e(getClass().getName(), "Failed to assign icon to tab item, Resource could not be loaded", e);
            }
        }
    }

    private void createTabs() {
        // The listener moves the pager and applies the newly selected item's page to the
        // navigation bar directly, since that tab's fragment may not have been created yet.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mViewPager.setCurrentItem(tab.getPosition());
                CFPage currentPage = mTabItems.get(tab.getPosition()).getContentPage();
                applyNavigationBarProperties((BaseActivity)getActivity(), currentPage);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // setupWithViewPager has already filled the layout with title-only tabs from the adapter;
        // they are cleared and rebuilt here so icons can be attached.
        tabLayout.removeAllTabs();
        for (int i = 0; i < mTabAdapter.getCount(); i++) {
            TabLayout.Tab tab = tabLayout.newTab().setText(mTabAdapter.getPageTitle(i));
            if (TextUtils.isEmpty(mTabItems.get(i).getIcon())) {
                tabLayout.addTab(tab);
            } else {
                try {
                    Drawable icon = RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mTabItems.get(i).getIcon());
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                    tab.setIcon(new InsetDrawable(icon, 0, 0, padding, 0));
                } catch (ResourceException e) {
                    Log.e(getClass().getName(), "Failed to assign icon to tab item, Resource could not be loaded", e);
                }
                tabLayout.addTab(tab);
            }
        }
    }

    @AfterViews
    void initView() {
        mTabItems = ((CFTabPage) getTypedPage()).getItems();

        mTabAdapter = new TabPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mTabAdapter);
        // The adapter must be on the pager before setupWithViewPager, because the tabs are taken
        // from the adapter's count and titles.
        tabLayout.setupWithViewPager(mViewPager);
        createTabs();
        // The initial selection is applied last, after the tabs exist, so the tab listener can
        // react to it.
        mViewPager.setCurrentItem(((CFTabPage) getTypedPage()).getSelectedTabIndex());
    }

    @Override
    public void onDestroyView() {
        tabLayout.removeAllTabs();
        super.onDestroyView();
    }

    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Created on the first getItem call; null means no tab fragment exists yet. Weak
         * references let fragments that the state adapter destroys be garbage-collected.
         */
        private Map<Integer, WeakReference<Fragment>> mFragmentReferences = null;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {

            CFPage page = mTabItems.get(position).getContentPage();

            Fragment fragment = mRuntime.getFragmentFactory().
                    getPageFragment(page, false);
            // The new fragment gets this fragment as its parent only when it is a BaseFragment.
            if(fragment instanceof BaseFragment){
                ((BaseFragment) fragment).setParentBaseFragment(SlidingTabFragment.this);
            }
            WeakReference<Fragment> ref = new WeakReference<Fragment>(fragment);

            // Creating the map marks the first fragment creation, so the first navigation-bar
            // dispatch is scheduled exactly once per adapter.
            if(mFragmentReferences==null) {
                mFragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();
                dispatchFirstNavBarSettings();
            }
            // A fragment recreated for the same position replaces the earlier reference.
            mFragmentReferences.put(position, ref);
            return fragment;
        }
        public CFTabItem getCurrentTabItem() {
            int position = tabLayout.getSelectedTabPosition();
            return mTabItems.get(position);
        }

        public Fragment getCurrentTabFragment() {
            int position = tabLayout.getSelectedTabPosition();
            WeakReference<Fragment> wr = null;
            if(mFragmentReferences != null){
                wr = mFragmentReferences.get(position);
            }
            // Returns null when nothing is recorded for the selected position or the fragment has
            // been collected.
            if(wr != null){
                return wr.get();
            }else{
                return null;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTabItems.get(position).getTitle();
        }

        @Override
        public int getCount() {
            return mTabItems.size();
        }
    }
}
