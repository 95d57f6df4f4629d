package at.dalmetix.gui.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import at.dalmetix.application.CFApplication;
import at.cloudfacesapp.R;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EActivity;

/**
 * Base Activity for androidanotations with common functionality.
 *
 */
@EActivity
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Instance of the application object.
     */
    @App
    protected CFApplication mApp;
    /**
     * Instance of the progress dialog to prevent double showing.
     */
    private ProgressDialog mProgressDialog;

    /**
     * Notify analytics if this screen is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mApp.startGASession(this);
    }

    /**
     * Notify analytics if this screen is hidden.
     */
    @Override
    protected void onStop() {
        super.onStop();
        mApp.stopGASession(this);
    }

    /**
     * Applies default colors and themes to the navigation bar.
     */
    @SuppressLint("InlinedApi")
    public void applyDefaultNavigationBarProperties() {

    }

    /**
     * Starts waiting animation.
     */
    protected void startWaitingAnimation() {
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog.show(this, null, getString(R.string.common_loading), true, false);
        } else {
            if (!mProgressDialog.isShowing()) {
                mProgressDialog.show();
            }
        }
    }

    /**
     * Stops waiting animation.
     */
    protected void stopWaitingAnimation() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Places a touch-intercepting view over the status bar so it cannot be expanded.
     */
    public static void preventStatusBarExpansion(Context context) {
        WindowManager manager = ((WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE));

        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        localLayoutParams.gravity = Gravity.TOP;
        localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |

                // this is to enable the notification to recieve touch events
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL |

                // Draws over status bar
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;

        int resId = ((Activity) context).getResources().getIdentifier("status_bar_height", "dimen", "android");
        int result = 0;
        if (resId > 0) {
            result = ((Activity) context).getResources().getDimensionPixelSize(resId);
        }

        localLayoutParams.height = result;
        localLayoutParams.format = PixelFormat.TRANSPARENT;

        customViewGroup view = new customViewGroup(context);

        manager.addView(view, localLayoutParams);
    }

    public static class customViewGroup extends ViewGroup {
        public customViewGroup(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            Log.v("customViewGroup", "**********Intercepted");
            return true;
        }
    }
}
