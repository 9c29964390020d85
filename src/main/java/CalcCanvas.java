/*
 * Static helpers for a calculator's form screens and number handling: each screen method builds a
 * new Form, makes it current and polls AppHost.pendingCommand every 50 ms until a command arrives.
 * Expression state (expression, subExpression, token and the position and parenthesis counters)
 * lives in shared static fields, so promptExpression saves and restores it around a nested
 * evaluateParentheses run. Flags use -1 for true and 0 for false and are combined with bitwise |
 * and &, so both sides are always evaluated. The string helpers rewrite text with indexOf loops,
 * and parseReal and normalizeNumber convert text through Real.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All state is static, so every screen and evaluation shares one set of fields and the methods are
 * not reentrant except where promptExpression saves and restores them.
 */
public class CalcCanvas extends GameCanvas implements Runnable {
		public static String savedSubExpression;
		public static String xText;
		public static int closeParen;
		public static Real accumReal;
		public static int openParen;
		public static String action;
		public static int matchIndex;
		public static int parenDepth;
		public static int appendIndex;
		public static int scanPos;
		/**
		 * Together with muteErrorsInner, silences showError only when both are -1.
		 */
		public static int muteErrorsOuter;
		public static int savedCloseParen;
		public static int tokenStart;
		public static int derivativeOrder;
		public static int djgiclose;
		/**
		 * When -1, checkLibrary is skipped and normalizeNumber may shorten whole numbers to
		 * integer text.
		 */
		public static int liteMode;
		public static String token;
		public static int savedTokenEnd;
		public static String expression;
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
		public static int mode;
		public static int tokenEnd;
		public static int savedParenDepth;
		public static String subExpression;
		public static Command exitCommand;
		public static int miscValue;
		public static String savedExpression;
		public static int xFieldIndex;
		public static int savedOpenParen;
		public static Command lastCommand;
		public static Command okCommand;
		public static int orderFieldIndex;
		public static String var_povdt;
		public static int povdigiclose;
		
