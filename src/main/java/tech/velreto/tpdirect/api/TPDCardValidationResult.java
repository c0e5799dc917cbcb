package tech.velreto.tpdirect.api;

/**
 * 該類別為回傳驗證結果資訊的物件.<br>
 *
 */
public class TPDCardValidationResult {

    /**
     * These defaults are exactly what validate() reports when every argument is null.
     */
    public TPDCardValidationResult() {

        cardType = TPDCard.CardType.Unknown;
        cardNumberValid = false;
        expiryDateValid = false;
        ccvValid = false;
    }

    /**
     * Card type.<br>
     * Card type enum.<br>
     */
    public TPDCard.CardType getCardType() {
        return cardType;
    }

    /**
     * Card CCV is valid. Return true if valid, return false otherwise.<br>
     * 卡片 CCV 是有效的. 為有效卡片回傳值為 true，並且反之亦然.<br>
     */
    public boolean isCCVValid() {
        return ccvValid;
    }

    /**
     * Card number is valid. Return true if valid, return false otherwise.<br>
     * 卡號是有效的. 為有效卡號，反之亦然.<br>
     */
    public boolean isCardNumberValid() {
        return cardNumberValid;
    }

    /**
     * Card expiration date is valid. Return true if valid, return false otherwise.<br>
     * 卡片到期日是有效的. 為有效到期日，反之亦然.<br>
     */
    public boolean isExpiryDateValid() {
        return expiryDateValid;
    }

    /**
     * Setters are protected, so only this package or subclasses fill in a result.
     */
    protected void setCardNumberValid(boolean cardNumberValid) {
        this.cardNumberValid = cardNumberValid;
    }

    protected void setCardType(TPDCard.CardType cardType) {
        this.cardType = cardType;
    }

    protected void setExpiryDateValid(boolean expiryDateValid) {
        this.expiryDateValid = expiryDateValid;
    }

    protected void setCCVValid(boolean ccvValid) {
        this.ccvValid = ccvValid;
    }

    private TPDCard.CardType cardType;
    private boolean cardNumberValid;
    private boolean expiryDateValid;
    private boolean ccvValid;
}
