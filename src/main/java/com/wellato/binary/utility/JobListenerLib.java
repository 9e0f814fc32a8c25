/*
 * Script-facing binding: whatever index the VM passes to execute, all arguments go to
 * JobListener.listner and nothing is returned to the script.
 */
package com.wellato.binary.utility;

import com.solvavo.libintf.Library;

/**
 * Namespace is kony.sync.pollingThread. Index 0, listner(jobs), hands the table of job tables to
 * JobListener.listner.
 */
public final class JobListenerLib implements Library {

	public Object[] execute(int index, Object[] args) {
		JobListener.listner(args);
		return null;
	}

	public String getNameSpace() {
		return "kony.sync.pollingThread";
	}

	public String[] getMethods() {
		return new String[] { "listner" };
	}
}
