/*
 * Bridges script calls in the kony.wearable namespace to the Android wearable layer. The runtime
 * calls execute with a method index and an argument array. Each case checks its arguments by
 * position, throwing LuaError code 100 when too few are passed and 101 for a nil required value, a
 * wrong type or a bad value. It then hands the checked values to the WearableManager or
 * WearableForeground singletons, or to static setters on KonyWearableListenerService. Only
 * getConnectedNodes returns a result; the other calls return null and leave any result to the
 * callbacks they forward. getCapabilityAsync runs its query on a new thread, and the Play Store
 * call sends a remote intent to a chosen node.
 */
package com.solvavo.api.wearable;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.content.ContentSource;
import app.content.StreamUtils;

/**
 * Holds no state besides the name table, and every call goes to shared singletons, so every
 * instance of this class reaches the same wearable state.
 */
public final class WearableLibrary implements Library {


	/**
	 * The position of each name is the methodID that execute switches on, so putDataItem is 0 and
	 * openAppListingInPlayStoreOnRemoteDevice is 12. Reordering or inserting entries shifts every
	 * later id out of step with the case labels.
	 */
	private String[] methodNames ={
			"putDataItem",
			"addForegroundDataItemListener",
			"setDataItemListener",
			"removeForegroundDataItemListener",
			"sendMessage",
			"addForegroundMessageListener",
			"setMessageListener",
			"removeForegroundMessageListener",
			"getConnectedNodes",
			"addCapabilityChangeListener",
			"removeCapabilityChangeListener",
			"getCapabilityAsync",
			"openAppListingInPlayStoreOnRemoteDevice"
	};

	@Override
	public Object[] execute(int methodID, Object[] params) {
		// An id outside 0 to 12 falls to default and returns null without any error.
		switch (methodID) {

		case 0:
			// All three leading slots must exist even though only the path has to be non-nil, so
			// callers pass nil for an unused payload or callback. The fourth slot, options, may be
			// left out entirely.
			if (params == null || params.length < 3) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.putDataItem()");
			}

			// 1st parameter
			String path = "";
			// Both Java null and the script nil sentinel count as missing.
			if (params[0] == null || params[0] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"path argument of kony.wearable.putDataItem() can't be null ");
			} else {
				// check for datatype (2 = string)
				Object arg = StreamUtils.convertToType(params[0], 2);
				// A null from convertToType means the value could not be taken as a string.
				if (arg == null) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
				} else {
					// Only the first character is checked: "/sync" passes and "sync" fails with
					// code 101.
					path = (String) arg;
					// validate path
					if (!path.startsWith("/")) {
						throw new LuaError(
								101,
								"Error",
								"path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
					}

				}
			}

			// 2nd Parameter
			LuaTable data = null;
			// A nil payload is allowed and reaches putDataItem as null.
			if (params[1] == null || params[1] == LuaNil.nil) {
				// Do Nothing

			} else {
				// check data type
				if (!(params[1] instanceof LuaTable)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
				} else {
					data = (LuaTable) params[1];
					// A table that is present but has no entries in its map is rejected, so an
					// empty table fails while nil passes.
					if (data.map.size() == 0) {
						throw new LuaError(
								101,
								"Error",
								"Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem(): Expected type is object with key:value pair's");
					}
				}
			}

