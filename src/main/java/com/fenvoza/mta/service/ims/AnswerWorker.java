/*
 * Sends a user's reply to a message to the server through JsonRPCClient and records it locally
 * through MessageDAO. The Location and String entry points build a LocationAnswer or
 * FeedbackAnswer from the message's stored MessageData rows, open a DAO transaction, and hand off
 * to the private execute. That method fills in the message, sends it, stores the answer and marks
 * the transaction successful only when the server reports success, and the caller's finally then
 * ends the transaction. The four-argument Location overload sends directly, without the DAO or a
 * transaction.
 */
package com.fenvoza.mta.service.ims;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.fenvoza.mta.model.BasicAnswer;
import com.fenvoza.mta.model.BasicResponse;
import com.fenvoza.mta.model.FeedbackAnswer;
import com.fenvoza.mta.model.LocationAnswer;
import com.fenvoza.mta.model.MessageData;
import com.fenvoza.mta.service.db.DatabaseService;
import com.fenvoza.mta.service.db.MessageDAO;
import com.fenvoza.mta.service.rpc.JsonRPCClient;

import java.io.IOException;

import org.json.JSONException;

/**
 * Sends location data and feedback info to IMS.
 *
 */
public class AnswerWorker {

    private static final String TAG = AnswerWorker.class.getSimpleName();

    private MessageDAO dao;
    private JsonRPCClient client;
    /**
     * The message that every DAO call and the sent answer refer to; it is set once per worker, so
     * one worker serves one message.
     */
    private String msgID;

    /**
     *
     * @param ctx
     * @param msgID
     */
    public AnswerWorker(Context ctx, String msgID) {
        this.dao          = DatabaseService.instance(ctx).getMessageDAO();
        this.msgID        = msgID;
        this.client       = new JsonRPCClient();
    }

    /**
     * Execute the task: send location
     *
     * @param location
     * @return true if the location data has been sent successfully, otherwise return false.
     */
    public boolean execute(Location location) {

        LocationAnswer answer = new LocationAnswer();
        answer.setLatitude(location.getLatitude());
        answer.setLongitude(location.getLongitude());
        answer.setAltitude(location.getAltitude());
        answer.setHorizontalAccuracy(location.getAccuracy());
        answer.setVerticalAccuracy(location.getAccuracy());

        Log.d(TAG, String.format("Location: Latitude = %s / Longitude = %s / Altitude = %s / HorizontalAccuracy = %s / VerticalAccuracy = %s",
                location.getLatitude(),
                location.getLongitude(),
                location.getAltitude(),
                location.getAccuracy(),
                location.getAccuracy()
        ));

        // Each stored row copies its index and update status into the answer, so a message with no
        // rows sends only the coordinates.
        for (MessageData data : dao.loadMessageData(msgID)) {
            Log.d(TAG, String.format("Data: idx = %s / update status = %s", data.idx, data.updateStatus));
            answer.setUpdateStatus(data.idx, data.updateStatus);
        }

        try {
            dao.beginTransaction();
            // The read flag is set inside the transaction, which is marked successful only if the
            // private execute reaches setTransactionSuccessful.
            dao.setMessageToRead(msgID);
            // The finally block still runs after this return, so endTransaction follows the send
            // on every path, and any exception yields false.
            return execute(answer, "Location sent");
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during sending the answer to IMS!", e);
        } finally {
            dao.endTransaction();
        }
        return false;
    }

    /**
     * Sends a location that is not tied to a stored message: there is no DAO access, no
     * transaction and no local record, and the channel is fixed at 1 with an empty external ID.
     */
    public boolean execute(Location location, int messageType, long mobileClientID, String phoneNumber) {

        LocationAnswer answer = new LocationAnswer();
        answer.setLatitude(location.getLatitude());
        answer.setLongitude(location.getLongitude());
        answer.setAltitude(location.getAltitude());
        answer.setHorizontalAccuracy(location.getAccuracy());
        answer.setVerticalAccuracy(location.getAccuracy());

        answer.setMessageType(messageType);
        answer.setMobileClientID(mobileClientID);
        answer.setPhoneNumber(phoneNumber);
        answer.setExternalID("");
        answer.setChannelID(1);

        Log.d(TAG, String.format("Location: Latitude = %s / Longitude = %s / Altitude = %s / HorizontalAccuracy = %s / VerticalAccuracy = %s",
                location.getLatitude(),
                location.getLongitude(),
                location.getAltitude(),
                location.getAccuracy(),
                location.getAccuracy()
        ));

        boolean success = false;
        try {
            BasicResponse response = client.sendAnswer(answer);
            // A null response counts as a failure instead of throwing.
            success = response != null && response.isSuccess();
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during sending the answer to IMS!", e);
        }
        return success;
    }


    /**
     * Execute the task: send feedback data
     *
     * @param answer
     * @return true if the feedback data has been sent successfully, otherwise return false.
     */
    public boolean execute(String answer) {

        try {
            FeedbackAnswer fb = new FeedbackAnswer();
            for (MessageData data : dao.loadMessageData(msgID)) {
                // Only the row whose data equals the chosen answer keeps its text, and every other
                // row is sent as an empty string. For rows "Yes" and "No" with answer "No", the
                // first is sent as "" and the second as "No".
                fb.setAnswer(data.idx, data.data.equals(answer) ? data.data : "", data.updateStatus);
            }

            dao.beginTransaction();
            // The chosen answer text is also the value stored locally as the message's answer.
            return execute(fb, answer);
        } catch (Exception e) {
            Log.e(TAG, "An error occurs during sending the answer to IMS!", e);
        } finally {
            dao.endTransaction();
        }
        return false;
    }

//---------------------------- PRIVATE METHODS ---------------------------------------------------

    private boolean execute(BasicAnswer answer, String value) throws JSONException, IOException {
        // The DAO adds the stored message's data to the answer before it is sent, which the public
        // four-argument overload never does.
        dao.fillWithMessage(answer, msgID);
        BasicResponse response = client.sendAnswer(answer);
        // A null response throws here, and both callers catch it and return false.
        if (response.success) {
            // Inserts the answer on the first reply to a message and overwrites it on later ones,
            // so each message keeps one stored answer.
            if (dao.loadMessageAnswer(msgID) == null) {
                dao.insertMessageAnswer(msgID, value);
            } else {
                dao.updateMessageAnswer(msgID, value);
            }
            dao.setTransactionSuccessful();
            return true;
        }

        // On a server failure the transaction is not marked successful, so the caller's
        // endTransaction finishes without it.
        return false;
    }
}
