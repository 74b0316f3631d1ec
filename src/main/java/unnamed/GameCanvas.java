/*
 * Drives the game display and input: run repaints at most once per frameDelay ms, and paint clears
 * the screen once and hands a centred Graphics to gameScreen. keyPressed turns keys into hit cells
 * or menu actions on gameScreen. The loop runs only while the thread field holds the running
 * thread, so startThread and stopThread control it by swapping that reference, and hideNotify and
 * showNotify tie this to visibility.
 */
package unnamed;

import example.formike.ForMikeMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class GameCanvas extends Canvas implements CommandListener, Runnable {

  public final GameScreen gameScreen;
  public int width = getWidth();
  public int height = getHeight();
  /**
   * When not -1, the next paint fills the whole screen with colour clearState * -1 and then sets
   * -1, so clearing happens once; the initial 1 gives -1, whose low 24 bits are white.
   */
  public int clearState = 1;
  /**
   * Set to 1 by GameScreen on the splash and menu screens.
   */
  public int screenMode;
  public ForMikeMIDlet midlet;
  public final Command quitCommand;
  /**
   * Volatile so the loop in run sees a change made by startThread or stopThread from another
   * thread.
   */
  public volatile Thread thread = null;
  public int frameDelay = 150;
  public final boolean colorDisplay;

  public GameCanvas(ForMikeMIDlet midlet, Display display) {
    this.midlet = midlet;
    colorDisplay = display.isColor();
    gameScreen = new GameScreen(colorDisplay, this);
    setCommandListener(this);
    quitCommand = new Command("Quit", Command.EXIT, 1);
    addCommand(quitCommand);
  }
  
  public final void showHelp() {
    midlet.showHelp();
  }
  
  public final void showAbout() {
    midlet.showAbout();
  }
  
  public final void hideNotify() {
    stopThread();
  }
  
  public final void showNotify() {
    startThread();
    if (gameScreen != null) {
      gameScreen.refresh();
    }
  }
  
  /**
   * Creates a fresh thread on every call; an older thread still waiting sees the field no longer
   * equals itself and ends after its current wait.
   */
  public final synchronized void startThread() {
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Nothing is interrupted: the loop notices the null at its next check, up to frameDelay ms
   * later.
   */
  public final synchronized void stopThread() {
    thread = null;
  }

  /**
   * repaint only queues a paint, so timeDiff is usually near 0 and the wait is close to
   * frameDelay; a 40 ms repaint would leave a 110 ms wait. Any exception ends the loop silently.
   */
  public final void run() {
    Thread thisThread = Thread.currentThread();
    try {
      while (thisThread == thread) {
        long startTime = System.currentTimeMillis();
        repaint(0, 0, getWidth(), getHeight());
        long timeDiff = System.currentTimeMillis() - startTime;
        if (timeDiff < frameDelay) {
          synchronized (this) {
            wait(frameDelay - timeDiff);
          }
        }
      }
    } catch (InterruptedException e) {
    } catch (Exception e) {
    }
  }

  public final void paint(Graphics gc) {
    try {
      if (clearState != -1) {
        // Resets any translation so the clear covers the full screen from the origin.
        gc.translate(-gc.getTranslateX(), -gc.getTranslateY());
        gc.setColor(clearState * -1);
        gc.setClip(0, 0, width, height);
        gc.fillRect(0, 0, width, height);
        gc.setColor(0);
        clearState = -1;
      }
      
      // Centre the 120x96 play area on the screen
      gc.translate(((width - 120) >> 1) - gc.getTranslateX(), ((height - 96) >> 1) - gc.getTranslateY());
      // The translate subtracts the current offset, making the result absolute; a 128x160 screen
      // gives an offset of (4, 32).
      gameScreen.paint(gc);

    } catch (Exception e) {
    }
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == quitCommand) {
      midlet.quit();
    }
  }

  /**
   * A key pressed while state is 99 only sets state 2 and refreshes, so that key does nothing
   * else; # sets 99 only from state 2.
   */
  public final void keyPressed(int keyCode) {
    try {
      if (gameScreen.state == 99) {
        gameScreen.state = 2;
        gameScreen.refresh();
      } else {
        switch (keyCode) {
          // Keys 1-9 map to a 3x3 grid: col = (n-1)%3 and row = (n-1)/3. hitPending flags the
          // hit for gameScreen.
          case KEY_NUM1:
            gameScreen.hitColumn = 0;
            gameScreen.hitRow = 0;
            gameScreen.hitPending = 1;
            break;
          case KEY_NUM2:
            gameScreen.hitColumn = 1;
            gameScreen.hitRow = 0;
            gameScreen.hitPending = 1;
            break;
          case KEY_NUM3:
            gameScreen.hitColumn = 2;
            gameScreen.hitRow = 0;
            gameScreen.hitPending = 1;
            break;
          case KEY_NUM4:
            // Keys 4 and 6 step the selection in state 1 and hit cells only in state 2; in other
            // states they do nothing.
            if (gameScreen.state == 1) {
              gameScreen.selectPrevious();
            } else {
              if (gameScreen.state == 2) {
                gameScreen.hitColumn = 0;
                gameScreen.hitRow = 1;
                gameScreen.hitPending = 1;
              }
            }
            break;
          case KEY_NUM5:
            if (gameScreen.state == 2) {
              gameScreen.hitColumn = 1;
              gameScreen.hitRow = 1;
              gameScreen.hitPending = 1;
            } else {
              // Outside state 2, key 5 acts as select.
              gameScreen.select();
            }
            break;
          case KEY_NUM6:
            if (gameScreen.state == 1) {
              gameScreen.selectNext();
            } else {
              if (gameScreen.state == 2) {
                gameScreen.hitColumn = 2;
                gameScreen.hitRow = 1;
                gameScreen.hitPending = 1;
              }
            }
            break;
          case KEY_NUM7:
            gameScreen.hitColumn = 0;
            gameScreen.hitRow = 2;
            gameScreen.hitPending = 1;
            break;
          case KEY_NUM8:
            gameScreen.hitColumn = 1;
            gameScreen.hitRow = 2;
            gameScreen.hitPending = 1;
            break;
          case KEY_NUM9:
            gameScreen.hitColumn = 2;
            gameScreen.hitRow = 2;
            gameScreen.hitPending = 1;
            break;
          case KEY_POUND:
            if (gameScreen.state == 2) {
              gameScreen.state = 99;
            }
            break;
          case KEY_STAR:
            // Star calls returnToMenu in every state except 99.
            gameScreen.returnToMenu();
            break;
          default:
            // Keys without a digit mapping fall back to game actions, so FIRE, LEFT and RIGHT
            // reach the menu methods in any state.
            switch (getGameAction(keyCode)) {
              case FIRE:
                gameScreen.select();
                break;
              case LEFT:
                gameScreen.selectPrevious();
                break;
              case RIGHT:
                gameScreen.selectNext();
                break;
            }
        }
      }
    } catch (Exception e) {
    }
  }
}
