/*
 * Builds two blocking screens that edit the shared static string expression2, which holds an
 * expression made of operators, constants and function calls. runCalculatorMenu fills a list of
 * items and records each item's position. It then polls FW.LC every 50 ms until a command arrives
 * and appends the text that matches the selected item. confirmClear asks a yes/no question and
 * empties expression2 only on OK. Both methods finish by calling showEntryScreen, so each one is a
 * single detour that ends back at the entry screen.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.game.GameCanvas;

public class CalcCanvas extends GameCanvas implements Runnable
{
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
	public static int appendIndex;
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
	public static String expression2;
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
	public static Command okCommand;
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
		// exitCommand leaves expression2 unchanged.
		if(lastCommand != exitCommand)
		{
			// Each branch appends either a single character given by its numeric code, or a
			// function name with empty parentheses. Two-argument functions such as log, pow and
			// kron get a comma between the parentheses. Text is always added at the end of
			// expression2.
			if(FW.L.getSelectedIndex() == closeParenIndex)
			{
				expression2 = expression2 + new Character((char)41);
			}
			else if(FW.L.getSelectedIndex() == sumIndex) //plus
			{
				expression2 = expression2 + new Character((char)43);
			}
			else if(FW.L.getSelectedIndex() == differenceIndex) //minus
			{
				expression2 = expression2 + new Character((char)45);
			}
			else if(FW.L.getSelectedIndex() == productIndex) //multiply
			{
				expression2 = expression2 + new Character((char)42);
			}
			else if(FW.L.getSelectedIndex() == divideIndex) //divide
			{
				expression2 = expression2 + new Character((char)47);
			}
			else if(FW.L.getSelectedIndex() == parensIndex) //parentheses
			{
				expression2 = expression2 + "()";
			}
			else if(FW.L.getSelectedIndex() == variableIndex) //x
			{
				expression2 = expression2 + new Character((char)120);
			}
			else if(FW.L.getSelectedIndex() == piIndex) //pi
			{
				expression2 = expression2 + "pi";
			}
			else if(FW.L.getSelectedIndex() == eIndex) //e
			{
				expression2 = expression2 + new Character((char)101);
			}
			else if(FW.L.getSelectedIndex() == factorialIndex)
			{
				expression2 = expression2 + new Character((char)33);
			}
			else if(FW.L.getSelectedIndex() == expIndex)
			{
				expression2 = expression2 + "exp()";
			}
			else if(FW.L.getSelectedIndex() == lnIndex)
			{
				expression2 = expression2 + "ln()";
			}
			else if(FW.L.getSelectedIndex() == lgIndex)
			{
				expression2 = expression2 + "lg()";
			}
			else if(FW.L.getSelectedIndex() == logIndex)
			{
				expression2 = expression2 + "log(,)";
			}
			else if(FW.L.getSelectedIndex() == powIndex)
			{
				expression2 = expression2 + "pow(,)";
			}
			else if(FW.L.getSelectedIndex() == sqrtIndex)
			{
				expression2 = expression2 + "sqrt()";
			}
			else if(FW.L.getSelectedIndex() == sqrIndex)
			{
				expression2 = expression2 + "sqr()";
			}
			else if(FW.L.getSelectedIndex() == sinIndex)
			{
				expression2 = expression2 + "sin()";
			}
			else if(FW.L.getSelectedIndex() == cosIndex)
			{
				expression2 = expression2 + "cos()";
			}
			else if(FW.L.getSelectedIndex() == tanIndex)
			{
				expression2 = expression2 + "tan()";
			}
			else if(FW.L.getSelectedIndex() == ctanIndex)
			{
				expression2 = expression2 + "ctan()";
			}
			else if(FW.L.getSelectedIndex() == asinIndex)
			{
				expression2 = expression2 + "asin()";
			}
			else if(FW.L.getSelectedIndex() == acosIndex)
			{
				expression2 = expression2 + "acos()";
			}
			else if(FW.L.getSelectedIndex() == atanIndex)
			{
				expression2 = expression2 + "atan()";
			}
			else if(FW.L.getSelectedIndex() == absIndex)
			{
				expression2 = expression2 + "abs()";
			}
			else if(FW.L.getSelectedIndex() == truncIndex)
			{
				expression2 = expression2 + "trunc()";
			}
			else if(FW.L.getSelectedIndex() == fracIndex)
			{
				expression2 = expression2 + "frac()";
			}
			else if(FW.L.getSelectedIndex() == toDegIndex)
			{
				expression2 = expression2 + "todeg()";
			}
			else if(FW.L.getSelectedIndex() == toRadIndex)
			{
				expression2 = expression2 + "torad()";
			}
			else if(FW.L.getSelectedIndex() == kronIndex)
			{
				expression2 = expression2 + "kron(,)";
			}
			else if(FW.L.getSelectedIndex() == secIndex)
			{
				expression2 = expression2 + "sc()";
			}
			else if(FW.L.getSelectedIndex() == cscIndex)
			{
				expression2 = expression2 + "csc()";
			}
			else if(FW.L.getSelectedIndex() == heavisideIndex)
			{
				expression2 = expression2 + "h()";
			}
			else if(FW.L.getSelectedIndex() == shIndex)
			{
				expression2 = expression2 + "sh()";
			}
			else if(FW.L.getSelectedIndex() == cschIndex)
			{
				expression2 = expression2 + "csch()";
			}
			else if(FW.L.getSelectedIndex() == chIndex)
			{
				expression2 = expression2 + "ch()";
			}
			else if(FW.L.getSelectedIndex() == schIndex)
			{
				expression2 = expression2 + "sch()";
			}
			else if(FW.L.getSelectedIndex() == thIndex)
			{
				expression2 = expression2 + "th()";
			}
			else if(FW.L.getSelectedIndex() == cothIndex)
			{
				expression2 = expression2 + "cth()";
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
		if(expression2.compareTo("")==0)showEntryScreen();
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
		// Only okCommand clears the expression. Cancel or any other command leaves expression2
		// unchanged before control returns to the entry screen.
		if(lastCommand==okCommand)
		{
			expression2 = new String("");
		}
		showEntryScreen();
	}
}
