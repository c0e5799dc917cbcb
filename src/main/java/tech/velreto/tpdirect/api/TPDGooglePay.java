package tech.velreto.tpdirect.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDGooglePayListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.exception.TPDGooglePayException;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * The TPDGooglePay class allows merchant to make payment without inputting any card information.
 */
public class TPDGooglePay implements TPDTaskListener{
    private Context context;
    private Activity activity;

    private TPDMerchant merchant;
    private TPDConsumer consumer;
    private PaymentsClient paymentsClient;
    private String primeToken;
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;
    private TPDSetup setup;

    /**
     * Starts in the Google Pay test environment. The constructor switches to production only when
     * TPDSetup reports the Production server type.
     */
    private int environment = WalletConstants.ENVIRONMENT_TEST;

    /**
     * TPDGooglePay constructor
     * @param activity The host activity.
     * @param merchant TPDMerchant object contains settings about merchant's Google Pay.
     * @param consumer TPDConsumer object contains settings about consumer's payment.
     */
    public TPDGooglePay(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        // If any argument is null, the constructor logs and returns. Every field then stays unset
        // and the environment stays at test.
        if (activity == null || merchant == null || consumer == null) {
            Log.e("TPDGooglePay", "Incomplete parameters for TPDGooglePay constructor.");
            return;
        }
        this.merchant = merchant;
        this.consumer = consumer;
        this.environment = TPDSetup.getServerType().equals(TPDServerType.Production)?
                WalletConstants.ENVIRONMENT_PRODUCTION:
                WalletConstants.ENVIRONMENT_TEST;
        this.activity = activity;
        // Only the application context is used for resources and setup lookups. The activity is
        // still kept, because the payments client and AutoResolveHelper are given it.
        this.context =  activity.getApplicationContext();
        this.setup = TPDSetup.getInstance(context);
    }

    /**
     * Builds a Google Pay API 2.0 request as JSON, then parses it with
     * PaymentDataRequest.fromJson. It throws TPDGooglePayException when the merchant has no auth
     * methods, and JSONException if the JSON cannot be built.
     */
    private PaymentDataRequest buildPaymentDataRequest(TransactionInfo tx) throws Exception {
        JSONObject paymentDataRequest, cardPayment, tokSpec, tokParams, txInfo, merInfo, shipParams;
        // 1. Creates tokenization specification JSON object.
        tokSpec = new JSONObject();
        // With PAYMENT_GATEWAY tokenization, the result carries
        // paymentMethodData.tokenizationData.token, which is the path getPrime reads.
        tokSpec.put("type", "PAYMENT_GATEWAY");

        tokParams = new JSONObject()
                        .put("gateway", context.getString(R.string.gateway_processor_name))
                        .put("gatewayMerchantId", "tappay");

       tokSpec.put("parameters", tokParams);

        // 2. Creates card payment JSON object which is necessary to build basic payment request.
        cardPayment = buildCardPaymentMethod();
        // 3. Add tokenization specification to card payment.
        cardPayment.put("tokenizationSpecification", tokSpec);



        // 4. Build basic payment request JSON object for final Payment Data Request.
        paymentDataRequest = buildBaseRequest()
                .put("allowedPaymentMethods", new JSONArray().put(cardPayment));

        // 5. Creates transaction info JSON object which contains transaction information of this request.
        txInfo = new JSONObject()
                .put("totalPrice", tx.getTotalPrice())
                .put("totalPriceStatus", toTotalPriceStatus(tx.getTotalPriceStatus()))
                .put("currencyCode", tx.getCurrencyCode());
        // 6. Add transaction information to final Payment Data Request.
        paymentDataRequest.put("transactionInfo", txInfo);

        // 7. Add merchant information to final Payment Data Request.
        merInfo = new JSONObject().put("merchantName", merchant.getMerchantName());
        paymentDataRequest.put("merchantInfo", merInfo);

        // 8. Add Email Required to final Payment Data Request.
        paymentDataRequest.put("emailRequired", consumer.isEmailRequired());

        // 9. Add Shipping Address Required to final Payment Data Request.
        if (consumer.isShippingAddressRequired()) {
            // shippingAddressParameters is added only inside this branch. phoneNumberRequired has
            // no effect unless a shipping address is also required.
            paymentDataRequest.put("shippingAddressRequired", true);
            shipParams = new JSONObject().put("phoneNumberRequired", consumer.isPhoneNumberRequired());
            paymentDataRequest.put("shippingAddressParameters", shipParams);
        }


        // 10. Transforms Payment Data Request to Google required one.
        return PaymentDataRequest.fromJson(paymentDataRequest.toString());
    }

