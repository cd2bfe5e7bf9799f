/*
 * Checks the local score board under Robolectric. Scores are written straight into the score
 * database file that dbFile names, a board is opened and settled, and the texts of its list rows
 * are compared with expected strings. Scores stored before start() are expected to be the ones
 * listed, so the board must read that same file. Menu clicks, the spinner and the buttons are then
 * driven, and the list or the database is checked again.
 */
package net.zentara.hanoipuzzle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LocalScoreBoardTest {
	/**
	 * Each expected row is the visible row texts, each followed by "|". Times are stored in
	 * milliseconds, so 5230 shows as "5.23 Sec". NEWEST has no rank because the rank text is
	 * hidden in date order; in record order the test puts "3|" in front of it.
	 */
	private static final String FASTEST = "1|Move: 9|" + date(1700100000) + "|5.23 Sec|";
	private static final String SECOND = "2|Move: 7|" + date(1700000000) + "|8.45 Sec|";
	private static final String NEWEST = "Move: 11|" + date(1700200000) + "|12.04 Sec|";

	private static String date(long seconds) {
		// Stored dates are in seconds, so they are scaled to milliseconds before formatting.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(seconds * 1000));
	}

	private static File dbFile() {
		return new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "files/hanoiPuzzleDB.sqlite");
	}

	/** Stores three scores of 3 disks and one of 4, as the game would. */
	private static void storeScores() {
		// The helper opens a file path, so its folder has to exist first. On a fresh file,
		// DBHelper.onCreate makes the score table.
		dbFile().getParentFile().mkdirs();
		SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication(), dbFile().getPath(), null, 1)
				.getWritableDatabase();
		// Each entry is disks, moves, milliseconds and seconds since the epoch. The three 3-disk
		// times (8450, 5230, 12040) are stored out of order, so sorting by record can be seen.
		long[][] scores = { { 3, 7, 8450, 1700000000 }, { 3, 9, 5230, 1700100000 }, { 3, 11, 12040, 1700200000 },
				{ 4, 15, 21000, 1700300000 } };
		for (long[] s : scores)
			db.execSQL("INSERT INTO score (disks_count, movement_count, time_record, recoreded_date_time)"
					+ " VALUES (?, ?, ?, ?);", new Object[] { s[0], s[1], s[2], s[3] });
		db.close();
	}

	private static ActivityController<LocalScoreBoard> open(Intent intent) throws InterruptedException {
		// setup() takes the activity through create, start and resume. settle then waits until the
		// loading indicator is hidden, so the list is filled.
		ActivityController<LocalScoreBoard> controller = Robolectric.buildActivity(LocalScoreBoard.class, intent).setup();
		Start.settle(controller.get());
		return controller;
	}

	private static LocalScoreBoard start() throws InterruptedException {
		// With no intent, the board lists 3 disks, as the first test expects.
		return open(null).get();
	}

	/** The visible texts of each listed row, joined by "|". */
	private static List<String> rows(LocalScoreBoard board) {
		ListView list = board.findViewById(R.id.listView1);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes the adapter build a fresh row. Hidden children, such as the
			// rank in date order, are skipped, which is why those rows lack the leading number.
			ViewGroup row = (ViewGroup) list.getAdapter().getView(i, null, list);
			StringBuilder text = new StringBuilder();
			for (int j = 0; j < row.getChildCount(); j++)
				if (row.getChildAt(j).getVisibility() == View.VISIBLE)
					text.append(((TextView) row.getChildAt(j)).getText()).append('|');
			rows.add(text.toString());
		}
		return rows;
	}

	@Test
	public void firstStartCopiesBundledDatabaseThenListsStoredScoresFastestFirst() throws Exception {
		// On a first start there is no file, so the bundled copy is written, logged under the
		// "activity" tag, and lists no scores.
		assertEquals(List.of(), rows(start()));
		assertTrue(ShadowLog.getLogsForTag("activity").stream().anyMatch(log -> log.msg.equals("DB file write......")));

		storeScores();
		assertEquals(List.of(FASTEST, SECOND, "3|" + NEWEST), rows(start()));
		// The 4-disk time of 21000 ms shows as "21 Sec", with no decimals.
		assertEquals(List.of("1|Move: 15|" + date(1700300000) + "|21 Sec|"),
				rows(open(new Intent().putExtra("countOfDisks", 4)).get()));
	}

	@Test
	public void spinnerChoiceListsThatDiskCount() throws Exception {
		storeScores();
		LocalScoreBoard board = start();
		((Spinner) board.findViewById(R.id.spinner1)).setSelection(1);
		Start.settle(board);
		assertEquals(List.of("1|Move: 15|" + date(1700300000) + "|21 Sec|"), rows(board));
	}

	@Test
	public void sortByDateListsNewestFirstWithoutRanksAndSortByRecordGoesBack() throws Exception {
		storeScores();
		LocalScoreBoard board = start();
		// Menu item 4 orders by date, newest first. Item 3 restores the fastest-first order with
		// ranks.
		shadowOf(board).clickMenuItem(4);
		assertEquals(List.of(NEWEST, FASTEST.substring(2), SECOND.substring(2)), rows(board));
		shadowOf(board).clickMenuItem(3);
		assertEquals(List.of(FASTEST, SECOND, "3|" + NEWEST), rows(board));
	}

	@Test
	public void resetRecordDeletesEveryScore() throws Exception {
		storeScores();
		LocalScoreBoard board = start();
		shadowOf(board).clickMenuItem(2);
		assertEquals(List.of(), rows(board));
		// Reset must empty the table itself, not only the list.
		assertEquals(0, DatabaseUtils.queryNumEntries(board.db, "score"));
	}

	@Test
	public void worldRankingButtonOpensWorldBoardForChosenCount() throws Exception {
		LocalScoreBoard board = start();
		((Spinner) board.findViewById(R.id.spinner1)).setSelection(2);
		board.findViewById(R.id.show_world_ranking).performClick();
		Intent started = shadowOf(board).getNextStartedActivity();
		assertEquals(WorldScoreBoard.class.getName(), started.getComponent().getClassName());
		assertEquals(5, started.getIntExtra("countOfDisks", 0));
	}

	@Test
	public void backClosesAndLeavingClosesCursorAndDatabase() throws Exception {
		ActivityController<LocalScoreBoard> controller = open(null);
		LocalScoreBoard board = controller.get();
		assertEquals(View.VISIBLE, board.findViewById(R.id.adView).getVisibility());
		board.findViewById(R.id.head_btn_back).performClick();
		assertTrue(board.isFinishing());

		// The cursor is taken before destroy, because the check is that destroy closes it.
		Cursor cursor = board.cursor;
		controller.pause().stop().destroy();
		assertTrue(cursor.isClosed());
		assertFalse(board.db.isOpen());
	}
}
