/*
 * Builds an about dialog from the app's own package info: the package name, the given app name,
 * and a version made of versionName, a dot and versionCode, so "1.2" and 7 give "1.2.7".
 */
package bmse.de.tesch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class DlgAbout {

    public static void showAbout(Context context, String AppName, int IconRessource){
        String msg = "";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),0);
            int versionNumber = pinfo.versionCode;
            String versionName = pinfo.versionName;
            String pkgName = pinfo.packageName;
            msg = "Package: " + pkgName + "\n" + "App: " + AppName + "\n" + "Version: " + versionName + "." + String.valueOf(versionNumber) + "\n(c) 2019 Jan Beispiel";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            msg = "Error Abfrage der Versions Informationen";
        }

        new AlertDialog.Builder(context)
                .setTitle(AppName)
                .setMessage(msg)
                .setIcon(IconRessource)
                .setPositiveButton("Ok", null)
                .show();
    }
}
