/*
 * Wraps the private SharedPreferences file for the recent list, exposing the recentList string
 * (empty by default) for reads and an editor for writes.
 */
package at.dalmetix.gui.appdownload;

import android.content.Context;
import android.content.SharedPreferences;

import org.androidannotations.api.sharedpreferences.EditorHelper;
import org.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import org.androidannotations.api.sharedpreferences.StringPrefEditorField;
import org.androidannotations.api.sharedpreferences.StringPrefField;

public final class RecentList_
        extends SharedPreferencesHelper
{


    public RecentList_(Context context) {
        // The file name is the context's class name relative to the app package plus
        // "_RecentList". The helper passes the application context, so both activities use the
        // same file.
        super(context.getSharedPreferences(getLocalClassName(context)+"_RecentList", Context.MODE_PRIVATE));
    }

    public RecentList_.RecentListEditor_ edit() {
        return new RecentList_.RecentListEditor_(getSharedPreferences());
    }

    private static String getLocalClassName(Context context) {
        String packageName = context.getPackageName();
        String className = context.getClass().getName();
        int packageNameLength = packageName.length();
        // The dot check keeps a class such as com.example2.App from matching the package
        // com.example. With package com.example, com.example.ui.Main becomes ui.Main, and other
        // classes keep their full name.
        if ((className.startsWith(packageName))&&(className.length() > packageNameLength)&&(className.charAt(packageNameLength) == '.')) {
            return className.substring((packageNameLength + 1));
        }
        return className;
    }

    public StringPrefField recentList() {
        return stringField("recentList", "");
    }



    public static final class RecentListEditor_
            extends EditorHelper<RecentList_.RecentListEditor_>
    {


        RecentListEditor_(SharedPreferences sharedPreferences) {
            super(sharedPreferences);
        }

        public StringPrefEditorField<RecentList_.RecentListEditor_> recentList() {
            return stringField("recentList");
        }

    }

}
