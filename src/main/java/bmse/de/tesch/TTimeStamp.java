/*
 * Extends GregorianCalendar with a local day number and millisecond-of-day pair, the form in which
 * SalonBusinessTimes reads time stamps from bytes. Each constructor first fixes TimeZoneOffset and
 * then caches the pair in FDayNumber and FMilliSecOfDay. AddMilliSeconds and ReadfromStream
 * refresh that cache after moving the time. The static helpers format milliseconds of day and
 * dates in German, and read or write little-endian ints.
 */
package bmse.de.tesch;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TTimeStamp extends GregorianCalendar implements Serializable {

    /**
     * DayNumber adds DateDeltaToDelphi, 693594 + 25569 = 719163, to the whole days since the Unix
     * epoch in local time.
     */
    public static int DateDelta = 693594;
    public static int UnixDateDelta = 25569;
    public static int DateDeltaToDelphi = DateDelta + UnixDateDelta;
    public static int HoursPerDay = 24;
    public static int MinsPerHour = 60;
    public static int SecsPerMin = 60;
    public static int MSecsPerSec = 1000;
    public static int MinsPerDay = HoursPerDay * MinsPerHour;
    public static int SecsPerDay = MinsPerDay * SecsPerMin;
    public static int SecsPerHour = MinsPerHour * SecsPerMin;
    public static int MSecsPerMinute = SecsPerMin * MSecsPerSec;
    public static int MSecsPerHour = SecsPerHour * MSecsPerSec;
    public static int MSecsPerDay = SecsPerDay * MSecsPerSec;

    /**
     * Milliseconds added to UTC to get local time: the zone offset, plus one hour in summer.
     */
    private int TimeZoneOffset;

    private int FDayNumber;
    private int FMilliSecOfDay;

    public TTimeStamp(){
        super();
        SetTimeZoneOffset();
        SetStoredValues();
    }
    public TTimeStamp(Date init){
        super();
        setTimeInMillis(init.getTime());
        SetTimeZoneOffset();
        SetStoredValues();
    }
    public TTimeStamp(Long initMilliSecs){
        super();
        setTimeInMillis(initMilliSecs);
        SetTimeZoneOffset();
        Log.d("TimeStamp","Offset="+TimeZoneOffset);
        SetStoredValues();
    }

    /**
     * The zone offset comes from this calendar, but the season is judged from the current date of
     * a fresh calendar, not from the stored instant. April to September add an hour and November
     * to February add none; in March and October the last Sunday of the month decides.
     */
    private void SetTimeZoneOffset(){
        int Wochentag;
        GregorianCalendar cal = new GregorianCalendar();
        TimeZoneOffset = get(Calendar.ZONE_OFFSET);
        int month = cal.get(Calendar.MONTH);
        if ((month > Calendar.MARCH ) && (month < Calendar.OCTOBER)) {
            TimeZoneOffset += MSecsPerHour; //Sommer
            return;
        }
        if ((month < Calendar.MARCH ) || (month > Calendar.OCTOBER)) {
            return; //Winterzeit
        }
        // Walks down from day 31 to today and stops at the first Sunday, which is the month's last
        // one. Example: with the last Sunday on the 30th, today the 29th or the 30th gives winter,
        // while today the 31st finds no Sunday and so gives summer.
        if ( month == Calendar.MARCH ){
            int day = cal.get(Calendar.DAY_OF_MONTH);
            Log.d("TimeZoneOffset", "Check M\u00e4rz");
            GregorianCalendar check = new GregorianCalendar();
            check.set(Calendar.DAY_OF_MONTH, 31 );
            while (check.get(Calendar.DAY_OF_MONTH) >= day ) {
                Wochentag = check.get(Calendar.DAY_OF_WEEK);
                Log.d("TimeZoneOffset", "checkDay=" + check.get(Calendar.DAY_OF_MONTH) + "  wt=" + Wochentag);
                if (Wochentag == Calendar.SUNDAY){
                    if ( day<=check.get(Calendar.DAY_OF_MONTH)) { //noch vor der Umstellung am letzten Märzsonntag
                        Log.d("TimeZoneOffset", "Winterzeit");
                        return; //Winterzeit

                    }
                    else {
                        Log.d("TimeZoneOffset", "Sommerzeit");
                        TimeZoneOffset += MSecsPerHour; //Sommer
                        return;
                    }
                }
                check.set(Calendar.DAY_OF_MONTH, check.get(Calendar.DAY_OF_MONTH) - 1 );
            }
            Log.d("TimeZoneOffset", "Sommerzeit");
            //kein Sonntag mehr ab heute im März gefunden -> Sommerzeit
            TimeZoneOffset += MSecsPerHour; //Sommer
            return;
        }
        // Same search for October, but reversed: a day before the last Sunday is summer, the
        // Sunday and later are winter, and finding no Sunday leaves winter.
        if ( month == Calendar.OCTOBER ){
            int day = cal.get(Calendar.DAY_OF_MONTH);
            GregorianCalendar check = new GregorianCalendar();
            check.set(Calendar.DAY_OF_MONTH, 31 );
            while (check.get(Calendar.DAY_OF_MONTH) >= day ) {
                Wochentag = check.get(Calendar.DAY_OF_WEEK);
                if (Wochentag == Calendar.SUNDAY){
                    if ( day<check.get(Calendar.DAY_OF_MONTH)) { //noch vor der Umstellung am letzten Oktobersonntag
                        TimeZoneOffset += MSecsPerHour; //Sommer
                        return;
                    }
                    else {
                        return; //Winterzeit
                    }
                }
                check.set(Calendar.DAY_OF_MONTH, check.get(Calendar.DAY_OF_MONTH) - 1 );
            }
            return;
        }
    }

    /**
     * Recomputed on each call rather than read from the cache. Example: 0 ms with a 3,600,000
     * offset gives 3,600,000 here and 719163 from DayNumber.
     */
    public int MilliSecOfDay(){
        long actual = getTimeInMillis() + TimeZoneOffset;
        return (int) (actual % MSecsPerDay);
    }
    public int DayNumber(){
        long actual = getTimeInMillis() + TimeZoneOffset;
        return ((int)(actual / MSecsPerDay)) + DateDeltaToDelphi;
    }

    private void SetStoredValues(){
        long actual = getTimeInMillis() + TimeZoneOffset;
        FMilliSecOfDay = (int) (actual % MSecsPerDay);
        FDayNumber = ((int)(actual / MSecsPerDay)) + DateDeltaToDelphi;
    }

    public void AddMilliSeconds(int value){
        setTimeInMillis(getTimeInMillis() + value );
        SetStoredValues();
    }

    /**
     * Reads the pair in the layout WriteToStream produces and rebuilds the instant using this
     * object's current TimeZoneOffset.
     */
    public void ReadfromStream(DataInputStream st){
        try {
            FMilliSecOfDay = st.read() << 0 | st.read() << 8 | st.read() << 16 | st.read() << 24;
            FDayNumber = st.read() << 0 | st.read() << 8 | st.read() << 16 | st.read() << 24;
            // Inverse of SetStoredValues: the stored local time less the offset is the instant.
            long newMilli = (((long)(FDayNumber - DateDeltaToDelphi))*MSecsPerDay) + FMilliSecOfDay - TimeZoneOffset;
            setTimeInMillis(newMilli);
            SetStoredValues();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    public void WriteToStream(DataOutputStream st){
        try {
            // Little-endian, as ReadfromStream reads it.
            st.writeInt(Integer.reverseBytes(FMilliSecOfDay));
            st.writeInt(Integer.reverseBytes(FDayNumber));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * value is milliseconds of the day; 34,200,000 gives 9 hours and 30 minutes, "09:30". Seconds
     * are dropped, not rounded.
     */
    public static String LongIntToTime(int value){
        int h,m;
        h = value / MSecsPerHour;
        m = value % MSecsPerHour;
        m = m / MSecsPerMinute;
        return String.format("%02d:%02d", h, m);
    }
    /**
     * Formats as the German weekday abbreviation plus dd.MM.yy, adding " (Heute)" or " (Morgen)"
     * when the date is today or tomorrow by this device's clock.
     */
    public static String LongIntDateToString(GregorianCalendar date){
        SimpleDateFormat sdf = new SimpleDateFormat("EE dd.MM.yy", Locale.GERMAN);
        String rt;

        GregorianCalendar today = new GregorianCalendar();
        GregorianCalendar tomorrow = new GregorianCalendar();
        tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
        // Whole dates are compared, so the same day number in another month is neither "Heute"
        // nor "Morgen".
        if ( sdf.format(today.getTime()).equals(sdf.format(date.getTime()))){
            rt = String.format("%s (Heute)" , sdf.format(date.getTime()));
        }
        else if ( sdf.format(tomorrow.getTime()).equals(sdf.format(date.getTime()))){
            rt = String.format("%s (Morgen)" , sdf.format(date.getTime()));
        }
        else {
            rt = String.format("%s", sdf.format(date.getTime()));
        }
        return rt;
    }

    /**
     * Writes the low byte first, and ByteArrayOutputStream keeps only the low 8 bits of each
     * write, so 0x01020304 gives 04 03 02 01. readInt reverses this.
     */
    public static void writeInt(ByteArrayOutputStream bos, int value){
        bos.write(value);
        bos.write(value>>8);
        bos.write(value>>16);
        bos.write(value>>24);
    }
    public static int readInt( ByteArrayInputStream bis){
        return bis.read() << 0 | bis.read() << 8 | bis.read() << 16 | bis.read() << 24;
    }
}
