/*
 * Runs a calculator's text-mode user interface on MIDP screens and sends symbolic integral and
 * derivative requests to a server. All state lives in static fields, so every screen method reads
 * and overwrites the same expression, result and Command slots. Control moves by polling: each
 * screen adds freshly built Commands, sleeps in a loop until FW.LC holds one, clears FW.LC, then
 * calls the matching handler. Both runStartup and showEntryScreen end by calling showEntryScreen
 * again, so the entry box is the screen the user always returns to. runStartup needs action,
 * order, expression2, version, imei, language, mode and aboutText set before it is called.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Every member shown is static, so values one screen leaves behind, such as expression2 or
 * lastCommand, are what the next screen starts from.
 */
public class M extends GameCanvas implements Runnable {
    public static String imei;
    /**
     * Starts at 0; runStartup sets it to -1 after the first outdated-version alert, so that alert
     * appears at most once while the class stays loaded.
     */
    public static int versionWarned;
    /**
     * Shown after "При х=" in the result line, but only when pointText is non-empty.
     */
    public static String xValue;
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
    public static Command definiteIntegralCommand;
    /**
     * Derivative order; it is sent as an order= cookie field only on the derivative path, and it
     * is also printed in the result sentence.
     */
    public static int order;
    public static Command cmdCalc;
    public static int altMode;
    /**
     * Holds the numeric answer as text: a constant for pi or e, otherwise the value from
     * evaluateParentheses after parseReal has converted it.
     */
    public static String expression;
    public static Command cmdQuit;
    /**
     * A lowercased copy of the entry text; runStartup sends it as the func= cookie field.
     */
    public static String aboutText;
    /**
     * Reset to "" before each entry wait; a non-empty value selects the "При х=" form of the
     * result line.
     */
    public static String pointText;
    public static int requestResult;
    public static Command graphCommand;
    public static Command cancelCommand;
    public static Command aboutCommand;
    public static String resultText;
    public static String language;
    public static Command exitCommand;
    public static Command improperIntegralCommand;
    public static String mode;
    public static Command derivativeCommand;
    /**
     * The lowercased text the user typed; it is echoed in every result sentence.
     */
    public static String expression2;
    /**
     * The command taken from FW.LC by the latest polling loop; handlers are chosen by comparing it
     * by reference with the Command objects built for the current screen.
     */
    public static Command lastCommand;
    public static Command okCommand;
    public static String version;
    public static Command settingsCommand;

