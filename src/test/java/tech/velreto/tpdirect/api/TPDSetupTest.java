/*
 * Tests TPDSetup. initInstance stores the app id, key and server type and starts a fraud-id
 * request whose failure is reported. Calling getFraudId before any setup gives an empty string and
 * sends a function report.
 */
package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.GatewayStandIn;
import testing.Idle;

@RunWith(RobolectricTestRunner.class)
public class TPDSetupTest {

    @Test
    public void initInstanceStoresTheSetupAndAsksForAFraudId() throws Exception {
        GatewayStandIn gateway = Payments.gateway();
        Context context = RuntimeEnvironment.getApplication();
        TPDSetup.initInstance(context, 12345, "app-key", TPDServerType.Production);

        TPDSetup setup = TPDSetup.getInstance(context);
        assertEquals(12345, setup.getAppID());
        assertEquals("app-key", setup.getAppKey());
        assertEquals(TPDServerType.Production, TPDSetup.getServerType());
        assertEquals("2.3.1", TPDSetup.getVersion());

        // The fraud-id request ends at the certificate pin and is reported as failed.
        Idle.until(() -> Payments.received(gateway, "/tpd/report", "fraud-id", "\"status\":-3", "\"server_type\":\"production\""));

        // The fraud-id request cannot succeed here, so a GetFraudId reply holding c1 is fed in
        // directly, and its value becomes the fraud id.
        setup.onTaskSuccess(new JSONObject("{\"c1\":\"c1-value\"}"), TPDAPIHelper.TPDAPI.GetFraudId);
        assertEquals("c1-value", setup.getFraudId());
    }

    @Test
    public void getFraudIdBeforeSetupIsEmptyAndReported() throws Exception {
        GatewayStandIn gateway = Payments.gateway();
        // This test calls no initInstance, so getFraudId gives "" and sends a function report
        // named getFraudId. That report carries the message checked below.
        assertEquals("", TPDSetup.getInstance(RuntimeEnvironment.getApplication()).getFraudId());
        Idle.until(() -> Payments.received(gateway, "/tpd/report", "\"name\":\"getFraudId\"", "\"type\":\"function\""));
        assertTrue(Payments.received(gateway, "TPDSetup must be initialized first."));
    }
}
