/*
 * Runs the game as a MIDP application: the canvas is shown and its frame thread started in
 * startApp. The thread is stopped whenever the app is paused or destroyed, or swaps in a help or
 * details TextScreen.
 */
package example.formike;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.TextScreen;

public class ForMikeMIDlet extends MIDlet {
  public TextScreen textScreen;
  /**
   * Built during field initialisation and kept for the MIDlet's lifetime, so every resume shows
   * the same canvas and game state.
   */
  public GameCanvas canvas = new GameCanvas(this, Display.getDisplay(this));

  public final void showHelp() {
    canvas.stopThread();
    textScreen = new TextScreen(this, "Badger Bash!", new String[] {"Oh no! A horde of badgers has invaded your allotment, intent on ruining your prize vegetables! Bash the filthy beasts as they pop their heads out of the ground by pressing the appropriate number button on your phone, but be careful not to whack your pet cat Gary! In the Normal Game the aim is to bash as many badgers as possible before time runs out. In Survival Mode you must avoid missing any badgers or hitting Gary, and in Time Attack the aim is to bash 100 badgers as quickly as possible. The '*' button returns you to the title screen, and '#' will pause the game."});
    Display.getDisplay(this).setCurrent(textScreen);
  }
  
  public final void showAbout() {
    // If the descriptor lacks this property the value is null, and the text reads "null" after
    // concatenation.
    String version = getAppProperty("MIDlet-Version");
    canvas.stopThread();
    textScreen = new TextScreen(this, "Details", new String[] { "Licensor: Example Studio\n\nPublisher: Example Publisher\n\n(c) Copyright Example Publishing Ltd 2002\n\nVersion Number: "+version+"\n\nSupport: Contact support@publisher.example" });
    Display.getDisplay(this).setCurrent(textScreen);
  }
  
  public final void startApp() {
    Display.getDisplay(this).setCurrent(canvas);
    canvas.startThread();
  }
  
  public final void pauseApp() {
    canvas.stopThread();
  }
  
  public final void destroyApp(boolean unconditional) {
    canvas.stopThread();
  }
  
  /**
   * destroyApp is called here because notifyDestroyed does not make the platform call it.
   */
  public final void quit() {
    destroyApp(false);
    notifyDestroyed();
  }
}
