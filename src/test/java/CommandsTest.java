/*
 * Works the entry box's commands through Phone as a user would: inserting operations from a list,
 * clearing after a confirmation, the about splash, exit, and each command of an evaluated result
 * form. Each test types text and a command with Phone.enter, waits for the screen that command
 * opens, and checks the entry box text once the calculator returns to it.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;
import org.junit.Test;

public class CommandsTest {
    @Test
    public void insertsTheChosenOperation() throws Exception {
        Phone.entry();
        Phone.enter("2", "Вставить");
        // Waits for the list to hold the h(a) item, so its title and size are read from the filled
        // list and not from an earlier List screen.
        Phone.until(() -> Phone.current() instanceof List && Phone.index("h(a)") >= 0);
        List list = (List) Phone.current();
        assertEquals("Операции", list.getTitle());
        assertEquals(39, list.size());
        Phone.choose(") :Скобка");
        assertEquals("2)", Phone.entryBox());
        // This time the item is selected on the event thread and the Вставить command is pressed
        // instead of the select key; both append the item's text.
        Phone.enter("2)", "Вставить");
        Phone.until(() -> Phone.current() instanceof List && Phone.index("a+b") >= 0);
        List operations = (List) Phone.current();
        int plus = Phone.index("a+b");
        Phone.onEventThread(() -> operations.setSelectedIndex(plus, true));
        Phone.press("Вставить");
        assertEquals("2)+", Phone.entryBox());
        // Each pair is a list item prefix and the text choosing it appends; functions come with
        // empty brackets, so after sin the box reads "2)+pi!sin()".
        String[][] items = {{"pi :Число PI", "pi"}, {"a! :Факториал", "!"}, {"sin(a) :Синус", "sin()"},
            {"log(a,b) :Логарифм", "log(,)"}, {"h(a) :Хевисайда ф-ия", "h()"}};
        String text = "2)+";
        for (String[] item : items) {
            Phone.enter(text, "Вставить");
            Phone.choose(item[0]);
            text += item[1];
            assertEquals(text, Phone.entryBox());
        }
        Phone.enter(text, "Вставить");
        Phone.press("Назад");
        assertEquals(text, Phone.entryBox());
    }

    @Test
    public void clearsTheEntryOnlyWhenConfirmed() throws Exception {
        Phone.entry();
        Phone.enter("1+2", "Очистить");
        assertEquals("Очистить?", Phone.waitText("Очистить?"));
        Phone.press("Отмена");
        assertEquals("1+2", Phone.entryBox());
        Phone.enter("1+2", "Очистить");
        Phone.waitText("Очистить?");
        Phone.press("OK");
        assertEquals("", Phone.entryBox());
        // An empty box comes back without the confirmation form, since entryBox would time out if
        // a form were waiting.
        Phone.enter("", "Очистить");
        assertEquals("", Phone.entryBox());
    }

    @Test
    public void aboutShowsTheSplashUntilAKeyOrATouch() throws Exception {
        Phone.entry();
        Phone.enter("7", "О fncalc");
        // The splash is recognised by the canvas being current and pixel (0, 0) of the screen
        // image having the colour 0xFAFEE0.
        Phone.until(() -> Phone.current() == M.T && Phone.pixel(0, 0) == 0xFAFEE0);
        Phone.key(Canvas.KEY_NUM1);
        assertEquals("7", Phone.entryBox());
        Phone.enter("7", "О fncalc");
        Phone.until(() -> Phone.current() == M.T && Phone.pixel(0, 0) == 0xFAFEE0);
        Phone.touch(40, 40);
        assertEquals("7", Phone.entryBox());
    }

    @Test
    public void exitEndsTheMidletFromTheEntryBoxAndTheErrorForm() throws Exception {
        Phone.entry();
        Phone.enter("1", "Выход");
        Phone.until(() -> Phone.destroyed());
        Phone.entry();
        Phone.enter("1/0", "Ok");
        Phone.waitText("Ошибка:");
        Phone.press("Выход");
        Phone.until(() -> Phone.destroyed());
    }

    @Test
    public void evaluateResultFormCommandsOpenTheirScreens() throws Exception {
        Phone.resultCommandsOpenTheirScreens("График, Интеграл, Настройки, О fncalc, Выход", () -> {
            Phone.enter("x/2", "Ok");
            Phone.field("Введите значение X", "1");
            Phone.press("Ok");
            Phone.waitText(" = 0.5");
        });
    }
}
