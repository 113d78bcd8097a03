/*
 * Holds one process-wide DatabaseService that lazily builds a single DatabaseManager and the
 * company and message DAOs on top of it. Callers go through instance(Context) before using the
 * getters, and release() closes both DAOs before the manager they share.
 */
package com.fenvoza.mta.service.db;

import android.content.Context;
import android.util.Log;

public class DatabaseService {

    private static final String TAG = DatabaseService.class.getSimpleName();

    private static DatabaseService INSTANCE = new DatabaseService();

    private DatabaseManager manager;
    private CompanyDAO companyDAO;
    private MessageDAO messageDAO;

    private DatabaseService() {

    }

    public static DatabaseService instance(Context context) {

        INSTANCE.init(context);
        return INSTANCE;
    }

    synchronized private void init(Context context) {

        // The null check makes later calls no-ops, so only the first Context passed is used;
        // synchronized keeps two threads from each building a manager.
        if (manager == null) {
            manager = new DatabaseManager(context);
            companyDAO = new CompanyDAO(manager);
            messageDAO = new MessageDAO(manager);
        }
    }

    public CompanyDAO getCompanyDAO() {
        return companyDAO;
    }

    public MessageDAO getMessageDAO() {
        return messageDAO;
    }

    public void release() {

        try {
            messageDAO.close();
            companyDAO.close();
            manager.close();
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during closing the database!", e);
        }
    }
}
