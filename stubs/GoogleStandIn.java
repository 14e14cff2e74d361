/*
 * Googleの検索サーバーのスタンドイン（代用品）.
 * FOLDER以下の文書を実際に検索し、検索語をすべて含む通常ファイルの数をヒット数として
 * Googleの結果ページと同じ <div id="result-stats"> の形で返します.
 * 起動: java stubs/GoogleStandIn.java PORT FOLDER （localhostでのみ待ち受けます）
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.stream.Stream;

public class GoogleStandIn {

	public static void main(final String[] args) throws IOException {
		Path folder = Path.of(args[1]);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		// GET /search?q=WORDS
		server.createContext("/search", exchange -> {
			String q = "";
			String raw = exchange.getRequestURI().getRawQuery();
			for (String param : (raw == null ? "" : raw).split("&")) {
				if (param.startsWith("q=")) {
					q = URLDecoder.decode(param.substring(2), StandardCharsets.UTF_8).trim();
				}
			}
			// Hits are the exact number of regular files under the folder whose UTF-8 text
			// contains every word, unreadable files counting as misses, unlike Google, which
			// reports an estimated count of web pages.
			long hits = q.isEmpty() ? 0 : count(folder, q.split("\\s+"));
			// ヒットがなければGoogleと同じくresult-statsを出しません
			String page = "<html><body>\n"
					+ (hits > 0 ? String.format(Locale.US, "<div id=\"result-stats\">About %,d results</div>\n", hits) : "")
					+ "</body></html>\n";
			byte[] body = page.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("GoogleStandIn: http://localhost:" + args[0] + "/search?q= on " + folder);
	}

	/**
	 * 検索語をすべて含むfolder以下の通常ファイルを数える.
	 * @param folder : 検索するフォルダ
	 * @param words : 検索語
	 * @return ヒット数
	 */
	private static long count(final Path folder, final String[] words) throws IOException {
		try (Stream<Path> files = Files.walk(folder)) {
			return files.filter(Files::isRegularFile).filter(file -> {
				try {
					String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
					return Stream.of(words).allMatch(text::contains);
				} catch (IOException e) {
					return false;
				}
			}).count();
		}
	}
}