		public static void askDerivativeOrder() throws Exception
		{
			AppHost.form = new Form (new String());
			AppHost.form.setCommandListener (AppHost.midlet);
			Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
			AppHost.currentDisplayable = AppHost.form;
			okCommand = new Command ("Ok", Command.OK, 1);
			// Numeric field of at most one character prefilled with 1, so only 0 to 9 can be
			// typed.
			orderFieldIndex = FieldStore.addTextField ("Порядок производной по X",""+'1', 1, TextField.NUMERIC);
			AppHost.currentDisplayable.addCommand (okCommand);
			action = new String ("derivative");
			// Any command ends the wait, and only Ok was added.
			do
			{
			   Thread.sleep (50);
			   lastCommand = AppHost.pendingCommand;
			   AppHost.pendingCommand = null;
			}
			while (lastCommand == null);
			derivativeOrder = NumberParser.parseInt (FieldStore.getText (orderFieldIndex));
			// Out-of-range input such as 0 is replaced by 1 after the alert, so later code sees 1
			// to 9.
			if ((derivativeOrder < 1) | (derivativeOrder > 9))
			{
				showAlert ("Порядок производной может быть от 1 до 9 включительно. " +
						"Будет запрошена производная первого порядка");
				derivativeOrder = 1;
			}
			runStartup ();
		}
		// shows the error and waits for Ok or Exit, unless both mute flags are set
		public static void showError (String s)
		throws Exception
		{
			// Shows the screen unless both flags are -1; for example inner 0 and outer -1 still
			// show it.
			if ((muteErrorsInner != -1) | (muteErrorsOuter != -1))
			{
				mode = -1;
				AppHost.form = new Form (new String());
				AppHost.form.setCommandListener (AppHost.midlet);
				Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
				AppHost.currentDisplayable = AppHost.form;
				okCommand = new Command ("Ok", Command.OK, 1);
				exitCommand = new Command ("Выход", Command.EXIT, 2);
				AppHost.currentDisplayable.addCommand (okCommand);
				AppHost.currentDisplayable.addCommand (exitCommand);
				appendIndex = AppHost.form.append ("Ошибка:" + s);
				Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
				AppHost.currentDisplayable = AppHost.form;
				do
				{
				   Thread.sleep (50);
				   lastCommand = AppHost.pendingCommand;
				   AppHost.pendingCommand = null;
				}
				while (lastCommand == null);
				// After destroyApp, joining the current thread waits on itself, so it blocks
				// indefinitely and the call never returns to showEntryScreen.
				if (lastCommand == exitCommand)
				{
					AppHost.midlet.destroyApp (true);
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
			AppHost.form = new Form (new String());
			AppHost.form.setCommandListener (AppHost.midlet);
			Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
			AppHost.currentDisplayable = AppHost.form;
			appendIndex = AppHost.form.append ("Подождите...");
			Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
			AppHost.currentDisplayable = AppHost.form;
		} 
		 // checks that the Real library gives the expected results on this phone
		public static void checkLibrary()
		throws Exception
		{
			if (liteMode != -1)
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
				Real r3s = new Real (r3);
				r2 = new Real (r1);
				// 3.5 to the 7th is 6433.9296875, whose first six characters are 6433.9.
				r2.pow(r3s);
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
					AppHost.form = new Form (new String());
					AppHost.form.setCommandListener (AppHost.midlet);
					Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
					AppHost.currentDisplayable = AppHost.form;
					exitCommand = new Command ("Выход", Command.EXIT, 2);
					AppHost.currentDisplayable.addCommand (exitCommand);
					appendIndex = AppHost.form.append ("Эта версия Fncalc несовместима с вашим телефоном."
							+ "Пожалуйста,посетите сайт www.calc-download.example/app/ и установите версию "
							+ "Fncalc LITE на телефон");
					Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
					AppHost.currentDisplayable = AppHost.form;
					do
					{
					   Thread.sleep (50);
					   lastCommand = AppHost.pendingCommand;
					   AppHost.pendingCommand = null;
					}
					while (lastCommand == null);
					if (lastCommand == exitCommand)
					{
						AppHost.midlet.destroyApp (true);
						Thread.currentThread().join();
					    Thread.sleep (1000);
					}
				}
			}
		}
		public static String realToString (Real r)
		throws Exception
		{
			String s = new String ();
			String rs = r.toString();
			// Concatenating with an empty string keeps the text unchanged and returns a new
			// String.
			s = new String (s+rs);
			return new String (s);
		}
		// asks for the value of X and evaluates it as an expression
		public static String promptExpression()
		throws Exception
		{
			String s = new String ();
			
			AppHost.form = new Form (new String());
			AppHost.form.setCommandListener (AppHost.midlet);
			Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
			AppHost.currentDisplayable = AppHost.form;
			// Prefills the field with the previous X text, so the last entry is offered again.
			xFieldIndex = FieldStore.addTextField ("Введите значение X",xText, 20, TextField.ANY);
			okCommand = new Command ("Ok", Command.OK, 1);
			exitCommand = new Command ("Отмена", Command.EXIT, 2);
			AppHost.currentDisplayable.addCommand (okCommand);
			AppHost.currentDisplayable.addCommand (exitCommand);
			Display.getDisplay (AppHost.midlet).setCurrent (AppHost.form);
			AppHost.currentDisplayable = AppHost.form;
			do
			{
			   Thread.sleep (50);
			   lastCommand = AppHost.pendingCommand;
			   AppHost.pendingCommand = null;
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
				savedParenDepth = parenDepth;
				povdigiclose = djgiclose;
				var_povdt = new String (token);
				savedExpression = new String (expression);
				savedSubExpression = new String (subExpression);
				// evaluate parentheses
				expression = new String (xText);
				mode = 0;
				// evaluateParentheses works on the shared expression field and leaves its result
				// there, which is why every field it may touch was copied first.
				evaluateParentheses ();
				mode = -1;
				evalResult = new String (expression);
				
				//--- restore values
				scanPos = savedScanPos;
				tokenStart = savedTokenStart;
				tokenEnd = savedTokenEnd;
				openParen = savedOpenParen;
				closeParen = savedCloseParen;
				parenDepth = savedParenDepth;
				djgiclose = povdigiclose;
				token = new String (var_povdt);
				expression = new String (savedExpression);
				subExpression = new String (savedSubExpression);
				s = new String (evalResult);
			}
			else
				showEntryScreen ();
			return s;
		}
		/**
		 * (char)43 is '+', so "3--2" becomes "3+2", a leading "--" is removed ("--5" becomes "5")
		 * and a trailing one is dropped; "5---2" becomes "5+-2".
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
				    s = (s.substring (0, matchIndex)+String.valueOf ((char)43))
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
			   // The cut value is kept in the shared accumReal field.
			   accumReal = new Real (s.substring (0,16), 10);
			   Real fraction = new Real (accumReal);
			   fraction.frac ();
			   int isWhole = fraction.equalTo (new Real(0)) ? -1 : 0;
			   Real whole = new Real (accumReal);
			   whole.trunc ();
			   // For "12345678901234567890" the first 16 digits have no fraction and a nonzero
			   // whole part, so the error is shown and the default-constructed Real is returned.
			   if ((isWhole & (whole.toInteger() == 0 ? 0 : -1)) != 0)
				   showError ("Вы превысили численный барьер, до которого может работать fncalc");
			   else
			      r = new Real (accumReal);
			}
			return r;
		}

		public static String normalizeNumber (String s)
		throws Exception
		{
			String result = new String ();
			// ~(-1) is 0, so only when liteMode is -1 can the number be rewritten.
			int notLite = ~liteMode;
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
					// A whole value like "4.0" becomes "4" through toInteger.
					result = new String (new StringBuffer().append (r.toInteger ()).toString());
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
		
		public static int isNotConstant (String s)
		throws Exception
		{
			int result = 0;
			// Returns -1 only when s is exactly "x", "pi" or "e", and 0 for any other text.
			if ((s.compareTo (String.valueOf ('x')) == 0)
			    | (s.compareTo ("pi") ==0)
			    | (s.compareTo (String.valueOf ('e'))==0))
			    result = -1;

			return result;
		}
}
