/*
 * Returns one script that registers a change listener only when kony.license is defined. A falsy
 * sessionId, such as an empty or missing one, is passed as null.
 */
package com.solvavo.js.appsrc;

/**
 * Gives the crash reporter the session of the licence script: each session id that
 * PaaSLicenseSource hands its change listeners goes to KonyAPMCrashReporter.setSessionId. Runs
 * after PaaSLicenseSource.
 */
public class APMSessionSource extends KonyJavaScriptSource
{
	@Override
	public String[] getSource()
	{
		return new String[]{
			"if (kony.license) kony.license.registerChangeListener(function(changes) {\n"+
			"	Packages.com.solvavo.apm.KonyAPMCrashReporter.setSessionId(changes.sessionId || null);\n"+
			"});\n"
		};
	}

	@Override
	public String getSourceName()
	{
		return "APMSessionSource";
	}
}
