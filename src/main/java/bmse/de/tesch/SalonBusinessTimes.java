/*
 * Holds one day's business hours, read from a packed little-endian record. SetFromHexString turns
 * hex text into bytes and passes them to ReadfromStream. ReadfromStream reads the day stamp, the
 * opening and closing times and three flags, then derives IsOpenNow from the current time. Clear
 * sets the day to stamp zero and the read fields back to their defaults.
 */
package bmse.de.tesch;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;

public class SalonBusinessTimes implements Serializable {

    public TTimeStamp Day ;
    public Byte DayOfWeek;
    public boolean OpenThisDay;
    public boolean Changeable;
    /**
     * Öffnen and Schliessen are milliseconds since local midnight, compared against
     * TTimeStamp.MilliSecOfDay.
     */
    public int Öffnen;
    public int Schliessen;
    public boolean IsOpenNow;
    public boolean TreatsAvailable;

    public SalonBusinessTimes(){
        Day = new TTimeStamp();
        Öffnen = 0;
        Schliessen = 0;
        DayOfWeek = 0;
        OpenThisDay = false;
        Changeable = false;
        IsOpenNow = false;
        TreatsAvailable = false;
    }

    /**
     * Record layout, 19 bytes: 8 for the day stamp, 4 each little-endian for opening and closing,
     * then Changeable, OpenThisDay and DayOfWeek at one byte each.
     */
    public void ReadfromStream(DataInputStream st){
        try {
            Day.ReadfromStream(st);
            // The low byte comes first, so bytes 10 0E 00 00 give 0x0E10, which is 3600.
            Öffnen = st.read() << 0 | st.read() << 8 | st.read() << 16 | st.read() << 24;
            Schliessen = st.read() << 0 | st.read() << 8 | st.read() << 16 | st.read() << 24;
            Changeable = st.readBoolean();
            OpenThisDay = st.readBoolean();
            DayOfWeek = st.readByte();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //jetzt besetzen wir noch IsOpenNow und TreatsAvailable
        TTimeStamp jetzt = new TTimeStamp();
        TreatsAvailable = OpenThisDay;
        // True only if today has the record's day number and the current time lies strictly
        // between opening and closing, so at exactly the opening millisecond it is still false.
        IsOpenNow = (jetzt.DayNumber()==Day.DayNumber()) && (jetzt.MilliSecOfDay() > Öffnen) && (jetzt.MilliSecOfDay() < Schliessen);
    }

    /**
     * Uses Java serialization, so the output cannot be read back by ReadfromStream.
     */
    public void WriteToStream(OutputStream st){
        try {
            ObjectOutputStream out = new ObjectOutputStream(st);
            out.writeObject(Day);
            out.writeObject(Öffnen);
            out.writeObject(Schliessen);
            out.writeObject(Changeable);
            out.writeObject(OpenThisDay);
            out.writeObject(DayOfWeek);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void SetFromHexString(String source){
        // Two hex characters make one byte, so only the first quarter of this array is filled;
        // the zero tail is what the reader sees past the data.
        byte[] ba = new byte[source.length()*2];
        int j=0;
        // Each pair of hex characters is one byte; an odd length or a non-hex pair makes substring
        // or parseInt throw.
        for (int i = 0; i < source.length(); i+=2) {
            int v = Integer.parseInt(source.substring(i, i+2), 16);
            ba[j] = (byte)v;
            j++;
        }
        ByteArrayInputStream bas = new ByteArrayInputStream(ba);
        DataInputStream is = new DataInputStream(bas);
        ReadfromStream(is);
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void Clear(){
        Day = new TTimeStamp((long) 0);
        DayOfWeek = 0;
        OpenThisDay = false;
        Changeable = false;
        Öffnen = 0;
        Schliessen = 0;
        IsOpenNow = false;
    }

}
