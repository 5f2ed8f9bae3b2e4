/*
 * Defines the SQLite schema for playlists, the tracks in them and a hot-lock table in playlist.db,
 * with SQLiteOpenHelper managing the database. The framework calls onCreate on first open to build
 * all three tables from the SQL strings. On an existing database stored at an older version, it
 * calls onUpgrade instead. The nested column classes hold the names that both the table
 * definitions and callers use to build queries.
 */
package com.lordavia.panotron.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 播放列表数据库操作类
 */

public class MusicListDBHelper extends SQLiteOpenHelper {
    /**
     * These instance initializers read static table-name constants declared further down; static
     * finals are set before any instance exists, so the names are already available here.
     */
    private final String createPlaylistSql = "CREATE TABLE " + playlistTable + "("
            + ListColumns.listId + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + ListColumns.listName + " VARCHAR(256));";
    /**
     * A track row links to its playlist only through the plain list_id integer column, with no
     * foreign-key constraint. Deleting a playlist therefore leaves its tracks here unless the
     * caller removes them too.
     */
    private final String createMusicListSql = "CREATE TABLE " + musicListTable + "("
            + MusicColumns.musicId + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + MusicColumns.name + " VARCHAR(256),"
            + MusicColumns.album + " VARCHAR(256),"
            + MusicColumns.artist + " VARCHAR(256),"
            + MusicColumns.duration + " INTEGER,"
            + MusicColumns.bpm + " DOUBLE,"
            + MusicColumns.path + " VARCHAR(128),"
            + MusicColumns.listId + " INTEGER);";
    private final String createHotLockSql = "CREATE TABLE " + hotLockTable + "("
            + HotLockColumns.id + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + HotLockColumns.hfoId + " VARCHAR(128),"
            + HotLockColumns.activeTime + " INTEGER);";
    /**
     * 播放列表
     */
    public static final String playlistTable = "playlist_table";
    /**
     * 列表中的音乐
     */
    public static final String musicListTable = "musiclist_table";

    public static final String hotLockTable = "hot_lock";
    private static final String databaseName = "playlist.db";
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on databases stored at a lower
     * version. Here, a version-1 database is brought up to 2 by adding hot_lock.
     */
    private static final int databaseVersion = 2;

    public MusicListDBHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL(createPlaylistSql);
        sqLiteDatabase.execSQL(createMusicListSql);
        sqLiteDatabase.execSQL(createHotLockSql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // A version-1 database already has the playlist and track tables, so only hot_lock is
        // created. A fresh install gets all three tables through onCreate and never reaches this
        // method.
        if (oldVersion < 2) {
            sqLiteDatabase.execSQL(createHotLockSql);
        }
    }

    public static class ListColumns {
        public static final String listName = "list_name";
        public static final String listId = "list_id";
    }

    public static class HotLockColumns {
        public static final String id = "ID";
        public static final String hfoId = "HFO_ID";
        public static final String activeTime = "ACTIVE_TIME";
    }

    public static class MusicColumns {
        public static final String musicId = "music_id";
        public static final String name = "name";
        public static final String path = "path";
        public static final String album = "album";
        public static final String artist = "artist";
        public static final String duration = "duration";
        public static final String bpm = "bpm";
        public static final String listId = "list_id";
    }
}
