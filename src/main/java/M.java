/*
 * Rewrites an arithmetic expression held in the static string dt step by step, replacing each
 * factorial and then each multiplication or division with its computed value as text. All work
 * goes through shared static fields: scan indexes, operand bounds and operand values are left in
 * them by one step and read by the next, so two evaluations must not run at the same time. arorial
 * and ik each loop until a pass leaves the string unchanged, and errors are passed as messages to
 * dje. km and it classify single characters, and ar computes integer factorials within fixed
 * limits.
 */
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable {
    public static int aw;
    /**
     * Start index of the operand currently being scanned.
     */
    public static int bb;
    /**
     * End index of the right operand in ik; the text after it is copied unchanged.
     */
    public static int bt;
    /**
     * Candidate next form of dt, built by each pass; the rewrite loops stop once a pass leaves it
     * equal to dt.
     */
    public static String bw;
    public static int ck;
    /**
     * Start index of the operand being replaced (the left one in ik); it stays -1 until a first
     * match, which tells the loops not to copy bw into dt on their first pass.
     */
    public static int dh;
    public static int dr;
    /**
     * The expression text that every rewrite reads and replaces.
     */
    public static String dt;
    public static Real fj;
    public static int fl;
    public static int ih;
    public static int iu;
    public static int jmclose;
    public static Real jm;
    public static Real kk;
    public static int kkopen;
    public static int lb;

    // Returns 0 if the character may appear in an expression (digit, operator, point, comma), -1 otherwise
    public static int km(int chars) throws Exception {
        int result = -1;
        for (int i = 0; i < 10; i++) {
            // Matches only when the character is one of the single digits '0' to '9'.
            if ((Integer.toString(i).compareTo(String.valueOf((char) chars))) == 0) {
                result = 0;
            }
        }
        if ('*' == chars) {
            result = 0;
        }
        if ('.' == chars) {
            result = 0;
        }
        if (',' == chars) {
            result = 0;
        }
        if ('/' == chars) {
            result = 0;
        }
        if ('+' == chars) {
            result = 0;
        }
        if ('-' == chars) {
            result = 0;
        }
        if ('!' == chars) {
            result = 0;
        }
        return result;
    }

    // Returns 0 if the character is an operator or a bracket, -1 otherwise
    public static int it(int chars) throws Exception {
        // The result is also kept in the static lb.
        lb = -1;
        if ('*' == chars) {
            lb = 0;
        }
        if ('/' == chars) {
            lb = 0;
        }
        if ('+' == chars) {
            lb = 0;
        }
        if ('-' == chars) {
            lb = 0;
        }
        if ('!' == chars) {
            lb = 0;
        }
        if ('(' == chars) {
            lb = 0;
        }
        if (')' == chars) {
            lb = 0;
        }
        return lb;
    }

    public static int ar(int factorial) throws Exception {
        // (-1 & dr) is dr itself, so this limit applies only to arguments above 9 while dr is
        // nonzero.
        if (((factorial > 9 ? -1 : 0) & dr) != 0) {
            dje("Fncalc lite вычисляет факториал только от чисел меньше 10");
        }
        // 13! = 6227020800 exceeds Integer.MAX_VALUE, while 12! = 479001600 still fits, so 12 is
        // the largest argument whose result ih can hold.
        if (factorial > 12) {
            dje("Fncalc вычисляет факториал только от чисел меньше 13");
        }
        fl = 1;
        ih = 1;
        // Multiplies 1 through factorial into ih, so 4 gives 1*2*3*4 = 24; for 0 the loop never
        // runs and 1 is returned.
        while (fl != factorial + 1) {
            ih *= fl;
            fl++;
        }
        return ih;
    }

    // Replaces every "n!" in dt with its value
    public static void arorial() throws Exception {
        dh = -1;
        // the "lol" suffix only makes bw differ from dt so the loop runs at least once
        bw = new String(dt + "lol");
        // Each pass replaces at most one factorial, and the loop ends when a pass changes nothing.
        while (bw.compareTo(dt) != 0) {
            // A set dh means the previous pass built a rewritten string in bw, which now becomes
            // dt.
            if (dh != -1) {
                dt = new String(bw);
            }
            iu = 0;
            while (iu < dt.length()) {
                if (S.gc(dt, iu) != '!') {
                    iu++;
                    continue;
                }
                // Walks left from just before the '!' while as() accepts the character, so bb ends
                // on the first character of the operand.
                ck = iu - 1;
                while (ck >= 0 && as(S.gc(dt, ck)) != 0) {
                    bb = ck;
                    ck--;
                }
                jmclose = iu - 1;
                jm = new Real(gv(dt.substring(bb, jmclose + 1)));
                fj = new Real(jm);
                dh = bb;
                aw = jmclose;

                // Rejects operands with a fractional part or not above zero, so ar only receives
                // whole numbers from 1 up.
                Real tmpReal = new Real(fj);
                tmpReal.frac();
                if (tmpReal.notEqualTo(new Real(0))) {
                    dje("Факториал берется от натурального положительного числа");
                }
                if (fj.lessEqual(new Real(0))) {
                    dje("Факториал берется от натурального положительного числа");
                }
                // Leaves iu on the '!' so the check below knows a factorial was found.
                break;
            }
            // Example: for "2+3!" with the operand "3" at index 2, dh and aw are 2, the prefix is
            // "2+", ar gives 6 and bw becomes "2+6"; aw+1 is the last index, so nothing follows.
            if (S.gc(dt, iu) == '!') {
                bw = new String("");
                if (dh != 0) {
                    bw = new String(dt.substring(0, dh));
                }
                Real tmpReal = new Real(fj);
                tmpReal.trunc();
                bw += ar(tmpReal.toInteger());
                // When the '!' is not last, the character after it must not be accepted by as(),
                // so an operand written straight after the '!' is reported instead of being joined
                // to the result.
                if (aw + 1 != dt.length() - 1) {
                    if (as(S.gc(dt, aw + 2)) != 0) {
                        dje("Пропущен знак или скобка");
                    } else {
                        bw += dt.substring(aw + 2, dt.length());
                    }
                }
            }
            // bw still holding its starting value means no '!' was found on the first pass;
            // copying dt into it makes the loop stop.
            if (bw.compareTo(dt + "lol") == 0) {
                bw = new String(dt);
            }
        }
    }

    // Evaluates every multiplication and division in dt, left to right
    public static void ik() throws Exception {
        dh = -1;
        // the "lol" suffix only makes bw differ from dt so the loop runs at least once
        bw = new String(dt + "lol");
        // Each pass rewrites one operation, always the leftmost, which gives left-to-right
        // evaluation: "8/2*2" becomes "4*2" and then "8".
        while (bw.compareTo(dt) != 0) {
            if (dh != -1) {
                dt = new String(bw);
            }
            iu = 0;
            while (iu < dt.length()) {
                if (S.gc(dt, iu) == '*') {
                    if (iu == 0) {
                        dje("Отсутствует первый множитель");
                    }
                    if (iu == dt.length() - 1) {
                        dje("Отсутствует второй множитель");
                    }
                    // right operand, may start with a minus
                    ck = iu + 1;
                    // A minus directly after the operator becomes part of the right operand, as in
                    // "2*-3".
                    if (S.gc(dt, ck) == '-') {
                        ck++;
                    }
                    while (ck < dt.length() && as(S.gc(dt, ck)) != 0) {
                        jmclose = ck;
                        ck++;
                    }
                    bb = iu + 1;
                    jm = new Real(gv(dt.substring(bb, jmclose + 1)));
                    kk = new Real(jm);
                    kkopen = bb;
                    bt = jmclose;
                    // left operand; jm marks a minus in front of it
                    jm = new Real(1);
                    ck = iu - 1;
                    while (ck >= 0) {
                        // The minus is recorded before the break test, so a minus just left of the
                        // operand is still taken in by the bb-- below.
                        if (S.gc(dt, ck) == '-') {
                            jm = new Real(-1);
                        }
                        if (as(S.gc(dt, ck)) == 0) {
                            break;
                        }
                        bb = ck;
                        ck--;
                    }
                    // Moves the start onto that minus so the parsed left value is negative.
                    if (jm.equalTo(new Real(-1))) {
                        bb--;
                    }
                    jmclose = iu - 1;
                    jm = new Real(gv(dt.substring(bb, jmclose + 1)));
                    fj = new Real(jm);
                    dh = bb;
                    aw = jmclose;
                    break;
                }
                if (S.gc(dt, iu) == '/') {
                    if (iu == 0) {
                        dje("Отсутствует делимое");
                    }
                    if (iu == dt.length() - 1) {
                        dje("Отсутствует делитель");
                    }
                    // right operand, may start with a minus
                    ck = iu + 1;
                    if (S.gc(dt, ck) == '-') {
                        ck++;
                    }
                    while (ck < dt.length() && as(S.gc(dt, ck)) != 0) {
                        jmclose = ck;
                        ck++;
                    }
                    bb = iu + 1;
                    jm = new Real(gv(dt.substring(bb, jmclose + 1)));
                    kk = new Real(jm);
                    kkopen = bb;
                    bt = jmclose;
                    // A zero divisor is reported before the left operand is even parsed.
                    if (kk.equalTo(new Real(0))) {
                        dje("На 0 делить нельзя");
                    }
                    // left operand; jm marks a minus in front of it
                    jm = new Real(1);
                    ck = iu - 1;
                    while (ck >= 0) {
                        if (S.gc(dt, ck) == '-') {
                            jm = new Real(-1);
                        }
                        if (as(S.gc(dt, ck)) == 0) {
                            break;
                        }
                        bb = ck;
                        ck--;
                    }
                    if (jm.equalTo(new Real(-1))) {
                        bb--;
                    }
                    jmclose = iu - 1;
                    jm = new Real(gv(dt.substring(bb, jmclose + 1)));
                    fj = new Real(jm);
                    dh = bb;
                    aw = jmclose;
                    break;
                }
                iu++;
            }
            if (S.gc(dt, iu) == '*') {
                bw = new String("");
                // Example: "5-2*-3" with the left operand "-2" starting at index 1 gives prefix
                // "5", fj -2 and kk -3; the product 6 needs the added '+' to give "5+6" rather
                // than "56".
                if (dh != 0) {
                    bw = new String(dt.substring(0, dh));
                    // two negative operands give a positive result, which needs its own sign
                    if (fj.lessThan(new Real(0)) && kk.lessThan(new Real(0))) {
                        bw += '+';
                    }
                }
                Real product = new Real(fj);
                product.mul(new Real(kk));
                bw += io(product);
                // Appends whatever follows the right operand; bt on the last index means nothing
                // remains.
                if (bt != dt.length() - 1) {
                    bw += dt.substring(bt + 1, dt.length());
                }
            }
            if (S.gc(dt, iu) == '/') {
                bw = new String("");
                if (dh != 0) {
                    bw = new String(dt.substring(0, dh));
                    // two negative operands give a positive result, which needs its own sign
                    if (fj.lessThan(new Real(0)) && kk.lessThan(new Real(0))) {
                        bw += '+';
                    }
                }
                Real quotient = new Real(fj);
                quotient.div(new Real(kk));
                bw += io(quotient);
                if (bt != dt.length() - 1) {
                    bw += dt.substring(bt + 1, dt.length());
                }
            }
            // As in arorial, an unchanged starting bw means no '*' or '/' was found on the first
            // pass, and copying dt ends the loop.
            if (bw.compareTo(dt + "lol") == 0) {
                bw = new String(dt);
            }
        }
    }
}
