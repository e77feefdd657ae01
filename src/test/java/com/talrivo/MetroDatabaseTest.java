/*
 * Checks when MetroDatabase replaces its database file on open. A hand-made file holding an empty
 * MasterTable is left at the database path with a version number in preferences, and the row count
 * read back tells whether the file was replaced.
 */
package com.talrivo;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;

public class MetroDatabaseTest extends AppTestBase
{
    /** Leaves an empty station table in place of the copy, stored as the given version, then opens the database. */
    private static long stationsOpened(int storedVersion)
    {
        Context context = RuntimeEnvironment.getApplication();
        File file = context.getDatabasePath("OurDb.sqlite");
        // A fresh Robolectric app may not have the databases directory yet, and deleteDatabase and
        // openOrCreateDatabase both need it.
        file.getParentFile().mkdirs();
        SQLiteDatabase.deleteDatabase(file);
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE MasterTable (_id)");
        old.close();
        prefs().edit().putInt("sp_key_db_version", storedVersion).commit();
        // Clearing the singleton makes getInstance build a new helper, so the stored version is
        // read on this open.
        MetroDatabase.instance = null;
        return DatabaseUtils.queryNumEntries(MetroDatabase.getInstance(context).getReadableDatabase(), "MasterTable");
    }

    private static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void otherStoredVersionIsRecopiedVersionFourKept()
    {
        assertEquals(26, stationsOpened(3));
        assertEquals(4, prefs().getInt("sp_key_db_version", 0));
        // Closed first, because the next call deletes this file and writes a new one.
        MetroDatabase.instance.close();
        // With version 4 stored, the empty table is kept, so the count is 0.
        assertEquals(0, stationsOpened(4));
    }
}
