/*
 * Keeps a sectioned list's data as a vector of sections, which SegmentModel and the adapter read,
 * and turns script data into rows: template copies for table rows, plain text views otherwise.
 * Every change updates the sections first and then tells the adapter the exact range. position and
 * sectionStart compute that range as the list header rows, then each section's header (if any) and
 * its rows. Adds and removes that carry an animation config record it, in addAnimations or on the
 * bound view holders, before the notification. Swipe handling takes touches from two views, which
 * is why it works in screen coordinates.
 */
package app.content;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.Skin;
import com.solvavo.api.ui.RowTemplateContainer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

/**
 * The sectioned list widget ("Segment") on a RecyclerView. Its sections (each with an optional
 * header row) are in a SegmentModel, which a SegmentAdapter shows. Rows are made from the
 * templates itemTemplate and sectionHeaderTemplate (a widget, usually a FlexContainer, copied for
 * each row), and a row's data maps the template's widget ids to values; a row without a template
 * shows its text. A section's header stays at the top while its rows scroll under it, rows have
 * dividers, added and removed rows animate when the change has an animation config, a sideways
 * swipe moves a row (the swipeConfig handlers get the widget), and a long press picks a row up to
 * drag it to another place. Data changes run on the main thread.
 */
public class LuaRecyclerSegUI extends LuaWidget implements RowReorderListener, SegmentRecyclerView.ScrollEventListener {
    /**
     * Scroll phases passed to onScrollEvent.
     */
    static final int SCROLL_EVENT_START = 1;
    static final int SCROLL_EVENT_MOVE = 2;
    static final int SCROLL_EVENT_END = 3;
    /**
     * Swipe directions held in swiping, which also uses -1 for a gesture whose direction is turned
     * off.
     */
    static final int NONE = 0;
    static final int SWIPE_LEFT = 1;
    static final int SWIPE_RIGHT = 2;
    /** The property with the swipe handlers, and their keys. */
    static final String SWIPE_CONFIG = "swipeConfig";
    static final String ON_SWIPE_LEFT_START = "onSwipeLeftStart";
    static final String ON_SWIPE_RIGHT_START = "onSwipeRightStart";
    static final String ON_SWIPE_LEFT_END = "onSwipeLeftEnd";
    static final String ON_SWIPE_RIGHT_END = "onSwipeRightEnd";
    private static final String TAG = "LuaRecyclerSegUI";

    /**
     * Shared with model, which reads the same vector, so it is only ever cleared and refilled,
     * never replaced.
     */
    final Vector<Section> sections = new Vector<>();
    /** The list's header rows, before the sections (none here); the model counts them. */
    final Vector<RowData> headerRowData = new Vector<>();
    final SegmentModel model = new SegmentModel(sections);
    final transient SegmentAdapter adapter = new SegmentAdapter(this);
    final transient RowViewProvider headerProvider = new RowViewProvider(this);
    /** The add animation config of each added row that has not shown yet. */
    final transient Map<RowData, Object> addAnimations = new IdentityHashMap<>();
    transient SegmentRecyclerView recyclerView;
    transient RecyclerView.LayoutManager mLayoutManager;
    transient DividerDecoration rowDivider;
    /** The first visible row, header rows not counted; a new view of the list starts there. */
    int firstVisibleRow;
    int swipeState = NONE;
    boolean leftFullSwipeEnabled;
    boolean rightFullSwipeEnabled;
    boolean leftSwipeEnabled;
    boolean rightSwipeEnabled;
    private final transient SwipeCallback swipe = new EventCallbacks(this);
    private transient View swipedRow;
    private float downX;
    private float downY;
    /**
     * NONE until a direction is chosen, SWIPE_LEFT or SWIPE_RIGHT while a row follows the finger,
     * and -1 when the chosen direction is off, until the next down.
     */
    private int swiping = NONE;

    protected LuaRecyclerSegUI(Object[] props) {
        super(props);
        model.setHeaderRows(headerRowData);
        Object data = getTable("data");
        // An initial data property that is not a table gives one empty section, as setData(null)
        // does.
        setData(data instanceof LuaTable ? (LuaTable) data : null, null);
    }

