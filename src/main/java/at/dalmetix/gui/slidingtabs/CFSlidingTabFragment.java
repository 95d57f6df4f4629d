/*
 * Hosts a tab strip and a pager in which each tab shows another page's fragment, built from the
 * items of a CFSlidingTabPage. initView wires the pager to a TabPagerAdapter and the TabLayout,
 * then opens the tab index the typed page reports. Selecting a tab moves the pager and forwards
 * nav-bar setup to that tab's content page. Static fields share sliding-tab state with
 * CFSlidingTabPage, which reads tabPosition, currentSlidingTabPosition, isSlidingPosition and the
 * current content when it rebuilds its items, so a recreated view can reopen on the last shown
 * tab. Toolbar button clicks go to the current tab's fragment.
 */
package at.dalmetix.gui.slidingtabs;

import android.content.Context;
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

@EFragment(R.layout.fragment_slidingtabs)
public class CFSlidingTabFragment extends BaseFragment {

    public static boolean isSlidingTabs = false;
    public static String slidingTabPageId = "";
    public static CFPage slidingTabPage=null;
    /**
     * Written through setCurrentTabPosition each time getCurrentTabFragment runs, and copied into
     * currentSlidingTabPosition in onDestroyView.
     */
    private static int currentTabPosition = 0;
    /**
     * Selected tab index as last seen by getCurrentTabFragment; when isSlidingPosition is set,
     * CFSlidingTabPage.readItems gives the item at this index the stored current content instead
     * of its XML page.
     */
    public static int tabPosition = 0;
    public static Context context = null;
    /**
     * Set to true by CFSlidingTabPage.getSelectedTabIndex after its first call that finds a
     * tabview element; from then on the selected index comes from currentSlidingTabPosition, not
     * the XML attribute.
     */
    public static boolean isSlidingPosition = false;
    /**
     * Tab index saved in onDestroyView so that a later view of the page can reopen on it.
     */
    public static int currentSlidingTabPosition=0;
    /**
     * Page last passed to a tab fragment for nav-bar setup; readItems reuses it for the tab at
     * tabPosition.
     */
    public static CFPage currentSlidingTabContent;

    public void setIsSlidingTabs(boolean isSlidingtabs) {
        CFSlidingTabFragment.isSlidingTabs = isSlidingtabs;
    }

    public void setCurrentTabPosition(int position){
        currentTabPosition = position;
    }
    public static int getCurrentTabPosition() {
        return currentTabPosition;
    }

    public static void setCurrentSlidingTabContent(CFPage content){
        currentSlidingTabContent=content;
    }
    public static CFPage getCurrentSlidingTabContent(){
        return currentSlidingTabContent;
    }

    @Override
    public void applyNavigationBarProperties(final BaseActivity activity, final CFPage page) {
        if(page.getType().equals("slidingtab")){
            slidingTabPageId = page.getId();
            slidingTabPage=page;
        }

        if (mTabItems != null) {
            BaseFragment currentFragment = (BaseFragment) mTabAdapter.getCurrentTabFragment();
            if (currentFragment != null) {
                CFPage currentPage;
                if(currentFragment.getTypedPage() != null){
                    currentPage = currentFragment.getTypedPage().getPage();
                }else{
                    currentPage = mTabAdapter.getCurrentTabItem().getContentPage();
                }
                setCurrentSlidingTabContent(currentPage);
                currentFragment.applyNavigationBarProperties((BaseActivity) getActivity(), currentPage);
            }
        }
    }

    @ViewById(R.id.pager)
    ViewPager mViewPager;
    @ViewById(R.id.slidingTabs)
    TabLayout tabLayout;

    private TabPagerAdapter mTabAdapter;
    private List<CFSlidingTabItem> mTabItems;

    @UiThread
    void dispatchFirstNavBarSettings(){
        CFPage currentPage = mTabAdapter.getCurrentTabItem().getContentPage();
        applyNavigationBarProperties((BaseActivity) getActivity(), currentPage);
    }

    @Override
    public boolean onRightButtonClicked(String id) {
        Fragment fragment = mTabAdapter.getCurrentTabFragment();
        if(fragment instanceof BaseFragment)
            return ((BaseFragment)fragment).onRightButtonClicked(id);
        return false;
    }

    @Override
    public boolean onLeftButtonClicked(String id){
        Fragment fragment = mTabAdapter.getCurrentTabFragment();
        if(fragment instanceof BaseFragment)
            return ((BaseFragment)fragment).onLeftButtonClicked(id);
        return false;
    }

    @Override
    protected TypedPage createTypedPage() {
        return new CFSlidingTabPage(mPage, mRuntime);
    }

    @Override
    protected void updateAppearence() {
        List<CFSlidingTabItem> tabItems = ((CFSlidingTabPage)getTypedPage()).getItems();
        for(int i = 0; i < mTabItems.size(); ++i) {
            CFSlidingTabItem currentItem = mTabItems.get(i);

            if(tabItems.size() > i) {
                CFSlidingTabItem newItem = tabItems.get(i);

                currentItem.setIcon(newItem.getIcon());
                currentItem.setTitle(newItem.getTitle());
            }
        }

        updateTabs();
        super.updateAppearence();
    }