    /**
     * Maps WalletConstants price statuses to JSON names. Any other value falls back to FINAL
     * instead of failing.
     */
    private String toTotalPriceStatus(int status) {
        switch (status) {
            case WalletConstants.TOTAL_PRICE_STATUS_FINAL:
                return "FINAL";
            case WalletConstants.TOTAL_PRICE_STATUS_ESTIMATED:
                return "ESTIMATED";
            case WalletConstants.TOTAL_PRICE_STATUS_NOT_CURRENTLY_KNOWN:
                return "NOT_CURRENTLY_KNOWN";
            default:
                return "FINAL";
        }
    }

    /**
     * Maps SDK card types to Google Pay network names by their numeric value: 1 JCB, 2 VISA, 3
     * MASTERCARD, 4 AMEX. Other values are dropped. cardTypes must not be null. The set removes
     * duplicates, so {VISA, VISA, JCB} gives two names.
     */
    private HashSet<String> toCardNetworks(TPDCard.CardType[] cardTypes) {
        HashSet<String> cardNetworks = new HashSet<String>();
        for (int i = 0; i < cardTypes.length; ++i) {
            switch (cardTypes[i].getValue()) {
                case 2:
                    cardNetworks.add("VISA");
                    break;
                case 3:
                    cardNetworks.add("MASTERCARD");
                    break;
                case 1:
                    cardNetworks.add("JCB");
                    break;
                case 4:
                    cardNetworks.add("AMEX");
                default:
                    break;
            }
        }
        return cardNetworks;
    }

    /**
     * Keeps input order and duplicates, writing each method's getValue() as given.
     */
    private JSONArray toAuthMethods(TPDCard.AuthMethod[] authMethods) {
        JSONArray authMethodArray = new JSONArray();
        for (TPDCard.AuthMethod authMethod : authMethods) {
            authMethodArray.put(authMethod.getValue());
        }
        return authMethodArray;
    }

    /**
     * Builds the base request object with the Google Pay API version.
     */
    private JSONObject buildBaseRequest() throws JSONException {
        // Shared by the readiness check and the payment request, so both state the same API
        // version.
        return new JSONObject().put("apiVersion", 2).put("apiVersionMinor", 0);
    }

    /**
     * Used by both isGooglePayAvailable and buildPaymentDataRequest, so both present the same
     * networks and auth methods. An empty network list gives an empty allowedCardNetworks array
     * here, not an exception.
     */
    private JSONObject buildCardPaymentMethod () throws JSONException, TPDGooglePayException {
        JSONObject cardPaymentMethod = new JSONObject();
        cardPaymentMethod.put("type", "CARD");

        HashSet<String> cardNetworks = toCardNetworks(merchant.getSupportedNetworks());
        JSONArray authMethods;
        JSONArray allowedCardNetworks = new JSONArray();
        // HashSet iteration order is unspecified, so the order of networks in the request can
        // vary.
        for (String cardNetwork: cardNetworks) {
            allowedCardNetworks.put(cardNetwork);
        }

        if (merchant.getSupportedAuthMethods() != null &&
                merchant.getSupportedAuthMethods().length > 0) {
            authMethods = toAuthMethods(merchant.getSupportedAuthMethods());
        } else {
            // isGooglePayAvailable passes this message to its listener; requestPayment only logs
            // it.
            throw new TPDGooglePayException("Auth methods cannot be null or empty.");
        }

        JSONObject cardParams =
                new JSONObject()
                        .put("allowedAuthMethods", authMethods)
                        .put("allowedCardNetworks", allowedCardNetworks);

        cardPaymentMethod.put("parameters", cardParams);
        return cardPaymentMethod;
    }

