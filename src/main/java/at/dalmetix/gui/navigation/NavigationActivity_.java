/*
 * Subclass of NavigationActivity that fills its injected fields and drives its setup. onCreate
 * registers the activity as a view-change listener and assigns the application, runtime,
 * navigation beans and intent extras before the superclass onCreate. It then sets the layout,
 * whose notification ends in onViewChanged, which binds the toolbar and calls initView, so mPage
 * and the beans are already set when initView runs. The nested IntentBuilder_ writes the same
 * extra keys that injectExtras_ reads back.
 */
package at.dalmetix.gui.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import at.dalmetix.application.CFApplication_;
import at.dalmetix.runtime.CFNavigationManager_;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.CFRuntime_;
import at.dalmetix.runtime.DefaultNavigation_;
import at.cloudfacesapp.R;

import java.io.Serializable;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

    public final class NavigationActivity_
        extends NavigationActivity
        implements HasViews, OnViewChangedListener
    {

        /**
         * Extra keys that match the field names; injectExtras_ reads them and IntentBuilder_
         * writes them.
         */
        public final static String M_NAVIGATION_CONTEXT_EXTRA = "mNavigationContext";
        public final static String M_PAGE_EXTRA = "mPage";
        private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The activity's own notifier is made current only while init_ runs, so the listener
            // registration inside init_ goes to it; the previous notifier is restored before the
            // layout is set.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
            init_(savedInstanceState);
            super.onCreate(savedInstanceState);
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            // Setting the layout fires the notifier, which leads to onViewChanged and so to
            // initView. Every setContentView override does this, so another call would run
            // initView again.
            setContentView(R.layout.activity_navigation);
        }

        @Override
        public <T extends View> T internalFindViewById(int id) {
            return findViewById(id);
        }

        private void init_(Bundle savedInstanceState) {
            OnViewChangedNotifier.registerOnViewChangedListener(this);
            // Beans and extras are assigned before super.onCreate, so they already exist for the
            // superclass setup and for initView.
            mApp = CFApplication_.getInstance();
            mRuntime = CFRuntime_.getInstance_(this);
            mNavigation = DefaultNavigation_.getInstance_(this);
            mNavigationManager = CFNavigationManager_.getInstance_(this);
            injectExtras_();
        }

        @Override
        public void setContentView(int layoutResID) {
            super.setContentView(layoutResID);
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

        public static NavigationActivity_.IntentBuilder_ intent(Context context) {
            return new NavigationActivity_.IntentBuilder_(context);
        }

        public static NavigationActivity_.IntentBuilder_ intent(Fragment fragment) {
            return new NavigationActivity_.IntentBuilder_(fragment);
        }

        public static NavigationActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment fragment) {
            return new NavigationActivity_.IntentBuilder_(fragment);
        }

        @Override
        public void onViewChanged(HasViews hasViews) {
            mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
            initView();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            // Only the home item is handled here, and homeSelected's result is returned as it is;
            // every other item goes to the superclass.
            switch (item.getItemId()) {
                case android.R.id.home:
                    return homeSelected();
            }
            return super.onOptionsItemSelected(item);
        }

        private void injectExtras_() {
            // A missing Bundle or key leaves the field unchanged, so mPage stays null if the
            // intent lacks the "mPage" extra.
            Bundle extras_ = getIntent().getExtras();
            if (extras_!= null) {
                if (extras_.containsKey(M_NAVIGATION_CONTEXT_EXTRA)) {
                    mNavigationContext = ((Serializable) extras_.getSerializable(M_NAVIGATION_CONTEXT_EXTRA));
                }
                if (extras_.containsKey(M_PAGE_EXTRA)) {
                    mPage = ((CFPage)(extras_.getParcelable(M_PAGE_EXTRA)));
                }
            }
        }

        @Override
        public void setIntent(Intent newIntent) {
            // A new intent re-reads the extras, updating mPage and mNavigationContext; the page
            // already shown isn't rebuilt here.
            super.setIntent(newIntent);
            injectExtras_();
        }

        /**
         * Builds an intent for this activity, with typed setters for the two extras; the
         * constructor used decides who receives the result in startForResult.
         */
        public static class IntentBuilder_
            extends ActivityIntentBuilder<NavigationActivity_.IntentBuilder_>
        {

            private Fragment fragment_;
            private android.support.v4.app.Fragment fragmentSupport_;

            public IntentBuilder_(Context context) {
                super(context, NavigationActivity_.class);
            }

            public IntentBuilder_(Fragment fragment) {
                super(fragment.getActivity(), NavigationActivity_.class);
                fragment_ = fragment;
            }

            public IntentBuilder_(android.support.v4.app.Fragment fragment) {
                super(fragment.getActivity(), NavigationActivity_.class);
                fragmentSupport_ = fragment;
            }

            @Override
            public PostActivityStarter startForResult(int requestCode) {
                // Result delivery is tried in this order: support fragment, then platform
                // fragment, then an Activity context. Any other context just starts the activity,
                // so no result comes back. The support-fragment call doesn't pass lastOptions.
                if (fragmentSupport_!= null) {
                    fragmentSupport_.startActivityForResult(intent, requestCode);
                } else {
                    if (fragment_!= null) {
                        fragment_.startActivityForResult(intent, requestCode, lastOptions);
                    } else {
                        if (context instanceof Activity) {
                            ActivityCompat.startActivityForResult((Activity) context, intent, requestCode, lastOptions);
                        } else {
                            context.startActivity(intent, lastOptions);
                        }
                    }
                }
                return new PostActivityStarter(context);
            }

            public NavigationActivity_.IntentBuilder_ mNavigationContext(Serializable mNavigationContext) {
                return super.extra(M_NAVIGATION_CONTEXT_EXTRA, mNavigationContext);
            }

            public NavigationActivity_.IntentBuilder_ mPage(CFPage mPage) {
                return super.extra(M_PAGE_EXTRA, mPage);
            }

        }

    }
