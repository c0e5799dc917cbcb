/*
 * Builds the two wallet requests for a checkout. createMaskedWalletRequest comes first and uses
 * the merchant, consumer and cart. createFullWalletRequest follows; it carries the Google
 * transaction ID from the masked step plus the same cart. Both take the price from
 * TPDCart.calculateCartTotal rather than summing the line items here.
 */
package tech.velreto.tpdirect.utils;

import com.google.android.gms.identity.intents.model.CountrySpecification;
import com.google.android.gms.wallet.Cart;
import com.google.android.gms.wallet.FullWalletRequest;
import com.google.android.gms.wallet.LineItem;
import com.google.android.gms.wallet.MaskedWalletRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;

import java.util.ArrayList;
import java.util.List;

import tech.velreto.tpdirect.api.TPDCart;
import tech.velreto.tpdirect.api.TPDConsumer;
import tech.velreto.tpdirect.api.TPDMerchant;
import tech.velreto.tpdirect.api.TPDPaymentItem;

public class TPDAndroidPayUtil {

    private static List<LineItem> buildLineItems(String currencyCode, List<TPDPaymentItem> paymentItems) {
        List<LineItem> lineItems = new ArrayList<>();
        // Each payment item becomes one line item with quantity "1", so its unit price and total
        // price are both its amount: an item of amount "100" gives unit "100" and total "100". An
        // empty item list gives an empty list.
        for (TPDPaymentItem tpdPaymentItem : paymentItems) {
            LineItem lineItem;
            lineItem = LineItem.newBuilder()
                    .setRole(tpdPaymentItem.getRole())
                    .setCurrencyCode(currencyCode)
                    .setDescription(tpdPaymentItem.getName())
                    .setQuantity("1")
                    .setUnitPrice(tpdPaymentItem.getAmount())
                    .setTotalPrice(tpdPaymentItem.getAmount())
                    .build();

            lineItems.add(lineItem);
        }

        return lineItems;
    }

    /**
     * The currency code passed here labels both the cart and every line item built from it, so the
     * whole cart shares one currency.
     */
    public static FullWalletRequest createFullWalletRequest(TPDCart tpdCart, String googleTransactionId, String currencyCode) {
        List<LineItem> lineItems = buildLineItems(currencyCode, tpdCart.getPaymentItems());

        FullWalletRequest fullWalletRequest = FullWalletRequest.newBuilder()
                .setGoogleTransactionId(googleTransactionId)
                .setCart(Cart.newBuilder()
                        .setCurrencyCode(currencyCode)
                        .setTotalPrice(tpdCart.calculateCartTotal())
                        .setLineItems(lineItems)
                        .build())
                .build();

        return fullWalletRequest;
    }

    /**
     * Google 要設定的是 CurrencyCode 而不是 Gateway 所需的 Code
     * @param tpdMerchant   collect merchant profile
     * @param tpdConsumer   collect consumer profile to make a request
     * @param tpdCart       collect items
     */
    public static MaskedWalletRequest createMaskedWalletRequest(TPDMerchant tpdMerchant, TPDConsumer tpdConsumer, TPDCart tpdCart) throws IllegalArgumentException {
        // 保護一下輸入進來的商家是否有填入 PublicKey (非空)
        if (tpdMerchant.getPublicKey() == null) { throw new IllegalArgumentException("Invalid public key"); }

        // The merchant public key is the only tokenization parameter added, so the null check
        // above keeps the request from going out without one.
        PaymentMethodTokenizationParameters tokenizationParameters =
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(2)
                        .addParameter("publicKey", tpdMerchant.getPublicKey())
                        .build();

        // Phone and shipping requirements come from the consumer and the currency from the
        // merchant. Shipping is limited to the single country spec "TW". The price here is an
        // estimate; the final cart total goes into the full wallet request.
        MaskedWalletRequest maskedWalletRequest = MaskedWalletRequest.newBuilder()
                .setMerchantName(tpdMerchant.getMerchantName())
                .setPhoneNumberRequired(tpdConsumer.isPhoneNumberRequired())
                .setShippingAddressRequired(tpdConsumer.isShippingAddressRequired())
                .setCurrencyCode(tpdMerchant.getCurrencyCode())
                .addAllowedCountrySpecificationForShipping(new CountrySpecification("TW"))
                .setEstimatedTotalPrice(tpdCart.calculateCartTotal())
                .setPaymentMethodTokenizationParameters(tokenizationParameters)
                .build();

        return maskedWalletRequest;
    }
}
