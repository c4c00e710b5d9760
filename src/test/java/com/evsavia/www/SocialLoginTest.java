/*
 * Drives MainActivity's social logins through a Robolectric WebView. A test follows a provider's
 * OAuth URL in the page, takes the activity the app starts for a result, and feeds back the answer
 * that activity would give. Facebook answers are real LoginClient.Result objects built by
 * reflection around the request the app itself sent. Google answers are Intents holding an account
 * and a Status. Outcomes are read from the WebView's last loaded URL, the POST kept by the shadow,
 * the current AccessToken and Device.logged.
 */
package com.evsavia.www;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.webkit.WebView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

/** Facebook login and Google sign-in; the tests play the answers of the services' activities. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SocialLoginTest.ShadowPostingWebView.class)
public class SocialLoginTest {
    /** Robolectric's WebView keeps no POST; this one keeps the last. */
    @Implements(WebView.class)
    public static class ShadowPostingWebView extends ShadowWebView {
        /**
         * Holds the URL and body of the latest postUrl call and stays null until the app posts,
         * which the failed Google sign-in test relies on. Each call overwrites both fields, so
         * only the last post is visible.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private MainActivity main;
    private WebView webView;

    @Before
    public void start() {
        ShadowLog.clear();
        main = Device.main(true, new Intent());
        webView = Device.web(main);
    }

    /**
     * Asserts that the app claims the Facebook dialog URL (follow returns true), then pops the
     * activity it started for a result. Each call consumes one started activity, so a second login
     * in the same test gets its own request.
     */
    private ShadowActivity.IntentForResult facebookLogin() {
        assertTrue(Device.follow(webView, "https://www.facebook.com/dialog/oauth?client_id=1"));
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** LoginClient.Result, the answer of Facebook's login activity, made by the library's own factories. */
    private Intent facebookResult(ShadowActivity.IntentForResult login, String factory, Object... args) throws Exception {
        Object[] all = new Object[args.length + 1];
        all[0] = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        System.arraycopy(args, 0, all, 1, args.length);
        // Matches by name and argument count only, not by parameter types, so the first declared
        // method with that count wins. For example, createTokenResult with one token gives all =
        // {request, token}, which matches a two-parameter factory.
        for (Method method : Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethods()) {
            if (method.getName().equals(factory) && method.getParameterCount() == all.length) {
                method.setAccessible(true);
                return new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) method.invoke(null, all));
            }
        }
        throw new AssertionError(factory);
    }

    @Test
    public void facebookLoginLoadsTheCallbackWithTheToken() throws Exception {
        // An older token is set first, so the null check after facebookLogin shows that the app
        // cleared it when the login began.
        AccessToken old = new AccessToken("OLD", FacebookSdk.getApplicationId(), "7", null, null, null, null, null, null, null);
        AccessToken.setCurrentAccessToken(old);
        ShadowActivity.IntentForResult login = facebookLogin();
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("com.facebook.FacebookActivity", login.intent.getComponent().getClassName());
        Object request = login.intent.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
        // containsAll still passes if the request asks for more permissions, as long as
        // public_profile and email are among them.
        assertTrue(ReflectionHelpers.<Set<String>>callInstanceMethod(request, "getPermissions")
                .containsAll(Set.of("public_profile", "email")));

        AccessToken token = new AccessToken("TOKEN", FacebookSdk.getApplicationId(), "7",
                List.of("public_profile", "email"), null, null, null, null, null, null);
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, facebookResult(login, "createTokenResult", token));
        assertEquals("https://www.storefront.example/m/login_fb_callback.php?access_token=TOKEN",
                shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void facebookLoginCancelAndErrorAreLogged() throws Exception {
        ShadowActivity.IntentForResult login = facebookLogin();
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_CANCELED, null);
        assertTrue(Device.logged("user cancel"));

        login = facebookLogin();
        // createErrorResult gets three arguments in all: the request, "denied" and null. The
        // message then reappears in the logged FacebookException, and the start URL stays loaded,
        // so no callback was loaded.
        shadowOf(main).receiveResult(login.intent, Activity.RESULT_OK, facebookResult(login, "createErrorResult", "denied", null));
        assertTrue(Device.logged("FacebookException: denied"));
        assertEquals("https://www.storefront.example/m/index.php?device=android", shadowOf(webView).getLastLoadedUrl());
    }

    private void googleSignIn(Intent answer) {
        // Follows the same pattern as facebookLogin, but the answer is delivered here. It always
        // goes back as RESULT_OK, with success or failure carried only by the Status extra.
        assertTrue(Device.follow(webView, "https://accounts.google.com/o/oauth2/auth?client_id=1"));
        ShadowActivity.IntentForResult signIn = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(2601, signIn.requestCode);
        shadowOf(main).receiveResult(signIn.intent, Activity.RESULT_OK, answer);
        // Runs whatever the result handling posted to the main looper, so the caller's assertions
        // see its effects.
        ShadowLooper.idleMainLooper();
    }

    private Intent googleAccount() throws Exception {
        // The tokenId value in this JSON is what the app must post as the form field
        // token=ID-TOKEN.
        GoogleSignInAccount account = GoogleSignInAccount.zab("{\"id\":\"1\",\"tokenId\":\"ID-TOKEN\","
                + "\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"o1\",\"grantedScopes\":[\"email\"]}");
        return new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
    }

    @Test
    public void googleSignInPostsTheIdTokenToLoginOrCreateAccount() throws Exception {
        ShadowPostingWebView web = Shadow.extract(webView);
        googleSignIn(googleAccount());
        assertEquals("https://www.storefront.example/m/login.php?action1=process&google=1", web.postedUrl);
        assertArrayEquals("token=ID-TOKEN".getBytes(StandardCharsets.UTF_8), web.postedData);

        // After the create-account page is loaded, the same sign-in posts to create_account.php
        // with action=process instead of login.php with action1=process. The page showing in the
        // WebView therefore decides where the token goes.
        webView.loadUrl("https://www.storefront.example/m/create_account.php");
        googleSignIn(googleAccount());
        assertEquals("https://www.storefront.example/m/create_account.php?action=process&google=1", web.postedUrl);
    }

    @Test
    public void aFailedGoogleSignInIsLoggedAndPostsNothing() {
        googleSignIn(new Intent().putExtra("googleSignInStatus", new Status(12501)));
        assertTrue(Device.logged("signInResult:failed code=12501"));
        assertNull(((ShadowPostingWebView) Shadow.extract(webView)).postedUrl);
    }
}
