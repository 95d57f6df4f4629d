/*
 * Pairs a page with a runtime so the page's navigation drawer can be resolved. getMainPage and
 * getDrawerPage look up the page's XML element through the runtime, take its first "drawer" child
 * and resolve a page id from one attribute. Only the page is parceled, so setRuntime must be
 * called after unparceling before either lookup.
 */
package at.dalmetix.gui.navdrawer;

import android.os.Parcel;
import android.os.Parcelable;

import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.interfaces.ICFRuntime;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFNavDrawerPage implements TypedPage {

    private CFPage mPage;
    /**
     * Not written to the parcel, so it is null after unparceling until setRuntime is called.
     */
    private ICFRuntime mRuntime;

    public CFNavDrawerPage() {

    }

    public CFNavDrawerPage(CFPage p, ICFRuntime r){

        mPage = p;
        mRuntime = r;

    }

    @JsonIgnore
    public CFPage getMainPage() {

        Element nd = mRuntime.getPageElement(mPage.getId());
        NodeList nlDrawerPages = nd.getElementsByTagName("drawer");

        // Only the first drawer element counts; with none, item(0) returns null and the next line
        // throws a NullPointerException.
        Element eDrawerPages = (Element) nlDrawerPages.item(0);

        return mRuntime.getPage(eDrawerPages.getAttribute("mainpage"));

    }

    @JsonIgnore
    public CFPage getDrawerPage() {

        Element nd = mRuntime.getPageElement(mPage.getId());
        NodeList nlDrawerPages = nd.getElementsByTagName("drawer");

        Element eDrawerPages = (Element) nlDrawerPages.item(0);

        // Same lookup as getMainPage, reading the "drawerpage" attribute instead of "mainpage".
        return mRuntime.getPage(eDrawerPages.getAttribute("drawerpage"));

    }

    protected CFNavDrawerPage(Parcel in) {

        mPage = (CFPage) in.readParcelable(CFPage.class.getClassLoader());
        // writeToParcel stores only the page, so there is no runtime to read back here.
        mRuntime = null;

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeParcelable(mPage, 0);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<CFNavDrawerPage> CREATOR = new Parcelable.Creator<CFNavDrawerPage>() {
        @Override
        public CFNavDrawerPage createFromParcel(Parcel in) {
            return new CFNavDrawerPage(in);
        }

        @Override
        public CFNavDrawerPage[] newArray(int size) {
            return new CFNavDrawerPage[size];
        }
    };

    @Override
    @JsonIgnore
    public CFPage getPage() {
        return mPage;
    }

    @Override
    @JsonIgnore
    public ICFRuntime getRuntime() {
        return mRuntime;
    }

    @Override
    @JsonIgnore
    public void setRuntime(ICFRuntime runtime) {
        this.mRuntime = runtime;
    }

    @Override
    @JsonIgnore
    public void setPage(CFPage page) {
        this.mPage = page;
    }

}
