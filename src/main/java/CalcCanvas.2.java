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
import javax.microedition.lcdui.game.GameCanvas;

/**
 * All evaluation state lives in static fields, so one call to evaluateFunction must finish before
 * the next one starts or they overwrite each other's arguments and result.
 */
public class CalcCanvas extends GameCanvas implements Runnable {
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
	 * Single operand for every name that is not kron or log, parsed from the whole argument text.
	 */
	public static Real argument;
	public static int altMode;
	/**
	 * Text of the value for x; an empty string means no value has been entered yet.
	 */
	public static String variableText;
	public static Real secondArg;
	public static int evalMode;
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
				if (TextUtil.charAt(args, commaIndex) != ',') {
					commaIndex++;
					if (commaIndex == args.length()) {
						showError("Пропущен аргумент");
					}
					continue;
				}
				if (commaIndex == 0 | commaIndex == args.length() - 1) {
					showError("Пропущен аргумент");
				}
				Real parsedFirst = parseReal(args.substring(0, commaIndex));
				firstArg = new Real(parsedFirst);
				Real parsedSecond = parseReal(args.substring(commaIndex + 1, args.length()));
				secondArg = new Real(parsedSecond);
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
				if (TextUtil.charAt(args, commaIndex) != ',') {
					commaIndex++;
					if (commaIndex == args.length()) {
						showError("Пропущен аргумент");
					}
					continue;
				}
				if (commaIndex == 0 | commaIndex == args.length() - 1) {
					showError("Пропущен аргумент");
				}
				Real parsedFirst = parseReal(args.substring(0, commaIndex));
				firstArg = new Real(parsedFirst);
				Real parsedSecond = parseReal(args.substring(commaIndex + 1, args.length()));
				secondArg = new Real(parsedSecond);
				break;
			}
			if (firstArg.equalTo(secondArg)) {
				funcResult = new Real(new Real(1));
			} else {
				funcResult = new Real(new Real(0));
			}
			knownFunction = -1;
		} else if (fncName.compareTo("log") == 0) {
			commaIndex = 0;
			while (commaIndex < args.length()) {
				if (TextUtil.charAt(args, commaIndex) != ',') {
					commaIndex++;
					if (commaIndex == args.length()) {
						showError("Пропущен аргумент");
					}
					continue;
				}
				if (commaIndex == 0 | commaIndex == args.length() - 1) {
					showError("Пропущен аргумент");
				}
				Real parsedFirst = parseReal(args.substring(0, commaIndex));
				firstArg = new Real(parsedFirst);
				Real parsedSecond = parseReal(args.substring(commaIndex + 1, args.length()));
				secondArg = new Real(parsedSecond);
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
		} else {
			// Every name that is not kron or log parses the whole argument text as one number.
			Real parsed = parseReal(args);
			argument = new Real(parsed);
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
				funcResult = new Real(new Real(1));
			} else {
				funcResult = new Real(new Real(0));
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
			// The result is rebuilt from the int returned by toInteger after trunc.
			int whole = value.toInteger();
			funcResult = new Real(new Real(whole));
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
			String entered = promptExpression();
			variableText = new String(entered);
		}
		if (fncName.compareTo("x") == 0) {
			// x is reparsed from its text on every call.
			Real parsed = parseReal(variableText);
			funcResult = new Real(parsed);
		}
		// Any nonzero altMode parses the decimal literal for pi.
		if (fncName.compareTo("pi") == 0 & altMode != 0) {
			Real parsed = parseReal("3.1415926535897932384626433832795");
			funcResult = new Real(parsed);
		}
		// ~altMode != 0 is true unless altMode is -1, so altMode 0 and also values such as 1 reach
		// here; with altMode 1 both blocks run and this one, 180/180·Real.PI, overwrites the
		// parsed literal. Only altMode -1 keeps the literal.
		if (fncName.compareTo("pi") == 0 & ~altMode != 0) {
			Real value = new Real(new Real(180));
			value.div(180);
			value.mul(Real.PI);
			funcResult = new Real(value);
		}
		if (fncName.compareTo("e") == 0) {
			// e is computed as exp(1).
			Real value = new Real(new Real(1));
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
		Real current = funcResult;
		Real limit = new Real(new Real(10));
		limit.pow(new Real(new Real(15)));
		if (current.greaterEqual(limit)) {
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
}
