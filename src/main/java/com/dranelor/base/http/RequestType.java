package com.dranelor.base.http;

/**
 * HTTP method of a Request.
 */
public enum RequestType {
	GET,
	POST,
	PUT
}
