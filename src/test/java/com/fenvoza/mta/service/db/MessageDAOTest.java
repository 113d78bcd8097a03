/*
 * Stores messages through the message DAO, built from JSON shaped like a pull reply, and checks
 * what is kept. Known messages and empty lines are skipped, and types 5 and 6 stay new until
 * answered. Old messages go together with their lines and answers. A company is replaced only by a
 * newer edit.
 */
package com.fenvoza.mta.service.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fenvoza.mta.AppTest;
import com.fenvoza.mta.model.Company;
import com.fenvoza.mta.model.DateWrapper;
import com.fenvoza.mta.model.MessageContainer;
import com.fenvoza.mta.service.ims.IMSService;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The storage rules the message lists, counts, answers and company cache rest on. */
public class MessageDAOTest extends AppTest {

    private MessageDAO dao() {
        return DatabaseService.instance(app).getMessageDAO();
    }

    /**
     * The id doubles as the sequence id. ExternalID is E, so the DAO's key for id 1 is E1. Each
     * extra argument becomes Data1, Data2 and so on.
     */
    private static JSONObject message(long id, int type, long received, String... data) throws Exception {
        JSONObject message = new JSONObject().put("MessageID", id).put("MessagesequenceID", id).put("ExternalID", "E")
                .put("Messagetype", type).put("Sender", "s").put("Servicename", "n").put("Serviceref", "r")
                .put("Phonenumber", "1").put("Receiveddatetime", new DateWrapper(received).getJsonDate())
                .put("Pusheddatetime", new DateWrapper(received).getJsonDate());
        for (int i = 0; i < data.length; i++) {
            message.put("Data" + (i + 1), data[i]);
        }
        return message;
    }

    private int store(JSONObject... messages) throws Exception {
        // Wraps the messages in a MessageList, as a pull reply carries them, and returns the DAO's
        // count.
        return dao().insertMessages(new MessageContainer(new JSONObject().put("MessageList", new JSONArray(Arrays.asList(messages)))));
    }

    @Test
    public void storingSkipsKnownMessagesAndEmptyLines() throws Exception {
        long now = System.currentTimeMillis();
        assertEquals(2, store(message(1, 1, now, "a", "", "b"), message(2, 5, now, "Yes", "No")));
        // A known id still counts 1 here, yet its lines stay a and b, so the count does not tell
        // new messages from known ones.
        assertEquals(1, store(message(1, 1, now, "changed")));
        assertEquals(Arrays.asList("a", "b"), dao().loadMessageDataAsStringList("E1"));
        // idx counts kept lines from 0: b, sent as Data3, gets 1 because the empty Data2 was
        // dropped.
        assertEquals(1, dao().loadMessageData("E1").get(1).idx);
        // a line the server marks for update keeps its place even when it has no text
        assertEquals(2, store(message(3, 1, now, "c").put("Updstatus2", 1), message(4, 1, now, "d")));
        // Message 3 sends only Data1, but Updstatus2 set to 1 keeps a second line.
        assertEquals(1, dao().loadMessageData("E3").get(1).updateStatus);
        assertEquals(Arrays.asList("d"), dao().loadMessageDataAsStringList("E4"));
    }

    @Test
    public void unansweredDialoguesStayNewAfterReading() throws Exception {
        long now = System.currentTimeMillis();
        store(message(1, 1, now, "a"), message(2, 5, now, "Yes"), message(3, 6, now));
        assertEquals(3, dao().countNewMessages());
        dao().setMessageToRead("E1");
        dao().setMessageToRead("E2");
        // After reading, no other type counts as new, while types 5 and 6 still give 2: E2 is read
        // but unanswered and E3 is unread. The answer to E2 then takes it out.
        assertEquals(0, dao().countNewMessages(0, 1, 2, 3, 4, 7));
        assertEquals(2, dao().countNewMessages(5, 6));
        dao().insertMessageAnswer("E2", "Yes");
        assertEquals(1, dao().countNewMessages(5, 6));
        dao().updateMessageAnswer("E2", "No");
        assertEquals("No", dao().loadMessageAnswer("E2").value);
        assertNull(dao().loadMessageAnswer("E3"));
    }

    @Test
    public void oldMessagesAreDeletedWithTheirDataAndAnswers() throws Exception {
        long now = System.currentTimeMillis();
        // 31L makes the product a long; in int, 31 * 24 * 3600 * 1000 = 2,678,400,000 would
        // overflow. The cut-off lies between 29 and 31 days.
        store(message(1, 5, now - 31L * 24 * 3600 * 1000, "Yes"), message(2, 1, now - 29L * 24 * 3600 * 1000, "a"));
        dao().insertMessageAnswer("E1", "Yes");
        dao().deleteOldMessages();
        assertEquals(0, dao().countMessages(5));
        assertEquals(Collections.emptyList(), dao().loadMessageData("E1"));
        assertNull(dao().loadMessageAnswer("E1"));
        assertEquals(1, dao().countMessages(1));
    }

    @Test
    public void companyIsReplacedOnlyByANewerEdit() throws Exception {
        JSONObject json = new JSONObject().put("CompanyId", 7).put("Companyname", "Old").put("ExternalId", "A")
                .put("Edited", "/Date(1000+0000)/").put("CompanyProfileList", new JSONArray()
                        .put(new JSONObject().put("Propertyname", "highlight").put("Propertyvalue", "FF0000")));
        IMSService.refreshCompanyData(app, new Company(json));
        // put changes the same JSONObject, so the same Edited time arrives with a new name, and
        // the stored company keeps Old.
        IMSService.refreshCompanyData(app, new Company(json.put("Companyname", "Same time")));
        CompanyDAO companies = DatabaseService.instance(app).getCompanyDAO();
        assertEquals("Old", companies.retrieveCompany(7).getName());
        IMSService.refreshCompanyData(app, new Company(json.put("Companyname", "New").put("Edited", "/Date(2000+0000)/")));
        assertEquals("New", companies.retrieveCompany(7).getName());
        assertEquals("FF0000", companies.retrieveCompany(7).getProfiles().get("highlight"));
    }
}
