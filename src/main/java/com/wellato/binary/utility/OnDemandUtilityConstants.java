/*
 * Constants only: each value is the literal key of a job table from script. Changing a value
 * breaks the lookup of that field, which then reaches Job unset.
 */
package com.wellato.binary.utility;

/**
 * The keys of a job table that the JS layer hands to JobListener.listner.
 */
public class OnDemandUtilityConstants {

	public static final String REQUEST_STATE = "requestState";
	// seconds
	public static final String NETWORK_TIMEOUT = "networkTimeout";
	// true for a download, false for an upload
	public static final String REQUEST_TYPE = "requestType";
	public static final String JOB_URL = "url";
	public static final String JOB_BLOBID = "blobid";
	public static final String JOB_BLOBNAME = "blobname";
	public static final String JOB_HTTP_HEADERS = "httpheaders";
	public static final String JOB_HTTP_PARAMS = "httpparams";
}
