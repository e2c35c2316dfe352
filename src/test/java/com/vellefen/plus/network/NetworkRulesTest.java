/*
 * Checks the request layer: how RequestParams becomes URL text, the digests and base string used
 * for signing, that a signed call is answered for its user while one with a wrong token secret is
 * refused, and that a string reply carrying an error code becomes a PlusVolleyError. Every
 * listener writes into the one-slot result array, so each test waits for the slot to be non-null
 * and clears it before the next call.
 */
package com.vellefen.plus.network;

import com.android.wpvolley.VolleyError;
import com.android.wpvolley.toolbox.RequestListener;
import com.vellefen.plus.TestSupport;
import com.vellefen.plus.WApplication;
import com.vellefen.plus.model.Account;
import com.vellefen.plus.model.WPLoginUser;
import com.vellefen.plus.network.util.BASE64Encoder;
import com.vellefen.plus.network.util.HMACSHA1;
import com.vellefen.plus.network.util.RequestParams;
import com.vellefen.plus.network.util.RequestUtil;
import com.vellefen.plus.network.util.SHA1;
import com.vellefen.plus.system.AccountStore;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {

    private StandInServer server;
    /**
     * The array is final so that the anonymous listeners can assign into it. It holds the last
     * response or VolleyError.
     */
    private final Object[] result = new Object[1];

    @Before
    public void setUp() {
        TestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private <T> RequestListener<T> listener() {
        return new RequestListener<T>() {
            @Override
            public void onResponse(T response) {
                result[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                result[0] = error;
            }
        };
    }

    @Test
    public void paramsAreTextInTheOrderOfTheirNamesWithoutNulls() {
        RequestParams params = new RequestParams();
        params.add("b", 2.5f);
        params.add("a", "x y&z");
        params.add("c", null);
        // Keys come out sorted, a before b, and the null value c is dropped. Space is encoded as +
        // and & as %26, and the float 2.5 becomes the text 2.5 in both forms.
        assertEquals("a=x+y%26z&b=2.5", params.convert2url());
        assertEquals("2.5", params.coverToHashMap().get("b"));
    }

    @Test
    public void theSignatureIsHmacSha1InBase64OverTheBaseString() {
        // Fixed expected HMAC-SHA1 result for this message and key, in Base64.
        assertEquals("3nybhbi3iqa8ino29wqQcBydtNk=",
                new BASE64Encoder().encode(HMACSHA1.getHmacSHA1("The quick brown fox jumps over the lazy dog", "key")));
        RequestParams params = new RequestParams();
        params.add("oauth_token", "t");
        params.add("name", "a b");
        // The method, the encoded URL and the encoded sorted params are joined by &. The + and =
        // already in the param text are encoded once more, so a+b becomes a%2Bb and each = becomes
        // %3D.
        assertEquals("POST&http%3A%2F%2Fh%2Fv3%2Fx&name%3Da%2Bb%26oauth_token%3Dt",
                RequestUtil.generateBaseString("POST", "http://h/v3/x", params));
        // getDigestOfString returns the digest as uppercase hex.
        assertEquals("A9993E364706816ABA3E25717850C26C9CD0D89D", new SHA1().getDigestOfString("abc".getBytes()));
    }

    /** Logs in through the app's own call and keeps the account, as the login screen does. */
    private void login() {
        // The password is sent as the SHA-1 hex of the plain text, not as the text itself.
        VellefenPlusApi.loginAccount("bob@example.com", new SHA1().getDigestOfString("bob-pass".getBytes()), this.<WPLoginUser>listener());
        TestSupport.waitFor(() -> result[0] != null);
        WPLoginUser user = (WPLoginUser) result[0];
        Account account = new Account(user.getUser());
        account.setAccessToken(user.getOauthToken());
        account.setAccessTokenSecret(user.getOauthTokenSecret());
        // Later signed calls take their token and secret from this current account; that is why
        // changing its secret further down breaks the signature.
        AccountStore.getInstance().setCurrentAccount(account, WApplication.getContext());
        // Cleared so that the next waitFor waits for the next answer and not for the login result.
        result[0] = null;
    }

    @Test
    public void aSignedCallIsAnsweredForItsUserAndAForgedOneRefused() {
        login();
        VellefenPlusApi.getUserProfile("102", "101", 1, listener());
        TestSupport.waitFor(() -> result[0] != null);
        // bob follows alice
        assertTrue(((com.vellefen.plus.model.WPUser) result[0]).isFollowing());

        result[0] = null;
        // With the secret changed, the signature no longer matches the token, so the server
        // refuses the call.
        AccountStore.getInstance().getCurrentAccount(WApplication.getContext()).setAccessTokenSecret("forged");
        VellefenPlusApi.getUserProfile("102", "101", 1, listener());
        TestSupport.waitFor(() -> result[0] != null);
        // The refusal arrives as a PlusVolleyError with errorCode ERROR_HTTP.
        assertEquals(PlusVolleyError.ERROR_HTTP, ((PlusVolleyError) result[0]).errorCode);
    }

    @Test
    public void aStringReplyWithAnErrorCodeFailsWithIt() {
        login();
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", "999");
        // startStringRequest returns the raw text. User 999 does not exist, so the body carries
        // code 20003, which the request layer turns into a failure.
        VellefenPlusApi.startStringRequest(VellefenPlusApi.getLomoV3WithPath("profile/user"), params, listener());
        TestSupport.waitFor(() -> result[0] != null);
        PlusVolleyError error = (PlusVolleyError) result[0];
        // The error keeps both the server's code and its message text.
        assertEquals(20003, error.errorCode);
        assertEquals("user not exists", error.getMessage());
    }
}
