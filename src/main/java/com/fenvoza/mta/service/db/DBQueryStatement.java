/*
 * Collects the SQL the local database uses: table and index definitions for companies and
 * messages, the drops used on upgrade, and the queries and statements the DAOs bind with
 * positional ? parameters. Callers must bind values in the exact order the placeholders appear.
 * Strings containing %s are templates that need a list of type values formatted in before use.
 */
package com.fenvoza.mta.service.db;

public interface DBQueryStatement {

    /**
     * Parameter: id. Readers index the selected columns by position, so their order matters.
     */
    public static final String SELECT_COMPANY_BY_ID = 
            "SELECT id, name, externalid, lastmodified FROM company WHERE id = ?";

    /**
     * Returns every name/value pair for one company id.
     */
    public static final String SELECT_COMPANY_PROFILE_BY_ID = 
            "SELECT name, value FROM companyprofile WHERE id = ?";

    /**
     * Bind order: name, externalid, lastmodified, then id.
     */
    public static final String UPDATE_COMPANY = 
            "UPDATE company SET name = ? , externalid = ?, lastmodified = ? WHERE id = ?";

    /**
     * Bind order: id, name, externalid, lastmodified.
     */
    public static final String INSERT_COMPANY = 
            "INSERT INTO company (id, name, externalid, lastmodified) VALUES(?,?,?,?)";

    /**
     * Removes all profile rows of one company.
     */
    public static final String DELETE_COMPANY_PROFILE_BY_ID = 
            "DELETE FROM companyprofile WHERE id = ?";

    /**
     * Bind order: company id, name, value; a repeated name for the same id violates the (id, name)
     * key.
     */
    public static final String INSERT_COMPANY_PROFILE = 
            "INSERT INTO companyprofile (id, name, value) VALUES(?,?,?)";

    /**
     * Fourteen placeholders, in column order from id through pushed; read is stored as 0, so a new
     * message starts unread.
     */
    public static final String INSERT_MESSAGE = 
            "INSERT INTO message (id, msgId, sequenceid, externalid, channelid, clientid, category, type, sender, " +
                    "servicename, serviceref, phonenumber, sent, pushed, read) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
                    "?, ?, ?, 0)";

    /**
     * One chunk of a message's data; (id, idx) must be unique.
     */
    public static final String INSERT_MESSAGE_DATA = 
            "INSERT INTO messagedata (id, idx, data, updatestatus) VALUES(?, ?, ?, ?)";

    public static final String INSERT_MESSAGE_ANSWER = 
            "INSERT INTO messageanswer (id, data, sent) VALUES( ?, ?, ?)";

    /**
     * Bind order: data, sent, then id; the update applies to every answer row of that message.
     */
    public static final String UPDATE_MESSAGE_ANSWER = 
            "UPDATE messageanswer SET data = ?, sent = ? WHERE id = ?";

    /**
     * Marks one message read, selected by its text key.
     */
    public static final String UPDATE_MESSAGE_READ =
            "UPDATE message SET read = 1 WHERE id = ?";

    /**
     * Parameter: message id.
     */
    public static final String SELECT_MESSAGES_BY_ID = 
            "SELECT msgID, sequenceid, servicename, externalid, channelid, clientid, phonenumber, category, type FROM message WHERE id = ? ";

    /**
     * Chunks come back in idx order so they can be reassembled in sequence.
     */
    public static final String SELECT_MESSAGE_DATA_BY_ID =
            "SELECT data, idx, updatestatus FROM messagedata WHERE id = ? ORDER BY idx";

    public static final String SELECT_MESSAGE_ANSWER_BY_ID = 
            "SELECT data, sent FROM messageanswer WHERE id = ?";

    /**
     * id is aliased to _id, the column name Android's cursor adapters require. The left join keeps
     * messages that have no answer, with null data and sent, and sorts the newest pushed first.
     */
    public static final String SELECT_MESSAGES =  
            "SELECT m.id as _id, m.sender, m.servicename, m.pushed, m.read, " +
                    "m.type, m.category, ma.data, ma.sent " +
                    "FROM message m LEFT OUTER JOIN messageanswer ma ON m.id = ma.id " +
                    "ORDER BY m.pushed DESC";

    /**
     * Column names in the same order as the select lists of SELECT_MESSAGES and
     * SELECT_MESSAGES_BY_TYPES.
     */
    public static final String[] MESSAGE_LIST_FIELDS = {
                    "_id", "sender", "servicename", "pushed", "read", "type", "category", "data", "sent"};

    /**
     * %s is replaced with a comma-separated list of type values; for example, "5, 6" gives type IN
     * (5, 6).
     */
    public static final String SELECT_MESSAGES_BY_TYPES = 
            "SELECT m.id as _id, m.sender, m.servicename, " +
                    "m.pushed, m.read, m.type, m.category, ma.data, ma.sent " + 
                    "FROM message m LEFT OUTER JOIN messageanswer ma " + 
                    "ON m.id = ma.id WHERE m.type IN (%s) ORDER BY m.pushed DESC";

    /**
     * Counts unread messages plus read messages of type 5 or 6 that have no answer row yet.
     */
    public static final String COUNT_NEW_MESSAGES = 
            "SELECT count(1) FROM message m WHERE " +
                    "read = 0 OR (read = 1 and type IN (5, 6) and not exists " +
                    "(SELECT 1 from messageanswer WHERE m.id = id))";

