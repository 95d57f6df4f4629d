/*
 * Shows an external page inside the app: the URL in a WebView under a toolbar that carries the
 * given title. Up and back close the screen.
 */
package at.dalmetix.runtime.external;

import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import at.dalmetix.gui.base.BaseActivity;
import at.cloudfacesapp.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_external_content)
public class ExternalContentActivity extends BaseActivity {

    @Extra
    String mTitle;

    @Extra
    String mUrl;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @ViewById(R.id.webview)
    WebView mWebView;

    @AfterViews
    void init() {
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(mTitle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(mUrl);
    }

    @OptionsItem(android.R.id.home)
    void homeSelected() {
        onBackPressed();
    }
}
