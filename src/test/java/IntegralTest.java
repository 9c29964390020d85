/*
 * Checks the definite integral command: its form with lower limit, upper limit and number of
 * divisions, the result text, each field's errors, and the commands of the result form. fill fills
 * and submits the form; integral uses 200 divisions and parses the number after " равен "; error
 * returns the error text; both press Ok to go back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class IntegralTest {
    /** Opens the limits form for the function, fills it and chooses OK. */
    static void fill(String function, String lower, String upper, String divisions) throws Exception {
        Phone.enter(function, "Опр. интеграл");
        Phone.field("Нижний предел", lower);
        Phone.field("Верхний предел", upper);
        Phone.field("Число разбиений", divisions);
        Phone.press("OK");
    }

    static double integral(String function, String lower, String upper) throws Exception {
        fill(function, lower, upper, "200");
        String text = Phone.waitText(" равен ");
        Phone.press("Ok");
        // Seven is the length of " равен ", so the parse starts right after it.
        return Double.parseDouble(text.substring(text.indexOf(" равен ") + 7));
    }

    static String error(String function, String lower, String upper, String divisions) throws Exception {
        fill(function, lower, upper, divisions);
        String text = Phone.waitText("Ошибка:");
        Phone.press("Ok");
        return text;
    }

    @Test
    public void computesTheTrapezoidSumOfTheEnteredFunction() throws Exception {
        Phone.entry();
        Phone.enter("x*x", "Опр. интеграл");
        assertEquals("200", Phone.value("Число разбиений"));
        Phone.field("Нижний предел", "0");
        Phone.field("Верхний предел", "2");
        Phone.press("OK");
        // x*x from 0 to 2 is 8/3, shown rounded to four decimals.
        assertEquals("Нижний предел: 0 . Верхний предел: 2 . Число разбиений: 200 . Интеграл от: x*x равен 2.6667",
                Phone.waitText(" равен "));
        Phone.press("Ok");
        Phone.entryBox();
        // Two hundred trapezoids give a sum a little under the exact value 2.
        assertEquals(1.99996, integral("sin(x)", "0", "pi"), 1e-5);
    }

    @Test
    public void stepsFromTheLowerLimitTowardsTheUpperOneInEitherOrder() throws Exception {
        Phone.entry();
        // Swapping the limits negates the result, for negative limits as well.
        assertEquals(-2.6667, integral("x*x", "2", "0"), 1e-4);
        assertEquals(26.0 / 3, integral("x*x", "-3", "-1"), 0.1);
        assertEquals(-26.0 / 3, integral("x*x", "-1", "-3"), 0.1);
        assertEquals(1.5, integral("x", "-1", "2"), 0.1);
        assertEquals(-1.5, integral("x", "2", "-1"), 0.1);
        // Limits are evaluated as expressions: sqrt(4)-2 is 0.
        assertEquals(0.5, integral("x", "sqrt(4)-2", "1"), 0.1);
        // For a straight line ten divisions already give the exact 0.5.
        fill("x", "0", "1", "10");
        assertTrue(Phone.waitText(" равен ").endsWith("Число разбиений: 10 . Интеграл от: x равен 0.5"));
        Phone.press("Ok");
        fill("x", "1", "0", "10");
        assertTrue(Phone.waitText(" равен ").endsWith(" равен -0.5"));
        Phone.press("Ok");
    }

    @Test
    public void checksTheLimitsFormAndCancels() throws Exception {
        Phone.entry();
        assertEquals("Ошибка:Не указан нижний предел", error("x", "", "1", "200"));
        assertEquals("Ошибка:Не указан верхний предел", error("x", "0", "", "200"));
        assertEquals("Ошибка:Верхний предел не должен совпадать с нижним", error("x", "1", "1", "200"));
        assertEquals("Ошибка:Не указано число разбиений", error("x", "0", "1", ""));
        assertEquals("Ошибка:Число разбиений должно быть больше нуля", error("x", "0", "1", "0"));
        // A limit containing the variable x is rejected like an X value.
        assertEquals("Ошибка:При задании параметра нельзя использовать переменную", error("x", "0", "x", "200"));
        // An empty function fails before the limits form opens.
        Phone.enter("", "Опр. интеграл");
        assertEquals("Ошибка:Пустая строка", Phone.waitText("Ошибка:"));
        Phone.press("Ok");
        Phone.enter("x", "Опр. интеграл");
        // Отмена on the limits form returns the entry box with the function kept.
        Phone.press("Отмена");
        assertEquals("x", Phone.entryBox());
    }

    @Test
    public void resultFormCommandsOpenTheirScreens() throws Exception {
        Phone.resultCommandsOpenTheirScreens(
                "Ok, График, Опр. интеграл, Неопр. интеграл, Производная, Настройки, О fncalc, Выход", () -> {
            fill("x", "0", "1", "10");
            Phone.waitText(" равен ");
        });
    }
}
