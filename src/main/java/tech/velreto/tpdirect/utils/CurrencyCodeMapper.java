/*
 * Turns a currency name into its three-digit numeric code, for TWD (901) and USD (840).
 */
package tech.velreto.tpdirect.utils;

import java.util.HashMap;
import java.util.Map;

public class CurrencyCodeMapper {
    private static Map<String, String> currencyCodes = new HashMap<>();

    static {
        currencyCodes.put("TWD", "901");
        currencyCodes.put("USD", "840");
    }

    /**
     * 國際貨幣代碼轉換，回傳 three-digit currency code，未知時預設為 TWD
     */
    public static String getCode(String currency) {
        String result = "901";  // TWD

        // catch exception if currency is null
        try {
            // Upper-casing makes the lookup case-insensitive, so "usd" gives "840". "JPY" gives
            // the default "901", and so does a null input once its exception is swallowed.
            String currencyCodeAsUpperCase = currency.toUpperCase();
            result = currencyCodes.containsKey(currencyCodeAsUpperCase) ? currencyCodes.get(currencyCodeAsUpperCase) : "901";
        } catch (Exception e) { }

        return result;
    }
}
