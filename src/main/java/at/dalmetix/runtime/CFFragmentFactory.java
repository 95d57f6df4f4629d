/*
 * Maps a page's type string to the fragment that displays it, passing the page into each fragment
 * builder. Only the html fragment also receives the nav-drawer flag.
 */
package at.dalmetix.runtime;

import android.support.v4.app.Fragment;

import at.dalmetix.gui.navdrawer.NavDrawerFragment_;
import at.dalmetix.gui.slidingtabs.CFSlidingTabFragment_;
import at.dalmetix.gui.tabs.SlidingTabFragment_;
import at.dalmetix.gui.webview.WebViewFragment_;
import at.dalmetix.runtime.interfaces.ICFFragmentFactory;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CFFragmentFactory implements ICFFragmentFactory {


    @Override
    public Fragment getPageFragment(CFPage page, boolean isNavDrawerPage) {

        // The type must be non-null, since equals is called on it. Matching is exact and
        // case-sensitive, so "HTML" matches no branch.
        if (page.getType().equals("html")) {
            Fragment lWebViewFragment = WebViewFragment_.builder().mPage(page).mIsNavDrawerPage(isNavDrawerPage).build();
            return lWebViewFragment;
        } else if (page.getType().equals("tab")) {
            Fragment lSlidingTabFragment = SlidingTabFragment_.builder().mPage(page).build();
            return lSlidingTabFragment;
        } else if (page.getType().equals("navdrawer")) {
            Fragment lNavDrawerFragment = NavDrawerFragment_.builder().mPage(page).build();
            return lNavDrawerFragment;
        } else if (page.getType().equals("slidingtab")) {
            Fragment lSlidingTabFragment = CFSlidingTabFragment_.builder().mPage(page).build();
            return lSlidingTabFragment;
        }
        // Any other type, such as "json", yields null, which callers must handle.
        return null;
    }
}
