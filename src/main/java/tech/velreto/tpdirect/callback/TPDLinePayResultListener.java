/*
 * Receives a parsed TPDLinePayResult, or a status code and message when parsing fails.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.api.TPDLinePayResult;

public interface TPDLinePayResultListener {
    void onParseSuccess(TPDLinePayResult result);

    void onParseFail(int status, String msg);
}
