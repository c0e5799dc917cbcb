/*
 * Tests TPDCard in two ways. The first test covers validate's rules for card type, Luhn check,
 * length, expiry and CCV length. The others call getPrime with and without a TPDForm, each
 * starting from Payments.gateway. With a form, the call fails with status -3 and is reported to
 * the gateway; without one, it fails at once with 88007. onTaskSuccess is then fed gateway answers
 * directly to check the success callback and the error when cardinfo is missing.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.GatewayStandIn;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class TPDCardTest {

    /**
     * Callback outputs in arrival order; JUnit builds a new instance, and so a new list, for each
     * test.
     */
    private final List<String> results = new ArrayList<>();

    private static TPDCardValidationResult validate(String number, String month, String year, String ccv) {
        // validate takes StringBuffers, so the strings are wrapped here.
        return TPDCard.validate(new StringBuffer(number), new StringBuffer(month), new StringBuffer(year), new StringBuffer(ccv));
    }

    @Test
    public void validateChecksTypeNumberExpiryAndCcv() {
        TPDCardValidationResult visa = validate("4242424242424242", "01", "30", "123");
        assertEquals(TPDCard.CardType.Visa, visa.getCardType());
        assertTrue(visa.isCardNumberValid() && visa.isExpiryDateValid() && visa.isCCVValid());

        assertEquals(TPDCard.CardType.JCB, validate("3530111333300000", "01", "30", "123").getCardType());
        assertEquals(TPDCard.CardType.MasterCard, validate("5555555555554444", "01", "30", "123").getCardType());
        assertEquals(TPDCard.CardType.UnionPay, validate("6200000000000005", "01", "30", "123").getCardType());
        // The leading digits pick the type, for example 4242 Visa, 3530 JCB, 5555 MasterCard and
        // 62 UnionPay; 9999 matches none.
        assertEquals(TPDCard.CardType.Unknown, validate("9999", "01", "30", "123").getCardType());

        TPDCardValidationResult amex = validate("378282246310005", "12", "30", "1234");
        assertEquals(TPDCard.CardType.AmericanExpress, amex.getCardType());
        assertTrue(amex.isCardNumberValid() && amex.isCCVValid());
        // American Express needs a four-digit CCV, while Visa rejects four digits.
        assertFalse(validate("378282246310005", "12", "30", "123").isCCVValid());
        assertFalse(validate("4242424242424242", "12", "30", "1234").isCCVValid());

        // Changing the last digit breaks the Luhn sum, and 15 digits are too few for Visa, yet
        // UnionPay accepts 13.
        assertFalse("Luhn", validate("4242424242424241", "01", "30", "123").isCardNumberValid());
        assertFalse("length", validate("424242424242424", "01", "30", "123").isCardNumberValid());
        assertTrue("UnionPay from 13 digits", validate("6200000000000", "01", "30", "123").isCardNumberValid());
        // Months outside 01 to 12 and one-digit years fail the expiry check.
        assertFalse("month 13", validate("4242424242424242", "13", "30", "123").isExpiryDateValid());
        assertFalse("month 00", validate("4242424242424242", "00", "30", "123").isExpiryDateValid());
        assertFalse("one-digit year", validate("4242424242424242", "01", "3", "123").isExpiryDateValid());
        // Null inputs give an invalid number rather than an exception.
        assertFalse(TPDCard.validate(null, null, null, null).isCardNumberValid());
    }

    @Test
    public void formPrimeEndsAtThePinAndIsReported() throws Exception {
        GatewayStandIn gateway = Payments.gateway();
        Context context = RuntimeEnvironment.getApplication();
        // initInstance fills the singleton that Payments.gateway cleared.
        TPDSetup.initInstance(context, 12345, "app-key", TPDServerType.Sandbox);
        TPDForm form = new TPDForm(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        form.setIsUsedCcv(true);
        TPDFormTest.type(form, tech.velreto.tpdirect.R.id.tpdCardEditText1, "4242424242424242");
        TPDFormTest.type(form, tech.velreto.tpdirect.R.id.tpdMonthEditText, "01");
        TPDFormTest.type(form, tech.velreto.tpdirect.R.id.tpdYearEditText, "30");
        TPDFormTest.type(form, tech.velreto.tpdirect.R.id.tpdCCVEditText, "123");

        TPDCard card = TPDCard.setup(form)
                .onSuccessCallback((prime, info, identifier) -> results.add("prime " + prime))
                .onFailureCallback((status, msg) -> results.add(status + " " + msg));
        // getPrime runs asynchronously; the callback and the report arrive later.
        card.getPrime();

        // Waits for both the failure callback and a report with status -3 naming the prime path,
        // whose slashes appear escaped in the JSON.
        Idle.until(() -> !results.isEmpty() && Payments.received(gateway, "/tpd/report", "\"status\":-3", "tpd\\/card\\/prime"));
        // The failure callback gets -3 with Internet Unavailable.
        assertEquals("-3 Internet Unavailable", results.get(0));
        // A second report, of type api, records that the call was made with a form.
        assertTrue(Payments.received(gateway, "/tpd/report", "\"type\":\"api\"", "with form"));
    }

    @Test
    public void cardWithoutFormAndGatewayAnswers() throws Exception {
        Payments.gateway();
        Context context = RuntimeEnvironment.getApplication();
        TPDCard card = new TPDCard(context, new StringBuffer("4242424242424242"), new StringBuffer("01"), new StringBuffer("30"))
                .onSuccessCallback((prime, info, identifier) -> results.add(prime + " " + info.getLastFour() + " " + info.getCardType() + " " + identifier))
                .onFailureCallback((status, msg) -> results.add(status + " " + msg));
        // Without a form, getPrime fails before returning, so the result is already there.
        card.getPrime();
        assertEquals("88007 Input form not set", results.get(0));

        JSONObject answer = new JSONObject("{\"status\":0,\"msg\":\"Success\",\"card_identifier\":\"id-1\","
                + "\"card\":{\"prime\":\"prime-1\"},\"cardinfo\":{\"bincode\":\"424242\",\"lastfour\":\"4242\","
                + "\"issuer\":\"Bank\",\"type\":1,\"funding\":0,\"level\":\"\",\"country\":\"X\",\"countrycode\":\"XX\"}}");
        // Fed a GetPrime answer directly, the success callback gets the prime, the last four
        // digits, numeric type 1 and the card identifier.
        card.onTaskSuccess(answer, TPDAPIHelper.TPDAPI.GetPrime);
        assertEquals("prime-1 4242 1 id-1", results.get(1));

        answer.remove("cardinfo");
        // Without cardinfo, the same answer fails with -4 Unknown Error instead.
        card.onTaskSuccess(answer, TPDAPIHelper.TPDAPI.GetPrime);
        assertEquals("-4 Unknown Error", results.get(2));
    }
}
