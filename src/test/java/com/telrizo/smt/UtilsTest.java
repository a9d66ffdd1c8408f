/*
 * Checks the static helpers for phone numbers, blank text, 18-character ID card numbers, distance
 * between coordinates, phone masking and file MD5 against fixed inputs and known answers.
 */
package com.telrizo.smt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telrizo.smt.utils.Distribution;
import com.telrizo.smt.utils.IdCardUtil;
import com.telrizo.smt.utils.Md5Util;
import com.telrizo.smt.utils.MobileUtil;
import com.telrizo.smt.utils.VerUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** The input rules and figures that the account, real-name, map and update jobs rest on. */
public class UtilsTest {

    @Test
    public void phoneNumbersAndIdCardNumbersAreChecked() {
        // A valid number starts with 1 and has 11 digits: a leading 2 fails, and so does a
        // 10-digit number; whitespace-only text counts as empty.
        assertTrue(VerUtil.isValidTelNumber("13800000001"));
        assertFalse(VerUtil.isValidTelNumber("23800000001"));
        assertFalse(VerUtil.isValidTelNumber("1380000000"));
        assertTrue(VerUtil.isEmpty("  "));

        // The final check character may be X in either case; a wrong check digit or a 16-character
        // number fails.
        assertTrue(IdCardUtil.isIdCard("11010519491231002X"));
        assertTrue(IdCardUtil.isIdCard("11010519491231002x"));
        assertFalse("wrong check digit", IdCardUtil.isIdCard("110105194912310021"));
        assertFalse(IdCardUtil.isIdCard("1101051949123100"));
    }

    @Test
    public void distanceIsInMetresFromLongitudeAndLatitude() {
        // one degree of latitude is about 111 km; longitude first, as the callers pass it
        double d = Distribution.getDistance(new Distribution(120.15, 30.0), new Distribution(120.15, 31.0));
        assertEquals(111000, d, 1000);
    }

    @Test
    public void mobileIsMaskedAndFileDigestIsLowerCaseHex() throws Exception {
        // Masking keeps the first three and last four digits; "abc" hashes to the standard MD5
        // test vector, compared as lowercase hex.
        assertEquals("138****0001", MobileUtil.getMobile("13800000001"));
        File f = File.createTempFile("md5", ".txt");
        Files.write(f.toPath(), "abc".getBytes("UTF-8"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.getFileMD5String(f));
        f.delete();
    }
}
