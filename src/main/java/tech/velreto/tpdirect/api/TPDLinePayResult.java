package tech.velreto.tpdirect.api;

/**
 * Result of a LINE Pay payment, with these properties :
 * status
 * rec_trade_id
 * bank_transaction_id
 * order_number
 */
public class TPDLinePayResult {

    /**
     * Holds the ConfirmLinePay status string after parsing to int.
     */
    private int status;
    private String recTradeId;
    private String bankTransactionId;
    private String orderNumber;

    /**
     * Private, so outside code cannot construct results. Within the package they come from
     * generateTPDLinePayResult, which protected access makes reachable from TPDLinePay.
     */
    private TPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        this.status = status;
        this.recTradeId = recTradeId;
        this.bankTransactionId = bankTransactionId;
        this.orderNumber = orderNumber;
    }

    protected static TPDLinePayResult generateTPDLinePayResult(int status, String recTradeId, String bankTransactionId, String orderNumber) {
        return new TPDLinePayResult(status, recTradeId, bankTransactionId, orderNumber);
    }

    /**
     * Get bank transaction id.
     *
     * @return the bank transaction id
     */
    public String getBankTransactionId() {
        return bankTransactionId;
    }

    /**
     * Get merchant's order number.
     *
     * @return the order number
     */
    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * Get LINE Pay trade id.
     *
     * @return the rec trade id
     */
    public String getRecTradeId() {
        return recTradeId;
    }

    /**
     * Get status.
     *
     * @return the status
     */
    public int getStatus() {
        return status;
    }

    /**
     * Sets bank transaction id.
     *
     * @param bankTransactionId the bank transaction id
     */
    public void setBankTransactionId(String bankTransactionId) {
        // Setters leave results mutable after delivery to the listener.
        this.bankTransactionId = bankTransactionId;
    }

    /**
     * Sets merchant's order number.
     *
     * @param orderNumber the order number
     */
    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    /**
     * Sets LINE Pay trade id .
     *
     * @param recTradeId the rec trade id
     */
    public void setRecTradeId(String recTradeId) {
        this.recTradeId = recTradeId;
    }

    /**
     * Sets status.
     *
     * @param status the status
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
