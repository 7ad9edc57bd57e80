/*
 * Opens a version-2 SQLite database whose creation step builds one table of integer codes and
 * partner text, and whose close also releases the handle captured during creation.
 */
package com.ixdaza.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class IxdazaDbHelper extends SQLiteOpenHelper {
    // Only set when the database is created by this helper
    private SQLiteDatabase database;

    public IxdazaDbHelper(Context context) {
        super(context, "ixdaza.db", null, 2);
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void close() {
        // The handle is stored only if onCreate ran during this helper's lifetime, so for an
        // existing file it stays null and only super.close runs.
        if (this.database != null) {
            this.database.close();
        }
        super.close();
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onCreate(SQLiteDatabase db) {
        this.database = db;
        db.execSQL(" create table  ixdaza_Info(_id integer primary key autoincrement,jfCode integer,cmdPartner text) ");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
