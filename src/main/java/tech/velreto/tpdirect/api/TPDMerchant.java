package tech.velreto.tpdirect.api;

import tech.velreto.tpdirect.utils.CardTypeMapper;

/**
 * TPDMerchant object allows developer to set up merchant information for generating PaymentDataRequest in Google Pay.
 */
public class TPDMerchant {

    private String merchantName;
    private String androidMerchantId;
    private String samsungMerchantId;
    private String publicKey;
    /**
     * Stays null until a setSupportedNetworks overload is called. toCardNetworks loops over it
     * with no null check.
     */
    private TPDCard.CardType[] supportedNetworks;
    private TPDCard.AuthMethod[] supportedAuthMethods;
    private String countryCode;
    private String currencyCode;

    public TPDMerchant() {
        // Defaults are set so buildCardPaymentMethod does not throw unless the caller replaces
        // them with null or an empty array.
        supportedAuthMethods = new TPDCard.AuthMethod[] {TPDCard.AuthMethod.PanOnly, TPDCard.AuthMethod.Cryptogram3DS};
    }

    /**
     * Get android merchant id of this merchant.
     * @return the android merchant id
     */
    public String getAndroidMerchantId() {
        return androidMerchantId;
    }

    /**
     * Get country code of this merchant.
     * @return the country code
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Get currency code of this merchant.
     * @return the currency code
     */
    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Get merchant name of this merchant.
     * @return the merchant name
     */
    public String getMerchantName() {
        return merchantName;
    }

    /**
     * Get public key of this merchant.
     * @return the public key
     */
    public String getPublicKey() {
        return publicKey;
    }

    /**
     * Get samsung merchant id.
     * @return the samsung merchant id
     */
    public String getSamsungMerchantId() {
        return samsungMerchantId;
    }

    /**
     * Get array of supported auth methods of this merchant.
     * @return allowed auth methods as AuthMethod array.
     */
    public TPDCard.AuthMethod[] getSupportedAuthMethods() {
        // Returns the stored array itself, so changes to it alter the next request.
        return supportedAuthMethods;
    }

    /**
     * Get array of supported card types of this merchant.
     * @return allowed networks as CardType array.
     */
    public TPDCard.CardType[] getSupportedNetworks() {
        return supportedNetworks;
    }

    /**
     * Sets android merchant id.
     * @param androidMerchantId the android merchant id
     */
    public void setAndroidMerchantId(String androidMerchantId) {
        this.androidMerchantId = androidMerchantId;
    }

    /**
     * Sets country code.
     * @param countryCode the country code
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Sets currency code.
     * @param currencyCode the currency code
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    /**
     * Sets merchant name.
     * @param merchantName the merchant name
     */
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    /**
     * Sets public key.
     * @param publicKey the public key
     */
    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Sets samsung merchant id.
     * @param samsungMerchantId the samsung merchant id
     */
    public void setSamsungMerchantId(String samsungMerchantId) {
        this.samsungMerchantId = samsungMerchantId;
    }

    /**
     * Set an array of the card authentication method types that the merchant supports.
     * Default setting : {AuthMethod.PanOnly, AuthMethod.Cryptogram3DS}.
     * @param supportedAuthMethods the supported auth methods is an array of auth method type in TPDCard enum.
     */
    public void setSupportedAuthMethods(TPDCard.AuthMethod[] supportedAuthMethods) {
        // Null or empty makes the readiness check report false with a message, and makes
        // requestPayment only log.
        this.supportedAuthMethods = supportedAuthMethods;
    }

    /**
     * (Deprecated, please use TPDCard.CardType type member instead)
     * Set an array of the card types that the merchant supports.
     * @param supportedNetworks the supported networks as Google Pay card type values.
     */
    @Deprecated
    public void setSupportedNetworks(int[] supportedNetworks) {
        // Keeps length and order, converting each Google Pay int through CardTypeMapper. A null
        // argument throws NullPointerException here.
        TPDCard.CardType[] cardTypes = new TPDCard.CardType[supportedNetworks.length];
        for (int i = 0 ; i < cardTypes.length ; ++i) {
            cardTypes[i] = CardTypeMapper.getCardTypeEnumByGooglePayCardType(supportedNetworks[i]);
        }
        this.supportedNetworks = cardTypes;
    }

    /**
     * Set an array of the card types that the merchant supports.
     * @param supportedNetworks the supported networks is an array of card type in TPDCard enum.
     */
    public void setSupportedNetworks(TPDCard.CardType[] supportedNetworks) {
        // Stores the caller's array reference, so later changes to that array show up in the next
        // request.
        this.supportedNetworks = supportedNetworks;
    }
}
