/*
 * Calls HttpApi.catalogList and HttpApi.shortcut directly against the stub server and checks the
 * parsed beans against the stub's data file. Catalogs are checked against the tags array;
 * shortcuts are checked against each listed game id, looked up in StubServer.GAMES. Items are
 * compared by index, so both tests also check that order is kept.
 */
package com.beldafen.mobile.client.http.api;

import static org.junit.Assert.assertEquals;

import com.beldafen.mobile.client.beans.CatalogListBean;
import com.beldafen.mobile.client.beans.H5GameBean;
import com.beldafen.mobile.client.beans.H5GameListBean;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.xl.http.bean.DataHull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The xl-library calls of the launch sync (CatalogTask, ShortcutTask) against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {
    @Before
    public void startServer() {
        // Each call makes a real request, so the server must be up before every test.
        StubServer.start();
    }

    @Test
    public void catalogListGivesTheDataFileTags() {
        DataHull<CatalogListBean> hull = HttpApi.catalogList(0);
        assertEquals(259, hull.getDataType());
        CatalogListBean catalogs = hull.getDataEntity();
        assertEquals(StubServer.data.getAsJsonArray("tags").size(), catalogs.size());
        int i = 0;
        for (JsonElement tag : StubServer.data.getAsJsonArray("tags")) {
            // The i-th tag's id must equal the i-th bean's id, so a reordering fails as well.
            assertEquals(tag.getAsJsonObject().get("id").getAsInt(), catalogs.get(i++).getId());
        }
    }

    @Test
    public void shortcutGivesTheDataFileShortcutGames() {
        DataHull<H5GameListBean> hull = HttpApi.shortcut(0);
        assertEquals(259, hull.getDataType());
        H5GameListBean games = hull.getDataEntity();
        assertEquals(StubServer.data.getAsJsonArray("shortcut").size(), games.size());
        int i = 0;
        for (JsonElement id : StubServer.data.getAsJsonArray("shortcut")) {
            // The shortcut array holds game ids as strings, and each is looked up to get the
            // expected fields.
            JsonObject want = StubServer.GAMES.get(id.getAsString());
            H5GameBean game = games.get(i++);
            assertEquals(want.get("id").getAsString(), game.getId());
            assertEquals(want.get("name").getAsString(), game.getName());
            // The JSON names differ from the getters: "icon_pic" is read by getImage and
            // "isHorizontal" by getOrientation.
            assertEquals(want.get("icon_pic").getAsString(), game.getImage());
            // The delta is 0, so the score must parse to exactly the stored float.
            assertEquals(want.get("score").getAsFloat(), game.getScore(), 0f);
            assertEquals(want.get("play_url").getAsString(), game.getPlayUrl());
            assertEquals(want.get("downloadUrl").getAsString(), game.getDownloadUrl());
            assertEquals(want.get("isHorizontal").getAsInt(), game.getOrientation());
            assertEquals(want.get("likeNum").getAsInt(), game.getLikeNum());
        }
    }
}
