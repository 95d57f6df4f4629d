/*
 * Builds the tab list for a page from the runtime's DOM element for that page. Each "tabitem"
 * element becomes a CFTabItem whose content page is looked up by its "content" attribute. The
 * first "tabview" element's "selectedtab" attribute gives the initial tab. Items are read once, in
 * the two-argument constructor, while getSelectedTabIndex re-reads the DOM on every call and so
 * needs both runtime and page set. The list is exposed to JSON as "tabItems" and goes through a
 * Parcel behind a presence byte; the runtime is not parcelled and has to be supplied again through
 * setRuntime.
 */
package at.dalmetix.gui.tabs;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.interfaces.ICFRuntime;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@JsonIgnoreProperties(ignoreUnknown=true)
public class CFTabPage implements TypedPage {
    @JsonIgnore
	private CFPage mPage;
    @JsonIgnore
    private ICFRuntime mRuntime;

    @JsonProperty(value="tabItems")
    private List<CFTabItem> mTabItems;


    /**
     * No-argument constructor for Jackson; page, runtime and items stay null until set.
     */
    public CFTabPage() {

    }

    public CFTabPage(CFPage page, ICFRuntime runtime) {
        mPage = page;
        mRuntime = runtime;
        // readItems reads mPage and mRuntime, so both must be assigned before this call.
        mTabItems = readItems();
    }

    @JsonIgnore
	public int getSelectedTabIndex() {
        // Only the first tabview element is used; with none, the method falls through and returns
        // 0.
        NodeList tabViews = mRuntime.getPageElement(mPage.getId()).
                getElementsByTagName("tabview");

        Element element = null;
        if (tabViews.getLength() > 0) {
            element = (Element) tabViews.item(0);
        }

        if (element != null) {
            int index = 0;
            String selectedTab = element.getAttribute("selectedtab");
            try {
                // For example selectedtab="2" returns 2, while an empty or non-numeric value is
                // logged and gives 0.
                index = Integer.parseInt(selectedTab);
            } catch (NumberFormatException e) {
                Log.e(getClass().getName(), "Failed parsing selected tab: "
                        + selectedTab);
            }

            return index;
        }

		return 0;
	}

	@JsonProperty(value="tabItems")
	public List<CFTabItem> getItems() {
        return mTabItems;
	}

    private List<CFTabItem> readItems() {
        NodeList tabElements = mRuntime.getPageElement(mPage.getId()).
                getElementsByTagName("tabitem");

        // Capacity 4 is only an initial size; the list grows with however many tabitem elements
        // exist.
        List<CFTabItem> tabItems = new ArrayList<>(4);

        for (int i = 0; i < tabElements.getLength(); i++) {

            Element tabElement = (Element) tabElements.item(i);
            String contentId = tabElement.getAttribute("content");
            String title = tabElement.getAttribute("title");
            String icon = tabElement.getAttribute("icon");
            CFPage page = mRuntime.getPage(contentId);

            // A blank title falls back to the content page's title; for example title="" with a
            // page titled "News" gives a tab labelled "News". The icon is copied as given, even
            // when empty.
            if (TextUtils.isEmpty(title)) {
                title = page.getTitle();
            }

            CFTabItem item = new CFTabItem(page);
            item.setTitle(title);
            item.setIcon(icon);
            tabItems.add(item);
        }

        return tabItems;
    }

    @Override
    @JsonIgnore
    public CFPage getPage() {
        return mPage;
    }

    @Override
    @JsonIgnore
    public void setPage(CFPage page) {
        mPage = page;
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CFTabPage> CREATOR = new Parcelable.Creator<CFTabPage>() {
        @Override
        public CFTabPage createFromParcel(Parcel in) {
            return new CFTabPage(in);
        }

        @Override
        public CFTabPage[] newArray(int size) {
            return new CFTabPage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    protected CFTabPage(Parcel in) {
        // Read with readValue to mirror writeValue; mRuntime is not restored, so it must be set
        // before getSelectedTabIndex is used.
        mPage = (CFPage) in.readValue(CFPage.class.getClassLoader());

        // The presence byte tells a null list apart from an empty one: 0x01 means a list follows,
        // anything else restores null.
        if (in.readByte() == 0x01) {
            mTabItems = new ArrayList<CFTabItem>();
            in.readList(mTabItems, CFTabItem.class.getClassLoader());
        } else {
            mTabItems = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(mPage);
        if (mTabItems == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(mTabItems);
        }
    }

    @Override
    @JsonIgnore
    public ICFRuntime getRuntime() {
        return mRuntime;
    }

    @Override
    @JsonIgnore
    public void setRuntime(ICFRuntime runtime) {
        mRuntime = runtime;
    }

}
