/*
 * Wires ExternalContentActivity to its intent and layout. onCreate reads the mTitle and mUrl
 * extras into fields, registers this activity as a view-change listener and, after super.onCreate,
 * sets the layout. Every setContentView variant then notifies the listener, whose onViewChanged
 * looks up the toolbar and web view and calls init, so init runs only once the views exist. The
 * home item is routed to homeSelected. IntentBuilder_ puts the two extras on an intent and starts
 * the activity from a context, a platform fragment or a support fragment.
 */
package at.dalmetix.runtime.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import at.dalmetix.application.CFApplication_;
import at.cloudfacesapp.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ExternalContentActivity_
    extends ExternalContentActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra keys shared by the builder and injectExtras_; the values only arrive while both use
     * the same key.
     */
    public final static String M_TITLE_EXTRA = "mTitle";
    public final static String M_URL_EXTRA = "mUrl";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While this activity's notifier is current, registerOnViewChangedListener in init_
        // attaches to it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the restore, yet still notifies through the notifier held in the
        // field, leading to onViewChanged and init.
        setContentView(R.layout.activity_external_content);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = CFApplication_.getInstance();
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each setContentView call rebinds the views and runs init again, which reloads the URL.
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

    public static ExternalContentActivity_.IntentBuilder_ intent(Context context) {
        return new ExternalContentActivity_.IntentBuilder_(context);
    }

    public static ExternalContentActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new ExternalContentActivity_.IntentBuilder_(fragment);
    }

    public static ExternalContentActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new ExternalContentActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Ids missing from the layout leave these fields null.
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        mWebView = ((WebView) hasViews.internalFindViewById(R.id.webview));
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes to onBackPressed and is reported as handled; other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            homeSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        // Without extras, or without a given key, the field keeps its current value, which is null
        // on first creation.
        if (extras_!= null) {
            if (extras_.containsKey(M_TITLE_EXTRA)) {
                mTitle = extras_.getString(M_TITLE_EXTRA);
            }
            if (extras_.containsKey(M_URL_EXTRA)) {
                mUrl = extras_.getString(M_URL_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Only the fields change here; the web view keeps its page until init runs again.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ExternalContentActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ExternalContentActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The fragment's activity serves as the context; the fragment is kept so a result
            // returns to it.
            super(fragment.getActivity(), ExternalContentActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), ExternalContentActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Picks the starter in this order: support fragment, platform fragment, activity, then
            // a plain start for any other context, where the request code is dropped and no result
            // comes back.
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

        public ExternalContentActivity_.IntentBuilder_ mTitle(String mTitle) {
            // Each setter adds one extra and returns the builder for chaining, as in
            // intent(context).mTitle(title).mUrl(url).start().
            return super.extra(M_TITLE_EXTRA, mTitle);
        }

        public ExternalContentActivity_.IntentBuilder_ mUrl(String mUrl) {
            return super.extra(M_URL_EXTRA, mUrl);
        }
    }

}
