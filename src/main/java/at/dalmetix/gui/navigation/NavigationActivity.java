/*
 * Shows one CFPage: initView gets the page's fragment from the runtime's fragment factory, places
 * it in the fragment container and, when a saved preference enables it, wires a floating button
 * that opens a debug dialog. That dialog lists the static WebViewFragment.debugLog, filtered by
 * level switches held as static flags on DownloadAppActivity. From it the user can clear or copy
 * the log, toggle times, clear the cache, or restart through the splash activity. Back and home
 * presses both run handleBackOrHomeButtonPressed, which broadcasts an event and then either
 * finishes the activity or hands the press to the root fragment, depending on the navigation
 * manager's back stack.
 */
package at.dalmetix.gui.navigation;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import at.dalmetix.application.CFApplication;
import at.dalmetix.gui.appdownload.DownloadAppActivity;
import at.dalmetix.gui.base.BaseFragment;
import at.dalmetix.gui.base.RuntimeActivity;
import at.dalmetix.gui.navdrawer.NavDrawerFragment;
import at.dalmetix.gui.splash.SplashActivity_;
import at.dalmetix.gui.webview.WebViewFragment;
import at.dalmetix.runtime.CFNavigationManager;
import at.dalmetix.runtime.CFPage;
import at.dalmetix.runtime.DefaultNavigation;
import at.dalmetix.runtime.interfaces.INavigation;
import at.cloudfacesapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_navigation)

/**

* The Class NavigationActivity hosts the main page.

*/

public class NavigationActivity extends RuntimeActivity {

	/** The page shown by this activity. */
	@SuppressWarnings("unused")
	@Extra
	CFPage mPage;

	/** The m toolbar. */
	@ViewById(R.id.toolbar)
	Toolbar mToolbar;

	/** The m navigation. */
	@Bean(DefaultNavigation.class)
	INavigation mNavigation;

	/** The m navigation manager. */
	@Bean
	CFNavigationManager mNavigationManager;

	/** The m root fragment. */
	private Fragment mRootFragment;

	/*** Data for MainMenu */

	Button showTimes;
	/**
	 * Buttons of the debug dialog; each is looked up again every time openDialogMenu builds a new
	 * dialog, so they refer to the buttons of the most recently opened one.
	 */
	Button reloadApp;
	Button stopApp;
	Button clearCache;
	Button clearLog;
	Button closeLog;
	Button copyLog;

	/**
	 * Floating button that opens the debug dialog; it is only looked up and given a listener when
	 * the debug overlay is enabled.
	 */
	Button menuButtonInsideNavigation;
	/**
	 * Container of the floating button; it is moved to a corner when the overlay is enabled and
	 * made invisible otherwise.
	 */
	RelativeLayout layoutMenuOverlay;

	/**
	 * Read from the "SavedData" preferences on each initView; being static, its last value is
	 * shared by every instance.
	 */
	public static boolean enableDebugOverlay = false;
	/**
	 * The counter views and their numbers are static and shared across instances: initView shows
	 * the current numbers when the overlay is set up, and the clear-log action resets the numbers
	 * to zero and rewrites the views. The views stay null until an initView with the overlay
	 * enabled has run.
	 */
	public static TextView textWarningsNumberMenu;
	public static int integerWarningsNumberMenu = 0;
	public static TextView textErrorsNumberMenu;
	public static int integerErrorsNumberMenu = 0;

	/**
	 * Inits the view.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@AfterViews
	void initView() {

		/**
		 * Show the toolbar, even if nested RuntimeFragments might have hidden
		 * it.
		 */

		setSupportActionBar(mToolbar);
		// mPage comes from the "mPage" intent extra and must be non-null here, since its title is
		// read before anything else.
		setTitle(mPage.getTitle());

		FragmentManager fragmentManager = getSupportFragmentManager();

		Fragment pageFragment;
		
		// Create new navigation fragment instance for provided page.
		pageFragment = mRuntime.getFragmentFactory().getPageFragment(mPage, false);

		// Kept so that later back and home presses can be forwarded to this fragment through
		// dispatchHomeButtonClicked.
		mRootFragment = pageFragment;
		// For a navigation-drawer page the activity's action bar is hidden; every other page keeps
		// the toolbar set as action bar above.
		if (pageFragment instanceof NavDrawerFragment) {
			if (getSupportActionBar() != null)
				getSupportActionBar().hide();
		}

