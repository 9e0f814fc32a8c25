/*
 * Builds the custom widgets in code on a started app, puts each on KonyMain's screen and checks
 * what they draw and report. It covers gallery and strip images and selections, the factory's
 * types, text scaling, scrolling, calendar paging, gestures by finger count and the UI-thread
 * tasks. Listeners write into heard in the order they fire, and the assertions compare that list.
 * Images are PNG files of one colour each, so one pixel identifies the image a view shows, and
 * native graphics mode gives real bitmaps, text measurement and layout.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import engine.CalendarDayView;
import engine.WidgetGestureListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UiComponentsTest {
    /**
     * JUnit makes a new instance for each test, so heard starts empty every time.
     */
    private final List<Object> heard = new ArrayList<>();

    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    /** Puts the view on KonyMain's screen. */
    private static <V extends View> V show(V view) {
        // Waiting lets layout and queued main-thread work finish, so sizes and children are real
        // when they are read.
        KonyMain.setCurrentForm("test", view);
        AppHarness.waitIdle(200, 10000);
        return view;
    }

    /** Image files, each of one colour, of the given colours. */
    private static String[] images(int... colors) throws Exception {
        File dir = Files.createTempDirectory("images").toFile();
        String[] paths = new String[colors.length];
        for (int i = 0; i < colors.length; i++) {
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            // A 40 by 40 bitmap is filled with one colour and saved as lossless PNG, so reading a
            // pixel back gives that exact colour.
            bitmap.eraseColor(colors[i]);
            paths[i] = new File(dir, i + ".png").getPath();
            try (FileOutputStream out = new FileOutputStream(paths[i])) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return paths;
    }

    /** The colour of the image that an image view shows, or 0 for none. */
    private static int colorOf(View view) {
        // Pixel (5, 5) lies inside every 40 by 40 image; a view without a bitmap drawable gives 0.
        return ((ImageView) view).getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getPixel(5, 5) : 0;
    }

    // J25: the grid and the strip show their images, selections reach the state listener, the
    // strip scrolls to the selected item, and removeAt/insertItem/removeAll change the items shown.
    @Test
    public void galleryAndStripShowSelectAndChangeItems() throws Exception {
        KonyMain main = AppHarness.start("");
        String[] files = images(Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);
        ImageGallery gallery = new ImageGallery(main);
        for (int i = 0; i < 3; i++) {
            gallery.addItem(i == 2 ? "file://" + files[i] : files[i]);
        }
        gallery.setStateListener((code, value) -> heard.add(code + ":" + value));
        show(gallery);
        assertEquals(Color.GREEN, colorOf(gallery.getChildAt(1)));
        gallery.performItemClick(gallery.getChildAt(1), 1, 1);
        // Clicking position 1 reports code 1 with the index as the value, 1.0.
        assertEquals(List.of("1:1.0"), heard);
        heard.clear();
        // Kept so the test can check after removal that it no longer shows an image.
        View removed = gallery.getChildAt(0);
        gallery.removeAt(0);
        gallery.insertItem(files[3], 1);
        AppHarness.waitIdle(200, 10000);
        int[] shown = new int[3];
        for (int i = 0; i < 3; i++) {
            shown[i] = colorOf(gallery.getChildAt(i));
        }
        // Red, green, blue loses red to removeAt(0), giving green, blue; yellow inserted at 1
        // gives green, yellow, blue.
        assertEquals(List.of(Color.GREEN, Color.YELLOW, Color.BLUE), List.of(shown[0], shown[1], shown[2]));
        assertEquals(0, colorOf(removed));
        // removeAll empties the grid on screen (here of images that can't be read); item padding
        // skips the items not yet shown
        ImageGallery unread = new ImageGallery(main);
        // The .gone suffix names files that don't exist, yet each item still gets a child view.
        unread.addItem(files[0] + ".gone");
        unread.addItem(files[1] + ".gone");
        assertEquals(2, show(unread).getChildCount());
        unread.removeAll();
        AppHarness.waitIdle(200, 10000);
        assertEquals(0, unread.getChildCount());
        unread.addItem(files[0]);
        unread.setNormalBackground(new ImageSource(new ColorDrawable(Color.GRAY), 6));
        unread.applyItemPadding();

        ImageListWidget strip = new ImageListWidget(main);
        for (int i = 0; i < 8; i++) {
            // Eight items cycling red, green, blue, enough for the strip to have room to scroll to
            // its last item.
            strip.addItem(files[i % 3], null);
        }
        strip.refresh();
        strip.setStateListener((code, value) -> heard.add(code + ":" + value));
        strip.setItemClickListener(view -> heard.add("click"));
        // The strip is attached to its container before the container is shown, since the
        // container is what goes on screen.
        strip.attachToContainer();
        show(strip.getContainerView());
        // Drops anything reported while showing, so only the steps below are checked.
        heard.clear();
        strip.setSelectedIndex(7);
        AppHarness.waitIdle(400, 10000);
        strip.computeScroll(); // a frame after the smooth scroll's time
        // Selecting the last item scrolls to the far right: the row's width minus the strip's
        // width.
        assertEquals(strip.getChildAt(0).getWidth() - strip.getWidth(), strip.getScrollX());
        ViewGroup row = (ViewGroup) strip.getChildAt(0);
        // Clicking the third item fires the click listener and then the state listener with 2.0.
        row.getChildAt(2).performClick();
        strip.removeAt(0);
        strip.insertItem(files[3], 1, null);
        strip.refresh();
        AppHarness.waitIdle(200, 10000);
        // The row drops its first item (red) and gets yellow at 1, so it starts green, yellow.
        assertEquals(Color.GREEN, colorOf(row.getChildAt(0)));
        assertEquals(Color.YELLOW, colorOf(row.getChildAt(1)));
        assertEquals(List.of("1:7.0", "click", "1:2.0"), heard);
    }

    // J26: each type gives its widget, and the scaled label's long text shrinks until it fits uncut.
    @Test
    public void factoryGivesEachTypeItsWidget() throws Exception {
        KonyMain main = AppHarness.start("");
        // TYPE_PHOTO and TYPE_EXTENDED map to PhotoWidget and BasicWidget; TYPE_BASIC and
        // TYPE_SCALED map to the two label widgets checked below.
        assertEquals(PhotoWidget.class, WidgetFactory.createWidget(main, WidgetFactory.TYPE_PHOTO).getClass());
        assertEquals(BasicWidget.class, WidgetFactory.createWidget(main, WidgetFactory.TYPE_EXTENDED).getClass());
        Widget label = WidgetFactory.createWidget(main, WidgetFactory.TYPE_BASIC);
        Widget scaled = WidgetFactory.createWidget(main, WidgetFactory.TYPE_SCALED);
        assertEquals(LabelWidget.class, label.getClass());
        assertEquals(ScaledLabelWidget.class, scaled.getClass());
        String text = "om Portland, Oregon, via Vancouver and Spokane, to Seattle";
        label.addItem(text, null);
        scaled.addItem(text, null);
        show(label.getContainerView());
        TextView labelText = (TextView) ((ViewGroup) label.getContainerView()).getChildAt(0);
        show(scaled.getContainerView());
        TextView scaledText = (TextView) ((ViewGroup) scaled.getContainerView()).getChildAt(0);
        // Measured with the scaled label's final paint, so this is the text's width at the size
        // the label settled on.
        float width = scaledText.getPaint().measureText(text);
        assertTrue(scaledText.getTextSize() < labelText.getTextSize());
        // The text fits and fills over 90% of the width, so the size shrank only about as far as
        // needed.
        assertTrue(width <= scaledText.getWidth() && width > scaledText.getWidth() * 0.9);
        // No ellipsis on the first line means the text was shrunk, not cut.
        assertEquals(0, scaledText.getLayout().getEllipsisCount(0));
    }

    // J27: the scroll layout scrolls to the bottom, a position and the top.
    @Test
    public void scrollLayoutScrollsWhenItsRunnablesRun() throws Exception {
        KonyMain main = AppHarness.start("");
        ScrollableLinearLayout layout = new ScrollableLinearLayout(main);
        layout.setOrientation(ScrollableLinearLayout.VERTICAL);
        // Forty rows make the content taller than the scroll view.
        for (int i = 0; i < 40; i++) {
            TextView row = new TextView(main);
            row.setText("Row " + i);
            layout.addChildView(row);
        }
        View scroll = show(layout.getScrollView());
        layout.scrollToBottom();
        AppHarness.waitIdle(100, 5000);
        // The bottom is the content's height less the scroll view's height.
        assertEquals(layout.getHeight() - scroll.getHeight(), scroll.getScrollY());
        layout.scrollToPosition(0, 100);
        AppHarness.waitIdle(100, 5000);
        // The position is used as given, 100 pixels down.
        assertEquals(100, scroll.getScrollY());
        layout.scrollToTop();
        AppHarness.waitIdle(100, 5000);
        assertEquals(0, scroll.getScrollY());
    }

    // J28: Next and Prev page the months, a day click selects the day and reaches the date
    // listener, a day of the next month pages there; when restricted, such a day does nothing.
    @Test
    public void calendarPagesMonthsAndReportsDayClicks() throws Exception {
        KonyMain main = AppHarness.start("");
        CalendarWidget calendar = show(new CalendarWidget(main));
        calendar.dateListener = selectable -> heard.add(selectable);
        ViewGroup header = (ViewGroup) calendar.getChildAt(0);
        // A month is counted as year times 12 plus month, so paging across a year boundary still
        // changes it by one.
        int month = calendar.displayedYear * 12 + calendar.displayedMonth;
        // The header's third child is Next and its first is Prev: one step forward then two back
        // leaves month - 1.
        header.getChildAt(2).performClick();
        assertEquals(month + 1, calendar.displayedYear * 12 + calendar.displayedMonth);
        header.getChildAt(0).performClick();
        header.getChildAt(0).performClick();
        assertEquals(month - 1, calendar.displayedYear * 12 + calendar.displayedMonth);
        // A day cell from the calendar's grid rows; its date is read before the click.
        CalendarDayView day = (CalendarDayView) ((ViewGroup) calendar.getChildAt(3)).getChildAt(3);
        Calendar date = day.getDate();
        day.performClick();
        assertEquals(date.get(Calendar.DAY_OF_MONTH), calendar.selectedDay);
        assertEquals(date.get(Calendar.MONTH), calendar.selectedMonth);
        assertTrue(day.isSelected());
        // The last cell of the last row belongs to the next month.
        CalendarDayView last = (CalendarDayView) ((ViewGroup) calendar.getChildAt(6)).getChildAt(6);
        assertFalse(last.isInCurrentMonth());
        calendar.restrictToCurrentMonth = true;
        last.performClick();
        // Restricted, the click does nothing: the month stays and no date event is added.
        assertEquals(month - 1, calendar.displayedYear * 12 + calendar.displayedMonth);
        calendar.restrictToCurrentMonth = false;
        last.performClick();
        assertEquals(month, calendar.displayedYear * 12 + calendar.displayedMonth);
        // One event comes from the first day click and one from the unrestricted click on the next
        // month's day.
        assertEquals(List.of(true, true), heard);
    }

    /** A touch event of fingers at (x, 100), (x + 50, 100), ... */
    private static MotionEvent event(long time, int action, int fingers, float x) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + 50 * i;
            coords[i].y = 100;
        }
        // Pointer ids match their indices; there is no meta or button state, precision is 1, and
        // device, edge flags, source and flags are zero.
        return MotionEvent.obtain(time, time, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A tap with one or two fingers, or a swipe of 200 pixels to the right. */
    private static void gesture(View view, int fingers, boolean swipe) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(time, MotionEvent.ACTION_DOWN, 1, 50));
        if (fingers == 2) {
            // The second finger goes down; 1 << 8 puts its pointer index 1 into the action's index
            // bits.
            view.dispatchTouchEvent(event(time + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, 50));
        }
        for (int i = 1; swipe && i <= 5; i++) {
            // Five moves of 40 pixels, to x = 90, 130, 170, 210 and 250, carrying all the fingers.
            view.dispatchTouchEvent(event(time + 10 + 10 * i, MotionEvent.ACTION_MOVE, fingers, 50 + 40 * i));
        }
        if (fingers == 2) {
            view.dispatchTouchEvent(event(time + 70, MotionEvent.ACTION_POINTER_UP | (1 << 8), 2, swipe ? 250 : 50));
        }
        view.dispatchTouchEvent(event(time + 80, MotionEvent.ACTION_UP, 1, swipe ? 250 : 50));
        // The next gesture comes a second later: no double tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Waits for any work the gesture queued.
        AppHarness.waitIdle(600, 5000);
    }

    private GestureSource listen(View view, int fingers) {
        GestureSource source = new GestureSource(view);
        // Records each report as the gesture name and its finger count, for example tap 2.
        source.addGestureListener(fingers, new WidgetGestureListener((from, name, count) -> heard.add(name + " " + count)));
        return source;
    }

    // J29: a two-finger tap and swipe are reported with their finger count.
    @Test
    public void twoFingerGestureIsReportedWithItsFingerCount() throws Exception {
        View pad = show(new View(AppHarness.start("")));
        listen(pad, 2);
        gesture(pad, 2, false);
        gesture(pad, 2, true);
        assertEquals(List.of("tap 2", "swipe 2"), heard);
    }

    // J29's rule: with two fingers asked, a one-finger gesture is not reported; with one asked, it is.
    @Test
    public void gestureOfAnotherFingerCountIsNotReported() throws Exception {
        KonyMain main = AppHarness.start("");
        View pad = show(new View(main));
        listen(pad, 2);
        gesture(pad, 1, false);
        gesture(pad, 1, true);
        assertEquals(List.of(), heard);
        // A second view replaces pad on screen; it asks for one finger, so the same tap is
        // reported there.
        View other = show(new View(main));
        listen(other, 1);
        gesture(other, 1, false);
        assertEquals(List.of("tap 1"), heard);
    }

    // J30: from the script's thread the invoke task calls the widget and the property task reads
    // a property, on the main thread; the dialog task shows its popup.
    @Test
    public void uiThreadTasksInvokeReadAndShow() throws Exception {
        // Everything here runs from the script's thread. The TextView is made and shown on the
        // main thread through post, invoke calls its setText and setTextSize, and getProperty
        // reads text, textSize and whether it is shown.
        KonyMain main = AppHarness.start("var ui = Packages.com.solvavo.api.ui, KonyMain = Packages.com.solvavo.android.KonyMain;\n"
                + "var label = new Packages.android.widget.TextView(KonyMain.getActContext());\n"
                + "var widget = new ui.KonyCustomWidget(label);\n"
                + "KonyMain.post(function () { KonyMain.setCurrentForm('custom', label); });\n"
                + "widget.invoke('setText', ['Hello']);\n widget.invoke('setTextSize', [24]);\n"
                + "alert(widget.getProperty('text') + ' ' + widget.getProperty('textSize') + ' ' + widget.getProperty('shown'));");
        assertEquals("Hello 24 true", shadowOf((android.app.AlertDialog) AppHarness.dialog()).getMessage().toString());
        // The form area's first view is the TextView the script put there, showing the text set
        // through invoke.
        ViewGroup root = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Hello", ((TextView) root.getChildAt(0)).getText().toString());
        // The alert is dismissed first so that the dialog read after the popup is the popup.
        AppHarness.dialog().dismiss();
        new PopupDialog(main, "Popped up").showOnUiThread();
        // showOnUiThread posts the show, so the test waits before reading the dialog.
        AppHarness.waitIdle(200, 5000);
        Dialog popup = AppHarness.dialog();
        assertTrue(popup instanceof PopupDialog);
        View text = ((ViewGroup) popup.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Popped up", ((TextView) text).getText().toString());
    }
}
