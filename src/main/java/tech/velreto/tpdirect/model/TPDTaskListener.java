/*
 * Gives two outcomes per task, each tagged with its endpoint; TPDAPIHelper sends -4 when a task
 * cannot start.
 */
package tech.velreto.tpdirect.model;

import org.json.JSONObject;

import tech.velreto.tpdirect.api.TPDAPIHelper;

/**
 * Receives the outcome of a gateway task on the main thread.
 */
public interface TPDTaskListener {
    void onTaskSuccess(JSONObject response, TPDAPIHelper.TPDAPI api);

    void onTaskFailed(int status, String msg, TPDAPIHelper.TPDAPI api);
}
