/*
 * Lets the user pick a time, date, treatments and drinks for an appointment request and hands them
 * back to the screen that started it. onCreate reads the interval, OK-button text, date and
 * "HH:mm" time from the launch extras. It narrows the minute spinner to interval steps before
 * preselecting the time, because the preselected minute is a step index. OK returns the date text,
 * the time rebuilt from hour and step, and two checkbox sums as RESULT_OK. Abort returns
 * RESULT_CANCELED with no data.
 */
package bmse.de.tesch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Tesch_NewTerminActivity extends Activity
{
    TimePicker picker;
    SimpleDateFormat fmt	= new SimpleDateFormat("HH:mm", Locale.GERMAN);
    /**
     * Minutes per spinner step; replaced by the "Interval" extra, and forced to 1 if the spinner
     * cannot be narrowed.
     */
    private int timeIntervall = 20;
    private String textForOkBtn = "Termin anfordern";
    private String Datum = "";
    private String Zeit = "";
    Button OkBtn;
    Button AbortBtn;
    EditText etNewDate;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_termin);
        context = this;

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
            // The extras are expected to carry all four keys; Zeit must be "HH:mm" because it is
            // cut by fixed positions below.
            timeIntervall = bundle.getInt("Interval");
            textForOkBtn  = bundle.getString("OkBtnText");
            Datum  = bundle.getString("ToDay");
            Zeit  = bundle.getString("ToTime");
        }

        OkBtn = findViewById(R.id.newTermin_OkBtn);
        OkBtn.setText(textForOkBtn);
        OkBtn.setOnClickListener(okBtnListener);

        AbortBtn = findViewById(R.id.newTermin_AbortBtn);
        AbortBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent rtIntent = new Intent();
                Tesch_NewTerminActivity.this.setResult(Activity.RESULT_CANCELED, rtIntent);
                Tesch_NewTerminActivity.this.finish();
            }
        });

        picker = findViewById(R.id.tpZeit);
        picker.setIs24HourView(DateFormat.is24HourFormat(this));
        // Must run before the minute is preselected, since it may reset timeIntervall to 1 and
        // that value is the divisor used for the step index.
        SetTimeIntervall(timeIntervall);
        picker.setCurrentHour(Integer.parseInt(Zeit.substring(0, 2)));
        // Characters 3–4 are the minute. For example, "14:45" at a 20-minute interval gives index
        // 45/20 = 2, so the spinner shows 40; minutes between steps round down.
        int minute = Integer.parseInt(Zeit.substring(3, 5));
        // the minute spinner shows interval steps, so it takes the step index
        int idx = minute / timeIntervall;
        picker.setCurrentMinute(idx);

        etNewDate = findViewById(R.id.etNewTerminDatum);
        etNewDate.setText(Datum);

        etNewDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            }
        });
    }

    private View.OnClickListener okBtnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent rtIntent = new Intent();
            Bundle bundle = new Bundle();

            // The date is returned exactly as it appears in the field, so the caller must parse
            // the same format it passed in as "ToDay".
            bundle.putString("Datum", etNewDate.getText().toString());
            // The minute spinner holds a step index, so it is multiplied back into minutes, e.g.
            // index 2 at a 20-minute interval gives 40.
            bundle.putString("Zeit",String.format("%02d:%02d", picker.getCurrentHour(), picker.getCurrentMinute() * timeIntervall));

            // Selections travel as two ints built from helper constants rather than one flag per
            // box.
            bundle.putInt("Treats", TreatBits());
            bundle.putInt("Drinks", DrinkBits());

            rtIntent.putExtras(bundle);
            Tesch_NewTerminActivity.this.setResult(Activity.RESULT_OK, rtIntent);
            Tesch_NewTerminActivity.this.finish();
        }
    };

    /**
     * Swaps the minute spinner's range for interval steps, reached by reflection through the
     * platform's internal id "minute". If that fails the spinner keeps 0..59, so the interval
     * becomes one minute and its value stays the minute.
     */
    private void SetTimeIntervall(int intervall)
    {
        try
        {
            Field mMinuteField;
            mMinuteField = Class.forName("com.android.internal.R$id").getField("minute");
            NumberPicker mMinuteSpinner;
            mMinuteSpinner = picker.findViewById(mMinuteField.getInt(null));
            mMinuteSpinner.setMinValue(0);
            // One index per step, 0 through MinsPerHour/intervall − 1; if MinsPerHour is 60, a
            // 20-minute interval gives indices 0..2.
            mMinuteSpinner.setMaxValue(TTimeStamp.MinsPerHour/intervall - 1);
            List<String> displayedValues = new ArrayList<String>();

            // Builds one zero-padded label per step, for example "00", "20", "40" when stepping by
            // 20 through 60 minutes, so label i matches index i.
            for (int i = 0; i < TTimeStamp.MinsPerHour; i+=intervall)
            {
                displayedValues.add(String.format("%02d", i));
            }

            mMinuteSpinner.setDisplayedValues(displayedValues.toArray(new String[]{}));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            timeIntervall = 1;
        }
    }

    /**
     * Adds the helper constant for each checked treatment box, so each box adds at most once and
     * the result is 0 when none is checked.
     */
    private int TreatBits()
    {
        int rt = 0;
        if (((CheckBox)findViewById(R.id.chbSchneiden)).isChecked()) rt += Tesch_TerminHelper.SCHNEIDEN;
        if (((CheckBox)findViewById(R.id.chbWaschen)).isChecked()) rt += Tesch_TerminHelper.WASCHEN;
        if (((CheckBox)findViewById(R.id.chbRasieren)).isChecked()) rt += Tesch_TerminHelper.WELLRASUR;
        if (((CheckBox)findViewById(R.id.chbAugenbraue)).isChecked()) rt += Tesch_TerminHelper.AUGENBRAUE;
        if (((CheckBox)findViewById(R.id.chbNacken)).isChecked()) rt += Tesch_TerminHelper.NACKEN;
        if (((CheckBox)findViewById(R.id.chbBartPflege)).isChecked()) rt += Tesch_TerminHelper.BARTPFLEGE;
        return rt;
    }

    /**
     * Same scheme as TreatBits, using the four drink boxes and their helper constants.
     */
    private int DrinkBits()
    {
        int rt = 0;
        if (((CheckBox)findViewById(R.id.chbAlcohol)).isChecked()) rt += Tesch_TerminHelper.ALCOHOL;
        if (((CheckBox)findViewById(R.id.chbBier)).isChecked()) rt += Tesch_TerminHelper.BIER;
        if (((CheckBox)findViewById(R.id.chbKaffee)).isChecked()) rt += Tesch_TerminHelper.KAFFEE;
        if (((CheckBox)findViewById(R.id.chbWasser)).isChecked()) rt += Tesch_TerminHelper.WASSER;
        return rt;
    }
}
