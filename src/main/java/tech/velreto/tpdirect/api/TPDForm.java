package tech.velreto.tpdirect.api;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tech.velreto.tpdirect.R;
import tech.velreto.tpdirect.callback.TPDFormUpdateListener;
import tech.velreto.tpdirect.model.TPDStatus;
import tech.velreto.tpdirect.model.Validation;
import tech.velreto.tpdirect.utils.CardTypeMapper;
import tech.velreto.tpdirect.utils.SDKLog;

/**
 * {@link TPDForm} 是一個幫助使用者輸入卡片號碼、卡片到期日、CVV 有用 UI 控制物件.<br>
 *
 */
public final class TPDForm extends LinearLayout implements View.OnKeyListener {

    /**
     * Initializes a new instance of the {@link TPDForm} class.
     *
     * @param context
     * @param attrs
     * @param defStyle
     */
    public TPDForm(Context context, AttributeSet attrs, int defStyle) {
        // Every constructor inflates R.layout.tpdform into this view and wires the field watchers.
        super(context, attrs, defStyle);

        inflater = LayoutInflater.from(context);
        initViews();
    }

    /**
     * Initializes a new instance of the {@link TPDForm} class.
     *
     * @param context
     * @param attrs
     */
    public TPDForm(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflater = LayoutInflater.from(context);
        initViews();
    }


    /**
     * Initializes a new instance of the {@link TPDForm} class.
     *
     * @param context
     */
    public TPDForm(Context context) {
        super(context);

        inflater = LayoutInflater.from(context);
        initViews();
    }

    /**
     * Clears all input out.<br>
     * 清除所有已經輸入的內容.<br>
     */
    public void clearAll() {
        cardNumberField.setText("");
        yearField.setText("");
        monthField.setText("");
        ccvField.setText("");
    }

    /**
     * Moves the focus back to the previous field when delete is released on an empty field.
     *
     * @param v, the view the key has been dispatched to
     * @param keyCode, the code for the physical key that was pressed
     * @param event, the KeyEvent object containing full information about the event
     * @return True if the listener has consumed the event, false otherwise
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Acts only on key release. It returns false so the field still handles the delete itself.
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            return false;
        }

        if(keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }

        // Delete on an empty field steps focus back from CCV to year, then month, then card
        // number. The card number field has no key listener.
        if(v.getId() == ccvField.getId() && ccvField.getText().length() == 0) {
            yearField.requestFocus();
        }
        else if(v.getId() == yearField.getId() && yearField.getText().length() == 0) {
            monthField.requestFocus();
        }
        else if(v.getId() == monthField.getId() && monthField.getText().length() == 0) {
            cardNumberField.requestFocus();
        }

        return false;
    }

    /**
     * Sets the color using when error happened.<br>
     * @param color TextView error color.
     */
    public void setTextErrorColor(int color) {
        errorColor = color;
    }

    /**
     * Gets CCV input.<br>
     * 取出 ccv 輸入框內的 CCV Number.<br>
     */
    protected StringBuffer getCCV() {
        return ccvField.getNumber();
    }

    /**
     * Gets due month input.<br>
     * 取出到期月份的值.<br>
     */
    protected StringBuffer getDueMonth() {
        return monthField.getNumber();
    }

    /**
     * Gets due year input.<br>
     * 取出到期年份的值.<br>
     */
    protected StringBuffer getDueYear() {
        return yearField.getNumber();
    }

    /**
     * If TPDForm set CCV view is visible available.<br>
     * 如果 TPDForm 設定為使用 CCV 的時候，回傳 true，反之則回傳 false.<br>
     * @return 如果支援 CCV Widget 顯示為 true，反之則為 false.<br>
     */
    public boolean getIsUsedCcv() {
        return ccvUsed;
    }
    /**
     * Sets CCV view is visible available.<br>
     * 設定是否使用 CCV Widget. <br>
     * 為 true 時則會在 UI 上顯示 ccv 所需的 EditView Widget.<br>
     * @param ccv 是否使用 ccv Widget.<br>
     */
    public void setIsUsedCcv(boolean ccv) {
        ccvUsed = ccv;

        // Switching CCV on or off clears it. While off, checkCcvStatus() reports 0, so an absent
        // CCV never counts against the form.
        ccvField.setText("");
        ccvField.setVisibility((ccvUsed) ? View.VISIBLE : View.GONE);
    }