    @Override
    protected View createView(Context context) {
        recyclerView = new SegmentRecyclerView(context, this);
        // The layout manager must stay a LinearLayoutManager, because visible-item lookups cast
        // it.
        mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setItemAnimator(new RowAnimator());
        rowDivider = new DividerDecoration(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(rowDivider);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(headerProvider, adapter));
        new ItemTouchHelper(new ReorderTouchCallback(this)).attachToRecyclerView(recyclerView);
        recyclerView.setOnTouchListener(new TouchDragListener(this));
        recyclerView.scrollEventListener = this;
        // The count is copied once here; later changes to headerRowData do not reach the view.
        recyclerView.headerRowCount = headerRowData.size();
        widgetState = KONY_WIDGET_RESTORE;
        // The restore is posted, so it runs after createView has returned the new view.
        KonyMain.post(new PostRestoreRunnable(this));
        return recyclerView;
    }

    @Override
    protected void applyProperty(String key, Object value) {
        super.applyProperty(key, value);
        if (SWIPE_CONFIG.equals(key)) {
            // A value that is not a table turns both directions off.
            LuaTable config = value instanceof LuaTable ? (LuaTable) value : new LuaTable();
            // A direction is on when its start or end handler is anything but nil; the full-swipe
            // flags are not set here.
            leftSwipeEnabled = config.getTable(ON_SWIPE_LEFT_START) != LuaNil.nil || config.getTable(ON_SWIPE_LEFT_END) != LuaNil.nil;
            rightSwipeEnabled = config.getTable(ON_SWIPE_RIGHT_START) != LuaNil.nil || config.getTable(ON_SWIPE_RIGHT_END) != LuaNil.nil;
        }
    }

