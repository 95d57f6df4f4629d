/*
 * Concrete subclass that performs SplashActivity's annotation wiring. In onCreate it injects the
 * application, navigation and runtime singletons and calls init, all before super.onCreate runs
 * and before the layout is set. It routes activity results to onDownloadLocationResult, posts
 * displayErrorMessage to the UI thread and runs initRuntime on BackgroundExecutor. The nested
 * IntentBuilder_ starts this activity from a Context, a framework Fragment or a support Fragment.
 */
package at.dalmetix.gui.splash;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;

import at.dalmetix.application.CFApplication_;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.DefaultNavigation_;
import at.cloudfacesapp.R;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SplashActivity_
    extends SplashActivity
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The activity's own notifier is installed only while init_ and super.onCreate run, then
        // the previous one is restored, so view-changed listeners registered in that window attach
        // to this activity.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after init has run, so init cannot rely on any view being
        // present; this still happens even if init already called finish.
        setContentView(R.layout.activity_splash);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // The beans are assigned before init is called because init reads mRuntime and mNavigation
        // immediately.
        mApp = CFApplication_.getInstance();
        mNavigation = DefaultNavigation_.getInstance_(this);
        mRuntime = CFRuntime_.getInstance_(this);
        init();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView overload notifies listeners only after the base call has installed
        // the views, so lookups through internalFindViewById find the inflated layout.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    public static SplashActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new SplashActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the download request code is dispatched; any other request code passes through
        // super and is otherwise ignored.
        switch (requestCode) {
            case REQUEST_CODE_DWONLOAD_LOCATION:
                onDownloadLocationResult(resultCode, data);
                break;
        }
    }

    @Override
    void displayErrorMessage() {
        // Wraps the base dialog code in a task for the main thread with zero delay, so the catch
        // block in initRuntime can call it from the background thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                SplashActivity_.super.displayErrorMessage();
            }

        }
            , 0L);
    }

    @Override
    void initRuntime(final Uri remoteLocation) {
        // The base initRuntime body runs on BackgroundExecutor rather than on the caller's thread,
        // so this method returns at once and the splash stays responsive.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    SplashActivity_.super.initRuntime(remoteLocation);
                } catch (Throwable e) {
                    // The base method already catches Exception, so only other Throwables such as
                    // Errors reach this handler, which passes them to the thread's default
                    // uncaught handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for the Intent that opens SplashActivity_; it remembers which kind of
     * fragment, if any, should receive the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private android.app.Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }

}
