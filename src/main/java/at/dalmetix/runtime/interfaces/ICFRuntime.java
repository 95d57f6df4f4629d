/*
 * Runtime contract: an app is loaded either from local assets or from a remote Uri, and both can
 * fail with AppLoadException. Pages are then looked up by reference, as CFPage objects or as DOM
 * Elements. It also exposes the base URL, package name, orientation, a remote-app override and the
 * fragment factory.
 */
package at.dalmetix.runtime.interfaces;

import android.content.res.AssetManager;
import android.net.Uri;

import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.exceptions.AppLoadException;

import org.w3c.dom.Element;

public interface ICFRuntime {
    public String getBaseUrl();

    public boolean isRemoteApp();

    public void initLocalApplication(AssetManager pAssetManager) throws AppLoadException;

    public void initRemoteApplication(Uri pUri) throws AppLoadException;

    public CFPage getPage(String pPageRef);

    public Element getPageElement(String pPageRef);

    public CFPage getRootPage();

    public String getPackageName();

    public void setAppOrientation(String pAppOrientation);

    public String getAppOrientation();

    public void setOverrideRemoteApp(boolean pOverrideRemoteApp);

    public ICFFragmentFactory getFragmentFactory();
}
