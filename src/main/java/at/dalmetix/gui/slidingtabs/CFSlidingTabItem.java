/*
 * Holds one tab's data: a title and an icon name, which Jackson maps from "title" and "icon", and
 * the content page shown in the tab, which Jackson skips but parcels carry. Parcels hold title,
 * icon and content page in that order, and the Parcel constructor reads them back in the same
 * order.
 */
package at.dalmetix.gui.slidingtabs;

import android.os.Parcel;
import android.os.Parcelable;

import at.dalmetix.runtime.CFPage;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFSlidingTabItem implements Parcelable {
	@JsonIgnore
	private CFPage mContentPage;
	@JsonProperty("title")
	private String mTitle;
	@JsonProperty("icon")
	private String mIcon;
	
	public CFSlidingTabItem() {
		//Jackson requires a default constructor
	}
	
	/**
	 * Used by CFSlidingTabPage.readItems, which sets the title and icon afterwards.
	 */
	public CFSlidingTabItem(CFPage contentPage) {
		mContentPage = contentPage;
	}
	
	@JsonIgnore
	public CFPage getContentPage() {
		return mContentPage;
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public void setIcon(String icon) {
		mIcon = icon;
	}
	
	public String getIcon() {
		return mIcon;
	}
	
	protected CFSlidingTabItem(Parcel in) {
		mTitle = in.readString();
		mIcon = in.readString();
		mContentPage = in.readParcelable(CFPage.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mTitle);
		dest.writeString(mIcon);
		dest.writeParcelable(mContentPage, 0);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<CFSlidingTabItem> CREATOR = new Parcelable.Creator<CFSlidingTabItem>() {
		@Override
		public CFSlidingTabItem createFromParcel(Parcel in) {
			return new CFSlidingTabItem(in);
		}

		@Override
		public CFSlidingTabItem[] newArray(int size) {
			return new CFSlidingTabItem[size];
		}
	};
}
