/*
 * Stand-in for Lib_proweb, the phone's HTTP library, made with java.net, so the standard
 * http.proxyHost and http.proxyPort settings apply. q_property sets a header of the next request;
 * q_request starts the request in its own thread and returns at once; get_stream gives the body
 * received so far, get_error "" or the failure, and close ends the connection.
 */
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Lib_proweb {
    private static Map<String, String> properties = new HashMap<String, String>();
    private static StringBuffer stream = new StringBuffer();
    private static String error = "";
    private static HttpURLConnection connection;

    public static void q_property(String name, String value) {
        properties.put(name, value);
    }

    public static int q_request(final String url, final String method, final String data, String mode) {
        final Map<String, String> headers = properties;
        final StringBuffer body = new StringBuffer();
        properties = new HashMap<String, String>();
        stream = body;
        error = "";
        new Thread() {
            public void run() {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    connection = c;
                    c.setRequestMethod(method);
                    for (Map.Entry<String, String> h : headers.entrySet()) {
                        c.setRequestProperty(h.getKey(), h.getValue());
                    }
                    if (data.length() > 0) {
                        c.setDoOutput(true);
                        OutputStream out = c.getOutputStream();
                        out.write(data.getBytes("UTF-8"));
                        out.close();
                    }
                    Reader in = new InputStreamReader(c.getInputStream(), "UTF-8");
                    char[] buffer = new char[1024];
                    for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                        body.append(buffer, 0, n);
                    }
                    in.close();
                } catch (Exception e) {
                    error = e.toString();
                }
            }
        }.start();
        return 0;
    }

    public static String get_stream() {
        return stream.toString();
    }

    public static String get_error() {
        return error;
    }

    public static void close() {
        if (connection != null) {
            connection.disconnect();
        }
    }
}
