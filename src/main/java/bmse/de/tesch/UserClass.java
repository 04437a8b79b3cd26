/*
 * Holds one user's profile as public string fields and moves it between SharedPreferences, a
 * Bundle, a line-based server text and a map of identification entries. The preferences
 * constructor starts from the field defaults and overwrites them with any stored values. The
 * Bundle constructor attaches no preferences, so both StoreToPreferences and LoadFromPreferences
 * return at once. NeedEditing reports whether the minimum profile is still incomplete.
 */
package bmse.de.tesch;

import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.LinkedHashMap;

public class UserClass
{
    public UserClass (SharedPreferences p_pref)
    {
        FPref = p_pref;
        LoadFromPreferences ();
    }
    public UserClass (Bundle p_bnd)
    {
        FPref = null;
        SetDataFromBundle (p_bnd);
    }


    /**
     * Builds entries in insertion order. The token joins the id and NName, so UserId "7" and NName
     * "Muster" give "[7] Muster".
     */
    public LinkedHashMap<String, String> SetBaseCmds ()
    {
        LinkedHashMap <String, String> rtn = new LinkedHashMap<String, String> ();
        rtn.put ("Ident_User",      NName);
        rtn.put ("Ident_UserId",    UserId);
        rtn.put ("SecurityToken",   "[" + UserId + "] " + NName);
        return rtn;
    }

    /**
     * Restores the same values as the field initializers. It does not write to preferences, so
     * StoreToPreferences must be called to persist the reset.
     */
    public void ResetData ()
    {
        NName       = "";
        VName       = "";
        BDay        = "";
        PIN         = "0000";
        Strasse     = "";
        PLZ         = "";
        Ort         = "";
        EMail       = "";
        Handy       = "";
        FestNetz    = "";
        UserId      = "-1";
    }

    /**
     * Writes each field under its "pref"-prefixed key, with a separate asynchronous apply for each
     * key.
     */
    public void StoreToPreferences ()
    {
        if (FPref == null)
            return;
        FPref.edit ().putString ("prefNName",     NName).apply ();
        FPref.edit ().putString ("prefVName",     VName).apply ();
        FPref.edit ().putString ("prefBDay",      BDay).apply ();
        FPref.edit ().putString ("prefPIN",       PIN).apply ();
        FPref.edit ().putString ("prefStrasse",   Strasse).apply ();
        FPref.edit ().putString ("prefPLZ",       PLZ).apply ();
        FPref.edit ().putString ("prefOrt",       Ort).apply ();
        FPref.edit ().putString ("prefEMail",     EMail).apply ();
        FPref.edit ().putString ("prefHandy",     Handy).apply ();
        FPref.edit ().putString ("prefFestNetz",  FestNetz).apply ();
        // UserId is public and may have been set to null elsewhere. It is replaced by "-1", the
        // value NeedEditing treats as incomplete, before it is saved.
        if (UserId == null)
            UserId = "-1";
        FPref.edit ().putString ("prefUserId",    UserId).apply ();
    }

    /**
     * The current field values serve as defaults, so keys missing from storage keep their
     * initializer values. For example, an empty store leaves PIN at "0000".
     */
    private void LoadFromPreferences ()
    {
        if (FPref == null)
            return;
        NName       = FPref.getString ("prefNName",     NName);
        VName       = FPref.getString ("prefVName",     VName);
        BDay        = FPref.getString ("prefBDay",      BDay);
        PIN         = FPref.getString ("prefPIN",       PIN);
        Strasse     = FPref.getString ("prefStrasse",   Strasse);
        PLZ         = FPref.getString ("prefPLZ",       PLZ);
        Ort         = FPref.getString ("prefOrt",       Ort);
        EMail       = FPref.getString ("prefEMail",     EMail);
        Handy       = FPref.getString ("prefHandy",     Handy);
        FestNetz    = FPref.getString ("prefFestNetz",  FestNetz);
        UserId      = FPref.getString ("prefUserId",    UserId);
    }

