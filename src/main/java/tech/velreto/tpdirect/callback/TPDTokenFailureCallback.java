/*
 * Failure hook for token calls, given a status code and a message.
 */
package tech.velreto.tpdirect.callback;

public interface TPDTokenFailureCallback {
    void onFailure(int status, String reportMsg);
}
