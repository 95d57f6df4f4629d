package at.dalmetix.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import at.dalmetix.gui.navigation.NavigationActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.interfaces.INavigation;

import java.io.Serializable;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Opens each page in a new {@link NavigationActivity_}; going back finishes the current one with a result.
 */
@EBean
public class DefaultNavigation implements INavigation {

    @RootContext
    Context mContext;

    /**
     * Opens the page; a given fragment gets its result through {@link WebViewFragment#REQUEST_CODE_NAVIGATION}.
     * The int is added to the intent's flags.
     */
    @Override
    public void navigate(CFPage pFromPage, Serializable pData, Fragment pCurrentFragment, int pContainer) {
        NavigationActivity_.IntentBuilder_ builder = pCurrentFragment != null
                ? NavigationActivity_.intent(pCurrentFragment) : NavigationActivity_.intent(mContext);
        builder.mPage(pFromPage).mNavigationContext(pData).flags(pContainer);
        if (pCurrentFragment != null) {
            builder.startForResult(WebViewFragment.REQUEST_CODE_NAVIGATION);
        } else {
            builder.start();
        }
    }

    @Override
    public void navigateBack(Serializable pData) {
        Activity activity = (Activity) mContext;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("navigationResult", pData));
        activity.finish();
    }
}
