package com.dranelor.base.http;

/**
 * Listener that can be attached to a Request (setRequestListener / getRequestListener).
 */
public interface RequestListener {
}