			// 3rd Parameter
			Function success = null;
			if (params[2] == null || params[2] == LuaNil.nil) {
				// Do Nothing
			} else {
				// check data type
				if (!(params[2] instanceof Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
				} else {
					success = (Function) params[2];
				}
			}

			// 4th Parameter
			LuaTable options = null;
			// Options are read only when a fourth argument exists; with exactly three arguments,
			// options stays null.
			if (params.length > 3) {
				if (params[3] == null || params[3] == LuaNil.nil) {

				} else {
					// check data type
					if (!(params[3] instanceof LuaTable)) {
						throw new LuaError(
								101,
								"Error",
								"Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
					} else {
						options = (LuaTable) params[3];

					}
				}
			}
			// path is non-null and starts with "/" here; data, success and options may each be
			// null.
			WearableManager.getInstance().putDataItem(path, data, success, options);
			break;

		case 1:
			// Two slots are required even though the error callback may be nil.
			if (params == null || params.length < 2) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");
			}

			Function onDataItemReceiver = null;
			Function errorCallback = null;
			if (params[0] == null || params[0] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
			} else {
				// check for datatype
				if (!(params[0] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
				} else {
					onDataItemReceiver = (Function) params[0];
				}
			}

			if (params[1] == null || params[1] == LuaNil.nil) {

			} else {
				// check for datatype
				if (!(params[1] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
				} else {
					errorCallback = (Function) params[1];
				}
			}

			// The receiver is mandatory and the error callback may be null. Case 3 undoes this
			// registration on the same singleton.
			WearableForeground.getInstance().registerDataListener(
					onDataItemReceiver, errorCallback);
			break;

		case 2:
			// length <= 0 is the same test as length < 1. One slot must exist, but it may hold
			// nil.
			if (params == null || params.length <= 0) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");
			}

			Function onDataItemReceivers = null;

			// nil leaves onDataItemReceivers null, and that null is still passed on to the service
			// setter rather than skipped.
			if (params[0] == null || params[0] == LuaNil.nil) {

			} else {
				// check for datatype
				if (!(params[0] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
				} else {
					onDataItemReceivers = (Function) params[0];
				}
			}

			// Unlike case 1, the listener is stored through a static setter on the listener
			// service, not on WearableForeground.
			KonyWearableListenerService.setDataItemListener(onDataItemReceivers);

			break;

		case 3:
			// Takes no arguments. params is never read, so it may be null.
			WearableForeground.getInstance().unregisterDataListener();
			break;

		case 4:
			if (params == null || params.length < 3) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.sendMessage()");
			}

			// 1st parameter
			String messagepath = "";
			if (params[0] == null || params[0] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"path parameter of kony.wearable.sendMessage() can't be null ");
			} else {
				// check for datatype (2 = string)
				Object arg = StreamUtils.convertToType(params[0], 2);
				if (arg == null) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
				} else {
					messagepath = (String) arg;
					// validate path
					if (!messagepath.startsWith("/")) {
						throw new LuaError(
								101,
								"Error",
								"path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
					}

				}
			}

			// 2nd parameter
			Object message = null;

			// A nil payload is allowed and goes to sendMessage as null.
			if (params[1] == null || params[1] == LuaNil.nil) {

			} else {
				// check for datatype
				if (!((params[1] instanceof String) || (params[1] instanceof ContentSource))) {

					// The payload is tested with instanceof rather than run through convertToType
					// as the path is. Only a value that really is a String or a ContentSource
					// passes; any other runtime type fails.
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
				} else {
					message = params[1];
				}
			}

			// 3rd Parameter
			Function functionCallback = null;

			if (params[2] == null || params[2] == LuaNil.nil) {

			} else {
				// check for datatype
				if (!(params[2] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
				} else {
					functionCallback = (Function) params[2];
				}
			}

			// 4th Parameter
			LuaTable paramTable = null;
			// This is the same optional fourth slot as in putDataItem, read only when present.
			if (params.length > 3) {
				if (params[3] == null || params[3] == LuaNil.nil) {

				} else {
					// check data type
					if (!(params[3] instanceof LuaTable)) {
						throw new LuaError(
								101,
								"Error",
								"Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");
					} else {
						paramTable = (LuaTable) params[3];
					}
				}
			}
			// messagepath is non-null and starts with "/"; message, functionCallback and
			// paramTable may each be null.
			WearableManager.getInstance().sendMessage(messagepath, message, functionCallback,
					paramTable);

			break;

		case 5:
			// Same shape as case 1: the listener is required and the error callback may be nil,
			// but both slots must exist.
			if (params == null || params.length < 2) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");
			}

			Function messageListener = null;
			Function errorCallback_new = null;
			if (params[0] == null || params[0] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");
			} else {
				// check for datatype
				if (!(params[0] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
				} else {
					messageListener = (Function) params[0];
				}
			}

			if (params[1] == null || params[1] == LuaNil.nil) {

			} else {
				// check for datatype
				if (!(params[1] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
				} else {
					errorCallback_new = (Function) params[1];
				}
			}

			// Case 7 undoes this registration.
			WearableForeground.getInstance().registerMessageListener(
					messageListener, errorCallback_new);
			break;

		case 6:

			if (params == null || params.length <= 0) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.setMessageListener()");
			}

			Function onMessageReceived = null;

			if (params[0] == null || params[0] == LuaNil.nil) {

			} else {
				// check for datatype
				if (!(params[0] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of parameter passed to  kony.wearable.setMessageListener()");
				} else {
					onMessageReceived = (Function) params[0];
				}
			}
			// Like case 2, a nil argument reaches the static setter as null.
			KonyWearableListenerService.setMessageListener(onMessageReceived);

			break;

		case 7:
			// Takes no arguments; params may be null.
			WearableForeground.getInstance().unregisterMessageListener();
			break;

		case 8:

			// This is the only case that returns a value. The array from getConnectedNodes goes
			// straight back to the caller, and params is ignored.
			return WearableManager.getInstance().getConnectedNodes();

		case 9:
			// All three slots are required, and only the third, the error callback, may be nil.
			if (params == null || params.length < 3) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.addCapabilityChangeListener()");
			}

			// 1st parameter
			String capability_name = "";
			if (params[0] == null || params[0] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
			} else {
				// check for datatype (2 = string)
				Object arg = StreamUtils.convertToType(params[0], 2);
				if (arg == null) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
				} else {
					// Unlike message and data paths, the capability name gets no leading-slash
					// check.
					capability_name = (String) arg;
				}
			}

			Function onCapabilityChanged = null;

			if (params[1] == null || params[1] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
			} else {
				// check for datatype
				if (!(params[1] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
				} else {
					onCapabilityChanged = (Function) params[1];
				}
			}

			Function errorCallback_capability = null;
			if (params[2] == null || params[2] == LuaNil.nil) {

			} else {
				// check for datatype
				if (!(params[2] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
				} else {
					errorCallback_capability = (Function) params[2];
				}
			}

			// The name and change callback are non-null here; the error callback may be null.
			WearableManager.getInstance().addCapabilityChangeListener(capability_name, onCapabilityChanged,
					errorCallback_capability);

			break;

		case 10:
			if (params == null || params.length <= 0) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.removeCapabilityChangeListener()");
			}
			// capability_name is not declared in this case. It reuses the variable declared under
			// case 9, which is legal because the whole switch body is one scope. Moving or
			// renaming that declaration breaks this case.
			capability_name = "";
			if (params[0] == null || params[0] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
			} else {
				// check for datatype (2 = string)
				Object arg = StreamUtils.convertToType(params[0], 2);
				if (arg == null) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
				} else {
					capability_name = (String) arg;
				}
			}

			// Only the name is needed to remove a listener, and no callback is taken.
			WearableManager.getInstance().removeCapabilityChangeListener(capability_name);

			break;

		case 11:

			// Both slots are required, and neither may be nil.
			if (params == null || params.length < 2) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
			}

