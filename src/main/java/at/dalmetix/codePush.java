/*
 * Updates the web content in www from a remote object store, then opens the splash screen.
 * onCreate reads a base URL and the installed version from preferences and asks the server for the
 * current version, manifest key, app hash and storage URL. On a difference it seeds assets,
 * unpacks an objects zip into local_cache and clones www into www_temp. getManifest and
 * readManifest then fetch, SHA-1-check and copy each listed object into www_temp, and
 * DownloadFileAsync.onPostExecute swaps www_temp in as www and saves the version. Two threads that
 * block on AsyncTask.get() share fields such as storageURL and manifestSHA1.
 */
package at.dalmetix;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import at.dalmetix.gui.splash.SplashActivity_;
import at.cloudfacesapp.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows an info text and a progress bar while the update runs on background threads. Every branch
 * of onCreate that completes normally ends in goToSplashScreen, either directly or after the timed
 * finish sequence posted to ntHandler.
 */
public class codePush extends Activity {

    /**
     * Progress counters. getFileFromSHA1 adds one to the total for every manifest entry it checks
     * and one to the change count for each download that reports success.
     * compareFileSHA1andjsonSHA1 adds one to the deleted count for every file it removes because
     * of a hash mismatch.
     */
    private int syncTotalCounter = 0;
    private int syncChangeCounter = 0;
    private int syncDeletedCounter = 0;

    TextView codePushInfo;
    ProgressBar codePushProgress;
    ProgressDialog pd;
    /**
     * Base URL from the app_hash_url preference. onCreate appends native/<native_version>/ to it
     * before the server is asked.
     */
    private String appHashURL;
    /**
     * Path of api_call.json. The download tasks set it before writing, and getData reads the file
     * back after getDataFromUrl has finished.
     */
    private String jsonFile;
    private String appVersion;
    /**
     * Version reported by the server. It is compared with appVersion and, after a complete folder
     * swap, written to the app_version preference.
     */
    private String appVersionApiCall;
    /**
     * App hash from the server, used only to build the objects_zips URL in downloadZip.
     */
    private String appHashStr;
    private String syncText = "Updating... Please Wait!";
    /**
     * Shared outcome flag returned by getResult. It starts as "false"; readManifest resets it to
     * "" and sets it to "DONE" when the file task returns DONE. DownloadFileAsync.onPostExecute
     * also sets it to "DONE" after the folder swap.
     */
    private String result="false";
    /**
     * Expected SHA-1 of the manifest object as lowercase hex. getManifest compares the hash of the
     * downloaded manifest against this field.
     */
    private String manifestSHA1;
    /**
     * Base of every object, manifest and zip URL. It stays null until getData parses the server
     * answer, so getData must succeed before any download starts.
     */
    private String storageURL;
    /**
     * Most recent connection opened by getConnection; each call overwrites it.
     */
    private HttpsURLConnection urlConnection;
    /**
     * Last object file handled by getFileFromSHA1. onCreate and getManifest use local variables of
     * the same name instead of this field.
     */
    private File localCacheFile;
    private final boolean progressDialogOutput = false;
    /**
     * Result of getManifest. Only "DONE" lets the update thread start the timed finish sequence;
     * any other value sends the user straight to the splash screen.
     */
    private String manifestIsDone="";
    private String codePushData="";
    private Object codePushObject = new Object();
    private Object codePushObject1 = new Object();
    private Object codePushObject2 = new Object();
    /**
     * Zip statistics. sizeZip is the number of bytes downloaded by downloadZip. The others are
     * totals from unzipContents: uncompressed bytes written, all entries, directory entries and
     * file entries.
     */
    private int sizeZip = 0;
    private int sizeZipFiles = 0;
    private int countZip = 0;
    private int countZipDirs = 0;
    private int countZipFiles = 0;
    /**
     * Step of the finish sequence run by the runnable posted in onCreate: 0 not started, 1
     * scheduled, 2 waiting, 3 "Finished!" shown, 4 splash screen started.
     */
    private int displayedState = 0;

    /**
     * The handler is created while the activity object is built on the main thread. It is
     * therefore tied to the main looper, so runnables posted to it may update the views.
     */
    Handler ntHandler = new Handler();

