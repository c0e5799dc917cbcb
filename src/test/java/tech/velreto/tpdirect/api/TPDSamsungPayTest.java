/*
 * Tests TPDSamsungPay's availability check and prime request through the Samsung Pay SDK's test
 * hooks. SamsungPay.setStatusForTest sets what the device reports, and
 * PaymentManager.setSheetAnswerForTest sets what the payment sheet returns. tearDown puts both
 * back to a non-Samsung device so one test's settings do not carry into the next. The prime
 * helpers clear results, call getPrime with fixed amounts and wait for the first answer.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.GatewayStandIn;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class TPDSamsungPayTest {

    private final List<String> results = new ArrayList<>();
    private GatewayStandIn gateway;
    private TPDSamsungPay samsungPay;

    @Before
    public void setUp() throws Exception {
        gateway = Payments.gateway();
        Context context = RuntimeEnvironment.getApplication();
        TPDSetup.initInstance(context, 12345, "app-key", TPDServerType.Sandbox);
        TPDMerchant merchant = new TPDMerchant();
        merchant.setSamsungMerchantId("samsung-merchant");
        merchant.setCurrencyCode("TWD");
        merchant.setSupportedNetworks(new TPDCard.CardType[]{TPDCard.CardType.Visa});
        samsungPay = new TPDSamsungPay(context, "service-id", merchant);
    }

    @After
    public void tearDown() {
        SamsungPay.setStatusForTest(SpaySdk.SPAY_NOT_SUPPORTED, SpaySdk.ERROR_DEVICE_NOT_SAMSUNG);
        PaymentManager.setSheetAnswerForTest(null, SpaySdk.ERROR_DEVICE_NOT_SAMSUNG);
    }

    private String prime() throws InterruptedException {
        return prime(samsungPay);
    }

    private String prime(TPDSamsungPay samsungPay) throws InterruptedException {
        results.clear();
        samsungPay.getPrime("10", "0", "0", "10", (prime, info) -> results.add(prime), (status, msg) -> results.add(status + " " + msg));
        Idle.until(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void availabilityNamesTheReason() throws Exception {
        // The first call sees the default unsupported status and gives false with the error's
        // name. After SPAY_READY, the second call gives true with an empty message.
        samsungPay.isSamsungPayAvailable((ready, msg) -> results.add(ready + " " + msg));
        SamsungPay.setStatusForTest(SpaySdk.SPAY_READY, 0);
        samsungPay.isSamsungPayAvailable((ready, msg) -> results.add(ready + " " + msg));
        Idle.until(() -> results.size() == 2);
        assertEquals("[false ERROR_DEVICE_NOT_SAMSUNG, true ]", results.toString());
    }

    @Test
    public void sheetAnswersBecomeFailuresOrAPrimeCall() throws Exception {
        // A user cancel becomes 88012. Other SDK errors become 88011, with the code and its name
        // in the message, for example -101 with ERROR_SPAY_APP_NOT_INSTALLED.
        PaymentManager.setSheetAnswerForTest(null, SpaySdk.ERROR_USER_CANCELED);
        assertEquals("88012 Samsung Pay canceled by user.", prime());
        PaymentManager.setSheetAnswerForTest(null, SpaySdk.ERROR_SPAY_APP_NOT_INSTALLED);
        assertEquals("88011 Samsung Pay Error. Error Code:-101, msg:ERROR_SPAY_APP_NOT_INSTALLED", prime());

        // A sheet answer carrying 3DS data and card details goes on to the prime call, which fails
        // with -3. The report to /tpd/report names samsungpay and the merchant id.
        PaymentManager.setSheetAnswerForTest("{\"3DS\":{\"data\":\"d\",\"type\":\"S\",\"version\":\"100\"},"
                + "\"payment_card_brand\":\"VI\",\"payment_last4_fpan\":\"4242\"}", 0);
        assertEquals("-3 Internet Unavailable", prime());
        Idle.until(() -> Payments.received(gateway, "/tpd/report", "samsungpay", "samsung-merchant"));

        // A sheet answer of "{}" ends in -4.
        PaymentManager.setSheetAnswerForTest("{}", 0);
        assertEquals("-4 Unknown Error", prime());
        // With that same "{}" answer, an instance built on a default TPDMerchant also ends in -4.
        assertEquals("-4 Unknown Error", prime(new TPDSamsungPay(RuntimeEnvironment.getApplication(), "service-id", new TPDMerchant())));
    }
}
