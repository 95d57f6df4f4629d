/*
 * Runtime subclass of RecentListActivity: onCreate injects the application and the shared
 * RecentListHelper, then setting the layout triggers onViewChanged. That callback binds the list
 * and toolbar, hooks item clicks to onItemClicked and calls init. The home option is routed to
 * homeSelected. The nested IntentBuilder_ launches the screen, normally for a result so that the
 * chosen entry reaches the caller.
 */
package at.dalmetix.gui.appdownload;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import at.dalmetix.application.CFApplication_;
import at.cloudfacesapp.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RecentListActivity_
        extends RecentListActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier before init_ makes its listener registration land
        // here, and the old notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires onViewChanged, so mLstRecent and mToolbar are null before it.
        setContentView(R.layout.activity_recentlist);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = CFApplication_.getInstance();
        // This is the same singleton DownloadAppActivity_ obtains, built from the application
        // context on first use.
        mRecentListHelper = RecentListHelper_.getInstance_(this);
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

    public static RecentListActivity_.IntentBuilder_ intent(Context context) {
        return new RecentListActivity_.IntentBuilder_(context);
    }

    public static RecentListActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new RecentListActivity_.IntentBuilder_(fragment);
    }

    public static RecentListActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new RecentListActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mLstRecent = ((ListView) hasViews.internalFindViewById(R.id.lst_recent));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        if (mLstRecent!= null) {
            mLstRecent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SuppressWarnings("unchecked")
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // The cast to String holds because init installs an ArrayAdapter<String>, and
                    // position i selects the entry passed to onItemClicked.
                    RecentListActivity_.this.onItemClicked(((String) adapterView.getAdapter().getItem(i)));
                }
            });
        }
        // init runs after the listener is attached, so the adapter it sets is the one the listener
        // reads from at click time.
        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up/home item is consumed here, and every other item goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            homeSelected();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builder returned by intent(...); it records the fragment it came from so that startForResult
     * can start from that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<RecentListActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, RecentListActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), RecentListActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), RecentListActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The support fragment is tried first (without launch options), then the framework
            // fragment, then an activity context. With any other context the screen is started
            // without a result, so no chosen entry comes back.
            if (fragmentSupport!= null) {
                fragmentSupport.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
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
