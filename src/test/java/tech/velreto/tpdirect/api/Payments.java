/*
 * Gives each payment test a fresh SDK. gateway waits for queued AsyncTasks, clears TPDSetup's and
 * TPDStatus's static fields by reflection, then starts GatewayStandIn and empties its log of
 * received requests. received tells whether any logged request contains every given fragment.
 */
package tech.velreto.tpdirect.api;

import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.GatewayStandIn;
import tech.velreto.tpdirect.model.TPDStatus;

/** Test helper: a fresh SDK state against the gateway stand-in. */
final class Payments {

    static GatewayStandIn gateway() throws Exception {
        // A task the last test left running would call TPDSetup.getInstance with that test's
        // application: tasks run one after another, so one more marks the end of them all.
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        // Waits at most 20 seconds; setup goes on either way.
        drained.await(20, TimeUnit.SECONDS);
        // The SDK keeps process-wide singletons; each test starts as a new process would.
        reset(TPDSetup.class, "instance", null);
        reset(TPDSetup.class, "appId", 0);
        reset(TPDSetup.class, "appKey", null);
        reset(TPDStatus.class, "instance", null);
        GatewayStandIn gateway = GatewayStandIn.start();
        // Clearing after start leaves only this test's requests in the log.
        gateway.received.clear();
        return gateway;
    }

    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // A null target sets the static field.
        field.set(null, value);
    }


    static boolean received(GatewayStandIn gateway, String... parts) {
        for (String request : gateway.received) {
            boolean all = true;
            for (String part : parts) {
                // One missing fragment keeps all false. With no fragments, any logged request
                // matches, and an empty log still returns false.
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
