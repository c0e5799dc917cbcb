package tech.velreto.tpdirect.api;

import java.lang.reflect.Field;

import stubs.GatewayStandIn;
import tech.velreto.tpdirect.model.TPDStatus;

/** Test helper: a fresh SDK state against the gateway stand-in. */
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
