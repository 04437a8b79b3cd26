/*
 * Provides static key=value string splitting, integer constants and a date-picker dialog. The
 * picker writes the chosen date into a caller's Calendar and then posts DOACTUALIZE to the
 * caller's Handler. It must be built with the three-argument constructor, because the dialog and
 * the callback use the stored fields.
 */
package bmse.de.tesch;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.DatePicker;

import java.util.Calendar;

public class Tesch_TerminHelper
{
    public Tesch_TerminHelper ()
    {
    }

    /**
     * Returns the text after the first "=", so "a=b=c" gives "b=c". With no "=", or with "=" at
     * index 0 as in "=x", the whole input is returned.
     */
    public static String StringValue (String text)
    {
        String rt = text;
        int i = text.indexOf ("=");
        if (i > 0)
            rt = text.substring (i + 1);
        return rt;
    }

    /**
     * Returns the text before the first "=", so "a=b=c" gives "a". Input with no key before "=" is
     * returned unchanged.
     */
    public static String StringKey (String text)
    {
        String rt = text;
        int i = text.indexOf ("=");
        if (i > 0)
            rt = text.substring (0, i);
        return rt;
    }

    // Konstanten für service
    public static final int SCHNEIDEN   = 1;
    public static final int WASCHEN     = 2;
    public static final int WELLRASUR   = 4;
    public static final int WASSER      = 8;
    public static final int AUGENBRAUE  = 8;
    public static final int NACKEN      = 16;
    public static final int BARTPFLEGE  = 32;

    public static final int ALCOHOL     = 1;
    public static final int BIER        = 2;
    public static final int KAFFEE      = 4;
    /**
     * Message code that StartDatePicker.onDateSet sends to tell the handler's owner that the
     * calendar changed.
     */
    public static final int DOACTUALIZE = 101;

    @SuppressLint("ValidFragment")
    public static class StartDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener
    {
        public Calendar lc;
        public Handler  h;

        public StartDatePicker ()
        {
        }

        public StartDatePicker (Context context, Calendar c, Handler uh)
        {
            ct = context;
            lc = c;
            h  = uh;
        }
        @Override
        public Dialog onCreateDialog (Bundle savedInstanceState)
        {
            // Seeds the dialog from the caller's calendar. Calendar.MONTH is zero-based, which
            // matches what DatePickerDialog expects.
            DatePickerDialog dlg = new DatePickerDialog
            (
                ct,
                this,
                lc.get (Calendar.YEAR),
                lc.get (Calendar.MONTH),
                lc.get (Calendar.DAY_OF_MONTH)
            );
            return dlg;
        }

        @Override
        public void onDateSet (DatePicker datePicker, int year, int month, int day)
        {
            // Sets the fields on the same Calendar object passed in, so the handler's receiver
            // reads the new date from its own reference.
            lc.set (Calendar.YEAR, year);
            lc.set (Calendar.MONTH, month);
            lc.set (Calendar.DAY_OF_MONTH, day);
            h.sendEmptyMessage (DOACTUALIZE);
        }
        public Context ct;
    }
}
