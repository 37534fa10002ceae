/*
 * Runs the aliyunOSS module through ExampleHost against a local OssServer that keeps the objects
 * of one bucket in a temporary folder and knows one key pair. Tests check the callbacks of init,
 * upload, download and delete together with the files on both sides, including the error shape
 * when the service refuses a request.
 */
package com.dorrobex.aliyunoss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorrobex.example.ExampleHost;

import ossserver.OssServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AliyunOSSTest {

    /**
     * Nine bytes, the contentLength the download reports.
     */
    private static final byte[] CONTENT = "hello oss".getBytes(StandardCharsets.UTF_8);
    /**
     * Left without its closing brace so each call can add its own params and close it.
     */
    private static final String OBJECT = "{\"bucketName\":\"test-bucket\",\"objectKey\":\"dir/a.txt\"";

    private File folder;
    private OssServer server;
    private ExampleHost host;

    @Before
    public void startServerAndApp() throws Exception {
        folder = Files.createTempDirectory("oss").toFile();
        // The server accepts key ak with secret sk, the pair the first test inits with; port()
        // gives the port it listens on, used for the proxy and the sign URL.
        server = new OssServer(0, folder, "test-bucket", "ak", "sk").start();
        // The endpoint's name does not resolve: requests go to the stand-in as the proxy (README).
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // An empty widget config is enough here.
        host = new ExampleHost().start(new ByteArrayInputStream("<widget/>".getBytes(StandardCharsets.UTF_8)));
        Files.write(new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.txt").toPath(), CONTENT);
    }

    @After
    public void stopServer() throws Exception {
        // System properties are global, so they are cleared for later tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.close();
    }

    /**
     * Every init uses the same endpoint; params is the credentials part, without braces.
     */
    private String init(String params) throws Exception {
        return String.join("\n", host.run("aliyunOSS.initOSSClient {\"endpoint\":\"http://oss.example.test\"," + params + "}"));
    }

    /**
     * The final callback holds the result; progress callbacks come before it.
     */
    private String last(List<String> callbacks) {
        return callbacks.get(callbacks.size() - 1);
    }

    @Test
    public void keyPairUploadDownloadAndDelete() throws Exception {
        assertEquals("aliyunOSS.initOSSClient ret={\"status\":true} err=null delete=true",
                init("\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\""));
        List<String> upload = host.run("aliyunOSS.upload " + OBJECT + ",\"file\":\"cache://a.txt\"}");
        // A progress callback of 100 comes before the complete one.
        assertTrue(upload.contains("aliyunOSS.upload ret={\"progress\":100} err=null delete=false"));
        // requestId is 24 uppercase hex characters; the etag is fixed because the content is.
        assertTrue(last(upload).matches("aliyunOSS.upload ret=\\{\"oper\":\"complete\",\"requestId\":\"[0-9A-F]{24}\","
                + "\"etag\":\"337B33C02F89493026843983FF272A30\"} err=null delete=false"));
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(folder, "dir/a.txt").toPath()));

        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "b.txt");
        // The process param goes with the request; the saved file still equals CONTENT byte for
        // byte.
        List<String> download = host.run("aliyunOSS.download " + OBJECT
                + ",\"saveFileName\":\"fs://b.txt\",\"process\":\"image/resize,w_100\"}");
        // The path comes back with each slash escaped as \/.
        assertEquals("aliyunOSS.download ret={\"oper\":\"complete\",\"path\":\"" + saved.getPath().replace("/", "\\/")
                + "\",\"contentLength\":9} err=null delete=false", last(download));
        assertArrayEquals(CONTENT, Files.readAllBytes(saved.toPath()));

        assertEquals(List.of("aliyunOSS.deleteObject ret={\"status\":true} err=null delete=true"),
                host.run("aliyunOSS.deleteObject " + OBJECT + "}"));
        assertFalse(new File(folder, "dir/a.txt").exists());
    }

    @Test
    public void signingServerSignsTheRequests() throws Exception {
        // Without keys, the same local server's /sign URL signs the requests, and the upload still
        // lands in the folder.
        init("\"serverUrl\":\"http://127.0.0.1:" + server.port() + "/sign\"");
        List<String> upload = host.run("aliyunOSS.upload " + OBJECT + ",\"file\":\"cache://a.txt\"}");
        assertTrue(last(upload), last(upload).contains("\"oper\":\"complete\""));
        assertArrayEquals(CONTENT, Files.readAllBytes(new File(folder, "dir/a.txt").toPath()));
    }

    @Test
    public void serviceErrorsAreReported() throws Exception {
        // A wrong secret: the error arrives as err with ret null and holds code, msg, requestId
        // and hostId, which is the endpoint's host.
        init("\"accessKeyId\":\"ak\",\"accessKeySecret\":\"wrong\"");
        assertTrue(last(host.run("aliyunOSS.upload " + OBJECT + ",\"file\":\"cache://a.txt\"}")).matches(
                "aliyunOSS.upload ret=null err=\\{\"code\":\"SignatureDoesNotMatch\",\"msg\":\".*\","
                        + "\"requestId\":\"[0-9A-F]{24}\",\"hostId\":\"oss.example.test\"} delete=false"));
        init("\"accessKeyId\":\"ak\",\"accessKeySecret\":\"sk\"");
        // The object was never stored in this test's new folder, so the download fails with
        // NoSuchKey.
        assertTrue(last(host.run("aliyunOSS.download " + OBJECT + ",\"saveFileName\":\"fs://b.txt\"}"))
                .contains("err={\"code\":\"NoSuchKey\""));
        // An empty objectKey brings no callback within the wait.
        assertEquals(List.of(), host.run("aliyunOSS.deleteObject {\"bucketName\":\"test-bucket\",\"objectKey\":\"\"}"));
    }
}
