/*
 * Loads the app definition XML, either from the bundled assets or from a remote base URL, and
 * answers page lookups from it. Both init methods parse through parse and store the result through
 * index, which keys every page element by its uniqueId and checks that the root page exists before
 * replacing the old state. The remote path also downloads every image named by an icon,
 * backgroundImage or titleImage attribute. Only when that whole load succeeds does it move the
 * base URL from the bundled www folder to the remote one. getPage turns a stored element into a
 * new CFPage with header, buttons and content view on each call; the remaining members hold
 * context, flags and the fragment factory.
 */
package at.dalmetix.runtime;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import at.dalmetix.runtime.exceptions.AppLoadException;
import at.dalmetix.runtime.interfaces.ICFFragmentFactory;
import at.dalmetix.runtime.interfaces.ICFRuntime;
import at.cloudfacesapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Holds the loaded app definition: an XML file {@value #APP_DEFINITION} whose root names the start page
 * (<code>&lt;app rootpage="id"&gt;</code>) and holds one <code>&lt;page&gt;</code> element per page. A local app
 * bundles it in the assets beside <code>www/</code> and <code>content/</code>; a remote app serves the same layout
 * under its base URL.
 */
@EBean(scope = EBean.Scope.Singleton)
public class CFRuntime implements ICFRuntime {

    static final String APP_DEFINITION = "app.xml";
    /**
     * Attributes whose values name image files; imageNames checks each of them on every element.
     */
    private static final String[] IMAGE_ATTRIBUTES = {"icon", "backgroundImage", "titleImage"};

    @RootContext
    Context mContext;

    @Bean
    CFFragmentFactory mFragmentFactory;

    /**
     * Page elements by uniqueId; only index replaces them, and as a whole, so a failed load keeps
     * the previous app.
     */
    private final Map<String, Element> mPageElements = new HashMap<>();
    private String mRootPageId;
    /**
     * Stays the bundled www folder unless initRemoteApplication succeeds.
     */
    private String mBaseUrl = "file:///android_asset/www/";
    private boolean mOverrideRemoteApp;
    /**
     * Only stored and returned here; it stays empty until setAppOrientation is called.
     */
    private String mAppOrientation = "";

    @Override
    public String getBaseUrl() {
        return mBaseUrl;
    }

    @Override
    public boolean isRemoteApp() {
        // True if either the override flag or the RemoteApp boolean resource is set.
        return mOverrideRemoteApp || mContext.getResources().getBoolean(R.bool.RemoteApp);
    }

    @Override
    public void initLocalApplication(AssetManager pAssetManager) throws AppLoadException {
        // The stream is closed on every path; read errors become AppLoadException, while parse and
        // index throw it themselves.
        try (InputStream in = pAssetManager.open(APP_DEFINITION)) {
            index(parse(in));
        } catch (IOException e) {
            throw new AppLoadException(e);
        }
    }

    /**
     * Fetches the definition from the app's base URL and the images it names from its <code>content/</code>
     * folder into <code>getFilesDir()/content/</code>, where {@link at.dalmetix.runtime.utils.RuntimeResources}
     * reads them. Blocks: call it off the UI thread.
     */
    @Override
    public void initRemoteApplication(Uri pUri) throws AppLoadException {
        // Ensures a trailing slash so names can be appended: an address ending in /app becomes
        // /app/, and the definition is then read from /app/app.xml.
        String base = pUri.toString().endsWith("/") ? pUri.toString() : pUri + "/";
        try {
            Document document;
            try (InputStream in = new URL(base + APP_DEFINITION).openStream()) {
                document = parse(in);
            }
            // Images are saved flat in this folder under the app's files dir; mkdirs returns false
            // when the folder already exists, and that result is not checked.
            File contentDir = new File(mContext.getFilesDir(), "content");
            contentDir.mkdirs();
            // Each distinct name is fetched once; any failed download aborts the load before
            // index, leaving pages, root and base URL unchanged.
            for (String image : imageNames(document)) {
                try (InputStream in = new URL(base + "content/" + image).openStream();
                     OutputStream out = new FileOutputStream(new File(contentDir, image))) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks; read returns -1 at the end of the stream, which ends
                    // the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            index(document);
        } catch (IOException e) {
            throw new AppLoadException(e);
        }
        // Reached only if fetching and indexing succeeded, since every failure above throws.
        mBaseUrl = base + "www/";
    }

    /**
     * Wraps any parser failure, including malformed XML and parser setup errors, in
     * AppLoadException.
     */
    private Document parse(InputStream in) throws AppLoadException {
        try {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new AppLoadException(e);
        }
    }

    /**
     * The LinkedHashSet drops repeated names and keeps document order; getAttribute returns an
     * empty string for an absent attribute, which the check skips.
     */
    private Set<String> imageNames(Document document) {
        Set<String> names = new LinkedHashSet<>();
        // The wildcard matches every element in the document, the root included.
        NodeList elements = document.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            for (String attribute : IMAGE_ATTRIBUTES) {
                String name = ((Element) elements.item(i)).getAttribute(attribute);
                if (!name.isEmpty()) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    /**
     * Builds into a local map first, so the fields change only after the root check passes.
     */
    private void index(Document document) throws AppLoadException {
        Map<String, Element> pages = new HashMap<>();
        NodeList pageElements = document.getElementsByTagName("page");
        for (int i = 0; i < pageElements.getLength(); i++) {
            Element page = (Element) pageElements.item(i);
            // A repeated uniqueId keeps the last element; a page without the attribute is stored
            // under the empty string.
            pages.put(page.getAttribute("uniqueId"), page);
        }
        String rootPageId = document.getDocumentElement().getAttribute("rootpage");
        if (!pages.containsKey(rootPageId)) {
            throw new AppLoadException("The app definition has no root page \"" + rootPageId + "\"");
        }
        mPageElements.clear();
        mPageElements.putAll(pages);
        mRootPageId = rootPageId;
    }

    @Override
    public CFPage getPage(String pPageRef) {
        // Returns null for an unknown or null reference; attributes absent from the element come
        // through as empty strings.
        Element element = getPageElement(pPageRef);
        if (element == null) {
            return null;
        }
        CFPage page = new CFPage();
        page.setId(pPageRef);
        page.setType(element.getAttribute("type"));
        page.setTitle(element.getAttribute("title"));
        page.setTransition(element.getAttribute("transition"));
        // Found anywhere below the page, first in document order; with no header or content view
        // that part of the page stays unset.
        Element header = firstElement(element, "pageHeader");
        if (header != null) {
            CFPage.CFPageHeader pageHeader = new CFPage.CFPageHeader();
            pageHeader.setBackgroundColorString(header.getAttribute("backgroundColor"));
            pageHeader.setTitleColorString(header.getAttribute("titleColor"));
            pageHeader.setBackgroundImage(header.getAttribute("backgroundImage"));
            pageHeader.setTitleImage(header.getAttribute("titleImage"));
            Element leftButton = firstElement(header, "leftButton");
            if (leftButton != null) {
                pageHeader.setLeftButton(headerButton(leftButton));
            }
            ArrayList<CFPage.CFHeaderButton> rightButtons = new ArrayList<>();
            // Searches all descendants of the header, so every rightButton below it is added in
            // document order; none gives an empty list.
            NodeList rightButtonElements = header.getElementsByTagName("rightButton");
            for (int i = 0; i < rightButtonElements.getLength(); i++) {
                rightButtons.add(headerButton((Element) rightButtonElements.item(i)));
            }
            pageHeader.setRightButtonList(rightButtons);
            page.setPageHeader(pageHeader);
        }
        Element contentViewElement = firstElement(element, "contentView");
        if (contentViewElement != null) {
            CFPage.CFContentView contentView = new CFPage.CFContentView();
            contentView.setType(contentViewElement.getAttribute("type"));
            contentView.setText(contentViewElement.getAttribute("text"));
            contentView.setTextColorString(contentViewElement.getAttribute("textColor"));
            page.setContentView(contentView);
        }
        return page;
    }

    private static Element firstElement(Element parent, String tagName) {
        // item(0) is null when nothing matches, so callers get null rather than an exception.
        return (Element) parent.getElementsByTagName(tagName).item(0);
    }

    private static CFPage.CFHeaderButton headerButton(Element element) {
        CFPage.CFHeaderButton button = new CFPage.CFHeaderButton();
        button.setText(element.getAttribute("text"));
        button.setTitleColorString(element.getAttribute("textColor"));
        button.setIcon(element.getAttribute("icon"));
        button.setFunction(element.getAttribute("function"));
        return button;
    }

    @Override
    public Element getPageElement(String pPageRef) {
        return mPageElements.get(pPageRef);
    }

    @Override
    public CFPage getRootPage() {
        // Before any successful init the root id is null, the map lookup finds nothing and this
        // returns null.
        return getPage(mRootPageId);
    }

    @Override
    public String getPackageName() {
        return mContext.getPackageName();
    }

    @Override
    public void setAppOrientation(String pAppOrientation) {
        mAppOrientation = pAppOrientation;
    }

    @Override
    public String getAppOrientation() {
        return mAppOrientation;
    }

    @Override
    public void setOverrideRemoteApp(boolean pOverrideRemoteApp) {
        mOverrideRemoteApp = pOverrideRemoteApp;
    }

    @Override
    public ICFFragmentFactory getFragmentFactory() {
        return mFragmentFactory;
    }
}
