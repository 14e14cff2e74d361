/*
 * Fetches a search results page for a keyword and reads the hit count from its result-stats
 * element, and main prints the count for one fixed query.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class GoogleSearch {

	public static void main(final String[] args) {
		// 検索キーワード設定
	    String keys = "サンプル大 テスト研";
	    
	    // Instance生成と検索ヒット数を取得
	    GoogleSearch gs = new GoogleSearch();
	    long hit = gs.getNumHits(keys);
	    
	    // 結果表示
	    System.out.println("Keys:" + keys + ", Hits:" + hit);
	}

	/**
	 * 検索キーワードでGoogle検索を実行しヒット数を取得.
	 * @param thekeys : 検索キーワード
	 * @return ヒット数
	 */
	public long getNumHits(String thekeys) {
		long hit = 0;  // ヒット数
		try {
			// 指定キーワードのURLに接続しコネクション生成
			URL url = new URL(
					System.getenv().getOrDefault("GOOGLE_SEARCH_URL", "https://www.google.com/search?q=") + URLEncoder.encode(thekeys,"UTF-8"));
			URLConnection connection = url.openConnection();
			// User-Agentの設定
			connection.setRequestProperty("User-agent", "Firefox/80");

			// Googleサーバーからデータを読み取るためのストリームの生成
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			
			// データの読み取り
			String line;
			while ((line = reader.readLine()) != null) {
				// <div id="result-stats">値の取得
				if (line.indexOf("<div id=\"result-stats\">") != -1) {
					// Takes the text after the tag up to the next '<', keeps its second
					// space-separated word and drops non-digits: "About 1,230 results" gives 1230.
					String s = line.split("<div id=\"result-stats\">")[1];
					s = s.split("<")[0];
					s = s.split(" ")[1];
					s = s.replaceAll("[^0-9]", "");
					hit = Long.parseLong(s);
					break;
				}
			}
			// 検索完了
			reader.close();
		}
		catch(IOException e) {
			System.out.println(e);
			// Read failures return 0, as does a page with no result-stats line.
			hit = 0;
		}
		// ヒット数を返す
		return hit;
	}
}