    /**
     * This method returns the prime of the payment. You should call this right after onActivityResult().
     * @param data The Google payment data you get from the PaymentDataRequest.
     * @param successCallback SuccessCallback which takes the prime once getPrime() succeed.
     * @param failureCallback FailureCallback which takes a status and a message once getPrime() fail.
    */
    public void getPrime(PaymentData data, TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback) {
        try {
            // The callbacks are stored before anything else, so the asynchronous onTaskSuccess and
            // onTaskFailed reach the most recent pair. A later call replaces them.
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;
            if (data == null) {
                // A null result fails at once with 88009, and no network call is made.
                if (failureCallback != null) failureCallback.onFailure(88009, "Can not obtain payment data.");
            } else {

                // Follows the tokenization path set up in buildPaymentDataRequest. A missing key
                // throws JSONException, which the catch below reports and answers as -4.
                JSONObject jsondata = new JSONObject(data.toJson());
                jsondata = jsondata.getJSONObject("paymentMethodData");
                jsondata = jsondata.getJSONObject("tokenizationData");
                primeToken = jsondata.getString("token");
                // The answer arrives in onTaskSuccess or onTaskFailed tagged GetGooglePayPrime.
                TPDAPIHelper.getGooglePayPrime(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), primeToken, TPDSetup.getInstance(context).getStoredC1(), this);
            }
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context,e);
            if (failureCallback != null) failureCallback.onFailure(-4, "Unknown Error");
        }
    }

    /**
     * This method will check whether your Google Pay Merchant Setting is done and if the testing device
     * can use Google Pay services.
     * For example :
     *  tpdGooglePay.isGooglePayAvailable(new TPDGooglePayListener(){
     *      @Override
     *      public void onReadyToPayChecked(boolean isReadyToPay, String errorMessage) {
     *          if (!isReadyToPay) {
     *              Log.w("TPDGooglePay", "GooglePay Not Available. Reason: " + errorMessage);
     *              return;
     *           }
     *      }
     *   });
     * @param tpdGooglePayListener As described
     */
    public void isGooglePayAvailable(TPDGooglePayListener tpdGooglePayListener) {
        // With no listener there is nowhere to report, so nothing is built and no payments client
        // is created.
        if (tpdGooglePayListener == null) {
            Log.w("TPDGooglePay", "Need to add TPDGooglePayListener for checking Networks");
            return;
        }
        try {
            JSONObject baseRequest = buildBaseRequest();
            JSONArray expectedPayMethods =
                    new JSONArray().put(buildCardPaymentMethod());
            IsReadyToPayRequest checkRequest =
                    IsReadyToPayRequest.fromJson(
                            baseRequest.put("allowedPaymentMethods", expectedPayMethods).toString());
            if (checkRequest != null) {
                // requestPayment uses this client, and makes one the same way when this check has
                // not run on the same instance.
                paymentsClient =
                        Wallet.getPaymentsClient(
                                activity,
                                new Wallet.WalletOptions.Builder()
                                        .setEnvironment(environment)
                                        .build());
                Task<Boolean> readyToPayTask = paymentsClient.isReadyToPay(checkRequest);
                readyToPayTask.addOnCompleteListener(
                        new OnCompleteListener<Boolean>() {
                            @Override
                            public void onComplete(Task<Boolean> task) {
                                try {
                                    // getResult(ApiException.class) rethrows a failed task's
                                    // ApiException. A successful check answers with an empty
                                    // message either way.
                                    boolean result = task.getResult(ApiException.class);
                                    if (result) {
                                        tpdGooglePayListener.onReadyToPayChecked(true, "");
                                    } else {
                                        tpdGooglePayListener.onReadyToPayChecked(false, "");
                                    }
                                } catch (ApiException exception) {
                                    // The numeric status code is turned into its readable
                                    // CommonStatusCodes name.
                                    tpdGooglePayListener.onReadyToPayChecked(false,
                                            CommonStatusCodes.getStatusCodeString(exception.getStatusCode()));
                                }
                            }
                        });
            }
        } catch (TPDGooglePayException e) {
                // Reached when the merchant has null or empty auth methods. Other exceptions are
                // only reported, and the listener is not called.
                tpdGooglePayListener.onReadyToPayChecked(false, e.getMessage()); 
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }

    }

    /**
     * On implementation of TPDTaskListener for receiving feedback of GetPrime API calls.
     */
    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetGooglePayPrime:
                try {
                    // TPDCardInfo is a placeholder made of empty strings and zeros.
                    String prime = response.getString("prime");
                    if (successCallback!=null) {
                        successCallback.onSuccess(prime, new TPDCardInfo("", "", "", 0, 0, "", "", ""));
                    }
                } catch (JSONException e) {
                    if (failureCallback != null) failureCallback.onFailure(-4, "Unknown Error");
                }
                // Runs whether or not the prime parsed. The returned c1 is saved and sent on later
                // calls.
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                break;
            case GetFraudId:
                try {
                    String c1 = response.getString("c1");
                    // A missing c1 is only logged, and the stored value stays as it was.
                    TPDSetup.getInstance(context).saveC1(c1);
                } catch (Exception e) {
                    SDKLog.d("TPDGooglePay", " exception while get fraud id :" + e.getMessage());
                }
                break;
            default:
                SDKLog.e("TPDGooglePay", "Wrong tpdApi:" +tpdApi);
                break;
        }
    }

    @Override
    public void onTaskFailed(int status, String message, TPDAPIHelper.TPDAPI tpdApi) {
        switch (tpdApi) {
            case GetGooglePayPrime:
                // The caller hears of the failure before the fraud id request and the report are
                // sent.
                if (failureCallback != null) failureCallback.onFailure(status, message);
                TPDAPIHelper.getFraudId(context, TPDSetup.getInstance(context).getAppID(), TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), this);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetGooglePayPrime, "", status, message, "", "");
                break;
            case GetFraudId:
                SDKLog.d("TPDGooglePay", " Get fraud id failed :" + message);
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, "", status, message, "", "");
                break;
            default:
                SDKLog.e("TPDGooglePay", "Wrong tpdApi:" +tpdApi);
                break;
        }
    }

    /**
     * Call this function to make payment request.
     * @param transactionInfo As described in Google Pay developer reference
     * @param loadPaymentDataRequestCode you can define anything you like to identify the result
     */

    public void requestPayment(final TransactionInfo transactionInfo, final int loadPaymentDataRequestCode){
        try {
            // The result goes to the activity's onActivityResult under loadPaymentDataRequestCode.
            // Its PaymentData is then passed to getPrime.
            PaymentDataRequest paymentDataRequest = buildPaymentDataRequest(transactionInfo);
            if (paymentsClient == null) {
                paymentsClient = Wallet.getPaymentsClient(activity,
                        new Wallet.WalletOptions.Builder().setEnvironment(environment).build());
            }
            if (paymentDataRequest != null) {
                AutoResolveHelper.resolveTask(
                        paymentsClient.loadPaymentData(paymentDataRequest), activity, loadPaymentDataRequestCode);
            }
        } catch (TPDGooglePayException e) {
            // Only logged, so the caller gets no result for this request.
            Log.e("TPDGooglePay", e.getMessage());
        } catch (Exception e) {
            TPDReporter.sendExceptionHappendReport(context, e);
        }
    }
}
