/*
 * Holds one shared instance of each table handler, so the rest of the app reaches the database
 * through DBManager.getInstance(). The instance is built eagerly when the class initialises. Its
 * constructor creates each handler with FunApplication.get() as the context, so that call must
 * already return a usable value the first time DBManager is touched.
 */
package com.beldafen.mobile.client.db;

import com.beldafen.mobile.client.FunApplication;

public class DBManager {

    /**
     * Created in the static initializer, so getInstance never returns null; getInstance only reads
     * this field.
     */
    private static DBManager instance = new DBManager();

    private DataCacheDBHandler dataCacheHandler;
    private TabsDBHandler tabsHandler;
    private PushDataTraceHandler pushDataTraceHandler;
    private PlayHistoryDBHandler playHistoryHandler;
    private ShortcutDBHandler shortcutHandler;
    private DownloadTraceHandler downloadTraceHandler;
    private CatalogDBHandler catalogHandler;
    private LikeStateDBHandler likeStateHandler;

    /**
     * Private, so the static field holds the only instance.
     */
    private DBManager() {
        dataCacheHandler = new DataCacheDBHandler(FunApplication.get());
        tabsHandler = new TabsDBHandler(FunApplication.get());
        pushDataTraceHandler = new PushDataTraceHandler(FunApplication.get());
        playHistoryHandler = new PlayHistoryDBHandler(FunApplication.get());
        shortcutHandler = new ShortcutDBHandler(FunApplication.get());
        downloadTraceHandler = new DownloadTraceHandler(FunApplication.get());
        catalogHandler = new CatalogDBHandler(FunApplication.get());
        likeStateHandler = new LikeStateDBHandler(FunApplication.get());
    }

    public static synchronized DBManager getInstance() {
        return instance;
    }

    public DataCacheDBHandler getDataCacheDBHandler() {
        return dataCacheHandler;
    }

    /**
     * This is the only setter. A replacement handler is what every later getDataCacheDBHandler
     * call on the shared instance returns.
     */
    public void setDataCacheDBHandler(DataCacheDBHandler datacache) {
        this.dataCacheHandler = datacache;
    }

    public TabsDBHandler getTabsDBHandler() {
        return tabsHandler;
    }

    public PlayHistoryDBHandler getPlayHistoryDBHandler() {
        return playHistoryHandler;
    }

    public PushDataTraceHandler getPushDataTraceHandler() {
        return pushDataTraceHandler;
    }

    public ShortcutDBHandler getShortcutDBHandler() {

        return shortcutHandler;
    }

    public DownloadTraceHandler getDownloadTraceHandler() {

        return downloadTraceHandler;
    }

    public CatalogDBHandler getCatalogDBHandler() {
        return catalogHandler;
    }

    public LikeStateDBHandler getLikeStateDBHandler() {
        return likeStateHandler;
    }

}
