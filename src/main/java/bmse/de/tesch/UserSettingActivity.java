/*
 * Shows a preference screen from R.xml.usersettings. Its three text preferences display their
 * stored value as the summary and update it after each edit.
 */
package bmse.de.tesch;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class UserSettingActivity extends PreferenceActivity
{
    @Override
    public void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        addPreferencesFromResource (R.xml.usersettings);
        initTextPref ("prefUsername");
        initTextPref ("prefSendadress");
        initTextPref ("prefSalonAdress");
    }

    /**
     * A key with no matching preference is skipped and null is returned. The listener returns
     * true, so the edited value is accepted and saved after the summary is updated.
     */
    private EditTextPreference initTextPref (String key)
    {
        EditTextPreference pref = (EditTextPreference) findPreference (key);
        if (pref != null)
        {
            pref.setSummary (pref.getText ());
            pref.setOnPreferenceChangeListener (new Preference.OnPreferenceChangeListener ()
            {
                @Override
                public boolean onPreferenceChange (Preference preference, Object newValue)
                {
                    EditTextPreference p = (EditTextPreference) findPreference (key);
                    p.setSummary (newValue.toString ());
                    return true;
                }
            });
        }
        return pref;
    }

}
