/*
 * Builds and upgrades an SQLite database from a DatabaseSchema. onCreate runs each table's CREATE
 * statement, and onUpgrade also adds any listed columns that the stored table lacks. Each
 * get…Database() call takes an extra reference, so a caller can close its copy through release()
 * after use. isClosed() reports when this helper no longer matches a usable database for the
 * running application.
 */
package smc.ng.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import smc.ng.AppContext;

/**
 * Opens the database a DatabaseSchema describes, creating its tables and adding the columns a
 * newer version brings. Callers close the database after each use; the next get…Database()
 * opens it again if it was closed.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private final Context context;
    private final DatabaseSchema schema;
    private volatile boolean closed;
    private volatile boolean opened;

    public DatabaseHelper(Context appCtx, DatabaseSchema schema) {
        super(appCtx, schema.getDatabaseName(), null, schema.getDatabaseVersion());
        this.context = appCtx;
        this.schema = schema;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (TableSchema table : schema.getTables()) {
            db.execSQL(table.toCreateSql());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (TableSchema table : schema.getTables()) {
            // Re-running CREATE TABLE IF NOT EXISTS adds tables that are new in this version and
            // leaves existing ones untouched; their missing columns are added below. Columns are
            // only added here, never dropped or retyped.
            db.execSQL(table.toCreateSql());
            Set<String> present = new HashSet<>();
            Cursor c = db.rawQuery("PRAGMA table_info(" + table.getTableName() + ")", null);
            while (c.moveToNext()) {
                present.add(c.getString(c.getColumnIndex("name")));
            }
            c.close();
            for (Map.Entry<String, String> col : table.getColumns().entrySet()) {
                // _id is never in the schema's column map, so it is never added again. Example: a
                // table stored with columns a and b, whose schema now lists a, b and c, gets only
                // ALTER TABLE … ADD COLUMN c.
                if (!present.contains(col.getKey())) {
                    db.execSQL("ALTER TABLE " + table.getTableName() + " ADD COLUMN " + col.getKey() + " " + col.getValue());
                }
            }
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        opened = true;
    }

    /** Each caller gets its own reference, so one caller's close() leaves the others' open. */
    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        // Paired with the close() in release(). Without this reference, the first caller's close
        // would drop the helper's own reference and shut the database for every other caller.
        db.acquireReference();
        return db;
    }

    @Override
    public synchronized SQLiteDatabase getReadableDatabase() {
        SQLiteDatabase db = super.getReadableDatabase();
        db.acquireReference();
        return db;
    }

    @Override
    public synchronized void close() {
        super.close();
        closed = true;
    }

    /**
     * True once the helper was closed, or when it no longer fits the running application: its
     * database file was deleted after it opened it, or the application context has changed.
     */
    public boolean isClosed() {
        Context app = AppContext.getContext();
        // A helper built with a different context than the current AppContext one counts as
        // closed; a null AppContext context skips that test. The file test runs only after onOpen,
        // so a helper that has not opened yet is not closed just because its file doesn't exist
        // yet.
        return closed || (app != null && app != context)
                || (opened && !context.getDatabasePath(schema.getDatabaseName()).exists());
    }

    public boolean isInvalid() {
        return isClosed();
    }

    /** Closes the cursor and the database; either may be null or closed already. */
    public static void release(SQLiteDatabase db, Cursor c) {
        if (c != null && !c.isClosed()) {
            c.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }
}
