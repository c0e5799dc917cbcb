/*
 * Checks that the cart total rounds half-even to two decimals, that out-of-range update and remove
 * indexes leave the cart unchanged, and how CurrencyCodeMapper maps currency names to codes.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import tech.velreto.tpdirect.utils.CurrencyCodeMapper;

public class TPDCartTest {

    @Test
    public void totalRoundsHalfEvenAndOutOfRangeIndexesAreIgnored() {
        TPDCart cart = new TPDCart();
        assertEquals("0.00", cart.calculateCartTotal());
        cart.addPaymentItem(new TPDPaymentItem("a", "0.125", 0));
        cart.addPaymentItem(new TPDPaymentItem("b", "1", 0));
        // Worked example: 0.125 + 1 = 1.125, and half-even rounding keeps the even digit, so the
        // total is 1.12 rather than the half-up 1.13.
        assertEquals("1.12", cart.calculateCartTotal());

        // Index 1 replaces "b" with "c". Index 2 equals the size, so that update is ignored, and
        // 0.125 + 2 = 2.125 rounds to 2.12.
        cart.updatePaymentItem(1, new TPDPaymentItem("c", "2", 0));
        cart.updatePaymentItem(2, new TPDPaymentItem("d", "5", 0));
        assertEquals("2.12", cart.calculateCartTotal());
        // The indexes -1 and 2 fall outside 0..1 and change nothing. Removing index 0 drops the
        // 0.125 item and leaves exactly 2.00.
        cart.removePaymentItem(-1);
        cart.removePaymentItem(2);
        cart.removePaymentItem(0);
        assertEquals("2.00", cart.calculateCartTotal());
    }

    @Test
    public void currencyCodes() {
        assertEquals("840", CurrencyCodeMapper.getCode("usd"));
        assertEquals("901", CurrencyCodeMapper.getCode("TWD"));
        // JPY gets the same code as TWD and null, so an unmapped or null name falls back to that
        // code. The lower-case "usd" above still maps.
        assertEquals("901", CurrencyCodeMapper.getCode("JPY"));
        assertEquals("901", CurrencyCodeMapper.getCode(null));
    }
}
