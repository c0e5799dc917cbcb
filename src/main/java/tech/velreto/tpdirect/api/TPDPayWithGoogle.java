/*
 * Wraps the Google Pay payment flow and turns its result into a prime from the SDK's server. The
 * constructor picks the Wallet test or production environment from TPDSetup's server type.
 * canUserPayWithGoogle optionally asks Google Pay whether the user can pay. requestPayment opens
 * the payment sheet, which hands PaymentData back through the Activity's onActivityResult. The
 * caller then passes that data to getPrime, which sends the payment token to TPDAPIHelper with
 * this object as listener. onTaskSuccess and onTaskFailed answer the stored callbacks and then ask
 * for a fraud id, whose c1 value is saved in TPDSetup for later requests.
 */
package tech.velreto.tpdirect.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDPayWithGoogleListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * TPDPayWithGoogle Object is implemented for setting up your parameters for obtaining Google prime.
 *
 */
@Deprecated
public class TPDPayWithGoogle implements TPDTaskListener {

    /**
     * Made by canUserPayWithGoogle or, if still null, by requestPayment, both with the current
     * environment; canUserPayWithGoogle builds a new client on each call with a non-null listener.
     */
    private PaymentsClient paymentsClient;
    /**
     * Stays the test environment unless the constructor finds the server type is Production.
     */
    private int environment = WalletConstants.ENVIRONMENT_TEST;

    private Context context;
    private Activity activity;
    private TPDMerchant merchant;
    private TPDConsumer consumer;
    private TPDSetup setup;

    /**
     * Set by getPrime and read later in onTaskSuccess and onTaskFailed, after the network call
     * returns; a second getPrime before the first answer replaces both, so the earlier answer
     * reaches the newer callbacks.
     */
    private TPDTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;

    /**
     * Payment method token from the last PaymentData given to getPrime.
     */
    private String token;

    /**
     *
     * @param activity the Activity context
     * @param merchant The information about current merchant
     * @param consumer The information about current consumer
     */
    @Deprecated
    public TPDPayWithGoogle(Activity activity, TPDMerchant merchant, TPDConsumer consumer) {
        // If any argument is null, nothing is stored: every field stays null and the environment
        // stays at the test value.
        if (activity == null || merchant == null || consumer == null) {
            Log.e("TPDPayWithGoogle","Incomplete parameters for TPDPayWithGoogle constructor.");
            return;
        }
        this.merchant = merchant;
        this.consumer = consumer;
        // For example, with server type Production the Wallet client targets
        // ENVIRONMENT_PRODUCTION; any other server type keeps ENVIRONMENT_TEST.
        this.environment = TPDSetup.getServerType().equals(TPDServerType.Production) ?
                WalletConstants.ENVIRONMENT_PRODUCTION : WalletConstants.ENVIRONMENT_TEST;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        setup = TPDSetup.getInstance(this.context);
    }

