/*
 * Reports whether Samsung Pay can be used, with a message.
 */
package tech.velreto.tpdirect.callback;

public interface TPDSamsungPayStatusListener {
    void onReadyToPayChecked(boolean isReadyToPay, String msg);
}
