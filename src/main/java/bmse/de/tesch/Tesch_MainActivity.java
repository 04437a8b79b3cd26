/*
 * Start screen that holds one UserClass, read from the default preferences, and routes the
 * customer from there. The day view receives the user's data plus the server address stored under
 * "prefSendadress". The edit screen is opened for a result, and a saved edit can trigger a
 * registration request whose answer is written back to the preferences. The day view is reached
 * only once NeedEditing returns false; until then the Termine button opens the edit screen
 * instead.
 */
package bmse.de.tesch;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.LinkedHashMap;

/**
 * Start screen: opens the day view, the customer's data and the settings, and registers a new
 * customer with the salon's server once his data is saved.
 */
public class Tesch_MainActivity extends Activity
{
    /**
     * Request code for the edit screen; onActivityResult ignores results that come back under any
     * other code.
     */
    private static final int EDIT_USER = 1;

    private SharedPreferences pref;
    private UserClass user;

    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_tesch_main);

        pref = PreferenceManager.getDefaultSharedPreferences (this);
        user = new UserClass (pref);

        findViewById (R.id.btnTermine).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                if (user.NeedEditing ())
                {
                    EditUser ();
                    return;
                }
                Intent intent = new Intent (Tesch_MainActivity.this, Tesch_TerminActivity.class);
                intent.putExtras (user.CreateBundleFromUser ());
                // An unset address is passed on as an empty string.
                intent.putExtra ("Server", pref.getString ("prefSendadress", ""));
                startActivity (intent);
            }
        });

        findViewById (R.id.btnMeineDaten).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                EditUser ();
            }
        });

        findViewById (R.id.btnEinstellungen).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                startActivity (new Intent (Tesch_MainActivity.this, UserSettingActivity.class));
            }
        });

        findViewById (R.id.btnUeber).setOnClickListener (new View.OnClickListener ()
        {
            @Override
            public void onClick (View v)
            {
                DlgAbout.showAbout (Tesch_MainActivity.this, getString (R.string.app_name), R.drawable.ic_launcher);
            }
        });
    }

    private void EditUser ()
    {
        Intent intent = new Intent (this, Tesch_EntreActivity.class);
        intent.putExtras (user.CreateBundleFromUser ());
        startActivityForResult (intent, EDIT_USER);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        if (requestCode != EDIT_USER || resultCode != RESULT_OK)
            return;
        user.SetDataFromBundle (data.getExtras ());
        // Registration is sent only while the id is "-1"; for any other id this method sends
        // nothing.
        if (user.UserId.equals ("-1"))
        {
            LinkedHashMap<String, String> cmds = user.SetBaseCmds ();
            cmds.put ("Cmd", "AppUserRegister");
            cmds.put ("UserData", user.SetToServerString ());
            new AsyncServerRequest (registered, pref.getString ("prefSendadress", ""), cmds, EDIT_USER).execute ("AppUserRegister");
        }
    }

    private AsyncServerRequest.AsyncResponse registered = new AsyncServerRequest.AsyncResponse ()
    {
        @Override
        public void processFinish (String output)
        {
            // Takes what follows the first colon. If there is no colon, indexOf gives -1 and the
            // whole output is kept. An empty body leaves the user and the preferences untouched.
            String body = output.substring (output.indexOf (':') + 1);
            if (body.length () > 0)
            {
                user.GetFromServerString (body);
                user.StoreToPreferences ();
            }
        }
    };
}
