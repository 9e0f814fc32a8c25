/*
 * Routes script calls in the FlexContainer namespace to FlexContainer operations. The constructor
 * asks LibraryUtils.getMethodIndexes for an id per method name, and each call compares its numeric
 * request id with those ids. execute picks the thread: nine names go straight to invoke and return
 * its value, while the rest are wrapped in a FlexContainerLibTask, posted through KonyMain.post,
 * and return null at once. invoke holds every branch and expects the target container in args[0];
 * numeric arguments arrive as plain objects and each branch converts them.
 */
package com.solvavo.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import content.FlexContainer;
import runtime.LibraryUtils;

final class FlexContainerLib implements Library {
	/**
	 * Built once in the constructor; invoke and execute compare req against its values, so every
	 * name they look up must have an entry or the intValue call fails.
	 */
	private HashMap<String, Integer> methodIndexes;

	FlexContainerLib() {
		this.methodIndexes = LibraryUtils.getMethodIndexes(this);
	}

	/**
	 * Matches req against each name's id in methodIndexes in turn. Only removeat, widgets and
	 * replaceat return a value; every other branch, and an unmatched req, returns null.
	 */
	final Object[] invoke(int req, Object[] args) {
		if (req == this.methodIndexes.get("add").intValue()) {
			FlexContainer flex = (FlexContainer) args[0];
			// add and addAll both pass the whole args array, with the container still at index 0,
			// to FlexContainer.add.
			flex.add(args);
		} else if (req == this.methodIndexes.get("setvisibility")
				.intValue()) {
			KonyApplication.getLogger().log(0, "WindowsLib",
					"Setting box visibility");
			// A third argument, when present, is passed on to setVisibility. args[1] means visible
			// only if its string form is exactly "true", so Boolean true and the string "true"
			// both qualify.
			if (args.length > 2) {
				((FlexContainer) args[0]).setVisibility(args[1].toString()
						.equals("true"), args[2]);
			} else {
				((FlexContainer) args[0]).setVisibility(args[1].toString()
						.equals("true"));
			}
		} else if (req == this.methodIndexes.get("addat").intValue()) {
			// The index may be any object whose string form parses as a double, and the cast
			// truncates it toward zero, so "2.0" and 2.7 both become 2; a non-numeric value throws
			// NumberFormatException.
			KonyApplication.getLogger().log(0, "WindowsLib", "Add widget = "
					+ args[1] + " at index = " + args[2]
					+ " to FlexContainer = "
					+ ((FlexContainer) args[0]).getID());

			((FlexContainer) args[0]).addAt(args[1], (int) Double
					.parseDouble(args[2].toString()));
		} else if (req == this.methodIndexes.get("remove")
				.intValue()) {
			KonyApplication.getLogger().log(0, "WindowsLib", "Remove widget = "
					+ args[1] + " From FlexContainer = "
					+ ((FlexContainer) args[0]).getID());

			((FlexContainer) args[0]).remove(args[1], null);
		} else if (req == this.methodIndexes.get("removeat")
				.intValue()) {
			KonyApplication.getLogger().log(0, "WindowsLib",
					"Remove widget at index = " + args[1]
							+ "From FlexContainer = "
							+ ((FlexContainer) args[0]).getID());

			// removeat, widgets and replaceat are the only branches whose results reach the
			// caller, because execute runs them directly instead of posting them.
			return ((FlexContainer) args[0]).removeAt((int) Double
					.parseDouble(args[1].toString()));
		} else if (req == this.methodIndexes.get("widgets")
				.intValue()) {
			KonyApplication.getLogger().log(0, "WindowsLib",
					"Get widgets() called on FlexContainer = "
							+ ((FlexContainer) args[0]).getID());

			return ((FlexContainer) args[0]).getWidgets();
		} else if (req == this.methodIndexes.get("replaceat")
				.intValue()) {
			return ((FlexContainer) args[0]).replaceAt(args[1], (int) Double
					.parseDouble(args[2].toString()));
		} else if (req == this.methodIndexes.get("addAll").intValue()) {
			FlexContainer flex = (FlexContainer) args[0];
			flex.add(args);
		} else if (req == this.methodIndexes.get("removeAll")
				.intValue()) {
			((FlexContainer) args[0]).removeAll();
		} else if (req == this.methodIndexes.get("setDefaultUnit")
				.intValue()) {
			((FlexContainer) args[0]).setDefaultUnit(args[1]);
		} else if (req == this.methodIndexes.get("forceLayout")
				.intValue()) {
			((FlexContainer) args[0]).forceLayout();
		} else if (req == this.methodIndexes
				.get("scrollToBeginning").intValue()) {
			// The duration stays 3 unless there are exactly two arguments and args[1] is a Double,
			// which is truncated so 1.9 becomes 1; any other type lands in the catch.
			int duration = 3;
			if (args.length == 2) {
				try {
					duration = ((Double) args[1]).intValue();
				} catch (Exception e) {
					// keep the default duration
				}

			}

			((FlexContainer) args[0]).scrollToBeginning(duration);
		} else if (req == this.methodIndexes.get("scrollToEnd")
				.intValue()) {
			int duration = 3;
			if (args.length == 2) {
				try {
					duration = ((Double) args[1]).intValue();
				} catch (Exception e) {
					// keep the default duration
				}
			}
			((FlexContainer) args[0]).scrollToEnd(duration);
		} else if (req == this.methodIndexes.get("scrollToWidget")
				.intValue()) {
			// With no third argument, null is passed as the second parameter; setContentOffset
			// below uses the same rule.
			if (args.length > 2) {
				((FlexContainer) args[0]).scrollToWidget(args[1], args[2]);
			} else
				((FlexContainer) args[0]).scrollToWidget(args[1], null);
		} else if (req == this.methodIndexes
				.get("setContentOffset").intValue()) {
			if (args.length > 2)
				((FlexContainer) args[0]).setContentOffset(args[1], args[2]);
			else {
				((FlexContainer) args[0])
						.setContentOffset(args[1], null);
			}
		} else if (req == this.methodIndexes
				.get("executeOnParent").intValue()){
			// A static call that gets the full args array instead of a container taken from
			// args[0].
			FlexContainer.executeOnParent(args);
		}
		// Void branches and an unmatched req all reach this line.
		return null;
	}

