/*
 * Robolectric tests of the start screen against a SalonServer on a free local port. The server
 * address is written into the default preferences before the activity is built. The tests follow a
 * first start from the edit screen through registration to the day view, and check the settings
 * summary and the about dialog.
 */
package bmse.de.tesch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import salon.SalonServer;

/** The app's start, run against the salon's stand-in server: mvn -B -ntp test -Dtest=StartTest */
@RunWith (RobolectricTestRunner.class)
public class StartTest
{
    private HttpServer server;
    private String url;
    private SharedPreferences prefs;
    private Tesch_MainActivity main;

    @Before
    public void setUp () throws Exception
    {
        server = SalonServer.start (0);
        url = "http://127.0.0.1:" + server.getAddress ().getPort () + "/";
        // Background requests run at once on the calling thread; their results still wait until
        // the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor (Runnable::run);
        prefs = PreferenceManager.getDefaultSharedPreferences (RuntimeEnvironment.getApplication ());
        // commit() writes synchronously, so the address is in place before the activity reads its
        // preferences.
        prefs.edit ().putString ("prefSendadress", url).commit ();
        main = Robolectric.buildActivity (Tesch_MainActivity.class).setup ().get ();
    }

    @After
    public void tearDown ()
    {
        server.stop (0);
    }

    @Test
    public void firstStartRegistersTheCustomerThenOpensTheDayView ()
    {
        // A new user is expected to need editing, so the button opens the edit screen for a result
        // instead of the day view.
        main.findViewById (R.id.btnTermine).performClick ();
        ShadowActivity.IntentForResult edit = shadowOf (main).getNextStartedActivityForResult ();
        assertEquals (Tesch_EntreActivity.class.getName (), edit.intent.getComponent ().getClassName ());

        Tesch_EntreActivity entre = Robolectric.buildActivity (Tesch_EntreActivity.class, edit.intent).setup ().get ();
        ((EditText) entre.findViewById (R.id.etNName)).setText ("Muster");
        ((EditText) entre.findViewById (R.id.etVName)).setText ("Max");
        ((EditText) entre.findViewById (R.id.etEMail)).setText ("max@muster.de");
        entre.findViewById (R.id.btnEntreSave).performClick ();
        // Handing the saved result to the main activity makes it send AppUserRegister; idling then
        // delivers the reply.
        shadowOf (main).receiveResult (edit.intent, Activity.RESULT_OK, shadowOf (entre).getResultIntent ());
        shadowOf (Looper.getMainLooper ()).idle ();

        assertEquals ("Muster", prefs.getString ("prefNName", null));
        // SalonServer's register hands out ids starting at 1000, so the first customer of a fresh
        // server gets 1000. The reply is expected to be stored under prefNName and prefUserId.
        assertEquals ("1000", prefs.getString ("prefUserId", null));

        main.findViewById (R.id.btnTermine).performClick ();
        Intent day = shadowOf (main).getNextStartedActivity ();
        assertEquals (Tesch_TerminActivity.class.getName (), day.getComponent ().getClassName ());
        // Now that the user has an id, the same button goes straight to the day view, passing the
        // address from the preferences and the user's data as extras.
        assertEquals (url, day.getStringExtra ("Server"));
        assertEquals ("1000", day.getStringExtra ("UserId"));
        assertEquals ("max@muster.de", day.getStringExtra ("EMail"));
    }

    @Test
    public void settingsShowAndFollowTheServerAddress ()
    {
        main.findViewById (R.id.btnEinstellungen).performClick ();
        Intent settings = shadowOf (main).getNextStartedActivity ();
        UserSettingActivity activity = Robolectric.buildActivity (UserSettingActivity.class, settings).setup ().get ();

        EditTextPreference pref = (EditTextPreference) activity.findPreference ("prefSendadress");
        assertEquals (url, pref.getSummary ());
        // The listener is called directly with a new address, as the preference would call it on
        // an edit, and the summary is expected to follow.
        pref.getOnPreferenceChangeListener ().onPreferenceChange (pref, "http://127.0.0.1:9/");
        assertEquals ("http://127.0.0.1:9/", pref.getSummary ());
    }

    @Test
    public void aboutShowsNameAndVersion ()
    {
        main.findViewById (R.id.btnUeber).performClick ();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog ();
        String message = shadowOf (dialog).getMessage ().toString ();
        assertTrue (message, message.contains ("Package: bmse.de.tesch"));
        assertTrue (message, message.contains ("App: Salon Tesch"));
        assertTrue (message, message.contains ("Version: 1.0.1"));
    }
}