    /** New data (widget.data = ...) takes the rows' place once the main thread gets to it. */
    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        if ("data".equals(key)) {
            // A Java null is posted as LuaNil.nil. The update is posted, so reading the rows right
            // after the assignment still sees the old data.
            KonyMain.post(new DataUpdateRunnable(this, value == null ? LuaNil.nil : value));
        }
    }

    /**
     * Shows data in place of the rows: an array of sections, [header, [item, ...]], or of items
     * (one section without a header); null shows none. The rows show at once (anim is not used).
     */
    public void setData(LuaTable data, Object anim) {
        // The old sections are dropped and everything is rebuilt; notifyDataSetChanged then
        // redraws all rows with no per-row animation.
        sections.clear();
        // Header mode follows the new data alone: [["H", [a, b]]] is sectioned, while [{name:
        // "x"}] and [] are not.
        model.hasSectionHeaders = data != null && isSectioned(data);
        if (model.hasSectionHeaders) {
            for (Object section : data.list) {
                sections.add(sectionOf((LuaTable) section));
            }
        } else {
            // Flat data still lives in one section, built from an empty table.
            sections.add(sectionOf(new LuaTable()));
            for (RowData row : rowsOf(data)) {
                sections.get(0).sectionRows.add(new RowReference(row));
            }
        }
        adapter.notifyDataSetChanged();
    }

    static boolean isSectioned(LuaTable data) {
        Object first = data.list.isEmpty() ? null : data.list.get(0);
        // Only the first entry is inspected, and it must be an array with at least one entry and
        // no keys.
        return first instanceof LuaTable && ((LuaTable) first).map.isEmpty() && !((LuaTable) first).list.isEmpty();
    }

    /** A section from [header, [item, ...]]; a nil header: none. */
    Section sectionOf(LuaTable data) {
        Object header = data.getTable(0);
        // Header rows always get the HEADER type, and the section keeps its header apart from its
        // sectionRows.
        Section section = new Section(header == LuaNil.nil ? null : rowOf(header, true));
        section.sectionRows = new Vector<>();
        // Entry 1 is the item array; a missing or non-table entry gives a section with no rows.
        if (data.getTable(1) instanceof LuaTable) {
            for (RowData row : rowsOf((LuaTable) data.getTable(1))) {
                section.sectionRows.add(new RowReference(row));
            }
        }
        return section;
    }

    /** The rows of an array of items, or of one item. */
    Vector<RowData> rowsOf(LuaTable data) {
        Vector<RowData> rows = new Vector<>();
        // A table without keys is an array of items; a table with keys is one item, even if it
        // also has array entries. Example: [{t: "a"}, {t: "b"}] gives two rows and {t: "a"} gives
        // one.
        if (data != null && data.map.isEmpty()) {
            for (Object item : data.list) {
                rows.add(rowOf(item, false));
            }
        } else if (data != null) {
            rows.add(rowOf(data, false));
        }
        return rows;
    }

    RowData rowOf(Object data, boolean header) {
        RowData row = new RowData();
        row.rowData = data;
        row.rowVisible = true;
        // Only table data uses a template. The template property is read on every call, so
        // changing it affects only rows made afterwards.
        row.rowWidgetTemplate = data instanceof LuaTable ? template(header ? "sectionHeaderTemplate" : "itemTemplate") : null;
        // Headers are HEADER whatever their data; other rows are ROW with a template and TEXT
        // without one.
        row.rowType = header ? SegmentAdapter.HEADER : row.rowWidgetTemplate != null ? SegmentAdapter.ROW : SegmentAdapter.TEXT;
        return row;
    }

    private RowTemplateContainer template(String key) {
        Object template = getTable(key);
        // Each call wraps the widget in a fresh RowTemplateContainer; a missing or non-widget
        // property gives null.
        return template instanceof LuaWidget ? new RowTemplateContainer((LuaWidget) template) : null;
    }

    /** A copy of the item template for a new row view. */
    RowTemplateContainer newRowWidget() {
        RowTemplateContainer widget = (RowTemplateContainer) template("itemTemplate").copyForRow(this);
        // Registering puts the drag listener on the copy's ContainerView.
        registerRowTemplate(widget);
        return widget;
    }

    /** A row's copy of a template: the touches that its widgets take go to the drag handling too. */
    void registerRowTemplate(RowTemplateContainer widget) {
        ((ContainerView) widget.getWidget()).dragListener = new DragEventListener(this);
    }

    /**
     * Puts a row's data on its copy of a template: each entry names a widget of it and gives its
     * text, or a table of its properties. The first argument is not used.
     */
    void applyRowData(Object unused, Map<String, Object> data, RowTemplateContainer widget) {
        // Example: {lblTitle: "Hi", imgIcon: {src: "a.png"}} sets lblTitle's text and imgIcon's
        // src.
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            // Ids that name no widget in the copy are skipped.
            LuaWidget target = widget.find(entry.getKey());
            if (target != null && entry.getValue() instanceof LuaTable) {
                for (Map.Entry<String, Object> property : ((LuaTable) entry.getValue()).map.entrySet()) {
                    target.setTable(property.getKey(), property.getValue());
                }
            } else if (target != null) {
                target.setTable("text", entry.getValue());
            }
        }
    }

    /** The view of a row without a template: its text, a header's on light grey (a sticky header hides the rows under it). */
    View createRowView(RowData row) {
        TextView view = new TextView(KonyMain.getActContext());
        // Padding is 12 dp at the sides and 10 dp at top and bottom; a null row gives an empty
        // padded view.
        view.setPadding(Skin.dpToPx(12), Skin.dpToPx(10), Skin.dpToPx(12), Skin.dpToPx(10));
        if (row != null) {
            view.setText(textOf(row.rowData));
            view.setBackgroundColor(row.rowType == SegmentAdapter.HEADER ? 0xffe0e0e0 : Color.TRANSPARENT);
        }
        return view;
    }

    /** A row's text: a table's values in the order of their keys, or the value. */
    static String textOf(Object data) {
        if (!(data instanceof LuaTable)) {
            // Non-table data, null included, becomes its String.valueOf form.
            return String.valueOf(data);
        }
        StringBuilder text = new StringBuilder();
        // Only the keyed entries count, sorted by key: {b: "2", a: "1"} gives "1 2".
        for (Object value : new TreeMap<>(((LuaTable) data).map).values()) {
            text.append(text.length() > 0 ? " " : "").append(value);
        }
        return text.toString();
    }

    /** The skin that a row's data names under "skin", a colour such as "#ffcc00"; null without one. */
    Skin getRowSkin(LuaTable rowData) {
        Object skin = rowData.map.get("skin");
        // A string that Color.parseColor can't read throws IllegalArgumentException.
        return skin instanceof String ? new Skin(Color.parseColor((String) skin)) : null;
    }

    /** After the list view is made: it starts at the first visible row that the widget kept. */
    void postRestore() {
        // Adds the header row count back to get the adapter position, and scrolls with an offset
        // of 0.
        new ScrollToPositionRunnable(this, new int[]{firstVisibleRow + headerRowData.size()}, 0).run();
    }

    /**
     * Row swipes: a finger that moves a row further sideways than up or down swipes it. The row
     * follows (a third of its width at most, unless full swipes are on); the swipe callbacks get
     * the start and the end. Coordinates are the screen's, as events come from two views.
     */
    void handleDragEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                int[] location = new int[2];
                // findChildViewUnder takes list coordinates, so the list's screen position is
                // subtracted from the raw touch point.
                recyclerView.getLocationOnScreen(location);
                downX = event.getRawX();
                downY = event.getRawY();
                swipedRow = recyclerView.findChildViewUnder(downX - location[0], downY - location[1]);
                // Each down starts a new gesture with no direction chosen.
                swiping = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downX;
                // A direction is chosen once per gesture: when sideways movement exceeds vertical
                // movement and passes the system touch slop. Later moves keep that direction.
                if (swiping == NONE && swipedRow != null && Math.abs(dx) > Math.abs(event.getRawY() - downY)
                        && Math.abs(dx) > ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop()) {
                    swiping = dx < 0 ? SWIPE_LEFT : SWIPE_RIGHT;
                    if (swiping == SWIPE_LEFT ? !swipe.isLeftSwipeEnabled() : !swipe.isRightSwipeEnabled()) {
                        // A disabled direction marks the gesture -1, which blocks any choice until
                        // the next down and keeps the row still.
                        swiping = -1;
                    } else if (swiping == SWIPE_LEFT) {
                        swipe.onSwipeLeftStart();
                    } else {
                        swipe.onSwipeRightStart();
                    }
                }
                if (swiping > NONE) {
                    boolean full = swiping == SWIPE_LEFT ? swipe.isLeftFullSwipeEnabled() : swipe.isRightFullSwipeEnabled();
                    // Example: a 300 px row may move 100 px, or all 300 with full swipes on; in a
                    // left swipe, dx -150 holds it at -100 and dx +20 at 0.
                    float most = full ? swipedRow.getWidth() : swipedRow.getWidth() / 3f;
                    swipedRow.setTranslationX(swiping == SWIPE_LEFT ? Math.max(-most, Math.min(0, dx)) : Math.min(most, Math.max(0, dx)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a gesture that started a swipe ends one: the end callback runs, the row
                // goes back in place, then the swipe state is reset.
                if (swiping > NONE) {
                    if (swiping == SWIPE_LEFT) {
                        swipe.onSwipeLeftEnd();
                    } else {
                        swipe.onSwipeRightEnd();
                    }
                    swipedRow.setTranslationX(0);
                    swipe.resetSwipeState();
                }
                swiping = NONE;
                break;
            default:
                break;
        }
    }

    /** Calls the script's onScrollStart, onScrolling or onScrollEnd handler with the widget. */
    @Override
    public void onScrollEvent(int event) {
        // The handler is read on each event, so a handler set later takes effect at once. Any
        // event other than START or MOVE calls onScrollEnd, and a non-function handler is ignored.
        Object handler = getTable(event == SCROLL_EVENT_START ? "onScrollStart" : event == SCROLL_EVENT_MOVE ? "onScrolling" : "onScrollEnd");
        if (handler instanceof Function) {
            ((Function) handler).execute(new Object[]{this});
        }
    }

    /** The rows of the sections can be dragged; headers stay. */
    @Override
    public boolean isReorderable(int position) {
        // locateFlatIndex gives null outside the data and a negative row for a header.
        int[] at = model.locateFlatIndex(position);
        return at != null && at[1] >= 0;
    }

    @Override
    public void onReorder(int phase, int from, int to) {
        // Only phase 1 does anything here, and it only logs; the move itself happens in
        // onRowMoved.
        if (phase == 1) {
            KonyApplication.getLogger().log(0, TAG, "Row " + from + " dragged over row " + to);
        }
    }

    /** The dragged row takes the place of the one it is over; over the first header it stays. */
    @Override
    public void onRowMoved(int phase, int from, int to) {
        int[] source = model.locateFlatIndex(from);
        int[] target = model.locateFlatIndex(to);
        // Nothing moves outside phase 1, when a position can't be mapped, when a header is
        // dragged, or when the target is the first section's header. Other sections' headers are
        // accepted as targets.
        if (phase != 1 || source == null || target == null || source[1] < 0 || (target[0] == 0 && target[1] < 0)) {
            return;
        }
        model.moveRow(source, target);
        // The adapter gets the positions as given, after the model has moved the row.
        adapter.notifyItemMoved(from, to);
    }

    /** The section at index; an index out of range raises 11001. */
    Section section(int index) {
        // Checked here so that a bad index is script error 11001 rather than the
        // ArrayIndexOutOfBoundsException from Vector.get.
        if (index < 0 || index >= sections.size()) {
            throw new LuaError("Invalid section index " + index + " for the Segment", 11001);
        }
        return sections.get(index);
    }

    /**
     * most is inclusive. Inserts pass the row count, so the end is allowed; edits pass count - 1,
     * so an empty section rejects every row.
     */
    static void checkIndex(int index, int most) {
        if (index < 0 || index > most) {
            throw new LuaError("Invalid row index " + index + " for the Segment", 11001);
        }
    }

    private static int size(Section section) {
        // The adapter positions a section takes: its rows plus one for a header.
        return section.sectionRows.size() + (section.sectionHeader != null ? 1 : 0);
    }

    /** The adapter position where the section at index starts (or would). */
    int sectionStart(int index) {
        // Example: with no list header rows and sections of sizes 4, 3 and 5, the starts are 0, 4
        // and 7, and index 3 gives 12.
        int position = headerRowData.size();
        for (int i = 0; i < index; i++) {
            position += size(sections.get(i));
        }
        return position;
    }

    /** The adapter position of a section's row (its row count: the place after its last row). */
    int position(int section, int row) {
        // Example: in section 1 above, which has a header and 2 rows, row 2 (its row count) is 4 +
        // 1 + 2 = 7.
        return sectionStart(section) + (section(section).sectionHeader != null ? 1 : 0) + row;
    }

    void insertRows(int section, int row, Vector<RowData> rows, Object anim) {
        Vector<RowReference> list = section(section).sectionRows;
        // row may be the row count, which inserts at the end.
        checkIndex(row, list.size());
        for (int i = 0; i < rows.size(); i++) {
            list.add(row + i, new RowReference(rows.get(i)));
        }
        // Animation configs are recorded before the adapter hears of the new range.
        animateAdd(rows, anim);
        // Computed after the rows are in the list. The section's start and the rows before row are
        // unchanged, so this still points at the first new row.
        adapter.notifyItemRangeInserted(position(section, row), rows.size());
    }

    void removeRows(int section, int row, int count, Object anim) {
        Vector<RowReference> list = section(section).sectionRows;
        // row must name an existing row; count is then clamped to the rows left, and a negative
        // count removes nothing.
        checkIndex(row, list.size() - 1);
        count = Math.max(0, Math.min(count, list.size() - row));
        // start and the fade-outs are taken before the rows leave the list, while the bound view
        // holders still show them.
        int start = position(section, row);
        animateRemove(start, count, anim);
        list.subList(row, row + count).clear();
        adapter.notifyItemRangeRemoved(start, count);
    }

    void insertSections(int index, Vector<Section> added, Object anim) {
        // index may equal the section count, which appends; any other index is checked through
        // section(), which raises 11001.
        if (index != sections.size()) {
            section(index);
        }
        // Collected in adapter order, each header before its rows, so their number is the size of
        // the inserted range.
        Vector<RowData> rows = new Vector<>();
        for (Section section : added) {
            if (section.sectionHeader != null) {
                rows.add(section.sectionHeader);
            }
            for (RowReference reference : section.sectionRows) {
                rows.add(reference.row);
            }
        }
        // Inserting sections switches the list to header mode, even when it held flat data.
        model.hasSectionHeaders = true;
        sections.addAll(index, added);
        animateAdd(rows, anim);
        adapter.notifyItemRangeInserted(sectionStart(index), rows.size());
    }

    void removeSections(int index, int count, Object anim) {
        section(index);
        // Example: with sizes 4, 3 and 5, index 1 and count 5, count becomes 2, start is 4, and
        // rows is 12 - 4 = 8.
        count = Math.max(0, Math.min(count, sections.size() - index));
        int start = sectionStart(index);
        // Measured before the sections are removed, and covers headers and rows alike.
        int rows = sectionStart(index + count) - start;
        animateRemove(start, rows, anim);
        sections.subList(index, index + count).clear();
        adapter.notifyItemRangeRemoved(start, rows);
    }

    private static boolean animates(Object anim) {
        // A Java null and a script nil both mean no animation.
        return anim != null && anim != LuaNil.nil;
    }

    private void animateAdd(Vector<RowData> rows, Object anim) {
        if (animates(anim)) {
            for (RowData row : rows) {
                addAnimations.put(row, anim);
            }
        }
    }

    /** The rows on screen in the range fade out. */
    private void animateRemove(int start, int count, Object anim) {
        // Only rows with a bound view holder get the fade; rows off screen are removed without
        // one.
        for (int i = start; recyclerView != null && animates(anim) && i < start + count; i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder != null) {
                ((RowAdapter.RowHolder) holder).removeAnimation = anim;
            }
        }
    }
}
