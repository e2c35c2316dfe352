/*
 * Checks that the older version's base still works inside the one app: the statics its Application
 * sets, the OAuth-style header it signs requests with, and its settings table. Each test clears
 * the shared state with TestSupport.reset, then starts its own server and stops it after.
 */
package com.vellefen.plus;

import com.vellefen.plus.manager.SettingManager;
import com.vellefen.plus.model.Setting;
import com.vellefen.plus.ui.VellefenPlusApplication;
import com.vellefen.plus.util.CommonUtil;
import com.vellefen.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The base of the older version: its Application statics, its signed requests and its database.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderBaseTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // reset runs before the server starts, so leftover preferences, tables and accounts from
        // an earlier test are gone.
        TestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theOneApplicationAlsoSetsTheOlderStatics() {
        assertSame(WApplication.getContext(), VellefenPlusApplication.context);
        assertTrue(VellefenPlusApplication.mUserAgent.startsWith("VellefenPlus/"));
    }

    @Test
    public void theServerAcceptsTheOlderSignatureOfTheCurrentAccount() throws Exception {
        // issueToken gives a pair, token then secret; buildHeaderString signs with the pair held
        // in StaticCache.
        String[] token = server.issueToken("101");
        StaticCache.currentOauthToken = token[0];
        StaticCache.currentOauthTokenSecret = token[1];
        String url = server.baseUrl() + "/profile.server.example/v3/profile/user?user_id=101";
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", CommonUtil.buildHeaderString("GET", url));
        assertEquals(200, connection.getResponseCode());

        // With another secret the signature no longer matches the pair the server issued, so the
        // same request gets 401.
        StaticCache.currentOauthTokenSecret = "another secret";
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Authorization", CommonUtil.buildHeaderString("GET", url));
        assertEquals(401, connection.getResponseCode());
    }

    @Test
    public void aUsersSettingsAreOneRowOfTheOlderDatabase() {
        // getCurrentSetting looks the row up by this user id.
        StaticCache.currentUserId = "101";
        Setting setting = new Setting();
        setting.setCurrentUserId("101");
        setting.setLikeNotify(2);
        SettingManager.getInstance().insertOrUpdate(setting);
        setting.setLikeNotify(0);
        setting.setSaveFilter(true);
        // The second insertOrUpdate overwrites the same row: likeNotify goes from 2 to 0,
        // saveFilter turns on, and only one row exists.
        SettingManager.getInstance().insertOrUpdate(setting);
        assertEquals(0, SettingManager.getInstance().getCurrentSetting().getLikeNotify());
        assertTrue(SettingManager.getInstance().getCurrentSetting().isSaveFilter());
        assertEquals(1, SettingManager.getInstance().queryAll().size());
    }
}
