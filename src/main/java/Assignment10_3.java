/*
 * Runs a JavaFX strike-out game: each button press spends one of 15 tries, searches the typed
 * keyword through GoogleSearch.getNumHits, and uses the digit count of the hit total to knock out
 * one of nine panels. start builds the widgets once and stores them in fields, and MyEventHandler
 * reads and updates those same fields on every press. The hit flags in hit2panel persist across
 * presses. The button is disabled when count reaches zero or all nine flags are set.
 */
import java.util.concurrent.CompletableFuture;
import javafx.application.Application;
import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

public class Assignment10_3 extends Application {
	/**
	 * 検索キーワード.
	 */
	private TextField keyword;
	
	/**
	 * 検索回数の残り.
	 */
	private int count;
	
	/**
	 * 検索するボタン.
	 */
	private Button googleit;
	
	/**
	 * 検索結果表示欄.
	 */
	private Label result;
	
	/**
	 * ノックアウトパネル（9枚）.
	 */
	private Label[] panel;
	
	/**
	 * n番パネルの検索ヒット有無フラグ.
	 */
	private boolean[] hit2panel;
	
	/**
	 * n番パネルのイメージビュー.
	 */
	private ImageView[] iv2panel;
	
	@Override
	public void start(final Stage stage) {
		keyword = new TextField();
		keyword.setPromptText("検索キーワードを入力しましょう");
		keyword.setPrefWidth(200);
		
		// The handler decrements this on each press and disables the button at zero, and the
		// button label shows the value left.
		count = 15;
		googleit = new Button("残り" + count + "回");
		googleit.setGraphic(new ImageView("google.png"));
		googleit.setPrefWidth(95);
		
		result = new Label("（検索ヒット件数を表示します）");
		result.setTextFill(Color.DIMGREY);
		result.setBackground(new Background(new BackgroundFill(Color.WHITE, null, null)));
		result.setPrefWidth(300);
		
		// ノックアウトパネル9枚の生成
		panel      = new Label[9];
		hit2panel  = new boolean[9];
		iv2panel   = new ImageView[9];
		for (int i = 0; i < 9; i++) {
			panel[i]     = new Label();
			hit2panel[i] = false;
			// Panel i loads image i+1, so index 0 shows 1.png and index 8 shows 9.png, matching
			// the index n computed in the handler.
			iv2panel[i]  = new ImageView((i + 1) + ".png");
			panel[i].setGraphic(iv2panel[i]);
		}

		Label description = new Label("★パネルの落とし方★\n10のn-1乗以上かつ10のn乗未満のヒット数でn番落下\n〔例〕ヒット数1から9で1番パネルが落下");
		description.setTextFill(Color.BROWN);

		MyEventHandler handler = new MyEventHandler();
		googleit.addEventHandler(ActionEvent.ANY, handler);
		
		HBox hb = new HBox();
		ObservableList<Node> ol1 = hb.getChildren();
		ol1.add(keyword);
		ol1.add(googleit);
		hb.setBackground(null);
		hb.setSpacing(5);
		
		GridPane gp = new GridPane();
		for (int i = 0; i < 9; i++) {
			// Fills the 3x3 grid row by row: index 4 goes to column 1, row 1, the centre.
			gp.add(panel[i], i % 3, i / 3);
		}
		gp.setBackground(null);

		VBox vb = new VBox();
		ObservableList<Node> ol2 = vb.getChildren();
		ol2.add(hb);
		ol2.add(description);
		ol2.add(gp);
		ol2.add(result);
		vb.setBackground(null);
		vb.setPadding(new Insets(5));
		vb.setSpacing(5);
		
		Scene sc = new Scene(vb);
		sc.setFill(Color.GOLD);
		
		stage.setScene(sc);
		stage.setTitle("Google検索ストラックアウト");
		stage.setResizable(false);
		stage.sizeToScene();
		stage.show();
	}

	/**
	 * EventHandler
	 * ・googleitボタンを押すたびにGoogle検索を1回行います（最大15回）
	 * ・検索結果のヒット件数からストライクゾーンを算出します
	 *   - 1〜9→1番パネル、10〜99→2番、100〜999→3番、1000〜9999→4番、10000〜99999→5番
	 *   - 100000〜999999→6番、1000000〜9999999→7番、10000000〜99999999→8番、100000000〜999999999→9番
	 * ・すでにストライク済のパネルに当たるとそのことを表示します
	 * ・9枚のパネルをすべて落とすと制覇となります
	 */
	private class MyEventHandler implements EventHandler<ActionEvent> {
		@Override
		public void handle(final ActionEvent event) {
			// Decremented before searching, so the try is spent even if the search returns 0 hits.
			count--;  // 投げる球（検索回数）
			googleit.setText("残り" + count + "回");
			if (count == 0) {
				googleit.setDisable(true);
			}

			result.setText("「" + keyword.getText() + "」で検索中・・・");
			GoogleSearch gs = new GoogleSearch();
			String keys = keyword.getText();
			// 検索は別スレッドで行い、終わるまで画面の処理を続けます
			CompletableFuture<Long> search = CompletableFuture.supplyAsync(() -> gs.getNumHits(keys));
			// The search runs on a pool thread while enterNestedEventLoop keeps the FX thread
			// handling events. whenComplete posts exitNestedEventLoop back to the FX thread with
			// the same key gs, so the join below returns without blocking.
			search.whenComplete((h, e) -> Platform.runLater(() -> Platform.exitNestedEventLoop(gs, null)));
			Platform.enterNestedEventLoop(gs);
			long hit = search.join();
			result.setText(" " + hit  + "件ヒットしました！");  // 例）２件ヒットしました！
			
			// 打ち抜き済みのパネルの画像を差し替え
			for (int i = 0; i < 9; i++) {
				if (hit2panel[i]) {
					iv2panel[i].setImage(new Image("10.png"));
				}

			}
			// n=log10(hit);でヒット件数を0,1,2,3,4,5,6,7,8にする
			int n = (int) Math.log10(hit);
			if ((0 <= n) && (n <= 8)) {
				// A repeat hit on a flagged panel still spends the try and only changes the
				// message.
				if (!hit2panel[n]) {
					result.setText(result.getText() + " 「" + (n + 1) + "番パネル打ち抜き！」");
				} else {
					result.setText(result.getText() + " 「" + (n + 1) +"番パネルはすでに・・・」");
				}
				hit2panel[n] = true;
				iv2panel[n].setImage(new Image("11.png"));

				// 制覇判定
				int i = 0;
				// Stops at the first panel not yet hit, so i reaches 9 only when all nine flags
				// are true.
				while (i < 9 && hit2panel[i]) { i++; }
				// 制覇なら
				if (i == 9) {
					googleit.setDisable(true);
					result.setText(result.getText() + "★制覇★");
				}
			}
			else {
				// Reached for zero hits and for counts of 1000000000 or more.
				result.setText(result.getText() + " 「枠外～」");  // 例）「枠外～」
			}
		}	
	}	

	/**
	 * アプリケーションを起動する.
	 * @param args args
	 */
	public static void main(final String[] args) {
		launch(args);
	}
}
