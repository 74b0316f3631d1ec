/*
 * Shows a titled list of paragraphs as a form with a single Back command. The form listens to its
 * own commands, and Back hands the display back to the MIDlet's canvas.
 */
package unnamed;

import example.formike.ForMikeMIDlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class TextScreen extends Form implements CommandListener {

  public ForMikeMIDlet midlet;
  public final Command backCommand;

  public TextScreen(ForMikeMIDlet midlet, String title, String[] paragraphs) {
    super(title);
    this.midlet = midlet;
    // Each string becomes its own item, in array order. A null array fails at its length.
    for (int i = 0; i < paragraphs.length; i++) {
      append(paragraphs[i]);
    }
    backCommand = new Command("Back", Command.BACK, 1);
    addCommand(backCommand);
    setCommandListener(this);
  }

  /**
   * Back shows the same canvas again. Its showNotify restarts the loop that showHelp and
   * showAbout stopped.
   */
  public final void commandAction(Command command, Displayable displayable) {
    if (command == backCommand) {
      Display.getDisplay(midlet).setCurrent(midlet.canvas);
    }
  }
}