    /**
     * Yields 0 or 1 because id is the primary key; 1 means the id exists.
     */
    public static final String COUNT_MESSAGES_BY_ID = 
            "SELECT count(1) FROM message WHERE id = ?";

    public static final String COUNT_MESSAGES_BY_TYPES = 
            "SELECT count(1) FROM message WHERE type IN (%s)";

    /**
     * Same rule as COUNT_NEW_MESSAGES, limited to the types formatted into %s; the outer
     * parentheses keep the OR inside the type filter.
     */
    public static final String COUNT_NEW_MESSAGES_BY_TYPES = 
            "SELECT count(1) FROM message m WHERE (read = 0 OR " +
                    "(read = 1 and type IN (5, 6) and not exists " +
                    "(SELECT 1 from messageanswer WHERE m.id = id))) AND type IN (%s)";

    /**
     * id is a TEXT primary key and every other column is NOT NULL, so each insert must supply all
     * of them.
     */
    public static final String CREATE_TBL_MESSAGE = 
            "CREATE TABLE IF NOT EXISTS message (" +
                    "id TEXT PRIMARY KEY ASC, " +
                    "msgId INTEGER NOT NULL, " +
                    "sequenceid INTEGER NOT NULL, " +
                    "externalid TEXT NOT NULL, " +
                    "channelid INTEGER NOT NULL, " +
                    "clientid INTEGER NOT NULL, " +
                    "category INTEGER NOT NULL, " +
                    "type INTEGER NOT NULL, " +
                    "sender TEXT NOT NULL, " +
                    "servicename TEXT NOT NULL, " +
                    "serviceref TEXT NOT NULL, " +
                    "phonenumber TEXT NOT NULL, " +
                    "sent INTEGER NOT NULL, " +
                    "pushed INTEGER NOT NULL, " +
                    "read INTEGER NOT NULL)";

    public static final String CREATE_IDX_MESSAGE_CLIENT_ID = 
            "CREATE INDEX IF NOT EXISTS message_client_id ON message(clientid)";

    public static final String CREATE_IDX_MESSAGE_RECEIVED = 
            "CREATE INDEX IF NOT EXISTS message_received ON message(sent)";

    /**
     * A message's data is split into rows keyed by (id, idx).
     */
    public static final String CREATE_TBL_MESSAGE_DATA = 
            "CREATE TABLE IF NOT EXISTS messagedata (" +
                    "id TEXT NOT NULL, " +
                    "idx INTEGER NOT NULL, " +
                    "data TEXT NOT NULL, " +
                    "updatestatus INTEGER NOT NULL, " + 
                    "PRIMARY KEY(id, idx), " +
                    "FOREIGN KEY(id) REFERENCES message(id))";

    /**
     * The key (id, data) allows several answers per message as long as their data differs.
     */
    public static final String CREATE_TBL_MESSAGE_ANSWER = 
            "CREATE TABLE IF NOT EXISTS messageanswer (" +
                    "id TEXT NOT NULL, " +
                    "data TEXT NOT NULL, " +
                    "sent LONG NOT NULL, " + 
                    "PRIMARY KEY(id, data), " +
                    "FOREIGN KEY(id) REFERENCES message(id))";

    /**
     * id is an INTEGER PRIMARY KEY, so SQLite uses it as the rowid.
     */
    public static final String CREATE_TBL_COMPANY =
            "CREATE TABLE IF NOT EXISTS company (" +
                    "id INTEGER PRIMARY KEY, " +
                    "name TEXT NOT NULL, " +
                    "externalid TEXT NOT NULL, " + 
                    "lastmodified INTEGER NOT NULL)";

    /**
     * Profile rows reference company(id), with one row per name per company.
     */
    public static final String CREATE_TBL_COMPANY_PROFILE = 
            "CREATE TABLE IF NOT EXISTS companyprofile (" +
                    "id INTEGER NOT NULL, " +
                    "name TEXT NOT NULL, " +
                    "value TEXT NOT NULL, " + 
                    "PRIMARY KEY(id, name), " +
                    "FOREIGN KEY(id) REFERENCES company(id))";

            /**
             * Indexes and tables are dropped with IF EXISTS, so upgrading a database that lacks
             * one does not fail.
             */
            public static final String DROP_IDX_MESSAGE_RECEIVED = 
            "DROP INDEX IF EXISTS message_received";

    public static final String DROP_IDX_MESSAGE_CLIENT_ID =
            "DROP INDEX IF EXISTS message_client_id";

    public static final String DROP_TBL_MESSAGE =
            "DROP TABLE IF EXISTS message";

    public static final String DROP_TBL_MESSAGE_DATA =
            "DROP TABLE IF EXISTS messagedata";

    public static final String DROP_TBL_MESSAGE_ANSWER = 
            "DROP TABLE IF EXISTS messageanswer";

    public static final String DROP_TBL_COMPANY =
            "DROP TABLE IF EXISTS company";

    public static final String DROP_TBL_COMPANY_PROFILE = 
            "DROP TABLE IF EXISTS companyprofile";

}
