package com.wellato.binary.utility;

import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * 
 * Listener for incoming jobs.
 *
 */
public class JobListener {

	/**
	 * Called from the JS layer with the jobs to process.
	 * 
	 * @param jobArray array whose first element is the table of job requests
	 */
	public static void listner(Object jobArray[]) {

		BinaryLogger.logDebug("[kony.sync.pollingThread.listner] jsRawJobs called "
				+ jobArray.length);

		// Only the first element is read; an empty array throws here, and a null table means no
		// jobs.
		LuaTable jobsArray = (LuaTable) jobArray[0];
		BinaryLogger
				.logDebug("[kony.sync.pollingThread.listner] called actual array job size"
						+ (jobsArray == null ? 0 : jobsArray.list.size()));
		if (jobsArray != null && jobsArray.list.size() > 0) {
			// loop through the recieved job table array
			int i = 0;
			for (i = 0; i < jobsArray.list.size(); i++) {
				// get one job
				LuaTable jobRequest = (LuaTable) jobsArray.list.get(i);

				BinaryLogger
						.logDebug("[kony.sync.pollingThread.listner] Got the job id at index "
								+ i + " is " + jobRequest.toString());
				// create the job form input map
				Job job = createJobFromMap(jobRequest);
				// Null when the request does not parse, so no partly filled job is processed.
				if (job == null) {
					BinaryLogger
							.logWarning("[kony.sync.pollingThread.listner] Invalid job recieved from JS layer, ignoring the job"
									+ jobRequest.toString());
				} else {
					// Add to the job manager for further process
					JobManager.processJob(job);
					BinaryLogger
							.logInfo("[kony.sync.pollingThread.listner] Processed the job and waking up the thread");
				}
			}
		}

	}

	/**
	 * To create a valid job object from incoming JS request using luatable as
	 * input
	 * 
	 * @param jobRequest
	 * @return Job object created form input request
	 */
	private static Job createJobFromMap(LuaTable jobRequest) {
		Job job = null;

		try {
			job = new Job();

			Hashtable<String, Object> jobContentMap = jobRequest.map;

			// read request state
			if (null == jobContentMap
					.get(OnDemandUtilityConstants.REQUEST_STATE)) {
				BinaryLogger
						.logInfo("[kony.sync.pollingThread.listner] Request state is missing in job request");
				// Missing string fields become empty strings, never null.
				job.setReqState("");
			} else {
				job.setReqState(jobContentMap.get(
						OnDemandUtilityConstants.REQUEST_STATE).toString());
			}

			// read network timeout
			if (null != jobContentMap
					.get(OnDemandUtilityConstants.NETWORK_TIMEOUT)) {
				
				Double timeout = (Double) jobContentMap
						.get(OnDemandUtilityConstants.NETWORK_TIMEOUT);
				
				// Lua numbers arrive as Double; intValue truncates, e.g. 30.9 becomes 30. A
				// non-Double value throws and ends parsing.
				job.setNetworkTimeout(timeout.intValue());
			}

			// read request operation type
			if (null != jobContentMap
					.get(OnDemandUtilityConstants.REQUEST_TYPE)) {
				// Must be a Boolean; when absent the Job keeps its own default.
				job.setIsDownload((Boolean) jobContentMap
						.get(OnDemandUtilityConstants.REQUEST_TYPE));
			}
			
			// read url
			if (null == jobContentMap.get(OnDemandUtilityConstants.JOB_URL)) {
				BinaryLogger
						.logInfo("[kony.sync.pollingThread.listner] URL is missing in job request");
				job.setUrl("");
			} else {
				job.setUrl(jobContentMap.get(OnDemandUtilityConstants.JOB_URL)
						.toString());
			}

			// read blob id
			if (null == jobContentMap
					.get(OnDemandUtilityConstants.JOB_BLOBID)) {
				BinaryLogger
						.logInfo("[kony.sync.pollingThread.listner] blobid is missing in job request");
				job.setBlobid("");
			} else {
				Double blobid = ((Double) jobContentMap.get(OnDemandUtilityConstants.JOB_BLOBID));
				// Going through int turns 12.0 into "12" rather than "12.0".
				job.setBlobid(String.valueOf(blobid.intValue()));
			}

			// read blob name
			if (null == jobContentMap
					.get(OnDemandUtilityConstants.JOB_BLOBNAME)) {
				BinaryLogger
						.logInfo("[kony.sync.pollingThread.listner] blobname is missing in job request");
				job.setImageColumnName("");
			} else {
				job.setImageColumnName(jobContentMap.get(
						OnDemandUtilityConstants.JOB_BLOBNAME).toString());
			}

			// read http headers
			LuaTable headers = (LuaTable) jobContentMap
					.get(OnDemandUtilityConstants.JOB_HTTP_HEADERS);
			if (null == headers) {
				BinaryLogger
						.logInfo("[kony.sync.pollingThread.listner] headers are missing in job request");
				// Missing headers get an empty table instead of null; http params below do the
				// same.
				job.setHeaders(new Hashtable<String, Object>());
			} else {
				Hashtable<String, Object> headersMap = headers.map;
				BinaryLogger.logDebug("After mapped headers are "
						+ headersMap.toString());
				job.setHeaders(headersMap);
			}

			// read http params
			LuaTable httpParams = (LuaTable) jobContentMap
					.get(OnDemandUtilityConstants.JOB_HTTP_PARAMS);
			if (null == httpParams) {
				BinaryLogger
						.logInfo("[kony.sync.pollingThread.listner] http params are missing in job request");
				job.setPayload(new Hashtable<String, Object>());
			} else {
				Hashtable<String, Object> httpParamsMap = httpParams.map;
				BinaryLogger.logDebug("After mapped params are:"
						+ httpParamsMap.toString());
				job.setPayload(httpParamsMap);
			}
		} catch (Exception e) {
			BinaryLogger
					.logError("[kony.sync.pollingThread.listner] Exception occured while parsing the job request with exception is :"
							+ e.toString());
			job = null;
		}
		return job;
	}
}
