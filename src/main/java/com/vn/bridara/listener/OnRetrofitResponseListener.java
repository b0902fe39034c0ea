/*
 * Callback that hands a single integer return code to its implementer.
 */
package com.vn.bridara.listener;

public interface OnRetrofitResponseListener {
    public void response(int returnCode);
}