    /**
     * Produces eleven newline-terminated lines in a fixed field order, with UserId tenth and PIN
     * last.
     */
    public String SetToServerString ()
    {
        return  NName + "\n" +
                VName + "\n" +
                BDay + "\n" +
                Strasse + "\n" +
                PLZ + "\n" +
                Ort + "\n" +
                EMail + "\n" +
                Handy + "\n" +
                FestNetz + "\n" +
                UserId + "\n" +
                PIN + "\n";
    }

    /**
     * Splits on commas and assigns by position in the same field order that SetToServerString
     * uses. It does this only when there are at least eleven parts, and extra parts are ignored.
     * Shorter input leaves every field unchanged. Java's split drops trailing empty strings, so
     * input that ends in empty fields can fall below eleven parts.
     */
    public void GetFromServerString (String p_intxt)
    {
        String[] entries = p_intxt.split (",");
        if (entries.length >= 11)
        {
            NName       = entries[0];
            VName       = entries[1];
            BDay        = entries[2];
            Strasse     = entries[3];
            PLZ         = entries[4];
            Ort         = entries[5];
            EMail       = entries[6];
            Handy       = entries[7];
            FestNetz    = entries[8];
            UserId      = entries[9];
            PIN         = entries[10];
        }

    }

    /**
     * Uses the field names as keys, without the "pref" prefix. SetDataFromBundle reads the same
     * keys.
     */
    public Bundle CreateBundleFromUser ()
    {
        Bundle bnd = new Bundle ();
        bnd.putString ("NName",     NName);
        bnd.putString ("VName",     VName);
        bnd.putString ("EMail",     EMail);
        bnd.putString ("Strasse",   Strasse);
        bnd.putString ("PLZ",       PLZ);
        bnd.putString ("Ort",       Ort);
        bnd.putString ("Handy",     Handy);
        bnd.putString ("FestNetz",  FestNetz);
        bnd.putString ("BDay",      BDay);
        bnd.putString ("PIN",       PIN);
        bnd.putString ("UserId",    UserId);
        return bnd;
    }

    /**
     * Keys that are absent keep their current values. The final StoreToPreferences persists only
     * when preferences are attached, so an instance built from a Bundle never saves.
     */
    public void SetDataFromBundle (Bundle bnd)
    {
        NName       = bnd.getString ("NName",       NName);
        VName       = bnd.getString ("VName",       VName);
        EMail       = bnd.getString ("EMail",       EMail);
        Strasse     = bnd.getString ("Strasse",     Strasse);
        PLZ         = bnd.getString ("PLZ",         PLZ);
        Ort         = bnd.getString ("Ort",         Ort);
        Handy       = bnd.getString ("Handy",       Handy);
        FestNetz    = bnd.getString ("FestNetz",    FestNetz);
        BDay        = bnd.getString ("BDay",        BDay);
        PIN         = bnd.getString ("PIN",         PIN);
        UserId      = bnd.getString ("UserId",      UserId);
        StoreToPreferences ();
    }

    /**
     * Returns true while NName, VName or EMail is empty or UserId is still "-1". A null in any of
     * these fields throws NullPointerException here.
     */
    public boolean NeedEditing()
    {
        return NName.length() == 0 || VName.length() == 0 || EMail.length() == 0 || UserId.equals("-1");
    }

    /**
     * Null when the instance was built from a Bundle. Every method that touches preferences checks
     * this first.
     */
    private SharedPreferences FPref = null;

    public String NName     = "";
    public String VName     = "";
    public String BDay 		= "";
    public String PIN		= "0000";
    public String Strasse	= "";
    public String PLZ		= "";
    public String Ort	    = "";
    public String EMail		= "";
    public String Handy		= "";
    public String FestNetz	= "";
    public String UserId    = "-1";
}
