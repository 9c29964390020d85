/*
 * Test helper: starts the real MIDlet headless in MicroEmulator, in this JVM, and works its screens
 * as a user would: it types into the entry box and the form fields, chooses commands and list
 * items, presses keys, touches the canvas, and reads what the current screen shows.
 */
import java.lang.reflect.Method;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

public class Phone {
    static final long TIMEOUT = 30000;
    static Displayable pressedOn;

    /** Starts the MIDlet anew, ending the calculator thread of an earlier start, and waits for the splash. */
    public static void start() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("M") && e.getMethodName().equals("run")) {
                    t.interrupt();
                    t.join(5000);
                }
            }
        }
        FW.LC = null;
        FW.fw = null;
        pressedOn = null;
        Headless.main(new String[] {"--appclassloader", "system", "FW"});
        until(() -> current() == M.T && M.appTitle.length() > 0 && pixel(0, 0) == 0xFAFEE0);
    }

    /** Starts the MIDlet and leaves the splash with a key, for the entry box. */
    public static void entry() throws Exception {
        start();
        key(Canvas.KEY_NUM5);
        entryBox();
    }

    /** Waits for a new entry box with all its commands, and returns its text. */
    public static String entryBox() throws Exception {
        until(() -> current() instanceof TextBox && current() != pressedOn && commands().size() == 12);
        return text();
    }

    static DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(FW.fw).getDisplayAccess();
    }

    public static Displayable current() {
        return FW.fw == null || access() == null ? null : access().getCurrent();
    }

    @SuppressWarnings("unchecked")
    static Vector<Command> commands() throws Exception {
        Displayable d = current();
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return d == null ? new Vector<Command>() : (Vector<Command>) m.invoke(d);
    }

    static Command find(String label) throws Exception {
        for (Command c : commands()) {
            if (c.getLabel().equals(label)) {
                return c;
            }
        }
        return null;
    }

    /** Chooses the command with this label on a screen other than the one the last command was chosen on. */
    public static void press(String label) throws Exception {
        until(() -> current() != pressedOn && find(label) != null);
        pressedOn = current();
        access().commandAction(find(label), pressedOn);
    }

    /** Types the text into the entry box and chooses the command. */
    public static void enter(String text, String command) throws Exception {
        entryBox();
        TextBox box = (TextBox) current();
        onEventThread(() -> box.setString(text));
        press(command);
    }

    /** Sets the form's field with this label, waiting for the form. */
    public static void field(String label, String text) throws Exception {
        until(() -> textField(label) != null);
        TextField field = textField(label);
        onEventThread(() -> field.setString(text));
    }

    static TextField textField(String label) {
        return (TextField) item(label);
    }

    static Item item(String label) {
        if (current() instanceof Form) {
            Form f = (Form) current();
            for (int i = 0; i < f.size(); i++) {
                if (label.equals(f.get(i).getLabel())) {
                    return f.get(i);
                }
            }
        }
        return null;
    }

    /** The text of the form's field with this label, waiting for the form. */
    public static String value(String label) throws Exception {
        until(() -> textField(label) != null);
        return textField(label).getString();
    }

    /** The choice group's items, in their order on the form. */
    public static String choices(String label) throws Exception {
        until(() -> item(label) instanceof ChoiceGroup);
        ChoiceGroup group = (ChoiceGroup) item(label);
        String s = "";
        for (int i = 0; i < group.size(); i++) {
            s += (i > 0 ? "," : "") + group.getString(i);
        }
        return s;
    }

    /** Selects the item of the choice group with this label. */
    public static void select(String label, String choice) throws Exception {
        ChoiceGroup group = (ChoiceGroup) item(label);
        for (int i = 0; i < group.size(); i++) {
            if (group.getString(i).equals(choice)) {
                int chosen = i;
                onEventThread(() -> group.setSelectedIndex(chosen, true));
            }
        }
    }

    /** Selects the list item that starts with this text, as the phone's select key does. */
    public static void choose(String item) throws Exception {
        until(() -> current() instanceof List && current() != pressedOn && index(item) >= 0);
        List list = (List) current();
        int chosen = index(item);
        onEventThread(() -> list.setSelectedIndex(chosen, true));
        pressedOn = list;
        access().commandAction(List.SELECT_COMMAND, list);
    }

    static int index(String item) {
        List list = (List) current();
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).startsWith(item)) {
                return i;
            }
        }
        return -1;
    }

    /** The text a form or entry box shows. */
    public static String text() {
        Displayable d = current();
        if (d instanceof TextBox) {
            return ((TextBox) d).getString();
        }
        String s = "";
        if (d instanceof Form) {
            Form f = (Form) d;
            for (int i = 0; i < f.size(); i++) {
                if (f.get(i) instanceof StringItem) {
                    s += ((StringItem) f.get(i)).getText();
                }
            }
        }
        return s;
    }

    /** Waits until the current screen shows this text, and returns all it shows. */
    public static String waitText(String part) throws Exception {
        until(() -> text().contains(part));
        return text();
    }

    /** The colour of a pixel of the screen image. */
    public static int pixel(int x, int y) {
        int[] rgb = new int[1];
        M.I.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /** Whether the MIDlet has told its host it is destroyed: the host then shows its launcher again. */
    public static boolean destroyed() {
        return MIDletBridge.getCurrentMIDlet() != FW.fw;
    }

    public static void key(int keyCode) throws Exception {
        access().keyPressed(keyCode);
    }

    public static void touch(int x, int y) throws Exception {
        access().pointerPressed(x, y);
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    interface Step {
        void run() throws Exception;
    }

    /** From a new start, each time reaches a result form, chooses one of these commands and checks that it opens its screen. */
    public static void resultCommandsOpenTheirScreens(String commands, Step reachResult) throws Exception {
        for (String command : commands.split(", ")) {
            entry();
            reachResult.run();
            press(command);
            if (command.equals("Ok")) {
                entryBox();
            } else if (command.equals("График")) {
                until(() -> current() == M.T && M.plotComplete == -1);
            } else if (command.equals("О fncalc")) {
                until(() -> current() == M.T && pixel(0, 0) == 0xFAFEE0);
            } else if (command.equals("Выход")) {
                until(() -> destroyed());
            } else {
                String opened = command.equals("Неопр. интеграл") ? "Идёт загрузка данных..."
                        : command.equals("Производная") ? "Порядок производной по X"
                        : command.equals("Настройки") ? "X Min" : "Нижний предел";
                until(() -> text().contains(opened) || item(opened) != null);
            }
        }
    }

    /**
     * Changes a screen item on the host's event thread, where a phone's typing arrives: MicroEmulator
     * 2.0.4 queues repaints unsafely when they come from another thread.
     */
    static void onEventThread(Runnable change) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(FW.fw).callSerially(() -> {
            change.run();
            done.countDown();
        });
        if (!done.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
            throw new AssertionError("the host's event thread did not run the change");
        }
    }

    /** How many frames of this method of M the threads hold: only the calculator's thread runs M. */
    public static int frames(String method) {
        int n = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement e : stack) {
                n += e.getClassName().equals("M") && e.getMethodName().equals(method) ? 1 : 0;
            }
        }
        return n;
    }

    public static void until(Condition c) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; the screen shows: " + text());
            }
            Thread.sleep(20);
        }
    }
}
