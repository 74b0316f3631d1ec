/*
 * Checks the menu entries that leave the canvas. Instructions and Details open a TextScreen, and
 * Back from it returns to a running menu. Exit game and the quit command end the MIDlet. These
 * paths use the real frame loop and display, so the tests wait with await instead of painting
 * frames.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static javax.microedition.lcdui.Canvas.KEY_NUM6;
import static javax.microedition.lcdui.Canvas.KEY_STAR;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.await;
import static unnamed.Host.frames;
import static unnamed.Host.keys;

import example.formike.ForMikeMIDlet;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;
import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

public class TextScreenTest {
  ForMikeMIDlet midlet;
  GameScreen game;

  @Before
  public void toMenu() throws Exception {
    game = Host.stopped();
    midlet = Host.midlet;
    keys(KEY_STAR);
    frames(1);
  }

  /** Selects menu entry 3-6 with key presses. */
  void select(int entry) {
    for (int i = 0; i < entry; i++) {
      keys(KEY_NUM6);
    }
    keys(KEY_NUM5);
  }

  /** The text screen that the entry shows; Back from it returns to the running menu. */
  String textOf(int entry, String title) throws Exception {
    select(entry);
    Display display = Display.getDisplay(midlet);
    await(() -> display.getCurrent() instanceof TextScreen);
    TextScreen screen = (TextScreen) display.getCurrent();
    assertEquals(title, screen.getTitle());
    // Opening the text screen is expected to have stopped the canvas loop.
    assertNull(midlet.canvas.thread);
    // Form.append stores a String as a StringItem, so the first item holds the first paragraph.
    String text = ((StringItem) screen.get(0)).getText();

    screen.commandAction(screen.backCommand, screen);
    // Waits until the canvas is shown again and its showNotify has restarted the loop.
    await(() -> display.getCurrent() == midlet.canvas && midlet.canvas.thread != null);
    keys(KEY_NUM6);
    // One 6 is expected to land on Survival Mode, so the menu is back on its first entry after
    // Back.
    await(() -> "Survival Mode".equals(game.message));
    return text;
  }

  @Test
  public void instructionsShowTheHelpAndBackReturns() throws Exception {
    assertTrue(textOf(3, "Badger Bash!").contains("'#' will pause the game"));
  }

  @Test
  public void detailsShowTheVersionFromTheDescriptor() throws Exception {
    assertTrue(textOf(5, "Details").contains("Version Number: 1.0.0\n"));
  }

  void assertEnded() throws Exception {
    // Once the MIDlet has ended, MicroEmulator's current MIDlet changes. The next Host.stopped
    // then starts a new one.
    await(() -> MIDletBridge.getCurrentMIDlet() != midlet);
    assertNull(midlet.canvas.thread);
  }

  @Test
  public void exitGameEndsTheMidlet() throws Exception {
    select(6);
    assertEnded();
  }

  @Test
  public void quitCommandEndsTheMidlet() throws Exception {
    midlet.canvas.commandAction(midlet.canvas.quitCommand, midlet.canvas);
    assertEnded();
  }
}
