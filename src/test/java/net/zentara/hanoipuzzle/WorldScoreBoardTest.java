/*
 * Tests the world score board against a local ScoreServer fed from a temporary CSV file, whose
 * address is set in the scoreServerURL system property. Each test opens the board for a disk
 * count, lets it settle and reads the rows of the wrapped list adapter. Loading more asks for the
 * next page and appends it. An empty or failed answer brings up a dialog and keeps the rows. The
 * server is started and stopped around each test, so one test stopping it affects no other.
 */
package net.zentara.hanoipuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import scoreserver.ScoreServer;

@RunWith(RobolectricTestRunner.class)
public class WorldScoreBoardTest {
	private HttpServer server;

	/** 21 records of 4 disks (one page and one more), the second with no flag file; two of 3 disks. */
	@Before
	public void startScoreServer() throws Exception {
		// Winner at 4210 ms is rank 1. NoFlag's country "xx" has no flag drawable, so the unknown
		// flag is expected for it.
		StringBuilder records = new StringBuilder("Winner,kr,SM-G900S,4,4210\nNoFlag,xx,Nexus 5,4,4870\n");
		for (int i = 3; i <= 21; i++)
			records.append("Player" + i + ",us,Nexus 7,4," + (5000 + i * 100) + "\n");
		records.append("Three,jp,SO-01F,3,9000\nFour,de,GT-I9300,3,9500\n");
		Path data = Files.createTempFile("records", ".csv");
		Files.writeString(data, records);
		// Port 0 lets the system pick a free port, which is read back to build the URL.
		server = ScoreServer.start(0, data);
		System.setProperty("scoreServerURL", "http://localhost:" + server.getAddress().getPort() + ScoreServer.PATH);
	}

	@After
	public void stopScoreServer() {
		server.stop(0);
		// Cleared so the property does not point later test classes at a stopped server.
		System.clearProperty("scoreServerURL");
	}

	private static ActivityController<WorldScoreBoard> open(int countOfDisks) throws InterruptedException {
		ActivityController<WorldScoreBoard> controller = Robolectric
				.buildActivity(WorldScoreBoard.class, new Intent().putExtra("countOfDisks", countOfDisks)).setup();
		Start.settle(controller.get());
		return controller;
	}

	private static void loadMore(WorldScoreBoard board) throws InterruptedException {
		board.btnLoadMore.performClick();
		Start.settle(board);
	}

	private static android.widget.ListAdapter items(WorldScoreBoard board) {
		ListView list = board.findViewById(R.id.listView1);
		// The list adapter is a HeaderViewListAdapter because the list has header or footer views;
		// counting the wrapped adapter leaves those out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private static View row(WorldScoreBoard board, int position) {
		return items(board).getView(position, null, board.findViewById(R.id.listView1));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String texts(View row) {
		return text(row, R.id.layout_scoreboard_listview_item_ranking) + "|"
				+ text(row, R.id.layout_scoreboard_listview_item_name) + "|"
				+ text(row, R.id.layout_scoreboard_listview_item_record);
	}

	private static int flagResource(View row) {
		ImageView flag = row.findViewById(R.id.layout_scoreboard_listview_item_flag);
		// The shadow records which drawable resource the flag image was built from.
		return shadowOf(flag.getDrawable()).getCreatedFromResId();
	}

	private static int flower(View row) {
		return row.findViewById(R.id.layout_scoreboard_listview_item_flower).getVisibility();
	}

	@Test
	public void firstPageIsListedWithRanksNamesRecordsFlagsAndFlower() throws Exception {
		WorldScoreBoard board = open(4).get();
		assertEquals("World Record - 4 Disks", ((TextView) board.findViewById(R.id.head_title_text)).getText());
		// 20 rows is one server page; the 21st record only arrives with load more.
		assertEquals(20, items(board).getCount());
		View first = row(board, 0);
		View second = row(board, 1);
		assertEquals("1|Winner|4.21 Sec", texts(first));
		assertEquals("2|NoFlag|4.87 Sec", texts(second));
		// Only the first row shows the flower.
		assertEquals(View.VISIBLE, flower(first));
		assertEquals(View.GONE, flower(second));
		assertNotEquals(R.drawable._unknown, flagResource(first));
		assertEquals(R.drawable._unknown, flagResource(second));

		// Count 9 is titled Caterpillar rather than a disk count.
		board = open(9).get();
		assertEquals("World Record - Caterpillar", ((TextView) board.findViewById(R.id.head_title_text)).getText());
	}

	@Test
	public void loadMoreAppendsTheNextPage() throws Exception {
		WorldScoreBoard board = open(4).get();
		ListView list = board.findViewById(R.id.listView1);
		board.btnLoadMore.performClick();
		// a layout pass of the shown list while the next page comes in
		for (int wait = 0; wait < 4000 && board.mArrItem.size() == 20; wait++)
			Thread.sleep(10);
		// Once mArrItem has grown past 20, or after at most 4000 waits of 10 ms, the list is laid
		// out again one pixel shorter. This forces a layout pass before the board has settled.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		Start.settle(board);
		assertEquals(21, items(board).getCount());
		assertEquals("1|Winner|4.21 Sec", texts(row(board, 0)));
		// Rank 21 comes from the server's offset, and 7100 ms shows as "7.1 Sec", with the
		// trailing zero dropped.
		assertEquals("21|Player21|7.1 Sec", texts(row(board, 20)));
	}

	@Test
	public void emptyPageOrUnreachableServerShowsNoMoreDataAndKeepsTheRows() throws Exception {
		WorldScoreBoard board = open(3).get();
		assertEquals(2, items(board).getCount());
		// Only two 3-disk records exist, so the page from offset 2 is empty.
		loadMore(board);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("No more data", shadowOf(dialog).getTitle().toString());
		assertEquals(2, items(board).getCount());

		// The dialog is dismissed first so that the next check sees a newly shown one. With the
		// server stopped, the request fails and a dialog shows again.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		server.stop(0);
		loadMore(board);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(2, items(board).getCount());
	}

	@Test
	public void backClosesAndLeavingReleasesTheAdViews() throws Exception {
		ActivityController<WorldScoreBoard> controller = open(3);
		WorldScoreBoard board = controller.get();
		assertEquals(View.VISIBLE, board.findViewById(R.id.adView).getVisibility());
		board.btnLoadMore.performClick(); // closed while a load that brings no rows runs
		board.findViewById(R.id.head_btn_back).performClick();
		assertTrue(board.isFinishing());
		controller.pause().stop().destroy();
		// Destroy releases the banner and clears the field.
		assertNull(board.mAdView);
		// Settling after destroy lets the pending load end. No alert dialog may have been made at
		// all, although that load brought no rows.
		Start.settle(board);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
