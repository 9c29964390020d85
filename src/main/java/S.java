/*
 * Text, number and image helpers that the calculator calls unqualified by class: gc reads one
 * character code, giving 0 outside the string, so the scans may look one past either end; ii copies
 * a region of the screen image; parseInt gives 0 for text that is no number.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class S {
    public static int gc(String s, int index) {
        if (index < 0 | index >= s.length()) {
            return 0;
        }
        return s.charAt(index);
    }

    public static Image ii(int x, int y, int width, int height) {
        return Image.createImage(M.I, x, y, width, height, Sprite.TRANS_NONE);
    }

    public static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
