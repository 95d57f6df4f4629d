/*
 * Navigation contract: navigate moves from a page, with serializable data, into a container view,
 * and navigateBack returns with data. navigate is marked for exposure to WebView JavaScript.
 */
package at.dalmetix.runtime.interfaces;

import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;

import at.dalmetix.runtime.CFPage;

import java.io.Serializable;

public interface INavigation {

    @JavascriptInterface
    public void navigate(final CFPage pFromPage, final Serializable pData, Fragment pCurrentFragment, final int pContainer);

    public void navigateBack(Serializable pData);
}
