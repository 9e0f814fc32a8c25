package app.content;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Posted when widget needs to be updated with new data
 */
final class DataUpdateRunnable implements Runnable {

    private LuaRecyclerSegUI owner;

    private Object value;

    DataUpdateRunnable(LuaRecyclerSegUI owner, Object value) {
        this.owner = owner;
        this.value = value;
    }

    @Override
    public final void run() {
        // The nil sentinel becomes null. Any other value must be a LuaTable, or the cast throws.
        owner.setData(value != LuaNil.nil ? (LuaTable) value : null, null);
    }
}
