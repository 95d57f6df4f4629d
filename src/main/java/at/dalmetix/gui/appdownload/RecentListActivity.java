/*
 * Shows the stored recent entries in a list and returns the tapped one to the caller as a URI with
 * RESULT_OK, while the up button leaves through back handling.
 */
package at.dalmetix.gui.appdownload;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import at.dalmetix.gui.base.BaseActivity;
import at.cloudfacesapp.R;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_recentlist)
public class RecentListActivity extends BaseActivity {

    @ViewById(R.id.lst_recent)
    ListView mLstRecent;

    @ViewById(R.id.toolbar)
    Toolbar mToolbar;

    @Bean
    RecentListHelper mRecentListHelper;

    List<String> mRecentEntries;
    ArrayAdapter<String> mArrayAdaper;

    @AfterViews
    void init() {
        setSupportActionBar(mToolbar);
        mRecentEntries = mRecentListHelper.getRecentList();
        // The adapter holds the same list object the helper returned, which is read once here and
        // not reloaded while the screen stays open.
        mArrayAdaper = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mRecentEntries);
        mLstRecent.setAdapter(mArrayAdaper);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @ItemClick(R.id.lst_recent)
    void onItemClicked(String clickedItem){
        // Each entry is parsed as it stands, and Uri.parse does not validate, so a malformed entry
        // still becomes a Uri in the result.
        Uri uri = Uri.parse(clickedItem);
        Intent resultIntent = new Intent();
        resultIntent.setData(uri);
        RecentListActivity.this.setResult(RESULT_OK, resultIntent);
        RecentListActivity.this.finish();
        return;
    }

    @OptionsItem(android.R.id.home)
    void homeSelected() {
        onBackPressed();
    }

}
