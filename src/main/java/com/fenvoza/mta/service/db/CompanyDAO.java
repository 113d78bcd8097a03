/*
 * Reads and writes a company row together with its name/value profile entries in SQLite, using the
 * SQL in DBQueryStatement. retrieveCompany loads the row and then its profiles into a Company.
 * insertCompany and updateCompany each run in one transaction, so the row and its profiles are
 * written together or not at all. The private helpers join the caller's transaction and are only
 * called from inside it.
 */
package com.fenvoza.mta.service.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fenvoza.mta.model.Company;
import com.fenvoza.mta.model.DateWrapper;

import java.util.HashMap;
import java.util.Map;

public class CompanyDAO extends AbstractDAO {

    private static final String TAG = CompanyDAO.class.getSimpleName();

    /**
     * Package-private, so only code in this package creates it.
     */
    CompanyDAO(DatabaseManager dm) {
        super(dm);
    }

    public Company retrieveCompany(long id) {
        Company result = null;
        Cursor company = null;
        try {
            // Column positions below follow the SELECT list: id, name, externalid, lastmodified.
            company = getDB().rawQuery(DBQueryStatement.SELECT_COMPANY_BY_ID, new String[] { Long.toString(id) });
            // id is the primary key, so at most one row matches; with no row, result stays null.
            if(company.moveToNext()) {
                Log.d(TAG, "Load company text!");
                result = new Company();
                result.setId(company.getLong(0));
                result.setName(company.getString(1));
                result.setExternalID(company.getString(2));
                result.setLastModified(new DateWrapper(company.getLong(3)));
                // Profiles come from a second query on the requested id, run while the company
                // cursor is still open.
                result.setProfiles(retrieveProfiles(id));
            } else {
                Log.d(TAG, "No company text was found!");
            }
        } finally {
            if(null != company) {
                company.close();
            }
        }
        return result;
    }

    private Map<String, String> retrieveProfiles(long id) {
        Cursor profiles = null;
        try {
            profiles = getDB().rawQuery(DBQueryStatement.SELECT_COMPANY_PROFILE_BY_ID, new String[] { Long.toString(id) });
            // Keyed by profile name, which the table's (id, name) key keeps unique per company; no
            // rows yield an empty map, not null.
            Map<String, String> result = new HashMap<String, String>(profiles.getCount());
            while(profiles.moveToNext()) {
                result.put(profiles.getString(0), profiles.getString(1));
            }
            return result;
        } finally {
            if(null != profiles) {
                profiles.close();
            }
        }
    }

    public void updateCompany(Company company) {
        // If anything below throws, setTransactionSuccessful is skipped and endTransaction rolls
        // back the delete, the update and the inserts.
        getDB().beginTransaction();
        SQLiteStatement updateCompanyStmt = null;
        try {
            // Old profiles are removed first so the reinsert below replaces the whole set; entries
            // absent from the new map disappear.
            deleteProfiles(company.getId());
            // update company
            updateCompanyStmt = getDB().compileStatement(DBQueryStatement.UPDATE_COMPANY);
            // Bind indexes match the placeholder order in UPDATE_COMPANY, with the id last for the
            // WHERE clause.
            updateCompanyStmt.bindString(1, company.getName());
            updateCompanyStmt.bindString(2, company.getExternalID());
            updateCompanyStmt.bindLong(3, company.getLastModified().getTimeInMillis());
            updateCompanyStmt.bindLong(4, company.getId());
            updateCompanyStmt.execute();
            // insert profiles
            insertProfiles(company.getId(), company.getProfiles());
            getDB().setTransactionSuccessful();
        } finally {
            if(null != updateCompanyStmt) {
                updateCompanyStmt.close();
            }
            // Runs on failure as well, so the transaction is always ended.
            getDB().endTransaction();
        }
    }

    public void insertCompany(Company company) {
        getDB().beginTransaction();
        SQLiteStatement insertCompanyStmt = null;
        try {
            // insert company
            insertCompanyStmt = getDB().compileStatement(DBQueryStatement.INSERT_COMPANY);
            // The id is supplied by the caller rather than generated by the database.
            insertCompanyStmt.bindLong(1, company.getId());
            insertCompanyStmt.bindString(2, company.getName());
            insertCompanyStmt.bindString(3, company.getExternalID());
            insertCompanyStmt.bindLong(4, company.getLastModified().getTimeInMillis());
            insertCompanyStmt.executeInsert();
            // insert profiles
            insertProfiles(company.getId(), company.getProfiles());
            getDB().setTransactionSuccessful();
        } finally {
            if(null != insertCompanyStmt) {
                insertCompanyStmt.close();
            }
            getDB().endTransaction();
        }    
    }

    private void insertProfiles(long id, Map<String, String> profiles) {
        SQLiteStatement insertProfileStmt = null;
        try {
            // insert profiles
            insertProfileStmt = getDB().compileStatement(DBQueryStatement.INSERT_COMPANY_PROFILE);
            // One compiled statement is reused for each entry, and clearBindings resets it before
            // the next; an empty map inserts nothing.
            for(Map.Entry<String, String> profile: profiles.entrySet()) {
                insertProfileStmt.bindLong(1, id);
                insertProfileStmt.bindString(2, profile.getKey());
                insertProfileStmt.bindString(3, profile.getValue());
                insertProfileStmt.executeInsert();
                insertProfileStmt.clearBindings();
            }
        } finally {
            if(null != insertProfileStmt) {
                insertProfileStmt.close();
            }
        }        
    }

    /**
     * Runs inside updateCompany's transaction, so the delete is undone if a later step fails.
     */
    private void deleteProfiles(Long companyId) {
        SQLiteStatement delProfilesStmt = null;
        try {
            // remove profiles
            delProfilesStmt = getDB().compileStatement(DBQueryStatement.DELETE_COMPANY_PROFILE_BY_ID);
            delProfilesStmt.bindLong(1, companyId);
            delProfilesStmt.execute();            
        } finally {
            if(null != delProfilesStmt) {
                delProfilesStmt.close();
            }
        }        
    }

}
