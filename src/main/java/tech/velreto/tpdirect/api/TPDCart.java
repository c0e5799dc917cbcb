package tech.velreto.tpdirect.api;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * 此為購物車用的 API.<br>
 *
 */
public class TPDCart {
    private List<TPDPaymentItem> paymentItems;


    /**
     * Initializes a new instance of the {@link TPDCart} class.
     */
    public TPDCart() {

        paymentItems = new ArrayList<>();
    }

    /**
     * Add {@link TPDPaymentItem} to {@link TPDCart}.<br>
     * @param paymentItem {@link TPDPaymentItem}
     */
    public void addPaymentItem(TPDPaymentItem paymentItem) {

        paymentItems.add(paymentItem);
    }

    /**
     * Calculate amount from  {@link TPDPaymentItem}.
     * @return The amount count up from {@link TPDPaymentItem} list.
     */
    public String calculateCartTotal() {

        // An empty cart returns "0.00".
        BigDecimal amount = BigDecimal.ZERO;

        for (TPDPaymentItem item : getPaymentItems()) {
            BigDecimal decimal = new BigDecimal(item.getAmount());
            amount = amount.add(decimal);
        }

        // Items are summed at full precision and rounded once at the end with banker's rounding.
        // For example, items of 0.125 and 1 give 1.125, which is returned as "1.12".
        return amount.setScale(2, RoundingMode.HALF_EVEN).toString();
    }

    /**
     * Gets the payment item list.<br>
     * @return The payment item list obtain.
     */
    public List<TPDPaymentItem> getPaymentItems() {

        return paymentItems;
    }

    /**
     * Removes the payment item by the index.<br>
     * @param index Remove the payment item by the original index.
     */
    public void removePaymentItem(int index) {
        // An index outside 0..size-1 is ignored without any error.
        if (paymentItems.size() - 1 < index || index < 0) {
            return;
        }
        paymentItems.remove(index);
    }

    /**
     * Updates the payment item by the index.
     * @param index Update the payment item by the original index.
     * @param item {@link TPDPaymentItem}.
     */
    public void updatePaymentItem(int index, TPDPaymentItem item) {
        if (paymentItems.size() - 1 < index || index < 0) {
            return;
        }
        // Removing and then adding at the same index keeps every other item in its place.
        paymentItems.remove(index);
        paymentItems.add(index, item);
    }
}