    /**
     * Rewrites the text and icon of every tab in the layout. A failed icon load is only logged,
     * and that tab keeps whatever icon it had.
     */
    private void updateTabs()  {
        for(int i = 0; i < tabLayout.getTabCount(); ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setText(mTabAdapter.getPageTitle(i));
            try {
                Drawable d = RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mTabItems.get(i).getIcon());
                // 4dp turned into pixels for the screen density and used as a right inset to space
                // the icon from the text; at density 2.0 this is 8px.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                tab.setIcon(new InsetDrawable(d, 0, 0, padding, 0));
            } catch (ResourceException e) {
                Log.e(getClass().getName(), "Failed to assign icon to tab item, Resource could not be loaded", e);
            }
        }
    }

    /**
     * Adds the selection listener, then rebuilds the tabs from the adapter. removeAllTabs drops
     * the tabs setupWithViewPager made, so each position ends up with one tab carrying its icon.
     * An empty icon name gives a text-only tab.
     */
    private void createTabs() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Keeps the pager in step with the tapped tab and pushes that tab's page to the
                // nav bar.
                mViewPager.setCurrentItem(tab.getPosition());
                CFPage currentPage = mTabItems.get(tab.getPosition()).getContentPage();
                applyNavigationBarProperties((BaseActivity) getActivity(), currentPage);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });
        tabLayout.removeAllTabs();
        for(int i = 0; i < mTabAdapter.getCount(); ++i) {
            TabLayout.Tab tab = tabLayout.newTab().setText(mTabAdapter.getPageTitle(i));
            if (!TextUtils.isEmpty(mTabItems.get(i).getIcon())) {
                try {
                    Drawable d = RuntimeResources.loadBitmapDrawableFromAssets(getActivity(), mTabItems.get(i).getIcon());
                    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
                    tab.setIcon(new InsetDrawable(d, 0, 0, padding, 0));
                } catch (ResourceException e) {
                    Log.e(getClass().getName(), "Failed to assign icon to tab item, Resource could not be loaded", e);
                }
            }
            tabLayout.addTab(tab);
        }
    }

    @AfterViews
    void initView()  {
        setIsSlidingTabs(true);
        CFSlidingTabPage typedPage = (CFSlidingTabPage) getTypedPage();
        mTabItems = typedPage.getItems();
        mTabAdapter = new TabPagerAdapter(getChildFragmentManager());

        mViewPager.setAdapter(mTabAdapter);

        tabLayout.setupWithViewPager(mViewPager);
        createTabs();

        // getSelectedTabIndex also sets isSlidingPosition, so later builds of the page take the
        // index saved in onDestroyView.
        mViewPager.setCurrentItem(typedPage.getSelectedTabIndex());
    }

    @Override
    public void onDestroyView() {
        setIsSlidingTabs(false);
        currentSlidingTabPosition=getCurrentTabPosition();
        tabLayout.removeAllTabs();
        super.onDestroyView();
    }

    /**
     * State pager adapter that builds each tab's page fragment with the runtime's fragment factory
     * and keeps weak references to them by position, so the selected tab's fragment can be found
     * without keeping it alive.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Null until the first getItem call; creating it is what triggers the first nav-bar
         * dispatch.
         */
        private Map<Integer, WeakReference<Fragment>> mFragmentReferences = null;

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            CFSlidingTabItem tabItem = mTabItems.get(position);
            CFPage content = tabItem.getContentPage();
            Fragment result = mRuntime.getFragmentFactory().getPageFragment(content, false);
            WeakReference<Fragment> weakRef = new WeakReference<>(result);
            // Only the first fragment created calls dispatchFirstNavBarSettings.
            if(mFragmentReferences == null) {
                mFragmentReferences = new HashMap<>();
                dispatchFirstNavBarSettings();
            }
            mFragmentReferences.put(position, weakRef);
            return result;
        }

        public CFSlidingTabItem getCurrentTabItem() {
            int index = tabLayout.getSelectedTabPosition();
            return mTabItems.get(index);
        }

        /**
         * Also records the selected index in currentTabPosition and tabPosition. Returns null
         * before any fragment is built, when none was stored for the index, or when the weak
         * reference has been cleared.
         */
        public Fragment getCurrentTabFragment() {
            int index = tabLayout.getSelectedTabPosition();

            setCurrentTabPosition(tabLayout.getSelectedTabPosition());
            tabPosition=tabLayout.getSelectedTabPosition();

            WeakReference<Fragment> ref = null;
            if(mFragmentReferences != null) {
                ref = mFragmentReferences.get(index);
            }

            if(ref != null)
                return ref.get();
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CFSlidingTabItem tabItem = mTabItems.get(position);
            return tabItem.getTitle();
        }

        @Override
        public int getCount() {
            return mTabItems.size();
        }
    }
}
