/*
 * A bookable time slot: a start and end calendar plus a state code that StateAsString and
 * ColorFromState turn into a label and a row color. Durations are given in minutes and converted
 * through adjustDauer. AdjustPastMinuteRange rounds a time stamp up to the next slot boundary.
 */
package bmse.de.tesch;

import java.util.GregorianCalendar;

public class Termin {

    /**
     * Milliseconds per minute; Dauer and the duration constructor use it to convert minutes.
     */
    private static long adjustDauer = TTimeStamp.MSecsPerMinute; // Dauer in Minuten

    public GregorianCalendar Start;
    public GregorianCalendar Ende;
    public int State;

    public Termin() {
        Start = newTimeStamp(0);
        Ende = newTimeStamp(0);
        State = 0;
    }
    /**
     * Copies only the instants into new calendars, so later changes to the caller's calendars do
     * not reach this slot.
     */
    public Termin(GregorianCalendar start, GregorianCalendar ende, int state) {
        Start = new GregorianCalendar();
        Ende = new GregorianCalendar();
        Start.setTimeInMillis(start.getTimeInMillis());
        Ende.setTimeInMillis(ende.getTimeInMillis());
        State = state;
    }
    public Termin(GregorianCalendar start, int dauer, int state) {
        Start = new GregorianCalendar();
        Ende = new GregorianCalendar();
        Start.setTimeInMillis(start.getTimeInMillis());
        // dauer is multiplied as a long, so 30 minutes adds 1,800,000 ms without int overflow.
        Ende.setTimeInMillis(start.getTimeInMillis()+(dauer*adjustDauer));
        State = state;
    }

    private GregorianCalendar newTimeStamp(long init){
        GregorianCalendar rt = new GregorianCalendar();
        rt.setTimeInMillis(init);
        return rt;
    }
    /**
     * Counts whole minutes, truncated: an end 90 seconds after the start gives 1.
     */
    public int Dauer(){
        return (int)((Ende.getTimeInMillis()-Start.getTimeInMillis())/adjustDauer);
    }

    public String StartAsString(){
        int stunde = Start.get(GregorianCalendar.HOUR_OF_DAY);
        int minute = Start.get(GregorianCalendar.MINUTE);
        return String.format("%02d:%02d", stunde, minute);
    }
    public String StateAsString() {
        String rt;
        // Codes 0 to 3 map to free, appointment, taken and unavailable; ColorFromState uses the
        // same codes.
        switch ( State ){
            case 0 :
                rt = "F R E I";
                break;
            case 1 :
                rt = "Termin";
                break;
            case 2 :
                rt = "belegt";
                break;
            case 3 :
                rt = "nicht verf\u00fcgbar";
                break;
            default:
                rt = "unbekannt: " + String.valueOf(State);
        }
        return rt;
    }
    public int ColorFromState() {
        int rt;
        switch ( State ){
            case 0 :
                rt = 0xff40ff00;
                break;
            case 1 :
                rt = 0xffefe7a1;
                break;
            case 2 :
                rt = 0xffff5346;
                break;
            case 3 :
                rt = 0xffef9d9b;
                break;
            default:
                rt = 0xff010101;
        }
        return rt;
    }

    /**
     * Rounds the minutes up to the next multiple of delta and leaves an exact multiple alone, so
     * delta 15 and minute 20 give 30. Seconds are not touched, and a delta of 0 throws
     * ArithmeticException.
     */
    public static void AdjustPastMinuteRange(TTimeStamp value, int delta) {
        int minutes = value.get(GregorianCalendar.MINUTE);
        int max = 59/delta;
        int now = minutes/delta;
        int inNow = minutes % delta;
        // Past the last slot start of the hour, e.g. delta 15 and minute 50, the start moves to the
        // next full hour.
        if ( (now == max) && (inNow > 0) ){
            // An HOUR_OF_DAY of 24 rolls over into the next day on the default lenient calendar.
            value.set(GregorianCalendar.HOUR_OF_DAY, (value.get(GregorianCalendar.HOUR_OF_DAY)+1));
            value.set(GregorianCalendar.MINUTE, 0);
        }
        else {
            if (inNow > 0) {
                value.set(GregorianCalendar.MINUTE, (now + 1) * delta);
            }
        }
    }
}
