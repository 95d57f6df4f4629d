/*
 * A LinearLayout subclass that adds no behavior beyond a context-only constructor.
 */
package at.dalmetix.gui.widgets;

import android.content.Context;
import android.widget.LinearLayout;

public class CustomActionMenuItemView extends LinearLayout {

    public CustomActionMenuItemView(Context context) {
        super(context);
    }
}
