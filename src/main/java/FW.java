/*
 * The MIDlet and the command listener of every screen: the program's start. startApp keeps the
 * MIDlet in fw, creates the canvas T with its screen image I and graphics G, and starts T's thread,
 * which runs the calculator. The screens are kept in F, L, TB and CD; commandAction only leaves the
 * chosen command in LC, which each screen's wait loop takes and clears.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

public class FW extends MIDlet implements CommandListener {
    public static FW fw;
    public static Form F;
    public static List L;
    public static TextBox TB;
    public static Displayable CD;
    /**
     * The last command chosen, or null once a wait loop has taken it.
     */
    public static Command LC;

    public void startApp() {
        // A resumed MIDlet keeps the thread it already runs.
        if (fw != this) {
            fw = this;
            M.T = new M();
            M.I = Image.createImage(M.T.getWidth(), M.T.getHeight());
            M.G = M.I.getGraphics();
            new Thread(M.T).start();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        LC = c;
    }
}
