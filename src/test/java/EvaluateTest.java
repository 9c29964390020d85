/*
 * Checks expression evaluation end to end: each expression is typed into the entry box and run
 * with Ok, and the test reads the result form, either "text = value" or an "Ошибка:" reason. The
 * evaluate helper reads that form and presses Ok, which returns the calculator to the entry box
 * with the typed text kept, so calls can follow one another.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import org.junit.Test;

public class EvaluateTest {
    static String evaluate(String text) throws Exception {
        Phone.enter(text, "Ok");
        // The text is read before Ok is pressed, since pressing leaves the form; the next enter
        // waits for a new entry box.
        Phone.until(() -> Phone.text().contains(" = ") || Phone.text().startsWith("Ошибка:"));
        String shown = Phone.text();
        Phone.press("Ok");
        return shown;
    }

    @Test
    public void startShowsTheSplashThenTheEntryBoxOnAKeyOrATouch() throws Exception {
        Phone.start();
        // The title is looked for in a band 24 rows high around the row 20 pixels above the
        // middle; on a 320-pixel-high screen that is rows 128 to 151.
        int titleRow = M.I.getHeight() / 2 - 2 * 10;
        boolean title = false;
        for (int x = 0; x < M.I.getWidth(); x++) {
            for (int y = titleRow - 12; y < titleRow + 12; y++) {
                title |= Phone.pixel(x, y) == 0x270101;
            }
        }
        assertTrue("the title is drawn in its dark red", title);
        Phone.key(Canvas.KEY_NUM5);
        Phone.entryBox();
        ArrayList<String> labels = new ArrayList<String>();
        for (Command c : Phone.commands()) {
            labels.add(c.getLabel());
        }
        // Sorting makes the check independent of the order the commands were added in; the twelve
        // labels match the count entryBox waits for.
        Collections.sort(labels);
        assertEquals("[Ok, Вставить, Выход, График, Матрицы, Настройки, Неопр. интеграл, О fncalc, "
                + "Обновление проверить, Опр. интеграл, Очистить, Производная]", labels.toString());

        Phone.start();
        Phone.touch(30, 30);
        Phone.entryBox();
    }

    @Test
    public void evaluatesTypedExpressionsAndReturnsToTheEntryBoxWithTheText() throws Exception {
        Phone.entry();
        assertEquals("2+3*4 = 14", evaluate("2+3*4"));
        assertEquals("2+3*4", Phone.entryBox());
        assertEquals("sin(pi/2)+3! = 7", evaluate("sin(pi/2)+3!"));
        assertEquals("pow(2,10)-log(2,8) = 1021", evaluate("pow(2,10)-log(2,8)"));
        assertEquals("5-2*-3 = 11", evaluate("5-2*-3"));
        assertEquals("sqrt(16)/4 = 1", evaluate("sqrt(16)/4"));
        Phone.entryBox();
        // Phone.frames counts stack frames of that method of M: one frame after five rounds shows
        // the calculator loops back to the entry screen instead of calling it again from inside a
        // call.
        assertEquals("each round returns to the same entry screen", 1, Phone.frames("showEntryScreen"));
    }

    @Test
    public void asksForXAndShowsTheValueAtIt() throws Exception {
        Phone.entry();
        Phone.enter("x*x+1", "Ok");
        Phone.field("Введите значение X", "3");
        Phone.press("Ok");
        assertEquals("При х=3 ; x*x+1 = 10", Phone.waitText(" = "));
        Phone.press("Ok");
        Phone.enter("x*x+1", "Ok");
        // A variable as the value of X is rejected, and Ok on the error returns the entry box with
        // the expression kept.
        Phone.field("Введите значение X", "x");
        Phone.press("Ok");
        assertEquals("Ошибка:При задании параметра нельзя использовать переменную", Phone.waitText("Ошибка"));
        Phone.press("Ok");
        assertEquals("x*x+1", Phone.entryBox());
    }

    @Test
    public void showsTheReasonOfAMistake() throws Exception {
        Phone.entry();
        assertEquals("Ошибка:Отсутствует второе слагаемое", evaluate("2+"));
        assertEquals("2+", Phone.entryBox());
        assertEquals("Ошибка:На 0 делить нельзя", evaluate("5/0"));
        assertEquals("Ошибка:Неизвестная функция", evaluate("foo(1)"));
    }

    @Test
    public void keepsPrecedenceSignsAndBrackets() throws Exception {
        Phone.entry();
        // 8/2*2 = 8 and 2-3-4 = -5 show that operators of equal rank are applied left to right; a
        // leading or doubled minus is read as negation.
        assertEquals("8/2*2 = 8", evaluate("8/2*2"));
        assertEquals("2-3-4 = -5", evaluate("2-3-4"));
        assertEquals("-2*3 = -6", evaluate("-2*3"));
        assertEquals("-2*-3 = 6", evaluate("-2*-3"));
        assertEquals("3--2 = 5", evaluate("3--2"));
        assertEquals("2+(1-4)-1 = -2", evaluate("2+(1-4)-1"));
        assertEquals("((2+3)*(4-1)) = 15", evaluate("((2+3)*(4-1))"));
        assertEquals("2*(3+(4-1))/4 = 3", evaluate("2*(3+(4-1))/4"));
        assertEquals("pow(-2,3)+abs(-4) = -4", evaluate("pow(-2,3)+abs(-4)"));
        assertEquals("Ошибка:Не хватает )", evaluate("(2+3"));
        assertEquals("Ошибка:Не хватает (", evaluate("2+3)"));
        assertEquals("Ошибка:Пусто в скобке", evaluate("2+()"));
        // A number directly before a bracket is an error rather than an implied product.
        assertEquals("Ошибка:Пропущен знак или скобка", evaluate("2(3)"));
    }

    @Test
    public void limitsFactorialsAndNumbers() throws Exception {
        Phone.entry();
        assertEquals("12! = 479001600", evaluate("12!"));
        assertEquals("0.5+3!*2 = 12.5", evaluate("0.5+3!*2"));
        assertEquals("Ошибка:Fncalc вычисляет факториал только от чисел меньше 13", evaluate("13!"));
        assertEquals("Ошибка:Факториал берется от натурального положительного числа", evaluate("2.5!"));
        // Together with the two pow results, the numeric barrier lies above 10^14 and at or below
        // 10^15.
        assertEquals("Ошибка:Вы превысили численный барьер, до которого может работать fncalc",
                evaluate("12345678901234567890"));
        assertEquals("Ошибка:Вы превысили численный барьер, до которого может работать fncalc",
                evaluate("pow(10,15)"));
        assertEquals("pow(10,14) = 100000000000000", evaluate("pow(10,14)"));
    }
}
