/*
 * Holds the calculator's screen flows as static methods that share state through static fields:
 * runIntegral reads two limits and a division count, steps x from the lower limit to the upper
 * one, and adds trapezoids of f into integralSum before showing a menu of follow-up actions, while
 * checkForUpdates sends a cookie-tagged GET request and compares the returned version with its
 * own. Both flows show a form, then poll FW.LC every 50 or 100 ms, clearing it so each command is
 * taken once, and end by returning to the entry screen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable {

	static public String imei;
	static public int updateChecked;
	static public int appendIndex;
	/**
	 * Signed step: its sign always makes x move from the lower limit towards the upper one.
	 */
	static public Real stepSize;
	static public Command definiteIntegralCommand;
	static public int upperLimitField;
	static public String currentExpression;
	static public String lowerLimitText;
	static public String upperLimitText;
	static public int requestStatus;
	/**
	 * Current integration point, first set to the parsed lower limit and then moved by stepSize.
	 */
	static public Real currentX;
	static public Command graphCommand;
	static public int divisions;
	static public Command cancelCommand;
	static public Command aboutCommand;
	/**
	 * Input to calculate(); each call's result is then read from functionValue.
	 */
	static public Real argumentX;
	static public String resultText;
	static public Real previousValue;
	static public String language;
	static public int lowerLimitField;
	static public int evalMode;
	static public Command exitCommand;
	static public Command improperIntegralCommand;
	static public String mode;
	static public Command derivativeCommand;
	static public int extraFlag;
	static public Real upperLimit;
	static public String functionText;
	/**
	 * Running trapezoid total; it comes out negative when the lower limit is above the upper one.
	 */
	static public Real integralSum;
	static public Real functionValue;
	static public int divisionsField;
	static public Command lastCommand;
	static public Command okCommand;
	static public String version;
	static public Command settingsCommand;

	public static void runIntegral() throws Exception {
		if (functionText.compareTo("") == 0) showError("Пустая строка");

		FW.F = new Form(new String());
		FW.F.setCommandListener(FW.fw);
		Display.getDisplay(FW.fw).setCurrent(FW.F);
		FW.CD = FW.F;
		lowerLimitField = FS.Lj("Нижний предел", lowerLimitText, 20, TextField.ANY);
		upperLimitField = FS.Lj("Верхний предел", upperLimitText, 20, TextField.ANY);
		divisionsField = FS.Lj("Число разбиений", "200", 20, TextField.NUMERIC);

		definiteIntegralCommand = new Command("OK", Command.EXIT, 1);
		cancelCommand = new Command("Отмена", Command.OK, 2);
		FW.CD.addCommand(definiteIntegralCommand);
		FW.CD.addCommand(cancelCommand);
		Display.getDisplay(FW.fw).setCurrent(FW.F);
		FW.CD = FW.F;

		// wait until the user picks a command
		do {
			Thread.sleep(50);
			Command command = FW.LC;
			FW.LC = null;
			lastCommand = command;
		} while (lastCommand == null);

		if (lastCommand == definiteIntegralCommand) {

			if (FS.ja(lowerLimitField).compareTo("") == 0) showError("Не указан нижний предел");
			if (FS.ja(upperLimitField).compareTo("") == 0) showError("Не указан верхний предел");
			// Only the texts are compared, so "1" and "1.0" pass this check even though they are
			// the same number.
			if (FS.ja(lowerLimitField).compareTo(FS.ja(upperLimitField)) == 0) showError("Верхний предел не должен совпадать с нижним");
			if (FS.ja(divisionsField).compareTo("") == 0) showError("Не указано число разбиений");
			if (FS.ja(divisionsField).compareTo(String.valueOf('0')) == 0) showError("Число разбиений должно быть больше нуля");

			lowerLimitText = new String(FS.ja(lowerLimitField)).toLowerCase();
			upperLimitText = new String(FS.ja(upperLimitField)).toLowerCase();
			// Taken from the division-count field; it divides the width, so a count of zero is
			// checked above.
			divisions = S.parseInt(FS.ja(divisionsField));

			showWaitMessage();

			evalMode = 0;
			currentExpression = new String(lowerLimitText);
			evaluateParentheses();
			// Both limit texts are evaluated as expressions, so a limit may be written as a
			// formula and not just a number.
			currentX = new Real(parseReal(currentExpression));
			currentExpression = new String(upperLimitText);
			evaluateParentheses();
			evalMode = -1;
			upperLimit = new Real(parseReal(currentExpression));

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
			argumentX = new Real(currentX);
			calculate();
			// f at the lower limit becomes the left height of the first trapezoid.
			previousValue = new Real(functionValue);
			currentExpression = new String(functionText);

			// trapezoid rule: sum += step * (f(x - step) + f(x)) / 2
			if (currentX.lessThan(upperLimit)) {
				// The check comes before each step, so the last point can land past upperLimit
				// when the width is not an exact multiple of the step.
				while (currentX.lessThan(upperLimit)) {
					Real next = new Real(currentX);
					next.add(new Real(stepSize));
					currentX = new Real(next);
					argumentX = new Real(currentX);
					calculate();
					Real heights = new Real(previousValue);
					heights.add(new Real(functionValue));
					Real trapezoid = new Real(stepSize);
					// With a negative step each area adds as negative, so integrating from high to
					// low flips the sign of the result.
					trapezoid.mul(heights);
					trapezoid.div(new Real(2));
					Real sum = new Real(integralSum);
					sum.add(trapezoid);
					integralSum = new Real(sum);
					previousValue = new Real(functionValue);
				}
			} else {
				// Same summation for a lower limit above the upper one, with the step already
				// negative.
				while (currentX.greaterThan(upperLimit)) {
					Real next = new Real(currentX);
					next.add(new Real(stepSize));
					currentX = new Real(next);
					argumentX = new Real(currentX);
					calculate();
					Real heights = new Real(previousValue);
					heights.add(new Real(functionValue));
					Real trapezoid = new Real(stepSize);
					trapezoid.mul(heights);
					trapezoid.div(new Real(2));
					Real sum = new Real(integralSum);
					sum.add(trapezoid);
					integralSum = new Real(sum);
					previousValue = new Real(functionValue);
				}
			}

			FW.F = new Form(new String());
			FW.F.setCommandListener(FW.fw);
			Display.getDisplay(FW.fw).setCurrent(FW.F);
			FW.CD = FW.F;

			okCommand = new Command("Ok", Command.EXIT, 1);
			graphCommand = new Command("График", Command.SCREEN, 2);
			definiteIntegralCommand = new Command("Опр. интеграл", Command.SCREEN, 3);
			improperIntegralCommand = new Command("Неопр. интеграл", Command.SCREEN, 4);
			derivativeCommand = new Command("Производная", Command.SCREEN, 5);
			settingsCommand = new Command("Настройки", Command.SCREEN, 6);
			aboutCommand = new Command("О fncalc", Command.SCREEN, 7);
			exitCommand = new Command("Выход", Command.SCREEN, 8);
			FW.CD.addCommand(okCommand);
			FW.CD.addCommand(graphCommand);
			FW.CD.addCommand(definiteIntegralCommand);
			FW.CD.addCommand(improperIntegralCommand);
			FW.CD.addCommand(derivativeCommand);
			FW.CD.addCommand(settingsCommand);
			FW.CD.addCommand(aboutCommand);
			FW.CD.addCommand(exitCommand);

			// The result text repeats the inputs, so the answer can be read alongside the limits
			// and function it was computed for.
			resultText = "Нижний предел: " + lowerLimitText
					+ " . Верхний предел: " + upperLimitText
					+ " . Число разбиений: " + divisions
					+ " . Интеграл от: " + functionText
					+ " равен " + formatNumber("" + integralSum.toString());
			appendIndex = FW.F.append(resultText);
			Display.getDisplay(FW.fw).setCurrent(FW.F);
			FW.CD = FW.F;
			checkLibrary();

			do {
				Thread.sleep(50);
				Command command = FW.LC;
				FW.LC = null;
				lastCommand = command;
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
			if (lastCommand == improperIntegralCommand) startIntegral();
			if (lastCommand == derivativeCommand) startDerivative();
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
		String separator = String.valueOf(';');
		String platform = System.getProperty("microedition.platform");
		if (platform == null) {
			platform = new String();
		}
		// The platform string may hold ';', so each one becomes "-!-" to keep the cookie's field
		// boundaries.
		String platformText = replaceText(separator, "-!-", platform);
		Lib_proweb.q_property("Cookie", cookie + platformText);
		requestStatus = Lib_proweb.q_request("http://fncalc.example/talk/", "GET", "", "auto");
		resultText = new String(Lib_proweb.get_stream());
		// read until the end marker arrives; any command cancels
		while (resultText.indexOf("!!fnend") == -1) {
			resultText = new String(Lib_proweb.get_stream());
			Thread.sleep(100);
			Command command = FW.LC;
			FW.LC = null;
			lastCommand = command;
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
				showMessage("Ваша версия Fncalc устарела. Последняя версия - " + Lib_parse.get(1)
						+ ". У Вас версия - " + version
						+ ". Пожалуйста, зайдите на сайт www.fncalc.example/ и установите последнюю версию.");
			} else {
				showMessage("Ваша версия Fncalc является самой последней. У Вас версия - " + version
						+ ". Информацию о программе и обновлениях можно найти на сайте www.fncalc.example/");
			}
			// Set only when the reply had a known status; any other status leaves it unchanged.
			updateChecked = -1;
			if (Lib_parse.get(0).compareTo("message") == 0) {
				showMessage(Lib_parse.get(3));
			}
		}
		showEntryScreen();
	}
}
