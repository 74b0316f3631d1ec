/*
 * Boots the MIDlet in a headless MicroEmulator and gives tests direct control of its canvas. The
 * frames helper paints into an offscreen image, keys feeds key presses, and await polls a
 * condition. The stopped helper starts the MIDlet again when a test has ended it. It also stops
 * the canvas loop, so that only tests paint.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import example.formike.ForMikeMIDlet;
import java.util.function.BooleanSupplier;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator as the host does; the tests share it until one ends it.
 */
final class Host {
  static ForMikeMIDlet midlet;
  static Image offscreen;

  static ForMikeMIDlet start() throws Exception {
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        "--propertiesjad", "ForMike.jad", "example.formike.ForMikeMIDlet"});
    midlet = (ForMikeMIDlet) MIDletBridge.getCurrentMIDlet();
    await(() -> Display.getDisplay(midlet).getCurrent() == midlet.canvas);
    // An image the size of the canvas gives paint a target without a visible screen.
    offscreen = Image.createImage(midlet.canvas.width, midlet.canvas.height);
    return midlet;
  }

  /** The running game with its frame loop stopped, so that the test paints each frame. */
  static GameScreen stopped() throws Exception {
    if (midlet == null || MIDletBridge.getCurrentMIDlet() != midlet) {
      start();
    }
    midlet.canvas.stopThread();
    // The pause gives a frame already in progress time to finish before serviceRepaints flushes
    // any pending repaint.
    Thread.sleep(300);
    midlet.canvas.serviceRepaints();
    return midlet.canvas.gameScreen;
  }

  static void frames(int count) {
    for (int i = 0; i < count; i++) {
      midlet.canvas.paint(offscreen.getGraphics());
    }
  }

  static void keys(int... keyCodes) {
    for (int keyCode : keyCodes) {
      midlet.canvas.keyPressed(keyCode);
    }
  }

  static void await(BooleanSupplier condition) throws InterruptedException {
    // Polls every 50 ms, up to 100 times (about five seconds). The final assert turns a timeout
    // into a failed test.
    for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }
}
