package at.dalmetix.gui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;
import android.view.Surface;
import android.view.WindowManager;

import at.dalmetix.runtime.CFRuntime;
import at.dalmetix.runtime.interfaces.ICFRuntime;
import at.dalmetix.runtime.interfaces.INavigation;

import java.io.Serializable;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Base Activity of all runtime activities.
 *
 */
@EActivity
public abstract class RuntimeActivity extends BaseActivity {
    /**
     * Additional data added through navigation transistions.
     */
    @Extra
    protected Serializable mNavigationContext;
    /**
     * Additional data retrieved from navigation transitions.
     */
    private Serializable mNavigationResult;
    /**
     * Menu for the navigation.
     */
    private INavigation mMenuNavigation;
    /**
     * Bean holding reference to the runtime.
     */
    @Bean(CFRuntime.class)
    protected ICFRuntime mRuntime;

    protected Serializable getNaviationContext() {
        return mNavigationContext;
    }

    /**
     * Injection data retrieved from navigation.
     */
    protected Serializable getNavigationResult() {
        return mNavigationResult;
    }

    protected INavigation getMenuNavigation() {
        return mMenuNavigation;
    }

    protected void setMenuNavigation(INavigation menuNavigation) {
        mMenuNavigation = menuNavigation;
    }

    /**
     * Get the navigation.
     *
     * @return The navigation
     */
    protected abstract INavigation getNavigation();

    /**
     * Returns if the current display rotation of the activity is landscape or portrait
     *
     * @return True if the orientation is landscape, false otherwise
     */
    public boolean isOrientationLandscape() {
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
        int orientation = manager.getDefaultDisplay().getRotation();
        switch (orientation) {
            case Surface.ROTATION_90:
                return true;
            case Surface.ROTATION_270:
                return true;
            case Surface.ROTATION_0:
                return false;
            case Surface.ROTATION_180:
                return false;
            default:
                return false;

        }
    }

    /**
     * Sets the result object.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            // Set the result
            mNavigationResult = data.getSerializableExtra("navigationResult");
        } else {
            mNavigationResult = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setAppOrientation(String s) {
        Log.d("Orientation RA", s);
        if (s.equals("all")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else if (s.equals("landscape")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (s.equals("")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }

    public void unsetAppOrientation() {
        Log.d("Orientation RA", "unset");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
