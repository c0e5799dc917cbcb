/*
 * Process-wide holder of the three card-field states (number, expiry, CCV), each meant to be one
 * of the four STATUS constants. `isCanGetPrime` needs all three OK, and `isHasAnyError` needs any
 * one of them in ERROR. The setters write the fields directly with no locking.
 */
package tech.velreto.tpdirect.model;

public class TPDStatus {
    public static final int STATUS_OK = 0;
    public static final int STATUS_EMPTY = 1;
    public static final int STATUS_ERROR = 2;
    public static final int STATUS_TYPING = 3;
    private static TPDStatus instance;
    /**
     * All start as EMPTY, so both aggregate checks are false until the setters run.
     */
    private int cardNumberStatus = STATUS_EMPTY, expirationDateStatus = STATUS_EMPTY, ccvStatus = STATUS_EMPTY;

    public static TPDStatus getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (TPDStatus.class) {
                if (instance == null)
                    instance = new TPDStatus();
            }
        }
        return instance;
    }

    public int getCardNumberStatus() {
        return cardNumberStatus;
    }

    public int getCcvStatus() {
        return ccvStatus;
    }

    public int getExpirationDateStatus() {
        return expirationDateStatus;
    }

    /**
     * For example, OK, OK and TYPING gives false.
     */
    public boolean isCanGetPrime() {
        return cardNumberStatus == STATUS_OK && expirationDateStatus == STATUS_OK && ccvStatus == STATUS_OK;
    }

    public boolean isHasAnyError() {
        return cardNumberStatus == STATUS_ERROR || expirationDateStatus == STATUS_ERROR || ccvStatus == STATUS_ERROR;
    }

    /**
     * Any int is stored as given; none of the setters checks the value against the four constants.
     */
    public void setCardNumberStatus(int cardNumberStatus) {
        this.cardNumberStatus = cardNumberStatus;
    }

    public void setCcvStatus(int ccvStatus) {
        this.ccvStatus = ccvStatus;
    }

    public void setExpirationDateStatus(int expirationDateStatus) {
        this.expirationDateStatus = expirationDateStatus;
    }
}
