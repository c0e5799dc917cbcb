/*
 * Tests TPDLinePay in four flows: the constructor's check of the launch URI, getPrime's need for
 * the jp.naver.line.android package, parsing the URI a payment returns to, and opening a payment
 * page. TPDSetup is initialised with the application in setUp. Gateway calls cannot complete here,
 * so each network flow first fails with -3. onTaskSuccess is then called with a JSON reply to
 * check the success path. All callbacks of a test append to one results list, and assertions read
 * it by position.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.GatewayStandIn;
import testing.Idle;
import tech.velreto.tpdirect.callback.TPDLinePayResultListener;
import tech.velreto.tpdirect.exception.TPDLinePayException;

@RunWith(RobolectricTestRunner.class)
public class TPDLinePayTest {

    private static final String LAUNCH_URI = "shop://linepay/back";
    private final List<String> results = new ArrayList<>();
    private final TPDLinePayResultListener listener = new TPDLinePayResultListener() {
        @Override
        public void onParseSuccess(TPDLinePayResult result) {
            // A parse success is recorded as status, rec trade id, bank transaction id and order
            // number joined by spaces, for example "0 r1 b1 o1". A failure records only its
            // status.
            results.add(result.getStatus() + " " + result.getRecTradeId() + " " + result.getBankTransactionId() + " " + result.getOrderNumber());
        }

        @Override
        public void onParseFail(int status, String msg) {
            results.add(String.valueOf(status));
        }
    };
    private GatewayStandIn gateway;
    private Application app;

    @Before
    public void setUp() throws Exception {
        gateway = Payments.gateway();
        app = RuntimeEnvironment.getApplication();
        TPDSetup.initInstance(app, 12345, "app-key", TPDServerType.Sandbox);
    }

    @Test
    public void badLaunchUriThrowsAndIsReported() throws Exception {
        try {
            // A text that does not parse as a URI makes the constructor throw, with the text in
            // the exception's message.
            new TPDLinePay(app, "not a uri");
            fail();
        } catch (TPDLinePayException expected) {
            assertTrue(expected.getMessage().contains("not a uri"));
        }
        // The failure is also reported to /tpd/report under the name TPDLinePay, asynchronously,
        // hence the wait.
        Idle.until(() -> Payments.received(gateway, "/tpd/report", "\"name\":\"TPDLinePay\""));
    }

    @Test
    public void primeNeedsTheLineAppAndGoesToTheGateway() throws Exception {
        TPDLinePay linePay = new TPDLinePay(app, LAUNCH_URI);
        // No matching package is installed yet, so the failure callback fires at once with 88008.
        linePay.getPrime((prime, info) -> results.add(prime), (status, msg) -> results.add(status + " " + msg));
        assertEquals("88008 Line Pay is unavailable", results.get(0));

        // Installing a package with this name and versionCode 230 through Robolectric's package
        // manager shadow makes isLinePayAvailable true.
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionCode = 230;
        shadowOf(app.getPackageManager()).installPackage(line);
        assertTrue(TPDLinePay.isLinePayAvailable(app));
        linePay.getPrime((prime, info) -> results.add(prime), (status, msg) -> results.add(status + " " + msg));
        // Now the request goes out to the gateway and fails with -3 later, so the test waits for a
        // second result.
        Idle.until(() -> results.size() == 2);
        assertEquals("-3 Internet Unavailable", results.get(1));

        // A GetLinePayPrime reply carrying prime and cs_key delivers the prime and stores cs_key
        // in the TPDSetup instance.
        linePay.onTaskSuccess(new JSONObject("{\"prime\":\"line-prime\",\"cs_key\":\"cs\"}"), TPDAPIHelper.TPDAPI.GetLinePayPrime);
        assertEquals("line-prime", results.get(2));
        assertEquals("cs", TPDSetup.getInstance(app).getCsKey());
    }

    @Test
    public void parseToLinePayResultChecksTheUriThenConfirms() throws Exception {
        TPDLinePay linePay = new TPDLinePay(app, LAUNCH_URI);
        // Three URIs fail at once with 88010: null, one with another scheme, and one under the
        // launch URI that has no url_id.
        linePay.parseToLinePayResult(app, null, listener);
        linePay.parseToLinePayResult(app, Uri.parse("other://x?action=a&url_id=1"), listener);
        linePay.parseToLinePayResult(app, Uri.parse(LAUNCH_URI + "?action=a"), listener);
        assertEquals("[88010, 88010, 88010]", results.toString());

        // A URI under the launch URI with both action and url_id goes on to a confirm call, which
        // fails with -3 after a wait.
        linePay.parseToLinePayResult(app, Uri.parse(LAUNCH_URI + "?action=a&url_id=1"), listener);
        Idle.until(() -> results.size() == 4);
        assertEquals("-3", results.get(3));

        // A ConfirmLinePay reply is parsed into the four values the listener records.
        linePay.onTaskSuccess(new JSONObject("{\"status\":\"0\",\"rec_trade_id\":\"r1\",\"bank_transaction_id\":\"b1\",\"order_number\":\"o1\"}"),
                TPDAPIHelper.TPDAPI.ConfirmLinePay);
        assertEquals("0 r1 b1 o1", results.get(4));
    }

    @Test
    public void redirectWithUrlOpensThePaymentPage() throws Exception {
        new TPDLinePay(app, LAUNCH_URI).redirectWithUrl("https://pay.example/p/1");
        // redirectWithUrl starts an ACTION_VIEW activity whose data is the URL, read back from the
        // application's shadow.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://pay.example/p/1", started.getDataString());
    }
}
