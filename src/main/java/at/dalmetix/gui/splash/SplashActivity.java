/*
 * Decides at startup whether to load an app bundled in the assets or one from a remote location,
 * then navigates to that app's root page and closes the splash screen. init runs once after the
 * runtime and navigation beans are injected. For a remote app it opens the download screen for a
 * result, and onDownloadLocationResult hands the returned Uri to initRuntime on a background
 * thread. Load failures on either path end in displayErrorMessage on the UI thread, whose OK
 * button reopens the download screen for a remote app or closes the activity.
 */
package at.dalmetix.gui.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import at.dalmetix.gui.appdownload.DownloadAppActivity_;
import at.dalmetix.gui.base.BaseActivity;
import at.dalmetix.runtime.CFRuntime;
import at.dalmetix.runtime.DefaultNavigation;
import at.dalmetix.runtime.exceptions.AppLoadException;
import at.dalmetix.runtime.interfaces.ICFRuntime;
import at.dalmetix.runtime.interfaces.INavigation;
import at.cloudfacesapp.R;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
    static final int REQUEST_CODE_DWONLOAD_LOCATION = 0;

    @Bean(value = CFRuntime.class)
    ICFRuntime mRuntime;

    @Bean(value = DefaultNavigation.class)
    INavigation mNavigation;

    @AfterInject
    void init() {
        // The override is cleared before isRemoteApp is asked, so the local or remote choice below
        // is made with it switched off.
        mRuntime.setOverrideRemoteApp(false);
        if (mRuntime.isRemoteApp()) {
            showAppDownloadDialog();
        } else {
            try {
                mRuntime.initLocalApplication(mApp.getAssets());
                mNavigation.navigate(mRuntime.getRootPage(), null, null, 0);
                // Finishing after navigate takes the splash off the back stack, so Back from the
                // root page does not return here.
                finish();
            } catch (AppLoadException e) {
                // Only AppLoadException is caught on the local path; any other exception from
                // loading or navigating propagates out of init.
                displayErrorMessage();
            }
        }
    }

    private void showAppDownloadDialog() {
        DownloadAppActivity_.intent(this).startForResult(REQUEST_CODE_DWONLOAD_LOCATION);
    }

    @OnActivityResult(REQUEST_CODE_DWONLOAD_LOCATION)
    void onDownloadLocationResult(int resultCode, Intent data) {
        Uri data_location = null;
        // A cancelled result and a missing intent both leave the location null, which closes the
        // splash instead of loading anything.
        if (resultCode == RESULT_OK && data != null) {
            data_location = data.getData();
        }
        if (data_location != null) {
            initRuntime(data_location);
        } else {
            finish();
        }
    }

    @Background
    void initRuntime(Uri remoteLocation) {
        try {
            mRuntime.initRemoteApplication(remoteLocation);
            mNavigation.navigate(mRuntime.getRootPage(), null, null, 0);
            finish();
        } catch (Exception e) {
            displayErrorMessage();
        }
    }

    @UiThread
    void displayErrorMessage() {
        new AlertDialog.Builder(this).setTitle("Failed").setMessage("Failed to load App").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mRuntime.isRemoteApp()) {
                    showAppDownloadDialog();
                } else {
                    finish();
                }
            }
        }).show();
    }
}
