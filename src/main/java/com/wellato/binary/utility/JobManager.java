/*
 * Queues binary transfer jobs and runs them one at a time on a single daemon thread, which the
 * first processJob call creates under the class lock. runJob turns the headers into strings,
 * builds the network options and sends the request through KNYNetworkCore with a completion
 * callback. It then blocks on a latch until that callback, or a failed request setup, counts it
 * down, so the next job is taken only after the current one ends. A download writes its body to
 * the file getDownloadFile names; an upload only logs.
 */
package com.wellato.binary.utility;

import android.content.Context;

import com.solvavo.android.KonyMain;
import com.wellato.binarydatamanager.constant.BinaryDataManagerConstants;
import com.wellato.sdkcommons.Network.KNYNetworkHelper;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpMethod;
import com.wellato.sdkcommons.Network.NetworkCore.KNYHttpResponse;
import com.wellato.sdkcommons.Network.NetworkCore.KNYNetworkCore;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the jobs that JobListener hands in, one after another, on the polling thread (started with
 * the first job). A download GETs the job's URL with its headers into the app's downloads folder
 * (BinaryDataManagerConstants.PARENT_DIRECTORY_PATH), as a file named by the blob id; an upload
 * POSTs the job's params as a form.
 */
public class JobManager {

	/**
	 * Unbounded and shared by the callers and the polling thread, so adding a job does not block.
	 */
	private static final LinkedBlockingQueue<Job> jobs = new LinkedBlockingQueue<Job>();
	/**
	 * Read and set only inside synchronized processJob; it is set once and never reset.
	 */
	private static Thread pollingThread;

	public static synchronized void processJob(Job job) {
		jobs.add(job);
		if (pollingThread == null) {
			pollingThread = new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							runJob(jobs.take());
						} catch (InterruptedException e) {
							// An interrupt is the only way out of the loop.
							return;
						}
					}
				}
			}, "kony.sync.pollingThread");
			// Daemon, so a waiting polling thread does not keep the process alive.
			pollingThread.setDaemon(true);
			pollingThread.start();
		}
	}

	// The download's file; a file already there is replaced.
	public static File getDownloadFile(Context context, String blobid) {
		// PARENT_DIRECTORY_PATH is a format string that takes the package name; the blob id is the
		// file name.
		return new File(String.format(BinaryDataManagerConstants.PARENT_DIRECTORY_PATH,
				context.getPackageName()), blobid);
	}

	private static void runJob(final Job job) throws InterruptedException {
		final Context context = KonyMain.getAppContext();
		final CountDownLatch done = new CountDownLatch(1);
		HashMap<String, String> headers = new HashMap<String, String>();
		for (Map.Entry<String, Object> header : job.getHeaders().entrySet())
			headers.put(header.getKey(), String.valueOf(header.getValue()));
		HashMap<String, Object> options = new HashMap<String, Object>();
		options.put("context", context);
		if (job.getNetworkTimeout() > 0)
			options.put("timeout", job.getNetworkTimeout() * 1000);
		try {
			byte[] body = null;
			if (!job.isDownload()) {
				body = KNYNetworkHelper.getEncodedStringFromDictionary(new HashMap<String, Object>(job.getPayload())).getBytes("UTF-8");
				// A Content-Type set on the job wins. The lookup is case-sensitive, so a
				// content-type key does not count.
				if (!headers.containsKey("Content-Type"))
					headers.put("Content-Type", "application/x-www-form-urlencoded");
			}
			KNYNetworkCore.getResponse(job.getUrl(), job.isDownload() ? KNYHttpMethod.GET : KNYHttpMethod.POST,
					headers, body, (response, exception) -> {
						try {
							if (exception != null)
								throw exception;
							byte[] answer = ((KNYHttpResponse) response.get("httpResponse")).getBody();
							if (job.isDownload()) {
								File file = getDownloadFile(context, job.getBlobid());
								// Creates the downloads folder if it is missing; a null body
								// writes an empty file.
								file.getParentFile().mkdirs();
								try (FileOutputStream out = new FileOutputStream(file)) {
									out.write(answer == null ? new byte[0] : answer);
								}
								BinaryLogger.logInfo("[kony.sync.pollingThread] blob " + job.getBlobid() + " downloaded to "
										+ file + " (" + file.length() + " bytes)");
							} else {
								BinaryLogger.logInfo("[kony.sync.pollingThread] blob " + job.getBlobid() + " uploaded to " + job.getUrl());
							}
						} catch (Exception e) {
							BinaryLogger.logError("[kony.sync.pollingThread] job for blob " + job.getBlobid() + " failed: " + e);
						} finally {
							done.countDown();
						}
					}, options);
		} catch (Exception e) {
			// Errors while building the request skip the callback, so the latch is counted down
			// here to keep await from waiting forever.
			BinaryLogger.logError("[kony.sync.pollingThread] job for blob " + job.getBlobid() + " failed: " + e);
			done.countDown();
		}
		done.await();
	}
}
