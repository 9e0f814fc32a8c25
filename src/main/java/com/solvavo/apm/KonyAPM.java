package com.solvavo.apm;

import java.util.ArrayList;

/**
 * Static provider registry. The list is created on the first registration and is not reset to null
 * afterward.
 */
public final class KonyAPM {
	
	static ArrayList<IKonyAPMProvider> providers;
	private static boolean active = false;
	
	/**
	 * apm is active or not
	 */
	public static boolean isActive(){
		return active;
	}
	
	/**
	 * Register a new listener
	 */
	public static void registerListener(IKonyAPMProvider listener)
	{
		// Null is ignored. ArrayList allows duplicates, so registering one listener twice adds it
		// twice.
		if(listener == null)
			return;
		
		if(providers == null)
			providers = new ArrayList<IKonyAPMProvider>();	
		
		providers.add(listener);
		setActive(true);
	}
	
	/**
	 * Set value to flag that apm is up and running
	 */
	static void setActive(boolean active) {
		KonyAPM.active = active;
	}
	
	/**
	 * @return number of providers registered
	 */
	public static int getProviderCount() {
		// Returns 0 before any registration.
		return providers != null ? providers.size() : 0;

	}
	
	/**
	 * Remove provider from the list
	 */
	public static void unregisterListener(IKonyAPMProvider handler)
	{
		if(handler == null || providers == null)
			return;
		providers.remove(handler);
		setActive(getProviderCount() > 0);
	}
}
