/*
 * Maps card brands from several sources onto one integer code (0 unknown, 1 JCB, 2 Visa, 3
 * MasterCard, 4 American Express, 5 UnionPay) and then onto the CardType enum. Typed digits go
 * through getCardTypeByPartialCardNumber, which walks brand prefix lists via matchesAnyPrefix and
 * matchesPrefix. Wallet brand strings and wallet network constants each have their own mapper.
 * getCardTypeEnumByCardType converts the integer code, so a new brand needs its code added in both
 * places.
 */
package tech.velreto.tpdirect.utils;

import com.google.android.gms.wallet.WalletConstants;

import java.util.Arrays;

import tech.velreto.tpdirect.api.TPDCard.CardType;
import tech.velreto.tpdirect.constant.TPDConstants;

public class CardTypeMapper {


    /**
     * Brands are tried in a fixed order and the first match wins, so a number matching both a JCB
     * and a Visa prefix is reported as JCB (1); input matching no list leaves 0.
     */
    public static int getCardTypeByPartialCardNumber(StringBuffer partialCardNumber) {
        int cardType = 0;


        if (matchesAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_JCB)){
            cardType = 1;
        } else if (matchesAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_VISA)){
            cardType = 2;
        } else if (matchesAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_MASTERCARD)){
            cardType = 3;
        } else if (matchesAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_AMERICAN_EXPRESS)){
            cardType = 4;
        } else if (matchesAnyPrefix(partialCardNumber, TPDConstants.PREFIXES_UNION_PAY)) {
            cardType = 5;
        }

        return cardType;
    }

    // Compares the prefix against a copy of the buffer and wipes the copy afterwards
    private static boolean matchesPrefix(StringBuffer cardNumberBuffer, String prefix) {
        boolean result = false;
        // Input shorter than the prefix cannot match: buffer "4" against prefix "41" returns false
        // here before any copy is made.
        if (cardNumberBuffer.length() < prefix.length()) {
            return result;
        }
        int offset = 0;
        char[] dst = new char[cardNumberBuffer.length()];
        cardNumberBuffer.getChars(offset, cardNumberBuffer.length(), dst, offset);
        char[] src = prefix.toCharArray();
        int i = 0;
        int j = 0;
        int len = prefix.length();
        // Only the first prefix.length() characters are compared. Buffer "4123" with prefix "41"
        // checks '4' and then '1' and returns true. An empty prefix skips the loop and matches any
        // buffer.
        while (--len >= 0) {
            char cardDigit = dst[i++];
            char prefixDigit = src[j++];
            if (cardDigit != prefixDigit) {
                Arrays.fill(dst, '0');
                return result;
            }
        }

        Arrays.fill(dst, '0');
        result = true;
        return result;
    }

    private static boolean matchesAnyPrefix(StringBuffer cardNumberBuffer, String... prefixes) {
        boolean result = false;

        // A null buffer or a null prefix array yields false rather than throwing.
        if (cardNumberBuffer == null || prefixes == null) {
            return result;
        }

        for (String prefix: prefixes) {
            if (matchesPrefix(cardNumberBuffer, prefix)) {
                result =  true;
                break;
            }
        }

        return result;
    }

    public static int getCardTypeBySamsungPayCardType(String brand) {
        if ("VISA".equals(brand) || "VI".equals(brand)) {
            return 2;
        } else if ("MASTERCARD".equals(brand) || "MC".equals(brand) || brand.contains("MASTER")) {
            return 3;
        } else if ("AMEX".equals(brand) || "AX".equals(brand) || brand.contains("AMERICANEXPRESS")) {
            return 4;
        }

        return 0;
    }

    public static CardType getCardTypeEnumByCardType(int cardType) {
        CardType cardTypeEnum = null;
        switch (cardType) {
            case 0:
                cardTypeEnum = CardType.Unknown;
                break;
            case 1:
                cardTypeEnum = CardType.JCB;
                break;
            case 3:
                cardTypeEnum = CardType.MasterCard;
                break;
            case 4:
                cardTypeEnum = CardType.AmericanExpress;
                break;
            case 2:
                cardTypeEnum = CardType.Visa;
                break;
            case 5:
                cardTypeEnum = CardType.UnionPay;
                break;
            // Codes outside 0 to 5 fall back to Unknown, the same as 0, so the result is never
            // null.
            default:
                cardTypeEnum = CardType.Unknown;
                break;
        }

        return cardTypeEnum;
    }

    public static CardType getCardTypeEnumByGooglePayCardType(int cardType){
        // Only these four wallet network constants are mapped; any other network becomes Unknown.
        switch (cardType){
            case WalletConstants.CardNetwork.AMEX:
                return CardType.AmericanExpress;
            case WalletConstants.CardNetwork.JCB:
                return CardType.JCB;
            case WalletConstants.CardNetwork.MASTERCARD:
                return CardType.MasterCard;
            case WalletConstants.CardNetwork.VISA:
                return CardType.Visa;
            default:
                return CardType.Unknown;
        }
    }
}
