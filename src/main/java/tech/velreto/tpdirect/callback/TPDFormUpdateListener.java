/*
 * Single-method hook told of each form change through a TPDStatus.
 */
package tech.velreto.tpdirect.callback;

import tech.velreto.tpdirect.model.TPDStatus;

public interface TPDFormUpdateListener {
    void onFormUpdated(TPDStatus status);
}
