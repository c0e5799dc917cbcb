package tech.velreto.tpdirect.api;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import tech.velreto.tpdirect.callback.TPDCardTokenSuccessCallback;
import tech.velreto.tpdirect.callback.TPDTokenFailureCallback;
import tech.velreto.tpdirect.model.TPDStatus;
import tech.velreto.tpdirect.model.TPDTaskListener;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * 本 class 為 "取得 Prime" 統一管理的 API 物件.<br>
 *
 */
public final class TPDCard implements TPDTaskListener {

    /**
     * Initializes a new instance of the {@link TPDCard} class.
     * @param context
     * @param cardNumber Card number.
     * @param dueMonth Due month.
     * @param dueYear Due year.
     */
    public TPDCard(Context context, StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear) {
        // A card made without a CCV gets an empty CCV buffer.
        this(context, cardNumber, dueMonth, dueYear, new StringBuffer(""));
    }


    /**
     * Initializes a new instance of the {@link TPDCard} class.
     * @param context
     * @param cardNumber Card number.
     * @param dueMonth Due month.
     * @param dueYear Due year.
     * @param ccv The ccv number.
     */
    public TPDCard (Context context, StringBuffer cardNumber, StringBuffer dueMonth, StringBuffer dueYear, StringBuffer ccv) {
        // With a null context nothing is assigned, so every field, setup included, stays null.
        if(context != null) {
            this.context = context;
            // Null buffers are replaced with empty ones because getPrime() clears them and appends
            // to them.
            this.cardNumber = (cardNumber == null) ? new StringBuffer("") : cardNumber;
            this.dueMonth = (dueMonth == null) ? new StringBuffer("") : dueMonth;
            this.dueYear = (dueYear == null) ? new StringBuffer("") : dueYear;
            this.ccv = (ccv == null) ? new StringBuffer("") : ccv;

            setup = TPDSetup.getInstance(this.context);
        }
    }

    /**
     * Returns the card type and card number is valid parameters and expiry date is valid
     * and CCV is valid.
     * @param cardNumber Card number.
     * @param expiryMonthMM Expiry month (MM).
     * @param expiryYearYY Expiry year (YY).
     * @param cardCCV Card CCV.
     * @return Result of card validation.
     */
    static public TPDCardValidationResult validate(StringBuffer cardNumber, StringBuffer expiryMonthMM, StringBuffer expiryYearYY, StringBuffer cardCCV) {

        // Any null argument leaves its check false. A null card number also leaves the type
        // Unknown.
        TPDCardValidationResult result = new TPDCardValidationResult();

        TPDCard.CardType cardType = TPDCard.CardType.Unknown;

        if(cardNumber!= null) {
            // The CCV check below depends on this type, so the CCV rule follows whatever type the
            // number maps to.
            cardType = CardTypeMapper.getCardTypeEnumByCardType(CardTypeMapper.getCardTypeByPartialCardNumber(cardNumber));
        }

        Boolean isValidCardNumber = false;
        if (cardNumber != null) {
            isValidCardNumber = Validation.isCardNumberValid(cardNumber);
        }

        Boolean isValidExpiryDate = false;
        if (expiryMonthMM != null && expiryYearYY != null) {
            isValidExpiryDate = Validation.isDueDateValid(expiryYearYY, expiryMonthMM);
        }

        Boolean isValidCCV = false;
        if (cardCCV != null) {
            isValidCCV = Validation.isCardCCVAndCardTypeValid(cardCCV, cardType);
        }

        //Set value.
        result.setCardType(cardType);
        result.setCardNumberValid(isValidCardNumber);
        result.setExpiryDateValid(isValidExpiryDate);
        result.setCCVValid(isValidCCV);

        return result;
    }

    /**
     * Create a card token.<br>
     * 建立卡片 Token.<br>
     * @param geoLocation Geo location.
     */
    public void createToken(String geoLocation) {

        TPDCard.this.geoLocation = geoLocation;
        // Sends the C1 value saved by the last GetFraudId response. The result comes back through
        // onTaskSuccess or onTaskFailed on this object.
        TPDAPIHelper.getPrime(context, setup.getAppID(), setup.getAppKey(),
                cardNumber, dueYear, dueMonth, ccv, setup.getStoredC1(), this);
    }

