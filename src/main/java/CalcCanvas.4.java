/*
 * Builds and runs the graph settings form: the X and Y ranges, how finely graphs are plotted, and
 * whether to show plot time and the plotted expression. The current values live in static fields.
 * showSettingsForm fills the form from them and polls until a command arrives. Save routes through
 * applySettings and the default command through resetDefaults. Cancel leaves the fields untouched,
 * and every path ends at showEntryScreen.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * The settings are static, so the values set here are shared with whatever later reads them.
 */
public class CalcCanvas extends GameCanvas implements Runnable {
    public static Image screenImage;
    /**
     * Nonzero (set to -1) means the plotted expression is shown; 0 means it is hidden.
     */
    public static int keyStepB;
    /**
     * Holds the index of the "Да" item in the expression choice group, not a flag value.
     */
    public static int shiftFlag;
    public static int plotQuality;
    public static int minY;
    /**
     * Holds the lower X bound: the form's "X Min" field reads and writes it.
     */
    public static int angleUnit;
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
    public static Command lastCommand;
    public static Command okCommand;

    /**
     * Restores the X and Y ranges to -10..10, medium quality, hidden time and shown expression.
     */
    public static void resetDefaults() throws Exception {
        angleUnit = -10;
        maxX = 10;
        minY = -10;
        maxY = 10;
        plotQuality = mediumQuality;
        showTime = 0;
        keyStepB = -1;
    }

    /**
     * Each range is checked on its own, so an invalid X range still lets a valid Y range and the
     * choices be saved.
     */
    public static void applySettings() throws Exception {
        // Requires min strictly below max; for example X Min 5 and X Max 5 fails, shows the error
        // and keeps the previous X bounds.
        if (NumberParser.parseInt(FieldStore.getText(minXField)) < NumberParser.parseInt(FieldStore.getText(maxXField))) {
            angleUnit = NumberParser.parseInt(FieldStore.getText(minXField));
            maxX = NumberParser.parseInt(FieldStore.getText(maxXField));
        } else {
            showError("X Min должен быть меньше  X Max");
        }

        if (NumberParser.parseInt(FieldStore.getText(minYField)) < NumberParser.parseInt(FieldStore.getText(maxYField))) {
            minY = NumberParser.parseInt(FieldStore.getText(minYField));
            maxY = NumberParser.parseInt(FieldStore.getText(maxYField));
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

        if (FieldStore.isSelected(expressionChoice, shiftFlag) != 0) {
            keyStepB = -1;
        } else {
            keyStepB = 0;
        }
    }

    public static void showSettingsForm() throws Exception {
        // The form is published through AppHost so the midlet's command listener and
        // current-screen tracking refer to it.
        Form form = new Form(new String());
        AppHost.form = form;
        form.setCommandListener(AppHost.midlet);
        Display.getDisplay(AppHost.midlet).setCurrent(AppHost.form);
        AppHost.current = AppHost.form;
        // Constraint 2 is TextField.NUMERIC, so the range fields accept integers, each limited to
        // 20 characters.
        minXField = FieldStore.addTextField("X Min",""+angleUnit, 20, 2);
        maxXField = FieldStore.addTextField("X Max",""+maxX, 20, 2);
        minYField = FieldStore.addTextField("Y Min",""+minY, 20, 2);
        maxYField = FieldStore.addTextField("Y Max",""+maxY, 20, 2);
        // Type 1 is an exclusive choice group, whose first appended item starts selected.
        qualityChoice = FieldStore.addChoiceGroup("Точность построения графиков(влияет на скорость)",1);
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

        timeChoice = FieldStore.addChoiceGroup("Показывать время построения?",1);
        // The current answer goes first so it is the preselected one.
        if (showTime != 0) {
            timeYesItem = FieldStore.appendChoice(timeChoice, "Да");
            timeNoItem = FieldStore.appendChoice(timeChoice,"Нет");
        } else {
            timeNoItem = FieldStore.appendChoice(timeChoice, "Нет");
            timeYesItem = FieldStore.appendChoice(timeChoice, "Да");
        }

        expressionChoice = FieldStore.addChoiceGroup("Выводить выражение построенной функции?",1);
        if (keyStepB != 0) {
            shiftFlag = FieldStore.appendChoice(expressionChoice, "Да");
            expressionNoItem = FieldStore.appendChoice(expressionChoice, "Нет");
        } else {
            expressionNoItem = FieldStore.appendChoice(expressionChoice,"Нет");
            shiftFlag = FieldStore.appendChoice(expressionChoice, "Да");
        }

        saveCommand = new Command("Сохранить", 7, 1);
        okCommand = new Command("По умолчанию", 1, 2);
        cancelCommand = new Command("Отмена", 1, 3);
        AppHost.current.addCommand(saveCommand);
        AppHost.current.addCommand(okCommand);
        AppHost.current.addCommand(cancelCommand);
        Display.getDisplay(AppHost.midlet).setCurrent(AppHost.form);
        AppHost.current = AppHost.form;
        // Wait until the user picks one of the form's commands
        do {
            Thread.sleep(50);
            // Taking the pending command and clearing it means each press is consumed once and a
            // stale one cannot end a later wait.
            Command lc = AppHost.pendingCommand;
            AppHost.pendingCommand = null;
            lastCommand = lc;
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
}