	// These methods run directly; all others are posted as a task and return null.
	@Override
	public final Object[] execute(int req, Object[] args) {
		// Only the nine names listed here run on the caller's thread. Any other id, including one
		// that no branch matches, is posted.
		if ((this.methodIndexes.get("add").intValue() != req)
				&& (this.methodIndexes.get("addat").intValue() != req)
				&& (this.methodIndexes.get("remove").intValue() != req)
				&& (this.methodIndexes.get("removeat").intValue() != req)
				&& (this.methodIndexes.get("removeAll").intValue() != req)
				&& (this.methodIndexes.get("widgets").intValue() != req)
				&& (this.methodIndexes.get("replaceat").intValue() != req)
				&& (this.methodIndexes.get("setDefaultUnit")
						.intValue() != req)
				&& (this.methodIndexes.get("executeOnParent").intValue() != req)) {
			// The task calls invoke later and discards its return value, so a posted call always
			// gives the caller null.
			KonyMain.post(new FlexContainerLibTask(this, req, args));
			return null;
		}
		return invoke(req, args);
	}

	@Override
	public final String[] getMethods() {
		// invoke and execute look up each of these names in methodIndexes.
		return new String[] { "add", "setvisibility", "addat", "remove",
				"removeat", "widgets", "replaceat", "addAll", "removeAll",
				"setDefaultUnit", "forceLayout", "scrollToBeginning",
				"scrollToEnd", "scrollToWidget", "setContentOffset" ,"executeOnParent"};
	}

	@Override
	public final String getNameSpace() {
		return "FlexContainer";
	}
}