    /**
     * Gets a prime with the card number, due date and CCV entered in the bound {@link TPDForm}.<br>
     * 使用 {@link TPDForm} 輸入卡號 / 到期日 / 以及 CCV 時可以使用. <br>
     */
    public void getPrime() {

        if(this.form != null) {
            // When the shared TPDStatus, which the form keeps up to date, does not allow a prime,
            // the call returns and no callback fires.
            if(TPDStatus.getInstance().isCanGetPrime()) {

                // The buffers are emptied and refilled in place rather than replaced, so the
                // objects given at construction hold the form's current values.
                cardNumber.delete(0, cardNumber.length());
                dueYear.delete(0, dueYear.length());
                dueMonth.delete(0, dueMonth.length());
                ccv.delete(0, ccv.length());
                cardNumber.append(this.form.getTotalCardNumber());
                dueYear.append(this.form.getDueYear());
                dueMonth.append(this.form.getDueMonth());
                ccv.append(this.form.getCCV());

                createToken("UNKNOWN");
            }
        }
        else {
            if(failureCallback != null) {
                // Only a card built without a form reaches this. setup(TPDForm) always binds one.
                failureCallback.onFailure(88007, "Input form not set");
            }
        }
    }

    /**
     * Sets the callback function you need to invoke when get a failure response.
     * @param callback The method that you want to invoke when failure callback.
     * @return The current {@link TPDCard} object.
     */
    public TPDCard onFailureCallback(TPDTokenFailureCallback callback) {

        failureCallback = callback;
        return this;
    }

    /**
     * Sets the callback function you need to invoke when get a success response.
     * @param callback The method that you want to invoke when success callback.
     * @return The current {@link TPDCard} object.
     */
    public TPDCard onSuccessCallback(TPDCardTokenSuccessCallback callback) {

        successCallback = callback;
        return this;
    }

    @Override
    public void onTaskFailed(int taskID, String message, TPDAPIHelper.TPDAPI tpdApi) {

        switch (tpdApi) {

            case GetPrime: {

                if(failureCallback != null) {
                    failureCallback.onFailure(taskID, message);
                }

                // A fraud id is requested after every prime result, failed or not. Its c1 is saved
                // and sent with the next prime request.
                TPDAPIHelper.getFraudId(context, (TPDSetup.getInstance(context).getAppID()) , TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), TPDCard.this);

                // The report records whether the card was driven by a form.
                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetPrime, (form == null ? "without form" : "with form"), taskID, message, "", "");
            }
            break;

            case GetFraudId: {
                SDKLog.d(TAG, " Get fraud id failed :" + message);

                TPDReporter.sendApiFailedReport(context, TPDAPIHelper.TPDAPI.GetFraudId, (form == null ? "without form" : "with form"), taskID, message, "", "");
            }
            break;

