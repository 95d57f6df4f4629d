/*
 * Describes a page shown in a web view, keeping the page and the runtime that holds its XML
 * definition. getSource and isFullScreen look up the page element through the runtime and read
 * attributes of its first webview child. Only the page goes through Parcel; the runtime must be
 * set again with setRuntime after unparcelling.
 */
package at.dalmetix.gui.webview;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.TypedPage;
import at.dalmetix.runtime.interfaces.ICFRuntime;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import org.w3c.dom.Element;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CFHtmlPage implements TypedPage
{
    @JsonIgnore
    CFPage mPage;

    @JsonIgnore
    ICFRuntime mRuntime;

    public CFHtmlPage()
    {
        // for Jackson
    }
    public CFHtmlPage(CFPage page, ICFRuntime runtime) {
        mPage = page;
        mRuntime = runtime;
    }

    protected CFHtmlPage(Parcel in) {
        readFromParcel(in);
    }

    @JsonIgnore
    public String getSource()
    {
        String returnString = "";
        try {
            Element element = mRuntime.getPageElement(mPage.getId());
            // Takes the first webview element only; if there is none, item(0) yields null and the
            // catch below supplies the fallback.
            Element elementWebview = (Element) element.getElementsByTagName("webview").item(0);
            returnString = elementWebview.getAttribute("source");
        }
        catch (Exception ex)
        {
            Log.d("CFLOG","returnException "+ex);

        }

        return returnString;
    }

    @JsonIgnore
    public boolean isFullScreen()
    {
        boolean returnBoolean = true;
        try {
            Element element = mRuntime.getPageElement(mPage.getId());
            Element elementWebview = (Element) element.getElementsByTagName("webview").item(0);
            // parseBoolean gives true only for "true" in any case: "TRUE" gives true, "yes" or a
            // missing attribute gives false.
            returnBoolean = Boolean.parseBoolean(elementWebview.getAttribute("fullscreen"));
        }
        catch (Exception ex)
        {
            // Any failure, such as a null runtime or no webview element, counts as full screen.
            returnBoolean = true;
            Log.d("CFLMLOG", "Exception e");

        }

        return returnBoolean;
    }

    @Override
    @JsonIgnore
    public CFPage getPage()
    {
        return mPage;
    }

    private void readFromParcel(Parcel in){
        // Reads the one value writeToParcel writes; mRuntime stays null after unparcelling.
        mPage = in.readParcelable(CFPage.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPage, 0);
    }


    public static final Parcelable.Creator<CFHtmlPage> CREATOR = new Parcelable.Creator<CFHtmlPage>() {
        @Override
        public CFHtmlPage createFromParcel(Parcel in) {
            return new CFHtmlPage(in);
        }

        @Override
        public CFHtmlPage[] newArray(int size) {
            return new CFHtmlPage[size];
        }
    };

    @JsonIgnore
    public ICFRuntime getRuntime()
    {
        return mRuntime;
    }

    @JsonIgnore
    public void setRuntime(ICFRuntime runtime)
    {
        // Needed after unparcelling or Jackson creation, because neither path restores the
        // runtime.
        mRuntime = runtime;
    }

    @JsonIgnore
    public void setPage(CFPage page)
    {
        mPage = page;
    }

}
