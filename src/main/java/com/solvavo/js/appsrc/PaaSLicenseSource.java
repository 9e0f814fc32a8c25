/*
 * Supplies, as a one-element string array, a JavaScript program that sets up session counting and
 * custom metric reporting on the kony namespace, and gives that source a fixed name. The script
 * keeps its state in datastore keys such as konyUUID, konyLastAccessTime, konyOfflineAccessData
 * and konyCustomReportData, and it builds its IST and CMS endpoints from appConfig. Once it runs,
 * it wraps setApplicationCallbacks, setApplicationInitializationEvents, invokeServiceAsync and
 * invokeServiceSync. App start, foreground, background and termination then feed session tracking.
 * While isCloud returns true, the service calls also carry a konyreportingparams JSON string:
 * asynchronous calls get it unless httpconfig.method is "get", and synchronous calls always get
 * it.
 */
package com.solvavo.js.appsrc;

/**
  * Supplies the JavaScript source of the license and session tracking library.
  */
public class PaaSLicenseSource extends KonyJavaScriptSource
{
	
	/**
	 * Builds a new array on each call, holding one string joined from literals. The script's last
	 * statement calls kony.license.startLicenseService, so evaluating the script installs the
	 * wrappers at once. That function then seals and freezes kony.license, and every member it
	 * defines is non-writable and non-configurable. The script itself only declares appConfig as
	 * undefined, so appConfig must hold an object before any callback reaches getLicenseUrl,
	 * getMetricsUrl or appendLicenseTrackingKeys. apiOverride first registers the tracking
	 * callbacks through the original setApplicationCallbacks and only then wraps it.
	 */
	@Override
	public String[] getSource()
	{
	   
		return new String[]{
			"/*\n"+
			" *\n"+ 
			" *\tFile      : license.js  6.0 Dev\n"+
			" *\tVersion   : 6.0.Dev_v201410111835\n"+
			" *   TimeStamp : 10-11-2014 18:35:00\n"+
			" *\n"+ 
			" */\n"+
			"\n"+
			"kony.license = {};\n"+
			"kony.metric = {};\n"+
			"kony.license.disableMetricReporting = function() {\n"+
			"	kony.ds.save([\"true\"], \"LicenseDisableFlag\");\n"+
			"}\n"+
			"var appConfig = undefined;\n"+
			"\n"+
			"kony.licensevar = {};\n"+
			"\n"+
			"kony.licensevar.currentSessionId = \"\";\n"+
			"\n"+
			"kony.licensevar.changeHandlers = [];\n"+
			"\n"+
			"kony.licensevar.isLicenseUrlAvailable = true;\n"+
			"\n"+
			"kony.license.isLicenseUrlAvailable = function() {\n"+
			"	return kony.licensevar.isLicenseUrlAvailable;\n"+
			"}\n"+
			"\n"+
			"kony.license.setIsLicenseUrlAvailable = function(value) {\n"+
			"	 kony.licensevar.isLicenseUrlAvailable = value;\n"+
			"}\n"+
			"\n"+
			"kony.license.getSessionId = function() {\n"+
			"	return kony.licensevar.currentSessionId;\n"+
			"}\n"+
			"\n"+
			"kony.license.registerChangeListener = function(changeHandler) {\n"+
			"\n"+
			"	if (!changeHandler) {\n"+
			"		return;\n"+
			"	}\n"+
			"	// We give the initial values once\n"+
			"	var changes = {};\n"+
			"	var userId = kony.ds.read(\"konyUserID\");\n"+
			"	changes[\"sessionId\"] = kony.licensevar.currentSessionId;\n"+
			"	if (userId != undefined && userId[0] != undefined && userId[0]!=null) {\n"+
			"		changes[\"userId\"] = userId[0];\n"+
			"	}\n"+
			"	changeHandler(changes);\n"+
			"\n"+
			"	// Add to my listeners\n"+
			"	kony.licensevar.changeHandlers.push(changeHandler);\n"+
			"};\n"+
			"\n"+
			"kony.license.notifyChangesToListeners = function() {\n"+
			"	for (var i = 0; i < kony.licensevar.changeHandlers.length; i++) {\n"+
			"		var changes = {};\n"+
			"		var userId = kony.ds.read(\"konyUserID\");\n"+
			"		changes[\"sessionId\"] = kony.licensevar.currentSessionId;\n"+
			"		if (userId != undefined && userId[0] != undefined && userId[0]!=null) {\n"+
			"			changes[\"userId\"] = userId[0];\n"+
			"		}\n"+
			"		var changeHandler = kony.licensevar.changeHandlers[i];\n"+
			"		changeHandler(changes);\n"+
			"	}\n"+
			"};\n"+
			"\n"+
			"/*\n"+
			" *\tName      : kony.license.startLicenseService\n"+
			" *\tAuthor    : None\n"+
			" *\tPurpose   : Single global function which contains definitions of all required functions for session tracking.\n"+
			" */\n"+
			"Object.defineProperty(kony.license, \"startLicenseService\", {\n"+
			"	enumerable: false,\n"+
			"	configurable: false,\n"+
			"	writable: false,\n"+
			"	value: function() {\n"+
			"		\"use strict\";\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : getLicenseUrl\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Internal function to get the appropriate IST url for session calls\n"+
			"		 */\n"+
			"\n"+
			"		function getLicenseUrl() {\n"+
			"			var url = \"\";\n"+
			"			if (appConfig.isturlbase) {\n"+
			"				url = appConfig.isturlbase + \"/IST\";\n"+
			"			} else if (appConfig.secureurl) {\n"+
			"				url = getFromServerUrl(appConfig.secureurl, \"IST\");\n"+
			"			} else if (appConfig.url) {\n"+
			"				url = getFromServerUrl(appConfig.url, \"IST\");\n"+
			"			} else {\n"+
			"				url = null;\n"+
			"			}\n"+
			"			return url;\n"+
			"		}\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : getMetricsUrl\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Internal function to get the appropriate CMS url for custom metrics calls\n"+
			"		 */\n"+
			"\n"+
			"		function getMetricsUrl() {\n"+
			"			var url = \"\";\n"+
			"			if (appConfig.isturlbase) {\n"+
			"				url = appConfig.isturlbase + \"/CMS\";\n"+
			"			} else if (appConfig.secureurl) {\n"+
			"				url = getFromServerUrl(appConfig.secureurl, \"CMS\");\n"+
			"			} else if (appConfig.url) {\n"+
			"				url = getFromServerUrl(appConfig.url, \"CMS\");\n"+
			"			} else {\n"+
			"				url = null;\n"+
			"			}\n"+
			"			return url;\n"+
			"		}\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : getFromServerUrl\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Helper method to form a proper url\n"+
			"		 */\n"+
			"\n"+
			"\n"+
			"		function getFromServerUrl(url, path) {\n"+
			"			if (!url) {\n"+
			"				return null;\n"+
			"			}\n"+
			"			// ServerURL for non-mf has /mwservlet appended after the context path.\n"+
			"			// We need to remove it to get the base server url\n"+
			"			//url = url.replace(/mwservlet\\/*$/i, \"\");\n"+
			"			//return url + path;\n"+
			"			var exactSubString = url.match(/mwservlet/i);\n"+
			"			var newUrl = null;\n"+
			"			if (exactSubString) {\n"+
			"				var exactSubStringLength = \"mwservlet\".length;\n"+
			"				var lastSubStringIndex = url.lastIndexOf(exactSubString);\n"+
			"				var subString = url.slice(0, lastSubStringIndex);\n"+
			"				var index = (lastSubStringIndex + exactSubStringLength);\n"+
			"				var subString2 = url.slice(index, url.length);\n"+
			"				var has = /[a-zA-Z0-9]/.test(subString2);\n"+
			"				if (!has) {\n"+
			"					newUrl = subString;\n"+
			"				} else {\n"+
			"					newUrl = url;\n"+
			"				}\n"+
			"			} else {\n"+
			"				newUrl = url;\n"+
			"			}\n"+
			"			return newUrl + path;\n"+
			"		}\n"+
			"\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : function getDeviceIdForIOSPlatform\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Helper method to get device is based on os version\n"+
			"		 */\n"+
			"		function getDeviceIdForIOSPlatform() {\n"+
			"			if (kony.os.deviceInfo().osversion >= 6.0) {\n"+
			"				return kony.os.deviceInfo().identifierForVendor;\n"+
			"			}\n"+
			"			return kony.os.deviceInfo().customdeviceid;\n"+
			"		}\n"+
			"\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.setUserID\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Stores the userID in device local, once set.\n"+
			"		 */\n"+
			"\n"+
			"		kony.setUserID = function(userId) {\n"+
			"			\"use strict\";\n"+
			"			var user = new Array;\n"+
			"			user.push(userId);\n"+
			"			kony.ds.save(user, \"konyUserID\");\n"+
			"			kony.license.notifyChangesToListeners();\n"+
			"		}\n"+
			"\n"+
			"		Object.defineProperty(kony.metric, \"reportCallback\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function(status, result) {\n"+
			"				\"use strict\";\n"+
			"				kony.print(\"Status : \" + status);\n"+
			"				kony.print(\"Result : \" + result);\n"+
			"				if (status === 400) {\n"+
			"					if (result.opstatus === 0) {\n"+
			"						//If reports are successfully logged at server. Removing offline report data.\n"+
			"						kony.ds.remove(\"konyCustomReportData\");\n"+
			"					}\n"+
			"				}\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		Object.defineProperty(kony.metric, \"report\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function(formId, metrics) {\n"+
			"				\"use strict\";\n"+
			"				if (formId === undefined || metrics === undefined) {\n"+
			"					kony.print(\"Invalid parameters to kony.metric.report\");\n"+
			"					return;\n"+
			"				}\n"+
			"				if (typeof metrics !== \"object\") {\n"+
			"					kony.print(\"Invalid parameters to kony.metric.report\");\n"+
			"					return;\n"+
			"				}\n"+
			"				if (typeof formId !== \"string\") {\n"+
			"					if (formId) {\n"+
			"						if (formId.id === undefined || formId.id === null || typeof formId.id !== \"string\") {\n"+
			"							kony.print(\"Invalid parameters to kony.metric.report\");\n"+
			"							return;\n"+
			"						}\n"+
			"						formId = formId.id.toString();\n"+
			"					} else {\n"+
			"						kony.print(\"Invalid parameters to kony.metric.report\");\n"+
			"						return;\n"+
			"					}\n"+
			"				}\n"+
			"				var input = {};\n"+
			"				var reportData = kony.ds.read(\"konyCustomReportData\");\n"+
			"				if (reportData === undefined || reportData === null) {\n"+
			"					reportData = new Array();\n"+
			"				}\n"+
			"				kony.ds.remove(\"konyCustomReportData\");\n"+
			"				var currentData = {};\n"+
			"				var uuid = kony.ds.read(\"konyUUID\");\n"+
			"				if (uuid !== undefined && uuid !== null && uuid.length > 0) {\n"+
			"					currentData.rsid = uuid[0];\n"+
			"				} else {\n"+
			"					currentData.rsid = new Date().getTime().toString();\n"+
			"				}\n"+
			"				currentData.fid = formId;\n"+
			"				currentData.metrics = metrics;\n"+
			"				currentData.ts = kony.license.getCurrentDateTime();\n"+
			"				reportData.push(currentData);\n"+
			"				//kony.ds.save(reportData, \"konyCustomReportData\");\n"+
			"				var reportURL = \"\";\n"+
			"				if (appConfig.url !== undefined && appConfig.url !== null) {\n"+
			"					reportURL = getMetricsUrl();\n"+
			"				}\n"+
			"				input.httpconfig = {\n"+
			"					timeout: 60\n"+
			"				};\n"+
			"				kony.net.invokeServiceAsync(reportURL, input, function(status, result) {\n"+
			"					kony.print(\"Status : \" + status);\n"+
			"					kony.print(\"Result : \" + result);\n"+
			"					if (status === 400) {\n"+
			"						if (result.opstatus === 0) {\n"+
			"							//If reports are successfully logged at server. Removing offline report data.\n"+
			"							//kony.ds.remove(\"konyCustomReportData\");\n"+
			"							kony.print(\"metrics data successfully sent\");\n"+
			"						} else {\n"+
			"							var storeData = kony.ds.read(\"konyCustomReportData\");\n"+
			"							if (!storeData) {\n"+
			"								storeData = new Array();\n"+
			"							}\n"+
			"							storeData = storeData.concat(reportData);\n"+
			"							kony.ds.save(storeData, \"konyCustomReportData\");\n"+
			"						}\n"+
			"					}\n"+
			"				}, null, \"metric\", reportData);\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		Object.defineProperty(kony.license, \"generateUUID\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				var S4 = function() {\n"+
			"					return (((1 + Math.random()) * 0x10000) | 0).toString(16).substring(1);\n"+
			"				};\n"+
			"				return (new Date().getTime() + '-' + S4() + '-' + S4() + '-' + S4());\n"+
			"			}\n"+
			"		});\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.isCloud\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Returns true if it is cloud enviroment, else returns false.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"isCloud\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				//starting 6.0 the licensing approach is also applicable for On-Prem customers.Hence the license usage posting //will be enabled for on-prem customers as well. So removing the check for the Kony Cloud URLs.\n"+
			"\n"+
			"				/*\tif(appConfig !== undefined && appConfig !== null && appConfig.url !== undefined && appConfig.url !== null){\n"+
			"						if(appConfig.url.indexOf(\"konycloud.com\") !== -1){\n"+
			"							return true;\n"+
			"						}\n"+
			"					} */\n"+
			"				var isLicenseEnabled = true;\n"+
			"				var LicenseCheck = kony.ds.read(\"LicenseDisableFlag\");\n"+
			"				if (LicenseCheck && LicenseCheck[0] === \"true\") {\n"+
			"					isLicenseEnabled = false;\n"+
			"				}\n"+
			"				if(kony.license.isLicenseUrlAvailable() === false) {\n"+
			"					isLicenseEnabled = false;\n"+
			"				}\n"+
			"				return isLicenseEnabled;\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.getCurrentDateTime\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Returns current date and time details in required string format for service input.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"getCurrentDateTime\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				var nowDate, month, formatDate;\n"+
			"				nowDate = new Date();\n"+
			"				month = new Date().getUTCMonth() + 1;\n"+
			"				formatDate = ((\"00\" + nowDate.getUTCFullYear()).slice(-4)) + \"-\" + ((\"00\" + month).slice(-2)) + \"-\" + ((\"00\" + nowDate.getUTCDate()).slice(-2)) + \" \" + ((\"00\" + nowDate.getUTCHours()).slice(-2)) + \":\" + ((\"00\" + nowDate.getUTCMinutes()).slice(-2)) + \":\" + ((\"00\" + nowDate.getUTCSeconds()).slice(-2));\n"+
			"				return formatDate;\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.appendLicenseTrackingKeys\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Returns input object after appending the required tracking keys for provided input object.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"appendLicenseTrackingKeys\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function(requestType, reportData) {\n"+
			"				var inputParams = {};\n"+
			"\n"+
			"\n"+
			"				if (kony.license.isCloud() === true) {\n"+
			"					inputParams.plat = kony.os.deviceInfo().name;\n"+
			"					inputParams.aid = appConfig.appId;\n"+
			"					inputParams.aver = appConfig.appVersion;\n"+
			"					inputParams.aname = appConfig.appName;\n"+
			"					inputParams.did = kony.os.deviceInfo().deviceid;\n"+
			"					inputParams.os = kony.os.deviceInfo().version;\n"+
			"					inputParams.stype = \"b2c\";\n"+
			"					inputParams.dm = kony.os.deviceInfo().model;\n"+
			"					inputParams.ua = kony.os.userAgent();\n"+
			"					inputParams.chnl = \"mobile\";\n"+
			"					//Adding the capturing of the form id as well.\n"+
			"					if (kony.application.getCurrentForm()) {\n"+
			"						var fid = kony.application.getCurrentForm().id;\n"+
			"						if (fid) {\n"+
			"							inputParams.fid = fid;\n"+
			"						}\n"+
			"					}\n"+
			"\n"+
			"\n"+
			"					if (inputParams.plat.toLowerCase().indexOf(\"iphone\") !== -1) {\n"+
			"						inputParams.did = getDeviceIdForIOSPlatform();\n"+
			"						inputParams.plat = \"ios\";\n"+
			"						inputParams.chnl = \"mobile\";\n"+
			"					} else if (inputParams.plat.toLowerCase().indexOf(\"ipad\") !== -1) {\n"+
			"						inputParams.did = getDeviceIdForIOSPlatform();\n"+
			"						inputParams.plat = \"ios\";\n"+
			"						inputParams.chnl = \"tablet\";\n"+
			"					} else if (inputParams.plat.toLowerCase().indexOf(\"android\") !== -1) {\n"+
			"						inputParams.plat = \"android\";\n"+
			"						inputParams.chnl = \"mobile\";\n"+
			"					} else if (inputParams.plat.toLowerCase().indexOf(\"windows\") !== -1) {\n"+
			"						if (inputParams.plat.toLowerCase().indexOf(\"phone\") === -1) {\n"+
			"							inputParams.chnl = \"tablet\";\n"+
			"						} else {\n"+
			"							inputParams.chnl = \"mobile\";\n"+
			"						}\n"+
			"						inputParams.plat = \"windows\";\n"+
			"					} else if (inputParams.plat.toLowerCase().indexOf(\"blackberry\") !== -1) {\n"+
			"						inputParams.plat = \"blackberry\";\n"+
			"						inputParams.chnl = \"mobile\";\n"+
			"					}\n"+
			"					if (kony.application.getApplicationMode() === constants.APPLICATION_MODE_NATIVE) {\n"+
			"						inputParams.atype = \"native\";\n"+
			"					} else if (kony.application.getApplicationMode() === constants.APPLICATION_MODE_HYBRID) {\n"+
			"						inputParams.atype = \"hybrid\";\n"+
			"					} else if (kony.application.getApplicationMode() === constants.APPLICATION_MODE_WRAPPER) {\n"+
			"						inputParams.atype = \"mixedmode\";\n"+
			"					} else {\n"+
			"						inputParams.atype = \"\";\n"+
			"					}\n"+
			"					var userId = kony.ds.read(\"konyUserID\");\n"+
			"					if (userId !== undefined && userId !== null && userId.length > 0) {\n"+
			"						inputParams.kuid = userId[0];\n"+
			"					} else {\n"+
			"						inputParams.kuid = \"\";\n"+
			"					}\n"+
			"					if (requestType === \"session\") {\n"+
			"						//Getting the offline access time details and passing as input to service\n"+
			"						kony.license.checkAndCreateSession();\n"+
			"						var uuid = kony.licensevar.currentSessionId;\n"+
			"						var offlineData = kony.ds.read(\"konyOfflineAccessData\");\n"+
			"						if (offlineData === undefined || offlineData === null) {\n"+
			"							offlineData = new Array();\n"+
			"						}\n"+
			"						var currentSession = new Array();\n"+
			"						currentSession.push(uuid);\n"+
			"						currentSession.push(kony.license.getCurrentDateTime());\n"+
			"						offlineData.push(currentSession);\n"+
			"						kony.ds.save(offlineData, \"konyOfflineAccessData\");\n"+
			"						if (offlineData === undefined || offlineData === null) {\n"+
			"							inputParams.launchDates = currentSession;\n"+
			"						} else {\n"+
			"							inputParams.launchDates = offlineData;\n"+
			"						}\n"+
			"						var metrics = new Array();\n"+
			"						inputParams.metrics = metrics;\n"+
			"						inputParams.svcid = \"RegisterKonySession\";\n"+
			"						kony.print(\"---------->LaunchDates : \" + inputParams.launchDates);\n"+
			"					} else if (requestType === \"metric\") {\n"+
			"						if (reportData === undefined || reportData === null) {\n"+
			"							reportData = new Array();\n"+
			"						}\n"+
			"						inputParams.reportData = reportData;\n"+
			"						inputParams.svcid = \"CaptureKonyCustomMetrics\";\n"+
			"					} else {\n"+
			"						var uuid = kony.ds.read(\"konyUUID\");\n"+
			"						if (uuid !== undefined && uuid !== null && uuid.length > 0) {\n"+
			"							inputParams.rsid = uuid[0];\n"+
			"						} else {\n"+
			"							inputParams.rsid = kony.license.generateUUID().toString();\n"+
			"						}\n"+
			"						var metrics = new Array();\n"+
			"						inputParams.metrics = metrics;\n"+
			"					}\n"+
			"				}\n"+
			"				return inputParams;\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.checkAndCreateSession\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : creates a new session (if session is not created).\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"checkAndCreateSession\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				var uuid = kony.ds.read(\"konyUUID\");\n"+
			"				if (uuid !== undefined && uuid !== null && uuid.length > 0) {\n"+
			"					kony.licensevar.currentSessionId = uuid[0];\n"+
			"				} else {\n"+
			"					kony.license.createSession();\n"+
			"				} \n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.createSession\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : creates a new session (if session is not created).\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"createSession\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				var uuid = new Array();\n"+
			"				kony.licensevar.currentSessionId = kony.license.generateUUID().toString();\n"+
			"				uuid.push(kony.licensevar.currentSessionId);\n"+
			"				kony.ds.save(uuid, \"konyUUID\");\n"+
			"				kony.license.notifyChangesToListeners();\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.licenseUsageServiceCallback\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Service Callback function for session tracking. Displays alert if service responds with 'expired' status.\n"+
			"		 *\t\t\t\tStores the session details offline if service fails to respond.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"licenseUsageServiceCallback\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function(status, result) {\n"+
			"				kony.print(\"Status : \" + status);\n"+
			"				kony.print(\"Result : \" + result);\n"+
			"				if (status === 400) {\n"+
			"					if (result.opstatus === 0) {\n"+
			"						//If launchDetails are successfully logged at server. Removing offline access details.\n"+
			"						kony.ds.remove(\"konyOfflineAccessData\");\n"+
			"						kony.ds.remove(\"konyOfflineSessionsCount\");\n"+
			"					} else {\n"+
			"						//Storing offline access time details in case of network/service issues.\n"+
			"						var count, offlineCount;\n"+
			"						//Storing the offline sessions count.\n"+
			"						offlineCount = kony.ds.read(\"konyOfflineSessionsCount\");\n"+
			"						if (offlineCount === undefined || offlineCount === null || offlineCount.length < 1) {\n"+
			"							offlineCount = new Array();\n"+
			"							offlineCount.push(1);\n"+
			"						} else if( !(offlineCount[0] >= 500) ){\n"+
			"                           //Stop updating the count if greater than 500\n"+
			"                           count = offlineCount[0] + 1;\n"+
			"                           offlineCount[0] = count;\n"+
			"                        }\n"+
			"						kony.ds.save(offlineCount, \"konyOfflineSessionsCount\");\n"+
			"					}\n"+
			"				}\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.captureKonyLicenseUsage\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Makes service call for session tracking if the app is built with cloud environment and last access is made 30 minutes ago.\n"+
			"		 *\t\t\t\tSends required tracking keys for the service.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"captureKonyLicenseUsage\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function(newLaunch) {\n"+
			"				//Count session only if the time difference between last access and current access is more than 1 minute (30 minutes)\n"+
			"				var nowDate, lastDate, diff, sessionURL;\n"+
			"				var isNewSession = true;\n"+
			"				if (newLaunch === undefined || newLaunch === null) {\n"+
			"					newLaunch = false;\n"+
			"				} else if (newLaunch !== true) {\n"+
			"					newLaunch = false;\n"+
			"				}\n"+
			"				if (kony.license.isCloud() === false) {\n"+
			"					kony.print(\"Not Cloud\");\n"+
			"					isNewSession = false;\n"+
			"				}\n"+
			"				if (kony.ds.read(\"konyLastAccessTime\") !== undefined && kony.ds.read(\"konyLastAccessTime\") !== null) {\n"+
			"					nowDate = new Date();\n"+
			"					lastDate = new Date(kony.ds.read(\"konyLastAccessTime\")[0]);\n"+
			"					diff = nowDate.getTime() - lastDate.getTime();\n"+
			"					if (diff < 1800000 && newLaunch === false) {\n"+
			"						isNewSession = false;\n"+
			"					} else {\n"+
			"						kony.ds.remove(\"konyLastAccessTime\");\n"+
			"						var uuid = kony.ds.read(\"konyUUID\");\n"+
			"						if (uuid !== undefined && uuid !== null && uuid.length > 0) {\n"+
			"							kony.ds.remove(\"konyUUID\");\n"+
			"						}\n"+
			"					}\n"+
			"				}\n"+
			"				if (isNewSession === true) {\n"+
			"					sessionURL = \"\";\n"+
			"					if (appConfig.url !== undefined && appConfig.url !== null) {\n"+
			"						sessionURL = getLicenseUrl();\n"+
			"					}\n"+
			"					var input = {};\n"+
			"					input.httpconfig = {\n"+
			"						timeout: 60\n"+
			"					};\n"+
			"					kony.net.invokeServiceAsync(sessionURL, input, kony.license.licenseUsageServiceCallback, null, \"session\");\n"+
			"				}\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.backgroundTimeCapture\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Stores the time stamp when app is sent to background.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"backgroundTimeCapture\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				if (kony.license.isCloud() === true) {\n"+
			"					var accessDetails = new Array();\n"+
			"					accessDetails.push(new Date().toString());\n"+
			"					kony.ds.save(accessDetails, \"konyLastAccessTime\");\n"+
			"				}\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.clearLastAccess\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Clears last access details on the termination of app.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"clearLastAccess\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				if (kony.license.isCloud() === true) {\n"+
			"					kony.ds.remove(\"konyLastAccessTime\");\n"+
			"				}\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.setAppCallbacksOverride\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Overrides the API setApplicationCallbacks. Prepends onforeground, onbackground and onappterminate events with required\n"+
			"		 *\t\t\t\tsession tracking methods.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"setAppCallbacksOverride\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				var oldImplementation = kony.application.setApplicationCallbacks;\n"+
			"\n"+
			"				function newImplementation(eventsDefinition) {\n"+
			"					if (kony.license.isCloud() === true) {\n"+
			"						if (eventsDefinition !== undefined && eventsDefinition !== null) {\n"+
			"							if (eventsDefinition.onforeground !== undefined && eventsDefinition.onforeground !== null) {\n"+
			"								var userForeFunction = eventsDefinition.onforeground;\n"+
			"								var newForeFunction = function() {\n"+
			"									kony.license.captureKonyLicenseUsage(false);\n"+
			"									if (typeof(kony.sync) !== \"undefined\") {\n"+
			"										kony.sync.isAppInBackground = false;\n"+
			"									}\n"+
			"									userForeFunction();\n"+
			"								};\n"+
			"								eventsDefinition.onforeground = newForeFunction;\n"+
			"							}\n"+
			"							if (eventsDefinition.onbackground !== undefined && eventsDefinition.onbackground !== null) {\n"+
			"								var userBackFunction = eventsDefinition.onbackground;\n"+
			"								var newBackFunction = function() {\n"+
			"									kony.license.backgroundTimeCapture();\n"+
			"									if (typeof(kony.sdk) !== \"undefined\" && typeof(kony.sdk.metric) !== \"undefined\") {\n"+
			"										kony.sdk.metric.saveInDS();\n"+
			"									}\n"+
			"									if (typeof(kony.sync) !== \"undefined\") {\n"+
			"										kony.sync.isAppInBackground = true;\n"+
			"									}\n"+
			"									userBackFunction();\n"+
			"								};\n"+
			"								eventsDefinition.onbackground = newBackFunction;\n"+
			"							}\n"+
			"							if (eventsDefinition.onappterminate !== undefined && eventsDefinition.onappterminate !== null) {\n"+
			"								var userTerminateFunction = eventsDefinition.onappterminate;\n"+
			"								var newTerminateFunction = function() {\n"+
			"									kony.license.clearLastAccess();\n"+
			"									if (typeof(kony.sdk) !== \"undefined\" && typeof(kony.sdk.metric) !== \"undefined\") {\n"+
			"										kony.sdk.metric.saveInDS();\n"+
			"									}\n"+
			"									userTerminateFunction();\n"+
			"								};\n"+
			"								eventsDefinition.onappterminate = newTerminateFunction;\n"+
			"							}\n"+
			"						}\n"+
			"					}\n"+
			"					return oldImplementation(eventsDefinition);\n"+
			"				}\n"+
			"				kony.application.setApplicationCallbacks = newImplementation;\n"+
			"				var callbackEvents = {\n"+
			"					onforeground: function() {},\n"+
			"					onbackground: function() {},\n"+
			"					onappterminate: function() {}\n"+
			"				};\n"+
			"				kony.application.setApplicationCallbacks(callbackEvents);\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.invokeServiceAsyncOverride\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Overrides the API invokeServiceAsync. Appends tracking keys to the input param.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"invokeServiceAsyncOverride\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				var oldImplementation = kony.net.invokeServiceAsync;\n"+
			"\n"+
			"				function newImplementation(url, input, callback, config, requestType, reportData) {\n"+
			"					if (kony.license.isCloud() === true) {\n"+
			"						if (input === undefined || input === null) {\n"+
			"							input = {};\n"+
			"						}\n"+
			"						if (input !== undefined && input !== null && !isGetRequest(input)) {\n"+
			"							if (requestType !== undefined && requestType !== null) {\n"+
			"								input.konyreportingparams = processKonyReportingParams(input.konyreportingparams, requestType, reportData);\n"+
			"							} else {\n"+
			"								input.konyreportingparams = processKonyReportingParams(input.konyreportingparams, null, null);\n"+
			"							}\n"+
			"						}\n"+
			"					}\n"+
			"					return oldImplementation(url, input, callback, config);\n"+
			"\n"+
			"					function processKonyReportingParams(params, requestType, reportData) {\n"+
			"						var params2 = kony.license.appendLicenseTrackingKeys(requestType, reportData);\n"+
			"						if (!params) {\n"+
			"							return JSON.stringify(params2);\n"+
			"						} else {\n"+
			"							try {\n"+
			"								if (typeof(params) === \"string\") {\n"+
			"									params = JSON.parse(params);\n"+
			"								}\n"+
			"								for (var key in params2) {\n"+
			"									if (typeof(params[key]) === \"undefined\") {\n"+
			"										params[key] = params2[key];\n"+
			"									}\n"+
			"								}\n"+
			"								return JSON.stringify(params);\n"+
			"							} catch (e) {\n"+
			"								kony.print(\"unable to parse params \" + params);\n"+
			"								return JSON.stringify(params2);\n"+
			"							}\n"+
			"\n"+
			"\n"+
			"						}\n"+
			"					}\n"+
			"\n"+
			"					function isGetRequest(inputParams) {\n"+
			"						if (inputParams && inputParams.httpconfig && inputParams.httpconfig.method && inputParams.httpconfig.method === \"get\") {\n"+
			"							return true;\n"+
			"						}\n"+
			"						return false;\n"+
			"					}\n"+
			"				}\n"+
			"				kony.net.invokeServiceAsync = newImplementation;\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.invokeServiceSyncOverride\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Overrides the API invokeServiceSync. Appends tracking keys to the input param.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"invokeServiceSyncOverride\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				var oldImplementation = kony.net.invokeServiceSync;\n"+
			"\n"+
			"				function newImplementation(url, input, isblocking) {\n"+
			"					if (kony.license.isCloud() === true) {\n"+
			"						if (input === undefined || input === null) {\n"+
			"							input = {};\n"+
			"						}\n"+
			"						if (input !== undefined && input !== null) {\n"+
			"							input.konyreportingparams = JSON.stringify(kony.license.appendLicenseTrackingKeys(null));\n"+
			"						}\n"+
			"					}\n"+
			"					return oldImplementation(url, input, isblocking);\n"+
			"				}\n"+
			"				kony.net.invokeServiceSync = newImplementation;\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.setAppInitializationEventsOverride\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Overrides the API setAppplicationInitializationEvents. Prepends postappinit event with required session tracking method.\n"+
			"		 *\t\t\t\tIf postappinit is undefiend, sets postappinit with required session tracking method.\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"setAppInitializationEventsOverride\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				var oldImplementation = kony.application.setApplicationInitializationEvents;\n"+
			"\n"+
			"				function newImplementation(eventsDefinition) {\n"+
			"					if (kony.license.isCloud() === true) {\n"+
			"						if (eventsDefinition !== undefined && eventsDefinition !== null) {\n"+
			"							if (eventsDefinition.postappinit !== undefined && eventsDefinition.postappinit !== null) {\n"+
			"								var userFunction = eventsDefinition.postappinit;\n"+
			"								var newFunction = function() {\n"+
			"									kony.license.captureKonyLicenseUsage(true);\n"+
			"									var userForm = userFunction();\n"+
			"									if (userForm !== undefined || userForm !== null) {\n"+
			"										return userForm;\n"+
			"									}\n"+
			"								};\n"+
			"								eventsDefinition.postappinit = newFunction;\n"+
			"							} else {\n"+
			"								var newFunction = function() {\n"+
			"									kony.license.captureKonyLicenseUsage(true);\n"+
			"								};\n"+
			"								eventsDefinition.postappinit = newFunction;\n"+
			"							}\n"+
			"						}\n"+
			"					}\n"+
			"					return oldImplementation(eventsDefinition);\n"+
			"				}\n"+
			"				kony.application.setApplicationInitializationEvents = newImplementation;\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		/*\n"+
			"		 *\tName      : kony.license.apiOverride\n"+
			"		 *\tAuthor    : None\n"+
			"		 *\tPurpose   : Sets initial application callbacks. Calls the API overriding functions\n"+
			"		 */\n"+
			"		Object.defineProperty(kony.license, \"apiOverride\", {\n"+
			"			enumerable: false,\n"+
			"			configurable: false,\n"+
			"			writable: false,\n"+
			"			value: function() {\n"+
			"				// Setting our callbacks before override.\n"+
			"				var callbackEvents = {\n"+
			"					onforeground: kony.license.captureKonyLicenseUsage,\n"+
			"					onbackground: kony.license.backgroundTimeCapture,\n"+
			"					onappterminate: kony.license.clearLastAccess\n"+
			"				};\n"+
			"				kony.application.setApplicationCallbacks(callbackEvents);\n"+
			"				//Overriding APIs\n"+
			"				kony.license.setAppCallbacksOverride();\n"+
			"				kony.license.invokeServiceAsyncOverride();\n"+
			"				kony.license.invokeServiceSyncOverride();\n"+
			"				kony.license.setAppInitializationEventsOverride();\n"+
			"			}\n"+
			"		});\n"+
			"\n"+
			"		kony.license.apiOverride();\n"+
			"		Object.seal(kony.license);\n"+
			"		Object.freeze(kony.license);\n"+
			"\n"+
			"	}\n"+
			"});\n"+
			"\n"+
			"kony.license.startLicenseService();"
		};
	}

	/**
	 * Reports the label for the script returned by getSource.
	 */
	@Override
	public String getSourceName()
	{
	   // The literal happens to equal the class's simple name. Renaming the class leaves this
	   // value unchanged.
	   return "PaaSLicenseSource";
	}

}