    /**
     * Used for checking if user can use Google Pay
     *
     * @param tpdPayWithGoogleListener the listener that hears the answer
     */
    @Deprecated
    public void canUserPayWithGoogle(final TPDPayWithGoogleListener tpdPayWithGoogleListener){
        try {
            if (tpdPayWithGoogleListener == null) {
                Log.w("TPDPayWithGoogle","Need to add TPDPayWithGoogleListener for checking Networks");
                return;
            }
            // requestPayment uses this client, and makes one the same way when this check has not
            // run first.
            paymentsClient = Wallet.getPaymentsClient(activity,
                    new Wallet.WalletOptions.Builder().setEnvironment(environment).build());

            // allowed payment methods: 1 card, 2 tokenized card
            IsReadyToPayRequest.Builder builder = IsReadyToPayRequest.newBuilder()
                    .addAllowedPaymentMethod(1)
                    .addAllowedPaymentMethod(2);

            // getResult(ApiException.class) throws when the task failed, so a failed check and a
            // false answer both report false; the message is empty in every case.
            paymentsClient.isReadyToPay(builder.build()).addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    try{
                        boolean result = task.getResult(ApiException.class);
                        if (result) {
                            tpdPayWithGoogleListener.onReadyToPayChecked(true, "");
                        }else {
                            tpdPayWithGoogleListener.onReadyToPayChecked(false, "");
                        }
                    }catch (ApiException e){
                        tpdPayWithGoogleListener.onReadyToPayChecked(false, "");
                    }
                }
            });
        }catch(final Exception e){
            // An exception here is thrown before the completion listener is registered, so the
            // listener gets no answer.
            TPDReporter.sendExceptionHappendReport(context,e);
        }
    }

    /**
     * Start to request payment from Google Pay.
     *
     * @param transactionInfo use to specify payment information
     * @param requestCode use to specify request code
     */
    @Deprecated
    public void requestPayment(TransactionInfo transactionInfo, int requestCode) {
        try {
            // This uses the paymentsClient created by canUserPayWithGoogle, or makes one here.
            PaymentDataRequest request = buildPaymentDataRequest(transactionInfo);
            if (paymentsClient == null) {
                paymentsClient = Wallet.getPaymentsClient(activity,
                        new Wallet.WalletOptions.Builder().setEnvironment(environment).build());
            }
            if (request != null) {
                // The result arrives in the Activity's onActivityResult under requestCode. That
                // PaymentData is what getPrime expects.
                AutoResolveHelper.resolveTask(
                        paymentsClient.loadPaymentData(request),
                        activity, requestCode);
            }
        }catch (Exception e){
            // Failures are only reported; the caller gets no callback and no result arrives in
            // onActivityResult.
            TPDReporter.sendExceptionHappendReport(context,e);
        }
    }

    /**
     * Used for getting Google prime.
     *
     * @param paymentData the payment data that Google Pay hands back
     * @param successCallback TPDTokenSuccessCallback can get prime when success.
     * @param failureCallback TPDTokenFailureCallback will be called when failed.
     */
    @Deprecated
    public void getPrime(PaymentData paymentData, TPDTokenSuccessCallback successCallback, TPDTokenFailureCallback failureCallback) {
        try{
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;

            // Null data fails with 88009 before any network call; the callbacks are already stored
            // by then.
            if(paymentData == null) {
                if(failureCallback != null){
                    failureCallback.onFailure(88009, "Can not obtain payment data.");
                }
                return;
            }
            token = paymentData.getPaymentMethodToken().getToken();

            // App ID, app key and the stored c1 come from TPDSetup; passing this routes the
            // server's answer to onTaskSuccess or onTaskFailed under GetGooglePayPrime.
            TPDAPIHelper.getGooglePayPrime(context,
                    TPDSetup.getInstance(context).getAppID(),
                    TPDSetup.getInstance(context).getAppKey(),
                    token,
                    TPDSetup.getInstance(context).getStoredC1(),
                    this);
        }catch (final Exception e){
            // An exception here, for example a missing payment method token, is reported and
            // answered as -4.
            TPDReporter.sendExceptionHappendReport(context,e);
            if (failureCallback != null) {
                failureCallback.onFailure(-4, "Unknown Error");
            }
        }
    }

    /**
     * Builds the payment sheet request: the same two allowed payment methods as the readiness
     * check, phone, email and shipping prompts from the consumer, and card networks from the
     * merchant. Tokenization goes through a payment gateway whose name comes from a string
     * resource.
     */
    private PaymentDataRequest buildPaymentDataRequest(TransactionInfo transactionInfo) {
        ArrayList<Integer> arrayList = new ArrayList<>();
        // The card network builder takes a collection, so the int codes are boxed into a list.
        for (int i : toNetworkCodes(merchant.getSupportedNetworks())){
            arrayList.add(i);
        }

        PaymentDataRequest.Builder builder = PaymentDataRequest.newBuilder()
                .setTransactionInfo(transactionInfo)
                .addAllowedPaymentMethod(1)
                .addAllowedPaymentMethod(2)
                .setPhoneNumberRequired(consumer.isPhoneNumberRequired())
                .setEmailRequired(consumer.isEmailRequired())
                .setShippingAddressRequired(consumer.isShippingAddressRequired())
                .setCardRequirements(
                        CardRequirements.newBuilder()
                                .addAllowedCardNetworks(arrayList).build());

        // tokenization type 1: payment gateway
        builder.setPaymentMethodTokenizationParameters(
                PaymentMethodTokenizationParameters.newBuilder()
                        .setPaymentMethodTokenizationType(1)
                        .addParameter("gateway", context.getString(R.string.gateway_processor_name))
                        .addParameter("gatewayMerchantId", "tappay")
                        .build());
        return builder.build();
    }

    // Maps SDK card types to Google Pay card network codes
    private int[] toNetworkCodes(TPDCard.CardType[] cardTypes){
        // The output has the same length and order as the input, and duplicates are kept; for
        // example, types with values {2, 3, 9} give {VISA, MASTERCARD, OTHER}.
        int[] networkCodes = new int[cardTypes.length];
        for (int i = 0; i<cardTypes.length; i++ ){
            switch (cardTypes[i].getValue()){
                // Type 0 and any unlisted value both map to OTHER.
                case 0:
                    networkCodes[i] = WalletConstants.CardNetwork.OTHER;
                    break;
                case 1:
                    networkCodes[i] = WalletConstants.CardNetwork.JCB;
                    break;
                case 2:
                    networkCodes[i] = WalletConstants.CardNetwork.VISA;
                    break;
                case 3:
                    networkCodes[i] = WalletConstants.CardNetwork.MASTERCARD;
                    break;
                case 4:
                    networkCodes[i] = WalletConstants.CardNetwork.AMEX;
                    break;
                default:
                    networkCodes[i] = WalletConstants.CardNetwork.OTHER;
                    break;
            }
        }
        return networkCodes;
    }

    /**
     * Called by TPDAPIHelper when a request started with this listener fails. A prime failure goes
     * to the failure callback and is reported; a fraud id failure is only logged and reported.
     */
    @Override
    public void onTaskFailed(int resultCode, String message, TPDAPIHelper.TPDAPI tpdapi) {
        switch (tpdapi){
            case GetGooglePayPrime:
                if (failureCallback != null) {
                    failureCallback.onFailure(resultCode, message);
                }
                // A fraud id is still requested after a failed prime; its answer comes back to
                // this same listener under GetFraudId.
                TPDAPIHelper.getFraudId(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        this);
                // The report leaves type, merchant ID and public key empty.
                TPDReporter.sendApiFailedReport(context,
                        TPDAPIHelper.TPDAPI.GetGooglePayPrime,
                        "",
                        resultCode,
                        message,
                        "",
                        "");
                break;
            case GetFraudId:
                SDKLog.d("TPDPayWithGoogle"," Get fraud id failed :" +message);
                TPDReporter.sendApiFailedReport(context,
                        TPDAPIHelper.TPDAPI.GetFraudId,
                        "",
                        resultCode,
                        message,
                        "",
                        "");
                break;
            default:
                SDKLog.e("TPDPayWithGoogle", "Wrong tpdApi:" + tpdapi);
                break;
        }
    }

    /**
     * Called by TPDAPIHelper with the parsed JSON reply for a request started with this listener.
     */
    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdapi) {
        switch (tpdapi){
            case GetGooglePayPrime:
                try {
                    // A reply without "prime" throws JSONException, so the failure callback gets
                    // -4 instead of the success callback.
                    String primeToken = response.getString("prime");
                    if (successCallback != null) {
                        // Google Pay gives no card details on this path, so the card info is all
                        // empty strings and zeros.
                        successCallback.onSuccess(primeToken, new TPDCardInfo("","",""
                                ,0,0,"","",""));
                    }
                } catch (JSONException e) {
                    if (failureCallback != null) {
                        failureCallback.onFailure(-4, "Unknown Error");
                    }
                }
                // The fraud id is requested whether or not the prime could be read.
                TPDAPIHelper.getFraudId(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        this);
                break;
            case GetFraudId:
                String c1 = null;
                try {
                    // The saved c1 is what getStoredC1 returns to later prime and report requests;
                    // if the key is missing, the failure is only logged and the stored value is
                    // left unchanged.
                    c1 = response.getString("c1");
                    TPDSetup.getInstance(context).saveC1(c1);
                }catch (Exception e){
                    SDKLog.d("TPDPayWithGoogle"," exception while get fraud id :" +e.getMessage());
                }
                break;
            default:
                SDKLog.e("TPDPayWithGoogle", "Wrong tpdApi:" + tpdapi);
                break;
        }
    }
}
