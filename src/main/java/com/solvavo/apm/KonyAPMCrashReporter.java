package com.solvavo.apm;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.NetworkStatus;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Map;

import app.content.StreamUtils;

/**
 * Report Crashes.
 * When installed, a crash report is generated when the app crashes and saved to permanent storage,
 * from where it can be loaded and deleted on the next start.
 */
public class KonyAPMCrashReporter implements Thread.UncaughtExceptionHandler {

	/**
	 * The handler that was in place before install. It is called after each report is saved and is
	 * restored by unregister.
	 */
	private static Thread.UncaughtExceptionHandler defaultHandler; 
	private static boolean installed = false;
	private static Object sessionId = null;

	/**
	 * Stores all the details regarding a crash. This is serialized to a file, when app crashes.
	 */
	public final static class CrashReport implements Serializable
	{		
		int reportType;
		String exceptionName;
		String message;
		String appName;
		String deviceModel;
		int appVersion;
		String stackTrace;
		String fullTrace;
		String formId;
		String sessionId;
		double ramUsed;
		double diskFree;
		double diskTotal;
		double cpuUsage;
		double batteryLevel;
		String networkType;

		public CrashReport()
		{
			reportType = -1;
			exceptionName = null;
			message = null;
			appName = null;
			deviceModel = null;
			appVersion = -1;
			stackTrace = null;
			fullTrace = null;
			formId = null;
			sessionId = null;
			ramUsed = -1.00;
			diskFree = -1.00;
			diskTotal = -1.00;
			cpuUsage = -1.00;
			batteryLevel = -1.00;
			networkType = null;
		}
	}

	public static void setSessionId(Object sessionId)
	{
		KonyAPMCrashReporter.sessionId = sessionId;
	}

