/*
 * Robolectric tests of the customer edit screen. The screen is opened with a prefilled user
 * bundle, and the tests check what it shows and what it hands back on save and on abort.
 */
package bmse.de.tesch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith (RobolectricTestRunner.class)
public class CustomerDataTest
{
    private Tesch_EntreActivity open ()
    {
        // Only these fields are set; the save test later expects the untouched VName and UserId to
        // come back unchanged.
        UserClass user = new UserClass (new Bundle ());
        user.NName = "Muster";
        user.VName = "Max";
        user.EMail = "max@muster.de";
        user.Ort = "Köln";
        user.UserId = "1004";
        Intent intent = new Intent (RuntimeEnvironment.getApplication (), Tesch_EntreActivity.class);
        intent.putExtras (user.CreateBundleFromUser ());
        // setup() takes the activity through create, start and resume, so the fields are filled
        // before the asserts run.
        return Robolectric.buildActivity (Tesch_EntreActivity.class, intent).setup ().get ();
    }

    @Test
    public void editedUserComesBackOnSave ()
    {
        Tesch_EntreActivity activity = open ();
        assertEquals ("Muster", ((EditText) activity.findViewById (R.id.etNName)).getText ().toString ());
        assertEquals ("Köln", ((EditText) activity.findViewById (R.id.etOrt)).getText ().toString ());
        assertEquals ("KdNr: 1004", ((TextView) activity.findViewById (R.id.tvKdId)).getText ().toString ());

        ((EditText) activity.findViewById (R.id.etStreet)).setText ("Hauptstr. 1");
        ((EditText) activity.findViewById (R.id.etHandy)).setText ("0171 555");
        // Saving must finish with RESULT_OK and extras that rebuild a full UserClass: edited
        // fields carry the new text, and the rest keep what open() passed in.
        activity.findViewById (R.id.btnEntreSave).performClick ();

        ShadowActivity shadow = shadowOf (activity);
        assertEquals (Activity.RESULT_OK, shadow.getResultCode ());
        UserClass edited = new UserClass (shadow.getResultIntent ().getExtras ());
        assertEquals ("Hauptstr. 1", edited.Strasse);
        assertEquals ("0171 555", edited.Handy);
        assertEquals ("Max", edited.VName);
        assertEquals ("1004", edited.UserId);
    }

    @Test
    public void abortReturnsCanceled ()
    {
        Tesch_EntreActivity activity = open ();
        activity.findViewById (R.id.btnEntreAbort).performClick ();
        // Abort must report RESULT_CANCELED, which Tesch_MainActivity's onActivityResult ignores.
        assertEquals (Activity.RESULT_CANCELED, shadowOf (activity).getResultCode ());
    }
}
