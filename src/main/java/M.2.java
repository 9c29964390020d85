/*
 * Draws a function plot with a grid, axes, labels and optional touch buttons, then waits for a
 * command, a key or a touch to pan the view. drawGraph rebuilds the image only when the
 * expression, ranges or step differ from those of the last finished plot. It samples f through
 * calculate(), passing values in functionArg and reading them back from functionResult. After a
 * horizontal pan it redraws the previous plot shifted and samples only the newly exposed strip.
 * Panning changes the integer ranges and calls drawGraph again; other outcomes end in
 * showEntryScreen. All state lives in static fields shared with FW and Lib_sensor2.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public class M extends GameCanvas implements Runnable{
  public static Image I;
  public static M T;
  public static Graphics G;
  public static int KC;
  /**
   * Flags here mostly use -1 for on and 0 for off; a test written as ~x != 0 is true exactly when
   * x is not -1. This one is set to -1 by a left or right pan so the next redraw starts from
   * blankImage shifted by scrollShift.
   */
  public static int imageDrawPending;
  /**
   * When non-zero, the plot shows "y=" and the expression at the top left.
   */
  public static int keyStepB;
  /**
   * After a right pan this holds the old maxX, the x value where plotting resumes; a left pan
   * stores the new angleUnit here, but drawGraph does not read it in that case.
   */
  public static int bufferSize;
  public static int gridStartX;
  public static int gameAction;
  public static int actionPending;
  /**
   * Pixels between samples, so larger values sample f less often and draw longer straight
   * segments; it is also part of the redraw test.
   */
  public static int plotQuality;
  /**
   * Y units per pixel, (maxY - minY) / height; f values are divided by it to get pixel rows.
   */
  public static Real memoryReal;
  public static int prevMinY;
  public static int minY;
  /**
   * Used as the left end of the x range: the first sample is taken here, and pans move it together
   * with maxX.
   */
  public static int angleUnit;
  /**
   * Pixel offset for redrawing the old image: positive after a left pan, negative after a right
   * one, and reset to 0 once the grid is drawn.
   */
  public static int scrollShift;
  /**
   * Non-zero draws and checks the on-screen buttons; any value other than -1 also adds the
   * soft-key commands, so -1 means buttons only and 0 means commands only.
   */
  public static int touchButtons;
  public static Real stepReal;
  /**
   * Holds the maxY of the last finished plot and is compared with maxY in the redraw test.
   */
  public static int buttonCount;
  public static int maxX;
  /**
   * Last relative column at which a segment may start; it equals fa_width_half for a full plot.
   */
  public static int fa_universal_end;
  public static int gridEndX;
  public static int backgroundPending;
  public static int maxY;
  public static int btnHeight;
  public static int axisY;
  public static int labelRounding;
  public static int prevStep;
  public static int prevMaxX;
  public static int drawingInProgress;
  public static String inputBuffer;
  public static int buttonTextPad;
  /**
   * Screen column of the vertical centre line; relative pixel columns start at -fa_width_half and
   * have it added when drawn.
   */
  public static int fa_width_half;
  public static String faquote;
  /**
   * -1 once a plot matching faquote and the saved ranges is complete, 0 while one is drawn, so a
   * draw that throws midway forces a redraw on the next call.
   */
  public static int fastatus;
  public static Real xScale;
  public static Real currentX;
  public static Command graphCommand;
  public static int pointerStart;
  public static int backButtonWidth;
  /**
   * Rows between axisY and the row where f equals zero.
   */
  public static int originOffsetY;
  /**
   * -1 leaves out the segment of the current step; it is cleared after every step.
   */
  public static int substituteFlag;
  public static String centerYText;
  public static Real functionArg;
  public static int clearStatus;
  public static String centerXText;
  public static Command exitCommand;
  public static int firstPixelY;
  public static int drawTime;
  public static Real nextX;
  public static String expression;
  public static Real functionResult;
  public static int prevMinX;
  public static int currentPixelX;
  /**
   * The last plot's grid and curve, reused after a horizontal pan.
   */
  public static Image blankImage;
  public static int showTiming;
  /**
   * Becomes -1 when the redraw branch has already shown T, so the later setCurrent is skipped.
   */
  public static int canvasShown;
  public static Command lastCommand;
  public static int currentPixelY;
  public static Command okCommand;
  public static int previousPixelY;
  public static int baseLine;
  public static Command settingsCommand;
  public static int xpixnew;
  public static int xpixstart;

  // Plots y=f(x) over the current ranges, then waits for a command or a scroll action
  public static void drawGraph() throws Exception{
    // The start time is kept as an int; subtracting two such truncated values later still gives
    // the elapsed milliseconds, because int arithmetic wraps the same way.
    if(showTiming != 0){
      drawTime = (int)System.currentTimeMillis();
    }

    // Empty expression
    if(expression.compareTo("") == 0){
      showError("Пустая строка");
    }

    // Set to -1 only inside the redraw branch, so the check after it knows whether T still has to
    // be shown.
    canvasShown = 0;

    // Redraw only when the expression, the ranges or the step have changed
    if((expression.compareTo(faquote) != 0)
         | (fastatus != -1)
         | (prevMinX != angleUnit)
         | (prevMaxX != maxX)
         | (prevMinY != minY)
         | (buttonCount != maxY)
         | (prevStep != plotQuality)){

      // The test above uses non-short-circuit |, so every comparison runs, and buttonCount holds
      // the previous maxY. The flag stays -1 until labels and buttons are also done.
      drawingInProgress = -1;

      // Background
      if(~backgroundPending != 0){
        G.setColor(255, 255, 255);
        G.fillRect(0, 0, I.getWidth(), I.getHeight());
      }
      backgroundPending = -1;

      G.setColor(0, 0, 0);
      G.setFont(Font.getFont(0, 0, 0));

      // The division is already an integer one, so the wait message sits a quarter of the way
      // down.
      Real chkReal = new Real(I.getHeight() / 4);
      chkReal.trunc();
      G.drawString("Подождите...", 0, chkReal.toInteger(), 20);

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
      // faquote is copied before plotting, and fastatus turns -1 only at the very end.
      fastatus = 0;
      faquote = new String(expression);

      // Units per pixel along x
      chkReal = new Real(maxX - angleUnit);
      // Example: x from -10 to 10 on 240 pixels gives 20 / 240 ≈ 0.0833 units per pixel.
      chkReal.mul(new Real("1.000000"));
      chkReal.div(new Real(I.getWidth()));
      xScale = new Real(chkReal);

      // Units per pixel along y
      chkReal = new Real(maxY - minY);
      // Example: y from -10 to 30 on 200 rows gives 40 / 200 = 0.2.
      chkReal.mul(new Real("1.000000"));
      chkReal.div(new Real(I.getHeight()));
      memoryReal = new Real(chkReal);

      currentX = new Real(angleUnit);

      // A full plot starts at relative column -fa_width_half, which is screen column 0, where x
      // equals angleUnit.
      xpixstart = -fa_width_half;
      currentPixelX = xpixstart;

      // Offset of the y range centre from the x axis, in pixels
      Real chkReal2;
      // Both branches compute the centre of the y range in pixels, adding 0.5 before trunc to
      // round non-negative values. When the range includes zero, |maxY| - |minY| equals maxY +
      // minY. Example: minY -10, maxY 30, memoryReal 0.2 gives 20 / 0.4 = 50, and 50.5 truncates
      // to 50.
      if(maxY * minY <= 0){
        int chkInt = Math.abs(maxY) - Math.abs(minY);
        chkReal2 = new Real(2);
        chkReal2.mul(memoryReal);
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
        chkReal.div(memoryReal);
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

      fa_universal_end = fa_width_half;

      // Grid colour
      G.setColor(175, 175, 175);
      gridStartX = 0;
      gridEndX = I.getWidth();

      // After a horizontal scroll reuse the previous plot, shifted
      if(imageDrawPending != 0){
        // The old grid and curve stay valid once shifted, so only the uncovered strip of about 30%
        // is sampled below.
        G.drawImage(blankImage, scrollShift, 0, 20);
        imageDrawPending = 0;

        // Right pan example with width 240 and fa_width_half 120: scrollShift is -72, so the loop
        // starts at relative column 48, which is screen column 168 (0.7 of the width). There
        // currentX is bufferSize, the old maxX, and the horizontal grid lines also begin at that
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

          currentX = new Real(bufferSize);
        }else{
          // Only the left part has to be plotted
          chkReal = new Real("0.700000");
          chkReal.mul(new Real(I.getWidth()));
          chkReal.add(new Real("0.500000"));
          chkReal.trunc();
          // Left pan example with width 240 and fa_width_half 120: the loop ends at 120 - 168 =
          // -48, which is screen column 72, the strip the image moved away from. Grid lines stop
          // there too, and sampling starts at the already moved angleUnit.
          fa_universal_end = fa_universal_end - chkReal.toInteger();
          gridEndX = fa_universal_end + fa_width_half;
        }
      }

      // First point
      functionArg = new Real(currentX);
      // Every sample follows this pattern: set functionArg, call calculate(), then read
      // functionResult.
      calculate();
      chkReal = new Real(functionResult);
      chkReal.div(memoryReal);
      chkReal.trunc();
      // Rows are f / memoryReal counted upward from baseLine, so drawing subtracts them from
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
      while(currentPixelX <= fa_universal_end){
        xpixnew = currentPixelX + plotQuality;

        nextX = new Real(currentX);
        nextX.add(stepReal);
        functionArg = new Real(nextX);
        calculate();

        chkReal = new Real(functionResult);
        chkReal.div(memoryReal);
        chkReal.trunc();
        currentPixelY = chkReal.toInteger();

        // A jump taller than the screen is not connected
        if(Math.abs(previousPixelY - currentPixelY) > I.getHeight()){
          substituteFlag = -1;
        }

        // Draws unless substituteFlag is -1; because it is cleared after each step, it affects one
        // segment only.
        if(~substituteFlag != 0){
          G.drawLine(currentPixelX + fa_width_half, baseLine - previousPixelY, fa_width_half + xpixnew, baseLine - currentPixelY);
        }

        currentPixelX = xpixnew;
        currentX = new Real(nextX);
        previousPixelY = currentPixelY;
        substituteFlag = 0;
      }

      // Keep the plot for the next horizontal scroll
      blankImage = S.ii(0, 0, I.getWidth(), I.getHeight());

      G.setFont(Font.getFont(0, 0, 0));
      G.setColor(0, 0, 0);

      // Axes
      G.drawLine(fa_width_half, 0, fa_width_half, I.getHeight());
      G.drawLine(fa_width_half - 1, 0, fa_width_half - 1, I.getHeight());
      G.drawLine(0, axisY, I.getWidth(), axisY);
      G.drawLine(0, axisY - 1, I.getWidth(), axisY - 1);

      // Range labels
      G.setColor(63, 0, 178);
      // Anchor 20 is Graphics.TOP | Graphics.LEFT; maxX is right-aligned by subtracting its text
      // width, and minY is raised by one font height.
      G.drawString(""+angleUnit, 1, axisY + 1, 20);
      G.drawString(""+maxX, I.getWidth() - 1 - G.getFont().stringWidth(""+maxX), axisY + 1, 20);
      G.drawString(""+minY, fa_width_half + 1, I.getHeight() - 1 - G.getFont().getHeight(), 20);
      G.drawString(""+maxY, fa_width_half + 1, 1, 20);

      // Centre of the visible ranges
      String chkString;
      // Any labelRounding other than -1 prints the full toString of each centre, while -1 trims
      // it. Example: angleUnit -10 and maxX 15 give a centre of 2.5.
      if(~labelRounding != 0){
        chkReal = new Real(angleUnit);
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
        chkReal = new Real(angleUnit);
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

      G.drawString("(" + centerXText + ";" + centerYText + ")", fa_width_half + 2, I.getHeight() / 2 + 1, 20);

      // On-screen buttons
      if(touchButtons != 0){
        // Font face 0 is system, style 1 is bold and size 16 is large; the later font 0, 0, 8 is
        // plain and small.
        G.setFont(Font.getFont(0, 1, 16));

        // "Back" button in the lower right corner
        G.setColor(250, 254, 224);
        G.fillRect(I.getWidth() - backButtonWidth, I.getHeight() - btnHeight, backButtonWidth, btnHeight);
        G.setColor(0, 0, 0);
        G.drawRect(I.getWidth() - backButtonWidth, I.getHeight() - btnHeight, backButtonWidth, btnHeight);
        G.drawString("Назад", I.getWidth() - backButtonWidth + buttonTextPad, I.getHeight() - btnHeight + buttonTextPad, 20);

        // Right arrow
        G.setColor(250, 254, 224);
        // Arrow buttons are btnHeight squares. Left and right sit at the screen edges, ending 5
        // pixels above half height; up and down sit at the top and bottom, ending 5 pixels left of
        // fa_width_half. Each is drawn as a shaft and two head strokes, and the touch checks below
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
        G.fillRect(fa_width_half - btnHeight - 5, 0, btnHeight, btnHeight);
        G.setColor(0, 0, 0);
        G.drawRect(fa_width_half - btnHeight - 5, 0, btnHeight, btnHeight);
        G.drawLine(fa_width_half - btnHeight / 2 - 5, 3, fa_width_half - btnHeight / 2 - 5, btnHeight - 3);
        G.drawLine(I.getWidth() / 2 - btnHeight / 2 - 5, 3, fa_width_half - 3 * btnHeight / 4 - 5, btnHeight / 2);
        G.drawLine(fa_width_half - btnHeight / 2 - 5, 3, fa_width_half - btnHeight / 4 - 5, btnHeight / 2);

        // Down arrow
        G.setColor(250, 254, 224);
        G.fillRect(fa_width_half - btnHeight - 5, I.getHeight() - btnHeight, btnHeight, btnHeight);
        G.setColor(0, 0, 0);
        G.drawRect(fa_width_half - btnHeight - 5, I.getHeight() - btnHeight, btnHeight, btnHeight);
        G.drawLine(fa_width_half - btnHeight / 2 - 5, I.getHeight() - btnHeight + 3, fa_width_half - btnHeight / 2 - 5, I.getHeight() - 3);
        G.drawLine(fa_width_half - btnHeight / 2 - 5, I.getHeight() - 3, fa_width_half - 3 * btnHeight / 4 - 5, I.getHeight() - btnHeight / 2);
        G.drawLine(fa_width_half - btnHeight / 2 - 5, I.getHeight() - 3, fa_width_half - btnHeight / 4 - 5, I.getHeight() - btnHeight / 2);
      }

      G.setFont(Font.getFont(0, 0, 8));

      // Function equation on the top
      if(keyStepB != 0){
        G.drawString("y=" + expression, 0, 0, 20);
      }

      // Drawing time
      if(showTiming != 0){
        drawTime = Math.abs((int)System.currentTimeMillis() - drawTime);
        G.drawString("Time:" + drawTime + " ms", 0, 2 + G.getFont().getHeight(), 20);
      }

      // Pushes the finished image to the screen.
      T.repaint();
      T.serviceRepaints();

      // Remember what was drawn
      prevMinX = angleUnit;
      prevMaxX = maxX;
      prevMinY = minY;
      buttonCount = maxY;
      prevStep = plotQuality;

      inputBuffer = new String("");

      fastatus = -1;

      drawingInProgress = 0;
    }

    // Runs only when no redraw happened in this call.
    if(~canvasShown != 0){
      Display.getDisplay(FW.fw).setCurrent(T);
      FW.CD = T;
    }

    if(~touchButtons != 0){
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
      // Game actions 1, 2, 5 and 6 are the GameCanvas constants UP, LEFT, RIGHT and DOWN.
      gameAction = chkKey != 0 ? T.getGameAction(chkKey) : 0;

      // LEFT, RIGHT, UP or DOWN
      if((gameAction == 2) | (gameAction == 5) | (gameAction == 1) | (gameAction == 6)){
        actionPending = -1;
        break;
      }

      if(touchButtons != 0){
        G.setColor(0, 0, 0);

        // The hit tests below are not exclusive. An arrow hit sets gameAction and actionPending,
        // while the back area only ends the wait, which leads to showEntryScreen.
        pointerStart = 0;

        // "Back" button
        if((Lib_sensor2.pointer_pressed_x() > I.getWidth() - backButtonWidth)
             & (Lib_sensor2.pointer_pressed_y() > I.getHeight() - btnHeight)){
          pointerStart = 1;
        }

        // Right arrow
        if((Lib_sensor2.pointer_pressed_x() > I.getWidth() - btnHeight)
             & (Lib_sensor2.pointer_pressed_y() > I.getHeight() / 2 - btnHeight - 5)
             & (Lib_sensor2.pointer_pressed_y() < I.getHeight() / 2 - 5)){
          // A double frame marks the touched arrow.
          G.drawRect(I.getWidth() - btnHeight - 1, I.getHeight() / 2 - btnHeight - 6, btnHeight + 2, btnHeight + 2);
          G.drawRect(I.getWidth() - btnHeight + 1, I.getHeight() / 2 - btnHeight - 4, btnHeight, btnHeight - 2);
          actionPending = -1;
          gameAction = 5;
          pointerStart = 1;
        }

        // Left arrow
        if((Lib_sensor2.pointer_pressed_x() < btnHeight)
             & (Lib_sensor2.pointer_pressed_y() > I.getHeight() / 2 - btnHeight - 5)
             & (Lib_sensor2.pointer_pressed_y() < I.getHeight() / 2 - 5)){
          G.drawRect(0, I.getHeight() / 2 - btnHeight - 6, btnHeight + 1, btnHeight + 2);
          G.drawRect(0, I.getHeight() / 2 - btnHeight - 4, btnHeight - 1, btnHeight - 2);
          actionPending = -1;
          gameAction = 2;
          pointerStart = 1;
        }

        // Up arrow
        if((Lib_sensor2.pointer_pressed_x() > I.getWidth() / 2 - btnHeight - 5)
             & (Lib_sensor2.pointer_pressed_x() < I.getWidth() / 2 - 5)
             & (Lib_sensor2.pointer_pressed_y() < btnHeight)){
          G.drawRect(fa_width_half - btnHeight - 6, 0, btnHeight + 2, btnHeight + 1);
          G.drawRect(fa_width_half - btnHeight - 4, 0, btnHeight - 2, btnHeight - 1);
          actionPending = -1;
          gameAction = 1;
          pointerStart = 1;
        }

        // Down arrow
        if((Lib_sensor2.pointer_pressed_x() > I.getWidth() / 2 - btnHeight - 5)
             & (Lib_sensor2.pointer_pressed_x() < I.getWidth() / 2 - 5)
             & (Lib_sensor2.pointer_pressed_y() > I.getHeight() - btnHeight)){
          G.drawRect(fa_width_half - btnHeight - 6, I.getHeight() - btnHeight - 1, btnHeight + 2, btnHeight + 1);
          G.drawRect(fa_width_half - btnHeight - 4, I.getHeight() - btnHeight + 1, btnHeight - 2, btnHeight);
          actionPending = -1;
          gameAction = 6;
          pointerStart = 1;
        }
      }

      // A command or a touched button ends the wait
      if((lastCommand != null) | (pointerStart != 0)){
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
    if(actionPending != 0){
      // A pan moves the range by about 30% of the screen in units. Example with width 240 and x
      // from -10 to 10: 0.0833 × 72 = 6, so the range becomes -16 to 4 on a left pan and -4 to 16
      // on a right pan.
      actionPending = 0;

      Real chkReal;
      int chkShift;

      // Left
      if(gameAction == 2){
        // The image moves right by round(0.3 × width) pixels, and bufferSize takes the new left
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

        angleUnit = angleUnit - chkShift;
        bufferSize = angleUnit;
        maxX = maxX - chkShift;
      }

      // Right
      if(gameAction == 5){
        // The image moves left, and bufferSize keeps the old maxX, where plotting resumes.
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

        angleUnit = angleUnit + chkShift;
        bufferSize = maxX;
        maxX = maxX + chkShift;
      }

      // Up
      if(gameAction == 1){
        // Vertical pans shift both bounds by round(0.3 × height × memoryReal) but set no
        // imageDrawPending, so the whole plot is redrawn. Example: memoryReal 0.2 and height 200
        // give a shift of 12.
        chkReal = new Real(memoryReal);
        chkReal.mul(new Real("0.300000"));
        chkReal.mul(new Real(I.getHeight()));
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        chkShift = chkReal.toInteger();

        minY = minY + chkShift;
        maxY = maxY + chkShift;
      }

      // Down
      if(gameAction == 6){
        chkReal = new Real(memoryReal);
        chkReal.mul(new Real("0.300000"));
        chkReal.mul(new Real(I.getHeight()));
        chkReal.add(new Real("0.500000"));
        chkReal.trunc();
        chkShift = chkReal.toInteger();

        minY = minY - chkShift;
        maxY = maxY - chkShift;
      }

      // The changed ranges make the redraw test pass. Each pan nests one more drawGraph call, and
      // when that call returns, this frame still goes on to showEntryScreen.
      drawGraph();
    }

    showEntryScreen();
  }

}
