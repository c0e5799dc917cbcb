/*
 * Checked exception carrying only a message, for Google Pay failures.
 */
package tech.velreto.tpdirect.exception;

public class TPDGooglePayException extends Exception {
    public TPDGooglePayException(String message) {
        super(message);
    }
}