    /**
     * Gets card number input.<br>
     * 取得輸入的卡號. <br>
     *
     */
    protected StringBuffer getTotalCardNumber() {
        return cardNumberField.getNumber();
    }

    /**
     * Sets the callback function you need to invoke when get card number and card valid information.<br>
     * <p></p>
     * 設置"當 {@link TPDForm } 有更新的時候"會回報"卡片號碼等相關驗證資訊"的内容.<br>
     * <br>
     * @param listener 你需要實作的事件.
     */
    public void setOnFormUpdateListener(TPDFormUpdateListener listener) {

        updateListener = listener;
    }

    private void initViews() {

        LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.tpdform, this, true);
        bindViews(layout);

        // These are indices in the formatted string, so they count earlier spaces. American
        // Express shows as 1234 567890 12345, other cards as 1234 5678 9012 3456.
        amexGroupPositions = new ArrayList<>();
        amexGroupPositions.add(4);
        amexGroupPositions.add(11);

        groupPositions = new ArrayList<>();
        groupPositions.add(4);
        groupPositions.add(9);
        groupPositions.add(14);

        cardNumberField.addTPDTextChangedListener(new CardNumberWatcher());
        monthField.addTPDTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The status is updated first. Two month digits then move focus to the year field.
                updateStatus();
                if (monthField.getNumber().length() == 2) {
                    yearField.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        yearField.addTPDTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
                // Two year digits move focus to the CCV field.
                if (yearField.getNumber().length() == 2) {
                    ccvField.requestFocus();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        ccvField.addTPDTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateStatus();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateCardType(int cardType) {

        switch (cardType) {
            case 1: // JCB
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_jcb), null, null, null);
                // The CCV allows 4 digits for American Express and 3 for every other type.
                setCCVMaxlength(3);
                break;
            case 2: // Visa
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_visa), null, null, null);
                setCCVMaxlength(3);
                break;
            case 3: // MasterCard
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_mastercard), null, null, null);
                setCCVMaxlength(3);
                break;
            case 4: // American Express
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_american_express), null, null, null);
                setCCVMaxlength(4);
                break;
            case 5: // UnionPay
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_union_pay), null, null, null);
                setCCVMaxlength(3);
                break;
            default:
                cardNumberField.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.card_type_unknown), null, null, null);
                setCCVMaxlength(3);
                break;
        }

        // The status checks read cardType, so it must be set before updateStatus() runs.
        this.cardType = cardType;
    }

    private void bindViews(LinearLayout layout) {

        cardNumberField = (TPDNumberEditText) layout.findViewById(R.id.tpdCardEditText1);
        monthField = (TPDNumberEditText) layout.findViewById(R.id.tpdMonthEditText);
        yearField = (TPDNumberEditText) layout.findViewById(R.id.tpdYearEditText);
        ccvField = (TPDNumberEditText) layout.findViewById(R.id.tpdCCVEditText);

        monthField.setOnKeyListener(TPDForm.this);
        yearField.setOnKeyListener(TPDForm.this);
        ccvField.setOnKeyListener(TPDForm.this);

        // The card number field's starting color is used as the normal color for all four fields.
        defaultColor = cardNumberField.getTextColors().getDefaultColor();
    }

    private void replaceAll(StringBuilder sb, String oldItem, String newItem) {
        int index = sb.indexOf(oldItem);
        while (index != -1) {
            sb.replace(index, index + oldItem.length(), newItem);
            // The search resumes after the inserted text, so a newItem that contains oldItem
            // cannot loop.
            index = sb.indexOf(oldItem, index + newItem.length());
        }
    }

    // Checks that spaces appear exactly at the group positions for the card type.
    private boolean isFormatValid(String originalString, int cardType) {

        // A space anywhere except a group position fails, and so does any other character at one.
        // "12345" fails, "1234 5" passes, and an empty string passes.
        if(cardType == 4) {
            for (int i = 0; i < originalString.length(); i++) {
                char c = originalString.charAt(i);

                if(c == ' ') {
                    if(!amexGroupPositions.contains(i)) {
                        return false;
                    }
                }
                else {
                    if(amexGroupPositions.contains(i)) {
                        return false;
                    }
                }
            }
        }
        else {
            for (int i = 0; i < originalString.length(); i++) {
                char c = originalString.charAt(i);

                if (c == ' ') {
                    if (!groupPositions.contains(i)) {
                        return false;
                    }
                } else {
                    if (groupPositions.contains(i)) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private class CardNumberWatcher implements TextWatcher {

        private boolean formatting;    //Make sure the EditText can format itself once.
        private int selectionStart = 0;    //Keep the last EditView selection start
        private int lengthDelta = 0;    //Keep the delta between the old text and the formatted text

        private boolean formatCardNumber(StringBuilder sb, int cardType) {
            boolean result = false;

            if(!isFormatValid(sb.toString(), cardType)) {
                int originalLength = sb.length();    //Remember the start length

                //Replace all spaces and add them later
                replaceAll(sb, " ", "");

                List<Integer> positions;

                if(cardType == 4) {
                    positions = amexGroupPositions;
                }
                else {
                    positions = groupPositions;
                }

                // Positions are ascending and already count the spaces inserted before them.
                for (int i : positions) {

                    // A space is added only when digits follow that position, so partial input
                    // gets no dangling group.
                    if (sb.length() > i && sb.charAt(i) != ' ') {
                        sb.insert(i, ' ');
                    }
                }

                //Prevent the trailing space
                if (sb.length() > 1 && sb.charAt(sb.length() - 1) == ' ') {
                    sb.deleteCharAt(sb.length() - 1);
                }

                // For example, "12345" becomes "1234 5", giving a delta of 1.
                lengthDelta = sb.length() - originalLength;
                result = true;
            }

            return result;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }


        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // The nested call caused by setText() leaves selectionStart alone, so the outer call
            // restores the cursor from before formatting.
            if(!formatting) {    //This syncs the EditText selectionStart with the formatted text
                selectionStart = cardNumberField.getSelectionStart();
            }

            int cardType = CardTypeMapper.getCardTypeByPartialCardNumber(cardNumberField.getNumber());
            updateCardType(cardType);

            // Formatting works on the displayed text, spaces included. The type comes from
            // getNumber().
            StringBuilder sb = new StringBuilder(cardNumberField.getText().toString());

            //Format only once. Without this check, there will be a recursive call to afterTextChanged(Editable)
            formatting = formatCardNumber(sb, cardType);

            if (formatting) {            	//If the text got formatted, then set the "formatted" text value to the EditText

                // setText() re-enters afterTextChanged. That pass finds the format valid, sets
                // formatting to false, and runs the status update and focus change in the else
                // branch.
                cardNumberField.setText(sb.toString());
                int position = selectionStart;

                //Skip over an inserted space to keep the cursor position
                if(lengthDelta > 0 && position > 0) {

                    // Typing the fifth digit gives "1234 5" with selectionStart 5. The character
                    // before it is a space, so the cursor moves to 6, after the digit.
                    if(sb.charAt(position - 1) == ' ') {
                        position++;
                    }
                }

                // Longer text puts the cursor at cardNumberMaxLength.
                if(sb.length() > cardNumberMaxLength) {
                    position = cardNumberMaxLength;
                }
                //The position should not be negative.
                if(position < 0) {
                    position = 0;
                }
                cardNumberField.setSelection(position);
            }
            else {

                updateStatus();

                // 5: UnionPay
                if(cardType != 5) {

                    // Focus moves on once the minimum length is reached, even when the number then
                    // fails validation (STATUS_ERROR).
                    int cardNumberStatus = checkCardNumberStatus();

                    if (cardNumberStatus != TPDStatus.STATUS_TYPING && cardNumberStatus != TPDStatus.STATUS_EMPTY) {
                        monthField.requestFocus();
                    }
                }
                else {

                    // UnionPay is accepted from 13 digits, so focus waits until there are 19.
                    if(cardNumberField.getNumber().length() == 19) {
                        monthField.requestFocus();
                    }
                }
            }
        }
    }

    private void updateStatus() {

        // TPDStatus is shared. TPDCard.getPrime() reads this same instance through
        // isCanGetPrime().
        if(status == null)
            status = TPDStatus.getInstance();

        SDKLog.d(TAG, "nowCardType = " + cardType);

        // A change in any one field re-evaluates all three statuses.
        status.setCardNumberStatus(checkCardNumberStatus());
        status.setExpirationDateStatus(checkExpiryStatus());
        status.setCcvStatus(checkCcvStatus());

        updateTextColors();

        if(updateListener != null) {
            updateListener.onFormUpdated(status);
        }
    }

    private void updateTextColors() {

        //Card number status.
        cardNumberField.setTextColor(status.getCardNumberStatus() == TPDStatus.STATUS_ERROR ? errorColor : (defaultColor));

        //Expiration date status.
        monthField.setTextColor(status.getExpirationDateStatus() == TPDStatus.STATUS_ERROR ? errorColor : (defaultColor));

        // Month and year share the expiry status, so they turn red together. STATUS_EMPTY and
        // STATUS_TYPING keep the default color.
        yearField.setTextColor(status.getExpirationDateStatus() == TPDStatus.STATUS_ERROR ? errorColor : (defaultColor));

        //CCV status
        ccvField.setTextColor(status.getCcvStatus() == TPDStatus.STATUS_ERROR ? errorColor : (defaultColor));
    }

    // Status: 0 correct, 1 no input, 2 parse error, 3 length too short.
    private int checkCcvStatus() {

        int checkResult = TPDStatus.STATUS_OK;

        StringBuffer ccv = this.getCCV();

        //If CCV is used.
        if(ccvUsed) {
            if(ccv.length() == 0) {
                checkResult = TPDStatus.STATUS_EMPTY;
            } else {

                //American Express : 4
                if (cardType == 4) {

                    // Length is checked before validity, so short input reports STATUS_TYPING
                    // rather than STATUS_ERROR.
                    if (ccv.length() < 4) {
                        return TPDStatus.STATUS_TYPING;
                    }
                } else {

                    if (ccv.length() < 3) {
                        return TPDStatus.STATUS_TYPING;
                    }
                }

                if (!Validation.isCCVValid(ccv)) {
                    checkResult = TPDStatus.STATUS_ERROR;
                }
            }
        }

        return checkResult;
    }

    private int checkCardNumberStatus() {

        int checkResult = TPDStatus.STATUS_OK;

        StringBuffer total = new StringBuffer("");
        total.append(this.getTotalCardNumber());

        if (total.length() == 0) {
            checkResult = TPDStatus.STATUS_EMPTY;
        } else {

            // The minimum is 16 digits by default, 15 for American Express and 13 for UnionPay. At
            // or above the minimum, Validation decides between 0 and 2.
            int lengthLimit = 16;

            switch(cardType) {
                case 4: // American Express
                    lengthLimit = 15;
                    break;

                case 5: // UnionPay
                    lengthLimit = 13;
                    break;

                default:
                    break;
            }

            if (total.length() < lengthLimit) {
                checkResult = TPDStatus.STATUS_TYPING;
            } else {

                if (!Validation.isCardNumberValid(total)) {
                    checkResult = TPDStatus.STATUS_ERROR;
                }
            }
        }

        return checkResult;
    }

    private int checkExpiryStatus() {

        int checkResult = TPDStatus.STATUS_OK;

        // Both fields empty gives 1. Validation runs only once both have 2 or more digits.
        // Anything in between, such as month "1" alone, gives 3.
        if(getDueYear().length() == 0 && getDueMonth().length() == 0) {
            checkResult = TPDStatus.STATUS_EMPTY;
        }
        else if (getDueYear().length() >= 2 && getDueMonth().length() >= 2) {

            if (!Validation.isDueDateValid(getDueYear(), getDueMonth())) {

                checkResult = TPDStatus.STATUS_ERROR;
            }
        } else {

            checkResult = TPDStatus.STATUS_TYPING;
        }

        return checkResult;
    }

    private void setCCVMaxlength(int maxLength)
    {
        // setFilters replaces every filter on the CCV field, not just the length limit.
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(maxLength);
        ccvField.setFilters(filterArray);
    }

    private TPDFormUpdateListener updateListener;

    private TPDNumberEditText cardNumberField;
    private TPDNumberEditText monthField;
    private TPDNumberEditText yearField;
    private TPDNumberEditText ccvField;

    private int defaultColor;
    private int errorColor = Color.RED;

    private List<Integer> amexGroupPositions;
    private List<Integer> groupPositions;

    private int cardType = 0;

    private boolean ccvUsed = true;

    private TPDStatus status;

    private LayoutInflater inflater;

    /**
     * This is the cap on the cursor position within the formatted card number.
     */
    private final int cardNumberMaxLength = 22;

    private static final String TAG = "TPDForm";
}
