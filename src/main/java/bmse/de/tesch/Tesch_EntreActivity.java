/*
 * Edit form for a user's data. It builds a UserClass from the starting intent's extras, fills one
 * text field per user value, and shows the customer number read-only. Save copies every field back
 * into the same object and returns its bundle with RESULT_OK. Abort returns RESULT_CANCELED with
 * an empty intent.
 */
package bmse.de.tesch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Tesch_EntreActivity extends Activity {

    TextView KdNr;
    EditText etNName;
    EditText etVName;
    EditText etBDay;
    EditText etPIN;
    EditText etStrasse;
    EditText etPLZ;
    EditText etOrt;
    EditText etEMail;
    EditText etHandy;
    EditText etFestNetz;

    UserClass user;

    Button btnSave;
    Button btnAbort;

    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tesch_entre);

        context = this;

        Bundle bundle = getIntent().getExtras();
        // The values the form starts with, and the UserId shown in KdNr, come from this object.
        user = new UserClass(bundle);

        etNName = findViewById(R.id.etNName);
        etNName.setText(user.NName);

        etVName = findViewById(R.id.etVName);
        etVName.setText(user.VName);

        etEMail = findViewById(R.id.etEMail);
        etEMail.setText(user.EMail);

        etPIN = findViewById(R.id.etPIN);
        etPIN.setText(user.PIN);

        etStrasse = findViewById(R.id.etStreet);
        etStrasse.setText(user.Strasse);

        etPLZ = findViewById(R.id.etPLZ);
        etPLZ.setText(user.PLZ);

        etOrt = findViewById(R.id.etOrt);
        etOrt.setText(user.Ort);

        etHandy = findViewById(R.id.etHandy);
        etHandy.setText(user.Handy);

        etFestNetz = findViewById(R.id.etFestNetz);
        etFestNetz.setText(user.FestNetz);

        etBDay = findViewById(R.id.etBDay);
        etBDay.setText(user.BDay);

        KdNr = findViewById(R.id.tvKdId);
        // UserId is only displayed and Save does not change it, so it goes back exactly as it came
        // in.
        KdNr.setText("KdNr: "+user.UserId);

        btnSave = findViewById(R.id.btnEntreSave);
        btnSave.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are copied into user before CreateBundleFromUser, so the returned
                // bundle holds the edited values; setResult must come before finish for the result
                // to reach the caller.
                Intent rtIntent = new Intent();
                //besetzen aller User Felder
                user.NName = etNName.getText().toString();
                user.VName = etVName.getText().toString();
                user.BDay = etBDay.getText().toString();
                user.PIN = etPIN.getText().toString();
                user.Strasse = etStrasse.getText().toString();
                user.PLZ = etPLZ.getText().toString();
                user.Ort = etOrt.getText().toString();
                user.EMail = etEMail.getText().toString();
                user.Handy = etHandy.getText().toString();
                user.FestNetz = etFestNetz.getText().toString();

                rtIntent.putExtras(user.CreateBundleFromUser());
                setResult(Activity.RESULT_OK,rtIntent);
                finish();
            }
        } );

        btnAbort = findViewById(R.id.btnEntreAbort);
        btnAbort.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result is set before onBackPressed, which finishes the activity by default,
                // so the caller sees RESULT_CANCELED.
                Intent returnIntent = new Intent();
                setResult(Activity.RESULT_CANCELED,returnIntent);
                onBackPressed();
            }
        } );


    }
}
