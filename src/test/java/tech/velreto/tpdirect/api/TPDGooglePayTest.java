/*
 * Tests TPDGooglePay's availability check, its payment sheet request and its prime request. setUp
 * initialises TPDSetup with the activity and builds a merchant that takes Visa and MasterCard with
 * PAN-only auth. Each test gives the device a wallet card through
 * PaymentsClient.setUpDeviceForTest, and tearDown removes it because that card is static and would
 * carry into later tests. Answers arrive through callbacks or onActivityResult, so they are
 * collected in lists and awaited with Idle.until while the main looper runs.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.WalletConstants;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.GatewayStandIn;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class TPDGooglePayTest {

    /** The merchant's screen, which gets the payment sheet's answer. */
    public static class PayActivity extends Activity {
        /**
         * Keeps only successful answers for request code 42, the code these tests pass to
         * requestPayment. An error result is dropped, so a failed sheet shows up as a timeout in
         * Idle.until.
         */
        final List<Intent> results = new ArrayList<>();

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 42 && resultCode == RESULT_OK) {
                results.add(data);
            }
        }
    }

    private final List<String> results = new ArrayList<>();
    private GatewayStandIn gateway;
    private PayActivity activity;
    private TPDMerchant merchant;

    @Before
    public void setUp() throws Exception {
        gateway = Payments.gateway();
        activity = Robolectric.buildActivity(PayActivity.class).setup().get();
        TPDSetup.initInstance(activity, 12345, "app-key", TPDServerType.Sandbox);
        merchant = new TPDMerchant();
        merchant.setMerchantName("Shop");
        merchant.setSupportedNetworks(new TPDCard.CardType[]{TPDCard.CardType.Visa, TPDCard.CardType.MasterCard});
        merchant.setSupportedAuthMethods(new TPDCard.AuthMethod[]{TPDCard.AuthMethod.PanOnly});
    }

    @After
    public void tearDown() {
        PaymentsClient.setUpDeviceForTest(null, null);
    }

    private String available(TPDGooglePay googlePay) throws InterruptedException {
        // The list is shared by all helpers and callbacks, so it is cleared first to make get(0)
        // this call's answer.
        results.clear();
        // Each answer is recorded as the readiness flag, a space and the message, for example
        // "true " when ready with an empty message.
        googlePay.isGooglePayAvailable((ready, msg) -> results.add(ready + " " + msg));
        Idle.until(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void availabilityFollowsTheDevicesCardAndTheMerchantsSettings() throws Exception {
        TPDGooglePay googlePay = new TPDGooglePay(activity, merchant, new TPDConsumer());
        // No card is on the device yet, so the check is false with an empty message.
        assertEquals("false ", available(googlePay));

        PaymentsClient.setUpDeviceForTest("JCB", "token");
        // JCB is outside the merchant's Visa and MasterCard list, so the check stays false. A
        // MASTERCARD card then matches.
        assertEquals("false ", available(googlePay));
        PaymentsClient.setUpDeviceForTest("MASTERCARD", "token");
        assertEquals("true ", available(googlePay));

        // An empty auth-method array makes the check false with a message naming the cause, even
        // though the device's card matches.
        merchant.setSupportedAuthMethods(new TPDCard.AuthMethod[0]);
        assertEquals("false Auth methods cannot be null or empty.", available(googlePay));
    }

    @Test
    public void paymentDataReachesTheActivityAndItsPrimeEndsAtThePin() throws Exception {
        // The wallet hands this JSON back as the card token, which is why "encryptedMessage" later
        // appears in the payment data.
        String token = "{\"ephemeralPublicKey\":\"k\",\"encryptedMessage\":\"m\",\"tag\":\"t\"}";
        PaymentsClient.setUpDeviceForTest("VISA", token);
        TPDGooglePay googlePay = new TPDGooglePay(activity, merchant, new TPDConsumer());
        assertEquals("true ", available(googlePay));

        TransactionInfo transaction = TransactionInfo.newBuilder()
                .setTotalPriceStatus(WalletConstants.TOTAL_PRICE_STATUS_FINAL)
                .setTotalPrice("10.00")
                .setCurrencyCode("TWD")
                .build();
        // The sheet's answer goes to PayActivity.onActivityResult under code 42, so the wait
        // watches activity.results rather than the results list.
        googlePay.requestPayment(transaction, 42);
        Idle.until(() -> !activity.results.isEmpty());
        PaymentData data = PaymentData.getFromIntent(activity.results.get(0));
        assertTrue(data.toJson().contains("encryptedMessage"));
        // A screen that skips the availability check still gets the sheet.
        new TPDGooglePay(activity, merchant, new TPDConsumer()).requestPayment(transaction, 42);
        // A second result proves that the new instance reached the sheet without an
        // isGooglePayAvailable call.
        Idle.until(() -> activity.results.size() == 2);

        results.clear();
        googlePay.getPrime(data, (prime, info) -> results.add(prime), (status, msg) -> results.add(status + " " + msg));
        // The prime request cannot reach the gateway, so the failure callback gets -3. The wait
        // also requires Payments.received to find a /tpd/report call naming googlepay with status
        // -3.
        Idle.until(() -> !results.isEmpty() && Payments.received(gateway, "/tpd/report", "googlepay", "\"status\":-3"));
        assertEquals("-3 Internet Unavailable", results.get(0));

        // onTaskSuccess is called directly with a gateway reply, since the network call can't
        // complete here, and the success callback receives its prime as the second result.
        googlePay.onTaskSuccess(new JSONObject("{\"prime\":\"gp-prime\"}"), TPDAPIHelper.TPDAPI.GetGooglePayPrime);
        assertEquals("gp-prime", results.get(1));

        // Null payment data fails at once with 88009, so no wait is needed before reading
        // results.get(2).
        googlePay.getPrime(null, (prime, info) -> results.add(prime), (status, msg) -> results.add(status + " " + msg));
        assertEquals("88009 Can not obtain payment data.", results.get(2));
        // Payment data made from "{}", carrying no token fields, ends in -4 instead.
        googlePay.getPrime(PaymentData.getFromIntent(new Intent().putExtra("com.google.android.gms.wallet.PaymentData", "{}")),
                (prime, info) -> results.add(prime), (status, msg) -> results.add(status + " " + msg));
        assertEquals("-4 Unknown Error", results.get(3));
    }
}
