/*
 * Shows one day of salon appointment slots under a header with the date, opening hours, a door
 * icon and the current wait time. Swipes step the displayed date, though never before today, and a
 * long press or double tap opens a date picker that shares displayDate and mHandler. Any date
 * change, a tap on the door, and a timer that runs from onResume to onPause each send an
 * "AppBuisinessHours" request. Its reply is parsed by the shared callback ar into interval, wait
 * time, business times and booked treats, and SetHeader and FillTreatsList then rebuild the list.
 * Long-pressing a free slot opens the request screen, whose OK result is sent as
 * "AppTerminRequest", and that reply triggers another reload.
 */
package bmse.de.tesch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class Tesch_TerminActivity extends Activity
{
    /**
     * Rebuilt on every successful reload and handed to a new adapter each time.
     */
    private ArrayList<Termin> termine;
    /**
     * "dd.MM.yy" is the date form sent to the request screen and parsed back in onActivityResult,
     * so both ends must agree.
     */
    SimpleDateFormat sdf    = new SimpleDateFormat("dd.MM.yy", Locale.GERMAN);
    /**
     * Full time-and-date form used for the "Date" parameter of both server commands.
     */
    SimpleDateFormat fmt	= new SimpleDateFormat("HH:mm:ss:dd:MM:yyyy", Locale.GERMAN);
    private RelativeLayout header;
    private TextView HdrtvDate;
    private ImageView HdrIvdoorOpen;
    private TextView HdrTvoOpenTimes;
    private static final int DATE_ONLY	 = 1;
    private static final int PICK_TERMIN = 2;
    private static final int DOACTUALIZE = 101;
    private static final int NEWRESPONSE = 102;
    private Context context;
    private GregorianCalendar currentDate;
    private GregorianCalendar displayDate;
    /**
     * Incremented after each request, so every request gets its own id.
     */
    private int reqId = 10000;
    private UserClass user;
    private String serverAdress;
    private ListView liste;
    /**
     * Slot length in minutes as sent by the server; a value of 0 is replaced by 15 before slots
     * are built.
     */
    private int listIntervall;
    private int waitTime = 0;
    SalonBusinessTimes sbt = new SalonBusinessTimes();
    private Timer reloadtimer;
    private TextView tvWait;
    /**
     * Kept so the wait-time row can be restored after it is collapsed to height 0 for days other
     * than today.
     */
    private int svWaitHeight;

    /**
     * Each entry is {start, duration} in the same millisecond units that MilliSecOfDay returns, in
     * server order.
     */
    private List<int[]>treats;

    /**
     * Holds the activity only weakly, so queued messages do not keep a finished activity alive. It
     * runs reloads on the thread that created it rather than on the timer's thread.
     */
    private static class ThisActivityHandler extends Handler
    {
        private final WeakReference<Tesch_TerminActivity> mActivity;

        public ThisActivityHandler(Tesch_TerminActivity activity)
        {
            mActivity = new WeakReference<Tesch_TerminActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg)
        {
            Log.d("ThisActivityHandler", "handleMessage1");
            Tesch_TerminActivity activity = mActivity.get();
            switch(msg.what)
            {
                case DOACTUALIZE:
                    if (activity != null)
                    {
                        activity.GetOpenTimesFromServer();
                    }
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private final ThisActivityHandler mHandler = new ThisActivityHandler(this);

    OnSwipeTouchListener headerSwipeDate = new OnSwipeTouchListener(context)
    {
        public void onSwipeRight()
        {
            // Going back stops at today, compared by year and day of year.
            if (displayDate.get(Calendar.YEAR) * 1000 + displayDate.get(Calendar.DAY_OF_YEAR) > currentDate.get(Calendar.YEAR) * 1000 + currentDate.get(Calendar.DAY_OF_YEAR))
            {
                // The calendar is lenient, so setting day 0 rolls back a month. For example, day 1
                // minus 1 becomes the last day of the previous month.
                displayDate.set(Calendar.DAY_OF_MONTH, displayDate.get(Calendar.DAY_OF_MONTH)-1);
                GetOpenTimesFromServer();
            }
        }

        public void onSwipeLeft()
        {
            // Forward steps have no limit; month and year roll over the same way.
            displayDate.set(Calendar.DAY_OF_MONTH, displayDate.get(Calendar.DAY_OF_MONTH)+1);
            GetOpenTimesFromServer();
        }

        public void onSwipeLong()
        {
            DialogFragment dialogFragment = new Tesch_TerminHelper.StartDatePicker(context, displayDate, mHandler);
            dialogFragment.show(getFragmentManager(), "start_date_picker");
        }

        public void onDblTap()
        {
            DialogFragment dialogFragment = new Tesch_TerminHelper.StartDatePicker(context, displayDate, mHandler);
            dialogFragment.show(getFragmentManager(), "start_date_picker");
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("Tesch_TerminActivity", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tesch_termin);

        context = this;
        currentDate = new GregorianCalendar();
        displayDate = new GregorianCalendar();
        // A date picker that the framework restored, e.g. after a rotation, works on this screen.
        Tesch_TerminHelper.StartDatePicker picker = (Tesch_TerminHelper.StartDatePicker) getFragmentManager().findFragmentByTag("start_date_picker");
        if (picker != null)
        {
            // The restored picker still refers to the previous instance, so it is pointed at this
            // activity's context, calendar and handler.
            picker.ct = context;
            picker.lc = displayDate;
            picker.h  = mHandler;
        }

        Bundle bundle = this.getIntent().getExtras();
        // The launch intent must carry extras with "Server" and the user fields that UserClass
        // reads; without extras this line fails.
        serverAdress = bundle.getString("Server");
        user = new UserClass(bundle);

        tvWait = findViewById(R.id.txvWaitTime);
        tvWait.setText("");
        svWaitHeight = tvWait.getLayoutParams().height;

        header = findViewById(R.id.rl_termin_header);

        HdrtvDate = findViewById(R.id.txvHeaderDate);
        HdrTvoOpenTimes = findViewById(R.id.txvHeaderOpenFromTo);
        HdrTvoOpenTimes.setText("");
        HdrIvdoorOpen = findViewById(R.id.ivOpen);
        HdrIvdoorOpen.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                GetOpenTimesFromServer();
            }
        });

        termine = new ArrayList<Termin>();
        liste = findViewById(R.id.lvTermine);

        // The same long-click listener is also given to entries through the adapter, which is why
        // it filters on TextView.
        liste.setOnLongClickListener(TerminListener);

        header.setOnTouchListener(headerSwipeDate);
        HdrtvDate.setOnTouchListener(headerSwipeDate);
        HdrTvoOpenTimes.setOnTouchListener(headerSwipeDate);
    }

    /**
     * startFor doubles as the request code, and onActivityResult acts only on PICK_TERMIN. The
     * time is the slot's displayed text, passed in as "ToTime".
     */
    private void ShowNewTerminActivity(int startFor, String time)
    {
        Intent intent = new Intent(context, Tesch_NewTerminActivity.class);
        String Oktxt = "Termin anfordern";
        switch (startFor)
        {
            case DATE_ONLY:
                Oktxt = "Tag auswählen";
                break;
            case PICK_TERMIN:
                Oktxt = "Termin anfordern";
                break;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("Interval", listIntervall);
        bundle.putString("OkBtnText", Oktxt);
        bundle.putString("ToDay", sdf.format(displayDate.getTime()));
        bundle.putString("ToTime", time);

        intent.putExtras(bundle);
        startActivityForResult(intent, startFor);

        return;
    }

    /**
     * Clears the business times before sending, so a failed or empty reply leaves SetHeader with
     * no data for the day. The header shows the updating text until ar handles the reply.
     */
    private void GetOpenTimesFromServer()
    {
        Log.d("GetOpenTimesFromServer", "serverAdress=" + serverAdress);
        LinkedHashMap<String, String> Cmds = user.SetBaseCmds();
        String cmd = "AppBuisinessHours";
        Cmds.put("Cmd", cmd);
        Cmds.put("Date", fmt.format(displayDate.getTime()));
        sbt.Clear();
        HdrTvoOpenTimes.setText("aktualisiere....");

        new AsyncServerRequest(ar, context, null, serverAdress, Cmds, reqId++).execute(cmd);
    }

    private boolean SetHeader()
    {
        Log.d("SetHeader", "");
        TTimeStamp jetzt = new TTimeStamp();

        // The door counts as open only on today's date and strictly between Öffnen and Schliessen;
        // equal times count as closed.
        if (sbt.Day.DayNumber() == jetzt.DayNumber())
        {
            sbt.IsOpenNow = (jetzt.MilliSecOfDay() > sbt.Öffnen) && (jetzt.MilliSecOfDay() < sbt.Schliessen);
        }
        else
        {
            sbt.IsOpenNow = false;
            // A day number equal to TTimeStamp.DateDeltaToDelphi is shown as "Keine Verbindung"
            // with a grey header, and the method stops there.
            if (sbt.Day.DayNumber() == TTimeStamp.DateDeltaToDelphi)
            {
                tvWait.setText("");
                header.setBackgroundResource(R.drawable.gradient_gray_button);
                HdrIvdoorOpen.setImageDrawable(this.getResources().getDrawable(R.drawable.door_close_red));
                HdrtvDate.setText(TTimeStamp.LongIntDateToString(displayDate));
                HdrTvoOpenTimes.setText("Keine Verbindung");
                return false;
            }
        }
        HdrtvDate.setText(TTimeStamp.LongIntDateToString(displayDate));
        // Only today shows the wait-time row, colored green or red by OpenThisDay. Other days
        // collapse that row to height 0 and use a grey header.
        if ((displayDate.get(GregorianCalendar.YEAR) == currentDate.get(GregorianCalendar.YEAR)) && (displayDate.get(GregorianCalendar.DAY_OF_YEAR) == currentDate.get(GregorianCalendar.DAY_OF_YEAR)))
        {
            tvWait.setVisibility(View.VISIBLE);
            tvWait.getLayoutParams().height = svWaitHeight;
            if (waitTime > 0)
            {
                tvWait.setText("Wartezeit: " + waitTime + " min");
            }
            else
            {
                tvWait.setText("Wartezeit: keine");
            }
             if (sbt.OpenThisDay)
             {
                 header.setBackgroundResource(R.drawable.gradient_green_button);
             }
             else
             {
                 header.setBackgroundResource(R.drawable.gradient_red_button);
             }
        }
        else
        {
            tvWait.setVisibility(View.INVISIBLE);
            tvWait.getLayoutParams().height = 0;
            header.setBackgroundResource(R.drawable.gradient_gray_button);
        }

        if (sbt.IsOpenNow)
        {
            HdrIvdoorOpen.setImageDrawable(this.getResources().getDrawable(R.drawable.door_open_green));
        }
        else
        {
            HdrIvdoorOpen.setImageDrawable(this.getResources().getDrawable(R.drawable.door_close_red));
        }

        if (sbt.OpenThisDay)
        {
            HdrTvoOpenTimes.setText(TTimeStamp.LongIntToTime(sbt.Öffnen) + " - " + TTimeStamp.LongIntToTime(sbt.Schliessen));
        }
        else
        {
            HdrTvoOpenTimes.setText("Geschlossen");
        }
        return sbt.OpenThisDay;
    }

    private void FillDemoData(boolean isOpen)
    {
        int openHour = 10;
        int closeHour = 23;

        TTimeStamp build = new TTimeStamp();

        if (build.get(TTimeStamp.DAY_OF_YEAR) != currentDate.get(GregorianCalendar.DAY_OF_YEAR))
        {
            build.set(TTimeStamp.HOUR_OF_DAY, openHour);
            build.set(TTimeStamp.MINUTE, 0);
        }

        if (listIntervall == 0) listIntervall = 15;

        Termin.AdjustPastMinuteRange(build, listIntervall);

        termine.clear();
        if (!isOpen) return;
        for (int i=0; i<1000; i++)
        {
            if (build.get(TTimeStamp.HOUR_OF_DAY) < closeHour)
            {
                termine.add(new Termin(build, listIntervall, 0));

            }
            else
            {
                break;
            }
            build.setTimeInMillis(build.getTimeInMillis() + listIntervall * TTimeStamp.MSecsPerMinute);
        }
        return;
    }

    /**
     * Builds the day's slots from the current business times and treats, so sbt, listIntervall and
     * treats must already be set, as ar does before calling this.
     */
    private void FillTreatsList()
    {
        int state;
        TTimeStamp build = new TTimeStamp(new Date().getTime());

        // Today starts at the later of now and opening time; any other day starts at opening time.
        // Only build's time of day is compared against sbt from here on.
        if (build.DayNumber() == sbt.Day.DayNumber())
        {
            if (build.MilliSecOfDay() < sbt.Öffnen) build.AddMilliSeconds(sbt.Öffnen - build.MilliSecOfDay());
        }
        else
        {
            build.AddMilliSeconds(sbt.Öffnen - build.MilliSecOfDay());
        }

        // A zero interval would give zero-length slots, and the loop below would never advance.
        if (listIntervall == 0) listIntervall = 15;
        Termin.AdjustPastMinuteRange(build, listIntervall);

        termine.clear();

        // A closed day leaves the list empty.
        if (!sbt.OpenThisDay) return;

        int[] tr = new int[0];
        int treatidx = 0;
        if (treats.size() > 0)
        {
            tr = treats.get(treatidx);
        }
        // Treats that ended before the first slot, e.g. earlier today, mark no slot.
        while ((treatidx < treats.size()) && (tr[0] + tr[1] <= build.MilliSecOfDay()))
        {
            treatidx++;
            if (treatidx < treats.size()) tr = treats.get(treatidx);
        }
        // Treats are consumed in list order, so they must arrive sorted by start time.
        while (build.MilliSecOfDay() < sbt.Schliessen)
        {
            // check for treats
            int duration = listIntervall;
            state = 0;

            // A slot that has reached the next treat's start becomes occupied (state 2) and is
            // stretched to cover the treat. For example, a 50-minute treat at a 20-minute interval
            // gives (50/20 + 1) × 20 = 60 minutes.
            if ((treats.size() > 0) && (treatidx < treats.size()) && (build.MilliSecOfDay() >= tr[0]))
            {
                state = 2;
                int duration1 = tr[1]/TTimeStamp.MSecsPerMinute;
                if (duration1 > listIntervall)
                {
                    int entries = duration1/listIntervall;
                    duration = (entries+1)*listIntervall;
                }
                else
                {
                    duration = listIntervall;
                }

                treatidx++;
                if (treatidx < treats.size()) tr = treats.get(treatidx);
            }
            termine.add(new Termin(build, duration, state));
            // The next slot starts where this one ends, so an occupied slot moves every later slot
            // by its stretched length.
            build.AddMilliSeconds(duration * TTimeStamp.MSecsPerMinute);
        }
        return;
    }

    /**
     * A new Timer is made on each resume and cancelled in onPause. The first tick comes at the
     * next full minute; if MSecsPerSec is 1000 and SecsPerMin is 60, at second 42 that is 1000 ×
     * 18 = 18000 ms, then once per minute after that.
     */
    private void StartTimer()
    {
        reloadtimer = new Timer();
        int i;
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        // first reload at the start of the next full minute
        i = TTimeStamp.MSecsPerSec * (TTimeStamp.SecsPerMin - gregorianCalendar.get(Calendar.SECOND));
        reloadtimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // This runs on the timer thread, so the reload is posted to mHandler instead of
                // being called directly.
                mHandler.sendEmptyMessage(DOACTUALIZE);
            }
        }, i,  TTimeStamp.MSecsPerMinute);
        // Reloads at once, without waiting for the first tick.
        mHandler.sendEmptyMessage(DOACTUALIZE);
    }

    private void StopTimer()
    {
        if (reloadtimer != null)
        {
            reloadtimer.cancel();
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();
        Log.d(this.getClass().getName(), "onResume");
        StartTimer();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        StopTimer();
    }

    public AsyncServerRequest.AsyncResponse ar = new AsyncServerRequest.AsyncResponse()
    {
        @Override
        public void processFinish(String output)
        {
            Log.d("AsyncResponse", "processFinish [output=" + output + ",  ThreadId=" + Thread.currentThread().getId() + "]");
            // Replies are "command:payload", split at the first colon, so the payload itself may
            // contain colons.
            String  request = output.substring(0, output.indexOf(':'));
            String response = output.substring(output.indexOf(':')+1);


            if (request.equals("AppBuisinessHours"))
            {
                if (response.length() == 0)
                {
                    SetHeader();
                }
                else
                {
                    final String SEPARATOR = "/n";
                    // Fields are separated by the two characters slash and n, not by a newline.
                    // Index 1 is the interval, 2 the wait time, 3 the hex business times, and 4
                    // the treat count.
                    List<String> dataList = new ArrayList<String>(Arrays.asList(response.split(SEPARATOR)));
                    if (dataList.size() < 5)
                    {
                        SetHeader();
                    }
                    else
                    {
                        String temp;
                        int countTreats = 0;

                        temp = Tesch_TerminHelper.StringValue(dataList.get(1));
                        // Milliseconds to minutes; for example, 1200000 / 60000 gives 20 if
                        // MSecsPerMinute is 60000.
                        listIntervall = Integer.parseInt(temp) / TTimeStamp.MSecsPerMinute;

                        temp = Tesch_TerminHelper.StringValue(dataList.get(2));
                        waitTime = Integer.parseInt(temp) / TTimeStamp.MSecsPerMinute;

                        // Line 4 holds the treat count and lines 5 onward one "start;duration"
                        // entry each.
                        countTreats = Integer.parseInt(Tesch_TerminHelper.StringValue(dataList.get(4)));
                        treats = new ArrayList<int[]>();
                        if (countTreats > 0)
                        {
                            for (int t = 0; t < countTreats; t++ )
                            {
                                String[] sa = dataList.get(t+5).split(";");
                                int start  = Integer.parseInt(sa[0]);
                                int dauer  = Integer.parseInt(sa[1]);
                                int[] entry = new int[] {start, dauer};
                                treats.add(entry);
                            }
                        }

                        // Set before SetHeader and FillTreatsList because both read the opening
                        // and closing times from sbt.
                        sbt.SetFromHexString(dataList.get(3));

                        SetHeader();

                        FillTreatsList();
                        TerminAdapter adapter = new TerminAdapter(context, R.layout.termin_entry, termine, TerminListener);
                        liste.setAdapter(adapter);
                    }
                }
            }

            // An empty reply means the request failed. Either way the day is reloaded to show the
            // current state.
            if (request.equals("AppTerminRequest"))
            {
                if (response.length() == 0)
                {
                    Toast.makeText(Tesch_TerminActivity.this, "Fehler Terminanfrage. Bitte wiederholen.", Toast.LENGTH_LONG).show();
                }
                GetOpenTimesFromServer();
            }
        }
    };

    /**
     * Status is passed through as given; onActivityResult sends 1 for a new request.
     */
    private void SendUserTerminRequest(Date date, int Treats, int Drinks, int Status)
    {
        Log.d(this.getClass().getName(), "SendUserTerminRequest");
        String cmd = "AppTerminRequest";
        LinkedHashMap<String, String> Cmds = user.SetBaseCmds();
        Cmds.put("Cmd", cmd);
        Cmds.put("Date", fmt.format(date));
        Cmds.put("Treats", String.valueOf(Treats));
        Cmds.put("Drinks", String.valueOf(Drinks));
        Cmds.put("Status", String.valueOf(Status));

        new AsyncServerRequest(ar, context, null, serverAdress, Cmds, reqId++).execute(cmd);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(this.getClass().getName(), "onActivityResult");
        // Only accepted results from the slot picker are sent; cancels and DATE_ONLY results are
        // ignored.
        if (requestCode == PICK_TERMIN && resultCode == RESULT_OK)
        {
            Bundle bundle = data.getExtras();
            String zeit;
            Date dateObject = new Date();
            SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy", Locale.GERMANY);
            try
            {
                dateObject = formatter.parse(bundle.getString("Datum"));
                zeit = bundle.getString("Zeit");
                // The time comes from "HH:mm", for example "09:40" gives hour 9 and minute 40. If
                // parsing the date fails, the current date and time are sent unchanged.
                dateObject.setHours(Integer.parseInt(zeit.substring(0,2)));
                dateObject.setMinutes(Integer.parseInt(zeit.substring(3,5)));
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            int TreatBits = bundle.getInt("Treats");
            int DrinkBits = bundle.getInt("Drinks");
            int PENDING = 1;
            SendUserTerminRequest(dateObject, TreatBits, DrinkBits, PENDING);
        }
    }

    /**
     * Reads the slot's state from the holder tagged on the entry's parent layout, and only a free
     * slot (state 0) opens the request screen. It returns false so the long click is not marked as
     * consumed.
     */
    private View.OnLongClickListener TerminListener = new View.OnLongClickListener()
    {
        @Override
        public boolean onLongClick(View v)
        {
            // Also set on the list itself, which is no entry's text.
            if (!(v instanceof TextView)) return false;
            TextView tv = (TextView) v;
            RelativeLayout rl = (RelativeLayout) tv.getParent();
            TerminAdapter.TerminHolder holder = (TerminAdapter.TerminHolder) rl.getTag();
            TextView txtTime = rl.findViewById(R.id.txvEntryTime);

            if (holder.State == 0)
            {
                ShowNewTerminActivity(PICK_TERMIN, txtTime.getText().toString());
            }
            return false;
        }
    };
}
