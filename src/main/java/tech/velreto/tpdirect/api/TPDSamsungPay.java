/*
 * Runs an in-app Samsung Pay payment and turns the returned credential into a prime from the SDK's
 * server. isSamsungPayAvailable asks the Samsung Pay SDK for its status and reports ready only for
 * SPAY_READY. getPrime stores the callbacks and starts a PaymentTransaction, whose onSuccess reads
 * the last four digits and card brand from the credential and sends it to TPDAPIHelper. The shared
 * taskListener answers the callbacks with a prime and card info built from the stored digits and
 * card type. It then requests a fraud id, and a returned c1 is saved in TPDSetup.
 */
package tech.velreto.tpdirect.api;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.samsungpay.v2.PartnerInfo;
import com.samsung.android.sdk.samsungpay.v2.SamsungPay;
import com.samsung.android.sdk.samsungpay.v2.SpaySdk;
import com.samsung.android.sdk.samsungpay.v2.StatusListener;
import com.samsung.android.sdk.samsungpay.v2.payment.CardInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentInfo;
import com.samsung.android.sdk.samsungpay.v2.payment.PaymentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDSamsungPayStatusListener;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.callback.TPDTokenSuccessCallback;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;
import tech.velreto.tpdirect.utils.SamsungPayErrorCodeUtil;

/**
 * TPDSamsungPay is implemented for setting up your parameters for obtaining Samsung prime.
 *
 * After initiate, we have to use isSamsungPayAvailable find Samsung Pay is ready for use.
 */

public class TPDSamsungPay {

    /**
     * These three fields stay null when the constructor rejects a null argument.
     */
    private Context context;
    private TPDMerchant merchant;
    /**
     * Builds the PartnerInfo for both the status check and the payment.
     */
    private String serviceId;
    /**
     * lastFourDigits and cardType are written by PaymentTransaction.onSuccess before the prime
     * request and read by taskListener when the prime arrives.
     */
    private String lastFourDigits;
    private int cardType;

    /**
     * Set on each getPrime call and read asynchronously by PaymentTransaction and taskListener, so
     * a later call replaces them for any answer still pending.
     */
    private TPDTokenFailureCallback failureCallback;
    private TPDTokenSuccessCallback successCallback;

    /**
     * To start this Object and set your (Context) parameters and merchant
     *
     * @param context The Context
     * @param serviceId The Samsung Pay service id
     * @param merchant The TPDMerchant object for merchant
     */
    public TPDSamsungPay(Context context, String serviceId, TPDMerchant merchant){
        if (context == null || serviceId == null || merchant == null) {
            Log.e("TPDSamsungPay","Incomplete parameters for TPDSamsungPay constructor.");
            return;
        }
        this.context = context;
        this.merchant = merchant;
        this.serviceId = serviceId;
    }

