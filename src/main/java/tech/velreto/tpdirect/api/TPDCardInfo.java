package tech.velreto.tpdirect.api;

/**
 * Card details taken from a prime response. TPDCard passes "" for any string the response left out
 * or set to null.
 */
public class TPDCardInfo {

    /**
     * Initializes a new instance of the {@link TPDCardInfo} class.
     * @param binCode Bin code.
     * @param lastFour Last four.
     * @param issuer Issuer.
     * @param cardType Card type.
     * @param funding Funding type.
     * @param level Card level.
     * @param country Country.
     * @param countryCode Country code.
     */
    public TPDCardInfo(String binCode, String lastFour, String issuer, int cardType, int funding, String level, String country, String countryCode) {

        this.bincode = binCode;
        this.lastFour = lastFour;
        this.issuer = issuer;
        // cardType and funding are stored as the response's raw ints, with no mapping.
        this.cardType = cardType;
        this.funding = funding;
        this.level = level;
        this.country = country;
        this.countryCode = countryCode;
    }

    /**
     * Gets the credit card Bincode.
     * Bincode of transaction card.<br>
     * @return Credit card Bincode.
     */
    public String getBincode() {
        // Getters only. No value changes after construction.
        return bincode;
    }

    /**
     * Gets the credit card type.
     * @return Transaction card type.
     */
    public int getCardType() {
        return cardType;
    }

    /**
     * Get the credit card country.
     * @return Credit card country.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Gets the credit card country code.
     * Transaction card country code.
     * @return Transaction card country code.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Gets the credit card funding type.
     * @return Funding type.
     */
    public int getFunding() {
        return funding;
    }

    /**
     * Gets the credit card issuer.
     * Issuer.
     * @return Issuer.
     */
    public String getIssuer() {
        return issuer;
    }

    /**
     * Get credit card last four.
     * Last four of transaction card.
     * @return Last four of transaction card.
     */
    public String getLastFour() {
        return lastFour;
    }

    /**
     * Get the level of the credit card.
     * @return Card level.
     */
    public String getLevel() {
        return level;
    }

    private String bincode;
    private String lastFour;
    private String issuer;
    private int cardType;
    private int funding;
    private String level;
    private String country;
    private String countryCode;
}
