/*
 * Runs scripts that build forms and widgets through the kony API, then checks both the script's
 * view (the alert text) and the native views on KonyMain's screen. Forms and FlexContainers appear
 * as ScrollViews holding their widget views, which screen and widgets reach into. Later steps run
 * through step, which calls the script's uncaught-exception handler with a name so the script can
 * act after the first checks. Each test starts its own app and stops it afterwards.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.solvavo.android.AppHarness;
import com.solvavo.android.KonyMain;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    private static String message() {
        return shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString();
    }

    /** KonyMain's form area. */
    private static ViewGroup screen(KonyMain main) {
        // The content view's first child is the form area, and the form area's first child is the
        // current form.
        return (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The widgets' views of a form or a FlexContainer. */
    private static ViewGroup widgets(View container) {
        // Each container's single child holds its widget views in order.
        return (ViewGroup) ((ScrollView) container).getChildAt(0);
    }

    private static String text(View view) {
        return ((EditText) view).getText().toString();
    }

    /** Runs the script's step(name) as a script function called from native code. */
    private static void step(String name) {
        // The handler runs on the VM thread, so waitIdle lets its work and any UI changes finish
        // before the checks.
        KonyMain.getUncaughtExceptionHandler().execute(new Object[]{name});
        AppHarness.waitIdle(300, 20000);
    }

    // J17 and J4: showForm puts the form's widgets on screen, alert(widget) shows its properties,
    // destroyForm takes the form away.
    @Test
    public void formShowsAndIsDestroyed() throws Exception {
        KonyMain main = AppHarness.start("var form = new kony.ui.Form({id: 'frmHome'});\n"
                + "form.add(new textbox2({id: 'name', text: 'Ada'}));\n"
                + "_kony.mvc.showForm(form);\n"
                + "var shown = kony.application.getCurrentForm().id;\n"
                + "kony.lang.setUncaughtExceptionHandler(function () {\n"
                + "  _kony.mvc.destroyForm(form); alert(shown + ' ' + kony.application.getCurrentForm()); });\n"
                + "alert(form.widgets()[0]);");
        assertEquals("frmHome", KonyMain.getCurrentFormId());
        assertEquals("Ada", text(widgets(screen(main).getChildAt(0)).getChildAt(0)));
        // Either property order is accepted; the message is also passed as the assertion text, so
        // a mismatch shows what appeared.
        assertTrue(message(), message().matches("TextBox \\{(id=name, text=Ada|text=Ada, id=name)}"));
        step("destroy");
        assertNull(KonyMain.getCurrentFormId());
        // shown was read before the destroy; after it the current form is undefined.
        assertEquals("frmHome undefined", message());
        // Destroying removes the form's view, which leaves the form area empty.
        assertEquals(0, screen(main).getChildCount());
    }

    // J18: the container's widgets change as the script says, and it scrolls.
    @Test
    public void flexContainerHoldsAndScrollsWidgets() throws Exception {
        // Trace of flex: add gives a, b; addat(c, 0) gives c, a, b; remove(a) gives c, b; addAll
        // gives c, b, e, d; removeat(1) takes b; replaceat(g, 0) replaces c, leaving g, e, d with
        // b removed and c replaced.
        KonyMain main = AppHarness.start("function box(id) { return new textbox2({id: id, text: id, height: 50}); }\n"
                + "var form = new kony.ui.Form({id: 'f'}), flex = new FlexContainer({height: '60dp'});\n"
                + "var hidden = new FlexContainer({}), cleared = new FlexContainer({});\n"
                + "hidden.add(box('h'));\n cleared.add([box('x'), box('y')]);\n"
                + "form.add(flex, hidden, cleared);\n _kony.mvc.showForm(form);\n"
                + "var a = box('a'), b = box('b'), c = box('c'), d = box('d'), e = box('e');\n"
                + "flex.add(a, b);\n flex.addat(c, 0);\n flex.remove(a);\n flex.addAll([e, d]);\n"
                + "var removed = flex.removeat(1), replaced = flex.replaceat(box('g'), 0);\n"
                + "hidden.setvisibility(false);\n cleared.removeAll();\n flex.scrollToEnd();\n"
                + "kony.lang.setUncaughtExceptionHandler(function (n) {\n"
                + "  if (n == 'offset') flex.setContentOffset({x: 0, y: 30}); else flex.scrollToWidget(e); });\n"
                + "alert(flex.widgets().map(function (w) { return w.id; }).join() + ' ' + removed.id + replaced.id\n"
                + "  + ' ' + cleared.widgets().length + ' ' + (flex.widgets()[2] === d));");
        // The cleared container holds 0 widgets, and d sits at index 2 as the same object.
        assertEquals("g,e,d bc 0 true", message());
        ViewGroup form = widgets(screen(main).getChildAt(0));
        ScrollView flex = (ScrollView) form.getChildAt(0);
        ViewGroup boxes = widgets(flex);
        assertEquals("g e d", text(boxes.getChildAt(0)) + " " + text(boxes.getChildAt(1)) + " " + text(boxes.getChildAt(2)));
        float dp = main.getResources().getDisplayMetrics().density;
        // The height '60dp' is turned into pixels: 60 times the density, rounded.
        assertEquals(Math.round(60 * dp), flex.getHeight());
        // scrollToEnd leaves the scroll at the content's height less the viewport's height.
        assertEquals(boxes.getHeight() - flex.getHeight(), flex.getScrollY());
        // setvisibility(false) hides the container as GONE, so it takes no space.
        assertEquals(View.GONE, form.getChildAt(1).getVisibility());
        assertEquals(0, widgets(form.getChildAt(2)).getChildCount());
        step("offset");
        // The offset's y of 30 is taken in dp, like the height.
        assertEquals(Math.round(30 * dp), flex.getScrollY());
        step("widget");
        // scrollToWidget(e) brings e, the second box, to the top of the view.
        assertEquals(boxes.getChildAt(1).getTop(), flex.getScrollY());
    }

    // J19: setSelection then getSelection; a missing, a non-number or an out of range position
    // raises 11001.
    @Test
    public void textBoxSelection() throws Exception {
        // The three bad calls pass no arguments, 'x' as a position, and 50, past the 11 characters
        // of the text; each one is caught and its code kept.
        KonyMain main = AppHarness.start("var form = new kony.ui.Form({}), tb = new textbox2({text: 'hello world'});\n"
                + "form.add(tb);\n _kony.mvc.showForm(form);\n"
                + "tb.setSelection(2, 5);\n var s = tb.getSelection(), codes = [];\n"
                + "[[], ['x', 3], [2, 50]].forEach(function (a) {\n"
                + "  try { tb.setSelection.apply(tb, a); } catch (e) { codes.push(e.code); } });\n"
                + "alert(s.startIndex + ' ' + s.endIndex + ' ' + codes.join());");
        assertEquals("2 5 11001,11001,11001", message());
        EditText edit = (EditText) widgets(screen(main).getChildAt(0)).getChildAt(0);
        // The rejected calls left the earlier selection, 2 to 5, on the EditText.
        assertEquals(2, edit.getSelectionStart());
        assertEquals(5, edit.getSelectionEnd());
    }

    // J20: the container view is the widget's view on the form, and the script can hand it on.
    @Test
    public void nativeContainerGivesItsView() throws Exception {
        KonyMain main = AppHarness.start("var form = new kony.ui.Form({}), nc = new kony.ui.NativeContainer({});\n"
                + "form.add(nc);\n _kony.mvc.showForm(form);\n"
                + "var view = nc.getContainerView();\n form.kept = view;\n"
                + "alert(view + ' ' + (form.kept === view) + ' ' + (nc.getContainerView() === view));");
        // The view prints as a FrameLayout and stays the same object across calls and when kept on
        // the form.
        assertEquals("[object FrameLayout] true true", message());
        assertTrue(widgets(screen(main).getChildAt(0)).getChildAt(0) instanceof FrameLayout);
    }

    // J21: pages, history, reload and scripts reach the web view; loadData's argument errors.
    @Test
    public void webWidgetLoadsPagesAndKeepsHistory() throws Exception {
        // History in this run comes from ShadowHistoryWebView, which adds an entry for each load.
        KonyMain main = AppHarness.start("var form = new kony.ui.Form({}), web = new kony.ui.CordovaWebWidget({});\n"
                + "form.add(web);\n _kony.mvc.showForm(form);\n var out = [];\n"
                + "function state() { out.push(web.canGoBack() + '/' + web.canGoForward()); }\n"
                + "web.loadData('<h1>one</h1>', {baseURL: 'file:///one.html'}); state();\n"
                + "web.loadData('<h1>two</h1>', {baseURL: 'file:///two.html'}); state();\n"
                + "web.goBack(); state();\n web.goForward(); state();\n"
                + "web.reload();\n web.evaluateJavaScript('document.title');\n"
                + "web.clearHistory(); state();\n"
                + "[[], [42], ['<p/>', 'x']].forEach(function (a) {\n"
                + "  try { web.loadData.apply(web, a); } catch (e) { out.push(e.code); } });\n"
                + "alert(out.join());");
        // The pairs are back/forward after page one, page two, goBack, goForward and clearHistory.
        // Then come the codes of loadData with no arguments (101), a number (100) and a string as
        // its second argument (100).
        assertEquals("false/false,true/false,false/true,true/false,false/false,101,100,100", message());
        ShadowWebView web = shadowOf((WebView) widgets(screen(main).getChildAt(0)).getChildAt(0));
        // The last data loaded is page two; the rejected loadData calls never reached the web
        // view.
        assertEquals("<h1>two</h1>", web.getLastLoadDataWithBaseURL().data);
        assertEquals(1, web.getReloadInvocations());
        assertEquals("document.title", web.getLastEvaluatedJavascript());
    }
}
