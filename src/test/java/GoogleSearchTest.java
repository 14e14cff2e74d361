/*
 * Tests GoogleSearch against the local SearchHost: main must print the hit count SearchHost
 * returns, and an unreachable server must give zero hits.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class GoogleSearchTest {
	@BeforeClass
	public static void up() throws Exception {
		SearchHost.start();
	}

	@AfterClass
	public static void down() {
		SearchHost.stop();
	}

	@Test
	public void mainPrintsHitsOfItsKeys() {
		SearchHost.hits = 1234;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			GoogleSearch.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals("サンプル大 テスト研", SearchHost.query);
		assertEquals("Keys:サンプル大 テスト研, Hits:1234", out.toString(StandardCharsets.UTF_8).trim());
	}

	@Test
	public void unreachableServerGivesZero() throws Exception {
		// Stopping the host makes the connection fail; restarting it in finally gives down a
		// running server to stop.
		SearchHost.stop();
		try {
			assertEquals(0, new GoogleSearch().getNumHits("a"));
		} finally {
			SearchHost.start();
		}
	}
}
