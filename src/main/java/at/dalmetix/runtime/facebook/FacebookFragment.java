/*
 * Wraps Facebook login, app invites and token queries in a support Fragment so callers can drive
 * them with plain method calls. onCreate logs SHA key hashes of one package's signatures,
 * initialises the SDK, and registers a callback with the shared LoginManager. That callback
 * forwards each login outcome to the LoginCallback that login last stored. onCreate then picks a
 * login behaviour from whether the Facebook app is installed and from the OS version. login starts
 * the flow from this fragment, so the SDK's result comes back through onActivityResult, which must
 * hand it to mCallbackManager for the registered callback to fire.
 */
package at.dalmetix.runtime.facebook;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import at.cloudfacesapp.R;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Collections;

import org.androidannotations.annotations.EFragment;

@EFragment
public class FacebookFragment extends Fragment {
    /**
     * Created in onCreate and fed by onActivityResult; it routes activity results to the
     * LoginManager callback registered alongside it.
     */
    private CallbackManager mCallbackManager;
    /**
     * Set by each login call and dereferenced by the forwarding callback in onCreate, so login has
     * to run before any login result is delivered.
     */
    private LoginCallback mCallback;

    /**
     * Outcome interface the caller passes to login; its three methods mirror those of
     * FacebookCallback one for one.
     */
    public interface LoginCallback {
        void onSuccess(LoginResult loginResult);

        void onCancel();

        void onError(FacebookException error);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Reads the signing certificates of a fixed package name; if that package is not
            // installed, the NameNotFoundException branch only logs and setup carries on.
            PackageInfo info = FacebookSdk.
                    getApplicationContext().
                    getPackageManager().
                    getPackageInfo("com.example.clientapp",
                            PackageManager.GET_SIGNATURES);

            Log.d("CFLOGFB", "KeyHash APPLICATION_ID" + "com.example.clientapp");
            Log.d("CFLOGFB", "KeyHash GET_SIGNATURES" + PackageManager.GET_SIGNATURES);

            // Each signature gets its own SHA digest, Base64-encoded and logged, so one hash is
            // printed per certificate.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash:", keyHash);
                Log.d("CFLOGFB", "KeyHash " + keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d("CFLOGFB", "KeyHash NameNotFoundException" + e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.d("CFLOGFB", "KeyHash NoSuchAlgorithmException" + e.toString());
        }

        // The SDK is initialised here, before CallbackManager and LoginManager are used below.
        FacebookSdk.sdkInitialize(this.getActivity().getApplicationContext());
        mCallbackManager = CallbackManager.Factory.create();
        // LoginManager is a process-wide singleton, so this ties its results to this fragment's
        // mCallbackManager; every forwarded call goes to whichever LoginCallback the latest login
        // stored.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        mCallback.onSuccess(loginResult);
                    }

                    @Override
                    public void onCancel() {
                        mCallback.onCancel();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        mCallback.onError(exception);
                    }
                });

        // With the Facebook app present, Android 7.0 (API 24) gets KATANA_ONLY and every other
        // version gets NATIVE_WITH_FALLBACK; without the app, login runs only in a web view.
        if (isFacebookAppInstalled()) {
            Log.d("CFLOGFB", "facebook app already installed - " + "com.facebook.katana");
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N) {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.KATANA_ONLY);
                Log.d("CFLOGFB", " Do something for  Android 7.0 Nougat");
            } else {
                LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
                Log.d("CFLOGFB", "do something for phones running an SDK before / after different from Android 7.0 Nougat\n");
            }

        } else {
            Log.d("CFLOGFB", "facebook app not installing ");
            LoginManager.getInstance().setLoginBehavior(LoginBehavior.WEB_VIEW_ONLY);
        }
    }

    /**
     * Asks the package manager for the Facebook app package; a NameNotFoundException means it is
     * absent.
     */
    public boolean isFacebookAppInstalled() {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Stores the callback and starts a read-permission login from this fragment. A null or empty
     * string requests public_profile only. Otherwise the string is split on commas with any
     * surrounding whitespace, so "email , user_friends" becomes [email, user_friends].
     */
    public void login(LoginCallback callback, final String permissions) {
        mCallback = callback;

        if ((permissions == null) || "".equalsIgnoreCase(permissions)) {
            LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("public_profile"));
        } else {
            String[] permissionsList = permissions.split("\\s*,\\s*"); //splitting at "," supports a single , and surrounding whitespaces.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList(permissionsList));
        }

    }

    /**
     * The invite dialog is shown only when the SDK reports it can be; otherwise the call does
     * nothing and the caller gets no signal.
     */
    public void appInvites(String appLinkUrl, String previewImageUrl) {
        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .setPreviewImageUrl(previewImageUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    /**
     * True whenever a current token exists, even an expired one; getAccessToken applies the
     * stricter expiry check.
     */
    public boolean isLoggedIn() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * Returns the token string only for a current, unexpired token, and an empty string rather
     * than null in every other case.
     */
    public String getAccessToken() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if ((accessToken != null) && !accessToken.isExpired()) {
            return accessToken.getToken();
        }
        return "";
    }

    /**
     * The configuration counts as valid when the app_id string resource is non-empty; its actual
     * value is not checked.
     */
    public boolean isConfigurationValid() {
        return !TextUtils.isEmpty(getString(R.string.app_id));
    }

    /**
     * Clears the SDK's login state, after which isLoggedIn reports false.
     */
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Results reach this fragment because login passes the fragment itself to the SDK; without the
     * forward to mCallbackManager, the login callback registered in onCreate would never fire.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
