/*
 * Public String arrays, one per network, each holding one- or two-digit starts.
 */
package tech.velreto.tpdirect.constant;

/**
 * Leading digits of each card network, as CardTypeMapper matches them.
 */
public class TPDConstants {
    public static final String[] PREFIXES_JCB = {"35"};
    public static final String[] PREFIXES_VISA = {"4"};
    /**
     * Covers the 51–55 and 22–27 two-digit ranges.
     */
    public static final String[] PREFIXES_MASTERCARD = {"51", "52", "53", "54", "55", "22", "23", "24", "25", "26", "27"};
    public static final String[] PREFIXES_AMERICAN_EXPRESS = {"34", "37"};
    public static final String[] PREFIXES_UNION_PAY = {"62"};
}
