/*
 * Rewrites an arithmetic expression held in the static string expression step by step, replacing
 * each factorial and then each multiplication or division with its computed value as text. All work
 * goes through shared static fields: scan indexes, operand bounds and operand values are left in
 * them by one step and read by the next, so two evaluations must not run at the same time.
 * evalFactorials and evalMultiplyDivide each loop until a pass leaves the string unchanged, and
 * errors are passed as messages to showError. isNameChar and isNotOperatorChar classify single
 * characters, and factorial computes integer factorials within fixed limits.
 */
import java.util.Random;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable {
    public static int leftTermEnd;
    /**
     * Start index of the operand currently being scanned.
     */
    public static int termStart;
    /**
     * End index of the right operand in evalMultiplyDivide; the text after it is copied unchanged.
     */
    public static int rightTermEnd;
    /**
     * Candidate next form of expression, built by each pass; the rewrite loops stop once a pass leaves it
     * equal to expression.
     */
    public static String nextExpression;
    public static int scanIndex;
    /**
     * Start index of the operand being replaced (the left one in evalMultiplyDivide); it stays -1
     * until a first match, which tells the loops not to copy nextExpression into expression on
     * their first pass.
     */
    public static int leftTermStart;
    /**
     * The expression text that every rewrite reads and replaces.
     */
    public static String expression;
    public static Real leftValue;
    public static int multiplier;
    public static int factorialProduct;
    public static int opIndex;
    public static int termEnd;
    public static Real termValue;
    public static Real rightValue;
    public static int rightTermStart;
    public static int operatorFlag;
    // Returns 0 if the character may appear in an expression (digit, operator, point, comma), -1 otherwise
    public static int isNameChar(int chars) throws Exception {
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
    public static int isNotOperatorChar(int chars) throws Exception {
        // The result is also kept in the static operatorFlag.
        operatorFlag = -1;
        if ('*' == chars) {
            operatorFlag = 0;
        }
        if ('/' == chars) {
            operatorFlag = 0;
        }
        if ('+' == chars) {
            operatorFlag = 0;
        }
        if ('-' == chars) {
            operatorFlag = 0;
        }
        if ('!' == chars) {
            operatorFlag = 0;
        }
        if ('(' == chars) {
            operatorFlag = 0;
        }
        if (')' == chars) {
            operatorFlag = 0;
        }
        return operatorFlag;
    }

    public static int factorial(int number) throws Exception {
        // (-1 & liteVersion) is liteVersion itself, so this limit applies only to arguments above 9
        // while liteVersion is nonzero.
        if (((number > 9 ? -1 : 0) & liteVersion) != 0) {
            showError("Fncalc lite вычисляет факториал только от чисел меньше 10");
        }
        // 13! = 6227020800 exceeds Integer.MAX_VALUE, while 12! = 479001600 still fits, so 12 is
        // the largest argument whose result factorialProduct can hold.
        if (number > 12) {
            showError("Fncalc вычисляет факториал только от чисел меньше 13");
        }
        multiplier = 1;
        factorialProduct = 1;
        // Multiplies 1 through number into factorialProduct, so 4 gives 1*2*3*4 = 24; for 0 the
        // loop never runs and 1 is returned.
        while (multiplier != number + 1) {
            factorialProduct *= multiplier;
            multiplier++;
        }
        return factorialProduct;
    }

    // Replaces every "n!" in expression with its value
    public static void evalFactorials() throws Exception {
        leftTermStart = -1;
        // the "lol" suffix only makes nextExpression differ from expression so the loop runs at
        // least once
        nextExpression = new String(expression + "lol");
        // Each pass replaces at most one factorial, and the loop ends when a pass changes nothing.
        while (nextExpression.compareTo(expression) != 0) {
            // A set leftTermStart means the previous pass built a rewritten string in
            // nextExpression, which now becomes expression.
            if (leftTermStart != -1) {
                expression = new String(nextExpression);
            }
            opIndex = 0;
            while (opIndex < expression.length()) {
                if (S.gc(expression, opIndex) != '!') {
                    opIndex++;
                    continue;
                }
                // Walks left from just before the '!' while isNumberChar() accepts the character,
                // so termStart ends on the first character of the operand.
                scanIndex = opIndex - 1;
                while (scanIndex >= 0 && isNumberChar(S.gc(expression, scanIndex)) != 0) {
                    termStart = scanIndex;
                    scanIndex--;
                }
                termEnd = opIndex - 1;
                termValue = new Real(parseReal(expression.substring(termStart, termEnd + 1)));
                leftValue = new Real(termValue);
                leftTermStart = termStart;
                leftTermEnd = termEnd;

                // Rejects operands with a fractional part or not above zero, so factorial only
                // receives whole numbers from 1 up.
                Real tmpReal = new Real(leftValue);
                tmpReal.frac();
                if (tmpReal.notEqualTo(new Real(0))) {
                    showError("Факториал берется от натурального положительного числа");
                }
                if (leftValue.lessEqual(new Real(0))) {
                    showError("Факториал берется от натурального положительного числа");
                }
                // Leaves opIndex on the '!' so the check below knows a factorial was found.
                break;
            }
            // Example: for "2+3!" with the operand "3" at index 2, leftTermStart and leftTermEnd
            // are 2, the prefix is "2+", factorial gives 6 and nextExpression becomes "2+6";
            // leftTermEnd+1 is the last index, so nothing follows.
            if (S.gc(expression, opIndex) == '!') {
                nextExpression = new String("");
                if (leftTermStart != 0) {
                    nextExpression = new String(expression.substring(0, leftTermStart));
                }
                Real tmpReal = new Real(leftValue);
                tmpReal.trunc();
                nextExpression += factorial(tmpReal.toInteger());
                // When the '!' is not last, the character after it must not be accepted by isNumberChar(),
                // so an operand written straight after the '!' is reported instead of being joined
                // to the result.
                if (leftTermEnd + 1 != expression.length() - 1) {
                    if (isNumberChar(S.gc(expression, leftTermEnd + 2)) != 0) {
                        showError("Пропущен знак или скобка");
                    } else {
                        nextExpression += expression.substring(leftTermEnd + 2, expression.length());
                    }
                }
            }
            // nextExpression still holding its starting value means no '!' was found on the first
            // pass; copying expression into it makes the loop stop.
            if (nextExpression.compareTo(expression + "lol") == 0) {
                nextExpression = new String(expression);
            }
        }
    }

    // Evaluates every multiplication and division in expression, left to right
    public static void evalMultiplyDivide() throws Exception {
        leftTermStart = -1;
        // the "lol" suffix only makes nextExpression differ from expression so the loop runs at
        // least once
        nextExpression = new String(expression + "lol");
        // Each pass rewrites one operation, always the leftmost, which gives left-to-right
        // evaluation: "8/2*2" becomes "4*2" and then "8".
        while (nextExpression.compareTo(expression) != 0) {
            if (leftTermStart != -1) {
                expression = new String(nextExpression);
            }
            opIndex = 0;
            while (opIndex < expression.length()) {
                if (S.gc(expression, opIndex) == '*') {
                    if (opIndex == 0) {
                        showError("Отсутствует первый множитель");
                    }
                    if (opIndex == expression.length() - 1) {
                        showError("Отсутствует второй множитель");
                    }
                    // right operand, may start with a minus
                    scanIndex = opIndex + 1;
                    // A minus directly after the operator becomes part of the right operand, as in
                    // "2*-3".
                    if (S.gc(expression, scanIndex) == '-') {
                        scanIndex++;
                    }
                    while (scanIndex < expression.length() && isNumberChar(S.gc(expression, scanIndex)) != 0) {
                        termEnd = scanIndex;
                        scanIndex++;
                    }
                    termStart = opIndex + 1;
                    termValue = new Real(parseReal(expression.substring(termStart, termEnd + 1)));
                    rightValue = new Real(termValue);
                    rightTermStart = termStart;
                    rightTermEnd = termEnd;
                    // left operand; termValue marks a minus in front of it
                    termValue = new Real(1);
                    scanIndex = opIndex - 1;
                    while (scanIndex >= 0) {
                        // The minus is recorded before the break test, so a minus just left of the
                        // operand is still taken in by the termStart-- below.
                        if (S.gc(expression, scanIndex) == '-') {
                            termValue = new Real(-1);
                        }
                        if (isNumberChar(S.gc(expression, scanIndex)) == 0) {
                            break;
                        }
                        termStart = scanIndex;
                        scanIndex--;
                    }
                    // Moves the start onto that minus so the parsed left value is negative.
                    if (termValue.equalTo(new Real(-1))) {
                        termStart--;
                    }
                    termEnd = opIndex - 1;
                    termValue = new Real(parseReal(expression.substring(termStart, termEnd + 1)));
                    leftValue = new Real(termValue);
                    leftTermStart = termStart;
                    leftTermEnd = termEnd;
                    break;
                }
                if (S.gc(expression, opIndex) == '/') {
                    if (opIndex == 0) {
                        showError("Отсутствует делимое");
                    }
                    if (opIndex == expression.length() - 1) {
                        showError("Отсутствует делитель");
                    }
                    // right operand, may start with a minus
                    scanIndex = opIndex + 1;
                    if (S.gc(expression, scanIndex) == '-') {
                        scanIndex++;
                    }
                    while (scanIndex < expression.length() && isNumberChar(S.gc(expression, scanIndex)) != 0) {
                        termEnd = scanIndex;
                        scanIndex++;
                    }
                    termStart = opIndex + 1;
                    termValue = new Real(parseReal(expression.substring(termStart, termEnd + 1)));
                    rightValue = new Real(termValue);
                    rightTermStart = termStart;
                    rightTermEnd = termEnd;
                    // A zero divisor is reported before the left operand is even parsed.
                    if (rightValue.equalTo(new Real(0))) {
                        showError("На 0 делить нельзя");
                    }
                    // left operand; termValue marks a minus in front of it
                    termValue = new Real(1);
                    scanIndex = opIndex - 1;
                    while (scanIndex >= 0) {
                        if (S.gc(expression, scanIndex) == '-') {
                            termValue = new Real(-1);
                        }
                        if (isNumberChar(S.gc(expression, scanIndex)) == 0) {
                            break;
                        }
                        termStart = scanIndex;
                        scanIndex--;
                    }
                    if (termValue.equalTo(new Real(-1))) {
                        termStart--;
                    }
                    termEnd = opIndex - 1;
                    termValue = new Real(parseReal(expression.substring(termStart, termEnd + 1)));
                    leftValue = new Real(termValue);
                    leftTermStart = termStart;
                    leftTermEnd = termEnd;
                    break;
                }
                opIndex++;
            }
            if (S.gc(expression, opIndex) == '*') {
                nextExpression = new String("");
                // Example: "5-2*-3" with the left operand "-2" starting at index 1 gives prefix
                // "5", leftValue -2 and rightValue -3; the product 6 needs the added '+' to give
                // "5+6" rather than "56".
                if (leftTermStart != 0) {
                    nextExpression = new String(expression.substring(0, leftTermStart));
                    // two negative operands give a positive result, which needs its own sign
                    if (leftValue.lessThan(new Real(0)) && rightValue.lessThan(new Real(0))) {
                        nextExpression += '+';
                    }
                }
                Real product = new Real(leftValue);
                product.mul(new Real(rightValue));
                nextExpression += realToString(product);
                // Appends whatever follows the right operand; rightTermEnd on the last index means
                // nothing remains.
                if (rightTermEnd != expression.length() - 1) {
                    nextExpression += expression.substring(rightTermEnd + 1, expression.length());
                }
            }
            if (S.gc(expression, opIndex) == '/') {
                nextExpression = new String("");
                if (leftTermStart != 0) {
                    nextExpression = new String(expression.substring(0, leftTermStart));
                    // two negative operands give a positive result, which needs its own sign
                    if (leftValue.lessThan(new Real(0)) && rightValue.lessThan(new Real(0))) {
                        nextExpression += '+';
                    }
                }
                Real quotient = new Real(leftValue);
                quotient.div(new Real(rightValue));
                nextExpression += realToString(quotient);
                if (rightTermEnd != expression.length() - 1) {
                    nextExpression += expression.substring(rightTermEnd + 1, expression.length());
                }
            }
            // As in evalFactorials, an unchanged starting nextExpression means no '*' or '/' was
            // found on the first pass, and copying expression ends the loop.
            if (nextExpression.compareTo(expression + "lol") == 0) {
                nextExpression = new String(expression);
            }
        }
    }

/*
 * Static helpers for a calculator's form screens and number handling: each screen method builds a
 * new Form, makes it current and polls FW.LC every 50 ms until a command arrives. Expression state
 * (wholeExpression, expression, functionName and the position and parenthesis counters) lives in
 * shared static fields, so promptExpression saves and restores it around a nested
 * evaluateParentheses run. Flags use -1 for true and 0 for false and are combined with bitwise |
 * and &, so both sides are always evaluated. The string helpers rewrite text with indexOf loops,
 * and parseReal and normalizeNumber convert text through Real.
 */
/**
 * All state is static, so every screen and evaluation shares one set of fields and the methods are
 * not reentrant except where promptExpression saves and restores them.
 */
		public static String savedExpression;
		public static int closeParen;
		public static Real cutValue;
		public static int openParen;
		public static int matchIndex;
		public static int innerStart;
		public static int scanPos;
		/**
		 * Together with muteErrorsInner, silences showError only when both are -1.
		 */
		public static int muteErrorsOuter;
		public static int savedCloseParen;
		public static int tokenStart;
		public static int argumentEnd;
		/**
		 * When -1, checkLibrary is skipped and normalizeNumber may shorten whole numbers to
		 * integer text.
		 */
		public static int liteVersion;
		public static String functionName;
		public static int savedTokenEnd;
		public static int muteErrorsInner;
		public static String evalResult;
		public static int savedScanPos;
		/**
		 * Set to -1 by showError when errors are muted, so callers can detect a failure without a
		 * screen.
		 */
		public static int errorFlag;
		public static int savedTokenStart;
		/**
		 * promptExpression sets 0 while evaluating X and -1 afterwards, and showError also sets
		 * -1.
		 */
		public static int evalMode;
		public static int tokenEnd;
		public static int savedInnerStart;
		public static int miscValue;
		public static String savedWholeExpression;
		public static int xFieldIndex;
		public static int savedOpenParen;
		public static Command okCommand;
		public static int orderFieldIndex;
		public static String savedFunctionName;
		public static int savedArgumentEnd;
		public static void askDerivativeOrder() throws Exception
		{
			FW.F = new Form (new String());
			FW.F.setCommandListener (FW.fw);
			Display.getDisplay (FW.fw).setCurrent (FW.F);
			FW.CD = FW.F;
			okCommand = new Command ("Ok", Command.OK, 1);
			// Numeric field of at most one character prefilled with 1, so only 0 to 9 can be
			// typed.
			orderFieldIndex = FieldStore.addTextField ("Порядок производной по X","1", 1, TextField.NUMERIC);
			FW.CD.addCommand (okCommand);
			action = new String ("derivative");
			// Any command ends the wait, and only Ok was added.
			do
			{
			   Thread.sleep (50);
			   lastCommand = FW.LC;
			   FW.LC = null;
			}
			while (lastCommand == null);
			derivativeOrder = S.parseInt (FieldStore.getText (orderFieldIndex));
			// Out-of-range input such as 0 is replaced by 1 after the alert, so later code sees 1
			// to 9.
			if ((derivativeOrder < 1) | (derivativeOrder > 9))
			{
				showAlert ("Порядок производной может быть от 1 до 9 включительно. " +
						"Будет запрошена производная первого порядка");
				derivativeOrder = 1;
			}
			requestFromServer ();
		}
		// shows the error and waits for Ok or Exit, unless both mute flags are set
		public static void showError (String s)
		throws Exception
		{
			// Shows the screen unless both flags are -1; for example inner 0 and outer -1 still
			// show it.
			if ((muteErrorsInner != -1) | (muteErrorsOuter != -1))
			{
				evalMode = -1;
				FW.F = new Form (new String());
				FW.F.setCommandListener (FW.fw);
				Display.getDisplay (FW.fw).setCurrent (FW.F);
				FW.CD = FW.F;
				okCommand = new Command ("Ok", Command.OK, 1);
				exitCommand = new Command ("Выход", Command.EXIT, 2);
				FW.CD.addCommand (okCommand);
				FW.CD.addCommand (exitCommand);
				appendIndex = FW.F.append ("Ошибка:" + s);
				Display.getDisplay (FW.fw).setCurrent (FW.F);
				FW.CD = FW.F;
				do
				{
				   Thread.sleep (50);
				   lastCommand = FW.LC;
				   FW.LC = null;
				}
				while (lastCommand == null);
				// After destroyApp, joining the current thread waits on itself, so it blocks
				// indefinitely and the call never returns to showEntryScreen.
				if (lastCommand == exitCommand)
				{
					FW.fw.destroyApp (true);
					Thread.currentThread().join();
				    Thread.sleep (1000);
				}
				showEntryScreen ();
			}
			else
				errorFlag = -1;
		}
		public static void showWaitMessage()
		throws Exception
		{
			// No command is added, so this screen only stays up until the next screen replaces it.
			FW.F = new Form (new String());
			FW.F.setCommandListener (FW.fw);
			Display.getDisplay (FW.fw).setCurrent (FW.F);
			FW.CD = FW.F;
			appendIndex = FW.F.append ("Подождите...");
			Display.getDisplay (FW.fw).setCurrent (FW.F);
			FW.CD = FW.F;
		} 
		// shows the text with an Ok command and returns once a command arrives
		public static void showAlert (String s)
		throws Exception
		{
			FW.F = new Form (new String());
			FW.F.setCommandListener (FW.fw);
			Display.getDisplay (FW.fw).setCurrent (FW.F);
			FW.CD = FW.F;
			okCommand = new Command ("Ok", Command.OK, 1);
			FW.CD.addCommand (okCommand);
			appendIndex = FW.F.append (s);
			do
			{
			   Thread.sleep (50);
			   lastCommand = FW.LC;
			   FW.LC = null;
			}
			while (lastCommand == null);
		}
		 // checks that the Real library gives the expected results on this phone
		public static void checkLibrary()
		throws Exception
		{
			if (liteVersion != -1)
			{
				int failed = 0;
				Real r1 = new Real (1);
				Real r2 = new Real (r1);
				r2.exp();
				String s = r2.toString();
				// Compares only the first six characters, so rounding in later digits does not
				// matter.
				s = s.substring(0,4+2);
				if (s.compareTo ("2.7182")!= 0)
					failed = -1;
				r1 = new Real ("0.785398");
				r2 = new Real (r1);
				r2.sin ();
				s = r2.toString();
				s = s.substring (0, 4+2);
				if (s.compareTo ("0.7071") != 0)
					failed = -1;
				r1 = new Real ("3.500000");
				Real r3 = new Real (7);
				r2 = new Real (r1);
				// 3.5 to the 7th is 6433.9296875, whose first six characters are 6433.9.
				r2.pow(r3);
				s = r2.toString();
				s = s.substring (0,4+2);
				if (s.compareTo ("6433.9") != 0)
					failed = -1;
				r1 = new Real (25);
				r2 = new Real (r1);
				r2.ln ();
				s = r2.toString();
				s = s.substring (0,4+2);
				if (s.compareTo ("3.2188") != 0)
					failed = -1;
				// On any failure only Exit is offered, so the loop below ends only when Exit is
				// chosen.
				if (failed != 0)
				{
					FW.F = new Form (new String());
					FW.F.setCommandListener (FW.fw);
					Display.getDisplay (FW.fw).setCurrent (FW.F);
					FW.CD = FW.F;
					exitCommand = new Command ("Выход", Command.EXIT, 2);
					FW.CD.addCommand (exitCommand);
					appendIndex = FW.F.append ("Эта версия Fncalc несовместима с вашим телефоном."
							+ "Пожалуйста,посетите сайт www.calc-download.example/app/ и установите версию "
							+ "Fncalc LITE на телефон");
					Display.getDisplay (FW.fw).setCurrent (FW.F);
					FW.CD = FW.F;
					do
					{
					   Thread.sleep (50);
					   lastCommand = FW.LC;
					   FW.LC = null;
					}
					while (lastCommand == null);
					if (lastCommand == exitCommand)
					{
						FW.fw.destroyApp (true);
						Thread.currentThread().join();
					    Thread.sleep (1000);
					}
				}
			}
		}
		public static String realToString (Real r)
		throws Exception
		{
			return new String (r.toString());
		}
		// asks for the value of X and evaluates it as an expression
		public static String promptExpression()
		throws Exception
		{
			String s = new String ();
			
			FW.F = new Form (new String());
			FW.F.setCommandListener (FW.fw);
			Display.getDisplay (FW.fw).setCurrent (FW.F);
			FW.CD = FW.F;
			// Prefills the field with the previous X text, so the last entry is offered again.
			xFieldIndex = FieldStore.addTextField ("Введите значение X",xText, 20, TextField.ANY);
			okCommand = new Command ("Ok", Command.OK, 1);
			exitCommand = new Command ("Отмена", Command.EXIT, 2);
			FW.CD.addCommand (okCommand);
			FW.CD.addCommand (exitCommand);
			Display.getDisplay (FW.fw).setCurrent (FW.F);
			FW.CD = FW.F;
			do
			{
			   Thread.sleep (50);
			   lastCommand = FW.LC;
			   FW.LC = null;
			}
			while (lastCommand == null);
			xText = new String (FieldStore.getText (xFieldIndex)).toLowerCase();
			
			// Cancel or empty text goes back to the entry screen and the method returns the empty
			// string.
			if ((lastCommand == okCommand) & (xText.compareTo("") != 0))
			{
				//--save current values
				savedScanPos = scanPos;
				savedTokenStart = tokenStart;
				savedTokenEnd = tokenEnd;
				savedOpenParen = openParen;
				savedCloseParen = closeParen;
				savedInnerStart = innerStart;
				savedArgumentEnd = argumentEnd;
				savedFunctionName = new String (functionName);
				savedWholeExpression = new String (wholeExpression);
				savedExpression = new String (expression);
				// evaluate parentheses
				wholeExpression = new String (xText);
				evalMode = 0;
				// evaluateParentheses works on the shared expression field and leaves its result
				// there, which is why every field it may touch was copied first.
				evaluateParentheses ();
				evalMode = -1;
				evalResult = new String (wholeExpression);
				
				//--- restore values
				scanPos = savedScanPos;
				tokenStart = savedTokenStart;
				tokenEnd = savedTokenEnd;
				openParen = savedOpenParen;
				closeParen = savedCloseParen;
				innerStart = savedInnerStart;
				argumentEnd = savedArgumentEnd;
				functionName = new String (savedFunctionName);
				wholeExpression = new String (savedWholeExpression);
				expression = new String (savedExpression);
				s = new String (evalResult);
			}
			else
				showEntryScreen ();
			return s;
		}
		/**
		 * "3--2" becomes "3+2", a leading "--" is removed ("--5" becomes "5") and a trailing one is
		 * dropped; "5---2" becomes "5+-2".
		 */
		public static String replaceDoubleMinus (String s)
		throws Exception
		{
			s = new String (s);
			matchIndex = s.indexOf ("--");
			while (matchIndex != -1)
			{
			    if (matchIndex == 0)
				    s = s.substring (2, s.length());
				else
				if (matchIndex == s.length()-2)
					s = (s.substring (0,s.length()-2));
				else
				    s = (s.substring (0, matchIndex)+"+")
				        +s.substring (matchIndex+2, s.length());
				// Searches again from the start because each replacement can change later
				// positions.
				matchIndex = s.indexOf ("--");
			}
			return  new String (s);
		}
		// replaces each single-character occurrence; one at either end is dropped
		public static String replaceChar (String oldText, String replacement, String s)
		throws Exception
		{
			// Only one character is cut at each match, so oldText must be one character long; for
			// "*2*3" with an empty replacement the result is "23".
			s = new String (s);
			matchIndex = s.indexOf (oldText);
			while (matchIndex != -1)
			{
			    if (matchIndex == 0)
				    s = s.substring (1, s.length());
				else
				if (matchIndex == s.length()-1)
					s = (s.substring (0,s.length()-1));
				else
				    s = (s.substring (0, matchIndex)+replacement)
				        +s.substring (matchIndex+1, s.length());
				matchIndex = s.indexOf (oldText);
			}
			return new String (s);
		}
		// longer strings are cut to 16 characters; a large whole number is reported as an error
		public static Real parseReal (String s)
		throws Exception
		{
			Real r = new Real ();
			// Strings of up to 15 characters are parsed in base 10 directly.
			if ((s.length()) < 16)
			{
			   r = new Real (s,10);
			}
			else
			{
			   // The value of the first 16 characters is kept in the shared cutValue field.
			   cutValue = new Real (s.substring (0,16), 10);
			   Real fraction = new Real (cutValue);
			   fraction.frac ();
			   int isWhole = fraction.equalTo (new Real(0)) ? -1 : 0;
			   Real whole = new Real (cutValue);
			   whole.trunc ();
			   // For "12345678901234567890" the first 16 digits have no fraction and a nonzero
			   // whole part, so the error is shown and the default-constructed Real is returned.
			   if ((isWhole & (whole.toInteger() == 0 ? 0 : -1)) != 0)
				   showError ("Вы превысили численный барьер, до которого может работать fncalc");
			   else
			      r = new Real (cutValue);
			}
			return r;
		}

		public static String normalizeNumber (String s)
		throws Exception
		{
			String result = new String ();
			// ~(-1) is 0, so only when liteVersion is -1 can the number be rewritten.
			int notLite = ~liteVersion;
			Real r = new Real (parseReal (s));
			r.frac ();
			// Returns s unchanged outside lite mode or when the value has a fraction, for example
			// "2.5".
			if ((notLite | (r.notEqualTo (new Real(0)) ? -1 : 0)) != 0)
				result = new String (s);
			else
			{
				r = new Real (parseReal (s));
				r.frac ();
				if (r.equalTo (new Real(0)))
				{
					r = new Real (parseReal (s));
					r.trunc();
					// A whole value like "4.0" becomes "4" through toLong, which holds every whole
					// number below the 10^15 limit.
					result = new String (new StringBuffer().append (r.toLong ()).toString());
				}
			}
			return result;
		}
        
		public static int isNumberChar (int ch)
		throws Exception
		{
			int result;
			
			result = 0;
			for (int i = 0; i < 10; i++)
			{
				 // Compares the one-character string with each digit 0 to 9, so only '0' to '9'
				 // and '.' give -1.
				 if (new StringBuffer().append(i).toString().compareTo (String.valueOf ((char)ch)) == 0)
					 result = -1;
			}
			if (ch == '.')
				result = -1;
			return result;
		}
		
		public static int takesNoArgument (String s)
		throws Exception
		{
			int result = 0;
			// Returns -1 only when s is exactly "x", "pi" or "e", and 0 for any other text.
			if ((s.compareTo ("x") == 0)
			    | (s.compareTo ("pi") ==0)
			    | (s.compareTo ("e")==0))
			    result = -1;

			return result;
		}

/*
 * Evaluates one named calculator function on its argument text and returns the value as a Real.
 * evaluateFunction first parses the arguments: pow, kron and log split the text at the first comma
 * into firstArg and secondArg, and every other name parses the whole text into argument. The name
 * is then tested against each supported spelling in turn; a matching block writes its value into
 * the static funcResult and sets knownFunction to -1. The method reads evalMode, altMode and
 * variableText, which are set outside it, and keeps all working values in static fields shared by
 * every call. It ends by checking funcResult against an upper limit and returns it only if some
 * block recognised the name.
 */
/**
 * All evaluation state lives in static fields, so one call to evaluateFunction must finish before
 * the next one starts or they overwrite each other's arguments and result.
 */
	/**
	 * Value of the most recent matched function; it is not reset at the start of a call, so the
	 * limit check and the final return read whatever the latest block stored.
	 */
	public static Real funcResult;
	/**
	 * Reset to 0 on each call and set to -1 by the functions that test their argument range (pow,
	 * log, sqrt, acos, asin, ln, lg); it is not read within this method.
	 */
	public static int domainChecked;
	/**
	 * Operand before the comma for two-argument functions.
	 */
	public static Real firstArg;
	/**
	 * Single operand for every name that is not pow, kron or log, parsed from the whole argument text.
	 */
	public static Real argument;
	public static int altMode;
	/**
	 * Text of the value for x; an empty string means no value has been entered yet.
	 */
	public static String variableText;
	public static Real secondArg;
	/**
	 * Position of the first comma in the argument text, kept in a static field by the split loops.
	 */
	public static int commaIndex;
	/**
	 * Flag that is 0 until a block recognises the name, then -1; only a nonzero value lets the
	 * result be returned.
	 */
	public static int knownFunction;
	/**
	 * Names are compared exactly and case-sensitively with compareTo, and the tests are mostly
	 * separate if statements, so several blocks can run for one call; an unrecognised name reports
	 * an error and leaves result as the default new Real().
	 */
	public static Real evaluateFunction(String fncName, String args) throws Exception {
		Real result = new Real();
		domainChecked = 0;
		knownFunction = 0;
		if (fncName.compareTo("pow") == 0) {
			// split "a,b" into the two arguments
			commaIndex = 0;
			// Scans to the first comma: text with no comma runs to the end and reports a missing
			// argument, as does a comma in the first or last position. For "2,8" the comma is at
			// index 1, giving 2 and 8; any later commas stay in the second part.
			while (commaIndex < args.length()) {
				if (S.gc(args, commaIndex) != ',') {
					commaIndex++;
					if (commaIndex == args.length()) {
						showError("Пропущен аргумент");
					}
					continue;
				}
				if (commaIndex == 0 | commaIndex == args.length() - 1) {
					showError("Пропущен аргумент");
				}
				firstArg = new Real(parseReal(args.substring(0, commaIndex)));
				secondArg = new Real(parseReal(args.substring(commaIndex + 1, args.length())));
				break;
			}
			domainChecked = -1;
			// 1/exponent tells whether the power is an even root
			Real inverse = new Real(1);
			inverse.div(new Real(secondArg));
			Real inverseWhole = new Real(inverse);
			inverseWhole.trunc();
			// Example: exponent 0.5 gives inverse 2, whose whole part is even and fractional part
			// 0, so a negative base is rejected as an even root; exponent 1/3 gives inverse 3,
			// which is odd, and passes.
			boolean evenRoot = (inverseWhole.toInteger() & 1) == 0;
			Real inverseFrac = new Real(inverse);
			inverseFrac.frac();
			if (evenRoot & inverseFrac.equalTo(new Real(0)) & firstArg.lessThan(new Real(0))) {
				showError("Подкоренное выражение должно быть больше нуля");
			} else {
				// A negative base is raised as its absolute value and the sign is set by the
				// exponent's parity: base -3 with exponent 2 gives 3^2 = 9.
				boolean negativeBase = firstArg.lessThan(new Real(0));
				Real exponentWhole = new Real(secondArg);
				exponentWhole.trunc();
				boolean evenExponent = (exponentWhole.toInteger() & 1) == 0;
				Real exponentFrac = new Real(secondArg);
				exponentFrac.frac();
				if (negativeBase & evenExponent & exponentFrac.equalTo(new Real(0))) {
					// even integer power of a negative base
					Real base = new Real(-1);
					base.mul(new Real(firstArg));
					Real power = new Real(base);
					power.pow(new Real(secondArg));
					funcResult = new Real(power);
				} else if (firstArg.lessThan(new Real(0))) {
					Real base = new Real(-1);
					base.mul(new Real(firstArg));
					Real power = new Real(base);
					power.pow(new Real(secondArg));
					Real negated = new Real(-1);
					negated.mul(new Real(power));
					funcResult = new Real(negated);
				} else {
					Real power = new Real(firstArg);
					power.pow(new Real(secondArg));
					funcResult = new Real(power);
				}
			}
			knownFunction = -1;
		}
		// Kronecker delta: 1 when the two parsed arguments are exactly equal by equalTo, otherwise
		// 0.
		if (fncName.compareTo("kron") == 0) {
			commaIndex = 0;
			while (commaIndex < args.length()) {
				if (S.gc(args, commaIndex) != ',') {
					commaIndex++;
					if (commaIndex == args.length()) {
						showError("Пропущен аргумент");
					}
					continue;
				}
				if (commaIndex == 0 | commaIndex == args.length() - 1) {
					showError("Пропущен аргумент");
				}
				firstArg = new Real(parseReal(args.substring(0, commaIndex)));
				secondArg = new Real(parseReal(args.substring(commaIndex + 1, args.length())));
				break;
			}
			if (firstArg.equalTo(secondArg)) {
				funcResult = new Real(1);
			} else {
				funcResult = new Real(0);
			}
			knownFunction = -1;
		} else if (fncName.compareTo("log") == 0) {
			commaIndex = 0;
			while (commaIndex < args.length()) {
				if (S.gc(args, commaIndex) != ',') {
					commaIndex++;
					if (commaIndex == args.length()) {
						showError("Пропущен аргумент");
					}
					continue;
				}
				if (commaIndex == 0 | commaIndex == args.length() - 1) {
					showError("Пропущен аргумент");
				}
				firstArg = new Real(parseReal(args.substring(0, commaIndex)));
				secondArg = new Real(parseReal(args.substring(commaIndex + 1, args.length())));
				break;
			}
			domainChecked = -1;
			// The domain test applies to the second argument, whose logarithm is taken; log(2,8)
			// gives ln 8 / ln 2 = 3.
			if (secondArg.lessEqual(new Real(0))) {
				showError("Аргумент логарифма должен быть больше нуля");
			} else {
				// logarithm of the second argument to the base of the first
				Real numerator = new Real(secondArg);
				numerator.ln();
				Real denominator = new Real(firstArg);
				denominator.ln();
				Real quotient = new Real(numerator);
				quotient.div(new Real(denominator));
				funcResult = new Real(quotient);
			}
			knownFunction = -1;
		} else if (fncName.compareTo("pow") != 0) {
			// Every name that is not pow, kron or log parses the whole argument text as one number.
			argument = new Real(parseReal(args));
		}
		if (fncName.compareTo("sqrt") == 0) {
			domainChecked = -1;
			// Zero is accepted, since only values below 0 are rejected.
			if (argument.lessThan(new Real(0))) {
				showError("Подкоренное выражение должно быть больше нуля");
			} else {
				Real value = new Real(argument);
				value.sqrt();
				funcResult = new Real(value);
			}
			knownFunction = -1;
		}
		if (fncName.compareTo("sqr") == 0) {
			// sqr is the argument multiplied by itself, e.g. 3 gives 9.
			Real value = new Real(argument);
			value.mul(new Real(argument));
			funcResult = new Real(value);
		}
		// The value block fills funcResult and this second block with the same test marks the name
		// as known; the pattern repeats for most names.
		if (fncName.compareTo("sqr") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("acos") == 0) {
			domainChecked = -1;
			// Both ends are inclusive: -1 and 1 pass, anything outside reports an error.
			if (argument.lessThan(new Real(-1))) {
				showError("cos равен от -1 до 1");
			} else if (argument.greaterThan(new Real(1))) {
				showError("cos равен от -1 до 1");
			} else {
				Real value = new Real(argument);
				value.acos();
				funcResult = new Real(value);
			}
			knownFunction = -1;
		}
		if (fncName.compareTo("asin") == 0) {
			domainChecked = -1;
			if (argument.lessThan(new Real(-1))) {
				showError("sin равен от -1 до 1");
			} else if (argument.greaterThan(new Real(1))) {
				showError("sin равен от -1 до 1");
			} else {
				Real value = new Real(argument);
				value.asin();
				funcResult = new Real(value);
			}
			knownFunction = -1;
		}
		if (fncName.compareTo("cos") == 0) {
			Real value = new Real(argument);
			value.cos();
			funcResult = new Real(value);
		}
		if (fncName.compareTo("cos") == 0) {
			knownFunction = -1;
		}
		// Secant as 1/cos x, accepted under two spellings.
		if (fncName.compareTo("sc") == 0 | fncName.compareTo("sec") == 0) {
			Real cosine = new Real(argument);
			cosine.cos();
			Real value = new Real(1);
			value.div(new Real(cosine));
			funcResult = new Real(value);
		}
		if (fncName.compareTo("sc") == 0 | fncName.compareTo("sec") == 0) {
			knownFunction = -1;
		}
		// Cosecant as 1/sin x, accepted under two spellings.
		if (fncName.compareTo("csc") == 0 | fncName.compareTo("cosec") == 0) {
			Real sine = new Real(argument);
			sine.sin();
			Real value = new Real(1);
			value.div(new Real(sine));
			funcResult = new Real(value);
		}
		if (fncName.compareTo("csc") == 0 | fncName.compareTo("cosec") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("atan") == 0 | fncName.compareTo("atn") == 0
				| fncName.compareTo("atg") == 0) {
			Real value = new Real(argument);
			value.atan();
			funcResult = new Real(value);
		}
		if (fncName.compareTo("atan") == 0 | fncName.compareTo("atn") == 0
				| fncName.compareTo("atg") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("exp") == 0) {
			Real value = new Real(argument);
			value.exp();
			funcResult = new Real(value);
		}
		if (fncName.compareTo("exp") == 0) {
			knownFunction = -1;
		}
		// exp that comes out as exactly 0 is reported with the same numeric-limit message used for
		// overflow.
		if (fncName.compareTo("exp") == 0 & funcResult.equalTo(new Real(0))) {
			showError("Вы превысили численный барьер, до которого может работать fncalc");
		}
		if (fncName.compareTo("frac") == 0) {
			Real value = new Real(argument);
			value.frac();
			funcResult = new Real(value);
		}
		if (fncName.compareTo("frac") == 0) {
			knownFunction = -1;
		}
		// Heaviside step function
		if (fncName.compareTo("h") == 0) {
			// The test is greaterEqual, so h(0) is 1.
			if (argument.greaterEqual(new Real(0))) {
				funcResult = new Real(1);
			} else {
				funcResult = new Real(0);
			}
		}
		if (fncName.compareTo("h") == 0) {
			knownFunction = -1;
		}
		// sinh is built from two exponentials as (e^x − e^−x)/2; the following blocks reuse the
		// same pair: csch = 2/(e^x − e^−x), cosh = (e^x + e^−x)/2, sech = 2/(e^x + e^−x), tanh =
		// difference/sum and coth = sum/difference.
		if (fncName.compareTo("sh") == 0 | fncName.compareTo("sinh") == 0) {
			Real positiveExp = new Real(argument);
			positiveExp.exp();
			Real negativeExp = new Real(-1);
			negativeExp.mul(new Real(argument));
			negativeExp.exp();
			Real difference = new Real(positiveExp);
			difference.sub(new Real(negativeExp));
			Real quotient = new Real(difference);
			quotient.div(new Real(2));
			funcResult = new Real(quotient);
		}
		if (fncName.compareTo("sh") == 0 | fncName.compareTo("sinh") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("csch") == 0 | fncName.compareTo("cosech") == 0) {
			Real positiveExp = new Real(argument);
			positiveExp.exp();
			Real negativeExp = new Real(-1);
			negativeExp.mul(new Real(argument));
			negativeExp.exp();
			Real difference = new Real(positiveExp);
			difference.sub(new Real(negativeExp));
			Real quotient = new Real(2);
			quotient.div(new Real(difference));
			funcResult = new Real(quotient);
		}
		if (fncName.compareTo("csch") == 0 | fncName.compareTo("cosech") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("ch") == 0 | fncName.compareTo("cosh") == 0) {
			Real positiveExp = new Real(argument);
			positiveExp.exp();
			Real negativeExp = new Real(-1);
			negativeExp.mul(new Real(argument));
			negativeExp.exp();
			Real sum = new Real(positiveExp);
			sum.add(new Real(negativeExp));
			Real quotient = new Real(sum);
			quotient.div(new Real(2));
			funcResult = new Real(quotient);
		}
		if (fncName.compareTo("ch") == 0 | fncName.compareTo("cosh") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("sch") == 0 | fncName.compareTo("sech") == 0) {
			Real positiveExp = new Real(argument);
			positiveExp.exp();
			Real negativeExp = new Real(-1);
			negativeExp.mul(new Real(argument));
			negativeExp.exp();
			Real sum = new Real(positiveExp);
			sum.add(new Real(negativeExp));
			Real quotient = new Real(2);
			quotient.div(new Real(sum));
			funcResult = new Real(quotient);
		}
		if (fncName.compareTo("sch") == 0 | fncName.compareTo("sech") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("th") == 0 | fncName.compareTo("tanh") == 0) {
			Real positiveExp = new Real(argument);
			positiveExp.exp();
			Real negativeExp = new Real(-1);
			negativeExp.mul(new Real(argument));
			negativeExp.exp();
			Real difference = new Real(positiveExp);
			difference.sub(new Real(negativeExp));
			Real sum = new Real(positiveExp);
			sum.add(new Real(negativeExp));
			Real quotient = new Real(difference);
			quotient.div(new Real(sum));
			funcResult = new Real(quotient);
		}
		if (fncName.compareTo("th") == 0 | fncName.compareTo("tanh") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("cth") == 0 | fncName.compareTo("ctanh") == 0) {
			Real positiveExp = new Real(argument);
			positiveExp.exp();
			Real negativeExp = new Real(-1);
			negativeExp.mul(new Real(argument));
			negativeExp.exp();
			Real sum = new Real(positiveExp);
			sum.add(new Real(negativeExp));
			Real difference = new Real(positiveExp);
			difference.sub(new Real(negativeExp));
			Real quotient = new Real(sum);
			quotient.div(new Real(difference));
			funcResult = new Real(quotient);
		}
		if (fncName.compareTo("cth") == 0 | fncName.compareTo("ctanh") == 0) {
			knownFunction = -1;
		}
		// ln has no flag block of its own; it is marked known by the combined block further down,
		// as are lg, abs and sin.
		if (fncName.compareTo("ln") == 0) {
			domainChecked = -1;
			if (argument.lessEqual(new Real(0))) {
				showError("Аргумент логарифма должен быть больше нуля");
			} else {
				Real value = new Real(argument);
				value.ln();
				funcResult = new Real(value);
			}
		}
		if (fncName.compareTo("lg") == 0) {
			domainChecked = -1;
			if (argument.lessEqual(new Real(0))) {
				showError("Аргумент логарифма должен быть больше нуля");
			} else {
				Real value = new Real(argument);
				// lg is the base-10 logarithm, e.g. 1000 gives 3.
				value.log10();
				funcResult = new Real(value);
			}
		}
		if (fncName.compareTo("abs") == 0) {
			Real value = new Real(argument);
			value.abs();
			funcResult = new Real(value);
		}
		if (fncName.compareTo("sin") == 0) {
			Real value = new Real(argument);
			value.sin();
			funcResult = new Real(value);
		}
		if (fncName.compareTo("tan") == 0 | fncName.compareTo("tn") == 0
				| fncName.compareTo("tg") == 0) {
			Real value = new Real(argument);
			value.tan();
			funcResult = new Real(value);
		}
		if (fncName.compareTo("tan") == 0 | fncName.compareTo("tn") == 0
				| fncName.compareTo("tg") == 0) {
			knownFunction = -1;
		}
		if (fncName.compareTo("ctan") == 0 | fncName.compareTo("ctn") == 0
				| fncName.compareTo("ctg") == 0) {
			// Cotangent as 1/tan x, accepted under three spellings.
			Real tangent = new Real(argument);
			tangent.tan();
			Real value = new Real(1);
			value.div(new Real(tangent));
			funcResult = new Real(value);
		}
		if (fncName.compareTo("ctan") == 0 | fncName.compareTo("ctn") == 0
				| fncName.compareTo("ctg") == 0) {
			knownFunction = -1;
		}
		// Degrees = x·180/π, so π gives 180.
		if (fncName.compareTo("todeg") == 0) {
			Real value = new Real(argument);
			value.mul(180);
			value.div(Real.PI);
			funcResult = new Real(value);
		}
		// Radians = x/180·π, so 180 gives π.
		if (fncName.compareTo("torad") == 0) {
			Real value = new Real(argument);
			value.div(180);
			value.mul(Real.PI);
			funcResult = new Real(value);
		}
		if (fncName.compareTo("trunc") == 0) {
			Real value = new Real(argument);
			value.trunc();
			// The result is rebuilt from the long returned by toLong after trunc, which holds every
			// whole number below the 10^15 limit.
			long whole = value.toLong();
			funcResult = new Real(whole);
		}
		// ~evalMode != 0 holds for every evalMode except -1, so x is rejected unless evalMode is
		// -1.
		if (fncName.compareTo("x") == 0 & ~evalMode != 0) {
			showError("При задании параметра нельзя использовать переменную");
		}
		// ask for the variable's value once, on first use
		if (fncName.compareTo("x") == 0 && variableText.compareTo("") == 0) {
			// The entered text is stored in the static variableText and is not cleared by this
			// method, so later calls reuse the first value entered; variableText must be non-null
			// before the comparison above.
			variableText = new String(promptExpression());
		}
		if (fncName.compareTo("x") == 0) {
			// x is reparsed from its text on every call.
			funcResult = new Real(parseReal(variableText));
		}
		// Any nonzero altMode parses the decimal literal for pi.
		if (fncName.compareTo("pi") == 0 & altMode != 0) {
			funcResult = new Real(parseReal("3.1415926535897932384626433832795"));
		}
		// ~altMode != 0 is true unless altMode is -1, so altMode 0 and also values such as 1 reach
		// here; with altMode 1 both blocks run and this one, 180/180·Real.PI, overwrites the
		// parsed literal. Only altMode -1 keeps the literal.
		if (fncName.compareTo("pi") == 0 & ~altMode != 0) {
			Real value = new Real(180);
			value.div(180);
			value.mul(Real.PI);
			funcResult = new Real(value);
		}
		if (fncName.compareTo("e") == 0) {
			// e is computed as exp(1).
			Real value = new Real(1);
			value.exp();
			funcResult = new Real(value);
		}
		// Marks as known the names whose value blocks above set no flag of their own.
		if (fncName.compareTo("e") == 0 | fncName.compareTo("pi") == 0
				| fncName.compareTo("x") == 0 | fncName.compareTo("trunc") == 0
				| fncName.compareTo("torad") == 0
				| fncName.compareTo("todeg") == 0 | fncName.compareTo("sin") == 0
				| fncName.compareTo("abs") == 0 | fncName.compareTo("lg") == 0
				| fncName.compareTo("ln") == 0) {
			knownFunction = -1;
		}
		// The limit is 10^15; any result at or above it is rejected, while negative results of any
		// size pass because only greaterEqual is tested.
		Real limit = new Real(10);
		limit.pow(new Real(15));
		if (funcResult.greaterEqual(limit)) {
			showError("Вы превысили численный барьер, до которого может работать fncalc");
		}
		// A nonzero flag means some block matched the name, and the value returned is built from
		// funcResult.
		if (knownFunction != 0) {
			result = new Real(funcResult);
		} else {
			showError("Неизвестная функция");
		}
		return result;
	}

/*
 * Evaluates a calculator expression held as text by repeatedly finding one piece, computing it with
 * Real arithmetic and splicing the result back in as text until one number remains. calculate
 * copies enteredExpression into wholeExpression. evaluateParentheses then reduces the innermost
 * bracket pair, one pair at a time, through evaluateTokens. evaluateTokens replaces function names,
 * then runs evalFactorials, evalMultiplyDivide and finally foldAddSub for sums and differences.
 * Every step reads and writes the shared static fields, so only one evaluation can run at a time,
 * and expression must hold the current text before each stage is called.
 */
   public static int leftEnd;
   public static String substitutedText;
   public static int operandStart;
   public static int rightEnd;
   public static String sumText;
   public static int nestLevel;
   public static int sumScanIndex;
   public static int leftStart;
   public static int argumentStart;
   public static String argumentText;
   /**
    * Whole input during bracket reduction; each pass replaces one bracketed span of it.
    */
   public static String wholeExpression;
   public static Real leftOperand;
   public static String innerText;
   public static Real functionValue;
   public static int sumOpIndex;
   public static Real parsedResult;
   public static Real operand;
   public static Real rightOperand;
   /**
    * Repeats passes until a pass changes nothing, doing one '+' or '-' per pass. Each pass finds
    * the first operator, scans out the right operand (rightTermStart to rightEnd) and the left
    * operand (leftStart to leftEnd), and builds sumText as prefix, result and suffix. For "2+3-1",
    * if isNumberChar accepts the digits, the first pass gives leftStart 0 and rightEnd 2, and
    * sumText becomes the text of 5 followed by "-1".
    */
   public static void foldAddSub() throws Exception {
      leftStart = -1;
      // "lol" makes the first comparison differ so the loop runs at least once
      sumText = new String(expression + "lol");

      while(sumText.compareTo(expression) != 0) {
         // leftStart stays -1 until some operator has been found, so the first pass keeps
         // expression as given. Later passes adopt the previous pass's sumText.
         if (leftStart != -1) {
            expression = new String(sumText);
         }

         for(sumOpIndex = 0; sumOpIndex < expression.length(); ++sumOpIndex) {
            // a leading minus belongs to the first number
            if (S.gc(expression, sumOpIndex) == '-' && sumOpIndex == 0) {
               ++sumOpIndex;
            }

            if (S.gc(expression, sumOpIndex) == '+') {
               if (sumOpIndex == 0) {
                  showError("Отсутствует первое слагаемое");
               }

               if (sumOpIndex == expression.length() - 1) {
                  showError("Отсутствует второе слагаемое");
               }

               // termEnd ends as the last index the scan accepted, which marks the right operand's
               // end; a minus is taken only as the operand's first character.
               for(sumScanIndex = sumOpIndex + 1; sumScanIndex < expression.length() && (isNumberChar(S.gc(expression, sumScanIndex)) != 0 || S.gc(expression, sumScanIndex) == '-' && sumScanIndex == sumOpIndex + 1); ++sumScanIndex) {
                  termEnd = sumScanIndex;
               }

               operandStart = sumOpIndex + 1;
               operand = new Real(parseReal(expression.substring(operandStart, termEnd + 1)));
               rightOperand = new Real(operand);
               rightTermStart = operandStart;
               rightEnd = termEnd;
               operand = new Real(1);

               // The left scan also accepts '-', so a signed left number keeps its sign;
               // operandStart ends at the leftmost accepted index.
               for(sumScanIndex = sumOpIndex - 1; sumScanIndex >= 0 && (isNumberChar(S.gc(expression, sumScanIndex)) != 0 || S.gc(expression, sumScanIndex) == '-'); --sumScanIndex) {
                  operandStart = sumScanIndex;
               }

               termEnd = sumOpIndex - 1;
               operand = new Real(parseReal(expression.substring(operandStart, termEnd + 1)));
               leftOperand = new Real(operand);
               leftStart = operandStart;
               leftEnd = termEnd;
               // Only one operator is handled per pass, so the next pass sees the already-spliced
               // text and works left to right.
               break;
            }

            // a minus right after a comma is the sign of an exponent, not a subtraction
            if (S.gc(expression, sumOpIndex) == '-' & S.gc(expression, sumOpIndex - 1) != ',') {
               if (sumOpIndex == expression.length() - 1) {
                  showError("Отсутствует второе слагаемое");
               }

               // Unlike the '+' branch, this right scan stops at any character isNumberChar
               // rejects.
               for(sumScanIndex = sumOpIndex + 1; sumScanIndex < expression.length() && isNumberChar(S.gc(expression, sumScanIndex)) != 0; ++sumScanIndex) {
                  termEnd = sumScanIndex;
               }

               operandStart = sumOpIndex + 1;
               operand = new Real(parseReal(expression.substring(operandStart, termEnd + 1)));
               rightOperand = new Real(operand);
               rightTermStart = operandStart;
               rightEnd = termEnd;
               operand = new Real(1);

               for(sumScanIndex = sumOpIndex - 1; sumScanIndex >= 0 && (isNumberChar(S.gc(expression, sumScanIndex)) != 0 || S.gc(expression, sumScanIndex) == '-'); --sumScanIndex) {
                  operandStart = sumScanIndex;
               }

               termEnd = sumOpIndex - 1;
               operand = new Real(parseReal(expression.substring(operandStart, termEnd + 1)));
               leftOperand = new Real(operand);
               leftStart = operandStart;
               leftEnd = termEnd;
               break;
            }
         }

         // The operator is tested again after the loop to choose between adding and subtracting.
         if (S.gc(expression, sumOpIndex) == '+') {
            sumText = new String("");
            // When the left operand starts at index 0 there is no prefix to keep.
            if (leftStart != 0) {
               sumText = new String(expression.substring(0, leftStart));
            }

            Real sum = new Real(leftOperand);
            sum.add(new Real(rightOperand));
            sumText = new String(sumText + realToString(sum));
            // Text after the right operand is appended only if the operand did not end the string.
            if (rightEnd != expression.length() - 1) {
               sumText = new String(sumText + expression.substring(rightEnd + 1, expression.length()));
            }
         }

         if (S.gc(expression, sumOpIndex) == '-' & S.gc(expression, sumOpIndex - 1) != ',') {
            sumText = new String("");
            if (leftStart != 0) {
               sumText = new String(expression.substring(0, leftStart));
            }

            Real difference = new Real(leftOperand);
            difference.sub(new Real(rightOperand));
            sumText = new String(sumText + realToString(difference));
            if (rightEnd != expression.length() - 1) {
               sumText = new String(sumText + expression.substring(rightEnd + 1, expression.length()));
            }
         }

         // No operator was replaced, so sumText still holds the first-pass sentinel; setting it to
         // expression makes the loop condition end the loop.
         if (sumText.compareTo(expression + "lol") == 0) {
            sumText = new String(expression);
         }
      }

   }

   /**
    * Replaces function names, starting with the one nearest the end of the text. By the time an
    * earlier name is handled, the text to its right has already been reduced, and the pass repeats
    * until no name is found. Precedence comes from the order of the stages at the end:
    * evalFactorials, then evalMultiplyDivide, then foldAddSub.
    */
   public static void evaluateTokens() throws Exception {
      // Any value other than -1 lets the loop start.
      tokenEnd = 1;

      while(tokenEnd != -1) {
         scanPos = expression.length() - 1;
         tokenStart = -1;
         tokenEnd = -1;

         // find the last function name in the expression
         for(; scanPos >= 0; --scanPos) {
            if (isNameChar(S.gc(expression, scanPos)) != 0) {
               if (tokenEnd == -1) {
                  tokenEnd = scanPos;
               } else {
                  tokenStart = scanPos;
               }
            } else if (tokenEnd != -1) {
               break;
            }
         }

         if (tokenEnd != -1) {
            if (tokenStart == -1) {
               tokenStart = tokenEnd;
               functionName = new String(String.valueOf((char)S.gc(expression, tokenStart)));
            } else {
               functionName = new String(expression.substring(tokenStart, tokenEnd + 1));
            }

            // When takesNoArgument returns nonzero, the name takes no text argument; "0" is passed
            // and only the name itself is replaced.
            if (takesNoArgument(functionName) != 0) {
               argumentText = new String("0");
               argumentEnd = tokenEnd;
            } else {
               if (tokenEnd == expression.length() - 1) {
                  showError("Отсутствует аргумент");
               }

               scanPos = tokenEnd + 1;
               if (S.gc(expression, scanPos) == '-') {
                  ++scanPos;
               }

               // Because & binds tighter than |, commas and signed parts after a comma are
               // accepted only for log, kron and pow. This keeps a list like "2,-3" together as
               // one argument.
               while(scanPos < expression.length() && (isNumberChar(S.gc(expression, scanPos)) != 0 | (S.gc(expression, scanPos) == ',' | S.gc(expression, scanPos) == '-' & scanPos == tokenEnd + 1 | S.gc(expression, scanPos) == '-' & S.gc(expression, scanPos - 1) == ',') & (functionName.compareTo("log") == 0 | functionName.compareTo("kron") == 0 | functionName.compareTo("pow") == 0))) {
                  argumentEnd = scanPos;
                  ++scanPos;
               }

               argumentStart = tokenEnd + 1;
               argumentText = new String(expression.substring(argumentStart, argumentEnd + 1));
            }

            functionValue = new Real(evaluateFunction(functionName, argumentText));
            substitutedText = new String("");
            if (tokenStart != 0) {
               // A number directly before the name is reported as an error instead of being joined
               // to the value.
               if (isNumberChar(S.gc(expression, tokenStart - 1)) != 0) {
                  showError("Пропущен знак или скобка");
               }

               substitutedText = new String(expression.substring(0, tokenStart));
            }

            substitutedText = new String(substitutedText + realToString(functionValue));
            if (argumentEnd != expression.length() - 1) {
               substitutedText = new String(substitutedText + expression.substring(argumentEnd + 1, expression.length()));
            }

            expression = new String(substitutedText);
            // Splicing a negative value after a '-' can put two signs side by side, so the text is
            // passed through replaceDoubleMinus after each splice.
            expression = new String(replaceDoubleMinus(expression));
         }
      }

      evalFactorials();
      expression = new String(replaceDoubleMinus(expression));
      evalMultiplyDivide();
      expression = new String(replaceDoubleMinus(expression));
      foldAddSub();
      expression = new String(replaceDoubleMinus(expression));
   }

   /**
    * Each loop pass reduces the innermost pair that ends at the first ')'.
    */
   public static void evaluateParentheses() throws Exception {
      wholeExpression = new String(replaceDoubleMinus(wholeExpression));

      for(closeParen = wholeExpression.indexOf(")"); closeParen != -1; closeParen = wholeExpression.indexOf(")")) {
         openParen = wholeExpression.indexOf("(");
         innerText = new String(wholeExpression);
         nestLevel = 0;
         if (openParen == -1) {
            showError("Не хватает (");
         }

         if (openParen > closeParen) {
            showError("Не хватает (");
         }

         // narrow down to the innermost bracket before the first ')'
         while(openParen != -1) {
            if (openParen + 1 == closeParen) {
               showError("Пусто в скобке");
            }

            if (nestLevel == 0) {
               innerText = new String(innerText.substring(openParen + 1, closeParen));
            } else {
               innerText = new String(innerText.substring(openParen + 1, innerText.length()));
            }

            openParen = innerText.indexOf("(");
            ++nestLevel;
         }

         // Locates the innermost '(' from the length of innerText; in the example this is 7-1-1 =
         // 5.
         innerStart = wholeExpression.substring(0, closeParen).length() - innerText.length() - 1;
         expression = new String(replaceDoubleMinus(wholeExpression.substring(innerStart + 1, closeParen)));
         evaluateTokens();
         innerText = new String("");
         // A number directly before '(' is an error, but a comma is allowed so that bracketed
         // values can still form function arguments.
         if (innerStart != 0 && (isNumberChar(S.gc(wholeExpression, innerStart - 1)) != 0 & S.gc(wholeExpression, innerStart - 1) != ',')) {
            showError("Пропущен знак или скобка");
         }

         if (innerStart != 0) {
            innerText = new String(wholeExpression.substring(0, innerStart));
         }

         innerText = new String(innerText + expression);
         if (closeParen != wholeExpression.length() - 1 && (isNumberChar(S.gc(wholeExpression, closeParen + 1)) != 0 & S.gc(wholeExpression, closeParen + 1) != ',')) {
            showError("Пропущен знак или скобка");
         }

         if (closeParen != wholeExpression.length() - 1) {
            innerText = new String(innerText + wholeExpression.substring(closeParen + 1, wholeExpression.length()));
         }

         wholeExpression = new String(innerText);
      }

      if (closeParen == -1 && wholeExpression.indexOf("(") != -1) {
         showError("Не хватает )");
      }

      // The loop exits only when no ')' remains, so the whole reduced text becomes expression
      // here.
      if (closeParen == -1) {
         expression = new String(wholeExpression);
      }

      expression = new String(replaceDoubleMinus(expression));
      evaluateTokens();
      expression = new String(replaceDoubleMinus(expression));
      // wholeExpression ends holding the same final text as expression.
      wholeExpression = new String(expression);
   }

   /**
    * enteredExpression must be set before this is called. After evaluateParentheses, expression
    * holds the reduced text, and parseReal turns it into parsedResult.
    */
   public static void calculate() throws Exception {
      variableText = new String(realToString(xValue));
      wholeExpression = new String(enteredExpression);
      evaluateParentheses();
      parsedResult = new Real(parseReal(expression));
   }

/*
 * Builds and runs the graph settings form: the X and Y ranges, how finely graphs are plotted, and
 * whether to show plot time and the plotted expression. The current values live in static fields.
 * showSettingsForm fills the form from them and polls until a command arrives. Save routes through
 * applySettings and the default command through resetDefaults. Cancel leaves the fields untouched,
 * and every path ends at showEntryScreen.
 */
/**
 * The settings are static, so the values set here are shared with whatever later reads them.
 */
    public static Image screenImage;
    /**
     * Nonzero (set to -1) means the plotted expression is shown; 0 means it is hidden.
     */
    public static int showExpression;
    /**
     * Holds the index of the "Да" item in the expression choice group.
     */
    public static int expressionYesItem;
    public static int minY;
    /**
     * Holds the lower X bound: the form's "X Min" field reads and writes it.
     */
    public static int minX;
    public static Command saveCommand;
    public static int mediumQualityItem;
    public static int maxX;
    public static int maxXField;
    public static int expressionChoice;
    public static int expressionNoItem;
    public static int maxY;
    public static int qualityChoice;
    public static int timeYesItem;
    public static int mediumQuality;
    public static Command cancelCommand;
    public static int timeNoItem;
    public static int minXField;
    public static int highQualityItem;
    public static int lowQualityItem;
    public static int lowQuality;
    public static int minYField;
    public static int timeChoice;
    public static int maxYField;
    /**
     * Nonzero (-1) means plot time is shown; 0 means hidden.
     */
    public static int showTime;
    /**
     * Restores the X and Y ranges to -10..10, medium quality, hidden time and shown expression.
     */
    public static void resetDefaults() throws Exception {
        minX = -10;
        maxX = 10;
        minY = -10;
        maxY = 10;
        plotQuality = mediumQuality;
        showTime = 0;
        showExpression = -1;
    }

    /**
     * Each range is checked in turn; an invalid one shows the error, which goes on to the entry
     * box, so nothing after it is saved.
     */
    public static void applySettings() throws Exception {
        // Requires min strictly below max; for example X Min 5 and X Max 5 fails, shows the error
        // and keeps the previous X bounds.
        if (S.parseInt(FieldStore.getText(minXField)) < S.parseInt(FieldStore.getText(maxXField))) {
            minX = S.parseInt(FieldStore.getText(minXField));
            maxX = S.parseInt(FieldStore.getText(maxXField));
        } else {
            showError("X Min должен быть меньше  X Max");
        }

        if (S.parseInt(FieldStore.getText(minYField)) < S.parseInt(FieldStore.getText(maxYField))) {
            minY = S.parseInt(FieldStore.getText(minYField));
            maxY = S.parseInt(FieldStore.getText(maxYField));
        } else {
            showError("Y Min должен быть меньше Y Max");
        }

        // If none of the three items reports selected, plotQuality keeps its old value.
        if (FieldStore.isSelected(qualityChoice, highQualityItem) != 0) {
            plotQuality = 1;
        } else if (FieldStore.isSelected(qualityChoice, mediumQualityItem) != 0) {
            plotQuality = mediumQuality;
        } else if (FieldStore.isSelected(qualityChoice, lowQualityItem) != 0) {
            plotQuality = lowQuality;
        }

        if (FieldStore.isSelected(timeChoice, timeYesItem) != 0) {
            showTime = -1;
        } else {
            showTime = 0;
        }

        if (FieldStore.isSelected(expressionChoice, expressionYesItem) != 0) {
            showExpression = -1;
        } else {
            showExpression = 0;
        }
    }

    public static void showSettingsForm() throws Exception {
        // The form is published through FW so the midlet's command listener and
        // current-screen tracking refer to it.
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
        // The range fields accept integers, each limited to 20 characters.
        minXField = FieldStore.addTextField("X Min",""+minX, 20, TextField.NUMERIC);
        maxXField = FieldStore.addTextField("X Max",""+maxX, 20, TextField.NUMERIC);
        minYField = FieldStore.addTextField("Y Min",""+minY, 20, TextField.NUMERIC);
        maxYField = FieldStore.addTextField("Y Max",""+maxY, 20, TextField.NUMERIC);
        // An exclusive choice group's first appended item starts selected.
        qualityChoice = FieldStore.addChoiceGroup("Точность построения графиков(влияет на скорость)", Choice.EXCLUSIVE);
        // The current quality is appended first so it appears preselected; the recorded item
        // indices, not positions, are what applySettings checks.
        if (plotQuality == 1) {
            highQualityItem = FieldStore.appendChoice(qualityChoice,"Максимальная(медленно)");
            mediumQualityItem = FieldStore.appendChoice(qualityChoice, "Средняя");
            lowQualityItem = FieldStore.appendChoice(qualityChoice, "Низкая(быстро)");
        } else if (plotQuality == mediumQuality) {
            mediumQualityItem = FieldStore.appendChoice(qualityChoice, "Средняя");
            highQualityItem = FieldStore.appendChoice(qualityChoice, "Максимальная(медленно)");
            lowQualityItem = FieldStore.appendChoice(qualityChoice, "Низкая(быстро)");
        } else if (plotQuality == lowQuality) {
            lowQualityItem = FieldStore.appendChoice(qualityChoice, "Низкая(быстро)");
            mediumQualityItem = FieldStore.appendChoice(qualityChoice, "Средняя");
            highQualityItem = FieldStore.appendChoice(qualityChoice, "Максимальная(медленно)");
        }

        timeChoice = FieldStore.addChoiceGroup("Показывать время построения?", Choice.EXCLUSIVE);
        // The current answer goes first so it is the preselected one.
        if (showTime != 0) {
            timeYesItem = FieldStore.appendChoice(timeChoice, "Да");
            timeNoItem = FieldStore.appendChoice(timeChoice,"Нет");
        } else {
            timeNoItem = FieldStore.appendChoice(timeChoice, "Нет");
            timeYesItem = FieldStore.appendChoice(timeChoice, "Да");
        }

        expressionChoice = FieldStore.addChoiceGroup("Выводить выражение построенной функции?", Choice.EXCLUSIVE);
        if (showExpression != 0) {
            expressionYesItem = FieldStore.appendChoice(expressionChoice, "Да");
            expressionNoItem = FieldStore.appendChoice(expressionChoice, "Нет");
        } else {
            expressionNoItem = FieldStore.appendChoice(expressionChoice,"Нет");
            expressionYesItem = FieldStore.appendChoice(expressionChoice, "Да");
        }

        saveCommand = new Command("Сохранить", Command.EXIT, 1);
        okCommand = new Command("По умолчанию", Command.SCREEN, 2);
        cancelCommand = new Command("Отмена", Command.SCREEN, 3);
        FW.CD.addCommand(saveCommand);
        FW.CD.addCommand(okCommand);
        FW.CD.addCommand(cancelCommand);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
        // Wait until the user picks one of the form's commands
        do {
            Thread.sleep(50);
            // Taking the pending command and clearing it means each press is consumed once and a
            // stale one cannot end a later wait.
            lastCommand = FW.LC;
            FW.LC = null;
        } while (lastCommand == null);

        // Any other command, such as cancel, skips both branches and leaves the settings as they
        // were.
        if (lastCommand == saveCommand) {
            applySettings();
        }
        if (lastCommand == okCommand) {
            resetDefaults();
        }

        // Every exit from the form returns to the entry screen, whichever command was chosen.
        showEntryScreen();
    }

/*
 * Builds two blocking screens that edit the shared static string enteredExpression, which holds an
 * expression made of operators, constants and function calls. runCalculatorMenu fills a list of
 * items and records each item's position. It then polls FW.LC every 50 ms until a command arrives
 * and appends the text that matches the selected item. confirmClear asks a yes/no question and
 * empties enteredExpression only on OK. Both methods finish by calling showEntryScreen, so each one
 * is a single detour that ends back at the entry screen.
 */
	/**
	 * Each *Index field holds the position that List.append returned for one menu item. The
	 * dispatch below compares the selected index with these values, so it stays correct even if
	 * the append calls are reordered.
	 */
	public static int tanIndex;
	public static int truncIndex;
	public static int schIndex;
	public static int thIndex;
	public static int chIndex;
	public static int factorialIndex;
	public static int heavisideIndex;
	public static Command insertCommand;
	public static int sumIndex;
	public static int cosIndex;
	public static int cothIndex;
	public static int ctanIndex;
	public static int toDegIndex;
	public static int productIndex;
	public static int absIndex;
	public static int toRadIndex;
	public static int lnIndex;
	public static int sqrIndex;
	public static int shIndex;
	public static int eIndex;
	public static int cschIndex;
	public static int divideIndex;
	public static int expIndex;
	public static int cscIndex;
	public static int logIndex;
	public static int sinIndex;
	public static int piIndex;
	public static int acosIndex;
	public static int kronIndex;
	public static int lgIndex;
	/**
	 * Both methods reassign this field. It therefore always refers to the Command added by the
	 * method that is currently waiting.
	 */
	public static Command exitCommand;
	public static int asinIndex;
	public static int parensIndex;
	/**
	 * The expression being built. Menu choices append to its end, and confirmClear replaces it
	 * with an empty string.
	 */
	public static String enteredExpression;
	public static int atanIndex;
	public static int fracIndex;
	public static int powIndex;
	public static int sqrtIndex;
	public static int differenceIndex;
	/**
	 * Holds the command taken from FW.LC by the latest wait loop. It is compared by reference with
	 * the Command objects created in the same method.
	 */
	public static Command lastCommand;
	public static int secIndex;
	public static int variableIndex;
	public static int closeParenIndex;
	public static void runCalculatorMenu() throws Exception
	{
		// A blank form is shown first and then replaced by the list below. Only the list receives
		// the two commands, because FW.CD points to the list when they are added.
		FW.F = new Form(new String());
		FW.F.setCommandListener(FW.fw);
		Display.getDisplay(FW.fw).setCurrent(FW.F); //show form
		FW.CD=FW.F;
		insertCommand = new Command("Вставить",Command.EXIT, 1);
		exitCommand = new Command("Назад", Command.OK, 2);
		// With an IMPLICIT list, choosing an item raises its own select command. That command is
		// not exitCommand, so choosing an item inserts text just as insertCommand does.
		FW.L = new List("Операции", Choice.IMPLICIT);
		Display.getDisplay(FW.fw).setCurrent(FW.L); //show list
		FW.CD=FW.L;
		FW.L.setCommandListener(FW.fw); //events
		// A new List numbers its items from zero. So closeParenIndex is 0, sumIndex is 1,
		// differenceIndex is 2, and so on down to heavisideIndex, the 39th item, with index 38.
		closeParenIndex = FW.L.append(") :Скобка", null); //add items
		sumIndex = FW.L.append("a+b :Сумма", null); //add items
		differenceIndex = FW.L.append("a-b :Разность", null); //add items
		productIndex = FW.L.append("a*b :Произведение",null); //add items	
		divideIndex = FW.L.append("a/b :Частное",null); //add items	
		parensIndex = FW.L.append("() :Скобки",null); //add items	
		variableIndex = FW.L.append("x :Переменная",null); //add items	
		piIndex = FW.L.append("pi :Число PI", null);
		eIndex = FW.L.append("e: Число E", null);
		factorialIndex = FW.L.append("a! :Факториал",null); //add items
		expIndex = FW.L.append("exp(a) :Экспонента",null); //add items	
		lnIndex = FW.L.append("ln(a) :Натуральный логарифм", null);
		lgIndex = FW.L.append("lg(a) :Десятичный логарифм", null);
		logIndex = FW.L.append("log(a,b) :Логарифм", null);
		powIndex = FW.L.append("pow(a,b) :Возведение в степень", null);
		sqrtIndex = FW.L.append("sqrt(a) :Корень квадратный", null);
		sqrIndex = FW.L.append("sqr(a) :Возведение в квадрат", null);
		sinIndex = FW.L.append("sin(a) :Синус", null);
		cosIndex = FW.L.append("cos(a) :Косинус", null);
		tanIndex = FW.L.append("tan(a) :Тангенс", null);
		ctanIndex = FW.L.append("ctan(a) :Котангенс", null);
		secIndex = FW.L.append("sc(a) :Секанс", null);
		cscIndex = FW.L.append("csc(a) :Косеканс", null);
		asinIndex = FW.L.append("asin(a) :Арксинус", null);
		acosIndex = FW.L.append("acos(a) :Арккосинус", null);
		atanIndex = FW.L.append("atan(a) :Арктангенс", null);
		shIndex = FW.L.append("sh(a) :Гип.синус", null);
		chIndex = FW.L.append("сh(a) :Гип.косинус", null);
		thIndex = FW.L.append("th(a) :Гип.тангенс", null);
		cothIndex = FW.L.append("cth(a) :Гип.котангенс", null);
		schIndex = FW.L.append("sch(a) :Гип.секанс", null);
		cschIndex = FW.L.append("csch(a) :Гип.косеканс", null);
		absIndex = FW.L.append("abs(a) :Модуль", null);
		truncIndex = FW.L.append("trunc(a) :Целая часть", null);
		fracIndex = FW.L.append("frac(a) :Дробная часть", null);
		toDegIndex = FW.L.append("todeg(a) :Рад.-Градусы", null);
		toRadIndex = FW.L.append("torad(a) :Гр.-Радианы", null);
		kronIndex = FW.L.append("kron(a,b) :Кронейкера дельта", null);
		heavisideIndex = FW.L.append("h(a) :Хевисайда ф-ия", null);
		// FW.CD was set to the list just above, so both commands attach to the list and not to the
		// blank form.
		FW.CD.addCommand(insertCommand);
		FW.CD.addCommand(exitCommand);
		// wait until the command listener reports a command
		do
		{
			// Each pass sleeps 50 ms, takes whatever command FW.LC holds and resets FW.LC to null.
			// This keeps a command that was already consumed from being seen by the next wait
			// loop.
			Thread.sleep(50);
			lastCommand=FW.LC;
			FW.LC=null;
		}
		while(lastCommand==null);
		// Any command other than exitCommand inserts text, including an implicit selection.
		// exitCommand leaves enteredExpression unchanged.
		if(lastCommand != exitCommand)
		{
			// Each branch appends either a single character or a function name with empty
			// parentheses. Two-argument functions such as log, pow and kron get a comma between
			// the parentheses. Text is always added at the end of enteredExpression.
			if(FW.L.getSelectedIndex() == closeParenIndex)
			{
				enteredExpression = enteredExpression + ')';
			}
			else if(FW.L.getSelectedIndex() == sumIndex) //plus
			{
				enteredExpression = enteredExpression + '+';
			}
			else if(FW.L.getSelectedIndex() == differenceIndex) //minus
			{
				enteredExpression = enteredExpression + '-';
			}
			else if(FW.L.getSelectedIndex() == productIndex) //multiply
			{
				enteredExpression = enteredExpression + '*';
			}
			else if(FW.L.getSelectedIndex() == divideIndex) //divide
			{
				enteredExpression = enteredExpression + '/';
			}
			else if(FW.L.getSelectedIndex() == parensIndex) //parentheses
			{
				enteredExpression = enteredExpression + "()";
			}
			else if(FW.L.getSelectedIndex() == variableIndex) //x
			{
				enteredExpression = enteredExpression + 'x';
			}
			else if(FW.L.getSelectedIndex() == piIndex) //pi
			{
				enteredExpression = enteredExpression + "pi";
			}
			else if(FW.L.getSelectedIndex() == eIndex) //e
			{
				enteredExpression = enteredExpression + 'e';
			}
			else if(FW.L.getSelectedIndex() == factorialIndex)
			{
				enteredExpression = enteredExpression + '!';
			}
			else if(FW.L.getSelectedIndex() == expIndex)
			{
				enteredExpression = enteredExpression + "exp()";
			}
			else if(FW.L.getSelectedIndex() == lnIndex)
			{
				enteredExpression = enteredExpression + "ln()";
			}
			else if(FW.L.getSelectedIndex() == lgIndex)
			{
				enteredExpression = enteredExpression + "lg()";
			}
			else if(FW.L.getSelectedIndex() == logIndex)
			{
				enteredExpression = enteredExpression + "log(,)";
			}
			else if(FW.L.getSelectedIndex() == powIndex)
			{
				enteredExpression = enteredExpression + "pow(,)";
			}
			else if(FW.L.getSelectedIndex() == sqrtIndex)
			{
				enteredExpression = enteredExpression + "sqrt()";
			}
			else if(FW.L.getSelectedIndex() == sqrIndex)
			{
				enteredExpression = enteredExpression + "sqr()";
			}
			else if(FW.L.getSelectedIndex() == sinIndex)
			{
				enteredExpression = enteredExpression + "sin()";
			}
			else if(FW.L.getSelectedIndex() == cosIndex)
			{
				enteredExpression = enteredExpression + "cos()";
			}
			else if(FW.L.getSelectedIndex() == tanIndex)
			{
				enteredExpression = enteredExpression + "tan()";
			}
			else if(FW.L.getSelectedIndex() == ctanIndex)
			{
				enteredExpression = enteredExpression + "ctan()";
			}
			else if(FW.L.getSelectedIndex() == asinIndex)
			{
				enteredExpression = enteredExpression + "asin()";
			}
			else if(FW.L.getSelectedIndex() == acosIndex)
			{
				enteredExpression = enteredExpression + "acos()";
			}
			else if(FW.L.getSelectedIndex() == atanIndex)
			{
				enteredExpression = enteredExpression + "atan()";
			}
			else if(FW.L.getSelectedIndex() == absIndex)
			{
				enteredExpression = enteredExpression + "abs()";
			}
			else if(FW.L.getSelectedIndex() == truncIndex)
			{
				enteredExpression = enteredExpression + "trunc()";
			}
			else if(FW.L.getSelectedIndex() == fracIndex)
			{
				enteredExpression = enteredExpression + "frac()";
			}
			else if(FW.L.getSelectedIndex() == toDegIndex)
			{
				enteredExpression = enteredExpression + "todeg()";
			}
			else if(FW.L.getSelectedIndex() == toRadIndex)
			{
				enteredExpression = enteredExpression + "torad()";
			}
			else if(FW.L.getSelectedIndex() == kronIndex)
			{
				enteredExpression = enteredExpression + "kron(,)";
			}
			else if(FW.L.getSelectedIndex() == secIndex)
			{
				enteredExpression = enteredExpression + "sc()";
			}
			else if(FW.L.getSelectedIndex() == cscIndex)
			{
				enteredExpression = enteredExpression + "csc()";
			}
			else if(FW.L.getSelectedIndex() == heavisideIndex)
			{
				enteredExpression = enteredExpression + "h()";
			}
			else if(FW.L.getSelectedIndex() == shIndex)
			{
				enteredExpression = enteredExpression + "sh()";
			}
			else if(FW.L.getSelectedIndex() == cschIndex)
			{
				enteredExpression = enteredExpression + "csch()";
			}
			else if(FW.L.getSelectedIndex() == chIndex)
			{
				enteredExpression = enteredExpression + "ch()";
			}
			else if(FW.L.getSelectedIndex() == schIndex)
			{
				enteredExpression = enteredExpression + "sch()";
			}
			else if(FW.L.getSelectedIndex() == thIndex)
			{
				enteredExpression = enteredExpression + "th()";
			}
			else if(FW.L.getSelectedIndex() == cothIndex)
			{
				enteredExpression = enteredExpression + "cth()";
			}
			else
			{
				// Reached only when the selected index matches none of the recorded positions.
				showError("Неизвестный пункт меню");
			}
		}
		// Runs on every path, including the back command and the error branch.
		showEntryScreen();
	}
	public static void confirmClear() throws Exception
	{
		// compareTo returns 0 only for an equal string, so this test matches exactly the empty
		// expression.
		if(enteredExpression.compareTo("")==0)showEntryScreen();
		FW.F = new Form(new String());
		FW.F.setCommandListener(FW.fw);
		Display.getDisplay(FW.fw).setCurrent(FW.F); //show form
		FW.CD=FW.F;
		// New Command objects are created on every call, and the wait loop compares by reference.
		// Only these instances count as OK or cancel.
		okCommand = new Command("OK",Command.OK,1);
		exitCommand = new Command("Отмена", Command.EXIT, 2);
		FW.CD.addCommand(okCommand);
		FW.CD.addCommand(exitCommand);
		// appendIndex receives the item's position on the form, which is 0 because the form is
		// new.
		appendIndex = FW.F.append("Очистить?");
		Display.getDisplay(FW.fw).setCurrent(FW.F); //show form
		FW.CD=FW.F;
		// wait until the command listener reports a command
		do
		{
			Thread.sleep(50);
			lastCommand=FW.LC;
			FW.LC=null;
		}
		while(lastCommand==null);
		// Only okCommand clears the expression. Cancel or any other command leaves
		// enteredExpression unchanged before control returns to the entry screen.
		if(lastCommand==okCommand)
		{
			enteredExpression = new String("");
		}
		showEntryScreen();
	}

/*
 * Draws a function plot with a grid, axes, labels and optional touch buttons, then waits for a
 * command, a key or a touch to pan the view. drawGraph rebuilds the image only when the
 * expression, ranges or step differ from those of the last finished plot. It samples f through
 * calculate(), passing values in xValue and reading them back from parsedResult. After a
 * horizontal pan it redraws the previous plot shifted and samples only the newly exposed strip.
 * Panning changes the integer ranges and draws again in the same call; other outcomes end in
 * showEntryScreen. All state lives in static fields shared with FW and Lib_sensor2.
 */
  public static Image I;
  public static M T;
  public static Graphics G;
  /**
   * Flags here mostly use -1 for on and 0 for off; a test written as ~x != 0 is true exactly when
   * x is not -1. This one is set to -1 by a left or right pan so the next redraw starts from
   * plotImage shifted by scrollShift.
   */
  public static int imageDrawPending;
  /**
   * After a right pan this holds the old maxX, the x value where plotting resumes; a left pan
   * stores the new minX here, but drawGraph does not read it in that case.
   */
  public static int resumeX;
  public static int gridStartX;
  public static int gameAction;
  public static int panPending;
  /**
   * Pixels between samples, so larger values sample f less often and draw longer straight
   * segments; it is also part of the redraw test.
   */
  public static int plotQuality;
  /**
   * Y units per pixel, (maxY - minY) / height; f values are divided by it to get pixel rows.
   */
  public static Real yScale;
  public static int prevMinY;
  /**
   * Pixel offset for redrawing the old image: positive after a left pan, negative after a right
   * one, and reset to 0 once the grid is drawn.
   */
  public static int scrollShift;
  /**
   * Non-zero draws and checks the on-screen buttons; any value other than -1 also adds the
   * soft-key commands, so -1 means buttons only and 0 means commands only.
   */
  public static int touchSupported;
  public static Real stepReal;
  /**
   * Holds the maxY of the last finished plot and is compared with maxY in the redraw test.
   */
  public static int prevMaxY;
  /**
   * Last relative column at which a segment may start; it equals axisX for a full plot.
   */
  public static int plotEndColumn;
  public static int gridEndX;
  public static int backgroundDrawn;
  public static int labelRounding;
  public static int prevStep;
  public static int prevMaxX;
  public static int drawingInProgress;
  public static String inputBuffer;
  public static int buttonTextPad;
  /**
   * Screen column of the vertical centre line; relative pixel columns start at -axisX and
   * have it added when drawn.
   */
  public static int axisX;
  public static String plottedExpression;
  /**
   * -1 once a plot matching plottedExpression and the saved ranges is complete, 0 while one is
   * drawn, so a draw that throws midway forces a redraw on the next call.
   */
  public static int plotComplete;
  public static Real xScale;
  public static Command graphCommand;
  public static int buttonTouched;
  public static int btnWidth;
  /**
   * Rows between axisY and the row where f equals zero.
   */
  public static int originOffsetY;
  /**
   * -1 leaves out the segment of the current step; it is cleared after every step.
   */
  public static int skipSegment;
  public static String centerYText;
  public static String centerXText;
  public static int firstPixelY;
  public static int drawTime;
  public static Real nextX;
  public static int prevMinX;
  public static int currentPixelX;
  /**
   * The last plot's grid and curve, reused after a horizontal pan.
   */
  public static Image plotImage;
  /**
   * Becomes -1 when the redraw branch has already shown T, so the later setCurrent is skipped.
   */
  public static int canvasShown;
  public static int currentPixelY;
  public static int previousPixelY;
  public static int baseLine;
  public static Command settingsCommand;
  public static int nextPixelX;
  public static int plotStartColumn;
  // Plots y=f(x) over the current ranges, then waits for a command or a scroll action
  public static void drawGraph() throws Exception{
  // Each pass draws and waits once; a pan starts the next pass, so pans do not pile up on the stack.
  while(true){
    // The start time is kept as an int; subtracting two such truncated values later still gives
    // the elapsed milliseconds, because int arithmetic wraps the same way.
    if(showTime != 0){
      drawTime = (int)System.currentTimeMillis();
    }

    // Empty expression
    if(enteredExpression.compareTo("") == 0){
      showError("Пустая строка");
    }

    // Set to -1 only inside the redraw branch, so the check after it knows whether T still has to
    // be shown.
    canvasShown = 0;

    // Redraw only when the expression, the ranges or the step have changed
    if((enteredExpression.compareTo(plottedExpression) != 0)
         | (plotComplete != -1)
         | (prevMinX != minX)
         | (prevMaxX != maxX)
         | (prevMinY != minY)
         | (prevMaxY != maxY)
         | (prevStep != plotQuality)){

      // The test above uses non-short-circuit |, so every comparison runs, and prevMaxY holds
      // the previous maxY. The flag stays -1 until labels and buttons are also done.
      drawingInProgress = -1;

      // Background
      if(~backgroundDrawn != 0){
        G.setColor(255, 255, 255);
        G.fillRect(0, 0, I.getWidth(), I.getHeight());
      }
      backgroundDrawn = -1;

      G.setColor(0, 0, 0);
      G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));

      // The wait message sits a quarter of the way down.
      G.drawString("Подождите...", 0, I.getHeight() / 4, Graphics.TOP | Graphics.LEFT);

      // Show canvas
      Display.getDisplay(FW.fw).setCurrent(T);
      FW.CD = T;
      // repaint plus serviceRepaints pushes the wait message to the screen before the slow
      // sampling starts; the image is then cleared again.
      T.repaint();
      T.serviceRepaints();

      G.setColor(255, 255, 255);
      G.fillRect(0, 0, I.getWidth(), I.getHeight());

      canvasShown = -1;
      // plottedExpression is copied before plotting, and plotComplete turns -1 only at the very
      // end.
      plotComplete = 0;
      plottedExpression = new String(enteredExpression);

      // Units per pixel along x
      Real chkReal = new Real(maxX - minX);
      // Example: x from -10 to 10 on 240 pixels gives 20 / 240 ≈ 0.0833 units per pixel.
      chkReal.mul(new Real("1.000000"));
      chkReal.div(new Real(I.getWidth()));
      xScale = new Real(chkReal);

      // Units per pixel along y
      chkReal = new Real(maxY - minY);
      // Example: y from -10 to 30 on 200 rows gives 40 / 200 = 0.2.
      chkReal.mul(new Real("1.000000"));
      chkReal.div(new Real(I.getHeight()));
      yScale = new Real(chkReal);

      currentX = new Real(minX);

      // A full plot starts at relative column -axisX, which is screen column 0, where x
      // equals minX.
      plotStartColumn = -axisX;
      currentPixelX = plotStartColumn;

      // Offset of the y range centre from the x axis, in pixels
      Real chkReal2;
      // Both branches compute the centre of the y range in pixels, adding 0.5 before trunc to
      // round non-negative values. When the range includes zero, |maxY| - |minY| equals maxY +
      // minY. Example: minY -10, maxY 30, yScale 0.2 gives 20 / 0.4 = 50, and 50.5 truncates
      // to 50.
      if(maxY * minY <= 0){
        int chkInt = Math.abs(maxY) - Math.abs(minY);
        chkReal2 = new Real(2);
        chkReal2.mul(yScale);
        chkReal = new Real(chkInt);
        chkReal.div(chkReal2);
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        originOffsetY = chkReal.toInteger();
      }else{
        // When both bounds have the same sign, the centre is maxY minus half the span, halved as
        // an integer; minY 10 and maxY 30 give 30 - 10 = 20.
        int chkInt = maxY - Math.abs(maxY - minY) / 2;
        chkReal = new Real(chkInt);
        chkReal.div(yScale);
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        originOffsetY = chkReal.toInteger();
      }

      // All white
      G.setColor(255, 255, 255);
      // This second fill wipes the wait message before the grid and any reused image are drawn.
      G.fillRect(0, 0, I.getWidth(), I.getHeight());

      // x step between plotted points
      stepReal = new Real(xScale);
      // X distance covered by plotQuality pixels; with xScale 0.0833 and plotQuality 2 it is about
      // 0.1667.
      stepReal.mul(new Real(plotQuality));

      plotEndColumn = axisX;

      // Grid colour
      G.setColor(175, 175, 175);
      gridStartX = 0;
      gridEndX = I.getWidth();

      // After a horizontal scroll reuse the previous plot, shifted
      if(imageDrawPending != 0){
        // The old grid and curve stay valid once shifted, so only the uncovered strip of about 30%
        // is sampled below.
        G.drawImage(plotImage, scrollShift, 0, Graphics.TOP | Graphics.LEFT);
        imageDrawPending = 0;

        // Right pan example with width 240 and axisX 120: scrollShift is -72, so the loop
        // starts at relative column 48, which is screen column 168 (0.7 of the width). There
        // currentX is resumeX, the old maxX, and the horizontal grid lines also begin at that
        // column.
        if(scrollShift < 0){
          // Only the right part has to be plotted
          chkReal = new Real("0.700000");
          chkReal.mul(new Real(I.getWidth()));
          chkReal.add(new Real("0.500000"));
          chkReal.trunc();
          gridStartX = chkReal.toInteger();

          chkReal = new Real("0.500000");
          chkReal.mul(new Real(I.getWidth()));
          chkReal.add(new Real("0.500000"));
          chkReal.trunc();
          currentPixelX = scrollShift + chkReal.toInteger();

          currentX = new Real(resumeX);
        }else{
          // Only the left part has to be plotted
          chkReal = new Real("0.700000");
          chkReal.mul(new Real(I.getWidth()));
          chkReal.add(new Real("0.500000"));
          chkReal.trunc();
          // Left pan example with width 240 and axisX 120: the loop ends at 120 - 168 =
          // -48, which is screen column 72, the strip the image moved away from. Grid lines stop
          // there too, and sampling starts at the already moved minX.
          plotEndColumn = plotEndColumn - chkReal.toInteger();
          gridEndX = plotEndColumn + axisX;
        }
      }

      // First point
      xValue = new Real(currentX);
      // Every sample follows this pattern: set xValue, call calculate(), then read
      // parsedResult.
      calculate();
      chkReal = new Real(parsedResult);
      chkReal.div(yScale);
      chkReal.trunc();
      // Rows are f / yScale counted upward from baseLine, so drawing subtracts them from
      // baseLine.
      firstPixelY = chkReal.toInteger();
      previousPixelY = firstPixelY;

      // Horizontal grid lines
      G.drawLine(gridStartX, I.getHeight() / 10, gridEndX, I.getHeight() / 10);
      G.drawLine(gridStartX, I.getHeight() / 5, gridEndX, I.getHeight() / 5);

      chkReal = new Real("0.300000");
      chkReal.mul(new Real(I.getHeight()));
      chkReal.trunc();
      G.drawLine(gridStartX, chkReal.toInteger(), gridEndX, chkReal.toInteger());

      chkReal = new Real("0.400000");
      chkReal.mul(new Real(I.getHeight()));
      chkReal.trunc();
      G.drawLine(gridStartX, chkReal.toInteger(), gridEndX, chkReal.toInteger());

      chkReal = new Real("0.600000");
      chkReal.mul(new Real(I.getHeight()));
      chkReal.trunc();
      G.drawLine(gridStartX, chkReal.toInteger(), gridEndX, chkReal.toInteger());

      chkReal = new Real("0.700000");
      chkReal.mul(new Real(I.getHeight()));
      chkReal.trunc();
      G.drawLine(gridStartX, chkReal.toInteger(), gridEndX, chkReal.toInteger());

      chkReal = new Real("0.800000");
      chkReal.mul(new Real(I.getHeight()));
      chkReal.trunc();
      G.drawLine(gridStartX, chkReal.toInteger(), gridEndX, chkReal.toInteger());

      chkReal = new Real("0.900000");
      chkReal.mul(new Real(I.getHeight()));
      chkReal.trunc();
      G.drawLine(gridStartX, chkReal.toInteger(), gridEndX, chkReal.toInteger());

      // Vertical grid lines on the left and in the middle
      if(scrollShift >= 0){
        G.drawLine(I.getWidth() / 10, 0, I.getWidth() / 10, I.getHeight());
        G.drawLine(I.getWidth() / 5, 0, I.getWidth() / 5, I.getHeight());

        chkReal = new Real("0.300000");
        chkReal.mul(new Real(I.getWidth()));
        chkReal.trunc();
        G.drawLine(chkReal.toInteger(), 0, chkReal.toInteger(), I.getHeight());

        if(scrollShift <= 0){
          chkReal = new Real("0.400000");
          chkReal.mul(new Real(I.getWidth()));
          chkReal.trunc();
          G.drawLine(chkReal.toInteger(), 0, chkReal.toInteger(), I.getHeight());

          chkReal = new Real("0.500000");
          chkReal.mul(new Real(I.getWidth()));
          chkReal.trunc();
          G.drawLine(chkReal.toInteger(), 0, chkReal.toInteger(), I.getHeight());

          chkReal = new Real("0.600000");
          chkReal.mul(new Real(I.getWidth()));
          chkReal.trunc();
          G.drawLine(chkReal.toInteger(), 0, chkReal.toInteger(), I.getHeight());
        }
      }

      // Vertical grid lines on the right
      if(scrollShift <= 0){
        chkReal = new Real("0.700000");
        chkReal.mul(new Real(I.getWidth()));
        chkReal.trunc();
        G.drawLine(chkReal.toInteger(), 0, chkReal.toInteger(), I.getHeight());

        chkReal = new Real("0.800000");
        chkReal.mul(new Real(I.getWidth()));
        chkReal.trunc();
        G.drawLine(chkReal.toInteger(), 0, chkReal.toInteger(), I.getHeight());

        chkReal = new Real("0.900000");
        chkReal.mul(new Real(I.getWidth()));
        chkReal.trunc();
        G.drawLine(chkReal.toInteger(), 0, chkReal.toInteger(), I.getHeight());
      }
      // Reset so that a later full redraw draws every line unless a new pan sets it again.
      scrollShift = 0;

      // Plot the function
      G.setColor(255, 0, 0);
      // Screen row where f equals zero.
      baseLine = axisY + originOffsetY;
      // The loop runs while a segment's start is at or before the end, so the last segment can end
      // up to plotQuality pixels past it. With width 240 and plotQuality 2, starts run from -120
      // to 120, which is 121 segments.
      while(currentPixelX <= plotEndColumn){
        nextPixelX = currentPixelX + plotQuality;

        nextX = new Real(currentX);
        nextX.add(stepReal);
        xValue = new Real(nextX);
        calculate();

        chkReal = new Real(parsedResult);
        chkReal.div(yScale);
        chkReal.trunc();
        currentPixelY = chkReal.toInteger();

        // A jump taller than the screen is not connected
        if(Math.abs(previousPixelY - currentPixelY) > I.getHeight()){
          skipSegment = -1;
        }

        // Draws unless skipSegment is -1; because it is cleared after each step, it affects one
        // segment only.
        if(~skipSegment != 0){
          G.drawLine(currentPixelX + axisX, baseLine - previousPixelY, axisX + nextPixelX, baseLine - currentPixelY);
        }

        currentPixelX = nextPixelX;
        currentX = new Real(nextX);
        previousPixelY = currentPixelY;
        skipSegment = 0;
      }

      // Keep the plot for the next horizontal scroll
      plotImage = S.ii(0, 0, I.getWidth(), I.getHeight());

      G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
      G.setColor(0, 0, 0);

      // Axes
      G.drawLine(axisX, 0, axisX, I.getHeight());
      G.drawLine(axisX - 1, 0, axisX - 1, I.getHeight());
      G.drawLine(0, axisY, I.getWidth(), axisY);
      G.drawLine(0, axisY - 1, I.getWidth(), axisY - 1);

      // Range labels
      G.setColor(63, 0, 178);
      // maxX is right-aligned by subtracting its text width, and minY is raised by one font
      // height.
      G.drawString(""+minX, 1, axisY + 1, Graphics.TOP | Graphics.LEFT);
      G.drawString(""+maxX, I.getWidth() - 1 - G.getFont().stringWidth(""+maxX), axisY + 1, Graphics.TOP | Graphics.LEFT);
      G.drawString(""+minY, axisX + 1, I.getHeight() - 1 - G.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
      G.drawString(""+maxY, axisX + 1, 1, Graphics.TOP | Graphics.LEFT);

      // Centre of the visible ranges
      String chkString;
      // Any labelRounding other than -1 prints the full toString of each centre, while -1 trims
      // it. Example: minX -10 and maxX 15 give a centre of 2.5.
      if(~labelRounding != 0){
        chkReal = new Real(minX);
        chkReal.mul(new Real("1.000000"));
        chkReal2 = new Real(maxX);
        chkReal2.mul(new Real("1.000000"));
        chkReal.add(chkReal2);
        chkReal.div(new Real(2));
        centerXText = new String(""+chkReal.toString());

        chkReal = new Real(minY);
        chkReal.mul(new Real("1.000000"));
        chkReal2 = new Real(maxY);
        chkReal2.mul(new Real("1.000000"));
        chkReal.add(chkReal2);
        chkReal.div(new Real(2));
        centerYText = new String(""+chkReal.toString());
      }else{
        // Cut trailing digits: 3 characters if there is a fraction, 5 otherwise
        chkReal = new Real(minX);
        chkReal.mul(new Real("1.000000"));
        chkReal2 = new Real(maxX);
        chkReal2.mul(new Real("1.000000"));
        chkReal.add(chkReal2);
        chkReal.div(new Real(2));
        chkString = ""+chkReal.toString();

        // substring needs the text to be at least 3 or 5 characters long, otherwise it throws
        // StringIndexOutOfBoundsException.
        chkReal2 = new Real(parseReal(chkString));
        chkReal2.frac();
        if(chkReal2.notEqualTo(new Real(0))){
          centerXText = new String(chkString.substring(0, chkString.length() - 3));
        }else{
          centerXText = new String(chkString.substring(0, chkString.length() - 5));
        }

        chkReal = new Real(minY);
        chkReal.mul(new Real("1.000000"));
        chkReal2 = new Real(maxY);
        chkReal2.mul(new Real("1.000000"));
        chkReal.add(chkReal2);
        chkReal.div(new Real(2));
        chkString = ""+chkReal.toString();

        chkReal2 = new Real(parseReal(chkString));
        chkReal2.frac();
        if(chkReal2.notEqualTo(new Real(0))){
          centerYText = new String(chkString.substring(0, chkString.length() - 3));
        }else{
          centerYText = new String(chkString.substring(0, chkString.length() - 5));
        }
      }

      G.drawString("(" + centerXText + ";" + centerYText + ")", axisX + 2, I.getHeight() / 2 + 1, Graphics.TOP | Graphics.LEFT);

      // On-screen buttons
      if(touchSupported != 0){
        G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

        // "Back" button in the lower right corner
        G.setColor(250, 254, 224);
        G.fillRect(I.getWidth() - btnWidth, I.getHeight() - btnHeight, btnWidth, btnHeight);
        G.setColor(0, 0, 0);
        G.drawRect(I.getWidth() - btnWidth, I.getHeight() - btnHeight, btnWidth, btnHeight);
        G.drawString("Назад", I.getWidth() - btnWidth + buttonTextPad, I.getHeight() - btnHeight + buttonTextPad, Graphics.TOP | Graphics.LEFT);

        // Right arrow
        G.setColor(250, 254, 224);
        // Arrow buttons are btnHeight squares. Left and right sit at the screen edges, ending 5
        // pixels above half height; up and down sit at the top and bottom, ending 5 pixels left of
        // axisX. Each is drawn as a shaft and two head strokes, and the touch checks below
        // use the same areas.
        G.fillRect(I.getWidth() - btnHeight, I.getHeight() / 2 - btnHeight - 5, btnHeight, btnHeight);
        G.setColor(0, 0, 0);
        G.drawRect(I.getWidth() - btnHeight, I.getHeight() / 2 - btnHeight - 5, btnHeight, btnHeight);
        G.drawLine(I.getWidth() - btnHeight + 3, I.getHeight() / 2 - btnHeight / 2 - 5, I.getWidth() - 3, I.getHeight() / 2 - btnHeight / 2 - 5);
        G.drawLine(I.getWidth() - 3, I.getHeight() / 2 - btnHeight / 2 - 5, I.getWidth() - btnHeight / 2, I.getHeight() / 2 - 3 * btnHeight / 4 - 5);
        G.drawLine(I.getWidth() - 3, I.getHeight() / 2 - btnHeight / 2 - 5, I.getWidth() - btnHeight / 2, I.getHeight() / 2 - btnHeight / 4 - 5);

        // Left arrow
        G.setColor(250, 254, 224);
        G.fillRect(0, I.getHeight() / 2 - btnHeight - 5, btnHeight, btnHeight);
        G.setColor(0, 0, 0);
        G.drawRect(0, I.getHeight() / 2 - btnHeight - 5, btnHeight, btnHeight);
        G.drawLine(0 + 3, I.getHeight() / 2 - btnHeight / 2 - 5, btnHeight - 3, I.getHeight() / 2 - btnHeight / 2 - 5);
        G.drawLine(3, I.getHeight() / 2 - btnHeight / 2 - 5, btnHeight / 2, I.getHeight() / 2 - 3 * btnHeight / 4 - 5);
        G.drawLine(3, I.getHeight() / 2 - btnHeight / 2 - 5, btnHeight / 2, I.getHeight() / 2 - btnHeight / 4 - 5);

        // Up arrow
        G.setColor(250, 254, 224);
        G.fillRect(axisX - btnHeight - 5, 0, btnHeight, btnHeight);
        G.setColor(0, 0, 0);
        G.drawRect(axisX - btnHeight - 5, 0, btnHeight, btnHeight);
        G.drawLine(axisX - btnHeight / 2 - 5, 3, axisX - btnHeight / 2 - 5, btnHeight - 3);
        G.drawLine(I.getWidth() / 2 - btnHeight / 2 - 5, 3, axisX - 3 * btnHeight / 4 - 5, btnHeight / 2);
        G.drawLine(axisX - btnHeight / 2 - 5, 3, axisX - btnHeight / 4 - 5, btnHeight / 2);

        // Down arrow
        G.setColor(250, 254, 224);
        G.fillRect(axisX - btnHeight - 5, I.getHeight() - btnHeight, btnHeight, btnHeight);
        G.setColor(0, 0, 0);
        G.drawRect(axisX - btnHeight - 5, I.getHeight() - btnHeight, btnHeight, btnHeight);
        G.drawLine(axisX - btnHeight / 2 - 5, I.getHeight() - btnHeight + 3, axisX - btnHeight / 2 - 5, I.getHeight() - 3);
        G.drawLine(axisX - btnHeight / 2 - 5, I.getHeight() - 3, axisX - 3 * btnHeight / 4 - 5, I.getHeight() - btnHeight / 2);
        G.drawLine(axisX - btnHeight / 2 - 5, I.getHeight() - 3, axisX - btnHeight / 4 - 5, I.getHeight() - btnHeight / 2);
      }

      G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

      // Function equation on the top
      if(showExpression != 0){
        G.drawString("y=" + enteredExpression, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      // Drawing time
      if(showTime != 0){
        drawTime = Math.abs((int)System.currentTimeMillis() - drawTime);
        G.drawString("Time:" + drawTime + " ms", 0, 2 + G.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);
      }

      // Pushes the finished image to the screen.
      T.repaint();
      T.serviceRepaints();

      // Remember what was drawn
      prevMinX = minX;
      prevMaxX = maxX;
      prevMinY = minY;
      prevMaxY = maxY;
      prevStep = plotQuality;

      inputBuffer = new String("");

      plotComplete = -1;

      drawingInProgress = 0;
    }

    // Runs only when no redraw happened in this call.
    if(~canvasShown != 0){
      Display.getDisplay(FW.fw).setCurrent(T);
      FW.CD = T;
    }

    if(~touchSupported != 0){
      // Commands are created on each call and removed after the wait, so they do not pile up on
      // FW.CD.
      okCommand = new Command("Ok", Command.SCREEN, 1);
      settingsCommand = new Command("Настройки", Command.SCREEN, 2);
      exitCommand = new Command("Выход", Command.SCREEN, 3);
      FW.CD.addCommand(okCommand);
      FW.CD.addCommand(settingsCommand);
      FW.CD.addCommand(exitCommand);
    }

    canvasShown = 0;

    checkLibrary();

    // Wait for a command, a scroll key or a touch on a button
    while(true){
      // Polls every 50 ms; FW.LC and KC are read and cleared so each command or key is handled
      // once.
      Thread.sleep(50);

      lastCommand = FW.LC;
      FW.LC = null;

      int chkKey = KC;
      KC = 0;
      gameAction = chkKey != 0 ? T.getGameAction(chkKey) : 0;

      // LEFT, RIGHT, UP or DOWN
      if((gameAction == LEFT) | (gameAction == RIGHT) | (gameAction == UP) | (gameAction == DOWN)){
        panPending = -1;
        break;
      }

      if(touchSupported != 0){
        G.setColor(0, 0, 0);

        // The hit tests below are not exclusive. An arrow hit sets gameAction and panPending,
        // while the back area only ends the wait, which leads to showEntryScreen.
        buttonTouched = 0;

        // "Back" button
        if((Lib_sensor2.pointer_pressed_x() > I.getWidth() - btnWidth)
             & (Lib_sensor2.pointer_pressed_y() > I.getHeight() - btnHeight)){
          buttonTouched = 1;
        }

        // Right arrow
        if((Lib_sensor2.pointer_pressed_x() > I.getWidth() - btnHeight)
             & (Lib_sensor2.pointer_pressed_y() > I.getHeight() / 2 - btnHeight - 5)
             & (Lib_sensor2.pointer_pressed_y() < I.getHeight() / 2 - 5)){
          // A double frame marks the touched arrow.
          G.drawRect(I.getWidth() - btnHeight - 1, I.getHeight() / 2 - btnHeight - 6, btnHeight + 2, btnHeight + 2);
          G.drawRect(I.getWidth() - btnHeight + 1, I.getHeight() / 2 - btnHeight - 4, btnHeight, btnHeight - 2);
          panPending = -1;
          gameAction = RIGHT;
          buttonTouched = 1;
        }

        // Left arrow
        if((Lib_sensor2.pointer_pressed_x() < btnHeight)
             & (Lib_sensor2.pointer_pressed_y() > I.getHeight() / 2 - btnHeight - 5)
             & (Lib_sensor2.pointer_pressed_y() < I.getHeight() / 2 - 5)){
          G.drawRect(0, I.getHeight() / 2 - btnHeight - 6, btnHeight + 1, btnHeight + 2);
          G.drawRect(0, I.getHeight() / 2 - btnHeight - 4, btnHeight - 1, btnHeight - 2);
          panPending = -1;
          gameAction = LEFT;
          buttonTouched = 1;
        }

        // Up arrow
        if((Lib_sensor2.pointer_pressed_x() > I.getWidth() / 2 - btnHeight - 5)
             & (Lib_sensor2.pointer_pressed_x() < I.getWidth() / 2 - 5)
             & (Lib_sensor2.pointer_pressed_y() < btnHeight)){
          G.drawRect(axisX - btnHeight - 6, 0, btnHeight + 2, btnHeight + 1);
          G.drawRect(axisX - btnHeight - 4, 0, btnHeight - 2, btnHeight - 1);
          panPending = -1;
          gameAction = UP;
          buttonTouched = 1;
        }

        // Down arrow
        if((Lib_sensor2.pointer_pressed_x() > I.getWidth() / 2 - btnHeight - 5)
             & (Lib_sensor2.pointer_pressed_x() < I.getWidth() / 2 - 5)
             & (Lib_sensor2.pointer_pressed_y() > I.getHeight() - btnHeight)){
          G.drawRect(axisX - btnHeight - 6, I.getHeight() - btnHeight - 1, btnHeight + 2, btnHeight + 1);
          G.drawRect(axisX - btnHeight - 4, I.getHeight() - btnHeight + 1, btnHeight - 2, btnHeight);
          panPending = -1;
          gameAction = DOWN;
          buttonTouched = 1;
        }
      }

      // A command or a touched button ends the wait
      if((lastCommand != null) | (buttonTouched != 0)){
        break;
      }
    }

    // Called once the wait ends; its result is kept in clearStatus.
    clearStatus = Lib_sensor2.clear_results();

    // Ok, a touch on the back area and any other command fall through to showEntryScreen at the
    // end.
    FW.CD.removeCommand(okCommand);
    FW.CD.removeCommand(graphCommand);
    FW.CD.removeCommand(settingsCommand);
    FW.CD.removeCommand(exitCommand);

    // Exit
    if(lastCommand == exitCommand){
      FW.fw.destroyApp(true);
      // join on the current thread waits for this same thread to end, so execution does not carry
      // on normally after destroyApp.
      Thread.currentThread().join();
      Thread.sleep(1000);
    }

    // Settings
    if(lastCommand == settingsCommand){
      // After the settings form returns, control still reaches showEntryScreen below.
      showSettingsForm();
    }

    // Scroll by 30% of the screen and redraw
    if(panPending != 0){
      // A pan moves the range by about 30% of the screen in units. Example with width 240 and x
      // from -10 to 10: 0.0833 × 72 = 6, so the range becomes -16 to 4 on a left pan and -4 to 16
      // on a right pan.
      panPending = 0;

      Real chkReal;
      int chkShift;

      // Left
      if(gameAction == LEFT){
        // The image moves right by round(0.3 × width) pixels, and resumeX takes the new left
        // bound.
        imageDrawPending = -1;

        chkReal = new Real("0.300000");
        chkReal.mul(new Real(I.getWidth()));
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        scrollShift = chkReal.toInteger();

        chkReal = new Real(xScale);
        chkReal.mul(new Real("0.300000"));
        chkReal.mul(new Real(I.getWidth()));
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        chkShift = chkReal.toInteger();
        // The old plot is reused only when the whole units the range moves come to the pixels the
        // image moves; otherwise, and when the range does not move, no shift is left pending.
        if ((2 * chkShift * I.getWidth() + maxX - minX) / (2 * (maxX - minX)) != scrollShift) {
          imageDrawPending = 0;
          scrollShift = 0;
        }

        minX = minX - chkShift;
        resumeX = minX;
        maxX = maxX - chkShift;
      }

      // Right
      if(gameAction == RIGHT){
        // The image moves left, and resumeX keeps the old maxX, where plotting resumes.
        imageDrawPending = -1;

        chkReal = new Real("0.300000");
        chkReal.mul(new Real(I.getWidth()));
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        scrollShift = -chkReal.toInteger();

        chkReal = new Real(xScale);
        chkReal.mul(new Real("0.300000"));
        chkReal.mul(new Real(I.getWidth()));
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        chkShift = chkReal.toInteger();
        if ((2 * chkShift * I.getWidth() + maxX - minX) / (2 * (maxX - minX)) != -scrollShift) {
          imageDrawPending = 0;
          scrollShift = 0;
        }

        minX = minX + chkShift;
        resumeX = maxX;
        maxX = maxX + chkShift;
      }

      // Up
      if(gameAction == UP){
        // Vertical pans shift both bounds by round(0.3 × height × yScale) but set no
        // imageDrawPending, so the whole plot is redrawn. Example: yScale 0.2 and height 200
        // give a shift of 12.
        chkReal = new Real(yScale);
        chkReal.mul(new Real("0.300000"));
        chkReal.mul(new Real(I.getHeight()));
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        chkShift = chkReal.toInteger();

        minY = minY + chkShift;
        maxY = maxY + chkShift;
      }

      // Down
      if(gameAction == DOWN){
        chkReal = new Real(yScale);
        chkReal.mul(new Real("0.300000"));
        chkReal.mul(new Real(I.getHeight()));
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        chkShift = chkReal.toInteger();

        minY = minY - chkShift;
        maxY = maxY - chkShift;
      }

      // The changed ranges make the redraw test pass on the next pass.
      continue;
    }

    showEntryScreen();
  }
  }

/*
 * Holds the calculator's screen flows as static methods that share state through static fields:
 * runIntegral reads two limits and a division count, steps x from the lower limit to the upper
 * one, and adds trapezoids of f into integralSum before showing a menu of follow-up actions, while
 * checkForUpdates sends a cookie-tagged GET request and compares the returned version with its
 * own. Both flows show a form, then poll FW.LC every 50 or 100 ms, clearing it so each command is
 * taken once, and end by returning to the entry screen.
 */
	static public int updateChecked;
	/**
	 * Signed step: its sign always makes x move from the lower limit towards the upper one.
	 */
	static public Real stepSize;
	static public Command definiteIntegralCommand;
	static public int upperLimitField;
	static public String lowerLimitText;
	static public String upperLimitText;
	static public int requestStatus;
	/**
	 * Current integration point, first set to the parsed lower limit and then moved by stepSize.
	 */
	static public Real currentX;
	static public int divisions;
	static public Command aboutCommand;
	/**
	 * Input to calculate(); each call's result is then read from parsedResult.
	 */
	static public Real xValue;
	static public String resultText;
	static public Real previousValue;
	static public String language;
	static public int lowerLimitField;
	static public Command indefiniteIntegralCommand;
	static public Command derivativeCommand;
	static public int extraFlag;
	static public Real upperLimit;
	/**
	 * Running trapezoid total; it comes out negative when the lower limit is above the upper one.
	 */
	static public Real integralSum;
	static public int divisionsField;
	static public String version;
	public static void runIntegral() throws Exception {
		if (enteredExpression.compareTo("") == 0) showError("Пустая строка");

		FW.F = new Form(new String());
		FW.F.setCommandListener(FW.fw);
		Display.getDisplay(FW.fw).setCurrent(FW.F);
		FW.CD = FW.F;
		lowerLimitField = FieldStore.addTextField("Нижний предел", lowerLimitText, 20, TextField.ANY);
		upperLimitField = FieldStore.addTextField("Верхний предел", upperLimitText, 20, TextField.ANY);
		divisionsField = FieldStore.addTextField("Число разбиений", "200", 20, TextField.NUMERIC);

		definiteIntegralCommand = new Command("OK", Command.EXIT, 1);
		cancelCommand = new Command("Отмена", Command.OK, 2);
		FW.CD.addCommand(definiteIntegralCommand);
		FW.CD.addCommand(cancelCommand);
		Display.getDisplay(FW.fw).setCurrent(FW.F);
		FW.CD = FW.F;

		// wait until the user picks a command
		do {
			Thread.sleep(50);
			lastCommand = FW.LC;
			FW.LC = null;
		} while (lastCommand == null);

		if (lastCommand == definiteIntegralCommand) {

			if (FieldStore.getText(lowerLimitField).compareTo("") == 0) showError("Не указан нижний предел");
			if (FieldStore.getText(upperLimitField).compareTo("") == 0) showError("Не указан верхний предел");
			// Only the texts are compared, so "1" and "1.0" pass this check even though they are
			// the same number.
			if (FieldStore.getText(lowerLimitField).compareTo(FieldStore.getText(upperLimitField)) == 0) showError("Верхний предел не должен совпадать с нижним");
			if (FieldStore.getText(divisionsField).compareTo("") == 0) showError("Не указано число разбиений");
			if (FieldStore.getText(divisionsField).compareTo("0") == 0) showError("Число разбиений должно быть больше нуля");

			lowerLimitText = new String(FieldStore.getText(lowerLimitField)).toLowerCase();
			upperLimitText = new String(FieldStore.getText(upperLimitField)).toLowerCase();
			// Taken from the division-count field; it divides the width, so a count of zero is
			// checked above.
			divisions = S.parseInt(FieldStore.getText(divisionsField));

			showWaitMessage();

			evalMode = 0;
			wholeExpression = new String(lowerLimitText);
			evaluateParentheses();
			// Both limit texts are evaluated as expressions, so a limit may be written as a
			// formula and not just a number.
			currentX = new Real(parseReal(wholeExpression));
			wholeExpression = new String(upperLimitText);
			evaluateParentheses();
			evalMode = -1;
			upperLimit = new Real(parseReal(wholeExpression));

			// step = distance between the limits / number of divisions
			Real product = new Real(currentX);
			product.mul(new Real(upperLimit));
			// A zero product means one limit is zero, so |u|+|l| is the plain distance; for 0 to 2
			// that is 2/200 = 0.01.
			if (product.equalTo(new Real(0)) & upperLimit.greaterThan(currentX)) {
				Real width = new Real(upperLimit);
				width.abs();
				Real lowerAbs = new Real(currentX);
				lowerAbs.abs();
				width.add(lowerAbs);
				width.div(new Real(divisions));
				stepSize = new Real(width);
			} else {
				product = new Real(currentX);
				product.mul(new Real(upperLimit));
				if (product.lessThan(new Real(0))) {
					Real width = new Real(upperLimit);
					width.abs();
					Real lowerAbs = new Real(currentX);
					lowerAbs.abs();
					width.add(lowerAbs);
					width.div(new Real(divisions));
					stepSize = new Real(width);
				} else {
					// For −3 to −1 this gives (1−3)/200 = −0.01, and the flip below makes it
					// +0.01.
					Real width = new Real(upperLimit);
					width.abs();
					Real lowerAbs = new Real(currentX);
					lowerAbs.abs();
					width.sub(lowerAbs);
					width.div(new Real(divisions));
					stepSize = new Real(width);
				}
			}
			// the step has to lead from the lower limit towards the upper one
			if (currentX.lessThan(upperLimit) != stepSize.greaterThan(new Real(0))) {
				stepSize.mul(new Real(-1));
			}

			integralSum = new Real(0);
			xValue = new Real(currentX);
			calculate();
			// f at the lower limit becomes the left height of the first trapezoid.
			previousValue = new Real(parsedResult);
			wholeExpression = new String(enteredExpression);

			// x stops half a step short of the upper limit, so a sum of steps that rounding leaves
			// just below it takes no step past it.
			Real stopX = new Real(stepSize);
			stopX.div(-2);
			stopX.add(new Real(upperLimit));

			// trapezoid rule: sum += step * (f(x - step) + f(x)) / 2
			if (currentX.lessThan(upperLimit)) {
				while (currentX.lessThan(stopX)) {
					Real next = new Real(currentX);
					next.add(new Real(stepSize));
					currentX = new Real(next);
					xValue = new Real(currentX);
					calculate();
					Real heights = new Real(previousValue);
					heights.add(new Real(parsedResult));
					Real trapezoid = new Real(stepSize);
					// With a negative step each area adds as negative, so integrating from high to
					// low flips the sign of the result.
					trapezoid.mul(heights);
					trapezoid.div(new Real(2));
					Real sum = new Real(integralSum);
					sum.add(trapezoid);
					integralSum = new Real(sum);
					previousValue = new Real(parsedResult);
				}
			} else {
				// Same summation for a lower limit above the upper one, with the step already
				// negative.
				while (currentX.greaterThan(stopX)) {
					Real next = new Real(currentX);
					next.add(new Real(stepSize));
					currentX = new Real(next);
					xValue = new Real(currentX);
					calculate();
					Real heights = new Real(previousValue);
					heights.add(new Real(parsedResult));
					Real trapezoid = new Real(stepSize);
					trapezoid.mul(heights);
					trapezoid.div(new Real(2));
					Real sum = new Real(integralSum);
					sum.add(trapezoid);
					integralSum = new Real(sum);
					previousValue = new Real(parsedResult);
				}
			}

			FW.F = new Form(new String());
			FW.F.setCommandListener(FW.fw);
			Display.getDisplay(FW.fw).setCurrent(FW.F);
			FW.CD = FW.F;

			okCommand = new Command("Ok", Command.EXIT, 1);
			graphCommand = new Command("График", Command.SCREEN, 2);
			definiteIntegralCommand = new Command("Опр. интеграл", Command.SCREEN, 3);
			indefiniteIntegralCommand = new Command("Неопр. интеграл", Command.SCREEN, 4);
			derivativeCommand = new Command("Производная", Command.SCREEN, 5);
			settingsCommand = new Command("Настройки", Command.SCREEN, 6);
			aboutCommand = new Command("О fncalc", Command.SCREEN, 7);
			exitCommand = new Command("Выход", Command.SCREEN, 8);
			FW.CD.addCommand(okCommand);
			FW.CD.addCommand(graphCommand);
			FW.CD.addCommand(definiteIntegralCommand);
			FW.CD.addCommand(indefiniteIntegralCommand);
			FW.CD.addCommand(derivativeCommand);
			FW.CD.addCommand(settingsCommand);
			FW.CD.addCommand(aboutCommand);
			FW.CD.addCommand(exitCommand);

			// The result text repeats the inputs, so the answer can be read alongside the limits
			// and function it was computed for.
			resultText = "Нижний предел: " + lowerLimitText
					+ " . Верхний предел: " + upperLimitText
					+ " . Число разбиений: " + divisions
					+ " . Интеграл от: " + enteredExpression
					+ " равен " + normalizeNumber("" + integralSum.toString());
			appendIndex = FW.F.append(resultText);
			Display.getDisplay(FW.fw).setCurrent(FW.F);
			FW.CD = FW.F;
			checkLibrary();

			do {
				Thread.sleep(50);
				lastCommand = FW.LC;
				FW.LC = null;
			} while (lastCommand == null);

			// Exit is handled before the other actions, so none of them runs after destroyApp.
			if (lastCommand == exitCommand) {
				FW.fw.destroyApp(true);
				Thread.currentThread().join();
				Thread.sleep(1000);
			}

			if (lastCommand == graphCommand) drawGraph();
			// A new integral calls runIntegral again from inside itself, so each repeat adds a
			// stack frame.
			if (lastCommand == definiteIntegralCommand) runIntegral();
			if (lastCommand == indefiniteIntegralCommand) requestIndefiniteIntegral();
			if (lastCommand == derivativeCommand) askDerivativeOrder();
			if (lastCommand == settingsCommand) showSettingsForm();
			if (lastCommand == aboutCommand) showSplash();
		}

		// Reached after cancel and after any follow-up action returns.
		showEntryScreen();
	}

	public static void checkForUpdates() throws Exception {
		FW.F = new Form(new String());
		FW.F.setCommandListener(FW.fw);
		Display.getDisplay(FW.fw).setCurrent(FW.F);
		FW.CD = FW.F;
		okCommand = new Command("Отмена", Command.OK, 1);
		FW.CD.addCommand(okCommand);
		appendIndex = FW.F.append("Идёт загрузка данных о новой версии Fncalc...");
		Display.getDisplay(FW.fw).setCurrent(FW.F);
		FW.CD = FW.F;

		// Fields are joined with ';', so values that contain ';' would break the parsing of the
		// cookie.
		String cookie = "ver=" + version + ";action=updatecheck;imei=" + imei
				+ ";lang=" + language + ";mode=" + mode + ";phonelang=";
		String locale = System.getProperty("microedition.locale");
		// A missing system property becomes an empty string so the concatenation never adds the
		// text "null".
		if (locale == null) {
			locale = new String();
		}
		cookie = cookie + locale + ";platform=";
		String platform = System.getProperty("microedition.platform");
		if (platform == null) {
			platform = new String();
		}
		// The platform string may hold ';', so each one becomes "-!-" to keep the cookie's field
		// boundaries.
		String platformText = replaceChar(";", "-!-", platform);
		Lib_proweb.q_property("Cookie", cookie + platformText);
		requestStatus = Lib_proweb.q_request("http://fncalc.example/talk/", "GET", "", "auto");
		resultText = new String(Lib_proweb.get_stream());
		// read until the end marker arrives; any command cancels
		while (resultText.indexOf("!!fnend") == -1) {
			resultText = new String(Lib_proweb.get_stream());
			Thread.sleep(100);
			lastCommand = FW.LC;
			FW.LC = null;
			if (lastCommand != null) {
				showEntryScreen();
			}
		}

		// The reply is split on "!!": field 0 is the status ("ok" or "message"), field 1 the
		// newest version, and field 3 an extra message shown only for "message".
		Lib_parse.line(resultText, "!!");
		if (Lib_parse.get(0).compareTo("ok") == 0 | Lib_parse.get(0).compareTo("message") == 0) {
			// Any version text other than the running one counts as outdated, since the texts are
			// compared and not ordered.
			if (Lib_parse.get(1).compareTo(version) != 0) {
				showAlert("Ваша версия Fncalc устарела. Последняя версия - " + Lib_parse.get(1)
						+ ". У Вас версия - " + version
						+ ". Пожалуйста, зайдите на сайт www.fncalc.example/ и установите последнюю версию.");
			} else {
				showAlert("Ваша версия Fncalc является самой последней. У Вас версия - " + version
						+ ". Информацию о программе и обновлениях можно найти на сайте www.fncalc.example/");
			}
			// Set only when the reply had a known status; any other status leaves it unchanged.
			updateChecked = -1;
			if (Lib_parse.get(0).compareTo("message") == 0) {
				showAlert(Lib_parse.get(3));
			}
		}
		showEntryScreen();
	}

/*
 * Runs a calculator's text-mode user interface on MIDP screens and sends symbolic integral and
 * derivative requests to a server. All state lives in static fields, so every screen method reads
 * and overwrites the same expression, result and Command slots. Control moves by polling: each
 * screen adds freshly built Commands, sleeps in a loop until FW.LC holds one, clears FW.LC, then
 * calls the matching handler. requestFromServer ends by calling showEntryScreen, whose rounds start
 * over in a loop, so the entry box is the screen the user always returns to. requestFromServer
 * needs action, derivativeOrder, enteredExpression, version, imei, language, mode and
 * wholeExpression set before it is called.
 */
/**
 * Every member shown is static, so values one screen leaves behind, such as enteredExpression or
 * lastCommand, are what the next screen starts from.
 */
    /**
     * Starts at 0; requestFromServer sets it to -1 after the first outdated-version alert, so that
     * alert appears at most once while the class stays loaded.
     */
    public static int versionWarned;
    /**
     * Shown after "При х=" in the result line, but only when variableText is non-empty.
     */
    public static String xText;
    public static Command pasteCommand;
    /**
     * Compared against "integral" to choose the cookie layout and the wording of the server
     * result.
     */
    public static String action;
    /**
     * Holds the index that Form.append returned for the most recent item added to the current
     * form.
     */
    public static int appendIndex;
    /**
     * Derivative order; it is sent as an order= cookie field only on the derivative path, and it
     * is also printed in the result sentence.
     */
    public static int derivativeOrder;
    public static Command matricesCommand;
    public static Command updateCommand;
    public static int requestResult;
    public static void requestFromServer() throws Exception {
        // compareTo returns 0 only when enteredExpression is empty, so this tests for an empty
        // entry.
        if (enteredExpression.compareTo("") == 0) {
            showError("Пустая строка");
        }
        // A blank progress form with a single command replaces the current screen while the
        // request runs.
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);
        FW.CD = FW.F;
        
        // The label means cancel; whatever command arrives during the wait below ends it, so this
        // command's type is never checked.
        okCommand = new Command("Отмена", Command.OK, 1);
        FW.CD.addCommand(okCommand);
        String st = "Идёт загрузка данных...";
        appendIndex = FW.F.append(st);
        Display.getDisplay(FW.fw).setCurrent(FW.F);          
        FW.CD = FW.F;        
           
        // the request parameters are passed to the server as a cookie
        if (action.compareTo("integral") == 0 | derivativeOrder == 1) {       
            String cookie = "ver=";
            cookie += version;
            cookie += ";action=";
            cookie += action;
            cookie += ";imei=";
            cookie += imei;
            cookie += ";lang=";
            cookie += language;
            cookie += ";mode=";
            cookie += mode;
            cookie += ";phonelang=";
            // The locale property may be null on some devices; if it were not replaced with "",
            // concatenation would append the text "null" to the cookie.
            st = System.getProperty("microedition.locale");
            if (st==null) {
                st = new String("");
            }            
            cookie += st;
            cookie += ";platform=";
            st = System.getProperty("microedition.platform");
            if (st==null) {
                st = new String("");
            }            
            // The platform string is passed to replaceChar together with ";" and "-!-", because a
            // raw ';' inside the value would end the field early in this ';'-separated cookie.
            String platform = replaceChar(";", "-!-", st);
            cookie += platform;
            cookie += ";func=";
            cookie += wholeExpression;
            Lib_proweb.q_property("Cookie", cookie);
        } else {
            String cookie = "ver=";
            cookie += version;
            cookie += ";action=";
            cookie += action;
            cookie += ";order=";
            cookie += derivativeOrder;
            cookie += ";imei=";
            cookie += imei;
            cookie += ";lang=";
            cookie += language;
            cookie += ";mode=";
            cookie += mode;
            cookie += ";phonelang=";
            st = System.getProperty("microedition.locale");
            if (st==null) {
                st = new String("");
            }            
            cookie += st;
            cookie += ";platform=";
            st = System.getProperty("microedition.platform");
            if (st==null) {
                st = new String("");
            }            
            String platform = replaceChar(";", "-!-", st);
            cookie += platform;
            cookie += ";func=";
            cookie += wholeExpression;
            Lib_proweb.q_property("Cookie", cookie);
        }
        
        String urlBase = "http://calc-server.example/fncalc/talk/";
        // The request carries no query string; all of its parameters travel in the Cookie property
        // set above.
        requestResult = Lib_proweb.q_request(urlBase, 
            "GET", "", 
            "auto");
        
        // read until the end marker arrives; any command cancels the wait
        resultText = new String(Lib_proweb.get_stream());    
        // Each pass reads the stream again, waits 100 ms and checks FW.LC, so a slow reply can
        // still be abandoned by pressing any command.
        while (resultText.indexOf("!!fnend") == -1) {
            resultText = new String(Lib_proweb.get_stream());             
            Thread.sleep(100);
            lastCommand = FW.LC; FW.LC = null;
            if (lastCommand != null) {
                showEntryScreen();
            }
        }
        // From here on the reply is handled as "!!"-separated fields: index 0 is a status, index 1
        // the server's version, index 2 the result and index 3 a message.
        Lib_parse.line(resultText, "!!");
                
        // The three status values accepted are ok, badfunc and message; any other value skips down
        // to the connection-error alert.
        if (Lib_parse.get(0).compareTo("ok")==0 |
            Lib_parse.get(0).compareTo("badfunc")==0 |
            Lib_parse.get(0).compareTo("message")==0) {
            st = Lib_parse.get(2); resultText = new String(st);

            // A non-empty transport error replaces the parsed result, so the user sees the error
            // text where the answer would be.
            if (Lib_proweb.get_error().compareTo("") != 0) {
                String msg = "- - - Ошибка: ";
                msg += Lib_proweb.get_error();
                resultText = new String(msg);           
            }
            Lib_proweb.close(); 
            // A version that differs from the local one triggers the warning; string comparison
            // means any mismatch counts, not only a newer release.
            if (Lib_parse.get(1).compareTo(version) != 0 & versionWarned == 0) {
                versionWarned = -1;
                String message = "Ваша версия Fncalc устарела. Последняя версия - ";
                message += Lib_parse.get(1);
                message += ". У Вас версия - ";
                message += version;
                message += ". Пожалуйста, зайдите на сайт www.calc-server.example/fncalc/ и установите последнюю версию.";
                showAlert(message);
            }
            // A message reply shows its alert and then still falls through to the result form,
            // because only badfunc skips that form.
            if (Lib_parse.get(0).compareTo("message")==0) {
                showAlert(Lib_parse.get(3));
            } 
            if (Lib_parse.get(0).compareTo("badfunc")==0) {
                showAlert(Lib_parse.get(3));
            } else {
                // The results form offers the same follow-up operations as the entry screen, built
                // as new Command objects so that the identity checks below match only this form.
                FW.F = new Form(new String());
                FW.F.setCommandListener(FW.fw);
                Display.getDisplay(FW.fw).setCurrent(FW.F);
                FW.CD = FW.F;                
                okCommand = 
                new Command("Ok", Command.EXIT, 1);
                graphCommand = 
                new Command("График", Command.SCREEN, 2);
                definiteIntegralCommand = 
                new Command("Опр. интеграл", Command.SCREEN, 3);
                indefiniteIntegralCommand = 
                new Command("Неопр. интеграл", Command.SCREEN, 4);
                derivativeCommand = 
                new Command("Производная", Command.SCREEN, 5);
                settingsCommand = 
                new Command("Настройки", Command.SCREEN, 6);
                aboutCommand = 
                new Command("О fncalc", Command.SCREEN, 7);
                exitCommand = 
                new Command("Выход", Command.SCREEN, 8);
                FW.CD.addCommand(okCommand);
                FW.CD.addCommand(graphCommand);
                FW.CD.addCommand(definiteIntegralCommand);
                FW.CD.addCommand(indefiniteIntegralCommand);
                FW.CD.addCommand(derivativeCommand);
                FW.CD.addCommand(settingsCommand);
                FW.CD.addCommand(aboutCommand);
                FW.CD.addCommand(exitCommand);
                
                // Wraps the server answer in a sentence; for example, order 2, input "x^3" and
                // answer "6*x" produce "Производная 2-го порядка по X от: x^3 равна : 6*x".
                if (action.compareTo("integral") == 0) {
                    st = "Неопределённый интеграл от: ";
                    st += enteredExpression;
                    st += " равен : ";
                    st += resultText;
                    resultText = new String(st);
                } else { 
                    st = "Производная ";
                    st += derivativeOrder;
                    st += "-го порядка по X от: ";
                    st += enteredExpression;
                    st += " равна : ";
                    st += resultText;
                    resultText = new String(st);                        
                }
                
                appendIndex = FW.F.append(resultText);
                Display.getDisplay(FW.fw).setCurrent(FW.F);       
                FW.CD = FW.F;
                checkLibrary(); 
                
                // wait for a command
                do {
                    Thread.sleep(50);
                    lastCommand = FW.LC; FW.LC = null;
                } while (lastCommand == null);
        
                // Exit still leaves the current thread here; destroyApp is called with true before
                // it.
                if (lastCommand == exitCommand) {
                    FW.fw.destroyApp(true);
                    Thread.currentThread().join();
                    Thread.sleep(1000);
                }    
                    
                // Each handler returns to this point and execution continues down to the
                // showEntryScreen call, so every path ends at the entry box.
                if (lastCommand == graphCommand) {
                    drawGraph();
                }
                if (lastCommand == definiteIntegralCommand) {
                    runIntegral();
                }
                if (lastCommand == indefiniteIntegralCommand) {
                    requestIndefiniteIntegral();
                }
                if (lastCommand == derivativeCommand) {
                    askDerivativeOrder();
                }
                if (lastCommand == settingsCommand)
                    showSettingsForm();
                
                if (lastCommand == aboutCommand) 
                    showSplash();                
            }
        } else {
            showAlert("Ошибка соединения с сервером");
        }   
        // Reached after a handler returns, after a badfunc alert or after a connection error.
        showEntryScreen();
    }

    // Asks the server for the indefinite integral of the entered function.
    public static void requestIndefiniteIntegral() throws Exception {
        action = new String("integral");
        requestFromServer();
    }

    public static void showEntryScreen() throws Exception {
        // Each pass is one entry round; the next round starts here again, so rounds do not pile
        // up on the stack.
        while (true) {
        // A blank form is shown briefly and then replaced by the TextBox below; its reference
        // stays in FW.F.
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);          
        FW.CD = FW.F;
        pasteCommand = 
            new Command("Вставить", Command.EXIT, 1);
            // liteVersion only changes the title; both boxes start with the previous expression, allow
            // at most 200 characters and take any text.
            if (liteVersion != 0) {
                FW.TB = new TextBox("fncalc lite", enteredExpression, 200, TextField.ANY);
                Display.getDisplay(FW.fw).setCurrent(FW.TB);             
                FW.CD = FW.TB; FW.TB.setCommandListener(FW.fw);                                    
            } else {
                FW.TB = new TextBox("fncalc", enteredExpression, 200, TextField.ANY);
                Display.getDisplay(FW.fw).setCurrent(FW.TB);             
                FW.CD = FW.TB; FW.TB.setCommandListener(FW.fw);                    
            }
            
            // Commands
            okCommand = new Command("Ok", Command.SCREEN, 1);            
            graphCommand = new Command("График", Command.SCREEN, 2);            
            definiteIntegralCommand = new Command("Опр. интеграл", Command.SCREEN, 3);
            indefiniteIntegralCommand = new Command("Неопр. интеграл", Command.SCREEN, 4);
            derivativeCommand = new Command("Производная", Command.SCREEN, 5);      
            cancelCommand = new Command("Очистить", Command.SCREEN, 6);
            matricesCommand = new Command("Матрицы", Command.SCREEN, 7);
            settingsCommand = new Command("Настройки", Command.SCREEN, 8);
            aboutCommand = new Command("О fncalc", Command.SCREEN, 9);
            updateCommand = new Command("Обновление проверить", Command.SCREEN, 10);
            exitCommand = new Command("Выход", Command.SCREEN, 11);
            FW.CD.addCommand(pasteCommand);
            FW.CD.addCommand(okCommand);
            FW.CD.addCommand(cancelCommand);
            FW.CD.addCommand(graphCommand);
            FW.CD.addCommand(definiteIntegralCommand);
            FW.CD.addCommand(indefiniteIntegralCommand);
            FW.CD.addCommand(derivativeCommand);
            FW.CD.addCommand(matricesCommand);            
            FW.CD.addCommand(settingsCommand);
            FW.CD.addCommand(aboutCommand);
            FW.CD.addCommand(updateCommand);
            FW.CD.addCommand(exitCommand);
                        
            // wait for a command
            variableText = new String("");
            do {
                Thread.sleep(50);
                lastCommand = FW.LC; FW.LC = null;
            } while (lastCommand == null);
        
            // Text is read and lowercased before any handler runs, so every handler, and the
            // cookie sent by requestFromServer, see the same lowercase input.
            String st = FW.TB.getString();
            st = new String(st).toLowerCase();
            enteredExpression = new String(st); 
            wholeExpression = new String(enteredExpression);
            
            if (lastCommand == exitCommand) {
                FW.fw.destroyApp(true);
                Thread.currentThread().join();
                Thread.sleep(1000);
            }    

            // The input "test" calls checkLibrary here, in addition to the call made once the
            // result is shown.
            if (enteredExpression.compareTo("test") == 0) {    
                checkLibrary();
            }
            // These checks are independent ifs; at most one matches, because lastCommand is a
            // single object, and after its handler returns the code goes on to evaluate the text
            // locally.
            if (lastCommand == graphCommand) {
                drawGraph();
            }
            if (lastCommand == definiteIntegralCommand) {
                runIntegral();
            }
            if (lastCommand == indefiniteIntegralCommand) {
                requestIndefiniteIntegral();
            }
            if (lastCommand == derivativeCommand) {
                askDerivativeOrder();
            }
            if (lastCommand == matricesCommand) {
                showMatrixMenu();
            }
            if (lastCommand == settingsCommand) {
                showSettingsForm();
            }
            if (lastCommand == pasteCommand) {
                runCalculatorMenu();
            }
            if (lastCommand == aboutCommand) 
            {
                showSplash();                
            }            
            if (lastCommand == updateCommand) {
                checkForUpdates();
            }               
            if (lastCommand == cancelCommand) {
                confirmClear();
            }
            
            // the constants pi and e are answered directly
            if (enteredExpression.compareTo("pi") == 0) {
                expression = new String("3.14159265358979323846264338327");
            } else {
                if (enteredExpression.compareTo("e") == 0) {
                    expression = new String("2.71828182845904523536028747135");
                } else {
                    evaluateParentheses();
                    // An empty expression skips parseReal; the result then holds whatever
                    // normalizeNumber makes of "".
                    if (expression.compareTo("") != 0) {
                        expression = new String(parseReal(expression).toString());
                    }  
                }    
            }
            // The result form has fewer commands than the entry screen; derivative, clear,
            // matrices and update are missing.
            FW.F = new Form(new String());
            FW.F.setCommandListener(FW.fw);
            Display.getDisplay(FW.fw).setCurrent(FW.F);          
            FW.CD = FW.F;            
            okCommand = new Command("Ok", Command.EXIT, 1);
            graphCommand = new Command("График", Command.SCREEN, 2);
            definiteIntegralCommand = new Command("Интеграл", Command.SCREEN, 3);
            settingsCommand = new Command("Настройки", Command.SCREEN, 4);
            aboutCommand = new Command("О fncalc", Command.SCREEN, 5);
            exitCommand = 
                new Command("Выход", Command.SCREEN, 6);
            FW.CD.addCommand(okCommand);
            FW.CD.addCommand(graphCommand);
            FW.CD.addCommand(definiteIntegralCommand);
            FW.CD.addCommand(settingsCommand);
            FW.CD.addCommand(aboutCommand);
            FW.CD.addCommand(exitCommand);

            // Builds either "При х=<xText> ; <input> = <value>" or "<input> = <value>"; for
            // example, input "pi" gives "pi = " followed by the normalized constant.
            if (enteredExpression.compareTo("") != 0) {
                if (variableText.compareTo("") != 0) {
                    st = "При х=";
                    st += xText;
                    st += " ; ";
                    st += enteredExpression;
                    st += " = ";
                    st += normalizeNumber(expression);
                    resultText = new String(st);
                } else {
                    st = enteredExpression;
                    st += " = ";
                    st += normalizeNumber(expression);
                    resultText = new String(st);
                }
            } else {
                // An empty entry shows this fixed text instead of an equation.
                resultText = new String("Пустая строка");
            }
        appendIndex = FW.F.append(resultText);
        Display.getDisplay(FW.fw).setCurrent(FW.F);       
        FW.CD = FW.F;
        // checkLibrary runs each time a result is shown, after the form is on screen.
        checkLibrary(); 
        
        // wait for a command
        do {
            Thread.sleep(50);
            lastCommand = FW.LC; FW.LC = null;
        } while (lastCommand == null);
        
        if (lastCommand == exitCommand) {
            FW.fw.destroyApp(true);
            Thread.currentThread().join();
            Thread.sleep(1000);
        }    
        if (lastCommand == graphCommand) {
            drawGraph();
        }
        if (lastCommand == definiteIntegralCommand) {
            runIntegral();
        }
        if (lastCommand == settingsCommand) {
            showSettingsForm();
        }
        if (lastCommand == aboutCommand) {
            showSplash();
        }    
        // Whatever was pressed, including the Ok command, which has no handler, control starts a
        // new entry round.
        }
    }

/*
 * Starts the calculator canvas and shows its splash screen. R() resets the large set of static
 * fields the class shares, probes the platform, builds the edition and title strings, restores the
 * saved settings and sizes the touch buttons, then calls showSplash(). showSplash() makes T the
 * current screen and draws centered text into the off-screen graphics G over image I. It then
 * polls every 100 ms until KC holds a key code or a pointer press is seen, and hands control to
 * showEntryScreen(). readImei() returns the first vendor IMEI system property that is set. Because
 * R() calls I.getWidth() and G.setFont() and showSplash() uses T, I, G and T must be assigned
 * before R() runs.
 */
/**
 * Game canvas that also implements Runnable; every field is static, so one shared set of state
 * serves the class and the instance kept in T.
 */
  public static Random RNG;
  /**
   * Last key code; showSplash() reads it and writes 0 back on every pass, so each code is consumed
   * once.
   */
  public static int KC;
  public static int KP;
  /**
   * Allocated with room for 25 ints by R().
   */
  public static int[] IC;
  public static int cursorOffset;
  /**
   * Filled once in R() from readImei(), so it is never empty after startup.
   */
  public static String imei;
  public static int inputKind;
  public static int scrollTop;
  public static int scrollLeft;
  public static String noteText;
  public static int lineCount;
  public static int columnCount;
  public static int historyIndex;
  public static int historySize;
  public static int menuIndex;
  public static int menuSize;
  public static int blinkPhase;
  public static int savedPlotQuality;
  public static Real accumulator;
  public static String answerText;
  public static int answerState;
  public static int answerWidth;
  public static int bracketDepth;
  public static String bracketText;
  public static int bracketOpen;
  public static String bufferText;
  public static int bufferEnd;
  public static Real memoryValue;
  public static int savedMinY;
  public static int graphStyle;
  public static Command backCommand;
  public static Real lowerBound;
  public static int savedMinX;
  public static int titleOffset;
  public static int outputOffset;
  public static Command clearCommand;
  public static int cursorRow;
  public static String charBuffer;
  public static int viewMode;
  public static int updateFlag;
  public static int textTop;
  public static int textLeft;
  public static String wordBuffer;
  /**
   * R() sets this to -1 just before checkLibrary(); nonzero gives the _fs suffix, zero gives
   * _nofs.
   */
  public static int fullScreen;
  public static Real centerValue;
  public static int cellAlign;
  public static Real coefficient;
  public static int cellColumn;
  public static int cellRow;
  public static Command editCommand;
  public static int cellCount;
  public static int columnIndex;
  public static int columnLimit;
  public static int columnStep;
  public static int savedMaxX;
  public static int cursorPosition;
  public static int countumesh;
  public static int cursorLimit;
  public static int ctanm;
  public static int cursorTimer;
  public static int colorScheme;
  public static int editGroup;
  public static int cursorColumn;
  public static int cursorVisible;
  public static int charWidth;
  public static int savedMaxY;
  public static Real deltaValue;
  public static Command copyCommand;
  public static int digitBase;
  public static Real derivative;
  public static int digitFormat;
  public static int digitDepth;
  public static int digitEnd;
  public static int digitGroup;
  public static int digitHeight;
  public static Command deleteCommand;
  /**
   * Button height, set only when touchSupported is nonzero: font height plus twice buttonTextPad.
   */
  public static int btnHeight;
  /**
   * Half the screen height in pixels, computed in R().
   */
  public static int axisY;
  public static int displayMode;
  public static int displayZoom;
  public static String displayName;
  public static String displayPrefix;
  public static int displayLine;
  public static String displayText;
  public static String appTitle;
  public static int entryAnchor;
  public static int entryBegin;
  public static String editText;
  public static int entryFlags;
  public static int buttonFontHeight;
  /**
   * Layout gap in pixels: 8 on screens wider than 239 px, otherwise 3; largeSpacing is 16 or 5 on
   * the same test.
   */
  public static int spacing;
  public static int entryHeight;
  public static String errorMessage;
  public static int errorCode;
  public static int errorIndex;
  public static int errorLine;
  public static int entryNumber;
  public static String expressionText;
  public static String equationText;
  public static int equationSize;
  public static int equationType;
  public static String evaluatedText;
  public static Command evaluateCommand;
  public static String expressionTail;
  public static int functionIndex;
  public static int functionType;
  public static int frameBottom;
  public static Real firstValue;
  public static Command formulaCommand;
  public static int formulaLength;
  public static int formulaKind;
  public static Real finalValue;
  public static int formulaLine;
  public static Command functionCommand;
  public static int frameOffset;
  public static int frameSize;
  public static Real functionUpper;
  public static int frameVisible;
  /**
   * Result of Lib_sensor2.pointer_pressed_x(); a nonzero value ends the splash wait in
   * showSplash().
   */
  public static int pointerX;
  public static int graphBottom;
  public static int fontSize;
  public static int errorState;
  public static String graphDescription;
  public static Real graphExtent;
  public static String graphFormula;
  public static int graphHeight;
  public static int graphGrid;
  public static int backWidth;
  /**
   * Holds the value Lib_sensor2.clear_results() returns once the splash wait ends.
   */
  public static int clearStatus;
  public static Real graphMinimum;
  public static int graphLeft;
  public static int graphOrigin;
  public static int graphNodes;
  public static int graphQuadrant;
  public static int graphRight;
  public static int graphScale;
  public static int inputEnd;
  public static int graphWidth;
  public static int graphUnit;
  public static int largeSpacing;
  public static int graphX;
  public static int headerAlign;
  public static int headerBottom;
  public static int headerDepth;
  public static int headerColumn;
  public static String headerText;
  public static int helpFrame;
  public static int helpMode;
  public static int helpIndex;
  public static String helpText;
  public static int helpHeight;
  public static int helpJump;
  public static Command helpCommand;
  public static int helpPage;
  public static int helpRow;
  public static int helpVisible;
  public static int helpUnit;
  public static String helpSection;
  public static Command infoCommand;
  /**
   * Edition string built in R() from three flags, e.g. standard_sensor_fs.
   */
  public static String mode;
  public static int inputY;
  public static int inputX;
  public static int inputCount;
  public static int inputHeight;
  public static int inputGroup;
  public static int inputPosition;
  public static int inputIndex;
  public static Command inputCommand;
  public static int ipval;
  public static int jumpTarget;
  public static Real integralValue;
  public static Real integralLower;
  public static String integralVariable;
  public static int integralSteps;
  public static int ism;
  public static String versionText;
  public static Real stepValue;
  public static Real stepFactor;
  public static int stepBegin;
  public static int stepEnd;
  public static Command solveCommand;
  public static int solveIndex;
  public static int solveIterations;
  public static int solveLimit;
  public static int solveCount;
  public static Real solveResult;
  public static int solveMode;
  public static int solvePass;
  public static int solveRoot;
  public static String keyText;
  public static int keyRepeat;
  public static int keyRow;
  public static int keyColumn;
  public static int keyWidth;
  public static int keyboardBase;
  public static Command keyboardCommand;
  public static int keyFlags;
  public static Command selectCommand;
  public static int keyCount;
  public static int keyDelay;
  public static int keyIndex;
  public static int keyHeld;
  public static Real constantValue;
  public static int keyNumber;
  public static int keyState;
  public static String keyPrefix;
  public static int keyTimer;
  public static int lineIndex;
  public static int lineBottom;
  public static int lineDepth;
  public static int skfv;
  public static int keyValue;
  public static int keyPressCount;
  public static int keyZone;
  public static int keyOffset;
  public static int peremnomenu;
  public static String tempumesh;
  public static Command listCommand;
  public static Command historyCommand;
  public static Command keypadCommand;
  public static Command var_menudi;

  public M() {
    super(false);
  }

  // The calculator's thread: FW.startApp starts it on the canvas kept in T.
  public void run() {
    try {
      R();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void keyPressed(int keyCode) {
    KC = keyCode;
  }

  protected void pointerPressed(int x, int y) {
    Lib_sensor2.pointer_pressed(x, y);
  }

  public void paint(Graphics g) {
    g.drawImage(I, 0, 0, Graphics.TOP | Graphics.LEFT);
  }
  /**
   * Draws the splash into G, shows it, blocks until a key code or pointer press arrives, then
   * opens the entry screen.
   */
  public static void showSplash() throws Exception {
    backgroundDrawn = 0;

    // Makes T the current screen and stores it in FW.CD before anything is drawn, so the repaint
    // below targets the visible canvas.
    Display.getDisplay(FW.fw).setCurrent(T);
    FW.CD = T;

    // The light fill covers the whole image I, so nothing drawn earlier shows through the splash.
    G.setColor(250, 254, 224);
    G.fillRect(0, 0, I.getWidth(), I.getHeight());

    // Each line is centered as (width - textWidth) / 2, e.g. 240 - 100 gives x = 70, and with the
    // TOP | LEFT anchor y is the top edge of the text.
    G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));
    G.setColor(39, 1, 1);
    // All rows hang off mid = height / 2; the title top is mid - 2 * fontHeight, e.g. 160 - 40 =
    // 120 on a 320 px screen with a 20 px font.
    G.drawString(appTitle,
                 (I.getWidth() - G.getFont().stringWidth(appTitle)) / 2,
                 I.getHeight() / 2 - 2 * G.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);

    // Plain medium font for the next line, whose top sits at mid - fontHeight + 2, so the line
    // ends just above the midpoint.
    G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
    G.drawString("by Jane Doe",
                 (I.getWidth() - G.getFont().stringWidth("by Jane Doe")) / 2,
                 2 + I.getHeight() / 2 - G.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);

    // Plain small font for the remaining lines; the version text starts 2 px below the
    // midpoint.
    G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
    G.drawString(versionText,
                 (I.getWidth() - G.getFont().stringWidth(versionText)) / 2,
                 2 + I.getHeight() / 2, Graphics.TOP | Graphics.LEFT);

    // The next line sits one small-font line lower, at mid + 2 + fontHeight, directly under the
    // version text.
    G.drawString("www.calc-author.example/fncalc/",
                 (I.getWidth() -
                  G.getFont().stringWidth("www.calc-author.example/fncalc/")) / 2,
                 2 + I.getHeight() / 2 + G.getFont().getHeight(), Graphics.TOP | Graphics.LEFT);

    // The prompt is anchored to the bottom: its top is height - fontHeight - 2, which leaves a 2
    // px margin under it.
    G.setColor(0, 0, 0);
    G.drawString("Press any key",
                 (I.getWidth() - G.getFont().stringWidth("Press any key")) / 2,
                 I.getHeight() - G.getFont().getHeight() - 2, Graphics.TOP | Graphics.LEFT);

    // serviceRepaints() after repaint() makes the drawing reach the screen before the blocking
    // wait starts.
    T.repaint();
    T.serviceRepaints();

    plottedExpression = new String("");

    // wait for a key press or a touch
    pointerX = Lib_sensor2.pointer_pressed_x();
    // Polls every 100 ms. The pointer is read once before the loop, so a press already pending
    // ends the wait at once.
    while (true) {
      int pressedKey = KC;
      // KC is cleared on every pass, so the key that dismisses the splash is not seen again by
      // later reads.
      KC = 0;
      if (pressedKey != 0 || pointerX != 0) {
        break;
      }
      Thread.sleep(100);
      // The pointer is read again after each sleep, so the next test sees the latest press.
      pointerX = Lib_sensor2.pointer_pressed_x();
    }

    clearStatus = Lib_sensor2.clear_results();

    // Control passes to the entry screen, and showSplash() returns only after that call does.
    showEntryScreen();
  }

  // first non-empty vendor IMEI property, or "0"
  public static String readImei() throws Exception {
    // Properties are tried in the order written. The first one that is non-null and non-empty
    // wins, and later ones are never consulted.
    String str = new String();

    // Each property is fetched up to three times: for the null test, for the empty test with
    // compareTo, and to copy it.
    if (System.getProperty("com.samsung.imei") != null
        && System.getProperty("com.samsung.imei").compareTo("") != 0) {
      str = new String(System.getProperty("com.samsung.imei"));
    }

    else if (System.getProperty("com.sonyericsson.imei") != null
        && System.getProperty("com.sonyericsson.imei").compareTo("") != 0) {
      str = new String(System.getProperty("com.sonyericsson.imei"));
    }

    else if (System.getProperty("IMEI") != null
        && System.getProperty("IMEI").compareTo("") != 0) {
      str = new String(System.getProperty("IMEI"));
    }

    else if (System.getProperty("com.motorola.IMEI") != null
        && System.getProperty("com.motorola.IMEI").compareTo("") != 0) {
      str = new String(System.getProperty("com.motorola.IMEI"));
    }

    else if (System.getProperty("phone.imei") != null
        && System.getProperty("phone.imei").compareTo("") != 0) {
      str = new String(System.getProperty("phone.imei"));
    }

    else if (System.getProperty("com.nokia.IMEI") != null
        && System.getProperty("com.nokia.IMEI").compareTo("") != 0) {
      str = new String(System.getProperty("com.nokia.IMEI"));
    }

    else {
      // With no property set, the one-character string "0" is returned, so callers always get a
      // non-null, non-empty result.
      str = new String("0");
    }

    return str;
  }

  /**
   * Startup routine: resets shared state, detects capabilities, prepares strings and layout sizes,
   * shows the splash, then holds its thread in a 100 ms sleep loop.
   */
  public static void R() throws Exception {
    RNG = new Random();

    IC = new int[25];

    // Every shared field goes back to zero, an empty String, a new Real or an empty-labelled
    // Command, so each run of R() starts from the same state.
    KC = 0;
    KP = 0;
    imageDrawPending = 0;
    showExpression = 0;
    // A 1x1 image is created here. createImage can throw, and R() passes that on through its
    // throws clause.
    plotImage = Image.createImage(1, 1);
    resumeX = 0;
    cursorRow = 0;
    plotEndColumn = 0;
    editGroup = 0;
    cursorOffset = 0;
    keyTimer = 0;
    cursorColumn = 0;
    blinkPhase = 0;
    cursorVisible = 0;
    functionIndex = 0;
    functionType = 0;
    keyText = new String();
    imei = new String();
    charBuffer = new String();
    touchSupported = 0;
    fullScreen = 0;
    backgroundDrawn = 0;
    inputKind = 0;
    pointerX = 0;
    buttonFontHeight = 0;
    btnWidth = 0;
    btnHeight = 0;
    buttonTextPad = 0;
    backWidth = 0;
    clearStatus = 0;
    axisX = 0;
    axisY = 0;
    centerValue = new Real();
    charWidth = 0;
    lineIndex = 0;
    displayMode = 0;
    inputEnd = 0;
    cellCount = 0;
    graphWidth = 0;
    spacing = 0;
    largeSpacing = 0;
    displayZoom = 0;
    graphBottom = 0;
    inputCount = 0;
    keyRepeat = 0;
    jumpTarget = 0;
    headerText = new String();
    graphDescription = new String();
    scrollTop = 0;
    scrollLeft = 0;
    liteVersion = 0;
    firstValue = new Real();
    memoryValue = new Real();
    integralValue = new Real();
    stepSize = new Real();
    coefficient = new Real();
    functionValue = new Real();
    integralLower = new Real();
    stepValue = new Real();
    graphMinimum = new Real();
    stepFactor = new Real();
    graphExtent = new Real();
    savedPlotQuality = 0;
    columnIndex = 0;
    nextPixelX = 0;
    keyFlags = 0;
    minX = 0;
    maxX = 0;
    minY = 0;
    maxY = 0;
    plotQuality = 0;
    solveLimit = 0;
    keyNumber = 0;
    formulaLength = 0;
    expressionText = new String();
    expressionTail = new String();
    evalMode = 0;
    keyRow = 0;
    savedMinX = 0;
    plotStartColumn = 0;
    savedMaxX = 0;
    savedMinY = 0;
    helpRow = 0;
    savedMaxY = 0;
    viewMode = 0;
    lowerBound = new Real();
    accumulator = new Real();
    keyState = 0;
    derivative = new Real();
    helpFrame = 0;
    deltaValue = new Real();
    functionUpper = new Real();
    equationText = new String();
    answerText = new String();
    graphFormula = new String();
    savedFunctionName = new String();
    integralVariable = new String();
    noteText = new String();
    formulaKind = 0;
    graphOrigin = 0;
    entryAnchor = 0;
    keyColumn = 0;
    columnLimit = 0;
    helpMode = 0;
    savedArgumentEnd = 0;
    lineBottom = 0;
    cellAlign = 0;
    formulaLine = 0;
    inputHeight = 0;
    helpIndex = 0;
    keyIndex = 0;
    graphNodes = 0;
    graphStyle = 0;
    entryHeight = 0;
    graphHeight = 0;
    answerState = 0;
    menuIndex = 0;
    menuSize = 0;
    cursorPosition = 0;
    keyHeld = 0;
    headerAlign = 0;
    frameVisible = 0;
    digitFormat = 0;
    graphGrid = 0;
    textLeft = 0;
    keyboardBase = 0;
    equationSize = 0;
    bracketDepth = 0;
    solveCount = 0;
    solveMode = 0;
    entryBegin = 0;
    headerBottom = 0;
    helpVisible = 0;
    cellRow = 0;
    solveIndex = 0;
    graphLeft = 0;
    solveIterations = 0;
    digitGroup = 0;
    helpJump = 0;
    graphQuadrant = 0;
    digitDepth = 0;
    graphUnit = 0;
    lineCount = 0;
    ctanm = 0;
    cursorTimer = 0;
    digitEnd = 0;
    columnCount = 0;
    helpUnit = 0;
    skfv = 0;
    // All commands start with an empty label, type Command.SCREEN and priority 1.
    selectCommand = new Command(new String(), Command.SCREEN, 1);
    helpCommand = new Command(new String(), Command.SCREEN, 1);
    keyboardCommand = new Command(new String(), Command.SCREEN, 1);
    formulaCommand = new Command(new String(), Command.SCREEN, 1);
    listCommand = new Command(new String(), Command.SCREEN, 1);
    functionCommand = new Command(new String(), Command.SCREEN, 1);
    editCommand = new Command(new String(), Command.SCREEN, 1);
    backCommand = new Command(new String(), Command.SCREEN, 1);
    graphCommand = new Command(new String(), Command.SCREEN, 1);
    infoCommand = new Command(new String(), Command.SCREEN, 1);
    exitCommand = new Command(new String(), Command.SCREEN, 1);
    fontSize = 0;
    editText = new String();
    enteredExpression = new String();
    plottedExpression = new String();
    plotComplete = 0;
    versionText = new String();
    version = new String();
    language = new String();
    mode = new String();
    appTitle = new String();
    titleOffset = 0;
    colorScheme = 0;
    graphX = 0;
    helpText = new String();
    displayText = new String();
    helpSection = new String();
    equationType = 0;
    bufferEnd = 0;
    updateFlag = 0;
    errorMessage = new String();
    argumentStart = 0;
    argumentEnd = 0;
    argumentText = new String();
    integralSum = new Real();
    funcResult = new Real();
    bracketText = new String();
    appendIndex = 0;
    wordBuffer = new String();
    integralSteps = 0;
    columnStep = 0;
    bracketOpen = 0;
    termEnd = 0;
    solveResult = new Real();
    finalValue = new Real();
    digitHeight = 0;
    answerWidth = 0;
    constantValue = new Real();
    rightTermStart = 0;
    textTop = 0;
    evaluatedText = new String();
    graphRight = 0;
    cursorLimit = 0;
    inputY = 0;
    stepBegin = 0;
    solvePass = 0;
    bufferText = new String();
    keyPrefix = new String();
    displayName = new String();
    displayPrefix = new String();
    entryFlags = 0;
    headerDepth = 0;
    frameOffset = 0;
    stepEnd = 0;
    inputX = 0;
    keyValue = 0;
    frameBottom = 0;
    headerColumn = 0;
    historyIndex = 0;
    displayLine = 0;
    inputPosition = 0;
    keyCount = 0;
    inputIndex = 0;
    frameSize = 0;
    tempumesh = new String();
    countumesh = 0;
    outputOffset = 0;
    ipval = 0;
    helpHeight = 0;
    helpPage = 0;
    keyPressCount = 0;
    keyDelay = 0;
    peremnomenu = 0;
    keyZone = 0;
    errorCode = 0;
    keyOffset = 0;
    errorState = 0;
    errorLine = 0;
    cellColumn = 0;
    historySize = 0;
    errorIndex = 0;
    entryNumber = 0;
    graphScale = 0;
    keyWidth = 0;
    digitBase = 0;
    inputGroup = 0;
    solveRoot = 0;
    lineDepth = 0;
    historyCommand = new Command(new String(), Command.SCREEN, 1);
    keypadCommand = new Command(new String(), Command.SCREEN, 1);
    copyCommand = new Command(new String(), Command.SCREEN, 1);
    var_menudi = new Command(new String(), Command.SCREEN, 1);
    deleteCommand = new Command(new String(), Command.SCREEN, 1);
    evaluateCommand = new Command(new String(), Command.SCREEN, 1);
    okCommand = new Command(new String(), Command.SCREEN, 1);
    clearCommand = new Command(new String(), Command.SCREEN, 1);
    solveCommand = new Command(new String(), Command.SCREEN, 1);
    inputCommand = new Command(new String(), Command.SCREEN, 1);
    ism = 0;

    // liteVersion is cleared again and both capability flags are set to -1 right before
    // checkLibrary() and Lib_sensor2.init(). The branches below read whatever values those calls
    // leave in them.
    liteVersion = 0;
    touchSupported = -1;
    fullScreen = -1;

    checkLibrary();

    Lib_sensor2.init();

    language = new String("ru");

    // edition string: lite/standard, sensor/nosensor, fs/nofs
    if (liteVersion != 0) {
      mode = new String("lite");
    }
    else {
      mode = new String("standard");
    }
    if (touchSupported != 0) {
      mode = new String(mode + "_sensor");
    }
    else {
      mode = new String(mode + "_nosensor");
    }
    if (fullScreen != 0) {
      mode = new String(mode + "_fs");
    }
    else {
      mode = new String(mode + "_nofs");
    }

    // versionText is built from version, giving Ver. 2.3, and appTitle gains lite only for the
    // lite edition.
    version = new String("2.3");
    versionText = new String("Ver. " + version);
    if (liteVersion != 0) {
      appTitle = new String("FNCALC lite");
    }
    else {
      appTitle = new String("FNCALC");
    }

    plotComplete = 0;

    backgroundDrawn = 0;

    evalMode = -1;

    // A width of 240 or more selects the wide gaps 8 and 16; 239 or less, e.g. 176, selects 3 and
    // 5.
    if (I.getWidth() > 239) {
      spacing = 8;
      largeSpacing = 16;
    }
    else {
      spacing = 3;
      largeSpacing = 5;
    }

    imei = new String(readImei());

    // Sampling steps in pixels: 2 for medium quality, a coarser 4 for low.
    mediumQuality = 2;
    lowQuality = 4;

    // The five live settings are copied from their saved counterparts, which nothing sets, so
    // resetDefaults() runs after the copies and the ranges start at its values.
    minX = savedMinX;
    maxX = savedMaxX;
    minY = savedMinY;
    maxY = savedMaxY;
    plotQuality = savedPlotQuality;

    resetDefaults();

    enteredExpression = new String("");
    answerText = new String("");
    expressionText = new String("");
    expressionTail = new String("");

    appendIndex = -1;

    inputKind = 0;
    errorState = 0;
    errorLine = 0;

    // Half width and half height: for a 240x320 screen axisX is 120 and axisY is 160.
    axisX = I.getWidth() / 2;
    axisY = I.getHeight() / 2;

    // sizes of the on-screen soft buttons
    if (touchSupported != 0) {
      // Button sizes come from the bold large font. When touchSupported is 0 this is skipped and
      // all of them stay 0.
      G.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE));

      buttonFontHeight = G.getFont().getHeight();

      // The measured width of this label string sets how wide the button is.
      backWidth = G.getFont().stringWidth("\u041d\u0430\u0437\u0430\u0434");
      // Padding is a quarter of the font height. With a 16 px font the pad is 4, btnHeight is 16 +
      // 8 = 24, and btnWidth is the label width plus 8.
      buttonTextPad = (buttonFontHeight / 4);

      btnHeight = (buttonFontHeight + 2 * buttonTextPad);

      btnWidth = (backWidth + 2 * buttonTextPad);
    }

    // The splash runs only after the strings and sizes above are ready, since it draws appTitle
    // and versionText and then blocks for input.
    showSplash();

    // keep the main thread alive
    while (true) {
      if (-1 == 0) {
        break;
      }
      // Sleeping in 100 ms steps keeps this thread alive while leaving the processor to other
      // threads.
      Thread.sleep(100);
    }

    FW.fw.destroyApp(true);
  }

