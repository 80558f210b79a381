// Stand-in for the post endpoint that the app asks for "?__a=1": a small HTTP server on 127.0.0.1
// that answers from a folder of posts, one subfolder a post holding its media files.
//   GET /p/CODE/?__a=1   the graphql JSON that the app's models read: a multi-item post when the
//                        folder holds several files, is_video by extension, three display_resources
//   GET /s/CODE/?QUERY   the redirect form of a post link: 301 to /p/CODE/?QUERY
//   GET /media/CODE/NAME the media file itself
// Run alone (README): java -cp target/classes:$(cat target/cp.txt) postserver.PostServer FOLDER [PORT]
package postserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

public class PostServer {

    private static final int[] WIDTHS = {640, 750, 1080};

    private final File mPosts;
    private final HttpServer mServer;

    /** Binds 127.0.0.1 on the given port, 0 for one chosen at start, and starts serving. */
    public PostServer(File posts, int port) throws IOException {
        mPosts = posts;
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    /** The address of this server, ending in "/": a post link is base() + "p/CODE/". */
    public String base() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public void stop() {
        mServer.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getRawQuery();
        File post = parts.length >= 3 ? new File(mPosts, parts[2]) : null;
        if (post == null || !post.isDirectory() || parts[2].startsWith(".")) {
            send(exchange, 404, "text/plain", "no such post".getBytes(StandardCharsets.UTF_8));
        } else if (parts[1].equals("s")) {
            exchange.getResponseHeaders().set("Location",
                    base() + "p/" + parts[2] + "/" + (query == null ? "" : "?" + query));
            send(exchange, 301, "text/plain", new byte[0]);
        } else if (parts[1].equals("p") && "__a=1".equals(query)) {
            send(exchange, 200, "application/json", postJson(parts[2], media(post)).toString()
                    .getBytes(StandardCharsets.UTF_8));
        } else if (parts[1].equals("media") && parts.length == 4 && new File(post, parts[3]).isFile()) {
            File file = new File(post, parts[3]);
            send(exchange, 200, isVideo(file.getName()) ? "video/mp4" : "image/jpeg",
                    Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static File[] media(File post) {
        File[] files = post.listFiles(File::isFile);
        Arrays.sort(files);
        return files;
    }

    private JsonObject postJson(String code, File[] files) {
        JsonObject media = node(code, files[0]);
        if (files.length > 1) {
            JsonArray edges = new JsonArray();
            for (File file : files) {
                JsonObject edge = new JsonObject();
                edge.add("node", node(code, file));
                edges.add(edge);
            }
            JsonObject children = new JsonObject();
            children.add("edges", edges);
            media.add("edge_sidecar_to_children", children);
            media.addProperty("__typename", "GraphSidecar");
            media.addProperty("is_video", false);
            media.remove("video_url");
        }
        JsonObject graphql = new JsonObject();
        graphql.add("shortcode_media", media);
        JsonObject root = new JsonObject();
        root.add("graphql", graphql);
        return root;
    }

    private JsonObject node(String code, File file) {
        String url = base() + "media/" + code + "/" + file.getName();
        boolean video = isVideo(file.getName());
        JsonObject node = new JsonObject();
        node.addProperty("__typename", video ? "GraphVideo" : "GraphImage");
        node.addProperty("shortcode", code);
        node.addProperty("is_video", video);
        node.addProperty("display_url", url);
        JsonArray resources = new JsonArray();
        for (int width : WIDTHS) {
            JsonObject resource = new JsonObject();
            resource.addProperty("src", url);
            resource.addProperty("config_width", width);
            resource.addProperty("config_height", width);
            resources.add(resource);
        }
        node.add("display_resources", resources);
        if (video) {
            node.addProperty("video_url", url);
        }
        return node;
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase();
        return lower.endsWith(".mp4") || lower.endsWith(".avi");
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PostServer server = new PostServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("Serving " + args[0] + " at " + server.base() + " (a post link: "
                + server.base() + "p/CODE/)");
    }
}
