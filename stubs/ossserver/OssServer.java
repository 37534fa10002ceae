// Stand-in for Alibaba Cloud's OSS service (an outside server that can't be had here) and for the
// app's signing server, on 127.0.0.1: one bucket whose objects are files in a folder. PUT, GET and
// DELETE of an object, each signed "OSS accessKeyId:signature" (HMAC-SHA1 of the request with its
// key pair), and POST /sign, which signs the string it is sent. Image processing (x-oss-process) is
// a renderer and is not done: the object comes back as stored.
// Run: java -cp target/classes ossserver.OssServer <port> <folder> <bucket> <accessKeyId> <accessKeySecret>
package ossserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Serves one bucket on the loopback address, reading each connection on its own thread into a
 * request line, case-insensitive headers and a body, then answering `/sign` or checking the object
 * request's signature before a PUT, GET or DELETE.
 */
public class OssServer implements Runnable {

    private final ServerSocket serverSocket;
    private final File folder;
    private final String bucket;
    private final String accessKeyId;
    private final String accessKeySecret;

    public OssServer(int port, File folder, String bucket, String accessKeyId, String accessKeySecret)
            throws IOException {
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.folder = folder;
        this.bucket = bucket;
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    public static void main(String[] args) throws Exception {
        OssServer server = new OssServer(Integer.parseInt(args[0]), new File(args[1]), args[2], args[3], args[4]);
        System.out.println("OSS stand-in on 127.0.0.1:" + server.port() + ", bucket " + args[2]);
        server.run();
    }

    /** Serves from a background thread until close. */
    public OssServer start() {
        Thread thread = new Thread(this, "oss-stand-in");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                new Thread(() -> serve(socket)).start();
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String[] requestLine = readLine(in).split(" ");
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("Content-Length", "0")));
            handle(requestLine[0], requestLine[1].replaceFirst("^https?://[^/]+", ""), headers, body, s.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handle(String verb, String target, Map<String, String> headers, byte[] body, OutputStream out)
            throws Exception {
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 24).toUpperCase();
        int query = target.indexOf('?');
        String path = decode(query < 0 ? target : target.substring(0, query));
        if (verb.equals("POST") && path.equals("/sign")) {
            String content = URLDecoder.decode(new String(body, StandardCharsets.UTF_8).replaceFirst("^signContent=", ""),
                    "UTF-8");
            respond(out, 200, requestId, "text/plain", "", authorization(content).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = path.substring(1);
        String process = query < 0 ? null : decode(target.substring(query + 1).replaceFirst("^x-oss-process=", ""));
        StringBuilder toSign = new StringBuilder(verb).append('\n')
                .append(headers.getOrDefault("Content-MD5", "")).append('\n')
                .append(headers.getOrDefault("Content-Type", "")).append('\n')
                .append(headers.getOrDefault("Date", "")).append('\n');
        for (Map.Entry<String, String> header : headers.entrySet()) {
            if (header.getKey().toLowerCase().startsWith("x-oss-")) {
                toSign.append(header.getKey().toLowerCase()).append(':').append(header.getValue()).append('\n');
            }
        }
        toSign.append('/').append(bucket).append('/').append(key);
        if (process != null) {
            toSign.append("?x-oss-process=").append(process);
        }
        File file = new File(folder, key);
        // Only the signature is checked, so any Date is accepted, whereas OSS also refuses a
        // request whose Date is more than about fifteen minutes from its clock
        // (RequestTimeTooSkewed).
        if (!authorization(toSign.toString()).equals(headers.get("Authorization"))) {
            error(out, 403, requestId, headers, "SignatureDoesNotMatch",
                    "The request signature we calculated does not match the signature you provided.");
        } else if (verb.equals("PUT")) {
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), body);
            respond(out, 200, requestId, "", "ETag: " + etag(body) + "\r\n", new byte[0]);
        } else if (verb.equals("GET") && file.isFile()) {
            byte[] content = Files.readAllBytes(file.toPath());
            // The Content-Type here is always `application/octet-stream`, since PUT stores only
            // the body, whereas OSS returns the Content-Type the object was uploaded with.
            respond(out, 200, requestId, "application/octet-stream", "ETag: " + etag(content) + "\r\n", content);
        } else if (verb.equals("GET")) {
            error(out, 404, requestId, headers, "NoSuchKey", "The specified key does not exist.");
        } else if (verb.equals("DELETE")) {
            file.delete();
            respond(out, 204, requestId, "", "", new byte[0]);
        } else {
            // HEAD and other object methods fall through to 405 in this stub, whereas OSS answers
            // HEAD with the object's metadata.
            error(out, 405, requestId, headers, "MethodNotAllowed", "The specified method is not allowed.");
        }
    }

    private String authorization(String toSign) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return "OSS " + accessKeyId + ":"
                + Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
    }

    private static String etag(byte[] content) throws Exception {
        StringBuilder hex = new StringBuilder("\"");
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            hex.append(String.format("%02X", b));
        }
        return hex.append('"').toString();
    }

    private static void error(OutputStream out, int status, String requestId, Map<String, String> headers, String code,
            String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>" + message
                + "</Message><RequestId>" + requestId + "</RequestId><HostId>" + headers.get("Host")
                + "</HostId></Error>";
        respond(out, status, requestId, "application/xml", "", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(OutputStream out, int status, String requestId, String contentType, String moreHeaders,
            byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\n"
                + "x-oss-request-id: " + requestId + "\r\n"
                + (contentType.isEmpty() ? "" : "Content-Type: " + contentType + "\r\n")
                + moreHeaders + "Content-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private static String decode(String text) throws Exception {
        return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }
}
