/*
 * Local HTTP server for the tests: each /search request waits on hold, stores the decoded keyword
 * in query and answers with hits.
 */
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * テスト用の検索ホスト（GOOGLE_SEARCH_URLの先、localhost:18765）.
 * 検索語があればテストが決めたヒット数を result-stats で返します.
 */
public class SearchHost {
	/** 返すヒット数. */
	static long hits;

	/** 最後に受けた検索語. */
	static String query;

	/** これが開くまで（最長3秒）答えを待たせます. */
	static CountDownLatch hold = new CountDownLatch(0);

	private static HttpServer server;

	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", 18765), 0);
		server.createContext("/search", exchange -> {
			try {
				// The await's outcome is ignored, so after three seconds the request is answered
				// even with the latch closed.
				hold.await(3, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			// substring(2) drops the first two characters and decodes the whole rest, e.g. q=a+b
			// gives "a b".
			query = URLDecoder.decode(exchange.getRequestURI().getRawQuery().substring(2), StandardCharsets.UTF_8);
			// %,d groups by the default locale, e.g. 1234 gives About 1,234 results where that
			// locale uses commas.
			byte[] page = (query.isEmpty() ? "<html></html>"
					: String.format("<html>\n<div id=\"result-stats\">About %,d results</div>\n</html>", hits)).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		server.start();
	}

	static void stop() {
		server.stop(0);
	}
}
