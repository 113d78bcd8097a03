/*
 * Opens the app's SQLite database under the name from MobileAppConfig and defines its schema. A
 * fresh database gets the company and message tables and indexes from onCreate. On a version
 * increase, onUpgrade drops everything and recreates it, so stored companies and messages are lost
 * rather than migrated.
 */
package com.fenvoza.mta.service.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenvoza.mta.config.MobileAppConfig;

public class DatabaseManager extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which wipes the
     * existing data.
     */
    private static final int DB_VERSION = 3;

    DatabaseManager(Context context) {
        super(context, MobileAppConfig.getInstance().getDBName(), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Parent tables are created before the tables whose foreign keys reference them.
        db.execSQL(DBQueryStatement.CREATE_TBL_COMPANY);
        db.execSQL(DBQueryStatement.CREATE_TBL_COMPANY_PROFILE);
        db.execSQL(DBQueryStatement.CREATE_TBL_MESSAGE);
        db.execSQL(DBQueryStatement.CREATE_TBL_MESSAGE_DATA);
        db.execSQL(DBQueryStatement.CREATE_TBL_MESSAGE_ANSWER);
        db.execSQL(DBQueryStatement.CREATE_IDX_MESSAGE_CLIENT_ID);
        db.execSQL(DBQueryStatement.CREATE_IDX_MESSAGE_RECEIVED);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < newVersion) {
            // Child tables are dropped before their parents, and indexes before their table.
            db.execSQL(DBQueryStatement.DROP_TBL_COMPANY_PROFILE);
            db.execSQL(DBQueryStatement.DROP_TBL_COMPANY);
            db.execSQL(DBQueryStatement.DROP_IDX_MESSAGE_CLIENT_ID);
            db.execSQL(DBQueryStatement.DROP_IDX_MESSAGE_RECEIVED);
            db.execSQL(DBQueryStatement.DROP_TBL_MESSAGE_ANSWER);
            db.execSQL(DBQueryStatement.DROP_TBL_MESSAGE_DATA);
            db.execSQL(DBQueryStatement.DROP_TBL_MESSAGE);
        }
        // Runs after the drops; because every CREATE uses IF NOT EXISTS, any table that survived
        // causes no error.
        onCreate(db);
    }
}
