/*
 * Parses "yyyy-MM-dd HH:mm" text as time in the GMT+5:30 zone and returns Unix seconds, e.g.
 * "1970-01-01 05:30" gives 0.
 */
package bd.quantum.quantapedia.libs;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeConversion {
    DateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    long unixtime;
    public long timeConversion(String date) {
        dfm.setTimeZone(TimeZone.getTimeZone("GMT+5:30"));

        try {
            Date date1 = dfm.parse(date);
            unixtime = date1.getTime();
            unixtime = unixtime/1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A ParseException leaves unixtime unchanged, so the previous successful result, or 0 on a
        // new object, is returned.
        return unixtime;
    }
}
