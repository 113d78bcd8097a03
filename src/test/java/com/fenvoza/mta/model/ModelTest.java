/*
 * Unit checks of how server data becomes model values, run under Robolectric for Resources and
 * Parcel. They cover JSON dates with an offset, login and registration status codes, message lines
 * that turn into link buttons, and the two stored forms of a dialling code.
 */
package com.fenvoza.mta.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.res.Resources;
import android.os.Parcel;

import com.fenvoza.mta.phone.PhoneCountryCode;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the server's data as the app reads it: dates, statuses, message lines and dialling codes. */
@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void jsonDatesAreShiftedByTheirOffset() {
        assertEquals(1382435792353L, new DateWrapper("/Date(1382435792353)/").getTimeInMillis());
        assertEquals(1380806400000L, new DateWrapper("/Date(1380806400000+0000)/").getTimeInMillis());
        // An offset is added as written: 0+0100 gives 3,600,000 (one hour), and 0-0130 gives
        // -5,400,000 (minus ninety minutes).
        assertEquals(3600000L, new DateWrapper("/Date(0+0100)/").getTimeInMillis());
        assertEquals(-5400000L, new DateWrapper("/Date(0-0130)/").getTimeInMillis());
        // A leading minus belongs to the value, not to an offset: -86400000 stays as it is, and
        // -86400000-0100 gives -86,400,000 - 3,600,000 = -90,000,000.
        assertEquals(-86400000L, new DateWrapper("/Date(-86400000)/").getTimeInMillis());
        assertEquals(-90000000L, new DateWrapper("/Date(-86400000-0100)/").getTimeInMillis());
        assertEquals("/Date(1380806400000+0000)/", new DateWrapper(1380806400000L).getJsonDate());
    }

    @Test
    public void companyColoursWithoutAProfileKeepTextReadable() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        assertNotEquals(CompanyCache.getInstance().getBackground(resources), CompanyCache.getInstance().getForeground(resources));
    }

    @Test
    public void loginAndRegistrationStatuses() {
        // In the three-argument form, -1 and 0 map to NotRegistered and WrongPassword. For 12 the
        // flag picks SignedUp or NotActivated, and a code of -99 turns even a true flag into
        // ServerError.
        assertEquals(ResponseStatus.NotRegistered, ResponseStatus.getStatus(-1, false, 0));
        assertEquals(ResponseStatus.WrongPassword, ResponseStatus.getStatus(0, false, 0));
        assertEquals(ResponseStatus.SignedUp, ResponseStatus.getStatus(12, true, 0));
        assertEquals(ResponseStatus.NotActivated, ResponseStatus.getStatus(12, false, 0));
        assertEquals(ResponseStatus.ServerError, ResponseStatus.getStatus(12, true, -99));
        // The one-argument form maps 0, -1 and -2 to registration results; an unmapped code such
        // as 7 gives Undefined rather than failing.
        assertEquals(ResponseStatus.Registered, ResponseStatus.getStatus(0));
        assertEquals(ResponseStatus.AlreadyRegistered, ResponseStatus.getStatus(-1));
        assertEquals(ResponseStatus.UnknownCompany, ResponseStatus.getStatus(-2));
        assertEquals(ResponseStatus.Undefined, ResponseStatus.getStatus(7));
    }

    @Test
    public void messageLinesBecomeLinksAndSurviveParcelling() {
        List<String> lines = Arrays.asList("Gate B44", "adr:Main St 1", "tel:5550100", "http://example.com/x");
        MessageInfo info = new MessageInfo("id", "sender", "Flight", 1L, lines);
        // Buttons follow the order of the lines, so index 1 is the adr: line. It becomes a geo:
        // query with the address after q=, while tel: stays as written.
        assertEquals("geo:0,0?q=Main St 1", info.buttonInfos.get(1).getUrl());
        assertEquals("tel:5550100", info.buttonInfos.get(2).getUrl());
        assertEquals(ButtonType.NONE, info.buttonInfos.get(0).type);
        // The text here is the title plus the one plain line; the link lines stay out of it.
        assertEquals("Flight Gate B44", info.getMessage());

        Parcel parcel = Parcel.obtain();
        new DialogueInfo("id", "sender", "Poll", 2L, Arrays.asList("Yes", "No")).writeToParcel(parcel, 0);
        // The parcel must be rewound to 0 before reading, or createFromParcel would start after
        // the written data.
        parcel.setDataPosition(0);
        DialogueInfo copy = DialogueInfo.CREATOR.createFromParcel(parcel);
        assertEquals(ButtonType.MTA, copy.buttonInfos.get(1).type);
        assertEquals("No", copy.buttonInfos.get(1).text);
        assertEquals(2L, copy.pushed);
    }

    @Test
    public void diallingCodesResolveBothStoredFormsUsFirst() {
        PhoneCountryCode.PhoneCountry germany = PhoneCountryCode.getPhoneCode("DE");
        assertEquals(49, germany.getPhoneCode());
        assertEquals(germany, PhoneCountryCode.getPhoneCountry("49 - Germany (DE)"));
        assertEquals(germany, PhoneCountryCode.getPhoneCountry("Germany (49)"));
        assertNull(PhoneCountryCode.getPhoneCountry("Atlantis (999)"));
        List<PhoneCountryCode.PhoneCountry> all = PhoneCountryCode.getAvailablePhoneCountryCodes();
        assertEquals("US", all.get(0).getCode());
        // The stored form 49 - Germany (DE) plus the number 17012 concatenate to 4917012, with no
        // plus sign or spaces.
        assertEquals("4917012", new UserProfile("a@b.cd", null, null, "49 - Germany (DE)", "17012").getConcatenatedPhoneNumber());
    }
}
