package at.dalmetix.gui.appbadge;

import android.content.Context;

import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Shows the count as a badge on the launcher icon, where the launcher supports badges; 0 clears it.
 */
public class AppBadgeManager {

    public static void updateCount(Context context, int count) {
        ShortcutBadger.applyCount(context, count);
    }
}
