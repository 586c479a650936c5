// Stand-in for Google's image search server, which can't be reached here: a small HTTP server on
// 127.0.0.1 that answers the app's three requests from the images of one folder. Result pages
// (/search?tbm=isch) list the images whose file names hold every word of q, ijn paging them
// PAGE_SIZE at a time, one rg_meta JSON record each with the size and type read from the file;
// search by image (/search?tbs=sbi:NAME) puts the words of that image's name into the query box;
// /complete/search answers [text, [indexed words that start with text]]. The images themselves
// are served under /images.
package searchserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageSearchServer implements HttpHandler {

    public static final int PAGE_SIZE = 20;

    private final File folder;
    private final Gson gson = new Gson();
    private HttpServer server;
    private int port;
    /** The path and query of every request received, oldest first. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public ImageSearchServer(File folder) {
        this.folder = folder;
    }

    /** Starts on a free port the first time and on the same port after stop(); returns the base URL. */
    public String start() throws IOException {
        // Port 0 on the first start lets the system pick a free port, which is then kept in port
        // so that a restart after stop() binds the same one; the server listens only on the
        // loopback address, unlike Google's server, which is reached over the network.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.start();
        port = server.getAddress().getPort();
        return "http://127.0.0.1:" + port;
    }

    public void stop() {
        server.stop(0);
    }

    /** The parameters of the newest request to path. */
    public Map<String, String> lastRequest(String path) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            String[] parts = requests.get(i).split("\\?", 2);
            if (parts[0].equals(path)) {
                return parameters(parts.length > 1 ? parts[1] : "");
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = parameters(query == null ? "" : query);
        String base = "http://127.0.0.1:" + port;
        if (path.startsWith("/images")) {
            String name = path.equals("/images") ? params.get("q").replaceFirst("^tbn:", "") : path.substring(8);
            File image = new File(folder, name);
            if (!name.contains("/") && image.isFile()) {
                send(exchange, 200, "image/" + imageInfo(image)[0], Files.readAllBytes(image.toPath()));
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/complete/search")) {
            String text = params.containsKey("q") ? params.get("q").toLowerCase() : "";
            TreeSet<String> completions = new TreeSet<>();
            for (File image : images()) {
                for (String word : words(image.getName())) {
                    if (word.startsWith(text)) {
                        completions.add(word);
                    }
                }
            }
            // Completions are indexed file-name words in alphabetical order, as the TreeSet keeps
            // them, while Google ranks its suggestions and is not limited to the words of local
            // file names.
            send(exchange, 200, "application/json", gson.toJson(Arrays.asList(text, completions)).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/search") && params.containsKey("tbs") && params.get("tbs").startsWith("sbi:")) {
            File image = new File(folder, params.get("tbs").substring(4));
            if (image.isFile()) {
                String guess = String.join(" ", words(image.getName()));
                html(exchange, "<form><input type=\"text\" name=\"q\" value=\"" + guess + "\"></form>");
            } else {
                send(exchange, 404, "text/plain", new byte[0]);
            }
        } else if (path.equals("/search")) {
            List<String> wanted = words(params.containsKey("q") ? params.get("q") : "");
            List<File> matches = new ArrayList<>();
            for (File image : images()) {
                // A result must hold every word of q among the words of its file name, and results
                // keep the sorted file-name order of images(), while Google matches and ranks
                // images by far more than a file name.
                if (words(image.getName()).containsAll(wanted)) {
                    matches.add(image);
                }
            }
            int first = Integer.parseInt(params.containsKey("ijn") ? params.get("ijn") : "0") * PAGE_SIZE;
            StringBuilder page = new StringBuilder();
            for (File image : matches.subList(Math.min(first, matches.size()), Math.min(first + PAGE_SIZE, matches.size()))) {
                String[] info = imageInfo(image);
                String name = encode(image.getName());
                Map<String, String> record = new LinkedHashMap<>();
                record.put("id", name);
                record.put("ity", info[0]);
                record.put("oh", info[2]);
                record.put("ou", base + "/images/" + name);
                record.put("ow", info[1]);
                record.put("pt", String.join(" ", words(image.getName())));
                record.put("ru", base + "/site/" + name);
                record.put("tu", base + "/images?q=tbn:" + name);
                page.append("<div class=\"rg_meta notranslate\">").append(gson.toJson(record)).append("</div>\n");
            }
            html(exchange, page.toString());
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private List<File> images() {
        List<File> images = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && imageInfo(file) != null) {
                    images.add(file);
                }
            }
        }
        return images;
    }

    /** The type ("png", "jpg", "gif"), width and height that the file's own header gives, or null. */
    private static String[] imageInfo(File file) {
        try (ImageInputStream in = ImageIO.createImageInputStream(file)) {
            Iterator<ImageReader> readers = in == null ? null : ImageIO.getImageReaders(in);
            if (readers == null || !readers.hasNext()) {
                return null;
            }
            ImageReader reader = readers.next();
            reader.setInput(in);
            try {
                String type = reader.getFormatName().toLowerCase();
                return new String[]{type.equals("jpeg") ? "jpg" : type, "" + reader.getWidth(0), "" + reader.getHeight(0)};
            } finally {
                reader.dispose();
            }
        } catch (IOException e) {
            return null;
        }
    }

    /** The lower-case words of a file name or query, its extension left out. */
    private static List<String> words(String text) {
        List<String> words = new ArrayList<>();
        for (String word : text.replaceFirst("\\.(png|jpe?g|gif)$", "").toLowerCase().split("[^\\p{L}\\p{N}]+")) {
            if (!word.isEmpty()) {
                words.add(word);
            }
        }
        return words;
    }

    private static Map<String, String> parameters(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        for (String pair : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                try {
                    params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return params;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void html(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/html; charset=UTF-8", ("<!doctype html><html><body>\n" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
