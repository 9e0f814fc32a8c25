/*
 * Robolectric tests of the collection view widget. Each test starts a script app through
 * AppHarness, drives the list from script, from Java or with synthetic touches, and reads results
 * from the alert dialog the script raises or from the views themselves. LIST is the shared script
 * prefix that builds the form. The helpers find the RecyclerView, compute row centres, send
 * touches and read the texts on screen. One test checks SegmentModel's index arithmetic without
 * any views.
 */
package app.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.vm.LuaTable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionViewTest {
    /**
     * The item template holds a textbox bound to 'name' and the section header template one bound
     * to 'title'. The left swipe handlers record 'start' and then alert the recorded list plus
     * 'end' and the widget's id, giving "start,end,cv". rows('a', 2) yields a0 and a1, and names()
     * joins the visible items' names with commas.
     */
    private static final String LIST = "var item = new FlexContainer({}), head = new FlexContainer({});\n"
            + "item.add(new textbox2({id: 'name'}));\n head.add(new textbox2({id: 'title'}));\n"
            + "var form = new kony.ui.Form({}), cv = new kony.ui.CollectionView({id: 'cv', height: '400dp',\n"
            + "  itemTemplate: item, sectionHeaderTemplate: head, swipeConfig: {\n"
            + "    onSwipeLeftStart: function () { swipes.push('start'); },\n"
            + "    onSwipeLeftEnd: function (w) { alert(swipes.concat('end', w.id).join()); } }});\n"
            + "var swipes = [];\n form.add(cv);\n _kony.mvc.showForm(form);\n"
            + "function rows(p, n) { var r = []; for (var i = 0; i < n; i++) r.push({name: p + i}); return r; }\n"
            + "function names() { return cv.getVisibleItems().map(function (d) { return d.name; }).join(); }\n";

    @After
    public void stop() throws Exception {
        // Stopping the harness after every test keeps one test's app and dialogs from leaking into
        // the next.
        AppHarness.stop();
    }

    private static String message() {
        // Each script reports through alert, so its result is the message of the dialog the
        // harness holds.
        return shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString();
    }

    // J22: the data calls change the rows on screen; scrollToItemAtIndex scrolls; bad arguments
    // raise 11001.
    @Test
    public void dataCallsChangeTheRows() throws Exception {
        // The arguments run as section then item: addDataAt(n, 0, 1) inserts n at item 1 of
        // section A, and setDataAt(c, 1, 0) replaces b0. removeDataAt(0, 0, 2) drops a0 and n. The
        // section calls then leave D, C and B, and removing section 1 with appendLayoutDataAt at
        // 0,0 leaves x in place of d0. After removeAll, names() is empty, which gives the double
        // space in the expected text.
        AppHarness.start(LIST + "var out = [];\n"
                + "cv.setData([['A', rows('a', 2)], ['B', rows('b', 2)]]);\n out.push(names());\n"
                + "cv.addDataAt({name: 'n'}, 0, 1);\n cv.setDataAt({name: 'c'}, 1, 0);\n out.push(names());\n"
                + "cv.removeDataAt(0, 0, 2);\n out.push(names());\n"
                + "cv.addSectionAt(['C', rows('c', 1)], 1);\n cv.setSectionAt(['D', rows('d', 1)], 0);\n out.push(names());\n"
                + "cv.removeSectionAt(1);\n cv.appendLayoutDataAt({name: 'x'}, 0, 0);\n out.push(names());\n"
                + "cv.removeAll();\n out.push(names());\n"
                + "cv.addAll([['E', rows('e', 30)]]);\n cv.scrollToItemAtIndex({sectionIndex: 0, itemIndex: 20});\n"
                + "var shown = cv.getIndicesForVisibleItems().map(function (i) { return i.sectionIndex + ':' + i.itemIndex; });\n"
                + "out.push(shown.indexOf('0:20') > 0 && shown.indexOf('0:10') < 0);\n"
                + "[function () { cv.addDataAt('x', 0); }, function () { cv.removeDataAt(9, 0); },\n"
                + " function () { cv.scrollToItemAtIndex({}); }, function () { cv.setDataAt({name: 1}); },\n"
                + " function () { cv.addDataAt({}, 0, 99); }].forEach(function (f) {\n"
                + "  try { f(); out.push('none'); } catch (e) { out.push(e.code); } });\n"
                + "alert(out.join(' '));");
        // The check that '0:20' is visible but not at index 0, while '0:10' is hidden, shows the
        // scroll moved the list; each of the five malformed calls must raise code 11001 rather
        // than pass as 'none'.
        assertEquals("a0,a1,b0,b1 a0,n,a1,c,b1 a1,c,b1 d0,c0,c,b1 x,c,b1  true 11001 11001 11001 11001 11001", message());
    }

    /** The list's view: the first widget of the form on screen. */
    private static RecyclerView list(KonyMain main) {
        // The path descends through first children from the content view, so it depends on the
        // form's view layout as LIST builds it.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        return (RecyclerView) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(0);
    }

    /**
     * Shared between calls of touch, so every event of a gesture carries the down event's time.
     */
    private static long downTime;

    /** The centre of the row on the screen. */
    private static float[] centre(View row) {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        // Screen coordinates are used because events are dispatched to the window's decor view,
        // not to the row.
        return new float[]{at[0] + row.getWidth() / 2f, at[1] + row.getHeight() / 2f};
    }

    /** A finger at the point, moved by dx, dy, as the screen gets it. */
    private static void touch(KonyMain main, float[] point, int action, float dx, float dy) {
        long now = SystemClock.uptimeMillis();
        downTime = action == MotionEvent.ACTION_DOWN ? now : downTime;
        // Metadata 0 means no modifier keys; the point is offset from the given centre, so one
        // point serves a whole drag.
        main.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, point[0] + dx, point[1] + dy, 0));
        // Idling the main looper lets handlers and long-press timers posted by this event run
        // before the next one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String shown(RecyclerView list) {
        Vector<String> texts = new Vector<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i);
            // Follows the first child down to the leaf, which in both templates is the single
            // textbox.
            while (view instanceof ViewGroup) {
                view = ((ViewGroup) view).getChildAt(0);
            }
            texts.add(((EditText) view).getText().toString());
        }
        return String.join(",", texts);
    }

    // J23: dividers, a sideways swipe calls the swipe handlers, a long press and a drag move a row,
    // added and removed rows animate, and the section's header stays at the top.
    @Test
    public void listSwipesReordersAnimatesAndKeepsHeaders() throws Exception {
        KonyMain main = AppHarness.start(LIST
                + "cv.setData([[{title: 'Fruits', skin: '#ffcc00'}, rows('f', 6)], [{title: 'Trees'}, rows('t', 6)]]);");
        RecyclerView list = list(main);
        // With one dp between rows 1 and 2, a divider must be drawn between the section header's
        // rows.
        assertEquals(Skin.dpToPx(1), list.getChildAt(2).getTop() - list.getChildAt(1).getBottom());

        View row = list.getChildAt(2);
        float[] point = centre(row);
        // The finger moves 40 and then 150 pixels left with a small vertical drift, which starts a
        // horizontal swipe on the third child.
        touch(main, point, MotionEvent.ACTION_DOWN, 0, 0);
        touch(main, point, MotionEvent.ACTION_MOVE, -40, 0);
        touch(main, point, MotionEvent.ACTION_MOVE, -150, 4);
        // The row is expected to sit a third of its width to the left, not at the finger's 150
        // pixels, within half a pixel.
        assertEquals(-row.getWidth() / 3f, row.getTranslationX(), 0.5);
        touch(main, point, MotionEvent.ACTION_UP, -150, 4);
        AppHarness.waitIdle(300, 20000);
        assertEquals("start,end,cv", message());
        // Once the swipe ends, the row must be back at its resting position.
        assertEquals(0, row.getTranslationX(), 0);

        // Child 1 is f0, the first row under the Fruits header at child 0.
        row = list.getChildAt(1);
        point = centre(row);
        touch(main, point, MotionEvent.ACTION_DOWN, 0, 0);
        // Holding still for 700 ms makes the press a long press, which starts the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        for (int i = 1; i <= 10; i++) {
            // Quarter-row steps up to 2.5 rows down; the expected order has f0 two places lower,
            // after f2.
            touch(main, point, MotionEvent.ACTION_MOVE, 0, i * row.getHeight() / 4f);
        }
        touch(main, point, MotionEvent.ACTION_UP, 0, 2.5f * row.getHeight());
        AppHarness.waitIdle(300, 20000);
        assertTrue(shown(list), shown(list).startsWith("Fruits,f1,f2,f0,f3,"));

        // The widget's calls as CollectionViewLibrary makes them on the main thread.
        CollectionViewWidget cv = (CollectionViewWidget) ((SegmentRecyclerView) list).owner;
        LuaTable added = new LuaTable();
        added.setTable("name", "new");
        // An empty LuaTable stands for the animation config, which makes the count argument take
        // effect: item 2 of section 0 is f2, so removeDataAt(0, 2, 1) removes just f2.
        cv.addDataAt(added, 0, 0, new LuaTable());
        cv.removeDataAt(0, 2, 1, new LuaTable());
        // getVisibleItems lays the list out: the animations are queued, not run yet.
        cv.getVisibleItems();
        // Position 1 holds the row just added, which starts fully transparent while its fade-in
        // waits; f2 is still shown because its removal has not yet run.
        assertEquals(0, list.findViewHolderForAdapterPosition(1).itemView.getAlpha(), 0);
        assertTrue(shown(list), shown(list).contains("f2"));
        AppHarness.waitIdle(300, 20000);
        // After the animations finish, the new row is opaque and f2 is gone.
        assertEquals(1, list.findViewHolderForAdapterPosition(1).itemView.getAlpha(), 0);
        assertTrue(shown(list), shown(list).contains("new,f1,f0,f3,"));

        LuaTable index = new LuaTable();
        // Doubles are used because script numbers arrive as doubles.
        index.setTable("sectionIndex", 0.0);
        index.setTable("itemIndex", 4.0);
        cv.scrollToItemAtIndex(index);
        AppHarness.waitIdle(300, 20000);
        assertTrue(list.getChildAdapterPosition(list.getChildAt(0)) > 0);
        Bitmap screen = Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(screen));
        // The pixel near the top-left corner must have the Fruits header's '#ffcc00' skin, showing
        // that the header stays at the top after the scroll.
        assertEquals(0xffffcc00, screen.getPixel(2, 2));
    }

    private static RowData row(String name) {
        RowData row = new RowData();
        row.rowData = name;
        return row;
    }

    private static Section section(RowData header, RowData... rows) {
        Section section = new Section(header);
        section.sectionRows = new Vector<>();
        for (RowData row : rows) {
            section.sectionRows.add(new RowReference(row));
        }
        return section;
    }

    // The model's index rules: header rows first, then each section's header and rows, then the
    // footer rows; section headers count only with hasSectionHeaders.
    @Test
    public void modelIndexesSectionsWithHeadersAndFooters() {
        // With all options on, the flat order is h0, s0, a, b, s1, c, f0: list headers, then each
        // section header followed by its rows, then footers.
        RowData h0 = row("h0"), s0 = row("s0"), a = row("a"), b = row("b"), s1 = row("s1"), c = row("c"), f0 = row("f0");
        Vector<Section> sections = new Vector<>();
        sections.add(section(s0, a, b));
        sections.add(section(s1, c));
        SegmentModel model = new SegmentModel(sections);
        Vector<RowData> headers = new Vector<>();
        headers.add(h0);
        Vector<RowData> footers = new Vector<>();
        footers.add(f0);
        model.setHeaderRows(headers);
        model.setFooterRows(footers);
        model.hasSectionHeaders = true;

        // totalRowCount counts a, b, c and the two section headers, while updateRowCount also
        // counts h0 and f0.
        assertEquals(5, model.totalRowCount());
        assertEquals(7, model.updateRowCount());
        RowData[] flat = {h0, s0, a, b, s1, c, f0};
        for (int i = 0; i < flat.length; i++) {
            assertEquals(flat[i], model.rowFor(i));
        }
        // Row -1 marks a section header: flat index 1 is s0, and index 5 is c, the first row of
        // section 1. Index 0 is h0, which belongs to no section and so gives null.
        assertArrayEquals(new int[]{0, -1}, model.locateFlatIndex(1));
        assertArrayEquals(new int[]{1, 0}, model.locateFlatIndex(5));
        assertEquals(null, model.locateFlatIndex(0));
        assertEquals(5, model.flatIndexOf(1, 0));
        assertEquals(4, model.flatIndexOf(1, -1));
        assertEquals(3, model.sectionStartIndex(4));
        assertArrayEquals(new int[]{1, 0}, model.sectionAndRowOf(2));

        // Moving c to row -1 of section 1 puts it just above s1, which makes it the last row of
        // section 0; hence rowFor(4) is c and rowFor(5) is s1.
        model.moveRow(new int[]{1, 0}, new int[]{1, -1});
        assertEquals(c, model.rowFor(4));
        assertEquals(s1, model.rowFor(5));
        model.hasSectionHeaders = false;
        // Without section headers only a, b and c count. Flat index 3 is then c, now row 2 of
        // section 0, with h0 still at index 0.
        assertEquals(3, model.totalRowCount());
        assertArrayEquals(new int[]{0, 2}, model.locateFlatIndex(3));
    }

    // J23's machinery in other lists: a horizontal list's dividers stand between its cells, and a
    // list without a scroll event listener scrolls.
    @Test
    public void horizontalDividersAndScrollsWithoutListener() throws Exception {
        KonyMain main = AppHarness.start(LIST + "cv.setData([['A', rows('a', 30)]]);");
        SegmentRecyclerView list = (SegmentRecyclerView) list(main);
        // With no listener set, scrollBy must still move the list; a first visible position above
        // 0 proves it scrolled.
        list.scrollEventListener = null;
        list.scrollBy(0, 100);
        assertTrue(list.getChildAdapterPosition(list.getChildAt(0)) > 0);

        RecyclerView cells = new RecyclerView(main);
        cells.setLayoutManager(new android.support.v7.widget.LinearLayoutManager(main, RecyclerView.HORIZONTAL, false));
        cells.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemCount() {
                return 3;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
                View cell = new View(main);
                // Three cells of 60 pixels in a 300-pixel-wide list leave room for all of them and
                // the gaps between.
                cell.setLayoutParams(new RecyclerView.LayoutParams(60, 100));
                return new RecyclerView.ViewHolder(cell) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }
        });
        DividerDecoration divider = new DividerDecoration(RecyclerView.HORIZONTAL);
        divider.setDividerColor(0xffff0000);
        divider.setDividerHeight(6);
        cells.addItemDecoration(divider);
        cells.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        cells.layout(0, 0, 300, 100);
        // A 6-pixel divider puts the second cell's left edge at 66, six pixels after the first
        // ends at 60.
        assertEquals(6, cells.getChildAt(1).getLeft() - cells.getChildAt(0).getRight());
        Bitmap screen = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        cells.draw(new Canvas(screen));
        // x = 63 lies in the 60 to 66 gap, so that pixel must be the divider's red.
        assertEquals(0xffff0000, screen.getPixel(63, 50));
    }

    // J22: with an animation config after it, the count removes that many items or sections.
    @Test
    public void removeCountsWithAnimationConfig() throws Exception {
        // removeDataAt(0, 1, 2, {}) removes a1 and a2, leaving a0, a3, b0 and c0;
        // removeSectionAt(0, 2, {}) removes sections A and B, leaving c0.
        AppHarness.start(LIST + "cv.setData([['A', rows('a', 4)], ['B', rows('b', 1)], ['C', rows('c', 1)]]);\n"
                + "cv.removeDataAt(0, 1, 2, {});\n var out = [names()];\n"
                + "cv.removeSectionAt(0, 2, {});\n out.push(names());\n alert(out.join(' '));");
        assertEquals("a0,a3,b0,c0 c0", message());
    }
}