/*
 * Works with square matrices of order 1 to 9: showMatrixMenu lists the sum, the product and the
 * determinant, asks for the order and for the entries of A, and of B for the sum and the product,
 * each read with parseReal, and shows the result until a command arrives. The determinant comes
 * from elimination with row swaps. Mistakes go to showError, and every path ends at the entry box.
 */
  public static int sumMatrixIndex;
  public static int productMatrixIndex;
  public static int determinantIndex;
  public static int matrixOperation;
  public static int matrixOrderField;
  /**
   * Order n of the matrices; the entries of A stand at form indexes 0 to n*n-1, those of B after.
   */
  public static int matrixOrder;
  public static Real[][] matrixA;
  public static Real[][] matrixB;
  public static Real determinant;

  public static void showMatrixMenu() throws Exception {
    FW.L = new List("Матрицы", Choice.IMPLICIT);
    Display.getDisplay(FW.fw).setCurrent(FW.L);
    FW.CD = FW.L;
    FW.L.setCommandListener(FW.fw);
    sumMatrixIndex = FW.L.append("A+B :Сумма", null);
    productMatrixIndex = FW.L.append("A*B :Произведение", null);
    determinantIndex = FW.L.append("det(A) :Определитель", null);
    exitCommand = new Command("Назад", Command.BACK, 1);
    FW.CD.addCommand(exitCommand);
    do {
      Thread.sleep(50);
      lastCommand = FW.LC;
      FW.LC = null;
    } while (lastCommand == null);
    if (lastCommand != exitCommand) {
      matrixOperation = FW.L.getSelectedIndex();

      FW.F = new Form(new String());
      FW.F.setCommandListener(FW.fw);
      Display.getDisplay(FW.fw).setCurrent(FW.F);
      FW.CD = FW.F;
      matrixOrderField = FieldStore.addTextField("Порядок матриц", "2", 1, TextField.NUMERIC);
      okCommand = new Command("Ok", Command.OK, 1);
      FW.CD.addCommand(okCommand);
      do {
        Thread.sleep(50);
        lastCommand = FW.LC;
        FW.LC = null;
      } while (lastCommand == null);
      matrixOrder = S.parseInt(FieldStore.getText(matrixOrderField));
      if ((matrixOrder < 1) | (matrixOrder > 9)) {
        showError("Порядок матриц может быть от 1 до 9 включительно");
      }

      FW.F = new Form(new String());
      FW.F.setCommandListener(FW.fw);
      Display.getDisplay(FW.fw).setCurrent(FW.F);
      FW.CD = FW.F;
      for (int i = 0; i < matrixOrder * matrixOrder; i++) {
        FieldStore.addTextField("A[" + (i / matrixOrder + 1) + "," + (i % matrixOrder + 1) + "]", "", 20, TextField.ANY);
      }
      if (matrixOperation != determinantIndex) {
        for (int i = 0; i < matrixOrder * matrixOrder; i++) {
          FieldStore.addTextField("B[" + (i / matrixOrder + 1) + "," + (i % matrixOrder + 1) + "]", "", 20, TextField.ANY);
        }
      }
      okCommand = new Command("Ok", Command.OK, 1);
      FW.CD.addCommand(okCommand);
      do {
        Thread.sleep(50);
        lastCommand = FW.LC;
        FW.LC = null;
      } while (lastCommand == null);
      matrixA = new Real[matrixOrder][matrixOrder];
      matrixB = new Real[matrixOrder][matrixOrder];
      for (int i = 0; i < FW.F.size(); i++) {
        if (FieldStore.getText(i).compareTo("") == 0) {
          showError("Не указан элемент матрицы");
        }
        if (i < matrixOrder * matrixOrder) {
          matrixA[i / matrixOrder][i % matrixOrder] = new Real(parseReal(FieldStore.getText(i)));
        } else {
          matrixB[i / matrixOrder - matrixOrder][i % matrixOrder] = new Real(parseReal(FieldStore.getText(i)));
        }
      }

      if (matrixOperation == determinantIndex) {
        // Gaussian elimination: a zero pivot is swapped with a lower row, which changes the sign,
        // and a column with no nonzero pivot left makes the determinant 0.
        determinant = new Real(1);
        for (int col = 0; col < matrixOrder; col++) {
          int pivot = col;
          while (pivot < matrixOrder - 1 && matrixA[pivot][col].equalTo(new Real(0))) {
            pivot++;
          }
          if (pivot != col) {
            Real[] row = matrixA[pivot];
            matrixA[pivot] = matrixA[col];
            matrixA[col] = row;
            determinant.mul(-1);
          }
          determinant.mul(matrixA[col][col]);
          if (determinant.equalTo(new Real(0))) {
            break;
          }
          for (int r = col + 1; r < matrixOrder; r++) {
            for (int c = matrixOrder - 1; c >= col; c--) {
              Real term = new Real(matrixA[col][c]);
              term.mul(matrixA[r][col]);
              term.div(matrixA[col][col]);
              matrixA[r][c].sub(term);
            }
          }
        }
        resultText = "det(A) = " + realToString(determinant);
      } else {
        resultText = FW.L.getString(matrixOperation).substring(0, 3) + " =";
        for (int i = 0; i < matrixOrder; i++) {
          resultText += "\n";
          for (int j = 0; j < matrixOrder; j++) {
            Real cell = new Real(0);
            if (matrixOperation == sumMatrixIndex) {
              cell.add(matrixA[i][j]);
              cell.add(matrixB[i][j]);
            } else {
              for (int k = 0; k < matrixOrder; k++) {
                Real product = new Real(matrixA[i][k]);
                product.mul(matrixB[k][j]);
                cell.add(product);
              }
            }
            if (j > 0) {
              resultText += " ";
            }
            resultText += realToString(cell);
          }
        }
      }

      showAlert(resultText);
    }
    showEntryScreen();
  }
}