    /**
     * Check if SamsungPay is available
     * @param tpdSamsungPayStatusListener The listener of TPDSamsungPayStatusListener
     */
    public void isSamsungPayAvailable(final TPDSamsungPayStatusListener tpdSamsungPayStatusListener){
        try {
            // With a null listener there is nowhere to answer, so no status request goes out.
            if (tpdSamsungPayStatusListener == null) {
                Log.w("TPDSamsungPay", "Need to add TPDSamsungPayStatusListener for checking Samsung Pay Availability");
                return;
            }
            // The partner service type marks this as an in-app payment; startPayment builds the
            // same bundle.
            Bundle bundle = new Bundle();
            bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(serviceId, bundle);
            new SamsungPay(context, partnerInfo).getSamsungPayStatus(
                    new StatusListener() {
                        // Bundle.getInt returns 0 when "errorReason" is absent, so the name passed
                        // on is the one for 0.
                        @Override
                        public void onFail(final int errorCode, final Bundle bundle) {
                            // Failures report false with the name of the bundle's errorReason.
                            // Only SPAY_READY reports true.
                            int errorReason = bundle.getInt("errorReason");
                            tpdSamsungPayStatusListener.onReadyToPayChecked(
                                    false, SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason));
                        }

                        @Override
                        public void onSuccess(final int status, final Bundle bundle) {
                            int errorReason = bundle.getInt("errorReason");
                            // NOT_SUPPORTED, NOT_READY and any unlisted status all report false
                            // with the name of errorReason.
                            switch (status) {
                                case SpaySdk.SPAY_NOT_SUPPORTED:
                                    tpdSamsungPayStatusListener.onReadyToPayChecked(
                                            false, SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason));
                                    break;
                                case SpaySdk.SPAY_NOT_READY:
                                    tpdSamsungPayStatusListener.onReadyToPayChecked(
                                            false, SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason));
                                    break;
                                case SpaySdk.SPAY_READY:
                                    tpdSamsungPayStatusListener.onReadyToPayChecked(true, "");
                                    break;
                                default:
                                    tpdSamsungPayStatusListener.onReadyToPayChecked(
                                            false, SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorReason));
                            }
                        }
                    }
            );
        }catch(final Exception e){
            TPDReporter.sendExceptionHappendReport(context,e);
            // The listener is non-null here, because a null listener returns before anything can
            // throw.
            tpdSamsungPayStatusListener.onReadyToPayChecked(false, e.toString());
        }
    }

    /**
     * Used for getting Samsung prime.
     *
     * @param itemTotalAmount (string)
     * @param shippingPrice (string)
     * @param tax (string)
     * @param totalAmount (string)
     * @param successCallback TPDTokenSuccessCallback can get prime when success.
     * @param failureCallback TPDTokenFailureCallback will be called when failed.
     */
    public void getPrime(final String itemTotalAmount, final String shippingPrice,
                         final String tax, final String totalAmount,final TPDTokenSuccessCallback successCallback,
                         TPDTokenFailureCallback failureCallback) {
        try{
            this.successCallback = successCallback;
            this.failureCallback = failureCallback;

            // Each call uses a new transaction that holds its own amounts; startPayment only opens
            // the payment sheet, and the outcome arrives later in the transaction's listener
            // methods.
            new PaymentTransaction(itemTotalAmount,
                    shippingPrice,
                    tax,
                    totalAmount).startPayment();

        }catch (final Exception e){
            // Only exceptions thrown while starting are caught here; later failures come through
            // PaymentTransaction.onFailure or onSuccess.
            TPDReporter.sendExceptionHappendReport(context,e);
            if (failureCallback != null) {
                failureCallback.onFailure(-4, "Unknown Error");
            }
        }
    }


    /**
     * The amount strings go to the Samsung Pay builder unchanged, with the merchant's currency
     * code.
     */
    private PaymentInfo buildPaymentInfo(final String itemTotalPrice, final String shippingPrice,
                                         final String tax, final String totalPrice){
        PaymentInfo.Amount paymentInfoAmount = new PaymentInfo.Amount.Builder()
                .setCurrencyCode(merchant.getCurrencyCode())
                .setItemTotalPrice(itemTotalPrice)
                .setShippingPrice(shippingPrice)
                .setTax(tax)
                .setTotalPrice(totalPrice)
                .build();

        // Uses a fixed order number, the 3DS protocol and the merchant's Samsung merchant ID, and
        // turns off the cardholder name and recurring options; allowed brands come from the
        // merchant's supported networks.
        return new PaymentInfo.Builder()
                .setMerchantId(merchant.getSamsungMerchantId())
                .setOrderNumber("SRFORVISA")
                .setMerchantName(merchant.getMerchantName())
                .setPaymentProtocol(PaymentInfo.PaymentProtocol.PROTOCOL_3DS)
                .setAllowedCardBrands(toSpaySdkBrands(merchant.getSupportedNetworks()))
                .setCardHolderNameEnabled(false)
                .setRecurringEnabled(false)
                .setAmount(paymentInfoAmount)
                .build();
    }

    private List<SpaySdk.Brand> toSpaySdkBrands(final TPDCard.CardType[] cardTypes){
        final List<SpaySdk.Brand> brands = new ArrayList<SpaySdk.Brand>();
        // Value 1 has no case here and falls to UNKNOWN_CARD, and duplicates are kept; for
        // example, {1, 2, 7} gives [UNKNOWN_CARD, VISA, UNKNOWN_CARD].
        for (int i = 0; i<cardTypes.length; i++ ){
            switch (cardTypes[i].getValue()){
                case 0:
                    brands.add(SpaySdk.Brand.UNKNOWN_CARD);
                    break;
                case 2:
                    brands.add(SpaySdk.Brand.VISA);
                    break;
                case 3:
                    brands.add(SpaySdk.Brand.MASTERCARD);
                    break;
                case 4:
                    brands.add(SpaySdk.Brand.AMERICANEXPRESS);
                    break;
                default:
                    brands.add(SpaySdk.Brand.UNKNOWN_CARD);
                    break;
            }
        }
        return brands;
    }

    // Maps the card type from CardTypeMapper to the SDK's card type value, -1 if unknown
    private int convertCardType(int samsungPayCardType) {
        // For example, if CardTypeMapper returns 2 the result is 1, and a mapper value of 0 or 9
        // gives -1; that result is stored in cardType for the card info.
        int cardType = -1;
        switch (samsungPayCardType) {
            case 1:
                cardType = 3;
                break;
            case 2:
                cardType = 1;
                break;
            case 3:
                cardType = 2;
                break;
            case 4:
                cardType = 5;
                break;
        }
        return cardType;
    }

    /**
     * Listener for one in-app payment; it keeps the amounts so that onCardInfoUpdated can send
     * them again.
     */
    private class PaymentTransaction implements PaymentManager.TransactionInfoListener {

        private final String itemTotalAmount;
        private final String shippingPrice;
        private final String tax;
        private final String totalAmount;
        /**
         * Kept from startPayment so that onCardInfoUpdated can call updateAmount on the same
         * manager.
         */
        private PaymentManager paymentManager;

        PaymentTransaction(final String itemTotalAmount, final String shippingPrice,
                           final String tax, final String totalAmount) {
            this.itemTotalAmount = itemTotalAmount;
            this.shippingPrice = shippingPrice;
            this.tax = tax;
            this.totalAmount = totalAmount;
        }

        private void startPayment() {
            Bundle bundle = new Bundle();
            bundle.putString("PartnerServiceType", SpaySdk.ServiceType.INAPP_PAYMENT.toString());
            PartnerInfo partnerInfo = new PartnerInfo(serviceId, bundle);

            paymentManager = new PaymentManager(context, partnerInfo);
            paymentManager.startInAppPay(buildPaymentInfo(
                    itemTotalAmount,
                    shippingPrice,
                    tax,
                    totalAmount
            ), this);
        }

        @Override
        public void onSuccess(final PaymentInfo paymentInfo, final String paymentCredential, final Bundle bundle) {
            SDKLog.d("TPDSamsungPay" , "onSuccess in " + " TransactionInfoListener");
            try {
                // The credential is parsed as JSON; a missing "payment_last4_fpan" or
                // "payment_card_brand" key throws, and the catch below answers -4.
                JSONObject paymentJsonData = new JSONObject(paymentCredential);
                lastFourDigits = paymentJsonData.getString("payment_last4_fpan");
                int samsungPayCardType = CardTypeMapper.getCardTypeBySamsungPayCardType(paymentJsonData.getString("payment_card_brand"));
                cardType = convertCardType(samsungPayCardType);

                // taskListener receives the server's answer; the whole credential string is sent
                // along with the Samsung merchant ID.
                TPDAPIHelper.getSamsungPayPrime(context,
                        TPDSetup.getInstance(context).getAppID(),
                        TPDSetup.getInstance(context).getAppKey(),
                        paymentCredential,
                        merchant.getSamsungMerchantId(),
                        TPDSetup.getInstance(context).getStoredC1(),
                        taskListener);
            }catch (final Exception e){
                // Reports the exception, and the failure callback gets -4 with no prime request
                // sent.
                TPDReporter.sendExceptionHappendReport(context,e);
                if (failureCallback != null) {
                    failureCallback.onFailure(-4, "Unknown Error");
                }
            }
        }

        @Override
        public void onFailure(final int errorCode, final Bundle bundle) {
            SDKLog.d("TPDSamsungPay" , "onFailure in " + " TransactionInfoListener");
            if (failureCallback != null) {
                int status;
                String msg;
                // A user cancel gives 88012; every other error code gives 88011 with the code and
                // its name in the message.
                if (errorCode == SpaySdk.ERROR_USER_CANCELED) {
                    status = 88012;
                    msg = "Samsung Pay canceled by user.";
                } else {
                    status = 88011;
                    msg = "Samsung Pay Error. Error Code:" + errorCode + ", msg:" + SamsungPayErrorCodeUtil.getInstance().getErrorCodeName(errorCode);
                }
                failureCallback.onFailure(status, msg);
            }
        }

        /**
         * Address changes trigger no action beyond logging.
         */
        @Override
        public void onAddressUpdated(final PaymentInfo paymentInfo) {
            SDKLog.d("TPDSamsungPay" , "onAddressUpdated in " + " TransactionInfoListener");
        }

        @Override
        public void onCardInfoUpdated(final CardInfo cardInfo) {
            SDKLog.d("TPDSamsungPay" , "onCardInfoUpdated in " + " TransactionInfoListener");
            // The amount sent back is the same as the one first given to startPayment, so a card
            // change never alters the totals.
            PaymentInfo.Amount paymentInfoAmount = new PaymentInfo.Amount.Builder()
                    .setCurrencyCode(merchant.getCurrencyCode())
                    .setItemTotalPrice(itemTotalAmount)
                    .setShippingPrice(shippingPrice)
                    .setTax(tax)
                    .setTotalPrice(totalAmount)
                    .build();
            paymentManager.updateAmount(paymentInfoAmount);
        }
    }

    /**
     * As an instance field initializer, this runs before the constructor body, so the field is set
     * even when the constructor returns early.
     */
    private TPDTaskListener taskListener = new TPDTaskListener() {
        @Override
        public void onTaskSuccess(JSONObject jsonObject, TPDAPIHelper.TPDAPI tpdapi) {
            switch (tpdapi){
                case GetSamsungPayPrime:
                    try {
                        String prime = jsonObject.getString("prime");
                        if (successCallback != null) {
                            // The card info carries the last four digits and converted card type
                            // recorded by PaymentTransaction.onSuccess; the other fields are empty
                            // or 0.
                            successCallback.onSuccess(prime, new TPDCardInfo("", lastFourDigits, "", cardType, 0, "", "", ""));
                        }
                    } catch (final JSONException e) {
                        if (failureCallback != null) {
                            failureCallback.onFailure(-4, "Unknown Error");
                        }
                    }
                    // Passing this sends the fraud id answer back to this listener under
                    // GetFraudId, whether or not the prime was read.
                    TPDAPIHelper.getFraudId(context,
                            TPDSetup.getInstance(context).getAppID(),
                            TPDSetup.getInstance(context).getAppKey(),
                            TPDSetup.getInstance(context).getStoredC1(),
                            this);
                    break;
                case GetFraudId:
                    String c1 = null;
                    try {
                        c1 = jsonObject.getString("c1");
                        // Stores c1 for getStoredC1 in later requests; a reply without it is only
                        // logged.
                        TPDSetup.getInstance(context).saveC1(c1);
                    }catch (Exception e){
                        SDKLog.d("TPDSamsungPay"," exception while get fraud id :" +e.getMessage());
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTaskFailed(int errorCode, String msg, TPDAPIHelper.TPDAPI tpdapi) {
            switch (tpdapi){
                case GetSamsungPayPrime:
                    if (failureCallback != null) {
                        failureCallback.onFailure(errorCode, msg);
                    }
                    // Requests a fraud id even after a failed prime, as on success.
                    TPDAPIHelper.getFraudId(context,
                            TPDSetup.getInstance(context).getAppID(),
                            TPDSetup.getInstance(context).getAppKey(),
                            TPDSetup.getInstance(context).getStoredC1(),
                            this);
                    // Unlike the fraud id report, this one includes the Samsung merchant ID.
                    TPDReporter.sendApiFailedReport(context,
                            TPDAPIHelper.TPDAPI.GetSamsungPayPrime,
                            "",
                            errorCode,
                            msg,
                            merchant.getSamsungMerchantId(),
                            "");
                    break;
                case GetFraudId:
                    SDKLog.d("TPDSamsungPay"," Get fraud id failed :" +msg);
                    TPDReporter.sendApiFailedReport(context,
                            TPDAPIHelper.TPDAPI.GetFraudId,
                            "",
                            errorCode,
                            msg,
                            "",
                            "");
                    break;
                default:
                    break;
            }
        }
    };
}
