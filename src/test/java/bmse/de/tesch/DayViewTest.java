/*
 * Robolectric tests of the day view against a SalonServer started on a free local port for each
 * test. Background requests run at once, and their results are delivered by idling the main
 * looper, so each step ends with idle() before anything is asserted. The day field tracks the date
 * the screen should show. It starts at today, and every swipe or picked date moves it the way the
 * screen is expected to move. Gestures are sent as MotionEvents to the header, and started
 * activities are answered by hand.
 */
package bmse.de.tesch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import salon.SalonServer;

@RunWith (RobolectricTestRunner.class)
public class DayViewTest
{
    private HttpServer server;
    private ActivityController<Tesch_TerminActivity> controller;
    private Tesch_TerminActivity activity;
    private final GregorianCalendar day = new GregorianCalendar ();
    private final SimpleDateFormat dayFormat = new SimpleDateFormat ("dd.MM.yy", Locale.GERMAN);

    @Before
    public void setUp () throws Exception
    {
        server = SalonServer.start (0);
        // Runs AsyncTask work synchronously on the calling thread; only the handling of the result
        // waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor (Runnable::run);
    }

    @After
    public void tearDown ()
    {
        // controller stays null if a test fails before open(); otherwise the activity is paused
        // before the server stops.
        if (controller != null)
            controller.pause ();
        server.stop (0);
    }

    private void open (String url)
    {
        UserClass user = new UserClass (new Bundle ());
        user.NName = "Muster";
        user.UserId = "1000";
        Intent intent = new Intent (RuntimeEnvironment.getApplication (), Tesch_TerminActivity.class);
        intent.putExtras (user.CreateBundleFromUser ());
        intent.putExtra ("Server", url);
        // setup() creates, starts and resumes the activity, and idle() then lets the answer to its
        // first request be handled.
        controller = Robolectric.buildActivity (Tesch_TerminActivity.class, intent).setup ();
        activity = controller.get ();
        idle ();
    }

    private void open ()
    {
        open ("http://127.0.0.1:" + server.getAddress ().getPort () + "/");
    }

    private static void idle ()
    {
        shadowOf (Looper.getMainLooper ()).idle ();
    }

    private void touch (int action, long down, long at, float x)
    {
        activity.findViewById (R.id.rl_termin_header).dispatchTouchEvent (MotionEvent.obtain (down, at, action, x, 20, 0));
    }

    private void swipe (int from, int to)
    {
        long t = SystemClock.uptimeMillis ();
        touch (MotionEvent.ACTION_DOWN, t, t, from);
        touch (MotionEvent.ACTION_MOVE, t, t + 10, (from + to) / 2);
        touch (MotionEvent.ACTION_UP, t, t + 20, to);
        // A swipe to the left (from greater than to) is expected to show the next day, and a swipe
        // to the right the previous one. For example, swipe(300, 100) moves dx -200 px in 20 ms.
        day.add (Calendar.DAY_OF_MONTH, from > to ? 1 : -1);
        idle ();
    }

    private void swipeLeft ()
    {
        swipe (300, 100);
    }

    /** the stand-in's weekly plan */
    private String expectedHours ()
    {
        switch (day.get (Calendar.DAY_OF_WEEK))
        {
            case Calendar.SUNDAY:
                return "Geschlossen";
            case Calendar.SATURDAY:
                return "09:00 - 14:00";
            default:
                return "09:00 - 18:00";
        }
    }

    private void assertHeaderShowsDay ()
    {
        String date = ((TextView) activity.findViewById (R.id.txvHeaderDate)).getText ().toString ();
        assertTrue (date, date.contains (dayFormat.format (day.getTime ())));
        assertEquals (expectedHours (), hours ());
    }

    private String hours ()
    {
        return ((TextView) activity.findViewById (R.id.txvHeaderOpenFromTo)).getText ().toString ();
    }

    private ListAdapter slots ()
    {
        return ((ListView) activity.findViewById (R.id.lvTermine)).getAdapter ();
    }

    private Termin slot (int i)
    {
        return (Termin) slots ().getItem (i);
    }

    @Test
    public void swipingShowsEachDaysHoursAndFreeSlots ()
    {
        open ();
        // Starting from today, the loop swipes forward one day at a time up to and including the
        // next Sunday, so one to seven days are checked depending on today. On Sunday, continue
        // jumps to the while test, which ends the loop.
        do
        {
            swipeLeft ();
            assertHeaderShowsDay ();
            int weekday = day.get (Calendar.DAY_OF_WEEK);
            if (weekday == Calendar.SUNDAY)
            {
                assertEquals (0, slots ().getCount ());
                continue;
            }
            // Slots are 20 minutes long. 09:00 to 18:00 gives 540 / 20 = 27 slots, and Saturday's
            // 09:00 to 14:00 gives 300 / 20 = 15.
            assertEquals (weekday == Calendar.SATURDAY ? 15 : 27, slots ().getCount ());
            assertEquals ("09:00", slot (0).StartAsString ());
            assertEquals ("09:20", slot (1).StartAsString ());
            assertEquals ("F R E I", slot (1).StateAsString ());
        }
        while (day.get (Calendar.DAY_OF_WEEK) != Calendar.SUNDAY);
    }

