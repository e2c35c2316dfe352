package com.vellefen.plus;

import com.vellefen.plus.manager.AccountsManager;
import com.vellefen.plus.manager.UserManager;
import com.vellefen.plus.model.Accounts;
import com.vellefen.plus.model.User;
import com.vellefen.plus.net.HttpResponseWrapper;
import com.vellefen.plus.net.ResponseWrapper;
import com.vellefen.standin.StandInServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * What the tests of the older screens share: an account signed in as the older login leaves it.
 */
public class OlderSupport {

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
}