		// Replacing, rather than adding, leaves only this page fragment in the container. Keeping
		// the transaction off the back stack means Back never simply removes it, so back handling
		// stays with onBackPressed.
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.replace(R.id.fragment_container, pageFragment);
		fragmentTransaction.disallowAddToBackStack();
		fragmentTransaction.commit();

		// commit only schedules the transaction, so the fragment may not be attached yet when it
		// receives the page's bar properties here.
		if (pageFragment instanceof BaseFragment) {
			((BaseFragment) pageFragment).applyNavigationBarProperties(this, mPage);
		}

		// The flag is reread on every initView, so a changed preference takes effect the next time
		// this runs.
		enableDebugOverlay = getSharedPreferences("SavedData", MODE_PRIVATE).getBoolean("enableDebugOverlay", false);

		if (enableDebugOverlay) {

			// Setting this flag first means the position chain below always ends in one branch: if
			// none of the three earlier flags is set, the button goes to the top right.
			DownloadAppActivity.isButtonTopRightMenu = true;

			textWarningsNumberMenu = (TextView) this.findViewById(R.id.textWarningsNumberMenu);
			textWarningsNumberMenu.setText("" + integerWarningsNumberMenu);
			textErrorsNumberMenu = (TextView) this.findViewById(R.id.textErrorsNumberMenu);
			textErrorsNumberMenu.setText("" + integerErrorsNumberMenu);

			layoutMenuOverlay = (RelativeLayout) this.findViewById(R.id.layoutMenuOverlay);
			menuButtonInsideNavigation = (Button) this.findViewById(R.id.menuButtonInsideNavigation);

			// Converts 60 dp to pixels, rounding to the nearest: with density 2.0 this gives 60 ×
			// 2.0 + 0.5 = 120.5, cast to 120 px; with density 1.5 it gives 90.5, so 90 px.
			final float densityMultiplier = CFApplication.getInstance().getResources().getDisplayMetrics().density;
			int size = (int) (densityMultiplier * 60.0f + 0.5f);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);

