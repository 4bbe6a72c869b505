package com.dranelor.base.http;

/**
 * Life cycle of a Request: NOT_LAUNCHED until start(), RUNNING during the call, then one of the
 * three outcomes (2xx, 304, anything else or an exception).
 */
public enum RequestState {
	NOT_LAUNCHED,
	RUNNING,
	FINISHED_NORMALY,
	FINISHED_NORMALY_NOT_MODIFIED,
	FINISHED_BY_ERROR
}
