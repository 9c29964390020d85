/*
 * Stand-in for Lib_parse, the library that splits a line of text into fields: line keeps the
 * fields of a text cut at each separator, get gives field i, or "" past the last one.
 */
import java.util.regex.Pattern;

public class Lib_parse {
    private static String[] fields = new String[0];

    public static void line(String text, String separator) {
        fields = text.split(Pattern.quote(separator), -1);
    }

    public static String get(int index) {
        return index < fields.length ? fields[index] : "";
    }
}
