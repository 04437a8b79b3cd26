/*
 * Sends one form-encoded POST and returns the whole reply body as a string, so callers only check
 * for an empty result and never handle exceptions. Parameters are encoded in the map's insertion
 * order and written as the request body. The reply is read only after a 200 status.
 */
package bmse.de.tesch;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * POSTs form fields to the salon's server and returns the reply body; on any failure the reply is
 * "", which the callers read as no connection or a failed request.
 */
public class HTTP_IO_HelpClass
{
    public static String performPostCall (String requestURL, LinkedHashMap<String, String> postDataParams)
    {
        try
        {
            StringBuilder data = new StringBuilder ();
            // Pairs are joined in insertion order: Cmd=AppUserRegister plus UserData "a b" gives
            // Cmd=AppUserRegister&UserData=a+b. A null key or value makes the encoder throw, which
            // also ends in "".
            for (Map.Entry<String, String> entry : postDataParams.entrySet ())
            {
                if (data.length () > 0)
                    data.append ('&');
                data.append (URLEncoder.encode (entry.getKey (), "UTF-8")).append ('=');
                data.append (URLEncoder.encode (entry.getValue (), "UTF-8"));
            }

            HttpURLConnection conn = (HttpURLConnection) new URL (requestURL).openConnection ();
            conn.setConnectTimeout (15000);
            conn.setReadTimeout (15000);
            conn.setRequestMethod ("POST");
            conn.setRequestProperty ("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setDoOutput (true);
            OutputStream os = conn.getOutputStream ();
            os.write (data.toString ().getBytes ("UTF-8"));
            os.close ();

            // Any other status, including other 2xx codes, counts as a failure.
            if (conn.getResponseCode () != HttpURLConnection.HTTP_OK)
                return "";
            InputStream is = conn.getInputStream ();
            ByteArrayOutputStream body = new ByteArrayOutputStream ();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = is.read (buffer)) > 0)
                body.write (buffer, 0, n);
            is.close ();
            // All bytes are collected first and decoded once, so a UTF-8 character split between
            // two reads stays whole.
            return body.toString ("UTF-8");
        }
        catch (Exception e)
        {
            e.printStackTrace ();
            return "";
        }
    }
}