			// The first flag that is set wins. The two bottom positions are checked before the two
			// top ones, and the top positions push the layout down by a top margin of 110 pixels.
			if (DownloadAppActivity.isButtonBottomLeftMenuClicked) {
				params.topMargin = 0;
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else if (DownloadAppActivity.isButtonBottomRightMenuClicked) {
				params.topMargin = 0;
				params.addRule(RelativeLayout.ALIGN_PARENT_END);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			} else if (DownloadAppActivity.isButtonTopLeftMenu) {
				params.topMargin = 110;
				params.addRule(RelativeLayout.ALIGN_START);
			} else if (DownloadAppActivity.isButtonTopRightMenu) {
				params.topMargin = 110;
				params.addRule(RelativeLayout.ALIGN_PARENT_END);
			}

			// The square params replace the layout's own parameters, so the overlay is always size
			// by size pixels regardless of the layout file.
			layoutMenuOverlay.setLayoutParams(params);

			menuButtonInsideNavigation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDialogMenu();
				}
			});
		} else {
			// With the overlay disabled the layout is only made invisible, so it still occupies
			// its space, and the button gets no listener.
			layoutMenuOverlay = (RelativeLayout) this.findViewById(R.id.layoutMenuOverlay);
			layoutMenuOverlay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Builds a new full-screen dialog on each call. Its list is filled from the current log before
	 * it is shown, and then each button is looked up and given its action. What the buttons
	 * change, such as the show-times flag and the log itself, is static and outlives the dialog.
	 */
	public void openDialogMenu() {
		final Dialog dialog = new Dialog(this,android.R.style.Theme_Holo_Light_NoActionBar);
		dialog.setContentView(R.layout.debug_log_dialog);

		// Log rows are added to this layout; every rebuild first removes all of its children, so
		// entries are never listed twice.
		final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.linearLayoutInScrollView);

		createListWithData(linearLayout, DownloadAppActivity.isShowTimesClicked);

		dialog.show();

		// Closing only dismisses the dialog; the log and the counters stay as they are.
		closeLog = (Button) dialog.findViewById(R.id.closedialog);
		closeLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				System.out.println("Dissmising Log");
			}
		});

		clearLog = (Button) dialog.findViewById(R.id.clearlog);
		clearLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clears both the shown rows and the shared log, so a later dialog also opens
				// empty; both counters are then reset to zero.
				linearLayout.removeAllViews();
				WebViewFragment.debugLog.clear();
				System.out.println("Clearing Log");

				integerErrorsNumberMenu = 0;
				integerWarningsNumberMenu = 0;

				textWarningsNumberMenu.setText("" + integerWarningsNumberMenu);
				textErrorsNumberMenu.setText("" + integerWarningsNumberMenu);
			}
		});

		// Each press flips the shared flag, relabels the button to the opposite action and
		// rebuilds the list in the new format. Because the flag is static, the next dialog lists
		// entries in the same format.
		showTimes = (Button) dialog.findViewById(R.id.showtimes);
		showTimes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				System.out.println("ShowTimes");
				linearLayout.removeAllViews();

				if (DownloadAppActivity.isShowTimesClicked) {
					DownloadAppActivity.isShowTimesClicked = false;
					showTimes.setText("ShowTimes");
				} else {
					DownloadAppActivity.isShowTimesClicked = true;
					showTimes.setText("HideTimes");
				}

				createListWithData(linearLayout, DownloadAppActivity.isShowTimesClicked);
			}
		});

		// Both restart buttons hand the saved app URL back as this activity's result, start the
		// splash activity with CLEAR_TOP, and finish this activity.
		reloadApp = (Button) dialog.findViewById(R.id.reloadapp);
		reloadApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Uri URI = Uri.parse(DownloadAppActivity.saveUrlLinkToApp);

				Intent data = new Intent();
				data.setData(URI);
				setResult(RESULT_OK, data);

				Intent intent = new Intent(getApplicationContext(), SplashActivity_.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				// Only this action sets isReloadAppClicked; the stop button runs the same steps
				// without it.
				DownloadAppActivity.isReloadAppClicked = true;

				NavigationActivity.this.finish();
			}
		});

		stopApp = (Button) dialog.findViewById(R.id.stopapp);
		stopApp.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Uri URI = Uri.parse(DownloadAppActivity.saveUrlLinkToApp);

				Intent data = new Intent();
				data.setData(URI);
				setResult(RESULT_OK, data);

				Intent intent = new Intent(getApplicationContext(), SplashActivity_.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

				NavigationActivity.this.finish();

			}
		});

		// Deletes the app cache directory recursively; the dialog stays open and nothing is
		// reported on failure.
		clearCache = (Button) dialog.findViewById(R.id.clearcache);
		clearCache.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				deleteCache(getApplicationContext());
			}
		});

		copyLog = (Button) dialog.findViewById(R.id.copylog);
		copyLog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds one string from every entry that passes the same level filter as the
				// list, always without times, whatever the show-times flag says.
				String allLogs = "";

				// Same mapping as in createListWithData: levels 5, 4, 3 and 2 each need their own
				// switch, and any other level is always included.
				for (int i = 0; i < WebViewFragment.debugLog.size(); i++) {

					// Content only for Debug Level Debug
					if (WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
						if (DownloadAppActivity.showSwitchDebug) {
							allLogs += WebViewFragment.debugLog.get(i).toStringWithoutTimes();
						}
					} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
						if (DownloadAppActivity.showSwitchInformation) {
							allLogs += WebViewFragment.debugLog.get(i).toStringWithoutTimes();
						}
					} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
						if (DownloadAppActivity.showSwitchWarnings) {
							allLogs += WebViewFragment.debugLog.get(i).toStringWithoutTimes();
						}
					} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 2) {
						if (DownloadAppActivity.showSwitchError) {
							allLogs += WebViewFragment.debugLog.get(i).toStringWithoutTimes();
						}
					} else {
						allLogs += WebViewFragment.debugLog.get(i).toStringWithoutTimes();
					}
				}

				// remove the font tags joining the entries before copying
				allLogs = allLogs.replace("</font><font color=#FF0000>", "");
				// Only the exact sequences listed here are removed; any other tag in the text is
				// kept.
				allLogs = allLogs.replace("</font><font color=#00AA00>", "");
				allLogs = allLogs.replace("</font><font color=#0000FF>", "");
				allLogs = allLogs.replace("</font><font color=#000000>", "");
				allLogs = allLogs.replace("</font><font color=#FFAA00>", "");
				
				// Copies even when no entry passed the filter, in which case the clipboard
				// receives an empty string.
				setClipboard(getApplicationContext(), allLogs);
			}
		});
	}

	/**
	 * Copies the text to the system clipboard.
	 *
	 * @param context the context used to get the clipboard service
	 * @param text the text to copy
	 */
	@SuppressWarnings( "deprecation" )
	private void setClipboard(Context context, String text) {
		// Before HONEYCOMB only the text-based clipboard service exists; later versions take a
		// ClipData labelled "Copied Text".
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);			
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied Text", text);
			clipboard.setPrimaryClip(clip);
		}
	}

	/**
	 * Deletes the whole cache directory, including the directory itself. Any exception is ignored,
	 * and the result of deleteDir is discarded.
	 */
	public static void deleteCache(Context context) {
		try {
			File dir = context.getCacheDir();
			deleteDir(dir);
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth first: each child is deleted before its directory, because delete fails on a
	 * non-empty directory. It stops at the first child that can't be deleted and returns false,
	 * leaving that child's later siblings in place. Null, or a path that is neither a directory
	 * nor a file, gives false. Example: for directory a holding file b and directory c with file
	 * d, d goes before c, and both b and c go before a.
	 */
	public static boolean deleteDir(File dir) {
		if (dir != null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
			return dir.delete();
		} else if (dir != null && dir.isFile()) {
			return dir.delete();
		} else {
			return false;
		}
	}

	/**
	 * Adds one TextView per log entry that passes the level filter, rendering the entry's HTML
	 * text; showDateTime picks toString, which includes times, over toStringWithoutTimes. Both
	 * branches filter the same way: levels 5, 4, 3 and 2 need showSwitchDebug,
	 * showSwitchInformation, showSwitchWarnings and showSwitchError respectively.
	 */
	private void createListWithData(LinearLayout linearLayout, boolean showDateTime) {
		if (showDateTime) {
			for (int i = 0; i < WebViewFragment.debugLog.size(); i++) {

				// Content only for Debug Level Debug
				if (WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
					if (DownloadAppActivity.showSwitchDebug) {
						TextView textView = new TextView(this);
						textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
						linearLayout.addView(textView);
					}
				} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
					if (DownloadAppActivity.showSwitchInformation) {
						TextView textView = new TextView(this);
						textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
						linearLayout.addView(textView);
					}
				} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
					if (DownloadAppActivity.showSwitchWarnings) {
						TextView textView = new TextView(this);
						textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
						linearLayout.addView(textView);
					}
				} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 2) {
					if (DownloadAppActivity.showSwitchError) {
						TextView textView = new TextView(this);
						textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
						linearLayout.addView(textView);
					}
				} else {
					// Any level outside 2 to 5 bypasses the switches and is always shown.
					TextView textView = new TextView(this);
					textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toString()));
					linearLayout.addView(textView);
				}
			}
		} else {
			for (int i = 0; i < WebViewFragment.debugLog.size(); i++) {

				// Content only for Debug Level Debug
				if (WebViewFragment.debugLog.get(i).getDebugLevel() == 5) {
					if (DownloadAppActivity.showSwitchDebug) {
						TextView textView = new TextView(this);
						textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
						linearLayout.addView(textView);
					}
				} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 4) {
					if (DownloadAppActivity.showSwitchInformation) {
						TextView textView = new TextView(this);
						textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
						linearLayout.addView(textView);
					}
				} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 3) {
					if (DownloadAppActivity.showSwitchWarnings) {
						TextView textView = new TextView(this);
						textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
						linearLayout.addView(textView);
					}
				} else if (WebViewFragment.debugLog.get(i).getDebugLevel() == 2) {
					if (DownloadAppActivity.showSwitchError) {
						TextView textView = new TextView(this);
						textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
						linearLayout.addView(textView);
					}
				} else {
					TextView textView = new TextView(this);
					textView.setText(Html.fromHtml(WebViewFragment.debugLog.get(i).toStringWithoutTimes()));
					linearLayout.addView(textView);
				}
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.FragmentActivity#onStart()
	 */
	@Override
	protected void onStart() {
		// Adds nothing to the superclass behavior.
		super.onStart();
		
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ActionBar actionBar = getSupportActionBar();
		// Up is shown only when another activity lies below this one in the task and the page
		// differs by id from the runtime's root page. For example, the root page opened on top of
		// another activity still gets no Up.
		if (actionBar != null) {
			/**
			 * Show home with up button if current mPage is not the root mPage.
			 */
			actionBar.setDisplayHomeAsUpEnabled((!isTaskRoot())
					&& (!mRuntime.getRootPage().getId().equals(mPage.getId())));
			actionBar.setDisplayShowHomeEnabled(true);			
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.support.v4.app.FragmentActivity#onRequestPermissionsResult(int,
	 * java.lang.String[], int[])
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		// Only one level of children is collected, from fragments that are added; fragments nested
		// deeper don't receive the result.
		List<Fragment> fragments = new ArrayList<>(getSupportFragmentManager().getFragments());
		// the pages of a tab page are held by the tab page itself
		for (Fragment page : getSupportFragmentManager().getFragments()) {
			if (page != null && page.isAdded()) fragments.addAll(page.getChildFragmentManager().getFragments());
		}
		for (Fragment fragment : fragments) {
			if(fragment!= null && fragment instanceof WebViewFragment) {
				WebViewFragment webViewFragment = (WebViewFragment) fragment;
				// Every WebViewFragment found gets the result, except one whose page id is "menu",
				// compared ignoring case.
				if(!"menu".equalsIgnoreCase(webViewFragment.getPageId()))
					webViewFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);				
			}
		}
	}

	/**
	 * Homes selected.
	 *
	 * @return true, if successful
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@OptionsItem(android.R.id.home)
	boolean homeSelected() {
		// Returns true only when the press finished the activity; the subclass returns this value
		// from onOptionsItemSelected.
		return handleBackOrHomeButtonPressed();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// At the task root, Back asks for confirmation first: Yes finishes the activity and No
		// just closes the dialog. Otherwise the press is handled and then passed to the default
		// Back behavior, which runs even when handleBackOrHomeButtonPressed has already finished
		// the activity.
		if (isTaskRoot())
			new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Closing Application")
					.setMessage("Are you sure you want to exit?")
					.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							finish();

						}

					}).setNegativeButton("No", null).show();
		else {
			handleBackOrHomeButtonPressed();
			super.onBackPressed();
		}
	}

	/**
	 * Forces the back button press event.
	 */
	public void forceBackButtonPressed() {
		// Same steps as a Back press away from the task root, but with no confirmation dialog,
		// even at the task root.
		handleBackOrHomeButtonPressed();
		super.onBackPressed();
	}

	/**
	 * Handles back or home button pressed.
	 * 
	 * @return true, if successful
	 */
	private boolean handleBackOrHomeButtonPressed() {
		// If we are on the root page, leave activity, else handle back stack.
		LocalBroadcastManager.getInstance(this)
				.sendBroadcast(new Intent("OnBackButtonPressed"));		
		// The broadcast above goes out in every case. An empty back stack below another activity
		// clears the root drawer page and finishes with a transition, returning true. A non-empty
		// stack forwards the press to the root fragment and returns false. An empty stack at the
		// task root does nothing further and returns false.
		if (mNavigationManager.getBackStack().size() == 0 && !isTaskRoot()) {
			mNavigationManager.setRootDrawerPage("");
			ActivityCompat.finishAfterTransition(this);
			return true;
		} else if (mNavigationManager.getBackStack().size() > 0) {
			dispatchHomeButtonClicked();
		}
		return false;
	}

	/**
	 * Dispatch home button clicked.
	 */
	private void dispatchHomeButtonClicked() {
		// Only a BaseFragment root receives the home click; any other fragment type ignores it.
		if (mRootFragment instanceof BaseFragment) {
			((BaseFragment) mRootFragment).onHomeButtonClicked();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * at.dalmetix.gui.base.RuntimeActivity#getNavigation()
	 */
	@Override
	protected INavigation getNavigation() {
		// Supplies RuntimeActivity with the injected DefaultNavigation bean.
		return mNavigation;
	}

	/**
	 * Gets the toolbar.
	 * 
	 * @return the toolbar
	 */
	public Toolbar getToolbar() {
		// Exposes the toolbar that initView installs as the action bar.
		return mToolbar;
	}

}
