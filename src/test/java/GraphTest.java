/*
 * Plots functions with the График command and checks the canvas by reading pixels of the screen
 * image M.I: curve, grid, axes, labels and buttons, panning by keys and touches, the redraw
 * skipped for an unchanged function, and the settings form. Helpers compute the row where a
 * straight-line curve should cross column COLUMN for given ranges, then poll curveRow until the
 * drawing matches.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;

public class GraphTest {
    static final int COLUMN = 110;

    /** Plots the text from the entry box and waits until the plot is finished. */
    static void plot(String text) throws Exception {
        Phone.enter(text, "График");
        // M.plotComplete of -1 marks a finished plot, as flags in this calculator use -1 for true.
        Phone.until(() -> Phone.current() == M.T && M.plotComplete == -1);
    }

    /** The middle row of the red curve in a column of the screen, or -1. */
    static int curveRow(int column) {
        int first = -1;
        int last = -1;
        for (int y = 0; y < M.I.getHeight(); y++) {
            if (Phone.pixel(column, y) == 0xFF0000) {
                last = y;
                first = first == -1 ? y : first;
            }
        }
        // Red pixels at rows 40 to 44 give 42; with no red pixel both ends stay -1, and so does
        // the result.
        return (first + last) / 2;
    }

    /** The row where the curve of f(x) = x - shift should cross COLUMN for these ranges. */
    static int expectedRow(double minX, double maxX, double minY, double maxY, double shift) {
        // The column is mapped linearly onto the x range: for a 240-pixel width and -10..10, x =
        // -10 + 110 * 20 / 240 ≈ -0.83.
        double x = minX + COLUMN * (maxX - minX) / M.I.getWidth();
        // x - shift is measured from the middle of the y range, scaled by height over range,
        // upwards from the middle row: height 320 and -10..10 turn -0.83 into 160 + 0.83 * 16 ≈
        // 173.
        return (int) Math.round(M.I.getHeight() / 2 - (x - shift - (minY + maxY) / 2) * M.I.getHeight() / (maxY - minY));
    }

    static void waitCurve(int row) throws Exception {
        // Allows two pixels of rounding and waits for the plot to finish, because a pan redraws on
        // the calculator's thread.
        Phone.until(() -> M.plotComplete == -1 && Math.abs(curveRow(COLUMN) - row) <= 2);
    }

    static boolean anyPixel(int colour, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (Phone.pixel(x, y) == colour) {
                    return true;
                }
            }
        }
        return false;
    }

    static void back() throws Exception {
        // Touching three pixels in from the bottom right corner hits the button drawn there, which
        // returns to the entry box.
        Phone.touch(M.I.getWidth() - 3, M.I.getHeight() - 3);
        Phone.entryBox();
    }

    static void settings() throws Exception {
        Phone.enter("", "Настройки");
        // Waits for this choice group, so the form is on screen before its fields are read.
        Phone.until(() -> Phone.item("Выводить выражение построенной функции?") != null);
    }

    static String ranges() throws Exception {
        return Phone.value("X Min") + ".." + Phone.value("X Max") + " " + Phone.value("Y Min") + ".." + Phone.value("Y Max");
    }

    /** The settings form offers medium quality, no time and the expression shown, each answer first. */
    static void assertDefaultChoices() throws Exception {
        assertEquals("Средняя,Максимальная(медленно),Низкая(быстро)",
                Phone.choices("Точность построения графиков(влияет на скорость)"));
        assertEquals("Нет,Да", Phone.choices("Показывать время построения?"));
        assertEquals("Да,Нет", Phone.choices("Выводить выражение построенной функции?"));
    }

    @Test
    public void plotsTheCurveWithGridAxesLabelsAndButtons() throws Exception {
        Phone.entry();
        plot("sin(x)");
        int w = M.I.getWidth();
        int h = M.I.getHeight();
        double x = -10 + COLUMN * 20.0 / w;
        // The default ranges are 20 units wide, so a unit is h/20 pixels and the curve sits sin(x)
        // * h / 20 above the middle row.
        assertEquals(Math.round(h / 2 - Math.sin(x) * h / 20), curveRow(COLUMN), 2);
        assertEquals(0xAFAFAF, Phone.pixel(w / 10, 5));
        assertEquals(0x000000, Phone.pixel(w / 2, h / 2 + 20));
        assertEquals(0x000000, Phone.pixel(w / 2 + 20, h / 2));
        // The range labels are looked for in boxes just below the x axis: at the left edge, at the
        // right edge and right of the centre.
        assertTrue("left range label", anyPixel(0x3F00B2, 0, h / 2, 20, h / 2 + 15));
        assertTrue("right range label", anyPixel(0x3F00B2, w - 20, h / 2, w, h / 2 + 15));
        assertTrue("centre label", anyPixel(0x3F00B2, w / 2 + 2, h / 2, w / 2 + 30, h / 2 + 15));
        assertTrue("y=sin(x)", anyPixel(0x000000, 0, 0, 40, 10));
        assertEquals(0xFAFEE0, Phone.pixel(w - M.btnWidth + 2, h - M.btnHeight + 2));
        assertEquals(0xFAFEE0, Phone.pixel(2, h / 2 - M.btnHeight - 3));
        assertEquals(0xFAFEE0, Phone.pixel(w - 2, h / 2 - M.btnHeight - 3));
        back();

        Phone.enter("", "График");
        assertEquals("Ошибка:Пустая строка", Phone.waitText("Ошибка"));
    }

    @Test
    public void pansWithTheArrowKeysAndButtons() throws Exception {
        Phone.entry();
        plot("x");
        waitCurve(expectedRow(-10, 10, -10, 10, 0));
        // A pan moves by 6 units, thirty percent of the 20-unit range: the left key turns -10..10
        // into -16..4.
        Phone.key(M.T.getKeyCode(Canvas.LEFT));
        waitCurve(expectedRow(-16, 4, -10, 10, 0));
        int middle = M.I.getHeight() / 2 - M.btnHeight / 2 - 5;
        // The right button pans right twice from -16..4, to -10..10 and then -4..16; the left
        // button later pans back.
        Phone.touch(M.I.getWidth() - 3, middle);
        waitCurve(expectedRow(-10, 10, -10, 10, 0));
        Phone.touch(M.I.getWidth() - 3, middle);
        waitCurve(expectedRow(-4, 16, -10, 10, 0));
        Phone.key(M.T.getKeyCode(Canvas.UP));
        waitCurve(expectedRow(-4, 16, -4, 16, 0));
        Phone.key(M.T.getKeyCode(Canvas.DOWN));
        waitCurve(expectedRow(-4, 16, -10, 10, 0));
        Phone.touch(3, middle);
        waitCurve(expectedRow(-10, 10, -10, 10, 0));
        Phone.key(M.T.getKeyCode(Canvas.RIGHT));
        waitCurve(expectedRow(-4, 16, -10, 10, 0));
        // A single drawGraph frame after all these pans shows each redraw runs in the same call,
        // not a nested one.
        assertEquals("each pan draws again in the same call", 1, Phone.frames("drawGraph"));
        back();
        settings();
        assertEquals("-4..16 -10..10", ranges());
    }

    /** Saves these ranges in the settings and plots x. */
    static void plotXIn(String minX, String maxX, String minY, String maxY) throws Exception {
        settings();
        Phone.field("X Min", minX);
        Phone.field("X Max", maxX);
        Phone.field("Y Min", minY);
        Phone.field("Y Max", maxY);
        Phone.press("Сохранить");
        plot("x");
    }

    @Test
    public void pansByWholeUnitsThatAreNotThirtyPercentOfTheScreen() throws Exception {
        Phone.entry();
        plotXIn("0", "2", "0", "4");
        // With 0..2 the right key moves x by 1, giving 1..3, where thirty percent would be 0.6.
        Phone.key(M.T.getKeyCode(Canvas.RIGHT));
        waitCurve(expectedRow(1, 3, 0, 4, 0));
        back();
        plotXIn("0", "1", "-1", "1");
        // With 0..1 the right key leaves x unchanged, while up moves -1..1 by 1 to 0..2; the pause
        // gives the first key time to be handled.
        Phone.key(M.T.getKeyCode(Canvas.RIGHT));
        Thread.sleep(500);
        Phone.key(M.T.getKeyCode(Canvas.UP));
        waitCurve(expectedRow(0, 1, 0, 2, 0));
    }

    @Test
    public void plotsTheSameFunctionAgainWithoutRedrawing() throws Exception {
        Phone.entry();
        plot("x*x/5-3");
        // A green pixel drawn straight into the screen image through M.G shows whether the next
        // plot redraws it.
        M.G.setColor(0x00FF00);
        M.G.fillRect(5, 5, 1, 1);
        back();
        plot("x*x/5-3");
        Thread.sleep(500);
        // The same function again leaves the mark half a second later, so nothing was redrawn; a
        // changed function overwrites it.
        assertEquals(0x00FF00, Phone.pixel(5, 5));
        back();
        plot("x*x/5-2");
        Phone.until(() -> Phone.pixel(5, 5) != 0x00FF00);
    }

    @Test
    public void settingsShowTheCurrentValuesAndSaveTheRanges() throws Exception {
        Phone.entry();
        settings();
        assertEquals("-10..10 -10..10", ranges());
        assertDefaultChoices();
        Phone.field("X Min", "0");
        Phone.field("X Max", "20");
        Phone.field("Y Min", "-5");
        Phone.field("Y Max", "5");
        Phone.press("Сохранить");
        plot("x-10");
        waitCurve(expectedRow(0, 20, -5, 5, 10));
        back();
        settings();
        assertEquals("0..20 -5..5", ranges());
    }

    @Test
    public void settingsRejectAMinimumNotBelowItsMaximum() throws Exception {
        Phone.entry();
        settings();
        Phone.field("X Min", "5");
        Phone.field("X Max", "5");
        Phone.press("Сохранить");
        // Equal limits are rejected as well as a minimum above its maximum, and neither failed
        // save changes the stored ranges.
        assertEquals("Ошибка:X Min должен быть меньше  X Max", Phone.waitText("Ошибка"));
        Phone.press("Ok");
        settings();
        Phone.field("Y Min", "6");
        Phone.field("Y Max", "5");
        Phone.press("Сохранить");
        assertEquals("Ошибка:Y Min должен быть меньше Y Max", Phone.waitText("Ошибка"));
        Phone.press("Ok");
        settings();
        assertEquals("-10..10 -10..10", ranges());
    }

    @Test
    public void settingsChooseTimeExpressionAndQualityThenDefaultsAndCancel() throws Exception {
        Phone.entry();
        settings();
        Phone.select("Точность построения графиков(влияет на скорость)", "Низкая(быстро)");
        Phone.select("Показывать время построения?", "Да");
        Phone.select("Выводить выражение построенной функции?", "Нет");
        Phone.press("Сохранить");
        plot("sin(x)");
        int font = 10;
        // With a text height of 10 the time is looked for in the second text row, while the first
        // row, where the expression goes, must stay empty.
        assertTrue("time shown", anyPixel(0x000000, 0, font + 2, 40, 2 * font + 4));
        assertTrue("no expression", !anyPixel(0x000000, 0, 0, 40, font));
        back();
        settings();
        // Each group lists its saved answer first when the form opens again.
        assertEquals("Низкая(быстро),Средняя,Максимальная(медленно)",
                Phone.choices("Точность построения графиков(влияет на скорость)"));
        assertEquals("Да,Нет", Phone.choices("Показывать время построения?"));
        assertEquals("Нет,Да", Phone.choices("Выводить выражение построенной функции?"));
        Phone.select("Точность построения графиков(влияет на скорость)", "Максимальная(медленно)");
        Phone.press("Сохранить");
        settings();
        assertEquals("Максимальная(медленно),Средняя,Низкая(быстро)",
                Phone.choices("Точность построения графиков(влияет на скорость)"));
        Phone.field("X Min", "1");
        // Отмена drops the edited X Min, while По умолчанию later restores ranges and choices even
        // after X Max 30 was saved.
        Phone.press("Отмена");
        settings();
        assertEquals("-10..10 -10..10", ranges());
        Phone.field("X Max", "30");
        Phone.press("Сохранить");
        settings();
        Phone.press("По умолчанию");
        settings();
        assertEquals("-10..10 -10..10", ranges());
        assertDefaultChoices();
    }
}
