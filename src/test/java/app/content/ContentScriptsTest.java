package app.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.solvavo.android.AppHarness;
import com.solvavo.vmintf.KonyJSVM;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** kony.io.File, kony.image and content sources, through the started app's VM. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContentScriptsTest {
    @Rule
    public final TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    /** Runs the script with dir set to the temp folder's path; gives what it alerts. */
    private String run(String script) throws Exception {
        AppHarness.start("var dir = '" + tmp.getRoot().getAbsolutePath() + "';\n" + script);
        return shadowOf((AlertDialog) AppHarness.dialog()).getMessage().toString();
    }

    // J9: a directory and files made, written, read, copied, moved, renamed, listed and removed.
    @Test
    public void fileApiWorksOnRealFiles() throws Exception {
        String shown = run("var out = []; var d = new kony.io.File(dir + '/d'); d.createDirectory();\n"
                + "var f = new kony.io.File(dir + '/d/a.txt'); f.createFile(); f.write('one'); f.write(' two', true);\n"
                + "out.push(f.read().text);\n"
                + "new kony.io.File(dir + '/d/sub').createDirectory();\n"
                + "var c = f.copyTo(dir + '/d/sub', 'b.txt'); out.push(c.name + ' ' + c.read().text);\n"
                + "var m = c.moveTo(dir + '/d', 'c.txt'); out.push(m.fullPath === dir + '/d/c.txt');\n"
                + "out.push(m.rename('e.txt') + ' ' + m.name);\n"
                + "var l = d.getFilesList(), names = [];\n"
                + "for (var i = 0; i < l.length; i++) names.push(l[i].name + ':' + l[i].isFile() + l[i].isDirectory());\n"
                + "out.push(l.length + ' ' + names.sort());\n"
                + "d.remove(); out.push(d.exists()); d.remove(true); out.push(d.exists() + ' ' + f.exists());\n"
                + "alert(out.join('|'));");
        assertEquals("one two|b.txt one two|true|true e.txt|3 a.txt:truefalse,e.txt:truefalse,sub:falsetrue|true|false false",
                shown);
        assertFalse(new File(tmp.getRoot(), "d").exists());
    }

    // J10: an image from the raw bytes of a PNG file: size, crop, scale, JPEG bytes, the gallery.
    @Test
    public void imageFromPngBytesIsCroppedScaledAndCompressed() throws Exception {
        Bitmap png = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        png.eraseColor(Color.RED);
        png.setPixel(30, 20, Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "in.png"))) {
            png.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String shown = run("var img = kony.image.createImage(new kony.io.File(dir + '/in.png').read());\n"
                + "var out = [img.getImageWidth(), img.getImageHeight()];\n"
                + "img.cropToRect([30, 20, 1, 1]); img.scale(4); out.push(img.getImageWidth(), img.getImageHeight());\n"
                + "new kony.io.File(dir + '/crop.png').write(img.getImageAsRawBytes());\n"
                + "img.compress(0.5); new kony.io.File(dir + '/out.jpg').write(img.getImageAsRawBytes());\n"
                + "img.writeToMediaGallery(function (uri) { out.push(uri.indexOf('content://media/') === 0); });\n"
                + "alert(out.join(' '));");
        assertEquals("40 30 4 4 true", shown);
        Bitmap crop = BitmapFactory.decodeFile(new File(tmp.getRoot(), "crop.png").getPath());
        assertEquals(Color.BLUE, crop.getPixel(3, 3));
        byte[] jpeg = Files.readAllBytes(new File(tmp.getRoot(), "out.jpg").toPath());
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, new byte[]{jpeg[0], jpeg[1]});
    }

    // J11: content sources over a file, bytes (kony.types.RawBytes), a URI and a stream.
    @Test
    public void contentSourcesGiveTextAndStreams() throws Exception {
        run("alert('');");
        File text = tmp.newFile("a.json");
        Files.write(text.toPath(), "{\"a\":\n1}".getBytes(StandardCharsets.UTF_8));
        ContentSource file = (ContentSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{text});
        assertEquals("{\"a\":\n1}", file.getTable("text"));
        assertEquals(text.getAbsolutePath(), file.getLocation());
        ContentSource bytes = (ContentSource) KonyJSVM.createJSObject("kony.types.RawBytes", new Object[]{new byte[]{1, 2}});
        assertArrayEquals(new byte[]{1, 2}, bytes.getInputStream().readAllBytes());
        assertNull(bytes.getTable("text"));
        ContentSource uri = new ContentSource(Uri.fromFile(text), 0);
        assertEquals(8, uri.getInputStream().readAllBytes().length);
        ContentSource stream = new ContentSource(new ByteArrayInputStream("x\ny".getBytes(StandardCharsets.UTF_8)), 0);
        assertEquals("x\ny", stream.readStreamText());
    }

    // A file's text is its whole text, line ends kept, and its type comes from the extension
    // after the last dot.
    @Test
    public void fileTextIsWholeAndTypedByItsLastExtension() throws Exception {
        String shown = run("var out = [];\n"
                + "['notes.v2.txt', 'notes.txt.gz'].forEach(function (name) {\n"
                + "  var f = new kony.io.File(dir + '/' + name); f.write('line one\\nline two\\n');\n"
                + "  out.push(JSON.stringify(f.read().text) + ''); });\n"
                + "alert(out.join(' '));");
        assertEquals("\"line one\\nline two\\n\" undefined", shown);
    }

    // The errors that the libraries raise for a missing file object and for bad image sources.
    @Test
    public void badArgumentsRaiseTheCodesErrors() throws Exception {
        String shown = run("var out = [];\n"
                + "function t(f) { try { f(); out.push('none'); } catch (e) { out.push(e.code); } }\n"
                + "t(function () { kony.io.File.prototype.read.call(null); });\n"
                + "t(function () { kony.image.createImage(); });\n"
                + "t(function () { kony.image.createImage(42); });\n"
                + "new kony.io.File(dir + '/x.txt').write('no image');\n"
                + "t(function () { kony.image.createImage(new kony.io.File(dir + '/x.txt').read()); });\n"
                + "alert(out.join(' ') + ' ' + new kony.io.File(dir + '/none.txt').read());");
        assertEquals("100 100 101 101 undefined", shown);
    }
}
