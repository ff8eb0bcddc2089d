/*
 * Signals only the success or failure of a request and carries no data.
 */
package com.zentetro.netsafe.network;

public interface HttpCallback {
    void onSuccess();
    void onFailure();
}
