/*
 * Success hook carrying the prime and card details, without a card identifier.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDCardInfo;

public interface TPDTokenSuccessCallback {
    void onSuccess(String prime, TPDCardInfo cardInfo);
}