			// 1st parameter
			String capability = "";
			if (params[0] == null || params[0] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"capability argument of kony.wearable.getCapabilityAsync() can't be null ");
			} else {
				// check for datatype (2 = string)
				Object arg = StreamUtils.convertToType(params[0], 2);
				if (arg == null) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
				} else {
					capability = (String) arg;
				}
			}

			// 2nd Parameter
			Function functionCapability = null;

			if (params[1] == null || params[1] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"capabilityCallback parameter of getCapabilityAsync can't be null ");
			} else {
				// check for datatype
				if (!(params[1] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
				} else {
					functionCapability = (Function) params[1];
				}
			}

			// The query runs on a new thread started for each call, so execute returns null
			// without waiting. Any result is left to CapabilityQueryTask and the callback it
			// holds.
			WearableManager capabilityManager = WearableManager.getInstance();
			KonyApplication.getLogger().log(0, WearableManager.TAG,
					"getCapabilityAsync is called ");
			// query the capability off the calling thread
			new Thread(new CapabilityQueryTask(capabilityManager, capability,
					functionCapability)).start();

			break;

		case 12:

			// Three slots are required; the package name and node id must be non-nil, while the
			// status callback may be nil.
			if (params == null || params.length < 3) {
				throw new LuaError(
						100,
						"Error",
						"Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
			}

			// 1st Parameter
			String appPackageName = "";
			if (params[0] == null || params[0] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
			} else {
				// check for datatype (2 = string)
				Object arg = StreamUtils.convertToType(params[0], 2);
				if (arg == null) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				} else {
					appPackageName = (String) arg;
				}
			}

			// 2nd Parameter
			String nodeId = "";
			// nodeId selects the connected node that receives the intent below.
			if (params[1] == null || params[1] == LuaNil.nil) {
				throw new LuaError(
						101,
						"Error",
						"nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
			} else {
				// check for datatype (2 = string)
				Object arg = StreamUtils.convertToType(params[1], 2);
				if (arg == null) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				} else {
					nodeId = (String) arg;
				}
			}

			// 3rd Parameter
			Function functionCallbackStore = null;

			if (params[2] == null || params[2] == LuaNil.nil) {

			} else {
				// check for datatype
				if (!(params[2] instanceof com.solvavo.vm.Function)) {
					throw new LuaError(
							101,
							"Error",
							"Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				} else {
					functionCallbackStore = (Function) params[2];
				}
			}

			WearableManager storeManager = WearableManager.getInstance();
			KonyApplication.getLogger().log(0, WearableManager.TAG,
					"openAppInPlayStoreOnRemoteDevice is called");
			// open the Play Store listing of the app on the given remote node
			Uri storeUri = Uri.parse("market://details?id=" + appPackageName);
			Intent storeIntent = new Intent(Intent.ACTION_VIEW)
					.addCategory(Intent.CATEGORY_BROWSABLE)
					.setData(storeUri);
			// new Handler() binds to the Looper of the calling thread, so this case must run on a
			// thread that has one, or the Handler constructor throws. The receiver also gets the
			// manager and the status callback, which may be null.
			RemoteActivityResultReceiver resultReceiver = new RemoteActivityResultReceiver(
					storeManager, new Handler(), functionCallbackStore);
			// The intent is started from the application context on the node named by nodeId. The
			// outcome goes to resultReceiver, and execute returns null without waiting for it.
			RemoteIntent.startRemoteActivity(KonyApplication.getAppContext(),
					storeIntent, resultReceiver, nodeId);

			break;

		default:
			break;

		}
		return null;
	}

	@Override
	public String[] getMethods() {
		// Returns the internal array itself, so writing into the result changes the name-to-id
		// table that execute depends on.
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		return null;
	}

}
