/*
 * Checks matrix operations chosen from the Матрицы list: an order form defaulting to 2, then one
 * form of fields A[i,j] followed by B[i,j], and the result text.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MatrixTest {
    /** Chooses the operation from the entry box's Матрицы list, the order, and the entries of A and then B. */
    static String matrices(String operation, int order, String... entries) throws Exception {
        Phone.enter("", "Матрицы");
        Phone.choose(operation);
        assertEquals("2", Phone.value("Порядок матриц"));
        Phone.field("Порядок матриц", "" + order);
        Phone.press("Ok");
        for (int i = 0; i < entries.length; i++) {
            // Entries fill A row by row, then B: with order 2, i = 5 gives k = 1, the field
            // B[1,2].
            int k = i % (order * order);
            Phone.field((i < order * order ? "A[" : "B[") + (k / order + 1) + "," + (k % order + 1) + "]", entries[i]);
        }
        // With no entries no second Ok is pressed, as a rejected order shows its error without a
        // matrix form.
        if (entries.length > 0) {
            Phone.press("Ok");
        }
        Phone.until(() -> Phone.text().contains("=") || Phone.text().startsWith("Ошибка:"));
        String shown = Phone.text();
        Phone.press("Ok");
        Phone.entryBox();
        return shown;
    }

    @Test
    public void addsMultipliesAndTakesDeterminants() throws Exception {
        Phone.entry();
        assertEquals("A+B =\n6 8\n10 12", matrices("A+B", 2, "1", "2", "3", "4", "5", "6", "7", "8"));
        assertEquals("A*B =\n19 22\n43 50", matrices("A*B", 2, "1", "2", "3", "4", "5", "6", "7", "8"));
        assertEquals("det(A) = -2", matrices("det", 2, "1", "2", "3", "4"));
        assertEquals("det(A) = 6", matrices("det", 3, "2", "0", "1", "1", "3", "2", "1", "1", "2"));
        assertEquals("Ошибка:Не указан элемент матрицы", matrices("A+B", 1, "1", ""));
    }

    @Test
    public void swapsRowsForAZeroPivotAndFindsSingularMatrices() throws Exception {
        Phone.entry();
        // A zero first pivot forces a row swap, which flips the sign of the determinant.
        assertEquals("det(A) = -1", matrices("det", 2, "0", "1", "1", "0"));
        assertEquals("det(A) = 0", matrices("det", 3, "2", "0", "1", "1", "3", "2", "1", "1", "1"));
        // A zero first column makes the matrix singular, with no row to swap in.
        assertEquals("det(A) = 0", matrices("det", 2, "0", "1", "0", "2"));
        assertEquals("Ошибка:Порядок матриц может быть от 1 до 9 включительно", matrices("det", 0));
        Phone.enter("5", "Матрицы");
        // Назад leaves the list and keeps the entry text.
        Phone.press("Назад");
        assertEquals("5", Phone.entryBox());
    }
}
