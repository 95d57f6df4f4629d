/*
 * Opens the system share chooser for a plain-text string, starting it from the bean's root
 * context.
 */
package at.dalmetix.runtime.share;

import android.content.Context;
import android.content.Intent;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class CFShare {
    @RootContext
    Context mContext;

    /**
     * Offers the text to the apps that can share it.
     */
    public void shareString(String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // A null title lets the chooser use its default heading, and wrapping the intent in
        // createChooser makes the user pick an app each time.
        mContext.startActivity(Intent.createChooser(intent, null));
    }
}
