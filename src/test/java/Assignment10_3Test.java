/*
 * JUnit tests that drive the Assignment10_3 window on the JavaFX thread while the local SearchHost
 * answers each search with a hit count the test sets. Each test opens a fresh stage, finds
 * controls by their position in the scene graph, fires the button through throwBall, and checks
 * the result text, the panel images and the button state.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class Assignment10_3Test {
	private Stage stage;

	@BeforeClass
	public static void up() throws Exception {
		SearchHost.start();
		// Platform.startup launches the FX toolkit, which JavaFX allows only once per JVM.
		Platform.startup(() -> { });
	}

	@AfterClass
	public static void down() {
		SearchHost.stop();
	}

	@Before
	public void open() throws Exception {
		fx(() -> {
			stage = new Stage();
			new Assignment10_3().start(stage);
		});
	}

	/**
	 * Runs r on the FX thread and blocks until it ends; get rethrows a failure inside r wrapped in
	 * ExecutionException, so it fails the test.
	 */
	private static void fx(final Runnable r) throws Exception {
		FutureTask<Void> task = new FutureTask<>(r, null);
		Platform.runLater(task);
		task.get();
	}

	private VBox root() {
		return (VBox) stage.getScene().getRoot();
	}

	private TextField keyword() {
		return (TextField) ((HBox) root().getChildren().get(0)).getChildren().get(0);
	}

	private Button button() {
		return (Button) ((HBox) root().getChildren().get(0)).getChildren().get(1);
	}

	private Label result() {
		return (Label) root().getChildren().get(3);
	}

	/** k番パネルの画像のURL. */
	private String panel(final int k) {
		// k is 1-based, and each panel is a Label whose graphic is an ImageView.
		Label p = (Label) ((GridPane) root().getChildren().get(2)).getChildren().get(k - 1);
		return ((ImageView) p.getGraphic()).getImage().getUrl();
	}

	/** キーワードを入れてボタンを押し、結果欄を返す. */
	private String throwBall(final String keyword, final long hits) throws Exception {
		// Set before firing, because SearchHost reads hits when the request arrives.
		SearchHost.hits = hits;
		fx(() -> {
			keyword().setText(keyword);
			button().fire();
		});
		return result().getText();
	}

	@Test
	public void knocksOutPanelOfHitCount() throws Exception {
		// The panel number is the digit count of the hits: 1234 and 9999 both have four digits, so
		// the second throw finds panel 4 already taken.
		assertEquals(" 1234件ヒットしました！ 「4番パネル打ち抜き！」", throwBall("a", 1234));
		assertTrue(panel(4).endsWith("/11.png"));
		assertEquals(" 9999件ヒットしました！ 「4番パネルはすでに・・・」", throwBall("b", 9999));
		assertEquals(" 1件ヒットしました！ 「1番パネル打ち抜き！」", throwBall("c", 1));
		assertTrue(panel(4).endsWith("/10.png"));
		assertTrue(panel(1).endsWith("/11.png"));
		assertTrue(panel(2).endsWith("/2.png"));
	}

	@Test
	public void showsSearchingWhileWaiting() throws Exception {
		SearchHost.hold = new CountDownLatch(1);
		FutureTask<Void> press = new FutureTask<>(() -> {
			keyword().setText("a");
			button().fire();
		}, null);
		// press is only queued, not awaited, so the read that fx queues next runs after it while
		// the latch still keeps SearchHost from answering.
		Platform.runLater(press);
		String[] shown = new String[1];
		fx(() -> shown[0] = result().getText());
		// Opening the latch lets the held request finish, and because hold is static it stays open
		// for later tests.
		SearchHost.hold.countDown();
		press.get();
		assertEquals("「a」で検索中・・・", shown[0]);
	}

	@Test
	public void outsideThePanels() throws Exception {
		// An empty keyword gets 0 hits whatever hits is, since SearchHost omits result-stats for
		// an empty query; 1000000000 has ten digits, past the nine panels.
		assertEquals(" 0件ヒットしました！ 「枠外～」", throwBall("", 5));
		assertEquals(" 1000000000件ヒットしました！ 「枠外～」", throwBall("a", 1000000000L));
	}

	@Test
	public void fifteenthThrowIsTheLast() throws Exception {
		for (int i = 0; i < 15; i++) {
			throwBall("a", 5);
		}
		assertEquals("残り0回", button().getText());
		assertTrue(button().isDisabled());
	}

	@Test
	public void allNinePanelsConquer() throws Exception {
		String result = "";
		// hits runs 1, 10, … up to 10^8, so nine throws with one to nine digits hit each panel
		// once.
		for (long hits = 1; hits < 1000000000L; hits *= 10) {
			result = throwBall("a", hits);
		}
		assertTrue(result, result.endsWith("「9番パネル打ち抜き！」★制覇★"));
		assertTrue(button().isDisabled());
	}
}
