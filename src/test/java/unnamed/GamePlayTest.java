/*
 * Drives the game screen through its menu, play, end, rating and pause by calling paint and
 * keyPressed on the shared canvas with its loop stopped, so a frame happens only when a test asks
 * for one. Tests write GameScreen's fields (grid cells, timer, counters, state) to set up a case,
 * then assert the fields the game updates. The states these tests expect are 1 for the menu, 2 for
 * play, 3 for the end message, 4 for the rating and 99 for pause.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.FIRE;
import static javax.microedition.lcdui.Canvas.KEY_NUM1;
import static javax.microedition.lcdui.Canvas.KEY_NUM2;
import static javax.microedition.lcdui.Canvas.KEY_NUM3;
import static javax.microedition.lcdui.Canvas.KEY_NUM4;
import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_NUM9;
import static javax.microedition.lcdui.Canvas.KEY_POUND;
import static javax.microedition.lcdui.Canvas.KEY_STAR;
import static javax.microedition.lcdui.Canvas.LEFT;
import static javax.microedition.lcdui.Canvas.RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.frames;
import static unnamed.Host.keys;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import javax.microedition.rms.RecordStore;
import org.junit.Before;
import org.junit.Test;

public class GamePlayTest {
  /**
   * Fetched again before every test, because a test may end the MIDlet and Host then starts a new
   * one.
   */
  GameScreen game;

  /** Each test starts at the menu, on its first entry, with the loop stopped. */
  @Before
  public void toMenu() throws Exception {
    game = Host.stopped();
    // Star and one frame are expected to reach the menu from whatever state the previous test
    // left.
    keys(KEY_STAR);
    frames(1);
    assertEquals(1, game.state);
  }

  int key(int gameAction) {
    // Lets tests press a game action such as LEFT or FIRE through its device key code, alongside
    // the numeric keys.
    return Host.midlet.canvas.getKeyCode(gameAction);
  }

  /** Starts the game mode at menu entry 0-2 on a new board. */
  void play(int entry) {
    // Each 6 moves one entry right. The 5 then picks the entry, and play is expected to start
    // without a frame.
    for (int i = 0; i < entry; i++) {
      keys(KEY_NUM6);
    }
    keys(KEY_NUM5);
    assertEquals(2, game.state);
    assertEquals(entry, game.mode);
  }

  /** Frames up to and including the next one that steps the cell animations. */
  void step() {
    // The do-while paints at least one frame even when frameDelay is already 1. Outside play it
    // stops after that one frame.
    do {
      frames(1);
    } while (game.state == 2 && game.frameDelay != 1);
  }

  /** Puts the cell in place, hits it with the key and plays until the hit has counted. */
  void hit(int row, int column, int cell, int keyCode) {
    // Writing the cell straight into the grid gives the test control of what the key hits, without
    // random spawns. Key n hits row (n-1)/3, column (n-1)%3, so key 9 hits row 2, column 2.
    game.grid[row][column] = cell;
    keys(keyCode);
    // The key only marks the hit. The tests expect it to be scored over the step frame and the
    // frame after it.
    step();
    frames(1);
  }

  void assertEnded(String message) {
    assertEquals(3, game.state);
    assertEquals(message, game.message);
  }

  @Test
  public void menuStepsAndWrapsBothWays() {
    String[] entries = {"Normal Game", "Survival Mode", "Time Attack", "Instructions",
        "High scores", "Details", "Exit game"};
    String[] seen = new String[7];
    for (int i = 0; i < 7; i++) {
      seen[i] = game.message;
      keys(i % 2 == 0 ? KEY_NUM6 : key(RIGHT));
      frames(1);
    }
    assertArrayEquals(entries, seen);
    assertEquals("Normal Game", game.message);
    keys(KEY_NUM4);
    frames(1);
    assertEquals("Exit game", game.message);
    keys(key(LEFT));
    frames(1);
    assertEquals("Details", game.message);
    keys(KEY_NUM6, KEY_NUM6);
    frames(1);
    keys(key(FIRE));
    assertEquals(2, game.state);
  }

  @Test
  public void normalGameScoresHitsAndEndsOutOfTime() {
    play(0);
    frames(1);
    // One frame after the start of a normal game, the timer is expected to read 1997.
    assertEquals(1997, game.timer);
    hit(2, 2, 3, KEY_NUM9);
    assertEquals(1, game.badgerHits);
    assertEquals(1, game.score);
    // With the timer at 1, the next frame runs it out.
    game.timer = 1;
    frames(1);
    assertEnded("Out of time!");
  }

  @Test
  public void hitsMapToBadgerVariantBonusCatAndEmpty() {
    play(0);
    int[] cells = {3, 8, 12, 23, 0};
    int[] keyCodes = {KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5};
    // Cells 3, 8, 12, 23 and 0 are expected to become 51, 51, 52, 53 and 60 one frame after their
    // key: the badger and the variant both show 51, the bonus shows 52, the cat 53 and an empty
    // hole 60.
    int[] hit = {51, 51, 52, 53, 60};
    for (int i = 0; i < 5; i++) {
      // The index i/3, i%3 lays the five cells row by row. For example, i = 4 gives row 1, column
      // 1, the cell under key 5.
      game.grid[i / 3][i % 3] = cells[i];
    }
    for (int i = 0; i < 5; i++) {
      keys(keyCodes[i]);
      frames(1);
      assertEquals(hit[i], game.grid[i / 3][i % 3]);
    }
    // Pressing a cell that already shows 51 leaves it as it is, and no second badger hit is
    // counted.
    keys(KEY_NUM1);
    frames(1);
    assertEquals(51, game.grid[0][0]);
    step();
    frames(1);
    assertEquals(2, game.badgerHits);
    assertEquals(1, game.bonusHits);
    assertEquals(1, game.avoidHits);
    assertEquals(1, game.missCount);
    // Two badger hits plus one bonus, minus one for the cat and one for the miss, gives 1.
    assertEquals(2 + 1 - 1 - 1, game.score);
    // The badger, variant and bonus hits come before the cat and the miss, and the test expects
    // them to give a best run of 3.
    assertEquals(3, game.bestCombo);
  }

  @Test
  public void escapedBadgerCostsAPoint() {
    play(0);
    // Cell 5 is left unhit through one step and the frame after it. It is expected to count as one
    // escape and to take the score to -1.
    game.grid[0][0] = 5;
    step();
    frames(1);
    assertEquals(1, game.escapedCount);
    assertEquals(-1, game.score);
  }

  @Test
  public void survivalEndsOnTheFirstMissOrCatHit() {
    play(1);
    frames(2);
    // In survival, the timer is expected to read 2 after the two frames that follow the start.
    assertEquals(2, game.timer);
    hit(0, 0, 3, KEY_NUM1);
    assertEquals(2, game.state);
    hit(0, 1, 0, KEY_NUM2);
    assertEnded("You missed!");

    // Star from the end screen returns to the menu, so play(1) starts a fresh round.
    keys(KEY_STAR);
    play(1);
    hit(1, 1, 22, KEY_NUM5);
    assertEnded("You hit Gary!");
  }

  @Test
  public void timeAttackEndsAtOneHundredOrOutOfTime() {
    play(2);
    // Badger and bonus hits are expected to count together towards the 100, so 99 bonus hits plus
    // one badger hit end the round.
    game.bonusHits = 99;
    hit(0, 0, 3, KEY_NUM1);
    assertEnded("You made it!");

    keys(KEY_STAR);
    play(2);
    // Time attack ends one frame after 1997, where normal play ends one frame after 1.
    game.timer = 1997;
    frames(1);
    assertEnded("Out of time!");
  }

  @Test
  public void summaryThenRatingThenMenu() {
    play(0);
    // With no high score and a live combo of 2, ending the round must fold the combo into
    // bestCombo and make 2 the new high score.
    game.normalHighScore = 0;
    game.badgerHits = 2;
    game.combo = 2;
    game.timer = 1;
    frames(1);
    assertEquals(3, game.state);
    assertEquals(2, game.bestCombo);
    // The 5 on the end screen leads to the rating with the total. A second 5 returns to the menu
    // without a frame.
    keys(KEY_NUM5);
    frames(1);
    assertEquals(4, game.state);
    assertEquals("Total score: 2", game.message);
    assertEquals("PERFECT!!!", game.ratingText);
    assertEquals(2, game.normalHighScore);
    keys(KEY_NUM5);
    assertEquals(1, game.state);
  }

  /** Shows the rating screen for a round with these counts. */
  void rate(int mode, int badgers, int misses, int catHits) {
    // Every counter the rating reads is set here, so one frame builds the rating text and image
    // for exactly these counts.
    game.state = 4;
    game.mode = (byte) mode;
    game.badgerHits = badgers;
    game.bonusHits = 0;
    game.escapedCount = 0;
    game.missCount = misses;
    game.avoidHits = catHits;
    frames(1);
    assertNotNull(game.screenImage);
  }

  @Test
  public void ratingBands() {
    // With 5 badgers in normal play, no misses rates PERFECT (4) and 45 misses rate Awful (0). Any
    // cat hits give Brilliant (5) in both modes tested.
    rate(0, 5, 0, 0);
    assertEquals("PERFECT!!!", game.ratingText);
    assertEquals(4, game.rating);
    rate(0, 5, 45, 0);
    assertEquals("Awful!", game.ratingText);
    assertEquals(0, game.rating);
    rate(0, 5, 0, 4);
    assertEquals("Brilliant!", game.ratingText);
    assertEquals(5, game.rating);

    // Survival with 70 badgers and no misses rates only Good (2), so the bands differ between
    // modes.
    rate(1, 70, 0, 0);
    assertEquals("Good!", game.ratingText);
    assertEquals(2, game.rating);
    rate(1, 70, 0, 1);
    assertEquals(5, game.rating);

    game.timeAttackHighScore = 0;
    // The same timer of 600 is expected to show a time of 300 but to store 699 as the time-attack
    // best.
    game.timer = 600;
    rate(2, 100, 0, 0);
    assertEquals("Your time: 300", game.message);
    assertEquals(699, game.timeAttackHighScore);
    // Timer 1998 is past the limit, so the round reads Out of time and the earlier best of 699
    // stays.
    game.timer = 1998;
    rate(2, 50, 0, 0);
    assertEquals("Out of time!", game.message);
    assertEquals(699, game.timeAttackHighScore);
  }

  @Test
  public void highScoresRoundTripThroughTheRecordStore() throws Exception {
    try {
      // Clears any store left by earlier tests. Deleting a store that does not exist throws, and
      // that is ignored.
      RecordStore.deleteRecordStore(game.storeName);
    } catch (Exception e) {
    }
    // A fresh screen loading from an empty store is expected to keep the value it already holds,
    // here 7.
    GameScreen fresh = new GameScreen(true, Host.midlet.canvas);
    fresh.normalHighScore = 7;
    fresh.loadScores();
    assertEquals(7, fresh.normalHighScore);

    game.normalHighScore = 300;
    game.survivalHighScore = 12;
    game.timeAttackHighScore = 699;
    game.state = 4;
    // The 5 on the rating screen saves the scores.
    keys(KEY_NUM5);
    byte[] record = RecordStore.openRecordStore(game.storeName, false).getRecord(1);
    // Record 1 holds three big-endian ints in the order normal, survival, time attack. 300 is
    // 0,0,1,44 (256+44), 12 is 0,0,0,12, and 699 is 0,0,2,187 (512+187).
    assertArrayEquals(new byte[] {0, 0, 1, 44, 0, 0, 0, 12, 0, 0, 2, (byte) 187}, record);

    fresh = new GameScreen(true, Host.midlet.canvas);
    fresh.loadScores();
    assertEquals(300, fresh.normalHighScore);
    assertEquals(12, fresh.survivalHighScore);
    assertEquals(699, fresh.timeAttackHighScore);
  }

  @Test
  public void highScoresPageShowsStoredScoresAndReturns() {
    game.normalHighScore = 42;
    game.saveScores();
    // The field is cleared after saving, so a later 42 can only come from the store read by the
    // high scores page.
    game.normalHighScore = 0;
    keys(KEY_STAR);
    // Four 6s reach High scores and 5 opens it, which is expected to be menu page 1 with Exit as
    // its entry.
    keys(KEY_NUM6, KEY_NUM6, KEY_NUM6, KEY_NUM6, KEY_NUM5);
    frames(1);
    assertEquals(1, game.menuPage);
    assertEquals("Exit", game.message);
    assertEquals(42, game.normalHighScore);
    keys(key(RIGHT));
    frames(1);
    assertEquals(0, game.menuPage);
    assertEquals("Normal Game", game.message);
  }

  @Test
  public void hittingTheCatVibrates() {
    play(0);
    game.grid[0][0] = 23;
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The DeviceControl stub prints each vibration request to System.out. Restoring it in finally
    // keeps output working if the press throws.
    System.setOut(new PrintStream(printed, true));
    try {
      keys(KEY_NUM1);
      frames(1);
    } finally {
      System.setOut(out);
    }
    assertTrue(printed.toString().contains("DeviceControl.startVibra(50, 50)"));
  }

  @Test
  public void poundPausesAnyKeyResumesStarLeaves() {
    play(0);
    frames(1);
    // The -1 cell is set before pausing. Resuming is expected to reset it to 0.
    game.grid[0][0] = -1;
    keys(KEY_POUND);
    // After three paused frames the timer still reads 1997, so the pause stops the clock.
    frames(3);
    assertEquals(99, game.state);
    assertEquals(1997, game.timer);
    // Any key resumes play at once. Here it is 9, and it counts as no hit, since hitPending stays
    // 0.
    keys(KEY_NUM9);
    assertEquals(2, game.state);
    assertEquals(0, game.hitPending);
    assertTrue(game.redraw);
    assertEquals(0, game.grid[0][0]);
    keys(KEY_STAR);
    assertEquals(1, game.state);
  }

  @Test
  public void hidingStopsTheLoopAndShowingRestartsIt() {
    play(0);
    Host.midlet.canvas.startThread();
    // The pauseApp call is expected to stop the loop and drop its thread.
    Host.midlet.pauseApp();
    assertNull(Host.midlet.canvas.thread);
    game.redraw = false;
    // This is called directly, as the platform would call it. It must start a live thread and ask
    // for a full redraw.
    Host.midlet.canvas.showNotify();
    assertTrue(Host.midlet.canvas.thread.isAlive());
    assertTrue(game.redraw);
    Host.midlet.canvas.hideNotify();
    assertNull(Host.midlet.canvas.thread);
  }
}
