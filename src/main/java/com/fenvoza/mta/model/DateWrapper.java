package com.fenvoza.mta.model;

import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * Helper class to map between different date values.
 */
public class DateWrapper {

    /**
     * the utc calendar to keep up the correct date. 
     */
    private Calendar utcTime;

    /**
     * This string keeps the original value of the date in the form <code>\/Date(1380806400000+0000)\/</code>.
     */
    private String jsonDate;

    /**
     * Constructor for the class.
     * 
     * @param date the given date in milliseconds.
     */
    public DateWrapper(long date) {
        // Because the input value is UTC, the calendar has to be set to the same time zone
        utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        // jsonDate stays null here, so getJsonDate builds the string from the millisecond value.
        utcTime.setTimeInMillis(date);
    }

    /**
     * Constructor for the class. The JSON format is:
     * <code>\/Date(1380806400000+0000)\/</code> and have to be recalculated with
     * the used offset. The digits before the sign are the milliseconds value
     * from the epoch format, and the values after it are the offset from UTC.
     * 
     * @param jsonDate the parsed json date in the previous format.
     */
    public DateWrapper(String jsonDate) {
        this.jsonDate = jsonDate;
        if ((this.jsonDate == null) || ("".equals(this.jsonDate.trim()))) {
            utcTime = null;
        } else {
            // Keeps only the text between the first "(" and the last ")", e.g.
            // "1380806400000+0000".
            String content =
                this.jsonDate.substring(this.jsonDate.indexOf('(') + 1, this.jsonDate.lastIndexOf(')'));

            // Let's split it
            parse(content);
        }
    }

    /**
     * The JSON formatted date value. The original date is stored in the object.
     * 
     * @return the json date value.
     */
    public String getJsonDate() {
        // A built string always carries offset +0000, e.g. 1380806400000 gives
        // "/Date(1380806400000+0000)/". A parsed date returns its original string unchanged.
        return this.jsonDate != null ? this.jsonDate : "/Date(" + utcTime.getTimeInMillis() + "+0000)/";
    }

    /**
     * This is the local time accessor. It can be called any time to calculate the actual local time of the date no 
     * matter which is the actual time zone in the device.
     * 
     * @return the calculated local time as a {@link Date} object. 
     */
    public Date getLocalTime() {
        // A Date holds an absolute instant; the device time zone affects only how it is formatted.
        return utcTime.getTime();
    }
    
    /**
     * @return the milliseconds value of the date in UTC.
     */
    public long getTimeInMillis() {
        return utcTime.getTimeInMillis();
    }

    /**
     * Helper method to parse the original json string. He calculate the correct, and expected UTC time. 
     * 
     * @param content the content between the original `()` characters.
     */
    private void parse(String content) {
        String[] split = null;
        boolean plus = true;
        // '+' is checked first; a '-' after the digits is read as a negative offset, while a
        // leading '-' belongs to a date before 1970, e.g. /Date(-86400000-0100)/.
        if (content.indexOf('+') != -1) {
            split = content.split("\\+");
        } else if (content.indexOf('-', 1) != -1) {
            split = content.split("(?<=\\d)-");
            plus = false;
        } else {
            // There is no offset, e.g. /Date(1382435792353)/
            split = new String[] {content, "0"};
        }

        convertToUTC(split, plus);
    }

    /**
     * This helper method converts the original string to UTC. During our calculations, we have to shift everything 
     * into UTC. To perform it, we calculate the offset value in milliseconds.
     *   
     * @param split the already split values. The index: 0 contains milliseconds value of the time and index 1 offset from UTC.
     * @param plus the direction of the shift value.
     */
    private void convertToUTC(String[] split, boolean plus) {
        int offset = calculateOffset(split[1], plus);
        if (offset == 0) {
            // It is UTC time zone
            utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            utcTime.setTimeInMillis(Long.parseLong(split[0]));
        } else {
            // A fixed-offset zone with no daylight saving.
            Calendar calendar = Calendar.getInstance(new SimpleTimeZone(offset, "tempTZ"));
            calendar.setTimeInMillis(Long.parseLong(split[0]));

            // Now we have the correct time, transform it
            createUTC(calendar);
        }
    }

    /**
     * The original simple offset value in milliseconds. The sign of the result follows the direction of the shift.  
     * 
     * @param value the number with the offset.
     * @param plus the direction of the shift.
     * 
     * @return the offset value in milliseconds including diff.
     */
    private int calculateOffset(String value, boolean plus) {
        // The offset must be four HHMM digits; only "0" and "0000" skip parsing. For example,
        // "0130" gives (1*60+30)*60*1000 = 5400000, and this is negated after a '-'.
        if ("0".equals(value) || "0000".equals(value)) {
            return 0;
        } else {
            int hours = Integer.parseInt(value.substring(0, 2));
            int minutes = Integer.parseInt(value.substring(2));
            
            return (plus ? 1 : -1) * ((hours * 60 + minutes) * 60 * 1000);
        }
    }

    /**
     * This method create the UTC time. It extracts the individual values of the shifted time to create the new UTC 
     * instance of it.
     * 
     * @param calendar the calculated value of the shifted time. 
     */
    private void createUTC(Calendar calendar) {
        // The wall-clock fields of the shifted calendar are copied into a UTC calendar, which
        // moves the instant by the offset: 0 ms with +0100 reads 01:00 and becomes 3600000 ms UTC.
        utcTime = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        
        utcTime.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        utcTime.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        utcTime.set(Calendar.DATE, calendar.get(Calendar.DATE));
        utcTime.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY));
        utcTime.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE));
        utcTime.set(Calendar.SECOND, calendar.get(Calendar.SECOND));
        utcTime.set(Calendar.MILLISECOND, calendar.get(Calendar.MILLISECOND));
    }
}
