/*
 * Tests the calculator against stubs/server.py, run as a separate process on a free loopback port
 * and told which version to report as latest. serve replaces any running stub, points the HTTP
 * proxy settings at the new one and waits until it accepts connections. Only then does a test
 * drive the phone screens. The tests cover derivatives, indefinite integrals, the outdated-version
 * warning and the update check. One test stops the stub so that requests never complete. The
 * static `server` process is shared across tests and is stopped once after the class.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.AfterClass;
import org.junit.Test;

public class ServerTest {
    /**
     * Null until the first serve. Otherwise it holds the last stub started, even after it was
     * stopped.
     */
    static Process server;

    /** Starts stubs/server.py on a free loopback port, reporting this latest version, and points the proxy settings at it. */
    static void serve(String latest) throws Exception {
        // Stops the previous stub first, so only one runs and its port is released.
        stop();
        // Binding port 0 and closing it at once yields a free port number for the Python process
        // to bind.
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        server = new ProcessBuilder("/usr/bin/python3", "stubs/server.py", "" + port, latest)
                .redirectOutput(new File("target/server.log")).redirectErrorStream(true).start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // Polls until a TCP connect succeeds, so no request is sent before the stub listens.
        Phone.until(() -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    @AfterClass
    public static void stop() throws Exception {
        // The null check lets stop run when no test has called serve.
        if (server != null) {
            server.destroy();
            // Waiting for exit ensures the port is free before the next serve.
            server.waitFor();
        }
    }

    static String derivative(String function, String order) throws Exception {
        Phone.enter(function, "Производная");
        // Each time the screen opens, the order field must show "1" again.
        assertEquals("1", Phone.value("Порядок производной по X"));
        Phone.field("Порядок производной по X", order);
        Phone.press("Ok");
        return Phone.waitText(" равна : ");
    }

    @Test
    public void asksTheServerForDerivatives() throws Exception {
        serve("2.3");
        Phone.entry();
        assertEquals("Производная 1-го порядка по X от: pow(x,3) равна : 3*x**2", derivative("pow(x,3)", "1"));
        Phone.press("Ok");
        assertEquals("Производная 2-го порядка по X от: pow(x,3) равна : 6*x", derivative("pow(x,3)", "2"));
        Phone.press("Ok");
        // Both "0" and an empty field are outside 1..9. The program warns, then asks for the
        // first-order derivative, which the result proves.
        for (String order : new String[] {"0", ""}) {
            Phone.enter("pow(x,3)", "Производная");
            Phone.field("Порядок производной по X", order);
            Phone.press("Ok");
            assertEquals("Порядок производной может быть от 1 до 9 включительно. "
                    + "Будет запрошена производная первого порядка", Phone.waitText("Порядок"));
            Phone.press("Ok");
            assertTrue(Phone.waitText(" равна : ").endsWith("1-го порядка по X от: pow(x,3) равна : 3*x**2"));
            Phone.press("Ok");
        }
        // Sends every function name in one expression. Only the echoed prefix is checked, not the
        // server's derivative.
        String all = "sin(x)+ln(x)+lg(x)+log(2,x)+sqr(x)+sqrt(x)+tg(x)+tan(x)+ctg(x)+sh(x)+ch(x)+th(x)+exp(x)+abs(x)";
        assertTrue(derivative(all, "1").startsWith("Производная 1-го порядка по X от: " + all + " равна : "));
    }

    @Test
    public void asksTheServerForIndefiniteIntegrals() throws Exception {
        serve("2.3");
        Phone.entry();
        Phone.enter("sin(x)", "Неопр. интеграл");
        assertEquals("Неопределённый интеграл от: sin(x) равен : -cos(x)", Phone.waitText(" равен : "));
        Phone.press("Ok");
        // An unbalanced "sin(" makes the server's can't-read message, which quotes the function,
        // after which the entry box returns.
        Phone.enter("sin(", "Неопр. интеграл");
        assertTrue(Phone.waitText("Сервер").startsWith("Сервер не смог прочитать функцию sin("));
        Phone.press("Ok");
        Phone.entryBox();
    }

    @Test
    public void resultFormCommandsOpenTheirScreens() throws Exception {
        serve("2.3");
        Phone.resultCommandsOpenTheirScreens(
                "Ok, График, Опр. интеграл, Неопр. интеграл, Производная, Настройки, О fncalc, Выход", () -> {
            Phone.enter("x*x", "Неопр. интеграл");
            Phone.waitText(" равен : ");
        });
    }

    @Test
    public void warnsOnceOfANewerVersion() throws Exception {
        // Latest 2.4 against the program's 2.3. The warning comes before the integral result, and
        // the following derivative comes with no warning.
        serve("2.4");
        Phone.entry();
        Phone.enter("x*x", "Неопр. интеграл");
        assertTrue(Phone.waitText("устарела").startsWith("Ваша версия Fncalc устарела. Последняя версия - 2.4. "
                + "У Вас версия - 2.3."));
        Phone.press("Ok");
        Phone.waitText(" равен : x**3/3");
        Phone.press("Ok");
        assertEquals("Производная 1-го порядка по X от: x*x равна : 2*x", derivative("x*x", "1"));
    }

    @Test
    public void checksForUpdates() throws Exception {
        serve("2.3");
        Phone.entry();
        Phone.enter("", "Обновление проверить");
        assertTrue(Phone.waitText("Ваша").startsWith("Ваша версия Fncalc является самой последней. У Вас версия - 2.3. "));
        Phone.press("Ok");
        Phone.entryBox();
        // Restarting with 2.4 shows that each check asks the server anew.
        serve("2.4");
        Phone.enter("", "Обновление проверить");
        assertTrue(Phone.waitText("Ваша").startsWith("Ваша версия Fncalc устарела. Последняя версия - 2.4. "));
        Phone.press("Ok");
        Phone.entryBox();
    }

    @Test
    public void waitsForAnAbsentServerUntilCancelled() throws Exception {
        serve("2.3");
        // Stopping right after starting leaves the proxy settings aimed at a port with no
        // listener.
        stop();
        Phone.entry();
        Phone.enter("sin(x)", "Неопр. интеграл");
        Phone.waitText("Идёт загрузка данных...");
        // After a second, the loading text is still shown, so the wait neither times out nor
        // reports an error by then.
        Thread.sleep(1000);
        assertEquals("Идёт загрузка данных...", Phone.text());
        // Cancelling returns to the entry box, for both the integral and the update check.
        Phone.press("Отмена");
        Phone.entryBox();
        Phone.enter("", "Обновление проверить");
        Phone.waitText("Идёт загрузка данных о новой версии");
        Phone.press("Отмена");
        Phone.entryBox();
    }
}
