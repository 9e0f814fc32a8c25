/*
 * Keeps the child widgets in one list and, once its view exists, mirrors that list in a vertical
 * LinearLayout inside a ScrollView, with list index i kept as the layout's view i. The
 * script-facing methods hand their work to onUiThread or fromUiThread, and all edits go through
 * insert and detach, which keep the list, each child's parent link and the layout in step. Sizes
 * and offsets go through toPixels.
 */
package content;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The flex container widget: it holds widgets, shown from top to bottom in a vertical scroll
 * view. A child's "width" and "height" size it: a number in the container's default unit, or a
 * string that names its unit, "dp" or "px" ("40dp", "120px"); without them it is as wide as the
 * container and as high as its content.
 */
public class FlexContainer extends LuaWidget {
    /**
     * The source of truth: createView rebuilds the layout from it, so children added before the
     * view exists still appear.
     */
    private final List<LuaWidget> children = new ArrayList<>();
    private volatile String defaultUnit = "dp";
    /**
     * Null until createView runs; every edit checks it, so changes made earlier touch only
     * children.
     */
    private transient LinearLayout content;

    public FlexContainer(Object[] props) {
        super(props);
    }

    @Override
    protected View createView(Context context) {
        ScrollView scroll = new ScrollView(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        for (LuaWidget child : children) {
            content.addView(viewOf(child));
        }
        return scroll;
    }

    /** The child's view, taken off any other parent and sized by its width and height. */
    private View viewOf(LuaWidget child) {
        View view = child.getWidget();
        // An Android view can have only one parent, and addView throws if it already has one.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view.setLayoutParams(paramsFor(child));
        return view;
    }

    private LinearLayout.LayoutParams paramsFor(LuaWidget child) {
        Object width = child.getTable("width");
        Object height = child.getTable("height");
        return new LinearLayout.LayoutParams(width == null ? ViewGroup.LayoutParams.MATCH_PARENT : toPixels(width),
                height == null ? ViewGroup.LayoutParams.WRAP_CONTENT : toPixels(height));
    }

    /** A size or an offset in pixels; none is 0. */
    private int toPixels(Object value) {
        if (value == LuaNil.nil) {
            return 0;
        }
        String text = value.toString().trim();
        // "40dp" keeps only its letters, so the unit is "dp" and the amount 40, which is 80 px at
        // density 2, while "120px" stays 120. A non-string such as 40.0 takes defaultUnit. A
        // string with no unit, such as "40", gets the unit "" and is scaled like dp.
        String unit = value instanceof String ? text.replaceAll("[-+0-9.\\s]", "") : defaultUnit;
        double amount = Double.parseDouble(text.replaceAll("[^-+0-9.]", ""));
        // Every unit except "px" is scaled by the screen density, and the result is rounded to the
        // nearest pixel.
        return (int) Math.round("px".equals(unit) ? amount : amount * KonyMain.getActContext().getResources().getDisplayMetrics().density);
    }

    /** Puts a widget, or each widget of an array, at index; gives the index after them. */
    private int insert(Object item, int index) {
        // An array is inserted item by item, each at the index the previous one returned, so {a,
        // b} at 1 puts a at 1 and b at 2.
        if (item instanceof LuaTable) {
            for (Object each : ((LuaTable) item).list) {
                index = insert(each, index);
            }
            return index;
        }
        LuaWidget child = (LuaWidget) item;
        // Detaching comes first, even from this same container, so the view is free and children
        // has already shrunk when the index is clamped.
        if (child.parent != null) {
            child.parent.detach(child);
        }
        // Clamped into 0..size, so 10 with three children appends at 3 and -2 puts the child
        // first.
        index = Math.max(0, Math.min(index, children.size()));
        children.add(index, child);
        child.parent = this;
        if (content != null) {
            content.addView(viewOf(child), index);
        }
        return index + 1;
    }

    /**
     * An unknown widget is ignored. removeViewAt uses the list index, which works because the
     * layout matches children.
     */
    private void detach(LuaWidget child) {
        int index = children.indexOf(child);
        if (index >= 0) {
            children.remove(index);
            child.parent = null;
            if (content != null) {
                content.removeViewAt(index);
            }
        }
    }

    /** args[0] is this container; the widgets (or arrays of widgets) after it go at the end. */
    public void add(Object[] args) {
        onUiThread(() -> {
            for (int i = 1; i < args.length; i++) {
                insert(args[i], children.size());
            }
        });
    }

    public void addAt(Object widget, int index) {
        onUiThread(() -> insert(widget, index));
    }

    public void remove(Object widget, Object animation) {
        onUiThread(() -> detach((LuaWidget) widget));
    }

    /** Gives the widget removed, or no value when there is none at index. */
    public Object[] removeAt(int index) {
        return fromUiThread(() -> {
            if (index < 0 || index >= children.size()) {
                return null;
            }
            LuaWidget child = children.get(index);
            detach(child);
            return new Object[]{child};
        });
    }

    /** Puts the widget in the place of the one at index, and gives that one. */
    public Object[] replaceAt(Object widget, int index) {
        return fromUiThread(() -> {
            if (index < 0 || index >= children.size()) {
                return null;
            }
            LuaWidget old = children.get(index);
            // The old widget goes first, so the new one lands at the freed index; a widget array
            // fills the positions from there on.
            detach(old);
            insert(widget, index);
            return new Object[]{old};
        });
    }

    /** Gives an array of the widgets, in order. */
    public Object[] getWidgets() {
        return fromUiThread(() -> {
            LuaTable widgets = new LuaTable();
            widgets.list.addAll(children);
            return new Object[]{widgets};
        });
    }

    public void removeAll() {
        onUiThread(() -> {
            // Always removes index 0, so the list shrinks from the front until it is empty.
            while (!children.isEmpty()) {
                detach(children.get(0));
            }
        });
    }

    /** The unit of sizes and offsets given as plain numbers: "dp" or "px". */
    public void setDefaultUnit(Object unit) {
        // Read only when a size is converted, so sizes already applied keep their pixels until
        // forceLayout runs.
        defaultUnit = unit.toString();
    }

    public void setVisibility(boolean visible) {
        setTable("isVisible", visible);
    }

    public void setVisibility(boolean visible, Object animation) {
        setVisibility(visible);
    }

    /** Sizes the widgets again after their width or height changed. */
    public void forceLayout() {
        onUiThread(() -> {
            // Called for its effect before content is read; the loop assumes that view i of
            // content belongs to child i.
            getWidget();
            for (int i = 0; i < children.size(); i++) {
                content.getChildAt(i).setLayoutParams(paramsFor(children.get(i)));
            }
        });
    }

    private void scrollTo(int x, int y, Object animated, int duration) {
        ScrollView scroll = (ScrollView) getWidget();
        // A positive duration animates scrollY alone, so x is ignored. Otherwise animated true
        // scrolls smoothly, and any other value jumps.
        if (duration > 0) {
            ObjectAnimator.ofInt(scroll, "scrollY", y).setDuration(duration).start();
        } else if (Boolean.TRUE.equals(animated)) {
            scroll.smoothScrollTo(x, y);
        } else {
            scroll.scrollTo(x, y);
        }
    }

    /** Scrolls to the top, animated over duration ms. */
    public void scrollToBeginning(int duration) {
        onUiThread(() -> scrollTo(0, 0, null, duration));
    }

    /** Scrolls to the bottom (the scroll view stops at the end of its content). */
    public void scrollToEnd(int duration) {
        // Scroll height plus content height is at least the last scroll position, so the view
        // comes to rest at the bottom.
        onUiThread(() -> scrollTo(0, getWidget().getHeight() + content.getHeight(), null, duration));
    }

    /** Scrolls so that the widget is at the top; animated is true to scroll smoothly. */
    public void scrollToWidget(Object widget, Object animated) {
        // getTop is measured inside content, the scrolled layout, so it equals the child's scroll
        // offset; duration 0 leaves the choice to animated.
        onUiThread(() -> scrollTo(0, ((LuaWidget) widget).getWidget().getTop(), animated, 0));
    }

    /** Scrolls to the offset {x, y}; animated is true to scroll smoothly. */
    public void setContentOffset(Object offset, Object animated) {
        LuaTable point = (LuaTable) offset;
        // The offset table is cast before the task runs; a nil x or y converts to 0 pixels.
        onUiThread(() -> scrollTo(toPixels(point.getTable("x")), toPixels(point.getTable("y")), animated, 0));
    }

    /**
     * args: this container, the name of a function property, then its arguments. Calls the
     * function of the nearest container above that has one, with that container as this.
     */
    public static void executeOnParent(Object[] args) {
        // args[0] must be a LuaWidget. The search starts at its parent, never at the widget
        // itself, and only the first match runs, with the arguments after the name; if no
        // container has the function, nothing is called.
        String name = args[1].toString();
        for (FlexContainer parent = ((LuaWidget) args[0]).parent; parent != null; parent = parent.parent) {
            if (parent.getTable(name) instanceof Function) {
                ((Function) parent.getTable(name)).execute(Arrays.copyOfRange(args, 2, args.length), parent);
                return;
            }
        }
    }
}
