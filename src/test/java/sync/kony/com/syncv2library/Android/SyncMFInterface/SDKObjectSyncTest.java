/*
 * Drives SDKObjectSync against a local object service server, either from a script that the
 * started app runs or directly from Java. start() must open every test: it clears the event queue,
 * starts the server with a service definition, puts its URL in the objectservice.url system
 * property and only then starts the app. Script tests push strings into the public static events
 * queue, and next() takes them in order. Java tests wrap each asynchronous operation with call(),
 * which waits on Outcome's latch, and read the local state back through get() for records and
 * history() for the History table, both as compact strings.
 */
package sync.kony.com.syncv2library.Android.SyncMFInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.solvavo.android.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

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
    /**
     * Set in start and stopped in the after method.
     */
    private ObjectServiceServer server;

    /**
     * The system property is set before AppHarness.start, so the app already sees the server's URL
     * when it starts and the script runs.
     */
    private void start(String service, String script) throws Exception {
        events.clear();
        server = new ObjectServiceServer(0, service);
        System.setProperty("objectservice.url", server.getUrl());
        AppHarness.start(script);
    }

    @After
    public void stop() throws Exception {
        // The app is stopped before the server, and the property is cleared so that the next test
        // sets its own URL.
        AppHarness.stop();
        server.stop();
        System.clearProperty("objectservice.url");
    }

    /**
     * Waits up to 20 seconds for each event and returns "timeout" instead of null, so a missing
     * event shows up as a readable assertion mismatch.
     */
    private static String next() throws InterruptedException {
        String event = events.poll(20, TimeUnit.SECONDS);
        return event == null ? "timeout" : event;
    }

    /** A callback's outcome: the result, or the error. */
    private static final class Outcome implements SyncCallback {
        final CountDownLatch done = new CountDownLatch(1);
        Object result;
        Object error;

        @Override
        public void onSuccess(Object result) {
            this.result = result;
            done.countDown();
        }

        @Override
        public void onFailure(Object error) {
            this.error = error;
            done.countDown();
        }

        @Override
        public String toString() {
            return error == null ? String.valueOf(result)
                    : "failed " + (error instanceof OfflineObjectsException ? ((OfflineObjectsException) error).getErrorCode() : error);
        }
    }

    /**
     * Runs the operation with a new Outcome as its callback and fails the test if neither callback
     * fires within 20 seconds.
     */
    private static Outcome call(Consumer<SyncCallback> operation) throws InterruptedException {
        Outcome outcome = new Outcome();
        operation.accept(outcome);
        assertTrue(outcome.done.await(20, TimeUnit.SECONDS));
        return outcome;
    }

    /**
     * Reads every record in ascending id order and formats each one as id=value, for example
     * "[1=3.5, 2=2.5]"; a record without the field shows "=null".
     */
    private static String get(SDKObjectSync object, String field) throws InterruptedException {
        List<Object> values = new ArrayList<>();
        for (Object record : (List<?>) call(cb -> object.get(map("orderByMap", map("id", "ASC")), cb)).result) {
            values.add(((Map<?, ?>) record).get("id") + "=" + ((Map<?, ?>) record).get(field));
        }
        return values.toString();
    }

    /**
     * Reads all History rows for the object, with no where condition, as id:changetype:price, for
     * example "2:2:1.0".
     */
    private static String history(String name) throws Exception {
        List<String> changes = new ArrayList<>();
        SDKObject sdkObject = new SDKObject(name);
        for (HashMap<String, Object> change : KSSyncDatabaseHelper.getRecordsInTableByWhereCondition(TableType.History, null, sdkObject.getMetadata())) {
            changes.add(change.get("id") + ":" + change.get("konysyncchangetype") + ":" + change.get("price"));
        }
        return changes.toString();
    }

    /**
     * Keys are cast to String, so a non-string key throws a ClassCastException, and an odd number
     * of arguments throws on the missing value.
     */
    private static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * key(2) gives {primaryKeys={id=2}}, the options form used by updateByPK, deleteByPK and
     * rollback.
     */
    private static Map<String, Object> key(int id) {
        return map("primaryKeys", map("id", id));
    }

    // J44: a script syncs the shop's objects, changes records, uploads them, and downloads a
    // binary field, through SDKObjectSync as the app calls it.
    @Test
    public void scriptSyncsChangesAndDownloadsBinaries() throws Exception {
        // The callbacks chain the work: categories sync first, then products sync with batches of
        // 2, then a burst of operations is issued without waiting for one another, then an upload
        // runs and then a picture downloads. The empty-name check at the end of the script runs
        // synchronously, so its event comes before every callback.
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
        // Only the category result is matched loosely, with a regular expression, and it must
        // report two downloaded records.
        assertTrue(next().matches("categories ok \\{syncStats=.*downloadStats=\\{totalDownloadedRecords=2}.*, status=0}"));
        assertEquals("upload started", next());
        assertEquals("upload completed", next());
        // The server starts with three products, which in batches of 2 make two "inprogress"
        // events between started and completed.
        assertEquals("download started", next());
        assertEquals("download inprogress", next());
        assertEquals("download inprogress", next());
        assertEquals("download completed", next());
        assertEquals("products ok {status=0}", next());
        // The burst's results arrive in the order the operations were issued.
        assertEquals("create ok {id=10}", next());
        // '%tea' matches names ending in "tea", and the projection leaves only the name in each
        // record.
        assertEquals("like ok [{name=Black tea}, {name=Green tea}]", next());
        // The new Chai is included, and Green tea still shows 3.5 because the price update was
        // issued after this read.
        assertEquals("where ok [{price=4.0, name=Chai, id=10, categoryId=1}, {price=3.5, name=Green tea, id=1, categoryId=1}, {price=2.5, name=Black tea, id=2, categoryId=1}]", next());
        assertEquals("update ok 1", next());
        // Changing a primary key is refused with 2303, and updating an id that does not exist is
        // refused with 2301.
        assertEquals("update key failed 2303", next());
        assertEquals("update missing failed 2301", next());
        assertEquals("draft ok {id=11}", next());
        // the category's product, the espresso, goes with it
        assertEquals("delete ok true", next());
        // Only the draft created with markForUpload false is reported as deferred.
        assertEquals("deferred ok [{id=11}]", next());
        assertEquals("upload started", next());
        // The upload reports a single "inprogress" step, unlike the two batches of the download.
        assertEquals("upload inprogress", next());
        assertEquals("upload completed", next());
        assertEquals("upload ok {status=0}", next());
        // The file id joins object, column and key value: Category.picture.1.
        assertEquals("started Category.picture.1", next());
        assertEquals("completed Tea picture", next());
        // Reads the server's own copy of the products, so this checks what the upload actually
        // delivered.
        List<String> names = new ArrayList<>();
        for (JSONObject product : server.getRecords("Product")) {
            names.add(product.getString("name") + " " + product.getDouble("price"));
        }
        // the create, the update and the delete are on the server; the deferred draft is not
        assertEquals("[Black tea 2.5, Chai 4.0, Green tea 3.75]", names.toString());
    }

    // History keeps each change, or one row for all (code 80) without intermediate updates; a
    // rollback puts back the server's values kept in Original and drops the records made here.
    @Test
    public void changesKeepTheirHistoryUntilRolledBack() throws Exception {
        // No script is run; this test calls SDKObjectSync directly from Java.
        start(ObjectServiceServer.SHOP, "");
        SDKObjectSync categories = new SDKObjectSync("Category", "Shop"), products = new SDKObjectSync("Product", "Shop");
        // Categories are synced before products, in the same order as the script test.
        call(cb -> categories.startSync(null, cb, null));
        assertEquals("{status=0}", call(cb -> products.startSync(null, cb, null)).toString());
        // With trackIntermediateUpdates false, the two updates of id 1 collapse into one History
        // row of type 80 holding the last price (4.5), while id 2 keeps a row of type 2 for each
        // update and the create adds a row of type 1.
        HashMap<String, Object> oneRow = map("trackIntermediateUpdates", false, "primaryKeys", map("id", 1));
        call(cb -> products.updateByPK(map("price", 4.0), oneRow, cb));
        call(cb -> products.updateByPK(map("price", 4.5), oneRow, cb));
        call(cb -> products.updateByPK(map("price", 1.0), key(2), cb));
        call(cb -> products.updateByPK(map("price", 1.5), key(2), cb));
        assertEquals("{id=10}", call(cb -> products.create(map("id", 10, "name", "Chai"), null, cb)).toString());
        assertEquals("[1:80:4.5, 2:2:1.0, 2:2:1.5, 10:1:null]", history("Product"));
        // Rolling back id 2 restores the server's 2.5 and leaves id 1's change and the new record
        // 10 in place.
        assertEquals("true", call(cb -> products.rollback(key(2), cb)).toString());
        assertEquals("[1=4.5, 2=2.5, 3=2.0, 10=null]", get(products, "price"));
        // A null options map rolls back everything: id 1 returns to 3.5, record 10 disappears and
        // History is left empty.
        call(cb -> products.rollback(null, cb));
        assertEquals("[1=3.5, 2=2.5, 3=2.0]", get(products, "price"));
        assertEquals("[]", history("Product"));
    }

    // Without cascade a category with products can't be deleted; a product needs its category.
    // A delete is kept in History with the delete's change type.
    @Test
    public void relationsGuardParentsAndChildren() throws Exception {
        // The service definition is edited as text so that the relation no longer cascades.
        start(ObjectServiceServer.SHOP.replace("\"cascade\": true", "\"cascade\": false"), "");
        SDKObjectSync categories = new SDKObjectSync("Category", "Shop"), products = new SDKObjectSync("Product", "Shop");
        call(cb -> categories.startSync(null, cb, null));
        call(cb -> products.startSync(null, cb, null));
        // All three refusals share code 2302: deleting a category that still has products,
        // creating a product for the missing category 5, and moving product 3 to it.
        assertEquals("failed 2302", call(cb -> categories.deleteByPK(key(2), cb)).toString());
        assertEquals("failed 2302", call(cb -> products.create(map("id", 9, "name", "Mocha", "categoryId", 5), null, cb)).toString());
        assertEquals("failed 2302", call(cb -> products.updateByPK(map("categoryId", 5), key(3), cb)).toString());
        // Once product 3, the only product left under category 2, is deleted, the category can be
        // deleted too; the product's delete is kept in History with type 3 and its last price,
        // 2.0.
        assertEquals("true", call(cb -> products.deleteByPK(key(3), cb)).toString());
        assertEquals("true", call(cb -> categories.deleteByPK(key(2), cb)).toString());
        assertEquals("[3:3:2.0]", history("Product"));
        assertEquals("[1=Tea]", get(categories, "name"));
    }

    // A deferred change goes up only once marked for upload; the service's refusal comes back
    // with its errors; a download takes the service's changes but keeps records changed here.
    @Test
    public void syncUploadsMarkedChangesAndKeepsLocalOnes() throws Exception {
        start(ObjectServiceServer.SHOP, "");
        SDKObjectSync categories = new SDKObjectSync("Category", "Shop"), products = new SDKObjectSync("Product", "Shop");
        call(cb -> categories.startSync(null, cb, null));
        call(cb -> products.startSync(null, cb, null));
        // The record is created with markForUpload false, and the update after it is refused with
        // 2314.
        call(cb -> products.create(map("id", 10, "name", "Chai"), map("markForUpload", false), cb));
        assertEquals("failed 2314", call(cb -> products.updateByPK(map("price", 5.0), key(10), cb)).toString());
        // The upload leaves the server at three products because the deferred record is skipped.
        call(cb -> products.startSync(map("syncType", "uploadOnly"), cb, null));
        assertEquals(3, server.getRecords("Product").size());
        // After markForUpload, the next upload delivers record 10, which makes four products on
        // the server.
        assertEquals("true", call(cb -> products.markForUpload(key(10), cb)).toString());
        call(cb -> products.startSync(map("syncType", "uploadOnly"), cb, null));
        assertEquals(4, server.getRecords("Product").size());

        // A second client posts straight to the server: it deletes product 3 and sets prices 5 for
        // id 1 and 7 for id 2.
        HttpURLConnection otherDevice = (HttpURLConnection) new URL(server.getUrl() + "/Shop/Product").openConnection();
        otherDevice.setDoOutput(true);
        otherDevice.getOutputStream().write(("{\"records\": [{\"action\": \"delete\", \"data\": {\"id\": 3}},"
                + " {\"action\": \"update\", \"data\": {\"id\": 1, \"price\": 5}}, {\"action\": \"update\", \"data\": {\"id\": 2, \"price\": 7}}]}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, otherDevice.getResponseCode());
        // Changing id 2 locally makes it a record that a later download must keep.
        call(cb -> products.updateByPK(map("price", 9.0), key(2), cb));
        Outcome cancelled = new Outcome();
        synchronized (server) { // the service answers once this block ends
            // The download starts while this thread holds the server's monitor, so cancelSync runs
            // before the service can answer and reports status true.
            products.startSync(map("syncType", "downloadOnly"), cancelled, null);
            assertEquals("{status=true}", call(products::cancelSync).toString());
        }
        // The cancelled sync then fails with 2478 and leaves the local prices as they were.
        assertTrue(cancelled.done.await(20, TimeUnit.SECONDS));
        assertEquals("failed 2478", cancelled.toString());
        assertEquals("[1=3.5, 2=9.0, 3=2.0, 10=null]", get(products, "price"));
        // A full download applies id 1's new price and removes id 3, but keeps the local 9.0 for
        // id 2 and the local record 10.
        call(cb -> products.startSync(map("syncType", "downloadOnly"), cb, null));
        assertEquals("[1=5.0, 2=9.0, 10=null]", get(products, "price"));

        // The untracked delete followed by a new create of id 1 uploads as a create of a record
        // the server already has; the service answers 409, which comes back in the sync errors
        // under code 2473.
        call(cb -> products.deleteByPK(map("primaryKeys", map("id", 1), "trackChanges", false), cb));
        call(cb -> products.create(map("id", 1, "name", "Green tea", "categoryId", 1), null, cb));
        OfflineObjectsException refused = (OfflineObjectsException) call(cb -> products.startSync(map("syncType", "uploadOnly"), cb, null)).error;
        assertEquals(2473, refused.getErrorCode());
        assertEquals(409, refused.getSyncErrors().get("opstatus"));
    }

    @Test
    public void wrongInputGivesItsErrorCode() throws Exception {
        start(ObjectServiceServer.SHOP, "");
        SDKObjectSync products = new SDKObjectSync("Product", "Shop");
        // Each call makes one input mistake: a non-numeric id (2311), an unknown column (2310), a
        // missing primary key (2308), or options that pair trackChanges false with markForUpload
        // false, or primaryKeys with likeCondition (both 2313).
        assertEquals("failed 2311", call(cb -> products.create(map("id", "x"), null, cb)).toString());
        assertEquals("failed 2310", call(cb -> products.create(map("id", 9, "colour", "red"), null, cb)).toString());
        assertEquals("failed 2308", call(cb -> products.create(map("name", "Mocha"), null, cb)).toString());
        assertEquals("failed 2313", call(cb -> products.create(map("id", 9), map("trackChanges", false, "markForUpload", false), cb)).toString());
        assertEquals("failed 2313", call(cb -> products.get(map("primaryKeys", map("id", 1), "likeCondition", map("name", "G%")), cb)).toString());
        // An empty primaryKeys map gives 2305, a null id in an update gives 2303, an unknown
        // syncType gives 2477, and a binary status request for the plain column name gives 2560.
        assertEquals("failed 2305", call(cb -> products.deleteByPK(map("primaryKeys", map()), cb)).toString());
        assertEquals("failed 2303", call(cb -> products.updateByPK(map("id", null), key(1), cb)).toString());
        assertEquals("failed 2477", call(cb -> products.startSync(map("syncType", "sideways"), cb, null)).toString());
        assertEquals("failed 2560", call(cb -> products.getBinaryStatus(map("columnName", "name", "primaryKeys", map("id", 1)), cb)).toString());
        // With no sync running, cancelSync fails with status false.
        assertEquals("failed {status=false}", call(products::cancelSync).toString());
        // An object name that the Shop service does not define fails in the constructor with 2406.
        try {
            new SDKObjectSync("Order", "Shop");
            fail();
        } catch (OfflineObjectsException e) {
            assertEquals(2406, e.getErrorCode());
        }
    }
}
