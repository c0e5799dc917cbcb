/*
 * Checked exception carrying only a message, for LINE Pay failures.
 */
package tech.velreto.tpdirect.exception;

public class TPDLinePayException extends Exception {
    public TPDLinePayException(String message) {
        super(message);
    }
}
