package com.miralia.conafut2019.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Reads the ISO-8601 dates of the database, e.g. "2019-05-14T09:30:00", with optional fractional
 * seconds and an optional zone ("Z", "-03:00", "-0300"). Without a zone the date is local time.
 */
public class DateISO {

    /**
     * A null or unparsable date throws ParseException.
     */
    public static Calendar toCalendar(final String iso8601string) throws ParseException {
        if (iso8601string == null) {
            throw new ParseException("No date", 0);
        }
        String s = iso8601string.trim().replaceAll("\\.\\d+", "").replaceAll("Z$", "+0000");
        String pattern = "yyyy-MM-dd'T'HH:mm:ss";
        if (s.matches(".*T.*[+-]\\d\\d:?\\d\\d$")) {
            s = s.substring(0, s.length() - 6) + s.substring(s.length() - 6).replace(":", "");
            pattern += "Z";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setLenient(false);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(format.parse(s));
        return calendar;
    }
}
