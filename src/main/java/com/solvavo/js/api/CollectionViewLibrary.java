/*
 * Exposes CollectionView widget operations to scripts under the kony.ui.CollectionView namespace.
 * A script method name maps to the method index at the same position in methodNames. execute
 * checks whether it is running on the Android main thread. If so, it calls dispatch directly;
 * otherwise it wraps a CollectionViewTask in a BlockingRunnable, posts it to the main looper and
 * waits for it. dispatch checks the argument count and types, truncates Lua numbers from Double to
 * int, reads optional trailing arguments by exact count and forwards the call to the
 * CollectionViewWidget. When dispatch runs on another thread, its value comes back through the
 * shared result field.
 */
package com.solvavo.js.api;

import android.os.Handler;
import android.os.Looper;

import app.content.CollectionViewWidget;
import com.solvavo.api.ui.BlockingRunnable;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class CollectionViewLibrary implements Library {

		/**
		 * Position in this array is the method index that execute receives, so the commented
		 * numbers must match the case labels in dispatch. Reordering entries changes which widget
		 * call a script name reaches.
		 */
		private static String[] methodNames = new String[] {
				/* 0*/"addAll",
              /* 1*/"addDataAt",
				/* 2*/"setData",
              /* 3*/"setDataAt",
				/* 4*/"removeAll", 
				/* 5*/"removeDataAt",
              /* 6*/"addSectionAt",
              /* 7*/"removeSectionAt",
              /* 8*/"setSectionAt",
				/* 9*/"getVisibleItems",
				/*10*/"getIndicesForVisibleItems",
              /*11*/"appendLayoutDataAt",
              /*12*/"scrollToItemAtIndex",

	};

	@Override
	public final String[] getMethods() {
		return CollectionViewLibrary.methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.CollectionView";
	}

	/**
	 * A value returned by execute() back into the application.
	 */
	Object[] result = null;

    // Runs the API with the given index on the calling thread.
    final Object[] dispatch(int method_number, Object[] args) {
        // Each case first rejects a null or too-short args array, or a wrong argument type, with a
        // LuaError carrying code 11001, and then calls the widget. Only cases 9 and 10 return a
        // fresh array; the other cases end by returning the current value of the result field.
        switch (method_number) {
            // addAll needs the widget and a data table. For example, addAll(w, t) forwards (t,
            // null) and addAll(w, t, cfg) forwards (t, cfg).
            case 0: {
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to Segment addAll() method",
                            11001);
                }
                if (!((args[0] instanceof CollectionViewWidget) && (args[1] instanceof LuaTable))) {
                    throw new LuaError("Invalid type of arguments to CollectionView addAll() method",
                            11001);
                }
                Object animationConfig = null;
                // The animation config is read only when exactly three arguments arrive; with four
                // or more it stays null.
                if (args.length == 3) {
                    animationConfig = args[2];
                }
                ((CollectionViewWidget) args[0]).addAll((LuaTable) args[1], animationConfig);
                break;
            }
            // Same shape as addAll, but the call goes to setData; a third argument becomes the
            // animation config.
            case 2: {
                //args - NAME:SETDATA & PARAMETER(args[1]:DATA WHICH IS A TABLE)
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView setData() method",
                            11001);
                }
                if (!((args[0] instanceof CollectionViewWidget) && (args[1] instanceof LuaTable))) {
                    throw new LuaError("Invalid type of arguments to CollectionView setData() method",
                            11001);
                }
                Object animationConfig = null;
                if (args.length == 3) {
                    animationConfig = args[2];
                }
                ((CollectionViewWidget) args[0]).setData((LuaTable) args[1], animationConfig);
                break;
            }
            // setDataAt has two forms, chosen by argument count. Three arguments replace a whole
            // section through setDataInSection; four or five replace data at two indices through
            // setDataAt.
            case 3: {
                if (args == null || args.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView setDataAt() method",
                            11001);
                }
                if (!(args[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method",
                            11001);
                }
                // Lua numbers arrive as Double and intValue truncates them, so a section of 1.9
                // becomes 1.
                if (args.length == 3) {
                    if (!((args[1] instanceof LuaTable) && (args[2] instanceof Double))) {
                        throw new LuaError("Invalid type of arguments to CollectionView setDataAt method",
                                11001);
                    }
                    ((CollectionViewWidget) args[0]).setDataInSection((LuaTable) args[1], ((Double) args[2]).intValue());
                    break;
                }
                // From here at least four arguments exist. For example, (w, t, 0.0, 2.0) calls
                // setDataAt(t, 0, 2, null), and a fifth argument supplies the animation config.
                if (!((args[1] instanceof LuaTable) && (args[2] instanceof Double) && (args[3] instanceof Double))) {
                    throw new LuaError("Invalid type of arguments to CollectionView setDataAt  method",
                            11001);
                }
                Object animationConfig = null;
                if (args.length == 5) {
                    animationConfig = args[4];
                }
                ((CollectionViewWidget) args[0]).setDataAt((LuaTable) args[1], ((Double) args[2]).intValue(),
                        ((Double) args[3]).intValue(),
                        animationConfig);
                break;
            }
            // removeAll needs only the widget; when exactly two arguments are passed, the second
            // is the animation config.
            case 4: {
                if (args == null || args.length <= 0) {//check for null as well as empty arguments
                    throw new LuaError("Invalid number of arguments to CollectionView removeAll() method",
                            11001);
                }
                if (!(args[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView removeAll() method",
                            11001);
                }
                Object animationConfig = null;
                if (args.length == 2) {
                    animationConfig = args[1];
                }
                ((CollectionViewWidget) args[0]).removeAll(animationConfig);
            }
            break;
            // removeDataAt takes one of three forms. Two arguments call removeAt with a single
            // index. Three arguments call removeDataAt with the pair of indices and a count of 1.
            // Four arguments supply the count explicitly.
            case 5: {
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView removeDataAt() method",
                            11001);
                }
                if (!(args[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView removeAt() method",
                            11001);
                }
                if (args.length == 2) {
                    if (!(args[1] instanceof Double)) {
                        throw new LuaError("Invalid type of arguments to CollectionView removeAt() method",
                                11001);
                    }
                    ((CollectionViewWidget) args[0]).removeAt(((Double) args[1]).intValue());
                    break;
                }
                if (!((args[1] instanceof Double) && (args[2] instanceof Double))) {
                    throw new LuaError("Invalid type of arguments to CollectionView removeAt() method",
                            11001);
                }
                // Number of items to remove; defaults to one.
                int count;
                // The item count is read when four or more arguments are passed.
                if (args.length >= 4) {
                    if (!(args[3] instanceof Double)) {
                        throw new LuaError("Invalid number of arguments to CollectionView removeAt method",
                                11001);
                    }
                    count = ((Double) args[3]).intValue();
                } else {
                    count = 1;
                }
                // For example, (w, 0.0, 3.0, 2.0, cfg) calls removeDataAt(0, 3, 2, cfg), while (w,
                // 0.0, 3.0) calls removeDataAt(0, 3, 1, null).
                Object animationConfig = null;
                if (args.length == 5) {
                    animationConfig = args[4];
                }
                ((CollectionViewWidget) args[0]).removeDataAt(((Double) args[1]).intValue(),
                        ((Double) args[2]).intValue(), count, animationConfig);
            }
            break;
            // addSectionAt needs the widget, a section table and a Double index; a fourth
            // argument, when exactly four are passed, is the animation config.
            case 6: {
                if (args == null || args.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView addSectionAt method",
                            11001);
                }
                if (!(args[0] instanceof CollectionViewWidget && (args[1] instanceof LuaTable) && (args[2] instanceof Double))) {
                    throw new LuaError("Invalid type of arguments to CollectionView addSectionAt method",
                            11001);
                }
                Object animationConfig = null;
                if (args.length == 4) {
                    animationConfig = args[3];
                }
                ((CollectionViewWidget) args[0]).addSectionAt((LuaTable) args[1], ((Double) args[2]).intValue(), animationConfig);
            }
            break;
            // The section count defaults to 1. For example, (w, 2.0) calls removeSectionAt(2, 1,
            // null) and (w, 2.0, 3.0) calls removeSectionAt(2, 3, null).
            case 7: {
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method",
                            11001);
                }
                if (!(args[0] instanceof CollectionViewWidget && (args[1] instanceof Double))) {
                    throw new LuaError("Invalid type of arguments to CollectionView removeSectionAt method",
                            11001);
                }
                // Number of sections to remove; defaults to one.
                int count;
                // The section count is read when three or more arguments are passed.
                if (args.length >= 3) {
                    if (!(args[2] instanceof Double)) {
                        throw new LuaError("Invalid number of arguments to CollectionView removeSectionAt method",
                                11001);
                    }
                    count = ((Double) args[2]).intValue();
                } else {
                    count = 1;
                }
                Object animationConfig = null;
                if (args.length == 4) {
                    animationConfig = args[3];
                }
                ((CollectionViewWidget) args[0]).removeSectionAt(((Double) args[1]).intValue(), count, animationConfig);
            }
            break;
            // setSectionAt mirrors addSectionAt: a table and a truncated section index, plus an
            // optional fourth argument as the animation config.
            case 8: {
                if (args == null || args.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView setSectionAt method",
                            11001);
                }
                if (!(args[0] instanceof CollectionViewWidget && (args[1] instanceof LuaTable) && (args[2] instanceof Double))) {
                    throw new LuaError("Invalid type of arguments to CollectionView.setSectionAt method",
                            11001);
                }
                Object animationConfig = null;
                if (args.length == 4) {
                    animationConfig = args[3];
                }
                ((CollectionViewWidget) args[0]).setSectionAt((LuaTable) args[1], ((Double) args[2]).intValue(), animationConfig);
            }
            break;
            // addDataAt switches on argument count. With exactly three arguments, the table is
            // added to a section via addDataToSection and no animation applies. With four or more,
            // args[3] must also be a Double and the call goes to addDataAt.
            case 1: {
                //Name:addDataAt, Parameters:rowdata(a table containing the dataMap), sectionIndex(Number), rowIndex(number)
                if (args == null || args.length < 3) {
                    throw new LuaError("Invalid number of arguments to CollectionView addDataAt method",
                            11001);
                }
                // The conditional chooses which types to require from the count, so args[3] is
                // inspected only when at least four arguments exist.
                if (!(args[0] instanceof CollectionViewWidget && ((args.length == 3 ?
                        (args[1] instanceof LuaTable) && (args[2] instanceof Double) /* add data to section  */ :
                        (args[1] instanceof LuaTable) && (args[2] instanceof Double)
                                && (args[3] instanceof Double) /* add data to rows  */))))
                    throw new LuaError("Invalid type of arguments to CollectionView addDataAt method",
                            11001);
                Object animationConfig;
                if (args.length == 3) {
                    ((CollectionViewWidget) args[0]).addDataToSection((LuaTable) args[1], ((Double) args[2]).intValue());
                } else {
                    animationConfig = null;
                    if (args.length == 5) {
                        animationConfig = args[4];
                    }
                    ((CollectionViewWidget) args[0]).addDataAt((LuaTable) args[1], ((Double) args[2]).intValue(),
                            ((Double) args[3]).intValue(),
                            animationConfig);
                }
                break;
            }
             // Both visibility queries return the widget's value wrapped in a one-element array
             // and never read or write the result field.
             case 9: {
                if (args == null || args.length < 1 || !(args[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView getVisibleItems method", 11001);
                }
                return (new Object[]{((CollectionViewWidget) args[0]).getVisibleItems()});
            }
             case 10: {
                if (args == null || args.length < 1 || !(args[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView getIndicesForVisibleItems method", 11001);
                }
                return (new Object[]{((CollectionViewWidget) args[0]).getIndicesForVisibleItems()});
            }
            // appendLayoutDataAt requires all four arguments and takes no animation config; its
            // two Doubles are truncated to int.
            case 11: {
                if (args == null || args.length < 4) {
                    throw new LuaError("Invalid number of arguments to CollectionView appendLayoutDataAt method",
                            11001);
                }
                if (!(args[0] instanceof CollectionViewWidget)) {
                    throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method",
                            11001);
                }
                if (!((args[1] instanceof LuaTable) && (args[2] instanceof Double) && (args[3] instanceof Double))) {
                    throw new LuaError("Invalid type of arguments to CollectionView appendLayoutDataAt method",
                            11001);
                }
                ((CollectionViewWidget) args[0]).appendLayoutDataAt((LuaTable) args[1], ((Double) args[2]).intValue(), ((Double) args[3]).intValue());
            }
            break;
            // scrollToItemAtIndex forwards a single table argument, args[1], to the widget.
            case 12: {
                if (args == null || args.length < 2) {
                    throw new LuaError("Invalid number of arguments to CollectionView scrollToItemAtIndex method",
                            11001);
                }
                if (!(args[1] instanceof LuaTable)) {
                    throw new LuaError("Invalid type of arguments to CollectionView scrollToItemAtIndex method",
                            11001);
                }
                ((CollectionViewWidget) args[0]).scrollToItemAtIndex((LuaTable) args[1]);
            }
            break;
            // Indices outside 0 to 12 do nothing and fall through to return the result field.
            default: {
            }

        }
        return result;

    }

	@Override
	public final Object[] execute(int method_number, Object[] args) {
        // Comparing against the main looper's thread decides whether widget calls can run at once.
        // On any other thread, the call is marshalled onto the main looper instead.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            return dispatch(method_number, args);
        }
        else {
            // If reached here then post a task on UI thread.
            final BlockingRunnable blocking = new BlockingRunnable(new CollectionViewTask(this, method_number, args));
            // A new Handler bound to the main looper queues the task; CollectionViewTask.run then
            // stores the dispatch output in result.
            new Handler(Looper.getMainLooper()).post(blocking);
            // Waits until the task has run on the UI thread.
            blocking.awaitCompletion();
            // This path returns result only when it is non-null and null otherwise.
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
