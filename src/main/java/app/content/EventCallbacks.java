/*
 * Connects row swipe callbacks to the owning list widget. Each start or end callback looks up the
 * swipe configuration table on the owner. If the matching handler is set, it records the swipe
 * direction in the owner's swipeState and posts that handler, together with the owner, to the main
 * handler. The four enabled queries read the owner's flags on every call, so changes on the owner
 * take effect at the next query.
 */
package app.content;

import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Row level swipe callbacks, which run the handlers configured on the widget
 */
final class EventCallbacks implements SwipeCallback {

    private LuaRecyclerSegUI owner;

    EventCallbacks(LuaRecyclerSegUI owner) {
        this.owner = owner;
    }

    @Override
    public final void resetSwipeState() {
        // Clears the direction without any check, whereas the swipe callbacks set a direction only
        // when a handler is found.
        owner.swipeState = LuaRecyclerSegUI.NONE;
    }

    @Override
    public final void onSwipeLeftStart() {
        // getTable returns LuaNil.nil, not null, when nothing is configured, so the check compares
        // against nil. Any other value is assumed to be a LuaTable and is cast.
        final Object sdetails = owner.getTable(LuaRecyclerSegUI.SWIPE_CONFIG);
        if (sdetails != LuaNil.nil) {
            Object fn = ((LuaTable) sdetails).getTable(LuaRecyclerSegUI.ON_SWIPE_LEFT_START);
            if (fn != LuaNil.nil) {
                // The state is set before posting, so it already holds the direction when the
                // handler runs on the main thread.
                owner.swipeState = LuaRecyclerSegUI.SWIPE_LEFT;
                // The message carries what 1, the handler function in obj, and the owner
                // serialized under "key0" in a one-entry Bundle. Message.obtain reuses a pooled
                // message.
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = fn;
                Bundle b = new Bundle(1);
                b.putSerializable("key0", owner);
                msg.setData(b);
                // sendMessage only queues the message, so this method returns before the handler
                // runs on the main looper.
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public final void onSwipeRightStart() {
        // Same steps as onSwipeLeftStart, but with ON_SWIPE_RIGHT_START and the direction
        // SWIPE_RIGHT.
        final Object sdetails = owner.getTable(LuaRecyclerSegUI.SWIPE_CONFIG);
        if (sdetails != LuaNil.nil) {
            Object fn = ((LuaTable) sdetails).getTable(LuaRecyclerSegUI.ON_SWIPE_RIGHT_START);
            if (fn != LuaNil.nil) {
                owner.swipeState = LuaRecyclerSegUI.SWIPE_RIGHT;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = fn;
                Bundle b = new Bundle(1);
                b.putSerializable("key0", owner);
                msg.setData(b);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public final void onSwipeLeftEnd() {
        // Same steps as onSwipeLeftStart, but with ON_SWIPE_LEFT_END.
        final Object sdetails = owner.getTable(LuaRecyclerSegUI.SWIPE_CONFIG);
        if (sdetails != LuaNil.nil) {
            Object fn = ((LuaTable) sdetails).getTable(LuaRecyclerSegUI.ON_SWIPE_LEFT_END);
            if (fn != LuaNil.nil) {
                // End callbacks also set a direction rather than NONE. Setting the state back to
                // NONE is done only by resetSwipeState.
                owner.swipeState = LuaRecyclerSegUI.SWIPE_LEFT;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = fn;
                Bundle b = new Bundle(1);
                b.putSerializable("key0", owner);
                msg.setData(b);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public final void onSwipeRightEnd() {
        // Same steps as onSwipeLeftStart, but with ON_SWIPE_RIGHT_END and the direction
        // SWIPE_RIGHT.
        final Object sdetails = owner.getTable(LuaRecyclerSegUI.SWIPE_CONFIG);
        if (sdetails != LuaNil.nil) {
            Object fn = ((LuaTable) sdetails).getTable(LuaRecyclerSegUI.ON_SWIPE_RIGHT_END);
            if (fn != LuaNil.nil) {
                owner.swipeState = LuaRecyclerSegUI.SWIPE_RIGHT;
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = fn;
                Bundle b = new Bundle(1);
                b.putSerializable("key0", owner);
                msg.setData(b);
                KonyMain.getMainHandler().sendMessage(msg);
            }
        }
    }

    @Override
    public final boolean isLeftFullSwipeEnabled() {
        return owner.leftFullSwipeEnabled;
    }

    @Override
    public final boolean isRightFullSwipeEnabled() {
        return owner.rightFullSwipeEnabled;
    }

    @Override
    public final boolean isLeftSwipeEnabled() {
        return owner.leftSwipeEnabled;
    }

    @Override
    public final boolean isRightSwipeEnabled() {
        return owner.rightSwipeEnabled;
    }

}
