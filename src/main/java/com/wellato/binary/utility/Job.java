/*
 * Mutable holder for one binary transfer. JobManager reads its URL, direction, network timeout,
 * headers, payload and the blob id that names a downloaded file.
 */
package com.wellato.binary.utility;

import java.util.Hashtable;

/**
 * One download or upload of a binary, as the JS layer asked for it.
 */
public class Job {

	private String reqState;
	// seconds; 0 keeps the network layer's default
	private int networkTimeout;
	/**
	 * Defaults to download, so a job whose type is never set is fetched with GET.
	 */
	private boolean isDownload = true;
	private String url;
	private String blobid;
	private String imageColumnName;
	/**
	 * JobManager turns every value into a string with String.valueOf, so this must be set before
	 * the job is queued.
	 */
	private Hashtable<String, Object> headers;
	/**
	 * Read only for uploads, where it is copied and form-encoded as the POST body.
	 */
	private Hashtable<String, Object> payload;

	public void setReqState(String reqState) {
		this.reqState = reqState;
	}

	public void setNetworkTimeout(int networkTimeout) {
		this.networkTimeout = networkTimeout;
	}

	public int getNetworkTimeout() {
		return networkTimeout;
	}

	public void setIsDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setBlobid(String blobid) {
		this.blobid = blobid;
	}

	public String getBlobid() {
		return blobid;
	}

	public void setImageColumnName(String imageColumnName) {
		this.imageColumnName = imageColumnName;
	}

	public void setHeaders(Hashtable<String, Object> headers) {
		this.headers = headers;
	}

	public Hashtable<String, Object> getHeaders() {
		return headers;
	}

	public void setPayload(Hashtable<String, Object> payload) {
		this.payload = payload;
	}

	public Hashtable<String, Object> getPayload() {
		return payload;
	}
}
