/*
 * Runs the program's server requests against an in-process HTTP server on a loopback port that the
 * proxy settings point at. For each request, the server records the Cookie header in a shared list
 * and answers with whatever `reply` holds. The tests drive the phone screens through Phone and
 * then compare the recorded cookies or the texts shown. `reply` must be set before the action that
 * sends a request.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The requests the program sends and how it reads each status, against a server that records the cookie and answers as told. */
public class ServerRequestTest {
    static HttpServer server;
    static String reply;
    static ArrayList<String> cookies = new ArrayList<String>();

    @BeforeClass
    public static void serve() throws Exception {
        // Port 0 lets the system pick a free port. Backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // getFirst yields null when a request carries no Cookie header, so the list would
            // record "null".
            cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
            byte[] body = reply.getBytes("UTF-8");
            // The length counts UTF-8 bytes, not chars, so Cyrillic replies are sent whole.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With the proxy set to this server, every plain HTTP request the program makes reaches
        // the "/" context, whatever host its URL names.
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    static void derivative(String order) throws Exception {
        Phone.enter("pow(x,3)", "Производная");
        Phone.field("Порядок производной по X", order);
        Phone.press("Ok");
    }

    @Test
    public void eachRequestCarriesItsCookie() throws Exception {
        // Fields are split at "!!". Status "ok", version 2.3, result "R", empty message. The
        // result "R" then shows as " равна : R".
        reply = "ok!!2.3!!R!!!!fnend";
        // The platform "Phone;1" appears as "Phone-!-1", since ";" separates the cookie's fields.
        String phone = "imei=0;lang=ru;mode=standard_sensor_fs;phonelang=ru-RU;platform=Phone-!-1";
        Phone.entry();
        System.setProperty("microedition.platform", "Phone;1");
        System.setProperty("microedition.locale", "ru-RU");
        derivative("1");
        Phone.waitText(" равна : R");
        Phone.press("Ok");
        derivative("2");
        Phone.waitText(" равна : R");
        Phone.press("Ok");
        Phone.enter("pow(x,3)", "Неопр. интеграл");
        Phone.waitText(" равен : R");
        Phone.press("Ok");
        Phone.enter("", "Обновление проверить");
        Phone.waitText("самой последней");
        // Only the second-order request adds "order=2". Order 1 sends no order field.
        assertEquals("[ver=2.3;action=derivative;" + phone + ";func=pow(x,3), "
                + "ver=2.3;action=derivative;order=2;" + phone + ";func=pow(x,3), "
                + "ver=2.3;action=integral;" + phone + ";func=pow(x,3), "
                + "ver=2.3;action=updatecheck;" + phone + "]", cookies.toString());
    }

    @Test
    public void showsTheServersMessageAndRejectsAnUnknownStatus() throws Exception {
        Phone.entry();
        // With status "message", the fourth field is shown before the result "7*x".
        reply = "message!!2.3!!7*x!!Новость сервера!!fnend";
        derivative("1");
        assertEquals("Новость сервера", Phone.waitText("Новость"));
        Phone.press("Ok");
        assertTrue(Phone.waitText(" равна : ").endsWith(" равна : 7*x"));
        Phone.press("Ok");
        Phone.enter("", "Обновление проверить");
        Phone.waitText("самой последней");
        Phone.press("Ok");
        // The update check shows the server's message too.
        assertEquals("Новость сервера", Phone.waitText("Новость"));
        Phone.press("Ok");
        Phone.entryBox();
        // "busy" is not a status the program knows, so it reports a connection error.
        reply = "busy!!fnend";
        derivative("1");
        assertEquals("Ошибка соединения с сервером", Phone.waitText("Ошибка"));
        Phone.press("Ok");
        Phone.entryBox();
    }
}
