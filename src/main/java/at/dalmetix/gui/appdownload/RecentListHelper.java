/*
 * Stores the recent entries as one semicolon-terminated string in preferences, reads it back as a
 * list, and writes at most ten entries.
 */
package at.dalmetix.gui.appdownload;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean(scope = EBean.Scope.Singleton)
public class RecentListHelper {

    @Pref
    RecentList_ mRecentList;
    private static final int MAX_RECENT_LIST_ENTRIES = 10;


    List<String> getRecentList() {
        List<String> recentList = new ArrayList<String>(MAX_RECENT_LIST_ENTRIES);

        // A missing value reads as empty and gives an empty list. Blank and whitespace-only pieces
        // are dropped, so "a; ;b;" yields [a, b].
        String recentListString = mRecentList.recentList().getOr("");
        StringTokenizer tokenizer = new StringTokenizer(recentListString, ";", false);
        while ( tokenizer.hasMoreTokens() ) {
            String t = tokenizer.nextToken().trim();
            if ( !TextUtils.isEmpty(t) ) {
                recentList.add(t);
            }
        }
        return recentList;
    }

    void setRecentList(List<String> list) {
        StringBuilder recentList = new StringBuilder();
        int entries = 0;
        for ( String listEntry : list ) {
            // Only the first ten entries are written, each followed by a semicolon, so with 12
            // entries the last two are dropped. An entry containing ';' comes back as several
            // entries.
            if ( entries++ < MAX_RECENT_LIST_ENTRIES ) {
                recentList.append(listEntry);
                recentList.append(";");
            }
        }
        mRecentList.recentList().put(recentList.toString());
    }

}
