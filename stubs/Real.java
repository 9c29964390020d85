/*
 * Stand-in for Real, the floating-point library for MIDP phones that the calculator computes with.
 * Only the members the calculator calls, backed by a double. Every operation changes the object
 * itself. toString writes plain decimal text, never an exponent, rounded to 14 significant digits
 * without trailing zeros, because the evaluator splices results back into the expression text and
 * reads them again: parseReal keeps 16 characters, which a signed 14-digit fraction fills, so a
 * longer one such as -2.00000000000002 would lose its last digit and read as a whole number past
 * the numeric limit. Text that is no number gives NaN.
 */
import java.math.BigDecimal;
import java.math.MathContext;

public class Real {
    public static final Real PI = new Real(Math.PI);

    private double value;

    private Real(double value) {
        this.value = value;
    }

    public Real() {
    }

    public Real(int value) {
        this.value = value;
    }

    public Real(long value) {
        this.value = value;
    }

    public Real(Real other) {
        this.value = other.value;
    }

    public Real(String text) {
        this(text, 10);
    }

    public Real(String text, int radix) {
        value = text.matches("[+-]?([0-9]+\\.?[0-9]*|\\.[0-9]+)") ? Double.parseDouble(text) : Double.NaN;
    }

    public void add(Real other) { value += other.value; }
    public void sub(Real other) { value -= other.value; }
    public void mul(Real other) { value *= other.value; }
    public void mul(int factor) { value *= factor; }
    public void div(Real other) { value /= other.value; }
    public void div(int divisor) { value /= divisor; }
    public void pow(Real exponent) { value = Math.pow(value, exponent.value); }
    public void abs() { value = Math.abs(value); }
    public void sqrt() { value = Math.sqrt(value); }
    public void exp() { value = Math.exp(value); }
    public void ln() { value = Math.log(value); }
    public void log10() { value = Math.log10(value); }
    public void sin() { value = Math.sin(value); }
    public void cos() { value = Math.cos(value); }
    public void tan() { value = Math.tan(value); }
    public void asin() { value = Math.asin(value); }
    public void acos() { value = Math.acos(value); }
    public void atan() { value = Math.atan(value); }

    /** Drops the fraction, rounding towards zero. */
    public void trunc() { value = value < 0 ? Math.ceil(value) : Math.floor(value); }

    /** Keeps only the fraction, with the sign of the number. */
    public void frac() { value -= value < 0 ? Math.ceil(value) : Math.floor(value); }

    public int toInteger() { return (int) value; }
    public long toLong() { return (long) value; }

    public boolean equalTo(Real other) { return value == other.value; }
    public boolean notEqualTo(Real other) { return value != other.value; }
    public boolean lessThan(Real other) { return value < other.value; }
    public boolean lessEqual(Real other) { return value <= other.value; }
    public boolean greaterThan(Real other) { return value > other.value; }
    public boolean greaterEqual(Real other) { return value >= other.value; }

    public String toString() {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        BigDecimal rounded = new BigDecimal(value).round(new MathContext(14)).stripTrailingZeros();
        return rounded.signum() == 0 ? "0" : rounded.toPlainString();
    }
}
