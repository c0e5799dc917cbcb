/*
 * Static checks for card input and app configuration. `isCardNumberValid` picks a digit-count
 * pattern from the `CardTypeMapper` code and then also requires the Luhn check.
 * `isCardCCVAndCardTypeValid` first requires 3 or 4 digits via `isCCVValid`, then the exact length
 * for the card type. The remaining methods check for null, zero or sentinel values, or match fixed
 * regular expressions.
 */
package tech.velreto.tpdirect.model;

import java.util.regex.Pattern;

import tech.velreto.tpdirect.api.TPDCard;
import tech.velreto.tpdirect.utils.CardTypeMapper;

public class Validation {

    /**
     * A null on either side gives false; American Express needs 4 digits and every other type 3,
     * so "123" with American Express is rejected.
     */
    public static boolean isCardCCVAndCardTypeValid(StringBuffer cardCCV, TPDCard.CardType cardType) {
        boolean isCCVValid = false;
        if (cardCCV == null || cardType == null)
            return false;
        else
            isCCVValid = isCCVValid(cardCCV);
        if (isCCVValid) {
            if (cardType.equals(TPDCard.CardType.AmericanExpress)) {
                isCCVValid = cardCCV.length() == 4;
            } else
                isCCVValid = cardCCV.length() == 3;
        }
        return isCCVValid;
    }

    public static boolean isAppNameValid(String appName) {
        return appName != null;
    }

    public static boolean isIdentifierValid(String identifier) {
        return identifier != null;
    }

    public static boolean isGeoLocationValid(String location) {
        // Accepts "(digits.digits,digits.digits)" with no sign or spaces, such as
        // "(25.03,121.56)", or exactly "UNKNOWN".
        Pattern mPattern = Pattern.compile("^(\\(\\d*\\.\\d*,\\d*\\.\\d*\\)$)|^(UNKNOWN$)");
        return mPattern.matcher(location).matches();
    }

    public static boolean isUriValid(String uri) {
        Pattern mPattern = Pattern.compile("\\w+:\\/\\/\\w*[^\\s]+");
        return mPattern.matcher(uri).matches();
    }

    public static boolean isAppIDValid(int appID) {
        return appID != 0;
    }

    public static boolean isAppKeyValid(String appKey) {
        // Rejects null, the literal "NA" and the empty string.
        return appKey != null && !appKey.equals("NA") && !appKey.equals("");
    }

    public static boolean isCardNumberValid(StringBuffer txt) {
        boolean output = false;
        Pattern pattern;
        if (txt != null) {
            // Mapper codes 1 to 3 and any unknown code require 16 digits, code 4 requires 15, and
            // code 5 accepts 13 to 19.
            switch (CardTypeMapper.getCardTypeByPartialCardNumber(txt)) {
                case 1:
                case 2:
                case 3:
                    pattern = Pattern.compile("^\\d{16}$");
                    break;
                case 4:
                    pattern = Pattern.compile("^\\d{15}$");
                    break;
                case 5:
                    pattern = Pattern.compile("^\\d{13,19}$");
                    break;
                default:
                    pattern = Pattern.compile("^\\d{16}$");
                    break;
            }
            output = pattern.matcher(txt).matches() && isValidLuhnNumber(txt);
        }
        return output;
    }

    public static boolean isValidLuhnNumber(StringBuffer txt) {
        if (txt == null) {
            return false;
        }
        int sum = 0;
        boolean alternate = true;
        // Walks from the rightmost digit. Because `alternate` is flipped before use, the last
        // digit is not doubled and every second digit to its left is. For "79927398713" the
        // undoubled digits sum to 42 and the doubled ones, reduced by 9 when above 9, to 28; 70 %
        // 10 == 0, so it passes. An empty buffer sums to 0 and passes here.
        for (int i = txt.length() - 1; i >= 0; i--) {
            char k = txt.charAt(i);
            if (!Character.isDigit(k))
                return false;
            int NumericValue = Character.getNumericValue(k);
            alternate = !alternate;
            if (alternate) NumericValue *= 2;
            if (NumericValue > 9) NumericValue -= 9;
            sum += NumericValue;
        }
        return sum % 10 == 0;
    }

    public static boolean isDueDateValid(StringBuffer dueYear, StringBuffer dueMonth) {
        // Builds "20" + year + month and matches it: year "27" with month "05" gives "202705",
        // which passes. Month "13" or a one-digit year fails. The date is not compared with today.
        StringBuffer buf = new StringBuffer()
                .append("20").append(dueYear).append(dueMonth);
        Pattern mPattern = Pattern.compile("^20\\d{2}(([0][1-9])|([1][0-2]))$");
        boolean isValid = mPattern.matcher(buf).matches();
        // The built buffer is cleared before returning.
        buf.delete(0, buf.length());
        return isValid;
    }


    public static boolean isCCVValid(StringBuffer cardCCV) {
        // Exactly 3 or 4 ASCII digits; a null argument is not checked here.
        Pattern mPattern = Pattern.compile("^\\d{3,4}$");
        return mPattern.matcher(cardCCV).matches();
    }
}
