/*
 * Checks start-up. All sixteen images and the resource data must load, and the splash states must
 * run into the menu or be skipped with 5. The resource data must also be read whole from a stream
 * that returns short reads.
 */
package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.Host.frames;
import static unnamed.Host.keys;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {

  @Test
  public void splashesRunIntoTheMenuWithEveryImageLoaded() throws Exception {
    // Starts a new MIDlet, so the splash timing runs from a fresh launch instead of a menu that an
    // earlier test left.
    Host.start();
    GameScreen game = Host.stopped();
    Image[] images = {game.holeImage, game.riseImage1, game.riseImage2, game.badgerImage,
        game.variantImage1, game.variantImage2, game.avoidRiseImage1, game.avoidRiseImage2,
        game.avoidImage, game.bonusRiseImage, game.bonusImage, game.badgerHitImage,
        game.bonusHitImage, game.avoidHitImage, game.missImage, game.sidePanelImage};
    for (Image image : images) {
      assertNotNull(image);
    }
    // A short read of the resource would leave fewer bytes than this.
    assertEquals(34631, game.resourceData.length);

    // State 0 is the first splash. It gets up to 50 frames to pass.
    for (int i = 0; i < 50 && game.state == 0; i++) {
      frames(1);
    }
    assertEquals(88, game.state);
    // The second splash, state 88, is expected to last 49 frames: it still reads 88 after 48 and
    // reaches the menu on the 49th.
    frames(48);
    assertEquals(88, game.state);
    frames(1);
    assertEquals(1, game.state);
    assertEquals("Normal Game", game.message);
  }

  @Test
  public void fiveSkipsEachSplash() throws Exception {
    Host.start();
    GameScreen game = Host.stopped();
    // Each 5 skips the current splash on the next frame.
    keys(KEY_NUM5);
    frames(1);
    assertEquals(88, game.state);
    keys(KEY_NUM5);
    frames(1);
    assertEquals(1, game.state);
  }

  /** A device's jar stream may hand the art over in pieces: here at most 1000 bytes a read. */
  @Test
  public void artIsReadWholeFromAStreamThatGivesItInPieces() throws Exception {
    Host.stopped();
    // This loader defines GameScreen itself. Its resource lookups then come through the
    // getResourceAsStream below.
    ClassLoader pieces = new ClassLoader(GameScreen.class.getClassLoader()) {
      @Override
      protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // All other classes come from the parent, so GameCanvas stays the type that the running
        // MIDlet's canvas has.
        if (!name.equals(GameScreen.class.getName())) {
          return super.loadClass(name, resolve);
        }
        try (InputStream code = getParent().getResourceAsStream("unnamed/GameScreen.class")) {
          byte[] bytes = code.readAllBytes();
          return defineClass(name, bytes, 0, bytes.length);
        } catch (IOException e) {
          throw new ClassNotFoundException(name, e);
        }
      }

      @Override
      public InputStream getResourceAsStream(String name) {
        return new FilterInputStream(getParent().getResourceAsStream(name)) {
          @Override
          public int read(byte[] buffer, int offset, int length) throws IOException {
            // Caps each bulk read at 1000 bytes. A read that expects everything in one call then
            // gets only part of it.
            return super.read(buffer, offset, Math.min(length, 1000));
          }
        };
      }
    };
    // The instance is built by reflection, because this GameScreen is a different class from the
    // test's own and cannot be cast to it.
    Object game = pieces.loadClass(GameScreen.class.getName())
        .getConstructor(boolean.class, GameCanvas.class).newInstance(true, Host.midlet.canvas);
    // The expected bytes come from the same resource, read in one go through the normal loader.
    assertArrayEquals(GameScreen.class.getResourceAsStream("/d").readAllBytes(),
        (byte[]) game.getClass().getField("resourceData").get(game));
  }
}
