/*
 * Stand-in for the Google Pay wallet library (not served by any registry here): a device without
 * Google Pay until a test sets one up with PaymentsClient.setUpDeviceForTest. Only the members
 * this project and its callers use.
 */
package com.google.android.gms.wallet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsClient {

    /** The card the device's wallet holds: its network ("VISA", ...) and the token the sheet hands back. */
    private static String cardNetwork;
    private static String cardToken;

    PaymentsClient() {
    }

    /** Test-only: gives the device a wallet card; null takes it away. */
    public static void setUpDeviceForTest(String network, String token) {
        cardNetwork = network;
        cardToken = token;
    }

    /** Ready when the wallet holds a card that a CARD method of the request allows. */
    public Task<Boolean> isReadyToPay(IsReadyToPayRequest request) {
        try {
            // Readiness here comes only from the test's static card and the request's CARD
            // methods. The real client asks Google Play services on the device.
            return Tasks.forResult(allowsCard(new JSONObject(request.json)));
        } catch (JSONException e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage())));
        }
    }

    /** The payment sheet: pays with the wallet card, or fails when it has none the request allows. */
    public Task<PaymentData> loadPaymentData(PaymentDataRequest request) {
        try {
            if (!allowsCard(new JSONObject(request.json))) {
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "No card to pay with.")));
            }
            // No sheet appears here: the answer is fixed JSON holding the test's token, whereas
            // the real sheet lets the user choose a card.
            JSONObject paymentData = new JSONObject()
                    .put("apiVersion", 2)
                    .put("apiVersionMinor", 0)
                    .put("paymentMethodData", new JSONObject()
                            .put("type", "CARD")
                            .put("tokenizationData", new JSONObject()
                                    .put("type", "PAYMENT_GATEWAY")
                                    .put("token", cardToken)));
            return Tasks.forResult(new PaymentData(paymentData.toString()));
        } catch (JSONException e) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.DEVELOPER_ERROR, e.getMessage())));
        }
    }

    private static boolean allowsCard(JSONObject request) throws JSONException {
        if (cardNetwork == null) {
            return false;
        }
        JSONArray methods = request.getJSONArray("allowedPaymentMethods");
        for (int i = 0; i < methods.length(); i++) {
            JSONObject method = methods.getJSONObject(i);
            JSONObject parameters = method.getJSONObject("parameters");
            if ("CARD".equals(method.getString("type"))
                    && parameters.getJSONArray("allowedAuthMethods").length() > 0
                    && parameters.getJSONArray("allowedCardNetworks").toString().contains("\"" + cardNetwork + "\"")) {
                return true;
            }
        }
        return false;
    }
}
