/*
 * Reads and writes push messages across three tables, message, messagedata and messageanswer, all
 * keyed by the message's unique id string. Inserts reuse one compiled statement for every message
 * in a container, and each message row is followed by its ordered data rows. Queries return either
 * Cursors or model objects. Deletes touch the child tables before message, because their
 * subqueries select ids from message. Callers can use the transaction wrappers to group several
 * calls on the shared database.
 */
package com.fenvoza.mta.service.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.fenvoza.mta.config.MobileAppConfig;
import com.fenvoza.mta.model.BasicAnswer;
import com.fenvoza.mta.model.Message;
import com.fenvoza.mta.model.MessageAnswer;
import com.fenvoza.mta.model.MessageContainer;
import com.fenvoza.mta.model.MessageData;
import com.fenvoza.mta.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MessageDAO extends AbstractDAO {

    private static final String TAG = MessageDAO.class.getSimpleName();

    MessageDAO(DatabaseManager manager) {

        super(manager);
    }

    // Filter

    public static final int[] TYPE_MESSAGE = {0, 1, 2, 3, 4};

    /**
     * Type sets passed as varargs to loadMessages and the count methods. Types 5 and 6 are the
     * dialog types that countNewMessages treats specially; insertMessage stores category 1 for any
     * type above 4.
     */
    public static final int[] TYPE_SIMPLE_MESSAGE = {0, 1, 2, 3, 4, 7};

    public static final int[] TYPE_DIALOG_MESSAGE = {5, 6};

    public static String[] getMessageListFields() {

        return DBQueryStatement.MESSAGE_LIST_FIELDS;
    }

    // Get messages

    public Cursor loadMessages(int... messageTypes) {

        try {
            Log.d(TAG, "Loading message data for " + (messageTypes == null ? "all" : messageTypes));

            // Null or empty means no type filter; the other branch would otherwise build an empty
            // IN () clause.
            if (messageTypes == null || messageTypes.length == 0) {
                return getDB().rawQuery("SELECT m.id as _id, m.sender, m.servicename, m.pushed, m.read, m.type, m.category, ma.data, ma.sent FROM message m LEFT OUTER JOIN messageanswer ma ON m.id = ma.id ORDER BY m.pushed DESC",
                        null);
            } else {

                // One ? per requested type, bound as strings; for example, types {5, 6} give "IN
                // (?, ?)" with arguments {"5", "6"}. The returned Cursor is left open for the
                // caller, and a failure is logged and returns null.
                return getDB().rawQuery(String.format(
                                "SELECT m.id as _id, m.sender, m.servicename, m.pushed, m.read, m.type, m.category, ma.data, ma.sent FROM message m LEFT OUTER JOIN messageanswer ma ON m.id = ma.id WHERE m.type IN (%s) ORDER BY m.pushed DESC", makePlaceHolders(messageTypes.length)),
                        convertToString(messageTypes));
            }
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during retrieving message data!", e);

            return null;
        }
    }

    private String[] convertToString(int[] array) {

        String[] a = new String[array.length];

        for (int i = 0; i < array.length; i++) a[i] = Integer.toString(array[i]);

        return a;
    }

    /**
     * Builds a comma-separated list of len question marks; for example, 3 gives "?, ?, ?" and 0
     * gives an empty string.
     */
    private String makePlaceHolders(int len) {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < len; i++) {
            if (sb.length() > 0) sb.append(", ");

            sb.append('?');
        }

        return sb.toString();
    }

    /**
     * Copies routing fields from the message row whose id matches into answer. If no row matches,
     * answer is left unchanged, and query exceptions propagate to the caller.
     */
    public void fillWithMessage(BasicAnswer answer, String externalID) {

        Cursor cursor = null;

        try {
            cursor = getDB().rawQuery("SELECT msgID, sequenceid, servicename, externalid, channelid, clientid, phonenumber, category, type FROM message WHERE id = ? ", new String[]{externalID});

            if (cursor.moveToNext()) {
                answer.setMessageID(cursor.getLong(0));
                answer.setMessageSequenceID(cursor.getLong(1));
                answer.setExternalID(cursor.getString(3));
                answer.setChannelID(cursor.getInt(4));
                answer.setMobileClientID(cursor.getLong(5));
                answer.setPhoneNumber(cursor.getString(6));
                answer.setMessageCategory(cursor.getInt(7));
                answer.setMessageType(cursor.getInt(8));
            }
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void setMessageToRead(String externalID) {

        SQLiteStatement stmt = null;

        // The transaction begins before the try, so the endTransaction in finally always pairs
        // with it. If the update throws, the error is logged and the transaction ends unmarked,
        // which rolls the update back.
        beginTransaction();

        try {
            try {
                stmt = getDB().compileStatement("UPDATE message SET read = 1 WHERE id = ?");

                stmt.bindString(1, externalID);
                stmt.execute();

                setTransactionSuccessful();
            } catch (Exception e) {
                Log.e(TAG, "An error occurs during setting the read flag!", e);
            }
        } finally {
            endTransaction();
            if (stmt != null) stmt.close();
        }
    }

    /**
     * 86,400,000 milliseconds, which fits in an int; getUntilTimestamp widens to long before
     * multiplying.
     */
    private static final int DAY_MILLIS = 24 * 60 * 60 * 1000;

    public void deleteOldMessages() {

        int storageDays = MobileAppConfig.getInstance().getMessageStorageDays();

        // A negative setting turns cleanup off. A setting of 0 gives a cutoff of now, which
        // removes every message sent before this moment.
        if (storageDays < 0) return;

        long until = getUntilTimestamp(storageDays);

        beginTransaction();

        try {
            deleteOldMessages(until);

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * Removes one message together with its answer and data rows as a unit. Any exception skips
     * setTransactionSuccessful, so all three deletes roll back.
     */
    public void deleteOldMessage(String externalID) {

        beginTransaction();

        try {
            // Delete message answer
            getDB().delete("messageanswer", "id = ?", new String[]{externalID});
            // Delete message data
            getDB().delete("messagedata", "id = ?", new String[]{externalID});
            // Delete message
            getDB().delete("message", "id = ?", new String[]{externalID});

            setTransactionSuccessful();
        } finally {
            endTransaction();
        }
    }

    /**
     * The cast makes the product a long. For example, 30 days gives 30 × 86,400,000 =
     * 2,592,000,000 ms, which would overflow an int.
     */
    public static long getUntilTimestamp(int storageDays) {

        return System.currentTimeMillis() - (storageDays * (long) DAY_MILLIS);
    }

    /**
     * The cutoff compares against the sent column, which insertMessage fills from the received
     * date. Child rows go first because their subqueries read ids from message; deleting message
     * first would leave them unmatched. Opens no transaction of its own, so the caller supplies
     * one.
     */
    public void deleteOldMessages(long until) {

        // Delete message answer
        getDB().delete("messageanswer", "id IN (SELECT id FROM message WHERE sent < ?)", new String[]{String.valueOf(until)});
        // Delete message data
        getDB().delete("messagedata", "id IN (SELECT id FROM message WHERE sent < ?)", new String[]{String.valueOf(until)});
        // Delete message
        getDB().delete("message", "sent < ?", new String[]{String.valueOf(until)});
    }

    /**
     * Returns only the non-empty data strings, in idx order, dropping entries stored as "" for
     * their update status alone. On error it logs and returns an immutable empty list.
     */
    public List<String> loadMessageDataAsStringList(String externalID) {


        Cursor cursor = null;
        try {
            cursor = getDB().rawQuery("SELECT data, idx, updatestatus FROM messagedata WHERE id = ? ORDER BY idx", new String[]{externalID});

            List<String> dataList = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                String data = cursor.getString(0);

                if (StringUtils.isNotEmpty(data)) dataList.add(data);
            }

            return dataList;
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during loading the message buttons!", e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return Collections.emptyList();
    }


    /**
     * Unlike loadMessageDataAsStringList, keeps every row, including empty data, and carries idx
     * and update status. Exceptions propagate instead of being logged.
     */
    public List<MessageData> loadMessageData(String externalID) {

        Cursor cursor = null;
        try {
            cursor = getDB().rawQuery("SELECT data, idx, updatestatus FROM messagedata WHERE id = ? ORDER BY idx", new String[]{externalID});

            List<MessageData> dataList = new ArrayList<>(cursor.getCount());

            while (cursor.moveToNext()) {
                MessageData data = new MessageData(cursor.getString(0), cursor.getInt(1), cursor.getInt(2));
                dataList.add(data);
            }

            return dataList;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    /**
     * Returns null both when no answer row exists and when the query fails.
     */
    public MessageAnswer loadMessageAnswer(String externalID) {

        Cursor cursor = null;
        try {
            cursor = getDB().rawQuery("SELECT data, sent FROM messageanswer WHERE id = ?", new String[]{externalID});

            MessageAnswer answer = null;
            if (cursor.moveToNext()) {
                answer = new MessageAnswer();
                answer.value = cursor.getString(0);
                answer.sent = cursor.getLong(1);
            }

            return answer;
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during getting the message answer!", e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return null;
    }

    /**
     * There is no unfiltered branch here, unlike countNewMessages. The result is -1 when the query
     * throws.
     */
    public long countMessages(int... messageTypes) {

        try {
            return count(getDB().rawQuery(String.format("SELECT count(1) FROM message WHERE type IN (%s)", makePlaceHolders(messageTypes.length)), convertToString(messageTypes)));
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during counting the number of messages!", e);
        }

        return -1;
    }

    public long countNewMessages(int... messageTypes) {

        try {
            // A message counts as new when it is unread, or when it is a dialog type (5 or 6) that
            // has been read but has no answer row yet.
            if (messageTypes == null || messageTypes.length == 0) {
                return count(getDB().rawQuery("SELECT count(1) FROM message m WHERE read = 0 OR (read = 1 and type IN (5, 6) and not exists (SELECT 1 from messageanswer WHERE m.id = id))", null));
            } else {
                return count(getDB().rawQuery(String.format("SELECT count(1) FROM message m WHERE (read = 0 OR (read = 1 and type IN (5, 6) and not exists (SELECT 1 from messageanswer WHERE m.id = id))) AND type IN (%s)", makePlaceHolders(messageTypes.length)), convertToString(messageTypes)));
            }
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during counting the number of new messages!", e);
        }

        return -1;
    }

    /**
     * A count(1) query returns exactly one row, so the first row is read directly. The cursor is
     * closed here on behalf of the caller.
     */
    private long count(Cursor cursor) {

        cursor.moveToFirst();
        long count = cursor.getLong(0);
        cursor.close();

        return count;
    }

    // Insert Operations

    public int insertMessages(MessageContainer messageContainer) {

        // Counts messages that were already stored or were inserted, stopping at the first failed
        // insert. The caller thus learns how many leading messages of the container were
        // processed. No transaction is opened here, so rows written before a failure stay unless
        // the caller wraps the call in one.
        int handledCount = 0;
        SQLiteStatement stmt = null;
        try {
            // Compiled once and rebound for each message; read is fixed at 0, so new messages
            // start unread.
            stmt = getDB().compileStatement("INSERT INTO message (id, msgId, sequenceid, externalid, channelid, clientid, category, type, sender, servicename, serviceref, phonenumber, sent, pushed, read) VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 0)");

            for (Message pm : messageContainer.getMessages()) {
                if (!existMessage(pm.getUniqueID())) {
                    if (!insertMessage(stmt, pm))
                        break;
                }
                handledCount++;
            }
        } finally {
            if (stmt != null) stmt.close();
        }

        return handledCount;
    }

    private boolean existMessage(String externalID) {

        SQLiteStatement stmt = null;

        try {
            stmt = getDB().compileStatement("SELECT count(1) FROM message WHERE id = ?");

            stmt.bindString(1, externalID);
            // Any nonzero count means the unique id is already stored. insertMessages then skips
            // the message but still counts it as handled.
            return stmt.simpleQueryForLong() != 0;
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    public void insertMessageAnswer(String externalID, String value) {
        SQLiteStatement stmt = null;

        try {
            stmt = getDB().compileStatement("INSERT INTO messageanswer (id, data, sent) VALUES( ?, ?, ?)");

            stmt.bindString(1, externalID);
            stmt.bindString(2, value);
            stmt.bindLong(3, System.currentTimeMillis());

            stmt.executeInsert();
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    /**
     * Overwrites the answer text and resets sent to the current time. Nothing changes if no answer
     * row exists yet for this id; insertMessageAnswer creates that row.
     */
    public void updateMessageAnswer(String externalID, String value) {

        SQLiteStatement stmt = null;

        try {
            stmt = getDB().compileStatement("UPDATE messageanswer SET data = ?, sent = ? WHERE id = ?");

            stmt.bindString(1, value);
            stmt.bindLong(2, System.currentTimeMillis());
            stmt.bindString(3, externalID);

            stmt.executeInsert();
        } finally {
            if (stmt != null) stmt.close();
        }
    }

    /**
     * These wrappers let callers group several DAO calls into one transaction; each
     * beginTransaction needs a matching endTransaction.
     */
    public void setTransactionSuccessful() {

        getDB().setTransactionSuccessful();
    }

    public void beginTransaction() {

        getDB().beginTransaction();
    }

    public void endTransaction() {

        getDB().endTransaction();
    }

    private boolean insertMessage(SQLiteStatement stmt, Message message) {

        stmt.clearBindings();

        stmt.bindString(1, message.getUniqueID());
        stmt.bindLong(2, message.getMessageID());
        stmt.bindLong(3, message.getMessageSequenceID());
        stmt.bindString(4, message.getExternalID());
        stmt.bindLong(5, message.getChannelID());
        stmt.bindLong(6, message.getMobileClientID());
        // Category is derived from the type rather than read from the message: types above 4 get 1
        // and all others get 0.
        stmt.bindLong(7, message.getMessageType() > 4 ? 1 : 0);
        stmt.bindLong(8, message.getMessageType());
        stmt.bindString(9, message.getSender());
        stmt.bindString(10, message.getServiceName());
        stmt.bindString(11, message.getServiceReference());
        stmt.bindString(12, message.getPhoneNumber());
        stmt.bindLong(13, message.getReceivedDate().getTimeInMillis());
        stmt.bindLong(14, message.getPushedDate().getTimeInMillis());

        // Data rows are written only after the message row succeeds. A -1 from either insert makes
        // this return false, which stops insertMessages.
        return stmt.executeInsert() != -1 && insertData(message.getUniqueID(), message.getDatas());
    }

    private boolean insertData(String externalID, List<Message.MessageData> datas) {

        SQLiteStatement stmt = null;

        try {
            stmt = getDB().compileStatement("INSERT INTO messagedata (id, idx, data, updatestatus) VALUES(?, ?, ?, ?)");
            // idx advances only for rows actually written, so skipped entries leave no gaps. For
            // example, data [a, empty with status 0, b] stores a at 0 and b at 1.
            int idx = 0;

            for (Message.MessageData d : datas) {
                stmt.clearBindings();
                Log.d(TAG, String.format("Message data: %s / %s", d.getData(), d.getUpdateStatus()));
                // An entry is skipped only when its data is empty and its update status is not
                // positive. An empty entry with a positive status is still kept.
                if (!StringUtils.isNotEmpty(d.getData()) && d.getUpdateStatus() <= 0)
                    continue;

                Log.d(TAG, String.format("Insert data! %s / %s", d.getData(), d.getUpdateStatus()));

                stmt.bindString(1, externalID);
                stmt.bindLong(2, idx++);
                // The data column is NOT NULL: an entry kept for its update status alone stores "".
                stmt.bindString(3, d.getData() != null ? d.getData() : "");
                stmt.bindLong(4, d.getUpdateStatus());

                if (stmt.executeInsert() == -1)
                    return false;
            }

            return true;
        } finally {
            if (stmt != null) stmt.close();
        }
    }

}
