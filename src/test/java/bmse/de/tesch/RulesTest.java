/*
 * Checks single rules of the app without starting a server: the POST helper's failure value, how a
 * hex day record and a business-hours reply are read, and how dates are named and start times
 * rounded. record() writes its values in the byte order and layout that SalonServer's
 * businessHours produces.
 */
package bmse.de.tesch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;

@RunWith (RobolectricTestRunner.class)
public class RulesTest
{
    // A fixed day number, 20000 past TTimeStamp.DateDeltaToDelphi, used for every record in these
    // tests.
    private static final int DAY = TTimeStamp.DateDeltaToDelphi + 20000;

    /** an open day's record as SalonBusinessTimes reads it: little-endian ints, then three flag bytes */
    private static String record (int day, int time, int open, int close)
    {
        StringBuilder sb = new StringBuilder ();
        // The ints are written as time, day, open, close: time comes first, although day is the
        // first parameter. Each is four bytes, low byte first, so 0x01EE6280 becomes 8062ee01. v
        // >>> 24 shifts in zeros, so the top byte stays within 0 to 255 without a mask.
        for (int v : new int[] {time, day, open, close})
            sb.append (String.format ("%02x%02x%02x%02x", v & 0xff, (v >> 8) & 0xff, (v >> 16) & 0xff, (v >>> 24)));
        return sb.append ("000104").toString ();
    }

    private static ListAdapter slots (Tesch_TerminActivity activity)
    {
        return ((ListView) activity.findViewById (R.id.lvTermine)).getAdapter ();
    }

    @Test
    public void postWithoutServerAddressGivesEmptyReply ()
    {
        LinkedHashMap<String, String> cmds = new LinkedHashMap<String, String> ();
        cmds.put ("Cmd", "AppBuisinessHours");
        // An empty address makes the URL constructor throw MalformedURLException, which
        // performPostCall turns into "".
        assertEquals ("", HTTP_IO_HelpClass.performPostCall ("", cmds));
    }

    @Test
    public void dayRecordGivesHoursAndDay ()
    {
        SalonBusinessTimes sbt = new SalonBusinessTimes ();
        int late = 23 * TTimeStamp.MSecsPerHour + 30 * TTimeStamp.MSecsPerMinute;
        sbt.SetFromHexString (record (DAY, late, 9 * TTimeStamp.MSecsPerHour, 18 * TTimeStamp.MSecsPerHour));
        assertEquals (9 * TTimeStamp.MSecsPerHour, sbt.Öffnen);
        assertEquals (18 * TTimeStamp.MSecsPerHour, sbt.Schliessen);
        assertTrue (sbt.OpenThisDay);
        assertFalse (sbt.Changeable);
        assertEquals (DAY, sbt.Day.DayNumber ());
        // The record's first int, the time, is expected back as the day's millisecond of day, and
        // the last flag byte, 04, as DayOfWeek.
        assertEquals (late, sbt.Day.MilliSecOfDay ());
        assertEquals (4, (int) sbt.DayOfWeek);
    }

    @Test
    public void onlyTodayAndTomorrowAreNamed ()
    {
        GregorianCalendar day = new GregorianCalendar ();
        assertTrue (TTimeStamp.LongIntDateToString (day).endsWith ("(Heute)"));
        day.add (Calendar.MONTH, 1);
        assertFalse (TTimeStamp.LongIntDateToString (day).contains ("("));
        day.add (Calendar.MONTH, -1);
        day.add (Calendar.DAY_OF_MONTH, 1);
        assertTrue (TTimeStamp.LongIntDateToString (day).endsWith ("(Morgen)"));
    }

    @Test
    public void startIsRoundedUpToTheInterval ()
    {
        TTimeStamp t = new TTimeStamp ();
        // Each case is {minute at 10 o'clock, expected hour, expected minute}. With 20-minute
        // slots, 10:02 goes up to 10:20, 10:40 is already on a boundary and stays, and 10:45 goes
        // to 11:00.
        int[][] cases = {{2, 10, 20}, {40, 10, 40}, {45, 11, 0}};
        for (int[] c : cases)
        {
            t.set (Calendar.HOUR_OF_DAY, 10);
            t.set (Calendar.MINUTE, c[0]);
            Termin.AdjustPastMinuteRange (t, 20);
            assertEquals ("minute " + c[0], c[1] * 60 + c[2], t.get (Calendar.HOUR_OF_DAY) * 60 + t.get (Calendar.MINUTE));
        }
    }

    @Test
    public void aShortReplyIsPassedOverAndBookingsTakeWholeSlots ()
    {
        Intent intent = new Intent (RuntimeEnvironment.getApplication (), Tesch_TerminActivity.class);
        intent.putExtras (new UserClass (new Bundle ()).CreateBundleFromUser ());
        intent.putExtra ("Server", "");
        Tesch_TerminActivity activity = Robolectric.buildActivity (Tesch_TerminActivity.class, intent).create ().get ();
        String reply = "AppBuisinessHours:AppBuisinessHours/nInterval=1200000/nWaitTime=0/n"
                + record (DAY, 0, 9 * TTimeStamp.MSecsPerHour, 12 * TTimeStamp.MSecsPerHour);
        // A reply without a Treats line is expected to leave the list without an adapter.
        activity.ar.processFinish (reply);
        assertNull (slots (activity));

        // with 20 minute slots, a booking from 08:00 to 08:30 that is over before the first slot
        // marks none, and a 50 minute booking at 10:00 takes whole slots
        activity.ar.processFinish (reply + "/nTreats=2/n28800000;1800000/n36000000;3000000");

        ListAdapter slots = slots (activity);
        // Interval=1200000 ms is 20 minutes, and the record opens 09:00 to 12:00, which makes 9
        // slots. The 50-minute booking at 36000000 ms ends at 10:50, so 10:00, 10:20 and 10:40
        // collapse into one "belegt" entry of 60 minutes, and 7 entries remain.
        String[] expected = {"09:00 F R E I", "09:20 F R E I", "09:40 F R E I", "10:00 belegt", "11:00 F R E I", "11:20 F R E I", "11:40 F R E I"};
        assertEquals (expected.length, slots.getCount ());
        for (int i = 0; i < expected.length; i++)
        {
            Termin termin = (Termin) slots.getItem (i);
            assertEquals (expected[i], termin.StartAsString () + " " + termin.StateAsString ());
        }
        assertEquals (60, ((Termin) slots.getItem (3)).Dauer ());
    }
}
