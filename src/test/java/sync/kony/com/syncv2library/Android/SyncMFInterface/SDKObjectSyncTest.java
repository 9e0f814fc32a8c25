package sync.kony.com.syncv2library.Android.SyncMFInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import server.ObjectServiceServer;
import sync.kony.com.syncv2library.Android.Constants.TableType;
import sync.kony.com.syncv2library.Android.Database.KSSyncDatabaseHelper;
import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.SDKObject;

/** Offline objects inside the started app, against the object service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SDKObjectSyncTest {
    /** What the test scripts report, in order. */
    public static final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private ObjectServiceServer server;

    private void start(String service, String script) throws Exception {
        events.clear();
        server = new ObjectServiceServer(0, service);
        System.setProperty("objectservice.url", server.getUrl());
        AppHarness.start(script);
    }

    @After
    public void stop() throws Exception {
        AppHarness.stop();
        server.stop();
        System.clearProperty("objectservice.url");
    }

    private static String next() throws InterruptedException {
        String event = events.poll(20, TimeUnit.SECONDS);
        return event == null ? "timeout" : event;
    }

    /** A callback that reports "label ok result" or "label failed code". */
    private static SyncCallback report(String label) {
        return new SyncCallback() {
            @Override
            public void onSuccess(Object result) {
                events.add(label + " ok " + result);
            }

            @Override
            public void onFailure(Object error) {
                events.add(label + " failed " + (error instanceof OfflineObjectsException ? ((OfflineObjectsException) error).getErrorCode() : error));
            }
        };
    }

    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> key(int id) {
        return map("primaryKeys", map("id", id));
    }

    // J44: a script syncs the shop's objects, changes records, uploads them, and downloads a
    // binary field, through SDKObjectSync as the app calls it.
    @Test
    public void scriptSyncsChangesAndDownloadsBinaries() throws Exception {
        start(ObjectServiceServer.SHOP, "var S = Packages.sync.kony.com.syncv2library.Android.SyncMFInterface;\n"
                + "var events = Packages.sync.kony.com.syncv2library.Android.SyncMFInterface.SDKObjectSyncTest.events;\n"
                + "function cb(label, then) { return new S.SyncCallback({onSuccess: function (r) { events.add(label + ' ok ' + r); if (then) then(); },\n"
                + "  onFailure: function (e) { events.add(label + ' failed ' + e.getErrorCode()); }}); }\n"
                + "var progress = new S.SyncProgressCallback({onProgress: function (p) { events.add(p.get('phase') + ' ' + p.get('state')); }});\n"
                + "var products = new S.SDKObjectSync('Product', 'Shop'), categories = new S.SDKObjectSync('Category', 'Shop');\n"
                + "categories.startSync({getSyncStats: false}, cb('categories', function () { products.startSync({downloadBatchSize: 2}, cb('products', function () {\n"
                + "  products.create(new java.util.HashMap({id: 10, name: 'Chai', price: 4, categoryId: 1}), {}, cb('create'));\n"
                + "  products.get({likeCondition: {name: '%tea'}, projectionColumns: ['name'], orderByMap: [{name: 'ASC'}]}, cb('like'));\n"
                + "  products.get({whereCondition: {categoryId: 1}, orderByMap: {price: 'DESC'}}, cb('where'));\n"
                + "  products.updateByPK(new java.util.HashMap({price: 3.75}), {primaryKeys: {id: 1}}, cb('update'));\n"
                + "  products.updateByPK(new java.util.HashMap({id: 5}), {primaryKeys: {id: 1}}, cb('update key'));\n"
                + "  products.updateByPK(new java.util.HashMap({price: 1}), {primaryKeys: {id: 9}}, cb('update missing'));\n"
                + "  products.create(new java.util.HashMap({id: 11, name: 'Draft', categoryId: 1}), {markForUpload: false}, cb('draft'));\n"
                + "  categories.deleteByPK({primaryKeys: {id: 2}}, cb('delete'));\n"
                + "  products.getUploadDeferredRecordKeys(cb('deferred'));\n"
                + "  products.startSync({syncType: 'uploadOnly'}, cb('upload', function () {\n"
                + "    categories.getBinary({columnName: 'picture', primaryKeys: {id: 1}}, new S.BinaryDownloadCallback({\n"
                + "      onFileDownloadStarted: function (m) { events.add('started ' + m.get('fileId')); },\n"
                + "      onFileDownloadCompleted: function (m) { events.add('completed ' + new java.lang.String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(m.get('filePath'))))); },\n"
                + "      onDownloadFailure: function (e) { events.add('binary failed ' + e.getErrorCode()); }}));\n"
                + "  }), progress);\n"
                + "}), progress); }), null);\n"
                + "try { new S.SDKObjectSync('', 'Shop'); } catch (e) { events.add('empty name ' + e.javaException.getErrorCode()); }\n");
        assertEquals("empty name 2400", next());
        assertTrue(next().matches("categories ok \\{syncStats=.*downloadStats=\\{totalDownloadedRecords=2}.*, status=0}"));
        assertEquals("upload started", next());
        assertEquals("upload completed", next());
        assertEquals("download started", next());
        assertEquals("download inprogress", next());
        assertEquals("download inprogress", next());
        assertEquals("download completed", next());
        assertEquals("products ok {status=0}", next());
        assertEquals("create ok {id=10}", next());
        assertEquals("like ok [{name=Black tea}, {name=Green tea}]", next());
        assertEquals("where ok [{price=4.0, name=Chai, id=10, categoryId=1}, {price=3.5, name=Green tea, id=1, categoryId=1}, {price=2.5, name=Black tea, id=2, categoryId=1}]", next());
        assertEquals("update ok 1", next());
        assertEquals("update key failed 2303", next());
        assertEquals("update missing failed 2301", next());
        assertEquals("draft ok {id=11}", next());
        // the category's product, the espresso, goes with it
        assertEquals("delete ok true", next());
        assertEquals("deferred ok [{id=11}]", next());
        assertEquals("upload started", next());
        assertEquals("upload inprogress", next());
        assertEquals("upload completed", next());
        assertEquals("upload ok {status=0}", next());
        assertEquals("started Category.picture.1", next());
        assertEquals("completed Tea picture", next());
        List<String> names = new ArrayList<>();
        for (JSONObject product : server.getRecords("Product")) {
            names.add(product.getString("name") + " " + product.getDouble("price"));
        }
        // the create, the update and the delete are on the server; the deferred draft is not
        assertEquals("[Black tea 2.5, Chai 4.0, Green tea 3.75]", names.toString());
    }
}
