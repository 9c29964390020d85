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
import java.util.Random;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas that also implements Runnable; every field is static, so one shared set of state
 * serves the class and the instance kept in T.
 */
public class M
  extends GameCanvas
  implements Runnable
{
  public static Random RNG;
  public static Image I;
  public static M T;
  public static Graphics G;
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
  public static int imageDrawPending;
  public static int keyStepB;
  public static int bufferSize;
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
  public static Command okCommand;
  public static int bracketDepth;
  public static String bracketText;
  public static int bracketOpen;
  public static String bufferText;
  public static int bufferEnd;
  public static Real memoryValue;
  public static int precision;
  public static int savedPrecision;
  public static int graphStyle;
  public static Command backCommand;
  public static Real lowerBound;
  public static int savedAngleUnit;
  public static int titleOffset;
  public static int outputOffset;
  public static Command clearCommand;
  public static int cursorRow;
  public static String charBuffer;
  /**
   * R() sets this to -1 just before checkLibrary(); any nonzero value adds the _sensor suffix to
   * mode and enables the button sizing in R().
   */
  public static int touchSupported;
  public static int viewMode;
  public static int updateFlag;
  public static int textTop;
  public static int textLeft;
  public static String wordBuffer;
  public static int appendIndex;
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
  public static int maxY;
  public static int columnLimit;
  public static int columnStep;
  public static int savedMaxX;
  public static int cursorPosition;
  public static int countumesh;
  public static int cursorLimit;
  public static int ctanm;
  public static int cursorTimer;
  public static int colorScheme;
  public static int fa_universal_end;
  public static int editGroup;
  public static int cursorColumn;
  public static int cursorVisible;
  public static int charWidth;
  public static int backgroundPending;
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
  public static int djgiopen;
  public static int djgiclose;
  public static String djgi;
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
  /**
   * Nonzero selects the lite edition: R() uses it for the mode prefix and adds lite to appTitle.
   */
  public static int liteVersion;
  public static String displayName;
  public static String displayPrefix;
  public static int displayLine;
  public static int plotQuality;
  public static String displayText;
  public static Command exitCommand;
  public static String appTitle;
  public static int entryAnchor;
  public static int entryBegin;
  public static int maxX;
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
  public static int buttonTextPad;
  /**
   * Half the screen width in pixels, computed in R().
   */
  public static int fa_width_half;
  public static String faquote;
  public static int fastatus;
  public static int frameBottom;
  public static Real firstValue;
  public static Real functionValue;
  public static Command formulaCommand;
  public static int formulaLength;
  public static int formulaKind;
  public static Real finalValue;
  public static int formulaLine;
  public static Command functionCommand;
  public static int frameOffset;
  public static Command graphCommand;
  public static int frameSize;
  public static Real functionUpper;
  public static int frameVisible;
  /**
   * Result of Lib_sensor2.pointer_pressed_x(); a nonzero value ends the splash wait in
   * showSplash().
   */
  public static int dxStep;
  public static int btnWidth;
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
  public static String language;
  public static int graphRight;
  public static int graphScale;
  public static int inputEnd;
  public static int graphWidth;
  public static int graphUnit;
  public static int largeSpacing;
  public static int evalMode;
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
  public static Real integralSum;
  public static int integralSteps;
  public static int ism;
  public static String expression2;
  public static String versionText;
  public static Real stepValue;
  public static Real stepFactor;
  public static int stepBegin;
  public static int stepEnd;
  public static int angleUnit;
  public static Command solveCommand;
  public static int solveIndex;
  public static int solveIterations;
  public static int solveLimit;
  public static int solveCount;
  public static int jmclose;
  public static Real solveResult;
  public static int solveMode;
  public static int solvePass;
  public static int solveRoot;
  public static Image blankImage;
  public static String keyText;
  public static int keyRepeat;
  public static Real stepSize;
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
  public static String version;
  public static Real constantValue;
  public static int kkopen;
  public static int keyNumber;
  public static int keyState;
  public static String keyPrefix;

  /**
   * Draws the splash into G, shows it, blocks until a key code or pointer press arrives, then
   * opens the entry screen.
   */
  public static void showSplash() throws Exception {
    backgroundPending = 0;

    // Makes T the current screen and stores it in FW.CD before anything is drawn, so the repaint
    // below targets the visible canvas.
    Display.getDisplay(FW.fw).setCurrent(T);
    FW.CD = T;

    // The light fill covers the whole image I, so nothing drawn earlier shows through the splash.
    G.setColor(250, 254, 224);
    G.fillRect(0, 0, I.getWidth(), I.getHeight());

    // Font.getFont(0, 1, 16) is the system face, bold, large size. Each line is centered as (width
    // - textWidth) / 2, e.g. 240 - 100 gives x = 70, and anchor 20 is TOP|LEFT, so y is the top
    // edge of the text.
    G.setFont(Font.getFont(0, 1, 16));
    G.setColor(39, 1, 1);
    // All rows hang off mid = height / 2, which passes through a Real, trunc() and toInteger()
    // before use; the title top is mid - 2 * fontHeight, e.g. 160 - 40 = 120 on a 320 px screen
    // with a 20 px font.
    Real titleY = new Real(new Real(I.getHeight() / 2));
    titleY.trunc();
    G.drawString(appTitle,
                 (I.getWidth() - G.getFont().stringWidth(appTitle)) / 2,
                 titleY.toInteger() - 2 * G.getFont().getHeight(), 20);

    // Plain medium font for the next line, whose top sits at mid - fontHeight + 2, so the line
    // ends just above the midpoint.
    G.setFont(Font.getFont(0, 0, 0));
    Real authorY = new Real(new Real(I.getHeight() / 2));
    authorY.trunc();
    G.drawString("by Jane Doe",
                 (I.getWidth() - G.getFont().stringWidth("by Jane Doe")) / 2,
                 2 + authorY.toInteger() - G.getFont().getHeight(), 20);

    // Plain small font (size 8) for the remaining lines; the version text starts 2 px below the
    // midpoint.
    G.setFont(Font.getFont(0, 0, 8));
    Real versionY = new Real(new Real(I.getHeight() / 2));
    versionY.trunc();
    G.drawString(versionText,
                 (I.getWidth() - G.getFont().stringWidth(versionText)) / 2,
                 2 + versionY.toInteger(), 20);

    // The next line sits one small-font line lower, at mid + 2 + fontHeight, directly under the
    // version text.
    Real siteY = new Real(new Real(I.getHeight() / 2));
    siteY.trunc();
    G.drawString("www.calc-author.example/fncalc/",
                 (I.getWidth() -
                  G.getFont().stringWidth("www.calc-author.example/fncalc/")) / 2,
                 2 + siteY.toInteger() + G.getFont().getHeight(), 20);

    // The prompt is anchored to the bottom: its top is height - fontHeight - 2, which leaves a 2
    // px margin under it.
    G.setColor(0, 0, 0);
    G.drawString("Press any key",
                 (I.getWidth() - G.getFont().stringWidth("Press any key")) / 2,
                 I.getHeight() - G.getFont().getHeight() - 2, 20);

    // serviceRepaints() after repaint() makes the drawing reach the screen before the blocking
    // wait starts.
    T.repaint();
    T.serviceRepaints();

    faquote = new String("");

    // wait for a key press or a touch
    dxStep = Lib_sensor2.pointer_pressed_x();
    // Polls every 100 ms. The pointer is read once before the loop, so a press already pending
    // ends the wait at once.
    while (true) {
      int pressedKey = KC;
      // KC is cleared on every pass, so the key that dismisses the splash is not seen again by
      // later reads.
      KC = 0;
      if (pressedKey != 0 || dxStep != 0) {
        break;
      }
      Thread.sleep(100);
      // The pointer is read again after each sleep, so the next test sees the latest press.
      dxStep = Lib_sensor2.pointer_pressed_x();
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
      str = new String(String.valueOf('0'));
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
    keyStepB = 0;
    // A 1x1 image is created here. createImage can throw, and R() passes that on through its
    // throws clause.
    blankImage = Image.createImage(1, 1);
    bufferSize = 0;
    cursorRow = 0;
    fa_universal_end = 0;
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
    backgroundPending = 0;
    inputKind = 0;
    dxStep = 0;
    buttonFontHeight = 0;
    btnWidth = 0;
    btnHeight = 0;
    buttonTextPad = 0;
    backWidth = 0;
    clearStatus = 0;
    fa_width_half = 0;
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
    xpixnew = 0;
    keyFlags = 0;
    angleUnit = 0;
    maxX = 0;
    precision = 0;
    maxY = 0;
    plotQuality = 0;
    solveLimit = 0;
    keyNumber = 0;
    formulaLength = 0;
    expressionText = new String();
    expressionTail = new String();
    evalMode = 0;
    keyRow = 0;
    savedAngleUnit = 0;
    xpixstart = 0;
    savedMaxX = 0;
    savedPrecision = 0;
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
    var_povdt = new String();
    integralVariable = new String();
    noteText = new String();
    formulaKind = 0;
    graphOrigin = 0;
    entryAnchor = 0;
    keyColumn = 0;
    columnLimit = 0;
    helpMode = 0;
    povdigiclose = 0;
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
    // All commands start with an empty label, type 1 (Command.SCREEN) and priority 1.
    selectCommand = new Command(new String(), 1, 1);
    helpCommand = new Command(new String(), 1, 1);
    keyboardCommand = new Command(new String(), 1, 1);
    formulaCommand = new Command(new String(), 1, 1);
    listCommand = new Command(new String(), 1, 1);
    functionCommand = new Command(new String(), 1, 1);
    editCommand = new Command(new String(), 1, 1);
    backCommand = new Command(new String(), 1, 1);
    graphCommand = new Command(new String(), 1, 1);
    infoCommand = new Command(new String(), 1, 1);
    exitCommand = new Command(new String(), 1, 1);
    fontSize = 0;
    editText = new String();
    expression2 = new String();
    faquote = new String();
    fastatus = 0;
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
    djgiopen = 0;
    djgiclose = 0;
    djgi = new String();
    integralSum = new Real();
    bracketText = new String();
    appendIndex = 0;
    wordBuffer = new String();
    integralSteps = 0;
    columnStep = 0;
    bracketOpen = 0;
    jmclose = 0;
    solveResult = new Real();
    finalValue = new Real();
    digitHeight = 0;
    answerWidth = 0;
    constantValue = new Real();
    kkopen = 0;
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
    historyCommand = new Command(new String(), 1, 1);
    keypadCommand = new Command(new String(), 1, 1);
    copyCommand = new Command(new String(), 1, 1);
    var_menudi = new Command(new String(), 1, 1);
    deleteCommand = new Command(new String(), 1, 1);
    evaluateCommand = new Command(new String(), 1, 1);
    okCommand = new Command(new String(), 1, 1);
    clearCommand = new Command(new String(), 1, 1);
    solveCommand = new Command(new String(), 1, 1);
    inputCommand = new Command(new String(), 1, 1);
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

    fastatus = 0;

    backgroundPending = 0;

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

    // resetDefaults() runs before the five live settings are copied from their saved counterparts,
    // so the copies take the values it leaves there.
    resetDefaults();

    angleUnit = savedAngleUnit;
    maxX = savedMaxX;
    precision = savedPrecision;
    maxY = savedMaxY;
    plotQuality = savedPlotQuality;

    expression2 = new String("");
    answerText = new String("");
    expressionText = new String("");
    expressionTail = new String("");

    appendIndex = -1;

    inputKind = 0;
    errorState = 0;
    errorLine = 0;

    // Half width and half height go through a Real and trunc() before toInteger(); for a 240x320
    // screen fa_width_half is 120 and axisY is 160.
    Real halfWidth = new Real(new Real(I.getWidth() / 2));
    halfWidth.trunc();
    fa_width_half = halfWidth.toInteger();

    Real halfHeight = new Real(new Real(I.getHeight() / 2));
    halfHeight.trunc();
    axisY = halfHeight.toInteger();

    // sizes of the on-screen soft buttons
    if (touchSupported != 0) {
      // Button sizes come from the bold large font. When touchSupported is 0 this is skipped and
      // all of them stay 0.
      G.setFont(Font.getFont(0, 1, 16));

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
}
