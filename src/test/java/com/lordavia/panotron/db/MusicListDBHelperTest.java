/*
 * Builds a version 1 playlist database by hand, then opens it through MusicListDBHelper. This
 * checks that the upgrade to version 2 keeps the existing playlist row and adds a hot lock table
 * that accepts rows.
 */
package com.lordavia.panotron.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MusicListDBHelperTest {
    private static int rows(SQLiteDatabase db, String table) {
        try (Cursor cursor = db.query(table, null, null, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void aVersionOneDatabaseKeepsItsRowsAndGainsTheHotLockTable() {
        String path = RuntimeEnvironment.getApplication().getDatabasePath("playlist.db").getPath();
        // The databases folder may not exist yet in a fresh app, and opening a file inside it
        // would fail without the folder.
        RuntimeEnvironment.getApplication().getDatabasePath("playlist.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE playlist_table(list_id INTEGER PRIMARY KEY AUTOINCREMENT, list_name VARCHAR(256))");
        old.execSQL("CREATE TABLE musiclist_table(music_id INTEGER PRIMARY KEY AUTOINCREMENT, name VARCHAR(256), album VARCHAR(256),"
                + " artist VARCHAR(256), duration INTEGER, bpm DOUBLE, path VARCHAR(128), list_id INTEGER)");
        ContentValues list = new ContentValues();
        list.put(MusicListDBHelper.ListColumns.listName, "favourites");
        old.insert(MusicListDBHelper.playlistTable, null, list);
        // Version 1 makes the helper run its upgrade path. At version 0, SQLiteOpenHelper would
        // call onCreate instead, on tables that already exist.
        old.setVersion(1);
        // Closed so that the helper opens the file itself and reads the stored version.
        old.close();

        SQLiteDatabase db = new MusicListDBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        assertEquals(2, db.getVersion());
        // The single favourites row inserted above must survive the upgrade.
        assertEquals(1, rows(db, MusicListDBHelper.playlistTable));
        ContentValues lock = new ContentValues();
        lock.put(MusicListDBHelper.HotLockColumns.hfoId, "m001");
        lock.put(MusicListDBHelper.HotLockColumns.activeTime, 1L);
        db.insert(MusicListDBHelper.hotLockTable, null, lock);
        assertEquals(1, rows(db, MusicListDBHelper.hotLockTable));
    }
}
