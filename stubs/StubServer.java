/*
 * Stand-in for the app's server, which can't be had here. It listens on this machine only, at the
 * address that the app's setting Global.BASE_URL names, and serves through the JDK's HTTP server:
 * - /version: the latest version (version_code, version_app, link_app, type and the update text in HTML,
 *   with two pictures and a video, marked ThisIsVideo as the prompts expect);
 * - /files/NAME: the files in stubs/files (placeholder APKs, pictures and video).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import garvidor.companyapp.training.Component.Global;

public class StubServer {

    public static HttpServer start(String type, long versionCode) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), URI.create(Global.BASE_URL).getPort()), 0);
        String files = Global.BASE_URL + "files/";
        String version = new JSONObject()
                .put("version_code", versionCode)
                .put("version_app", "1." + versionCode)
                .put("link_app", files + "aln.apk")
                .put("type", type)
                .put("text", "<p>نسخه‌ی <b>1." + versionCode + "</b> آماده است.</p><img src=\"" + files + "pic1.png\"><img src=\""
                        + files + "pic2.png\"><p>ویدیوی معرفی:</p><img src=\"ThisIsVideo" + files + "video.mp4\">")
                .toString();
        server.createContext("/version", exchange -> send(exchange, version.getBytes("UTF-8")));
        server.createContext("/files/", exchange -> {
            Path file = Paths.get("stubs/files", Paths.get(exchange.getRequestURI().getPath()).getFileName().toString());
            if (Files.isRegularFile(file)) {
                send(exchange, Files.readAllBytes(file));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void send(HttpExchange exchange, byte[] answer) throws IOException {
        exchange.sendResponseHeaders(200, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }
}
