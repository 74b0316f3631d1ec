package unnamed;

import static javax.microedition.lcdui.Canvas.KEY_NUM5;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static unnamed.Host.frames;
import static unnamed.Host.keys;

import javax.microedition.lcdui.Image;
import org.junit.Test;

public class StartTest {

  @Test
  public void splashesRunIntoTheMenuWithEveryImageLoaded() throws Exception {
    Host.start();
    GameScreen game = Host.stopped();
    Image[] images = {game.holeImage, game.riseImage1, game.riseImage2, game.badgerImage,
        game.variantImage1, game.variantImage2, game.avoidRiseImage1, game.avoidRiseImage2,
        game.avoidImage, game.bonusRiseImage, game.bonusImage, game.badgerHitImage,
        game.bonusHitImage, game.avoidHitImage, game.missImage, game.sidePanelImage};
    for (Image image : images) {
      assertNotNull(image);
    }
    assertEquals(34631, game.resourceData.length);

    for (int i = 0; i < 50 && game.state == 0; i++) {
      frames(1);
    }
    assertEquals(88, game.state);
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
    keys(KEY_NUM5);
    frames(1);
    assertEquals(88, game.state);
    keys(KEY_NUM5);
    frames(1);
    assertEquals(1, game.state);
  }
}
