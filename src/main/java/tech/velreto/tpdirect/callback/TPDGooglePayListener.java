/*
 * Reports whether Google Pay can be used, with a message.
 */
package tech.velreto.tpdirect.callback;

public interface TPDGooglePayListener {
    void onReadyToPayChecked(boolean isReadyToPay, String msg);
}
