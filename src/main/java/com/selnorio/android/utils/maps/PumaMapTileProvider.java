/*
 * osmdroid tile provider that asks its modules in list order: bundled assets, then the local tile
 * cache, then offline archive files, and finally the network downloader. The downloader saves
 * fetched tiles through tileWriter, so a tile downloaded once can later be served by the cache
 * module. The cache type depends on API level: plain files below Gingerbread MR1, and SQLite from
 * it on.
 */
package com.selnorio.android.utils.maps;

import android.content.Context;
import android.os.Build;

import org.osmdroid.tileprovider.IMapTileProviderCallback;
import org.osmdroid.tileprovider.IRegisterReceiver;
import org.osmdroid.tileprovider.MapTileProviderArray;
import org.osmdroid.tileprovider.modules.IFilesystemCache;
import org.osmdroid.tileprovider.modules.INetworkAvailablityCheck;
import org.osmdroid.tileprovider.modules.MapTileAssetsProvider;
import org.osmdroid.tileprovider.modules.MapTileDownloader;
import org.osmdroid.tileprovider.modules.MapTileFileArchiveProvider;
import org.osmdroid.tileprovider.modules.MapTileFilesystemProvider;
import org.osmdroid.tileprovider.modules.MapTileSqlCacheProvider;
import org.osmdroid.tileprovider.modules.SqlTileWriter;
import org.osmdroid.tileprovider.modules.TileWriter;
import org.osmdroid.tileprovider.tilesource.ITileSource;

public class PumaMapTileProvider extends MapTileProviderArray implements
        IMapTileProviderCallback {
    // ===========================================================
    // Fields
    // ===========================================================

    IFilesystemCache tileWriter;

    // ===========================================================
    // Constructors
    // ===========================================================

    public PumaMapTileProvider(IRegisterReceiver pRegisterReceiver,
                               INetworkAvailablityCheck aNetworkAvailablityCheck,
                               ITileSource pTileSource,
                               Context pContext,
                               IFilesystemCache tileWriter) {
        super(pTileSource, pRegisterReceiver);

        // A writer passed in is used as is; otherwise one is picked to match the cache reader,
        // which is chosen below by the same API check.
        if (tileWriter!=null) {
            this.tileWriter = tileWriter;
        }
        else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
                this.tileWriter = new TileWriter();
            }
            else {
                this.tileWriter = new SqlTileWriter();
            }
        }

        final MapTileAssetsProvider assetsProvider = new MapTileAssetsProvider(
                pRegisterReceiver, pContext.getAssets(),
                pTileSource);
        // Assets come first, so tiles shipped inside the app win over cached or downloaded ones.
        mTileProviderList.add(assetsProvider);

        // The cache reader here is picked by API level alone, even when a custom writer was
        // supplied above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            final MapTileFilesystemProvider fileSystemProvider = new MapTileFilesystemProvider(
                    pRegisterReceiver, pTileSource);
            mTileProviderList.add(fileSystemProvider);
        }
        else {
            final MapTileSqlCacheProvider sqlProvider = new MapTileSqlCacheProvider(
                    pRegisterReceiver,
                    pTileSource);
            mTileProviderList.add(sqlProvider);
        }

        // Archive files are searched only after the cache misses.
        final MapTileFileArchiveProvider archiveProvider = new MapTileFileArchiveProvider(
                pRegisterReceiver, pTileSource);
        mTileProviderList.add(archiveProvider);

        // The downloader is last, so the network is used only when no local module has the tile,
        // subject to the availability check.
        final MapTileDownloader downloaderProvider = new MapTileDownloader(
                pTileSource, this.tileWriter, aNetworkAvailablityCheck);
        mTileProviderList.add(downloaderProvider);
    }
}
