/*
 * Hashing helpers for strings. `getHash` dispatches on a numeric type to SHA-1 hex, SHA-256 or
 * SHA-384 Base64, the unchanged text, or a fixed constant. Each digest helper encodes the input as
 * UTF-8 and returns an empty string if the algorithm or charset is unavailable. `getIdentifier`
 * joins the `DeviceUtil` serial and Android id and passes the result through type 0, so the
 * identifier is that joined text itself rather than a digest.
 */
package tech.velreto.tpdirect.model;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Formatter;

import tech.velreto.tpdirect.utils.DeviceUtil;

/**
 * Security Manager.
 */
public class Securities {


    /**
     * Yields 40 lowercase hex characters. It expects a non-null input, which `getHash` guarantees.
     */
    private static String sha1Hash(final String beforeHash) {
        String output = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(beforeHash.getBytes("UTF-8"));
            output = byteToHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * The 32-byte digest becomes 44 Base64 characters, with `NO_WRAP` adding no line break.
     */
    private static String sha256Base64(final String beforeHash) {
        String output = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(beforeHash.getBytes("UTF-8"));
            output = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Each byte becomes two lowercase hex digits, with negative bytes shown unsigned: for example,
     * {0x0A, (byte)0xFF} gives "0aff". An empty array gives "".
     */
    public static String byteToHex(byte[] data) {
        Formatter formatter = new Formatter();
        for (byte b : data) {
            formatter.format("%02x", b);
        }
        String output = formatter.toString();
        formatter.close();
        return output;
    }

    /**
     * The 48-byte digest becomes 64 Base64 characters.
     */
    private static String sha384Base64(final String beforeHash) {
        String output = "";
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-384");
            md.reset();
            md.update(beforeHash.getBytes("UTF-8"));
            output = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return output;
    }

    public static String getHash(String txt, int hashType) {
        String output = null;
        // A null input returns null whatever the hash type.
        if (txt == null)
            return null;
        switch (hashType) {
            // 0: unchanged, 1: SHA-1 hex, 2: SHA-256 Base64, 3: SHA-384 Base64, 100: fixed value, others: null
            case -1:
                break;
            case 0:
                output = txt;
                break;
            case 1:
                output = sha1Hash(txt);
                break;
            case 2:
                output = sha256Base64(txt);
                break;
            case 3:
                output = sha384Base64(txt);
                break;
            case 100:
                output = "4FA56E5C56805B3D4F491536480B832291974C96D9BE169710C10CC52822EF73";
                break;
        }
        return output;
    }

    public static String getIdentifier(Context context) {
        String output = null;
        if (context != null) {
            // String concatenation turns a null part into the text "null", so `rawString` is
            // non-null here.
            String rawString = DeviceUtil.getSerial(context) + DeviceUtil.getAndroidId(context);
            if (rawString != null) {
                output = Securities.getHash(rawString, 0);
            }
        }
        return output;
    }
}
