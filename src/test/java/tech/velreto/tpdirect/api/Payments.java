package tech.velreto.tpdirect.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.GatewayStandIn;
import tech.velreto.tpdirect.model.TPDStatus;

/** Test helper: a fresh SDK state against the gateway stand-in, and waiting for background work. */
final class Payments {

    static GatewayStandIn gateway() throws Exception {
        // The SDK keeps process-wide singletons; each test starts as a new process would.
        reset(TPDSetup.class, "instance", null);
        reset(TPDSetup.class, "appId", 0);
        reset(TPDSetup.class, "appKey", null);
        reset(TPDStatus.class, "instance", null);
        GatewayStandIn gateway = GatewayStandIn.start();
        gateway.received.clear();
        return gateway;
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        assertTrue("timed out", false);
    }

    static boolean received(GatewayStandIn gateway, String... parts) {
        for (String request : gateway.received) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
