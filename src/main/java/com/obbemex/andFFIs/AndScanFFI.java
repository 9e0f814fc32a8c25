/*
 * Starts a ZXing barcode scan for the script callback, using an integrator bound to the activity
 * context at construction.
 */
package com.obbemex.andFFIs;

import com.google.zxing.integration.android.IntentIntegrator;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

public class AndScanFFI {

	private final IntentIntegrator scanIntegrator;
	
    public AndScanFFI()
    {
    	//integrator bound to the current activity
    	scanIntegrator = new IntentIntegrator(KonyMain.getActContext());
    }

    public void initView() {
    	
    }
    
    public void onBarcodeScanJS(final Function callback){
        System.out.println("*********ENTERED SCAN FFI**************");
    	scanIntegrator.initiateScan(callback);
    }
}
