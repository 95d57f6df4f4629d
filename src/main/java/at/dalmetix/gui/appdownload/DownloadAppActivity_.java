/*
 * Subclass of DownloadAppActivity that wires it at runtime: onCreate injects the application and
 * the shared RecentListHelper, then setting the layout fires the notifier, whose callback
 * onViewChanged looks up the text views, toolbar and buttons, attaches click handlers and finally
 * calls initView. Menu selections and activity results are routed to the parent's handlers, with
 * request code 1 going to onSelectResult and 2 to onScanResult. The nested IntentBuilder_ starts
 * this screen from a context or from either kind of fragment.
 */
package at.dalmetix.gui.appdownload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import at.dalmetix.application.CFApplication_;
import at.cloudfacesapp.R;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DownloadAppActivity_
        extends DownloadAppActivity
        implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this activity's notifier the current one so that registerOnViewChangedListener in
        // init_ attaches to it, and restores the previous one after super.onCreate. Because init_
        // runs first, mApp and mRecentListHelper are already set when the parent's onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so the view fields stay null until this line.
        setContentView(R.layout.activity_download);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: if the view with this id is not the type the caller expects, the
        // ClassCastException surfaces at the caller's assignment.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        mApp = CFApplication_.getInstance();
        // The helper is a process-wide singleton, so this screen and RecentListActivity_ share one
        // instance.
        mRecentListHelper = RecentListHelper_.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the view is set lets onViewChanged find the new hierarchy. A second
        // setContentView call rebinds the fields and handlers and runs initView again.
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

    public static DownloadAppActivity_.IntentBuilder_ intent(Context context) {
        return new DownloadAppActivity_.IntentBuilder_(context);
    }

    public static DownloadAppActivity_.IntentBuilder_ intent(
            android.app.Fragment fragment) {
        return new DownloadAppActivity_.IntentBuilder_(fragment);
    }

    public static DownloadAppActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new DownloadAppActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        mTxtUri = ((TextView) hasViews.internalFindViewById(R.id.txt_url));
        mTxtVersion = ((TextView) hasViews.internalFindViewById(R.id.txt_version));
        mToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.toolbar));
        View view_ = hasViews.internalFindViewById(R.id.btn_ok);
        View view2_ = hasViews.internalFindViewById(R.id.btn_scan);
        View view3_ = hasViews.internalFindViewById(R.id.viewLogButton);
        // Buttons absent from the layout are skipped instead of failing, and the three fields
        // above may likewise be null.
        if (view_!= null) {
            view_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadAppActivity_.this.onOkClicked();
                }
            });
        }
        if (view2_!= null) {
            view2_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadAppActivity_.this.onScanClicked();
                }
            });
        }
        if (view3_!= null) {
            view3_.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DownloadAppActivity_.this.viewLogButtonClicked();
                }
            });
        }
        // initView runs last, so every view field and click handler is already in place when it
        // starts.
        initView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_download, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The history item is consumed here through onSelectClicked, and any other id goes to the
        // parent.
        if (item.getItemId() == R.id.history_item) {
            onSelectClicked();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base class still sees every result, and unknown request codes
        // are ignored.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:{
                // Select
                onSelectResult(resultCode, data);
                break;
            }
            case 2:{
                // Scan
                onScanResult(resultCode, data);
                break;
            }
            default:
                break;
        }
    }



    /**
     * Builder returned by intent(...); it keeps whichever fragment it was built from so that the
     * result goes back to that fragment.
     */
    public static class IntentBuilder_
            extends ActivityIntentBuilder<DownloadAppActivity_.IntentBuilder_>
    {

        private android.app.Fragment fragment;
        private android.support.v4.app.Fragment fragmentSupport;

        public IntentBuilder_(Context context) {
            super(context, DownloadAppActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), DownloadAppActivity_.class);
            this.fragment = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), DownloadAppActivity_.class);
            fragmentSupport = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order is support fragment (launch options are not passed on this path),
            // then framework fragment, then activity context. A non-activity context cannot
            // receive a result, so the screen is started plainly and requestCode is dropped.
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
