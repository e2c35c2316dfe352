package com.vellefen.plus;

import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * What the tests of the older screens share: an account signed in as the older login leaves it.
 */
public class OlderSupport {

    /** The base of an older screen's test: a fresh stand-in, alice (101) signed in by the older login. */
    public abstract static class SignedIn {

        protected StandInServer server;

        @Before
        public void startAndSignIn() {
            TestSupport.reset();
            server = StandInServer.start();
            signIn(server, "101");
        }

        @After
        public void settleAndStop() {
            settle();
            server.stop();
        }
    }

    /** The user signed in: the stored account with a token pair the server gave out, and its user. */
    public static void signIn(StandInServer server, String userId) {
        String[] token = server.issueToken(userId);
        AccountsManager.getInstance().executeRaw("update accounts set loginstatus=0");
        Accounts account = new Accounts(userId, token[0], token[1]);
        account.setLoginStatus(1);
        account.setName(server.userJson(userId, userId).get("name").getAsString());
        AccountsManager.getInstance().insert(account);
        User user = new User();
        user.setUser_id(userId);
        user.setName(account.getName());
        user.setType(1);
        user.setCurrentUserId(userId);
        UserManager.getInstance().insert(user);
        StaticCache.initAccount(account);
    }

    /** What the server answers to a call of the older service: the whole reply, or an error. */
    public static JSONObject answer(Consumer<ResponseWrapper> call) {
        AtomicReference<String> reply = new AtomicReference<String>();
        call.accept(new HttpResponseWrapper() {
            @Override
            public void onSuccess(String json) {
                reply.set(json);
            }

            @Override
            public void onError(String json) {
                reply.set("{\"error\":" + JSONObject.quote(json) + "}");
            }
        });
        TestSupport.waitFor(() -> reply.get() != null);
        try {
            return new JSONObject(reply.get());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits until the older network pool has no call running or waiting (before the server stops). */
    public static void settle() {
        java.util.concurrent.ThreadPoolExecutor pool;
        try {
            java.lang.reflect.Field field = com.vellefen.plus.net.HttpThreadPool.class.getDeclaredField("executor");
            field.setAccessible(true);
            pool = (java.util.concurrent.ThreadPoolExecutor) field.get(com.vellefen.plus.net.HttpThreadPool.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        TestSupport.waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
    }

    /** Whether the viewer follows the user, as the server answers the older profile call. */
    public static boolean follows(String viewerId, String userId) {
        return answer(r -> com.vellefen.plus.HttpVellefenPlusService.getInstance().profileUser(userId, viewerId, 1, r))
                .optJSONObject("response").optJSONObject("user").optInt("followed") == 1;
    }

    /** A field of a screen or view that shows no way to it (a popup, a list it keeps). */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * TestSupport.waitFor for a screen that starts many calls at once (the index screen): up to
     * thirty seconds on a busy machine.
     */
    public static void waitLong(java.util.concurrent.Callable<Boolean> condition) {
        for (int i = 0; ; i++) {
            try {
                TestSupport.waitFor(condition);
                return;
            } catch (AssertionError e) {
                if (i == 2) {
                    throw e;
                }
            }
        }
    }
}
