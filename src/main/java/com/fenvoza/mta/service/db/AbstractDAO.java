package com.fenvoza.mta.service.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the DAOs: every DAO works on the database that the shared DatabaseManager opens.
 */
public abstract class AbstractDAO {

    private final DatabaseManager manager;

    private SQLiteDatabase db;

    protected AbstractDAO(DatabaseManager manager) {
        this.manager = manager;
    }

    /**
     * Opens the database on first use, and again after close().
     */
    protected synchronized SQLiteDatabase getDB() {
        if (db == null || !db.isOpen()) {
            db = manager.getWritableDatabase();
        }
        return db;
    }

    public synchronized void close() {
        if (db != null && db.isOpen()) {
            db.close();
        }
        db = null;
    }
}
