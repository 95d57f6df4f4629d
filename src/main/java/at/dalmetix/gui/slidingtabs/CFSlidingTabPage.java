/*
 * Typed view of a sliding-tab page. The constructor reads the page's tabitem XML elements through
 * the runtime into CFSlidingTabItems, and getSelectedTabIndex reads the tabview's selectedtab
 * attribute. Both consult static state in CFSlidingTabFragment, so a rebuild after the fragment
 * was shown reuses the remembered tab index and that tab's current content page. The page and
 * items are parcelled, but the runtime is not and is null after unparcelling.
 */
package at.dalmetix.gui.slidingtabs;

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

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFSlidingTabPage implements TypedPage {
	private static int tabIndexPos = 0;
	
	@JsonIgnore
	private CFPage mPage;
	@JsonIgnore
	private ICFRuntime mRuntime;
	
	@JsonProperty("tabItems")
	private List<CFSlidingTabItem> mTabItems;
	
	public CFSlidingTabPage() {
		//required by Jackson
	}
	
	public CFSlidingTabPage(CFPage page, ICFRuntime container) {
		mPage = page;
		mRuntime = container;
		mTabItems = readItems();
	}
	
	@JsonIgnore
	public int getSelectedTabIndex() {
		Element pageElement = mRuntime.getPageElement(mPage.getId());
		
		NodeList tabView = pageElement.getElementsByTagName("tabview");
		Element tabViewElement = null;
		if(tabView.getLength() > 0){
			tabViewElement = (Element) tabView.item(0);
		}		
		
		if (tabViewElement != null) {
			String selectedTabString = tabViewElement.getAttribute("selectedtab");
			
			int result = 0;
			try {
				 result = CFSlidingTabFragment.isSlidingPosition
						? CFSlidingTabFragment.currentSlidingTabPosition : Integer.parseInt(selectedTabString);
			} catch (NumberFormatException e) {
				Log.e(getClass().getName(), "Failed parsing selected tab: " + selectedTabString);
			}
			CFSlidingTabFragment.isSlidingPosition = true;
			return result;
		}
		
		return 0;
	}
	
	@JsonProperty("tabItems")
	public List<CFSlidingTabItem> getItems() {
		return mTabItems;
	}
	
	/**
	 * Builds one item per tabitem element in document order. Once isSlidingPosition is set, the
	 * item at tabPosition gets the content stored by the fragment instead of the runtime's page
	 * for its content attribute. A missing title falls back to that content page's title.
	 */
	private List<CFSlidingTabItem> readItems() {
		Element pageElement = mRuntime.getPageElement(mPage.getId());
		NodeList tabItemsXML = pageElement.getElementsByTagName("tabitem");
		
		List<CFSlidingTabItem> result = new ArrayList<>(4);
		
		for(int i = 0; i < tabItemsXML.getLength(); ++i) {
			Element itemXML = (Element)tabItemsXML.item(i);
			String pageString = itemXML.getAttribute("content");
			String title = itemXML.getAttribute("title");
			String iconString = itemXML.getAttribute("icon");

			CFPage tabPage;
			tabPage = mRuntime.getPage(pageString);
			if(CFSlidingTabFragment.isSlidingPosition) {
				if (i == CFSlidingTabFragment.tabPosition) {
					tabPage = CFSlidingTabFragment.getCurrentSlidingTabContent();
				}
			}else {
				tabPage = mRuntime.getPage(pageString);
			}

			if(TextUtils.isEmpty(title)) {
				title = tabPage.getTitle();
			}
			
			CFSlidingTabItem tabItem = new CFSlidingTabItem(tabPage);
			tabItem.setTitle(title);
			tabItem.setIcon(iconString);
			result.add(tabItem);
		}
		
		return result;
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
	
	protected CFSlidingTabPage(Parcel in) {
		mPage = (CFPage)in.readValue(CFPage.class.getClassLoader());
		
		// A flag byte records whether the list was null, matching writeToParcel; 1 means a list
		// follows.
		if(in.readByte() == 0x01) {
			mTabItems = new ArrayList<>();
			in.readList(mTabItems, CFSlidingTabItem.class.getClassLoader());
		} else {
		    mTabItems = null;
		}
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// mPage is written with writeValue to match the readValue in the Parcel constructor.
		dest.writeValue(mPage);
		
		if (mTabItems == null) {
			dest.writeByte((byte) 0x00);
		} else {
			dest.writeByte((byte) 0x01);
			dest.writeList(mTabItems);
		}
		
		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CFSlidingTabPage> CREATOR = new Parcelable.Creator<CFSlidingTabPage>() {
		@Override
		public CFSlidingTabPage createFromParcel(Parcel in) {
			return new CFSlidingTabPage(in);
		}

		@Override
		public CFSlidingTabPage[] newArray(int size) {
			return new CFSlidingTabPage[size];
		}
	};
}
