/*
 * Adds text fields and choice groups to the current form FW.F and reads them back by the index that
 * the form gave each item. Flags use -1 for true and 0 for false, as elsewhere in the calculator.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

public class FieldStore {
    public static int addTextField(String label, String text, int maxSize, int constraints) {
        return FW.F.append(new TextField(label, text, maxSize, constraints));
    }

    public static int addChoiceGroup(String label, int choiceType) {
        return FW.F.append(new ChoiceGroup(label, choiceType));
    }

    public static String getText(int index) {
        return ((TextField) FW.F.get(index)).getString();
    }

    public static int appendChoice(int group, String text) {
        return ((ChoiceGroup) FW.F.get(group)).append(text, null);
    }

    public static int isSelected(int group, int element) {
        return ((ChoiceGroup) FW.F.get(group)).isSelected(element) ? -1 : 0;
    }
}