    @Test
    public void withoutServerTheHeaderSaysNoConnection () throws Exception
    {
        int port;
        // Binding to port 0 yields a free port, and closing the socket at the end of the block
        // leaves nothing listening there, so the request is refused.
        try (ServerSocket closed = new ServerSocket (0))
        {
            port = closed.getLocalPort ();
        }
        open ("http://127.0.0.1:" + port + "/");
        assertEquals ("Keine Verbindung", hours ());
    }

    private void doubleTap ()
    {
        long t = SystemClock.uptimeMillis ();
        touch (MotionEvent.ACTION_DOWN, t, t, 100);
        touch (MotionEvent.ACTION_UP, t, t + 50, 100);
        // The second tap starts 150 ms after the first, inside the platform's double-tap timeout,
        // so the detector reports a double tap instead of two single taps.
        touch (MotionEvent.ACTION_DOWN, t + 150, t + 150, 100);
        touch (MotionEvent.ACTION_UP, t + 150, t + 200, 100);
        idle ();
    }

    private void pickDay ()
    {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog ();
        picker.updateDate (day.get (Calendar.YEAR), day.get (Calendar.MONTH), day.get (Calendar.DAY_OF_MONTH));
        picker.getButton (DialogInterface.BUTTON_POSITIVE).performClick ();
        idle ();
        assertHeaderShowsDay ();
    }

    @Test
    public void doubleTapPicksAnotherDayAndSwipeRightGoesBack ()
    {
        open ();
        doubleTap ();

        // 2 January of next year, then one day back across the turn of the year
        day.set (day.get (Calendar.YEAR) + 1, Calendar.JANUARY, 2);
        pickDay ();

        swipe (100, 300);
        assertHeaderShowsDay ();

        // the picker still sets the day after the screen is rotated
        doubleTap ();
        // recreate() rebuilds the activity as a rotation would; activity must be fetched again
        // because the old instance is gone.
        controller.recreate ();
        activity = controller.get ();
        idle ();
        day.add (Calendar.DAY_OF_MONTH, 3);
        pickDay ();
    }

    @Test
    public void longPressOnAFreeSlotBooksIt ()
    {
        open ();
        do
            swipeLeft ();
        while (day.get (Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get (Calendar.DAY_OF_WEEK) == Calendar.SUNDAY);

        ListView list = (ListView) activity.findViewById (R.id.lvTermine);
        // getView builds the row for slot 1 (09:20). A long click on its state text is expected to
        // request a booking through startActivityForResult.
        slots ().getView (1, null, list).findViewById (R.id.txvEntryState).performLongClick ();
        ShadowActivity.IntentForResult pick = shadowOf (activity).getNextStartedActivityForResult ();
        assertEquals ("09:20", pick.intent.getStringExtra ("ToTime"));
        assertEquals (20, pick.intent.getIntExtra ("Interval", 0));

        Tesch_NewTerminActivity request = Robolectric.buildActivity (Tesch_NewTerminActivity.class, pick.intent).setup ().get ();
        ((CheckBox) request.findViewById (R.id.chbSchneiden)).setChecked (true);
        ((CheckBox) request.findViewById (R.id.chbRasieren)).setChecked (true);
        ((CheckBox) request.findViewById (R.id.chbKaffee)).setChecked (true);
        request.findViewById (R.id.newTermin_OkBtn).performClick ();
        Intent result = shadowOf (request).getResultIntent ();
        assertEquals ("09:20", result.getStringExtra ("Zeit"));
        assertEquals (dayFormat.format (day.getTime ()), result.getStringExtra ("Datum"));
        assertEquals (0x05, result.getIntExtra ("Treats", 0));
        assertEquals (0x04, result.getIntExtra ("Drinks", 0));

        // Passing the result back is expected to send the booking; SalonServer books 09:20 for 20
        // minutes, and the slot then reads "belegt".
        shadowOf (activity).receiveResult (pick.intent, Activity.RESULT_OK, result);
        idle ();
        assertEquals ("belegt", slot (1).StateAsString ());

        // The same request again overlaps the booking just made, so SalonServer's book() answers
        // "" and the activity is expected to show the error toast.
        shadowOf (activity).receiveResult (pick.intent, Activity.RESULT_OK, result);
        idle ();
        assertEquals ("Fehler Terminanfrage. Bitte wiederholen.", ShadowToast.getTextOfLatestToast ());

        slots ().getView (2, null, list).findViewById (R.id.txvEntryTime).performLongClick ();
        pick = shadowOf (activity).getNextStartedActivityForResult ();
        request = Robolectric.buildActivity (Tesch_NewTerminActivity.class, pick.intent).setup ().get ();
        request.findViewById (R.id.newTermin_AbortBtn).performClick ();
        shadowOf (activity).receiveResult (pick.intent, shadowOf (request).getResultCode (), shadowOf (request).getResultIntent ());
        // After the aborted request, ivOpen is clicked and slot 2 must still be free, so a
        // canceled result books nothing.
        activity.findViewById (R.id.ivOpen).performClick ();
        idle ();
        assertEquals ("F R E I", slot (2).StateAsString ());
    }
}
