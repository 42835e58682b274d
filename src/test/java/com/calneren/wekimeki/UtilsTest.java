/*
 * Checks the Utils rules under Robolectric: the version name read from the app context, numeric
 * part-by-part version comparison, ID, email and nickname validators that answer true for bad
 * input, and a keyed encode/decode round trip.
 */
package com.calneren.wekimeki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calneren.wekimeki.manager.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the launch, sign-up and account screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // Holds only while the app's own version name is 1.0.0.
        assertEquals("1.0.0", Utils.getVersionName(RuntimeEnvironment.getApplication()));
        // Parts compare as numbers: 9 < 10, although as plain strings "1.0.9" would sort after
        // "1.0.10".
        assertTrue(Utils.versionCompare("1.0.9", "1.0.10") < 0);
        assertTrue(Utils.versionCompare("2.0", "1.9.9") > 0);
        // The test requires a missing trailing part to count as 0, so "1.0" equals "1.0.0".
        assertEquals(0, Utils.versionCompare("1.0", "1.0.0"));
    }

    @Test
    public void inputChecksAnswerTrueForBadInput() {
        assertFalse(Utils.isInvalidID("member_1"));
        // An underscore is accepted in an ID but a hyphen is not.
        assertTrue(Utils.isInvalidID("member-1"));
        assertFalse(Utils.isInvalidEmail("one@mail.example"));
        assertTrue(Utils.isInvalidEmail("one@"));
        assertFalse(Utils.isInvalidNickName("닉네임Nick1"));
        // Korean letters, Latin letters and digits pass, but a space makes the nickname invalid.
        assertTrue(Utils.isInvalidNickName("닉 네임"));
    }

    @Test
    public void encodedPasswordDecodesOnlyWithItsKey() throws Exception {
        String encoded = Utils.encode("key one", "pass1234");
        assertNotEquals("pass1234", encoded);
        assertEquals("pass1234", Utils.decode("key one", encoded));
        // Decoding with another key passes the test either by giving a different string or by
        // throwing.
        try {
            assertNotEquals("pass1234", Utils.decode("key two", encoded));
        } catch (Exception expected) {
            // a wrong key may also fail the padding check
        }
    }
}
