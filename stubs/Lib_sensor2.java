/*
 * Stand-in for Lib_sensor2, the touch-screen library: it keeps the last point pressed on the
 * canvas, which M.pointerPressed hands on, until clear_results; 0 means no press.
 */
public class Lib_sensor2 {
    private static int x;
    private static int y;

    public static void init() {
        clear_results();
    }

    public static void pointer_pressed(int pressedX, int pressedY) {
        x = pressedX;
        y = pressedY;
    }

    public static int pointer_pressed_x() {
        return x;
    }

    public static int pointer_pressed_y() {
        return y;
    }

    public static int clear_results() {
        x = 0;
        y = 0;
        return 0;
    }
}