    public static void runStartup() throws Exception {
        // compareTo returns 0 only when expression2 is empty, so this tests for an empty entry.
        int iLen = expression2.compareTo("");
        if (iLen==0) {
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
        if (action.compareTo("integral") == 0 | order == 1) {       
            String urlAdd = "ver=";
            urlAdd += version;
            urlAdd += ";action=";
            urlAdd += action;
            urlAdd += ";imei=";
            urlAdd += imei;
            urlAdd += ";lang=";
            urlAdd += language;
            urlAdd += ";mode=";
            urlAdd += mode;
            urlAdd += ";phonelang=";
            // The locale property may be null on some devices; if it were not replaced with "",
            // concatenation would append the text "null" to the cookie.
            st = System.getProperty("microedition.locale");
            if (st==null) {
                st = new String("");
            }            
            urlAdd += st;
            urlAdd += ";platform=";
            String separator = String.valueOf(';');
            st = System.getProperty("microedition.platform");
            if (st==null) {
                st = new String("");
            }            
            // The platform string is passed to replaceChar together with ";" and "-!-", because a
            // raw ';' inside the value would end the field early in this ';'-separated cookie.
            String platform = replaceChar(separator, "-!-", st);
            urlAdd += platform;
            urlAdd += ";func=";
            urlAdd += aboutText;
            Lib_proweb.q_property("Cookie", urlAdd);
        } else {
            String urlAdd = "ver=";
            urlAdd += version;
            urlAdd += ";action=";
            urlAdd += action;
            urlAdd += ";order=";
            urlAdd += order;
            urlAdd += ";imei=";
            urlAdd += imei;
            urlAdd += ";lang=";
            urlAdd += language;
            urlAdd += ";mode=";
            urlAdd += mode;
            urlAdd += ";phonelang=";
            st = System.getProperty("microedition.locale");
            if (st==null) {
                st = new String("");
            }            
            urlAdd += st;
            urlAdd += ";platform=";
            String separator = String.valueOf(';');
            st = System.getProperty("microedition.platform");
            if (st==null) {
                st = new String("");
            }            
            String platform = replaceChar(separator, "-!-", st);
            urlAdd += platform;
            urlAdd += ";func=";
            urlAdd += aboutText;
            Lib_proweb.q_property("Cookie", urlAdd);
        }
        
        String urlBase = "http://calc-server.example/fncalc/talk/";
        // The request carries no query string; all of its parameters travel in the Cookie property
        // set above.
        requestResult = Lib_proweb.q_request(urlBase, 
            "GET", "", 
            "auto");
        
        // read until the end marker arrives; any command cancels the wait
        st = Lib_proweb.get_stream();
        resultText = new String(st);    
        // Each pass reads the stream again, waits 100 ms and checks FW.LC, so a slow reply can
        // still be abandoned by pressing any command.
        while (resultText.indexOf("!!fnend") == -1) {
            st = Lib_proweb.get_stream();
            resultText = new String(st);             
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
                improperIntegralCommand = 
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
                FW.CD.addCommand(improperIntegralCommand);
                FW.CD.addCommand(derivativeCommand);
                FW.CD.addCommand(settingsCommand);
                FW.CD.addCommand(aboutCommand);
                FW.CD.addCommand(exitCommand);
                
                // Wraps the server answer in a sentence; for example, order 2, input "x^3" and
                // answer "6*x" produce "Производная 2-го порядка по X от: x^3 равна : 6*x".
                if (action.compareTo("integral") == 0) {
                    st = "Неопределённый интеграл от: ";
                    st += expression2;
                    st += " равен : ";
                    st += resultText;
                    resultText = new String(st);
                } else { 
                    int od = order;
                    st = "Производная ";
                    st += od;
                    st += "-го порядка по X от: ";
                    st += expression2;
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
                if (lastCommand == improperIntegralCommand) {
                    startIntegral();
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

    public static void showEntryScreen() throws Exception {
        // A blank form is shown briefly and then replaced by the TextBox below; its reference
        // stays in FW.F.
        FW.F = new Form(new String());
        FW.F.setCommandListener(FW.fw);
        Display.getDisplay(FW.fw).setCurrent(FW.F);          
        FW.CD = FW.F;
        pasteCommand = 
            new Command("Вставить", Command.EXIT, 1);
            // altMode only changes the title; both boxes start with the previous expression, allow
            // at most 200 characters and use constraint 0 (any text).
            if (altMode != 0) {
                FW.TB = new TextBox("fncalc lite", expression2, 200, 0);
                Display.getDisplay(FW.fw).setCurrent(FW.TB);             
                FW.CD = FW.TB; FW.TB.setCommandListener(FW.fw);                                    
            } else {
                FW.TB = new TextBox("fncalc", expression2, 200, 0);
                Display.getDisplay(FW.fw).setCurrent(FW.TB);             
                FW.CD = FW.TB; FW.TB.setCommandListener(FW.fw);                    
            }
            
            // Commands
            okCommand = new Command("Ok", Command.SCREEN, 1);            
            graphCommand = new Command("График", Command.SCREEN, 2);            
            definiteIntegralCommand = new Command("Опр. интеграл", Command.SCREEN, 3);
            improperIntegralCommand = new Command("Неопр. интеграл", Command.SCREEN, 4);
            derivativeCommand = new Command("Производная", Command.SCREEN, 5);      
            cancelCommand = new Command("Очистить", Command.SCREEN, 6);
            cmdCalc = new Command("Матрицы", Command.SCREEN, 7);
            settingsCommand = new Command("Настройки", Command.SCREEN, 8);
            aboutCommand = new Command("О fncalc", Command.SCREEN, 9);
            cmdQuit = new Command("Обновление проверить", Command.SCREEN, 10);
            exitCommand = new Command("Выход", Command.SCREEN, 11);
            FW.CD.addCommand(pasteCommand);
            FW.CD.addCommand(okCommand);
            FW.CD.addCommand(cancelCommand);
            FW.CD.addCommand(graphCommand);
            FW.CD.addCommand(definiteIntegralCommand);
            FW.CD.addCommand(improperIntegralCommand);
            FW.CD.addCommand(derivativeCommand);
            FW.CD.addCommand(cmdCalc);            
            FW.CD.addCommand(settingsCommand);
            FW.CD.addCommand(aboutCommand);
            FW.CD.addCommand(cmdQuit);
            FW.CD.addCommand(exitCommand);
                        
            // wait for a command
            pointText = new String("");
            do {
                Thread.sleep(50);
                lastCommand = FW.LC; FW.LC = null;
            } while (lastCommand == null);
        
            // Text is read and lowercased before any handler runs, so every handler, and the
            // cookie sent by runStartup, see the same lowercase input.
            String st = FW.TB.getString();
            st = new String(st).toLowerCase();
            expression2 = new String(st); 
            aboutText = new String(expression2);
            
            if (lastCommand == exitCommand) {
                FW.fw.destroyApp(true);
                Thread.currentThread().join();
                Thread.sleep(1000);
            }    

            // The input "test" calls checkLibrary here, in addition to the call made once the
            // result is shown.
            if (expression2.compareTo("test") == 0) {    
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
            if (lastCommand == improperIntegralCommand) {
                startIntegral();
            }
            if (lastCommand == derivativeCommand) {
                askDerivativeOrder();
            }
            if (lastCommand == cmdCalc) {
                showMainMenu();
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
            if (lastCommand == cmdQuit) {
                checkUpdate();
            }               
            if (lastCommand == cancelCommand) {
                confirmClear();
            }
            
            // the constants pi and e are answered directly
            if (expression2.compareTo("pi") == 0) {
                expression = new String("3.14159265358979323846264338327");
            } else {
                if (expression2.compareTo(String.valueOf('e')) == 0) {
                    expression = new String("2.71828182845904523536028747135");
                } else {
                    evaluateParentheses();
                    // An empty expression skips parseReal; the result then holds whatever
                    // normalizeNumber makes of "".
                    if (expression.compareTo("") != 0) {
                        String value = parseReal(expression).toString();
                        st = ""; st += value;
                        expression = new String(st);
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

            // Builds either "При х=<xValue> ; <input> = <value>" or "<input> = <value>"; for
            // example, input "pi" gives "pi = " followed by the normalized constant.
            if (expression2.compareTo("") != 0) {
                if (pointText.compareTo("") != 0) {
                    st = "При х=";
                    st += xValue;
                    st += " ; ";
                    st += expression2;
                    st += " = ";
                    st += normalizeNumber(expression);
                    resultText = new String(st);
                } else {
                    st = expression2;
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
        showEntryScreen();
    }

}
