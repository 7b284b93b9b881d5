/*
 * Checks how WSGetScoresService merges a new race time into the local five-line ranking file and
 * what ranked list it hands to onPostExecute. Each test starts and ends with
 * CongratulationsActivityTest's removeScores. It runs the service through run(), flattens the
 * result with rows(), and then compares the file's lines.
 */
package com.vallarix.volvo;

import static com.vallarix.volvo.CongratulationsActivityTest.DIR;
import static com.vallarix.volvo.CongratulationsActivityTest.FILE;
import static com.vallarix.volvo.CongratulationsActivityTest.lines;
import static org.junit.Assert.assertEquals;

import com.vallarix.volvo.model.vo.ScoreVO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WSGetScoresServiceTest {

	@Before
	@After
	public void removeScores() {
		new CongratulationsActivityTest().removeScores();
	}

	private static List<ScoreVO> run(String score) throws Exception {
		List<List<ScoreVO>> results = new ArrayList<List<ScoreVO>>();
		// The anonymous subclass captures the result that onPostExecute receives on the main
		// thread. Wait.until idles the main looper until that result arrives.
		new WSGetScoresService(score) {
			@Override
			protected void onPostExecute(List<ScoreVO> result) {
				results.add(result);
			}
		}.execute("https://scores.example/scores.aspx?count=5");
		Wait.until(() -> !results.isEmpty());
		return results.get(0);
	}

	private static String rows(List<ScoreVO> scores) {
		StringBuilder rows = new StringBuilder();
		for (ScoreVO score : scores) {
			// Each entry becomes "rank time userId|", so a five-row table reads e.g. "1 00:35:42
			// ------|2 ------ ------|...".
			rows.append(score.getRank()).append(' ').append(score.getTime()).append(' ').append(score.getUserId()).append('|');
		}
		return rows.toString();
	}

	@Test
	public void mergesTheScoreIntoTheRankedFile() throws Exception {
		assertEquals("1 00:35:42 ------|2 ------ ------|3 ------ ------|4 ------ ------|5 ------ ------|", rows(run("00:35:42")));
		// 00:20:00 is faster than 00:35:42, so it takes rank 1 and pushes the earlier time to rank
		// 2. Empty slots show "------".
		assertEquals("1 00:20:00 ------|2 00:35:42 ------|3 ------ ------|4 ------ ------|5 ------ ------|", rows(run("00:20:00")));
		assertEquals(Arrays.asList("00:20:00", "00:35:42", "------", "------", "------"), lines());
	}

	@Test
	public void aTieOrASlowerTimeStaysBehindAndAFullTableDropsItsSlowest() throws Exception {
		DIR.mkdirs();
		java.nio.file.Files.write(FILE.toPath(), Arrays.asList("00:10:00", "00:20:00", "00:30:00", "00:40:00", "00:50:00"));
		// 00:20:00 ties the existing rank-2 time and lands behind it at rank 3. The table holds
		// five rows, so 00:50:00 falls off.
		assertEquals("1 00:10:00 ------|2 00:20:00 ------|3 00:20:00 ------|4 00:30:00 ------|5 00:40:00 ------|", rows(run("00:20:00")));
		// 01:00:00 is slower than all five kept times, so the file stays as it was.
		run("01:00:00");
		assertEquals(Arrays.asList("00:10:00", "00:20:00", "00:20:00", "00:30:00", "00:40:00"), lines());
	}
}
