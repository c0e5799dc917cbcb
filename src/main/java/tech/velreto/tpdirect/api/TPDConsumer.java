package tech.velreto.tpdirect.api;

/**
 * 該類別負責用來設置一些消費者的設置資訊的物件.<br>
 *
 */
public class TPDConsumer {
    /**
     * Is shipping address required.<br>
     * 是否要求提供收件地址? (預設為：false)<br>
     * @param shippingAddressRequired Is shipping address required.
     */
    public void setShippingAddressRequired(boolean shippingAddressRequired) {
        // All three flags start as false, the Java field default, until a setter is called.
        this.shippingAddressRequired = shippingAddressRequired;
    }

    /**
     * Is shipping address required.<br>
     * 是否要求提供收件地址? (預設為：false)<br>
     */
    public boolean isShippingAddressRequired() {
        return shippingAddressRequired;
    }

    /**
     * Is phone number required.<br>
     * 是否要求提供用戶的電話號碼?(預設為：false)<br>
     */
    public boolean isPhoneNumberRequired() {
        return phoneNumberRequired;
    }

    /**
     * Is phone number required.<br>
     * 是否要求提供用戶的電話號碼?(預設為：false)<br>
     */
    public void setPhoneNumberRequired(boolean phoneNumberRequired) {
        this.phoneNumberRequired = phoneNumberRequired;
    }

    /**
     * Is email required.<br>
     * 是否要求提供用戶的電子郵件信箱?(預設為：false)<br>
     */
    public boolean isEmailRequired() {
        return emailRequired;
    }

    /**
     * Is email required.<br>
     * 是否要求提供用戶的電子郵件信箱?(預設為：false)<br>
     */
    public void setEmailRequired(boolean emailRequired) {
        this.emailRequired = emailRequired;
    }

    private boolean shippingAddressRequired;
    private boolean phoneNumberRequired;
    private boolean emailRequired;
}
