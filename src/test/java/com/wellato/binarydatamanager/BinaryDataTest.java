package com.wellato.binarydatamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import com.solvavo.android.AppHarness;
import com.wellato.binary.utility.JobManager;
import com.wellato.binarydatamanager.exception.BinaryDataException;
import com.wellato.binarydatamanager.manager.DownloadTaskUtil;
import com.wellato.binarydatamanager.util.CommonUtils;
import com.wellato.binarydatamanager.util.DatabaseHandler;
import com.wellato.binarydatamanager.util.S3HMACGenerator;
import com.wellato.binarydatamanager.util.SQLiteUtil;
import com.wellato.sdkcommons.Database.KNYDatabaseAPI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import server.EchoServer;

@RunWith(RobolectricTestRunner.class)
public class BinaryDataTest {
    private static final String DB = "j46blobs.db";
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void stop() throws Exception {
        AppHarness.stop();
    }

    private static int errorCode(Callable<?> call) throws Exception {
        try {
            call.call();
        } catch (BinaryDataException e) {
            return e.getErrorCode();
        }
        fail("no BinaryDataException");
        return 0;
    }

    private String state(String id) throws Exception {
        return DownloadTaskUtil.getMetadataForBinaryDownload(context, DB, id).get("state");
    }

    // J46: a download task for a blob record; the app's script hands the job to
    // kony.sync.pollingThread.listner, which downloads the file to the path the code gives; the
    // metadata follows the download, the delete and the clear.
    @Test
    public void downloadTaskDownloadsTheBlobAndKeepsItsMetadata() throws Exception {
        KNYDatabaseAPI db = KNYDatabaseAPI.initializeDatabase(context, DB, null);
        db.executeQueries(Arrays.asList("CREATE TABLE konysyncBLOBSTOREMANAGER (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " tableName TEXT, columnName TEXT, state TEXT, size TEXT, localPath TEXT)",
                "CREATE TABLE photo (id TEXT, blobref_image TEXT)", "INSERT INTO photo VALUES ('p1', NULL)"));
        HashMap<String, String> pk = new HashMap<>();
        pk.put("id", "p1");
        assertEquals(5001, errorCode(() -> DownloadTaskUtil.getFilePathForBinary(context, DB, "photo", "image", pk)));
        String id = DownloadTaskUtil.checkAndCreateDownloadTask(context, DB, "photo", "image", pk);
        assertEquals("101", state(id));

        EchoServer server = new EchoServer(0);
        File file = JobManager.getDownloadFile(context, id);
        file.delete();
        AppHarness.start("kony.sync.pollingThread.listner([{requestType: true, blobid: " + id + ", blobname: 'image', url: "
                + "'http://127.0.0.1:" + server.getPort() + "/blobs/" + id + "', networkTimeout: 5, httpheaders: {'X-Token': 't1'}}]);");
        for (int i = 0; i < 200 && file.length() == 0; i++) {
            Thread.sleep(25);
        }
        server.stop();
        String body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(body, body.startsWith("GET /blobs/" + id + " HTTP/1.1") && body.contains("X-Token: t1"));

        HashMap<String, String> values = new HashMap<>();
        values.put("state", "50");
        values.put("localPath", file.getPath());
        values.put("size", String.valueOf(file.length()));
        assertEquals(1, DownloadTaskUtil.updateBinaryMetadata(context, DB, id, values));
        assertEquals(file.getPath(), DownloadTaskUtil.getFilePathForBinary(context, DB, "photo", "image", pk));
        assertEquals(String.valueOf(file.length()), DownloadTaskUtil.getMetadataForBinaryDownload(context, DB, id).get("TotalBytesDownloaded"));
        assertEquals(5002, errorCode(() -> DownloadTaskUtil.checkAndCreateDownloadTask(context, DB, "photo", "image", pk)));

