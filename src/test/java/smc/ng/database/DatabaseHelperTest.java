/*
 * Tests DatabaseHelper through the FirstVideoDatabase singleton. The first test closes the helper
 * the app opened and replaces the file with a hand-built version 1 database. It then checks that
 * reopening upgrades it to version 2, adding the play_record table and the account's
 * message_json_set column while keeping the existing row. The second test checks that closing one
 * handle from the helper leaves another handle usable.
 */
package smc.ng.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import smc.ng.AppContext;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    @Test
    public void upgradeFromVersionOneAddsTablesAndColumnsAndKeepsRows() {
        Context ctx = RuntimeEnvironment.getApplication();
        AppContext.init(ctx);
        // the application's start-up opened the current version already: start from a version 1 file
        FirstVideoDatabase.getInstance().getHelper().close();
        // The file the app already created is removed, so the version 1 file below is the only
        // schema.
        ctx.deleteDatabase("firstVideo.db");
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(ctx.getDatabasePath("firstVideo.db"), null);
        // The version 1 account table lacks message_json_set, which the upgrade must add.
        old.execSQL("CREATE TABLE account (userId integer, loginType text, loginStatus integer, json_set text)");
        old.execSQL("INSERT INTO account (userId, loginType, loginStatus, json_set) VALUES (7, '0', 1, '{}')");
        // Setting the version to 1 is what makes the helper run its upgrade path when the database
        // is opened again.
        old.setVersion(1);
        old.close();

        DatabaseHelper helper = FirstVideoDatabase.getInstance().getHelper();
        SQLiteDatabase db = helper.getWritableDatabase();
        // Selecting the new column fails unless the upgrade added it, and the row with userId 7
        // must survive.
        Cursor c = db.rawQuery("SELECT userId, message_json_set FROM account", null);
        assertTrue(c.moveToFirst());
        assertEquals(7, c.getInt(0));
        DatabaseHelper.release(null, c);
        // The query only has to succeed: the play_record table exists after the upgrade, whatever
        // its row count.
        c = db.rawQuery("SELECT COUNT(*) FROM play_record", null);
        assertTrue(c.moveToFirst());
        DatabaseHelper.release(db, c);
        // Releasing the same database and cursor a second time must not throw.
        DatabaseHelper.release(db, c);
        // After the upgrade, the stored version is 2.
        assertEquals(2, helper.getReadableDatabase().getVersion());
    }

    @Test
    public void oneCallersCloseLeavesAnotherCallersDatabaseOpen() {
        AppContext.init(RuntimeEnvironment.getApplication());
        DatabaseHelper helper = FirstVideoDatabase.getInstance().getHelper();
        SQLiteDatabase first = helper.getWritableDatabase();
        SQLiteDatabase second = helper.getReadableDatabase();
        // Closing the first handle must not stop a query on the second, even though both come from
        // the same helper.
        first.close();
        Cursor c = second.rawQuery("SELECT COUNT(*) FROM favorite", null);
        assertTrue(c.moveToFirst());
        DatabaseHelper.release(second, c);
    }
}
