/*
 * Stand-in for the salon's server, which is not part of this project and can't be had here: a
 * small working replacement that answers the app's requests from what it holds in memory (a
 * weekly opening plan, the booked appointments and the registered customers).
 * Start: java stubs/salon/SalonServer.java [port]   (listens on 127.0.0.1, port 8080 by default)
 */
package salon;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SalonServer implements HttpHandler
{
    private static final int DATE_DELTA_TO_DELPHI = 693594 + 25569;
    private static final int SLOT_MS = 20 * 60000;
    private static final String SEPARATOR = "/n";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern ("HH:mm:ss:dd:MM:yyyy");

    /** booked appointments: start -> duration in ms */
    private final TreeMap<LocalDateTime, Integer> bookings = new TreeMap<> ();
    private int nextUserId = 1000;

    public static HttpServer start (int port) throws IOException
    {
        HttpServer server = HttpServer.create (new InetSocketAddress (InetAddress.getLoopbackAddress (), port), 0);
        server.createContext ("/", new SalonServer ());
        server.start ();
        return server;
    }

    public static void main (String[] args) throws IOException
    {
        HttpServer server = start (args.length > 0 ? Integer.parseInt (args[0]) : 8080);
        System.out.println ("SalonServer: http://127.0.0.1:" + server.getAddress ().getPort () + "/");
    }

    /** opening and closing time of a day, or null when the salon is closed */
    private static LocalTime[] openingHours (LocalDate day)
    {
        if (day.getDayOfWeek () == DayOfWeek.SUNDAY)
            return null;
        LocalTime close = day.getDayOfWeek () == DayOfWeek.SATURDAY ? LocalTime.of (14, 0) : LocalTime.of (18, 0);
        return new LocalTime[] {LocalTime.of (9, 0), close};
    }

    @Override
    public synchronized void handle (HttpExchange exchange) throws IOException
    {
        Map<String, String> form = new HashMap<> ();
        for (String pair : new String (exchange.getRequestBody ().readAllBytes (), StandardCharsets.UTF_8).split ("&"))
        {
            int i = pair.indexOf ('=');
            if (i > 0)
                form.put (URLDecoder.decode (pair.substring (0, i), StandardCharsets.UTF_8), URLDecoder.decode (pair.substring (i + 1), StandardCharsets.UTF_8));
        }
        String reply;
        try
        {
            reply = answer (form);
        }
        catch (RuntimeException e)
        {
            reply = "";
        }
        byte[] body = reply.getBytes (StandardCharsets.UTF_8);
        exchange.sendResponseHeaders (200, body.length == 0 ? -1 : body.length);
        try (OutputStream os = exchange.getResponseBody ())
        {
            os.write (body);
        }
    }

    private String answer (Map<String, String> form)
    {
        String cmd = form.getOrDefault ("Cmd", "");
        switch (cmd)
        {
            case "AppBuisinessHours":
                return businessHours (LocalDateTime.parse (form.get ("Date"), DATE).toLocalDate ());
            case "AppTerminRequest":
                return book (LocalDateTime.parse (form.get ("Date"), DATE)) ? "OK" : "";
            case "AppUserRegister":
                return register (form.get ("UserData"));
            default:
                return "";
        }
    }

    private String businessHours (LocalDate day)
    {
        LocalTime[] hours = openingHours (day);
        Map<LocalDateTime, Integer> booked = bookings.subMap (day.atStartOfDay (), day.plusDays (1).atStartOfDay ());

        long waitTime = 0;
        LocalDateTime now = LocalDateTime.now ();
        for (Map.Entry<LocalDateTime, Integer> b : booked.entrySet ())
        {
            LocalDateTime end = b.getKey ().plus (Duration.ofMillis (b.getValue ()));
            if (!now.isBefore (b.getKey ()) && now.isBefore (end))
                waitTime = Duration.between (now, end).toMillis ();
        }

        StringBuilder record = new StringBuilder ();
        hexInt (record, 0);
        hexInt (record, (int) day.toEpochDay () + DATE_DELTA_TO_DELPHI);
        hexInt (record, hours == null ? 0 : hours[0].toSecondOfDay () * 1000);
        hexInt (record, hours == null ? 0 : hours[1].toSecondOfDay () * 1000);
        record.append (String.format ("%02x%02x%02x", 0, hours == null ? 0 : 1, day.getDayOfWeek ().getValue () % 7 + 1));

        StringBuilder reply = new StringBuilder ("AppBuisinessHours");
        reply.append (SEPARATOR).append ("Interval=").append (SLOT_MS);
        reply.append (SEPARATOR).append ("WaitTime=").append (waitTime);
        reply.append (SEPARATOR).append (record);
        reply.append (SEPARATOR).append ("Treats=").append (booked.size ());
        for (Map.Entry<LocalDateTime, Integer> b : booked.entrySet ())
            reply.append (SEPARATOR).append (b.getKey ().toLocalTime ().toSecondOfDay () * 1000).append (';').append (b.getValue ());
        return reply.toString ();
    }

    /** little-endian, two hex digits a byte */
    private static void hexInt (StringBuilder sb, int value)
    {
        for (int i = 0; i < 4; i++)
            sb.append (String.format ("%02x", (value >> (8 * i)) & 0xff));
    }

    private boolean book (LocalDateTime start)
    {
        LocalDate day = start.toLocalDate ();
        LocalTime[] hours = openingHours (day);
        LocalDateTime end = start.plus (Duration.ofMillis (SLOT_MS));
        if (hours == null || start.isBefore (day.atTime (hours[0])) || end.isAfter (day.atTime (hours[1])))
            return false;
        for (Map.Entry<LocalDateTime, Integer> b : bookings.entrySet ())
        {
            if (b.getKey ().isBefore (end) && start.isBefore (b.getKey ().plus (Duration.ofMillis (b.getValue ()))))
                return false;
        }
        bookings.put (start, SLOT_MS);
        return true;
    }

    private String register (String userData)
    {
        String[] fields = userData.split ("\n", -1);
        if (fields.length < 11)
            return "";
        fields[9] = String.valueOf (nextUserId++);
        return String.join (",", Arrays.copyOf (fields, 11));
    }
}