    /**
     * Number shown as "Files handled N". downloadZip raises it once, and DownloadFileAsync raises
     * it once per progress report of exactly 100 percent.
     */
    int handledFilesCount=0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Log.d("CodePush ", "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_push);
        // Both values default to an empty string. An empty app_version differs from any non-empty
        // server version, so a device without a stored version takes the update path once getData
        // succeeds.
        SharedPreferences preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        appHashURL=preferences.getString("app_hash_url","");
        appVersion=preferences.getString("app_version","");

        // Without a base URL there is nothing to ask. The else branch then records -1 as the
        // version and goes straight to the splash screen.
        if (!appHashURL.equals("")) {
            // codePushInfo and codePushProgress are assigned only on this branch. Every later use
            // of them comes from work started inside this branch.
            codePushInfo = (TextView) findViewById(R.id.code_push_info);
            codePushProgress = (ProgressBar) findViewById(R.id.code_push_progress_bar);

            codePushInfo.setVisibility(View.VISIBLE);
            codePushProgress.setVisibility(View.VISIBLE);
            codePushInfo.setText("Updating app data... this may take several minutes");

            // Example: a stored URL ending in api/ and a native_version string of 5 give
            // api/native/5/. The stored URL must end with a slash for the parts to join.
            appHashURL+="native/"+getString(R.string.native_version)+"/";
            Log.d("CodePush ", "onCreate() appHashURL " + appHashURL);

            // the server is asked off the main thread, so that a slow answer does not hold the screen
            new Thread(new Runnable(){
                @Override
                public void run(){
                    // getData blocks this thread until the API JSON has been downloaded and
                    // parsed. Only "ok" means that appVersionApiCall, manifestSHA1, appHashStr and
                    // storageURL have all been set.
                    if (getData(appHashURL).equals("ok")) {

                        // Plain string comparison, so any difference counts as notEqual, whether
                        // the server version is older or newer. On that path the call also creates
                        // the local_cache directory.
                        String compareVersions=compareVersions(appVersion, appVersionApiCall);
                        if (compareVersions.equals("notEqual")) {
                            Log.d("CodePush ", "onCreate() NOT EQUAL");
                            Log.d("CodePush ", "onCreate() appVersion: " + appVersion + ", appVersionApiCall: " + appVersionApiCall);
                            Log.d("CodePush ", "onCreate() threads " + Thread.activeCount());
                            Log.d("CodePush ", "NOT EQUAL");
                            Log.d("CodePush ", "appVersion: " + appVersion + ", appVersionApiCall: " + appVersionApiCall);

                            // The update runs on a second thread because it blocks again and again
                            // on AsyncTask.get(). Doing that on the main thread would freeze the
                            // screen.
                            Thread codePushLoading = new Thread(new Runnable(){
                                @Override
                                public void run(){

                                    Log.d("CodePush ", "onCreate() NOT EQUAL, NEW THREAD");

                                    // Seeds www and content in app storage from the bundled assets
                                    // unless they already exist. This guarantees there is a www
                                    // folder to clone into www_temp and later swap out.
                                    copyFileToLocal("www");
                                    copyFileToLocal("content");

                                    SharedPreferences preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putString("isCopied", "true");
                                    editor.commit();
                                    // localFile becomes "true" only after unzipContents reads the
                                    // whole archive without error. A successful zip is therefore
                                    // downloaded and unpacked once, while a failed attempt is
                                    // retried on the next update.
                                    String localFile = preferences.getString("localFile", "");

                                    File localCacheFile;
                                    if (!localFile.equals("true")) {
                                        String downloadedZipFilePath = null;
                                        try {
                                            downloadedZipFilePath=downloadZip(appHashStr);
                                        } catch (IOException e) {
                                            Log.d("CodePush ", "onCreate() IOException downloadedZipFilePath " + e);
                                        }
                                        // downloadZip returns an empty string after any failure.
                                        // Unpacking is then skipped, and objects are fetched one
                                        // by one during the manifest passes.
                                        if (!downloadedZipFilePath.equals("")) {

                                            localCacheFile = new File(downloadedZipFilePath);

                                            Log.d("CodePush ", "onCreate() downloadedZipFilePath " + downloadedZipFilePath);
                                            Log.d("CodePush ", "onCreate() localFile " + localCacheFile);

                                            try {
                                                unzipContents(localCacheFile);
                                                Log.d("CodePush ", "onCreate() unzipped");
                                            } catch (IOException e) {
                                                Log.d("CodePush ", "onCreate() unzipped IOException " + e);
                                            }
                                        }
                                    }

                                    String manifestFilesPath = "/data/data/" + getApplicationContext().getPackageName() + "/www";
                                    String localCacheFileFullString;
                                    localCacheFileFullString = "/data/data/" + getApplicationContext().getPackageName() + "/www_temp";

                                    File manifestFilesTarget = new File(manifestFilesPath);
                                    File downloadedFileTarget = new File(localCacheFileFullString);

                                    try {
                                        copy(manifestFilesTarget, downloadedFileTarget);
                                    } catch (IOException e) {
                                        Log.d("CodePush ", "onCreate() EXCEPTION IOException " + e);
                                    }

                                    // Load manifest and download and create local file cache
                                    manifestIsDone = getManifest(manifestSHA1);
                                    Log.d("CodePush ", "onCreate() done = " + manifestIsDone);
                                    // Any result other than DONE leaves www and app_version as
                                    // they were, so the next launch sees the version difference
                                    // again and retries. This covers a failed manifest download, a
                                    // hash mismatch or a failed object.
                                    if(!manifestIsDone.equals("DONE")) {
                                        Log.d("CodePush ", "onCreate() not done");
                                        goToSplashScreen();
                                        return;
                                    }

                                    // Posted at the front of the main queue. Its first run
                                    // schedules three more runs of itself, and each later run
                                    // advances displayedState by exactly one step.
                                    ntHandler.postAtFrontOfQueue(new Runnable() {
                                        @Override
                                        public void run() {
                                            String sizeString = sizeZip / 1024 + " KB, uncompressed " + sizeZipFiles / 1024 + " KB, total " + countZip + " entries handled";
                                            String infoString = "Verified files " + syncTotalCounter;
                                            Date d = new Date();
                                            String formattedDate = new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.getDefault()).format(d);
                                            String dateUpdate = formattedDate.toString();
                                            Log.d("CodePush ", "onCreate() runnable postAtFrontOfQueue update current date-time " + dateUpdate);
                                            if (displayedState > 0) {
                                                Log.d("CodePush ", "onCreate() runnable postAtFrontOfQueue update handle state #" + (displayedState - 1));
                                                // The checks go from 3 down to 1, so each run moves
                                                // one step only. If 1 were tested first, a single
                                                // run would cascade from 1 to 4 and skip the pauses.
                                                if (displayedState == 3) {
                                                    displayedState = 4;
                                                    goToSplashScreen();
                                                }
                                                if (displayedState == 2) {
                                                    displayedState = 3;
                                                    String finalText="Finished!";
                                                    codePushInfo.setText(finalText);
                                                }
                                                if (displayedState == 1) {
                                                    displayedState = 2;
                                                }
                                            } else  {
                                                Log.d("CodePush ", "onCreate() runnable postAtFrontOfQueue update mark initial state");
                                                displayedState = 1;
                                                // Delays of 3000, 4500 and 6000 ms. State 2 is
                                                // reached at 3 s, "Finished!" appears at 4.5 s and
                                                // the splash screen starts at 6 s after the first
                                                // run.
                                                for (int i=2; i<=4; i++) {
                                                    ntHandler.postDelayed(this, i*1500);
                                                }
                                            }
                                        }
                                    });
                                }
                            });
                            codePushLoading.start();
                        } else {
                            Log.d("CodePush ", "onCreate() EQUAL");
                        // The versions match, so nothing is copied or downloaded and the current
                        // www stays in use.
                        goToSplashScreen();
                        }
                    } else {
                        Log.d("CodePush ", "onCreate() getData request is not okay");
                        // If the API answer cannot be fetched or parsed, the update is skipped and
                        // the existing www and app_version are kept.
                        goToSplashScreen();
                    }
                }
            }).start();
        } else {
            Log.d("CodePush ", "onCreate() appHashUrl is empty");
            // Stores -1 as the installed version. Once a base URL is configured, the next run sees
            // a version difference and updates.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("app_version", "-1");
            editor.commit();
            goToSplashScreen();
        }
    }

    private boolean isHttps(String url) {

        String protocol = url.substring(0, 5);
        if (protocol.equals("https")) {
            return true;
        }
        return false;
    }

    /**
     * Opens a GET connection with 95-second connect and read timeouts and the default SSL socket
     * factory, then connects. new URL runs before the try, so a malformed URL throws
     * MalformedURLException to the caller. A non-https URL or any connection error is logged and
     * gives null; every caller wraps its use of the connection in a catch of Exception.
     */
    private HttpsURLConnection getConnection(String url) throws MalformedURLException {
        Log.d("CodePush ", "getConnection()");
        URL httpsUrl = new URL(url);
        try {
            if (isHttps(url) == false) {
                throw new ConnectException("you have to use valid SSL url!");
            }else{
                Log.d("CodePush ", "getConnection() it is https");

                urlConnection = (HttpsURLConnection) httpsUrl.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setReadTimeout(95000);
                urlConnection.setConnectTimeout(95000);
                urlConnection.setDoInput(true);

                urlConnection.setSSLSocketFactory((SSLSocketFactory) SSLSocketFactory.getDefault());
                urlConnection.connect();

                // Calling getResponseCode for this log line sends the request and reads the status
                // line here, before any caller asks for the body.
                if (urlConnection != null) {
                    Log.d("CodePush ", "getConnection() CONNECTED with response code " + urlConnection.getResponseCode() + ", url " + url);
                } else {
                    Log.d("CodePush ", "getConnection() urlConnection is NULL, url: "  + url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CodePush ", "getConnection() EXCEPTION " + e.getMessage());
            return null;
        }
        return urlConnection;
    }
    /**
     * Returns the shared result flag as last set by readManifest or
     * DownloadFileAsync.onPostExecute.
     */
    public String getResult() {
        Log.d("CodePush ", "getResult()");
        return result;
    }

    /**
     * Runs getDataFromUrl and waits for it. It then memory-maps api_call.json, decodes it with the
     * platform default charset and copies four values from its Data object into fields. Returns
     * "ok" only when all four keys are present. A download reported as "false", a missing or
     * unreadable file, or invalid JSON gives an empty string.
     */
    public String getData(String url) {
        Log.d("CodePush ", "getData(), url " + url);
        String result = null;
//       Execute the async task
        try {
            // get() blocks the calling thread until doInBackground returns. getData is therefore
            // called from a background thread, as onCreate does.
            result =
                    new getDataFromUrl().execute(url)
                            .get();
            Log.d("CodePush ", "getResult " + result);
        } catch (InterruptedException e) {
        } catch (ExecutionException e) {
            Log.d("CodePush ", "failed on get request from " + url);
        }

        if (result.equals("true")){
            Log.d("CodePush ", "getResult is equal, jsonFile " + jsonFile);
            InputStream in = null;
            try {
                in = new FileInputStream(jsonFile);
            } catch (FileNotFoundException e) {
                Log.d("CodePush ", "EXCEPTION " + e);
                return "";
            }
            String json = null;
            try {
                try {
                    FileChannel fc = ((FileInputStream) in).getChannel();
                    MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                    json = Charset.defaultCharset().decode(bb).toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("CodePush ", "EXCEPTION " + e);
                    return "";
                }
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.d("CodePush ", "EXCEPTION " + e);
                }
            }
            JSONObject jObjectFileSize = null;
            try {
                jObjectFileSize = new JSONObject(json);
            } catch (JSONException e) {
                Log.d("CodePush ", "EXCEPTION " + e);
                return "";
            } // error in creating JSON object from the String

            try{

                // Expected shape:
                // {"Data":{"version":…,"object_key":…,"app_hash":…,"object_storage_base_url":…}}.
                // A missing key throws JSONException, and the method falls through to the empty
                // result. Any keys read before the missing one stay assigned.
                JSONObject jobjects = jObjectFileSize.getJSONObject("Data");
                appVersionApiCall = jobjects.getString("version");
                manifestSHA1 = jobjects.getString("object_key");
                appHashStr = jobjects.getString("app_hash");
                storageURL = jobjects.getString("object_storage_base_url");
                Log.d("CodePush ", "manifestSHA1 " + manifestSHA1);
                Log.d("CodePush ", "appVersionApiCall " + appVersionApiCall);
                Log.d("CodePush ", "appVersion " + appVersion);
                Log.d("CodePush ", "appHashStr " + appHashStr);
                Log.d("CodePush ", "storageURL " + storageURL);
                return "ok";
            } catch(JSONException e){
                Log.d("CodePush ", "EXCEPTION "+e);

            }
        }

        return "";
    }

    /**
     * Copies an asset path to /data/data/<package>/<name> only when that target is missing or
     * reports zero length. An existing copy, including a www already replaced by an earlier
     * update, is therefore never overwritten with the bundled assets.
     */
    private void copyFileToLocal(String filename) {
        Log.e("CodePush ", "copyFileToLocal(), fileName " + filename);
        String localFilePathFullString = "/data/data/" + getApplicationContext().getPackageName() + "/" + filename;
        File localFilePathFull = new File(localFilePathFullString);
        if (localFilePathFull.exists() && localFilePathFull.length()!= 0) {
            Log.d("CodePush ", "file exist " + localFilePathFullString);
        } else {
            copyFileOrDir(filename);
        }
    }

    /**
     * Recursive asset copy. A path whose listing is empty is treated as a file and copied.
     * Otherwise the directory is created in app storage and each child, for example www/js, is
     * handled the same way. Directories are made before their children because copyAssetsFile does
     * not create parent directories.
     */
    private void copyFileOrDir(String path) {
        Log.e("CodePush ", "copyFileOrDir(), path " + path);
        AssetManager assetManager = getApplicationContext().getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyAssetsFile(path);
            } else {
                String fullPath="/data/data/" + getApplicationContext().getPackageName() + "/" + path;
                File dir = new File(fullPath);
                if (!dir.exists())
                    dir.mkdir();
                for (int i = 0; i < assets.length; ++i) {
                    copyFileOrDir(path + "/" + assets[i]);
                }
            }
        } catch (IOException ex) {
            Log.e("CodePush ", "EXCEPTION IOException" + ex.getMessage());
        }
    }

    /**
     * Streams one asset to the same relative path under /data/data/<package> in 1024-byte blocks.
     * Any exception is only logged, and the caller carries on with the next path.
     */
    private void copyAssetsFile(String filename) {

        Log.e("CodePush ", "copyAssetsFile(), filename " + filename);
        AssetManager assetManager = getApplicationContext().getAssets();
        try {
            InputStream in = assetManager.open(filename);
            String newFileName = "/data/data/" + getApplicationContext().getPackageName() + "/" + filename;
            OutputStream out = new FileOutputStream(newFileName);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("CodePush ", "EXCEPTION "+e.getMessage());

        }
    }

    /**
     * Returns "equal" only for identical strings and "notEqual" for any other pair, for example
     * "1.10" and "1.9", or "-1" and "2.0". local_cache is created with a single mkdir, one level
     * under the package directory, and only on the notEqual path.
     */
    private String compareVersions(String appVersion, String appVersionApiCall) {
        Log.d("CodePush ", "compareVersions(), appVersion " + appVersion + ", appVersionApiCall " + appVersionApiCall);
        String ret="";

        if (!appVersionApiCall.equals(appVersion)) {
            String localFilePathFullString = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache";
            File localFilePathFull = new File(localFilePathFullString);
            if (!localFilePathFull.exists())
                localFilePathFull.mkdir();
            else {
                Log.d("CodePush ", "LocalFile file is exist " + localFilePathFullString);
            }
            ret="notEqual";
            Log.d("CodePush ", "version is not equal!");
        } else {
            ret="equal";
            Log.d("CodePush ", "version is equal!");
        }
        return ret;
    }

    /**
     * Maps an object key to its storage URL and cache path by splitting off the first two
     * characters. Key ab12ef… gives <storageURL>/objects/ab/12ef… and local_cache/ab/12ef…. A
     * missing cache file is downloaded by waiting on DownloadManifest, then hash-checked and
     * copied into www_temp. Returns "compare" for a successful download, "exist" for an already
     * cached file, and "" when the download reports failure.
     */
    private String getFileFromSHA1(String sha1, String jsonFilePath) {
        Log.d("CodePush ", "getFileFromSHA1()");
        String ret="";

        String subSHA1 = sha1.substring(0,2);
        String restStringSHA1 = sha1.substring(2);
        String filePathUrl = storageURL + "/objects/"+subSHA1+"/"+restStringSHA1;
        String localFilePath = "/local_cache/"+subSHA1+"/"+restStringSHA1;
        String localFilePathFull = "/data/data/"+getApplicationContext().getPackageName()+localFilePath;

        // The two-character directory has to exist before the download writes into it, because
        // FileOutputStream does not create parent directories.
        String localCacheDirPath = "/data/data/"+getApplicationContext().getPackageName()+"/local_cache/"+subSHA1;
        File localCacheDir = new File(localCacheDirPath);
        if (!localCacheDir.exists()) {
            localCacheDir.mkdir();
        }

        localCacheFile = new File(localFilePathFull);
        syncTotalCounter++;
        // A file already in the cache is accepted here without hashing it again. Only freshly
        // downloaded objects go through compareFileSHA1andjsonSHA1.
        if (localCacheFile.exists() == false) {
            String isDownload = null;
            try {
                isDownload =
                        new DownloadManifest().execute(
                                filePathUrl,
                                localFilePathFull,
                                sha1,
                                jsonFilePath
                        )
                                .get();
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("CodePush ", "EXCEPTION InterruptedException " + e.getMessage());
            } catch (ExecutionException e) {
                e.printStackTrace();
                Log.d("CodePush ", "EXCEPTION ExecutionException " + e.getMessage());
            }
            if (isDownload.equals("true")) {
                ret="compare";
                compareFileSHA1andjsonSHA1(localCacheFile, sha1,jsonFilePath);
                syncChangeCounter++;
            }
        } else {
            ret="exist";
            if (localCacheFile != null) {
                Log.d("CodePush ", "file exist! " + localCacheFile.toString());
            }
        }
        return ret;
    }

    /**
     * Downloads the manifest object to manifest_new.json rather than into local_cache, then hashes
     * it and compares the hash with the manifestSHA1 field, which is the key onCreate passes in.
     * On a match it returns whatever readManifest returns, which is "DONE" on full success. A
     * failed download, a mismatch or any exception in reading the manifest gives an empty string.
     */
    private String getManifest(String sha1) {
        Log.d("CodePush ", "getManifest()");
        String localFilePathFullString;
        String filePathUrl;
        String ret="";

        String subSHA1 = sha1.substring(0,2);
        String restStringSHA1 = sha1.substring(2);
        filePathUrl = storageURL + "/objects/"+subSHA1+"/"+restStringSHA1;
        Log.d("CodePush ", "filePathUrl " + filePathUrl);

        String localCacheDirPath = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache/"+subSHA1;
        File localCacheDir = new File(localCacheDirPath);
        if (!localCacheDir.exists()) {
            localCacheDir.mkdir();
        }

        localFilePathFullString = "/data/data/" + getApplicationContext().getPackageName() +"/manifest_new.json";

        File localCacheFile = new File(localFilePathFullString);
        String isDownload = null;
        try {
            isDownload =
                    new DownloadManifest()
                            .execute(
                                    filePathUrl,
                                    localFilePathFullString,
                                    sha1
                            )
                            .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        if (isDownload.equals("true")) {
            Log.d("CodePush ", "getResult equals");
            try {
                String StringSHA1 = byteArrayToHexString(createSha1(localCacheFile));
                Log.d("CodePush ", "StringSHA " + StringSHA1);
                Log.d("CodePush ", "manifestSHA1 " + manifestSHA1);
                // A mismatching manifest is deleted, so a later run downloads it again instead of
                // reusing the bad copy.
                if (!StringSHA1.equals(manifestSHA1)) {
                    Log.d("CodePush ", "DIFFERENCE, " + StringSHA1 + " != " + manifestSHA1 + ", delete " + localCacheFile.toString());
                    localCacheFile.delete();
                } else {
                    ret = readManifest(localCacheFile);
                    Log.d("CodePush ", "NO DIFFERENCE, return " + StringSHA1);
                }
            } catch (Exception e) {
                Log.d("CodePush ", "getManifest() getResult EXCEPTION " + e.getMessage());
            }
        } else {
            Log.d("CodePush ", "getManifest(), getResult is not true, " + isDownload);
        }
        return ret;
    }

    /**
     * Reads an asset with a single read() into a buffer sized by available(), decodes it as UTF-8
     * and returns null on IOException.
     */
    public String loadJSONFromAsset(String fn) {
        String json = null;
        try {
            InputStream is = getAssets().open(fn);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            Log.d("CodePush ", "EXCEPTION " + ex.getMessage());
            return null;
        }
        return json;
    }

    /**
     * Hashes the file and compares the lowercase hex digest with the expected key, so only a
     * lowercase hex key can match. A mismatch deletes the file and counts it in
     * syncDeletedCounter. A match copies the file into www_temp at its manifest path. Any
     * exception, including a failed copy, also deletes the file, so the next pass downloads it
     * again.
     */
    private void compareFileSHA1andjsonSHA1(File localFile, String jsonFileSHA1, String jsonFilePath) {
        Log.d("CodePush ", "compareFileSHA1andjsonSHA1()");
        try {
            String StringSHA1 = byteArrayToHexString(createSha1(localFile));
            if (localFile != null) {
                Log.d("CodePush ", "downloadedFile\t\t\t" + localFile.toString());
            }
            Log.d("CodePush ", "StringSHA\t\t\t\t\t" + StringSHA1);
            Log.d("CodePush ", "manifestFilesSHA1\t\t" + jsonFileSHA1);
            if (!StringSHA1.equals(jsonFileSHA1)) {
                Log.d("CodePush ", "compareFileSHA1andjsonSHA1(), delete local file " + StringSHA1);
                localFile.delete();
                syncDeletedCounter++;
            } else {
                copyFileToTemp(localFile,jsonFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("CodePush ", "EXCEPTION " + e.getMessage());
            localFile.delete();
        }
    }

    /**
     * Splits the manifest path into a directory part and a file name, creates that directory under
     * www_temp and copies the cached object there. Example: "/js/app/main.js" gives the name
     * "main.js" and the directory "/js/app/". The directory www_temp/js/app is created and the
     * object is copied to www_temp/js/app/main.js. The file target has no separator after
     * www_temp, so the path's leading slash supplies it. Exceptions are logged and rethrown.
     */
    public void copyFileToTemp(File localCacheFile, String jsonFilePath) throws IOException {
        Log.d("CodePush ", "copyFileToTemp()");
        try {
            String[] splitJSON = jsonFilePath.split("/");
            String cutJSON = splitJSON[splitJSON.length - 1];
            String manifestFilesPath="/data/data/" + getApplicationContext().getPackageName() + "/www_temp";
            String localCacheFileFullString=jsonFilePath.substring(0, jsonFilePath.length() - cutJSON.length());
            File downloadedFileTarget = new File(manifestFilesPath+"/"+localCacheFileFullString);
            Log.d("CodePush", "copyFileToTemp(), downloadedFileTarget\t\t\t" + downloadedFileTarget.toString());
            if (!downloadedFileTarget.exists()) {
                downloadedFileTarget.mkdirs();
            }
            File localCacheFileTarget = new File(manifestFilesPath + localCacheFileFullString + cutJSON);
            Log.d("CodePush ", "copyFileToTemp(), jsonFileName\t\t\t\t\t" + cutJSON);
            Log.d("CodePush ", "copyFileToTemp(), downloadedFile\t\t\t\t" + localCacheFile);
            Log.d("CodePush ", "copyFileToTemp(), localCacheFileFullString\t\t" + manifestFilesPath + localCacheFileFullString + cutJSON);
            copy(localCacheFile, localCacheFileTarget);
        } catch(Exception ex) {
            Log.d("CodePush ","EXCEPTION "+ex.getMessage());
            throw ex;
        }
    }

    /**
     * Returns File.renameTo's own result. It is used both for whole folders and for the manifest
     * file.
     */
    private boolean renameFolders(File renameFolders, File toFolder)
    {
        if (renameFolders.renameTo(toFolder)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Depth-first delete: plain files first, subdirectories recursively, then the directory
     * itself. The result reflects only that last delete, which fails if any child could not be
     * removed. A path that does not exist returns false.
     */
    public static boolean deleteDirectory(File path) {
        if( path.exists() ) {
            File[] files = path.listFiles();
            if (files != null) {
                for(int i=0; i<files.length; i++) {
                    if(files[i].isDirectory()) {
                        deleteDirectory(files[i]);
                    }
                    else {
                        files[i].delete();
                    }
                }
            }
        }
        return( path.delete() );
    }

    /**
     * Feeds the file to SHA-1 in reads of up to 8192 bytes until end of stream and returns the
     * 20-byte digest.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public byte[] createSha1(File file) throws Exception  {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");
        InputStream fis = new FileInputStream(file);
        int n = 0;
        byte[] buffer = new byte[8192];
        while (n != -1) {
            n = fis.read(buffer);
            if (n > 0) {
                digest.update(buffer, 0, n);
            }
        }
        fis.close();
        return digest.digest();
    }

    /**
     * Turns each byte into exactly two lowercase hex digits. Adding 0x100 to the unsigned value
     * gives a three-digit hex number starting with 1, and substring(1) drops that 1. Example: 0x0a
     * gives 10 + 256 = 266 = "10a", so "0a"; -1 gives 255 + 256 = 511 = "1ff", so "ff". A 20-byte
     * digest yields 40 characters.
     */
    public static String byteArrayToHexString(byte[] b){
        String result = "";
        for (int i=0; i < b.length; i++) {
            result +=
                    Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring( 1 );
        }
        return result;
    }

    /**
     * Handles every manifest entry in two passes. First, getFileFromSHA1 fetches and installs each
     * object missing from local_cache. Then DownloadFileAsync walks the same list, downloading
     * whatever is still missing and copying every object into www_temp. Returns "DONE" only when
     * that task reports DONE. A manifest without a files array, or an entry without path or
     * object_key, throws JSONException to getManifest.
     */
    private String readManifest(File localCacheFile) throws IOException, JSONException {
        String filePathUrl;
        String localFilePathFull;
        String subSHA1;
        String fileSHA1;
        String restStringSHA1;
        String jsonFilePath;
        // Cleared first so the shared flag does not keep an earlier DONE if this run fails.
        result = "";

        String json = null;
        FileInputStream in = new FileInputStream(localCacheFile);
        try {
            FileChannel fc = in.getChannel();
            MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                CharBuffer charBuffer = Charset.defaultCharset().decode(bb);
                if (charBuffer != null) {
                    json = charBuffer.toString();
                }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            in.close();
        }

        JSONObject jObjectFileSize = new JSONObject(json);
        JSONArray filesArray = jObjectFileSize.getJSONArray("files");
        JSONArray jsonArrayOfFile = new JSONArray();

        // Each entry looks like {"path":"/js/app/main.js","object_key":"ab12…"}. The record built
        // for DownloadFileAsync carries the same URL and cache path that getFileFromSHA1 derives
        // for that key.
        for (int i = 0; i < filesArray.length(); ++i) {
            JSONObject rec = filesArray.getJSONObject(i);
            jsonFilePath = rec.getString("path");
            fileSHA1 = rec.getString("object_key");
            getFileFromSHA1(fileSHA1,jsonFilePath);
            subSHA1 = fileSHA1.substring(0,2);
            restStringSHA1 = fileSHA1.substring(2);
            filePathUrl = storageURL +"/objects/"+subSHA1+"/"+restStringSHA1;
            localFilePathFull = "/data/data/"+getApplicationContext().getPackageName()+"/local_cache/"+subSHA1;
            File localFilePathFullF = new File(localFilePathFull);
            if (!localFilePathFullF.exists()) {
                localFilePathFullF.mkdir();
            }

            localFilePathFull="/data/data/"+getApplicationContext().getPackageName()+"/local_cache/"+subSHA1+"/"+restStringSHA1;
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("filePathUrl", filePathUrl);
            jsonObject.put("localFilePathFull", localFilePathFull);
            jsonObject.put("fileSHA1", fileSHA1);
            jsonObject.put("jsonFilePath", jsonFilePath);
            jsonArrayOfFile.put(jsonObject);
        }

        Log.d("CodePush ", "readManifest, JSON Array " + jsonArrayOfFile);
        String isDownload = "";
        try {
            // get() returns once doInBackground has finished. onPostExecute, which swaps the
            // folders and saves the version, is delivered to the main thread separately.
            isDownload =
                    new DownloadFileAsync().execute(
                            jsonArrayOfFile
                    )
                            .get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        Log.d("CodePush ", "readManifest(), " + isDownload);
        if (isDownload.equals("DONE")) {
            result = "DONE";
        }
        return result;
    }

    // If targetLocation does not exist, it will be created.
    public void copy(File sourceLocation , File targetLocation) throws IOException {

        // Directories are copied recursively through copyDirectory; anything else is copied byte
        // for byte.
        if (sourceLocation.isDirectory()) {
            copyDirectory(sourceLocation, targetLocation);
        } else {
            copyFile(sourceLocation, targetLocation);
        }
    }

    /**
     * Creates only the target directory itself, with mkdir, so its parent must already exist.
     * Nested directories are created top-down because each entry recurses through copy. Existing
     * target files are overwritten, and target files absent from the source are left in place.
     */
    private void copyDirectory(File source, File target) throws IOException {
        if (!target.exists()) {
            target.mkdir();
        }

        for (String f : source.list()) {
            copy(new File(source, f), new File(target, f));
        }
    }

    /**
     * try-with-resources closes both streams even when a read or write throws, and the IOException
     * still reaches the caller.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void copyFile(File source, File target) throws IOException {
        try (
                InputStream in = new FileInputStream(source);
                OutputStream out = new FileOutputStream(target)
        ) {
            byte[] buf = new byte[1024];
            int length;
            while ((length = in.read(buf)) > 0) {
                out.write(buf, 0, length);
            }
        }
    }

    /**
     * Downloads the API answer on the AsyncTask worker. It writes the response body to
     * api_call.json and returns "true", or returns "false" after any exception, including a null
     * connection from getConnection. Progress is only logged.
     */
    class getDataFromUrl extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            Log.d("CodePush", "getDataFromUrl onPreExecute()");
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... path) {
            Log.d("CodePush ", "getDataFromUrl doInBackground()");


            int count;
            try {
                String urlStr = new String(path[0]);
                HttpsURLConnection conn = getConnection(urlStr);
                Log.d("CodePush ", "url " + urlStr);
                int lengthOfFile = conn.getContentLength();
                InputStream isStream = new BufferedInputStream(conn.getInputStream());
                jsonFile = "/data/data/" + getApplicationContext().getPackageName() + "/api_call.json";
                Log.d("CodePush ", "lengthOfFile " + lengthOfFile);
                Log.d("CodePush ", "jsonFile " + jsonFile);
                OutputStream outData = new FileOutputStream(jsonFile);
                byte data[] = new byte[1024];
                long total = 0;

                while ((count = isStream.read(data)) != -1) {
                    total += count;
                    // Percentage of the announced Content-Length. For example, 512 bytes of a
                    // 2048-byte body give 25.
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    outData.write(data, 0, count);
                }

                outData.flush();
                outData.close();
                isStream.close();

                Log.d("CodePush", "getDataFromUrl doInBackground() DOWNLOADED "  + lengthOfFile);
                return "true";
            } catch (Exception e) {
                Log.d("CodePush", "getDataFromUrl doInBackground() EXCEPTION " + e);
            }
            return "false";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("CodePush ", "getDataFromUrl onProgressUpdate(), progress " + progress[0]);
        }

        @Override
        protected void onPostExecute(String isDownload) {
            Log.d("CodePush ", "getDataFromUrl onPostExecute(), isDownload " + isDownload);
        }
    }

    /**
     * Downloads one URL (path[0]) to one local file (path[1]) and returns "true" or "false". It is
     * used for both the manifest and single objects, always through execute().get(), so the caller
     * resumes only after the file is written or the attempt has failed.
     */
    class DownloadManifest extends AsyncTask<String, String, String> {

        public DownloadManifest() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
       }

        @Override
        protected String doInBackground(String... path) {
            Log.d("CodePush ", "DownloadManifest doInBackground(), params " + path);
            int count;

            try {

                String urlStr = new String(path[0]);
                String downloadDestString = new String(path[1]);
                HttpsURLConnection conn = getConnection(urlStr);
                Log.d("CodePush ", "url " + urlStr);
                int lengthOfFile = conn.getContentLength();
                InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                jsonFile = "/data/data/" + getApplicationContext().getPackageName() + "/api_call.json";
                Log.d("CodePush ", "lengthOfFile " + lengthOfFile);
                OutputStream outputStream = new FileOutputStream(downloadDestString);
                byte data[] = new byte[1024];
                long total =0;
                while ((count = inputStream.read(data)) != -1) {
                    total+=count;
                    // With full 1024-byte reads of a 4096-byte body, the reports are 25, 50, 75
                    // and 100.
                    publishProgress(""+(int)((total*100)/lengthOfFile));
                    outputStream.write(data, 0, count);
                }
                outputStream.flush();
                outputStream.close();
                inputStream.close();
                return "true";
            }catch (Exception e) {
                Log.d("CodePush ", "EXCEPTION " + e);
            }
            return "false";
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("CodePush ", "DownloadManifest onProgressUpdate() " + progress[0]);
            // onProgressUpdate runs on the main thread. The value parsed here is the percentage
            // string built in doInBackground, so it is always an integer.
            final int progressPercent=Integer.parseInt(progress[0]);
            runOnUiThread(new Runnable() {
                public void run() {
                    codePushInfo.setText("processing...");
                    codePushProgress.setProgress(progressPercent);
                }
            });
        }
        @Override
        protected void onPostExecute(String filePath) {

        }
    }

    /**
     * Second pass over the manifest records on the AsyncTask worker. A missing cache file is
     * downloaded, verified and copied into www_temp; an existing one is only copied. A failed
     * record turns the result into "false", but the loop continues with the rest. "DONE" therefore
     * means every record ended up in www_temp.
     */
    class DownloadFileAsync extends AsyncTask<JSONArray, String, String> {

        public DownloadFileAsync() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(JSONArray... jsonArrayOfFile) {
            Log.d("CodePush ", "DownloadFileAsync doInBackground()");
            String returnString = "DONE";
            String filePathUrl;
            String localFilePathFull;
            String fileSHA1;
            String jsonFilePath;
            Log.d("CodePush ", "LENGTH reading manifest ___ " + jsonArrayOfFile[0].length());
            Log.d("CodePush ", "PARAM reading manifest ___ " + jsonArrayOfFile[0]);
            for (int i = 0; i < jsonArrayOfFile[0].length(); ++i) {
                File iFile;
                try {
                    JSONObject rec = jsonArrayOfFile[0].getJSONObject(i);
                    filePathUrl = rec.getString("filePathUrl");
                    localFilePathFull = rec.getString("localFilePathFull");
                    fileSHA1 = rec.getString("fileSHA1");
                    jsonFilePath = rec.getString("jsonFilePath");
                    int count;
                        iFile = new File(localFilePathFull);
                        // An object already in local_cache, whether from the zip or from
                        // getFileFromSHA1, is copied without a new hash check.
                        if (!iFile.exists()) {
                            HttpsURLConnection conn = getConnection(filePathUrl);
                            int lengthOfFile = conn.getContentLength();
                            InputStream inputStream = new BufferedInputStream(conn.getInputStream());
                            Log.d("CodePush ", "downloadDestString - " + localFilePathFull);
                            OutputStream outputStream = new FileOutputStream(localFilePathFull);
                            byte data[] = new byte[1024];
                            long total = 0;
                            while ((count = inputStream.read(data)) != -1) {
                                total += count;
                                publishProgress("" + (int) ((total * 100) / lengthOfFile));
                                outputStream.write(data, 0, count);
                            }
                            outputStream.flush();
                            outputStream.close();
                            inputStream.close();
                            File downloadedFile = new File(localFilePathFull);
                            compareFileSHA1andjsonSHA1(downloadedFile, fileSHA1, jsonFilePath);
                            // compareFileSHA1andjsonSHA1 deletes the file after a hash mismatch or
                            // a failed copy, so the file's absence is the failure signal.
                            if (!downloadedFile.exists()) {
                                returnString = "false";
                            }
                        } else {
                            Log.d("CodePush ", "copyFileToTemp, from " + iFile.toString() + " to " + jsonFilePath);
                            copyFileToTemp(iFile, jsonFilePath);
                    }
                } catch (Exception e) {
                    Log.d("CodePush ", "EXCEPTION " + e.getMessage());
                    returnString = "false";
                }
            }
            return returnString;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            Log.d("CodePush ", "DownloadFileAsync onProgressUpdate() " + progress[0]);
            final int progressPercent=Integer.parseInt(progress[0]);
            runOnUiThread(new Runnable() {
                public void run() {
                    // A file counts as handled when a report of exactly 100 percent arrives, that
                    // is, when its last chunk brings the total to the announced length.
                    if (progressPercent == 100) {
                        handledFilesCount++;
                    }
                    String finalInfoString = "Files handled "+handledFilesCount;
                    codePushInfo.setText(finalInfoString);
                    codePushProgress.setProgress(progressPercent);
                }
            });
        }

        @Override
        protected void onPostExecute(String filePath) {
            Log.d("CodePush ", "DownloadFileAsync onPostExecute(), " + filePath);

            // Only a complete set of installed files triggers the swap. On any failure, www,
            // www_temp and app_version are left as they are.
            if (!filePath.equals("DONE")) {
                return;
            }
            File wwwFolder = new File("/data/data/" + getApplicationContext().getPackageName() + "/www");
            File wwwOldFolder = new File("/data/data/" + getApplicationContext().getPackageName() + "/www_old");

            boolean renameok;

            renameok = renameFolders(wwwFolder, wwwOldFolder);
            if (renameok) {

                Log.d("CodePush ", "DownloadFileAsync onPostExecute(), RENAME from " + wwwFolder + " to " + wwwOldFolder);
                File manifestFilesTarget = new File("/data/data/" + getApplicationContext().getPackageName() + "/www_temp");
                File downloadedFileTarget = new File("/data/data/" + getApplicationContext().getPackageName() + "/www");

                renameok = renameFolders(manifestFilesTarget, downloadedFileTarget);
                if (renameok) {

                    Log.d("CodePush ", "DownloadFileAsync onPostExecute(), RENAME from " + manifestFilesTarget + " to " + downloadedFileTarget);

                    String localFilePathFullDelete = "/data/data/" + getApplicationContext().getPackageName() + "/www_old";
                    // The new version is recorded only after www_old has been deleted. If the
                    // delete fails, the old app_version stays, and the next launch sees a version
                    // difference and runs the update again.
                    boolean oldFolderDeleted = deleteDirectory(wwwOldFolder);
                    if (oldFolderDeleted) {
                        Log.d("CodePush ", "DownloadFileAsync onPostExecute(), DELETE " + localFilePathFullDelete);
                        String localFilePathFullManifest = "/data/data/" + getApplicationContext().getPackageName() + "/manifest_new.json";
                        String localFilePathFullManifestOld = "/data/data/" + getApplicationContext().getPackageName() + "/manifest_old.json";
                        File localFilePathFullManifestF = new File(localFilePathFullManifest);
                        File localFilePathFullManifestOldF = new File(localFilePathFullManifestOld);

                        // manifest_new.json is kept as manifest_old.json. A failed rename is only
                        // logged and does not stop the version from being saved.
                        renameok = renameFolders(localFilePathFullManifestF, localFilePathFullManifestOldF);
                        if (renameok) {
                            Log.d("CodePush ", "DownloadFileAsync onPostExecute(), RENAMED from " + localFilePathFullManifest + " to " + localFilePathFullManifestOld);
                        } else {
                            Log.d("CodePush ", "DownloadFileAsync onPostExecute(), FAILED to RENAME from " + localFilePathFullManifest + " to " + localFilePathFullManifestOld);
                        }

                        Log.d("CodePush ", "DownloadFileAsync onPostExecute(), Change app version to " + appVersionApiCall);
                        SharedPreferences preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("app_version", appVersionApiCall);
                        editor.commit();
                        result = "DONE";

                    } else {
                        Log.d("CodePush ", "DownloadFileAsync onPostExecute(), Failed to delete " + localFilePathFullDelete);
                    }
                } else {
                    Log.d("CodePush ", "DownloadFileAsync onPostExecute(), unable to rename www_temp to www with the new version " + appVersionApiCall + " also not set as such");
                    renameFolders(wwwOldFolder, wwwFolder);
                }
            } else {
                Log.d("CodePush ", "DownloadFileAsync onPostExecute(), unable to rename from " + wwwFolder + " to " + wwwOldFolder);
            }
        }
    }


    /**
     * Starts the splash activity, finishes this one so it does not stay in the back stack, and
     * turns off the transition animation.
     */
    protected void goToSplashScreen() {
        Log.d("CodePush ", "goToSplashScreen()");
        startActivity(new Intent(codePush.this, SplashActivity_.class));
        finish();
        overridePendingTransition(0, 0);

    }

    /**
     * Downloads <storageURL>/objects_zips/<appHashStr>/objects.zip to local_cache.zip in app
     * storage and returns that path, or an empty string after any exception. Progress reaches the
     * UI about every 256 KB. lastStep starts at 262144, each report moves it to the current total
     * plus 262144, and a final report comes when the total equals the announced length.
     */
    private String downloadZip(String appHashStr) throws IOException {
        Log.d("CodePush ", "downloadZip()");
        String localFilePathFullString=null;
        String objectsUrl = storageURL+"/objects_zips/"+appHashStr+"/objects.zip";
        Log.d("CodePush ", "objectsUrl " + objectsUrl);

        try {
            localFilePathFullString = "/data/data/" + getApplicationContext().getPackageName() + "/" + "local_cache.zip";
            HttpsURLConnection conn = getConnection(objectsUrl);

            final int lengthOfFile = conn.getContentLength();

            InputStream isStream = new BufferedInputStream(conn.getInputStream());
            Log.d("CodePush ", "downloadZip() Length of file: " + lengthOfFile);
            OutputStream outData = new FileOutputStream(localFilePathFullString);

            byte data[] = new byte[1024];
            long total = 0;
            final int progressStep = 256*1024;
            int lastStep=0;
            int count;

            // Counts the zip as one handled item in the "Files handled" text that
            // DownloadFileAsync shows later.
            handledFilesCount++;
            while ((count = isStream.read(data)) != -1) {
                total += count;
                outData.write(data, 0, count);
                if (lastStep==0) {
                    lastStep = progressStep;
                }
                // Example: a 600000-byte file read in full 1024-byte blocks is reported at 262144
                // (43%), 524288 (87%) and 600000 (100%).
                if (total >= lastStep || total == lengthOfFile) {
                    final int progress = (int) ((total * 100) / lengthOfFile);
                    final long currentUpdatePercentage = total;
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Log.d("CodePush ", "downloadZip() progress: " + progress + ", currentUpdateStep: " + currentUpdatePercentage);
                            String infoString = "Downloading (" + (currentUpdatePercentage / 1024) + " / " + (lengthOfFile / 1024) + ")";
                            codePushInfo.setText(infoString);
                            codePushProgress.setProgress(progress);
                        }
                    });
                    lastStep = (int) total + progressStep;
                }
            }

            sizeZip = (int) total;
            outData.flush();
            outData.close();
            isStream.close();
            Log.d("CodePush ", "localFile " + localFilePathFullString);

            return localFilePathFullString;
        } catch (Exception e) {
            Log.d("CodePush ", "EXCEPTION " + e.getMessage());
            localFilePathFullString = "";
        }
        return localFilePathFullString;
    }

    /**
     * Extracts every entry of the objects zip into local_cache/, creating directory entries with
     * mkdir and writing file entries in 1024-byte blocks while counting bytes and entries. Objects
     * unpacked as local_cache/<first two characters>/<rest> are then found by getFileFromSHA1 and
     * DownloadFileAsync and are not downloaded again. localFile is set to "true" only after the
     * whole archive is read without an exception. An error returns early without setting it, so
     * the next update downloads the zip again.
     */
    private void unzipContents(File zipAddress) throws IOException {
        Log.d("CodePush ", "unzipContents() zip file + " + zipAddress);
        String targetDirectory = "/data/data/" + getApplicationContext().getPackageName() + "/local_cache/";
        try {
            File fileObj = new File(targetDirectory);
            if (!fileObj.exists()) {
                fileObj.mkdir();
            }

            ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipAddress));
            ZipEntry zipEntry = null;
            while ((zipEntry = zipStream.getNextEntry()) != null) {
                Log.d(getClass().getName() + " ", "Unzipping " + zipEntry.getName());
                // skip entries that would end up outside the target directory
                File entryTarget = new File(targetDirectory + zipEntry.getName());
                // Example: an entry named ../x resolves outside local_cache and is skipped, while
                // ab/12ef stays inside and is extracted.
                if (!entryTarget.getCanonicalPath().startsWith(fileObj.getCanonicalPath() + File.separator)) {
                    continue;
                }
                if(zipEntry.isDirectory()) {

                    // Directory entries are created one level at a time with mkdir. A file entry
                    // inside a directory therefore needs that directory's entry to come first in
                    // the archive.
                    File dir = new File(targetDirectory + zipEntry.getName());
                    Log.d(getClass().getName() + " ", zipEntry.getName() + " is directory");
                    dir.mkdir();
                    countZipDirs++;

                } else {

                    BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(targetDirectory + zipEntry.getName()));
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = zipStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, length);
                        sizeZipFiles+=length;
                    }

                    zipStream.closeEntry();
                    bos.close();
                    countZipFiles++;
                }
                countZip++;
            }

            zipStream.close();

        } catch(Exception e) {
            Log.d("CodePush " + getClass().getName() + " ", "unzipContents() EXCEPTION " + e.getMessage());
            return;
        }
        SharedPreferences preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("localFile", "true");
        editor.commit();
        Log.d("CodePush " + getClass().getName() + " ", "unzipContents() finished, localFile = true");

    }
}
