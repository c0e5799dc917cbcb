/*
 * Success hook carrying the prime, card details and a card identifier.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDCardInfo;

public interface TPDCardTokenSuccessCallback {
    void onSuccess(String prime, TPDCardInfo cardInfo, String cardIdentifier);
}
