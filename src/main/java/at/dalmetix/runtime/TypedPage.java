package at.dalmetix.runtime;

import android.os.Parcelable;

import at.dalmetix.runtime.interfaces.ICFRuntime;

/**
 * A page of the app definition together with the data of its type, read through the runtime.
 */
public interface TypedPage extends Parcelable {

    CFPage getPage();

    void setPage(CFPage page);

    ICFRuntime getRuntime();

    void setRuntime(ICFRuntime runtime);
}