        HashMap<String, Object> config = new HashMap<>();
        config.put("shouldDeleteBeforeSyncSession", true);
        assertEquals(id, DownloadTaskUtil.checkAndDeleteBinaryObject(context, DB, "photo", "image", pk, config).get("BlobID"));
        assertFalse(file.exists());
        assertEquals("201", state(id));
        // Clearing unlinks the owner's row and removes the metadata row, not the owner's row.
        assertEquals(1, DownloadTaskUtil.clearBinaryMetadata(context, DB, "photo", "image", id));
        assertEquals(0, db.executeSelectQuery("SELECT * FROM konysyncBLOBSTOREMANAGER").size());
        assertEquals("NULL", db.executeSelectQuery("SELECT * FROM photo WHERE id = 'p1'").get(0).get("blobref_image"));
        // An empty where map queries the whole table.
        DatabaseHandler handler = new DatabaseHandler(context, DB, 1);
        try (Cursor all = SQLiteUtil.queryData(handler.getReadableDatabase(), "photo", null, new HashMap<>())) {
            assertEquals(1, all.getCount());
        }
        handler.close();
        pk.put("id", "p9");
        assertEquals(5004, errorCode(() -> DownloadTaskUtil.getFilePathForBinary(context, DB, "photo", "image", pk)));
    }

    private static Field field(String name) throws Exception {
        Field field = S3HMACGenerator.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    // J46: a request without payload signed as in the published Signature V4 example (GET Bucket
    // Lifecycle), with the example's date and query; an upload signs its content type.
    @Test
    @SuppressWarnings("unchecked")
    public void s3SignatureMatchesThePublishedExample() throws Exception {
        HashMap<String, Object> config = new HashMap<>();
        config.put("accessKeyID", "AKIAIOSFODNN7EXAMPLE");
        config.put("secretAccessKey", "wJalrXUtnFEMI/K7MDENG/bPxRfiCYEXAMPLEKEY");
        config.put("regionName", "us-east-1");
        config.put("objectName", "");
        String template = "{\"method\": \"get\", \"AuthParameters\": {\"serviceName\": \"S3\"}, \"Host\": \"examplebucket.s3.amazonaws.com\"}";
        S3HMACGenerator generator = new S3HMACGenerator(config, template, null, S3HMACGenerator.OperationType.DOWNLOAD);
        field("xAmzDate").set(generator, "20130524T000000Z");
        field("currentDate").set(generator, "20130524");
        field("queryParametes").set(generator, new TreeMap<>(java.util.Collections.singletonMap("lifecycle", "")));
        ((TreeMap<String, String>) field("awsHeaders").get(generator)).put("x-amz-date", "20130524T000000Z");
        HashMap<String, String> headers = generator.getRequestHeaders();
        assertEquals("AWS4-HMAC-SHA256 Credential=AKIAIOSFODNN7EXAMPLE/20130524/us-east-1/s3/aws4_request,"
                + "SignedHeaders=host;x-amz-content-sha256;x-amz-date,"
                + "Signature=fea454ca298b7da1c68078a5d1bdbfbbe0d65c699e0f91ac7a200a0136783543", headers.get("Authorization"));
        assertEquals("e3b0c44298fc1c149afbf4c8996fb92427ae41e4649b934ca495991b7852b855", headers.get("X-Amz-Content-Sha256"));

        headers = new S3HMACGenerator(config, template, new byte[]{1}, S3HMACGenerator.OperationType.UPLOAD).getRequestHeaders();
        assertEquals("binary/octet-stream", headers.get("Content-Type"));
        assertTrue(headers.get("Authorization").contains("SignedHeaders=content-type;host;x-amz-content-sha256;x-amz-date,"));
        assertEquals(5009, errorCode(() -> new S3HMACGenerator(config, "no template", null, S3HMACGenerator.OperationType.DOWNLOAD)));
        // The canonical URI is the object's path with each segment URI-encoded, as it is sent.
        config.put("objectName", "photos/my photo~1.jpg");
        assertEquals("/photos/my%20photo~1.jpg", field("canonicalURI").get(new S3HMACGenerator(config, template, null,
                S3HMACGenerator.OperationType.DOWNLOAD)));
    }

    // J46: an endpoint map with a domain and no relativepath is the template error, as a JSON one.
    @Test
    public void endpointWithoutRelativePathIsATemplateError() throws Exception {
        HashMap<String, Object> endpoint = new HashMap<>(), options = new HashMap<>();
        endpoint.put("domain", "http://h");
        assertEquals(10003, errorCode(() -> CommonUtils.getEndPointURL(endpoint, options)));
        endpoint.put("relativepath", "/r");
        assertEquals("http://h/r", CommonUtils.getEndPointURL(endpoint, options));
    }
}
