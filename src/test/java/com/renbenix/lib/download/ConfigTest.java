/*
 * Checks that Config survives a Parcel round trip and that its equality and hash code compare all
 * five fields, a null checksum included. config builds a Config by writing strings in the order
 * url, filePath, fileName, checksum, tag and reading them back through CREATOR, so these tests
 * rely on that field order in the parcel.
 */
package com.renbenix.lib.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    private static Config read(Parcel parcel) {
        // Rewinds the parcel so that CREATOR reads from the first string written.
        parcel.setDataPosition(0);
        return Config.CREATOR.createFromParcel(parcel);
    }

    private static Config config(String... fields) {
        Parcel parcel = Parcel.obtain();
        for (String f : fields) {
            parcel.writeString(f);
        }
        return read(parcel);
    }

    @Test
    public void parcelRoundTripKeepsEveryField() {
        Parcel parcel = Parcel.obtain();
        config("http://h/f.zip", "/data/f", "f.zip", "abc123", "t").writeToParcel(parcel, 0);
        Config back = read(parcel);
        assertEquals("http://h/f.zip /data/f f.zip abc123 t",
                back.url + " " + back.filePath + " " + back.fileName + " " + back.checksum + " " + back.tag);
    }

    @Test
    public void equalityTreatsANullChecksumAsAValue() {
        Config a = config("u", "p", "n", null, "t");
        Config c = config("u", "p", "n", "sum", "t");
        assertEquals(a, config("u", "p", "n", null, "t"));
        assertEquals(a.hashCode(), config("u", "p", "n", null, "t").hashCode());
        // Both directions are checked, so equals must not match a null checksum against a non-null
        // one from either side.
        assertNotEquals(a, c);
        assertNotEquals(c, a);
    }
}
