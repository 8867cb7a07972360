// Stand-in for the online photo servers, which are gone: a small HTTP server on 127.0.0.1 that
// answers the Picasa-style feed paths and Instagram's popular list from a folder of images.
//
// The folder:
//   featured/        the featured photos (/data/feed/api/featured)
//   user/NAME/       the photos of user NAME (/data/feed/api/user/NAME)
//   popular/         the popular list (/v1/media/popular); a video file there is a "video" entry
//   anything else    with featured/, the photos that /data/feed/api/all searches
// A file's name, less its extension, split at '-', gives its tags; a word of digits is its likes.
// q matches any part of a name, tag one whole tag. start-index (from 1) and max-results page the
// feeds; where a parameter is given twice, the last one counts. Files are served under /photos/.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class PhotoServer {

	private final File folder;
	private final HttpServer server;

	public PhotoServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Sets the system properties that point the app's feed and popular list at this server. */
	public void pointAppHere() {
		System.setProperty("photofeed.url", url());
		System.setProperty("instagram.url", url() + "/v1/media/popular");
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		if (path.startsWith("/photos/")) {
			File file = new File(folder, path.substring(8));
			if (file.isFile()) {
				send(exchange, 200, "image/jpeg", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", "no such photo".getBytes(StandardCharsets.UTF_8));
			}
		} else if (path.equals("/v1/media/popular")) {
			send(exchange, 200, "application/json", popular().getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/data/feed/api/")) {
			List<String> photos = new ArrayList<>();
			String feed = path.substring(15);
			if (feed.equals("featured")) {
				collect(new File(folder, "featured"), "featured/", photos);
			} else if (feed.startsWith("user/")) {
				collect(new File(folder, feed), feed + "/", photos);
			} else if (feed.equals("all")) {
				collect(folder, "", photos);
				photos.removeIf(photo -> photo.startsWith("user/") || photo.startsWith("popular/")
						|| !matches(photo, query.get("q"), query.get("tag")));
			} else {
				send(exchange, 404, "text/plain", "no such feed".getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(exchange, 200, "application/atom+xml", atom(photos, query).getBytes(StandardCharsets.UTF_8));
		} else {
			send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The relative paths of the images below dir, in name order. */
	private static void collect(File dir, String prefix, List<String> photos) {
		String[] names = dir.list();
		if (names == null) {
			return;
		}
		Arrays.sort(names);
		for (String name : names) {
			File file = new File(dir, name);
			if (file.isDirectory()) {
				collect(file, prefix + name + "/", photos);
			} else if (name.toLowerCase().matches(".*\\.(jpe?g|png|gif|bmp|webp|mp4)")) {
				photos.add(prefix + name);
			}
		}
	}

	private static String baseName(String photo) {
		String name = photo.substring(photo.lastIndexOf('/') + 1);
		return name.substring(0, name.lastIndexOf('.')).toLowerCase();
	}

	private static List<String> words(String photo) {
		return Arrays.asList(baseName(photo).split("-"));
	}

	private static boolean matches(String photo, String text, String tag) {
		if (text != null && !text.isEmpty()) {
			return baseName(photo).contains(text.toLowerCase());
		}
		return tag == null || tag.isEmpty() || words(photo).contains(tag.toLowerCase());
	}

	/** Width and height of an image, or 0 and 0 where it cannot be read. */
	private int[] size(String photo) throws IOException {
		BufferedImage image = ImageIO.read(new File(folder, photo));
		return image == null ? new int[2] : new int[] { image.getWidth(), image.getHeight() };
	}

	private String atom(List<String> photos, Map<String, String> query) throws IOException {
		int start = Integer.parseInt(query.getOrDefault("start-index", "1"));
		int max = Integer.parseInt(query.getOrDefault("max-results", "" + photos.size()));
		List<String> page = photos.subList(Math.min(photos.size(), start - 1),
				Math.min(photos.size(), start - 1 + max));
		StringBuilder xml = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>\n"
				+ "<feed xmlns='http://www.w3.org/2005/Atom' xmlns:media='http://search.yahoo.com/mrss/'"
				+ " xmlns:openSearch='http://a9.com/-/spec/opensearch/1.1/'>\n<openSearch:totalResults>"
				+ photos.size() + "</openSearch:totalResults><openSearch:startIndex>" + start
				+ "</openSearch:startIndex><openSearch:itemsPerPage>" + max + "</openSearch:itemsPerPage>\n");
		for (String photo : page) {
			int[] size = size(photo);
			xml.append("<entry><media:group><media:content url='").append(url()).append("/photos/").append(photo)
					.append("' width='").append(size[0]).append("' height='").append(size[1])
					.append("' type='image/jpeg' medium='image'/></media:group></entry>\n");
		}
		return xml.append("</feed>\n").toString();
	}

	private String popular() throws IOException {
		List<String> photos = new ArrayList<>();
		collect(new File(folder, "popular"), "popular/", photos);
		StringBuilder json = new StringBuilder("{\"data\":[");
		for (String photo : photos) {
			int likes = 0;
			for (String word : words(photo)) {
				if (word.matches("\\d+")) {
					likes = Integer.parseInt(word);
				}
			}
			int[] size = size(photo);
			json.append(json.length() > 9 ? "," : "").append("{\"type\":\"")
					.append(photo.endsWith(".mp4") ? "video" : "image")
					.append("\",\"images\":{\"standard_resolution\":{\"url\":\"").append(url()).append("/photos/")
					.append(photo).append("\",\"width\":").append(size[0]).append(",\"height\":").append(size[1])
					.append("}},\"likes\":{\"count\":").append(likes).append("}}");
		}
		return json.append("]}").toString();
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