	/**
	 * Sets up crash reporting: installs this class as the default uncaught exception handler
	 * and registers the native signal handler.
	 */
	public static void install()
	{
		// Repeated calls do nothing. The previous default handler is captured before it is
		// replaced so it can still receive the exception.
		if(installed)
			return;
		defaultHandler =  Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new KonyAPMCrashReporter()); //set new exception handler
		KonyJSVM.registerSignalHandler(); //set new signal handler
		installed = true;
	}

	/**
	 * Samples CPU ticks twice, 200 ms apart, and returns this process's share in percent. System
	 * ticks are fields 1–7 of the first /proc/stat line; process ticks are fields 13 and 14
	 * (utime, stime). Example: a process delta of 5 ticks over a system delta of 40 gives 12.5.
	 * Any exception returns -1.
	 */
	private static double computeCpuUsageForPid(int pid)
	{
		RandomAccessFile reader = null;
		try {
			//Get the system cpu uptime
			reader = new RandomAccessFile("/proc/stat", "r");
			String load = reader.readLine();
			reader.close();
			String[] toks = load.split("[ ]+");
			long systemUtiTillDeltaStart = Long.parseLong(toks[1]) + 
					Long.parseLong(toks[2]) +
					Long.parseLong(toks[3]) +
					Long.parseLong(toks[4]) +
					Long.parseLong(toks[5]) +
					Long.parseLong(toks[6]) +
					Long.parseLong(toks[7]);


			//Get the specific pid cpu uptime
			reader = new RandomAccessFile("/proc/"+pid+"/stat", "r");
			load = reader.readLine();
			reader.close();
			toks = load.split("[ ]+");
			long utime = Long.parseLong(toks[13]); //cpu time in user mode 
			long stime = Long.parseLong(toks[14]); //cpu time in kernel mode
			long uTimeSTimeTillStart = utime + stime;

			//wait a little and repeat the above procedure
			try {
				Thread.sleep(200);
			} catch (Exception ignored) {
			}

			//Get the system cpu uptime
			reader = new RandomAccessFile("/proc/stat", "r");
			load = reader.readLine();
			reader.close();
			toks = load.split("[ ]+");
			long systemUtiTillDeltaEnd = Long.parseLong(toks[1]) + 
					Long.parseLong(toks[2]) +
					Long.parseLong(toks[3]) +
					Long.parseLong(toks[4]) +
					Long.parseLong(toks[5]) +
					Long.parseLong(toks[6]) +
					Long.parseLong(toks[7]);


			//Get the specific pid cpu uptime
			reader = new RandomAccessFile("/proc/"+pid+"/stat", "r");
			load = reader.readLine();
			reader.close();
			toks = load.split("[ ]+");
			utime = Long.parseLong(toks[13]);
			stime = Long.parseLong(toks[14]);
			long uTimeSTimeTillEnd = utime + stime;

			//Compute the cpu usage util for the app from its cpu-uptime
			double cpuUtilNormalized = ((double) (100*(uTimeSTimeTillEnd - uTimeSTimeTillStart))) / (systemUtiTillDeltaEnd - systemUtiTillDeltaStart);

			return cpuUtilNormalized;
		}
		catch(Exception e)
		{
			StreamUtils.closeQuietly(reader);
			KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", Log.getStackTraceString(e));
			return -1;
		}
	}

	/**
	 * Takes the third column of the first top line that contains the pid and strips "%". Any
	 * exception, including no matching line, falls back to sampling /proc.
	 */
	private static double readCpuUsage() 
	{
		int pid = android.os.Process.myPid();
		Process process = null;
		BufferedReader procOutBuff = null;
		try {
			//read the cpu usage of this process from top; fall back to the /proc files on failure
			String cmd = "top -d 0.2 -n 1 | grep \""+pid+"\" ";
			String[] exec = new String[]{"sh","-c",cmd};
			process = Runtime.getRuntime().exec(exec);
			InputStream procOut = process.getInputStream();
			InputStreamReader procOutReader = new InputStreamReader(procOut);
			procOutBuff = new BufferedReader(procOutReader);
			String line = procOutBuff.readLine();

			String token[] = line.trim().split("[ ]+");
			int cpuUsagePos = 2;//0 indexed
			String cpuUtil = token[cpuUsagePos];
			cpuUtil = cpuUtil.replace("%", "");

			double usage = Double.parseDouble(cpuUtil);		  
			return usage;

		}
		catch(Exception e)
		{
			return  computeCpuUsageForPid(pid);
		}
		finally
		{
			StreamUtils.closeQuietly(procOutBuff);
			if(process != null)
				process.destroy();
		}
	} 


	/**
	 * Reports a crash generated by native code.
	 * @param signal the signal that caused the crash
	 */
	public static void reportNativeCrash(String signal)
	{
		// Does nothing unless install has run. The current thread's trace goes into stackTrace,
		// and every thread's trace goes into fullTrace.
		if(!installed)
			return;
		KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", "************ Native Crash. Signal = "+signal);

		StringBuffer traceBuffer = new StringBuffer();
		String briefDesc = "Native Crash. Singal = "+ signal;String stackTrace = null;

		traceBuffer.append(briefDesc+"\n\n");

		//1.for the current thread where attempt to handle crash occurs
		Thread currentThread = Thread.currentThread();
		StackTraceElement[] traceElems = currentThread.getStackTrace();

		String threadTrace = describeThread(currentThread, traceElems);
		traceBuffer.append(threadTrace+"\n");	
		stackTrace = threadTrace;

		//2.for all the other threads
		Map<Thread, StackTraceElement[]> elems = Thread.getAllStackTraces();
		for(Map.Entry<Thread, StackTraceElement[]> e : elems.entrySet())
		{
			// Skips the current thread because it is already first in the buffer.
			if(currentThread == e.getKey())
				continue;
			threadTrace = describeThread(e.getKey(), e.getValue());
			traceBuffer.append(threadTrace);
			traceBuffer.append("\n");
		}
		StringBuffer str = new StringBuffer();
		str.append("************ Native Crash Report ********************** \n")
		.append(traceBuffer.toString()+"\n")
		.append("******************************************************* ");

		KonyApplication.getLogger().log(0,"KonyAPMCrashReporter",str.toString());
		CrashReport report = new CrashReport();
		report.exceptionName = briefDesc;
		report.fullTrace = traceBuffer.toString();
		report.message = briefDesc;
		report.stackTrace = stackTrace;
		report.sessionId = sessionId != null ? sessionId.toString() : null;
		if(KonyMain.getActivityContext() != null)
			report.formId = KonyMain.getActivityContext().getCurrentFormId();

		fillAndSaveReport(report);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e)//Note: uncaught exception handler is run on the faulting thread itself
	{
		StringBuffer traceBuffer = new StringBuffer();
		String exceptionName = e.getClass().getPackage().getName()+"."+e.getClass().getSimpleName();String stackTrace = null;
		String briefDesc = exceptionName + ": "+e.getMessage();
		traceBuffer.append(briefDesc+"\n");

		//1.for the faulting thread
		String faultingThreadTrace = describeThread(t, e.getStackTrace());
		traceBuffer.append(faultingThreadTrace+"\n");	
		stackTrace = faultingThreadTrace;

		//2.for all the other threads
		Map<Thread, StackTraceElement[]> elems = Thread.getAllStackTraces();
		for(Map.Entry<Thread, StackTraceElement[]> elem : elems.entrySet())
		{
			if(t == elem.getKey())
				continue;
			String threadTrace = describeThread(elem.getKey(), elem.getValue());
			traceBuffer.append(threadTrace);
			traceBuffer.append("\n");
		}

		// Logged size is in bytes at two bytes per UTF-16 char.
		KonyApplication.getLogger().log(0, "KonyAPMCrashReporter", "********** Crash report size = "+2*traceBuffer.length());

		CrashReport report = new CrashReport();
		report.exceptionName = exceptionName;
		report.message = briefDesc;
		report.stackTrace = stackTrace;
		report.sessionId = sessionId != null ? sessionId.toString() : null;
		report.fullTrace = traceBuffer.toString();

		if(KonyMain.getActivityContext() != null)
			report.formId = KonyMain.getActivityContext().getCurrentFormId();

		fillAndSaveReport(report);

		if(defaultHandler != null) //pass the exception on to the previous handler
			defaultHandler.uncaughtException(t, e);
	}



	
	private static String describeThread(Thread thread, StackTraceElement[] stackTrace) {
		StringBuffer buff = new StringBuffer();
		buff.append("Thread : "+thread.getName()+"(ID = "+thread.getId()+", state = "+thread.getState().name()+")"+ "\n");
		// If the trace is null, the thread's own current stack is used instead.
		if(stackTrace == null)
			stackTrace = thread.getStackTrace();
		int count = stackTrace.length;
		for(int i = 0; i < count; i++)
		{
			StackTraceElement elem = stackTrace[i];
			String traceElem = elem.toString();
			buff.append(traceElem + "\n");
		}
		return buff.toString();
	}

	/**
	 * Adds system-state fields and writes the report to the single private file "crashreport",
	 * replacing any earlier report.
	 */
	private static void fillAndSaveReport(CrashReport report)
	{
		//capture system state parameters
		double ramUsed = Long.valueOf(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()).doubleValue();
		// Example: 52,428,800 bytes used gives 50.0 MB.
		ramUsed = ramUsed/(1024*1024);//convert ram used to mb

		double chargeLevel;
		Context context = KonyMain.getAppContext();

		if(context != null)
		{
			final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// With a null receiver, this returns the sticky battery intent without registering
			// anything, or null where none was sent (level -1). Example: level 45 on scale 50
			// gives 90.0.
			Intent batteryStatus = context.registerReceiver(null, ifilter);
		
			int level = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) : -1;
			int scale = batteryStatus != null ? batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, 100) : 100; // Default scale, to get battery percent
			chargeLevel = ((double)level*100)/(double)scale;
		}
		else
			chargeLevel = -1.00;
		
		String networkType;
		// Checked in order: isConnected(1) is reported as "wifi", then isConnected(0) as
		// "mobilenetwork", and "none" if neither is connected.
		if(NetworkStatus.isConnected(1))
			networkType = "wifi";
		else if(NetworkStatus.isConnected(0))
			networkType = "mobilenetwork";
		else
			networkType = "none";


		double diskTotSize, diskFreeSize;

		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getAbsolutePath());
		Long blockCount,blockSize;


		// The long getters exist from API 18. Older releases use the int getters.
		if(Build.VERSION.SDK_INT >= 18)//use the long variants where available
		{
			blockCount = stat.getBlockCountLong();
			blockSize = stat.getBlockSizeLong();
		}
		else
		{
			blockCount = Long.valueOf(stat.getBlockCount());
			blockSize = Long.valueOf(stat.getBlockSize());
		}
		// Example: 1,000,000 blocks of 4096 bytes give 976.5625 × 4 = 3906.25 MB.
		diskTotSize =  (blockCount.doubleValue() / 1024)*(blockSize/1024.0); //in mb

		File path1 = Environment.getDataDirectory();
		StatFs stat1 = new StatFs(path1.getAbsolutePath());
		Long availableBlocks,blockSize1;
		if(Build.VERSION.SDK_INT >= 18)
		{
			availableBlocks = stat1.getAvailableBlocksLong();
			blockSize1 = stat1.getBlockSizeLong();
		}
		else
		{
			availableBlocks = Long.valueOf(stat1.getAvailableBlocks());
			blockSize1 = Long.valueOf(stat1.getBlockSize());
		}
		diskFreeSize = (availableBlocks.doubleValue()/1024)*(blockSize1/1024.0); //in mb

		// May block for at least 200 ms on the /proc fallback.
		double cpuUsage  = readCpuUsage();

		report.ramUsed = ramUsed;
		report.batteryLevel = chargeLevel;
		report.networkType = networkType;
		report.diskTotal = diskTotSize;
		report.diskFree = diskFreeSize;
		report.cpuUsage = cpuUsage;

		
		StringBuffer str = new StringBuffer();
		str.append("*******System Resources used during Crash******** \n")
		.append("ramused ::"+ramUsed+"\n")
		.append("chargelevel ::"+chargeLevel+"\n")
		.append("networktype ::"+networkType+"\n")
		.append("diskmemtot ::"+diskTotSize+"\n")
		.append("diskmemfree ::"+diskFreeSize+"\n")
		.append("cpuUtilized ::"+cpuUsage+"\n")
		.append("*************************************************");
		KonyApplication.getLogger().log(0,"KonyAPMCrashReporter",str.toString());

		FileOutputStream fos = null;
		ObjectOutputStream outStream = null;
		try {
			// Write failures are only logged; the crash still reaches the previous handler.
			fos = KonyMain.getAppContext().openFileOutput("crashreport", Context.MODE_PRIVATE);
			outStream = new ObjectOutputStream(fos);
			outStream.writeObject(report);
			outStream.flush();
			outStream.close();
			fos.close();
		} catch (Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", Log.getStackTraceString(e));//log why the crash report file could not be saved
		} finally {
			StreamUtils.closeQuietly(outStream);
			StreamUtils.closeQuietly(fos);
		}
	}

	/**
	 * Retrieve a reported crash from permanent storage. 
	 */
	public static CrashReport loadPendingReport()
	{
		FileInputStream fis = null;
		CrashReport crashReport = null;

		try {
			fis = KonyMain.getAppContext().openFileInput("crashreport");
			ObjectInputStream inpStream = new ObjectInputStream(fis);
			crashReport = (CrashReport) inpStream.readObject();
		} catch (FileNotFoundException e) {//No pending crash report 
			KonyApplication.getLogger().log(0 ,"KonyAPMCrashReporter", "******* No Pending Crash Report *********");
		} catch(Exception e) {
			KonyApplication.getLogger().log(2, "KonyAPMCrashReporter", Log.getStackTraceString(e));
		} finally {
			StreamUtils.closeQuietly(fis);
		}
		return crashReport;
	}

	/**
	 * Delete a saved crash report. 
	 */
	public static void deletePendingReport()
	{
		try {
			File fileDir = KonyMain.getAppContext().getFilesDir();
			File file = new File(fileDir, "crashreport");
			if (file.exists()) file.delete();
		} catch (Exception e) {
		}
	}
	
	public static void unregister()
	{
		if(!installed)
			return;
		// The handler of install time is restored, also when there was none.
		Thread.setDefaultUncaughtExceptionHandler(defaultHandler);

		installed = false;
	}
}