            default: {
                SDKLog.e(TAG, "Wrong tpdApi:" + tpdApi);
            }
            break;
        }
    }

    @Override
    public void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI tpdApi) {

        switch (tpdApi) {

            case GetPrime: {

                try {
                    // A missing card, cardinfo, type or funding value throws JSONException, which
                    // is reported as -4.
                    HashMap<String, Object> result = parseTokenResponse(response);

                    if(successCallback != null) {
                        successCallback.onSuccess((String) result.get("prime"), (TPDCardInfo) result.get("cardInfo"), (String) result.get("card_identifier"));
                    }
                }
                catch(JSONException ex)
                {
                    if(failureCallback != null) {
                        failureCallback.onFailure(-4, "Unknown Error");
                    }
                }

                // This runs after a successful parse and also after a parse failure, so c1 is
                // refreshed either way.
                TPDAPIHelper.getFraudId(context, (TPDSetup.getInstance(context).getAppID()) , TPDSetup.getInstance(context).getAppKey(), TPDSetup.getInstance(context).getStoredC1(), TPDCard.this);

            }
            break;

            case GetFraudId: {
                try {
                    String c1 = response.getString("c1");
                    // The saved c1 is what the next createToken() sends. A missing c1 is only
                    // logged, so the previously saved value stays.
                    TPDSetup.getInstance(context).saveC1(c1);
                }
                catch (Exception ex) {
                    SDKLog.d(TAG, " exception while get fraud id :" + Log.getStackTraceString(ex));
                }
            }
            break;

            default: {
                SDKLog.e(TAG, "Wrong tpdApi:" + tpdApi);
            }
            break;
        }
    }

    /**
     * The enum of card type.<br>
     */
    public enum CardType {

        /**
         * Unknown card.<br>
         * 未知
         */
        Unknown(0),

        /**
         * Visa card.<br>
         * Visa
         */
        Visa(2),

        /**
         * MasterCard card.<br>
         * MasterCard
         */
        MasterCard(3),

        /**
         * JCB card.<br>
         * JCB
         */
        JCB(1),

        /**
         * American Express card.<br>
         * American Express
         */
        AmericanExpress(4),

        /**
         * UnionPay card.<br>
         * 銀聯
         */
        UnionPay(5);

        /**
         * Values are not in declaration order, so use getValue(), not ordinal(). They match the
         * numbers TPDForm switches on: 0 unknown, 1 JCB, 2 Visa, 3 MasterCard, 4 American Express,
         * 5 UnionPay.
         */
        private int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * The authentication method
     */
    public enum AuthMethod {

        /**
         * PAN only.
         */
        PanOnly("PAN_ONLY"),

        /**
         * 3DS cryptogram.
         */
        Cryptogram3DS("CRYPTOGRAM_3DS");

        /**
         * getValue() returns the upper-case name, for example PanOnly gives "PAN_ONLY".
         */
        private String value;

        AuthMethod(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Returns the keys "prime", "cardInfo" and "card_identifier", the same keys onTaskSuccess
     * reads back.
     */
    private HashMap<String, Object> parseTokenResponse(JSONObject response) throws JSONException {

        HashMap<String, Object> result = new HashMap<>();

        //get card token
        String cardIdentifier = "";
        // isNull is true both for a missing key and for a JSON null, so each optional field falls
        // back to "".
        if(!response.isNull("card_identifier")) {
            cardIdentifier = response.getString("card_identifier");
        }

        JSONObject cardJsonObject = response.getJSONObject("card");
        String token = "";
        if(!cardJsonObject.isNull("prime")) {
            token = cardJsonObject.getString("prime");
        }

        //get card info
        JSONObject cardInfoJsonObject = response.getJSONObject("cardinfo");

        String bincode = "";
        if (!cardInfoJsonObject.isNull("bincode")) {
            bincode = cardInfoJsonObject.getString("bincode");
        }

        String issuer = "";
        if (!cardInfoJsonObject.isNull("issuer")) {
            issuer = cardInfoJsonObject.getString("issuer");
        }

        String lastFour = "";
        if(!cardInfoJsonObject.isNull("lastfour")) {
            lastFour = cardInfoJsonObject.getString("lastfour");
        }

        // type and funding have no fallback. A missing or non-numeric value throws JSONException.
        int cardType = cardInfoJsonObject.getInt("type");
        int funding = cardInfoJsonObject.getInt("funding");

        String level = "";
        if(!cardInfoJsonObject.isNull("level")) {
            level = cardInfoJsonObject.getString("level");
        }

        String country = "";
        if(!cardInfoJsonObject.isNull("country")) {
            country = cardInfoJsonObject.getString("country");
        }

        String countryCode = "";
        if(!cardInfoJsonObject.isNull("countrycode")) {
            countryCode = cardInfoJsonObject.getString("countrycode");
        }

        TPDCardInfo cardInfo = new TPDCardInfo(bincode, lastFour, issuer, cardType, funding, level, country, countryCode);

        result.put("prime", token);
        result.put("cardInfo", cardInfo);
        result.put("card_identifier", cardIdentifier);

        return result;
    }

    private void bindForm(TPDForm form) {
        this.form = form;
    }

    /**
     * Setup with {@link TPDForm} object.
     * @return TPDCard object.
     * @param form {@link TPDForm} object.
     */
    static public TPDCard setup(TPDForm form) {

        // A null form gives a null card rather than a card with no form.
        if(form == null) {
            return null;
        }

        // The empty buffers are filled from the form on each getPrime() call.
        TPDCard card = new TPDCard(form.getContext(), new StringBuffer(""), new StringBuffer(""), new StringBuffer(""), new StringBuffer(""));
        card.bindForm(form);

        return card;
    }

    private TPDCardTokenSuccessCallback successCallback;
    private TPDTokenFailureCallback failureCallback;

    private Context context;
    private StringBuffer cardNumber;
    private StringBuffer dueMonth;
    private StringBuffer dueYear;
    private StringBuffer ccv;

    private TPDSetup setup;
    private String geoLocation;
    private TPDForm form;

    private static final String TAG = "TPDCard";
}
