/*
 * Evaluates a calculator expression held as text by repeatedly finding one piece, computing it
 * with Real arithmetic and splicing the result back in as text until one number remains. calculate
 * copies expression2 into aboutText. evaluateParentheses then reduces the innermost bracket pair,
 * one pair at a time, through evaluateTokens. evaluateTokens replaces function names, then runs
 * arorial, evalMultiplyDivide and finally foldAddSub for sums and differences. Every step reads
 * and writes the shared static fields, so only one evaluation can run at a time, and expression
 * must hold the current text before each stage is called.
 */
import javax.microedition.lcdui.game.GameCanvas;

public class CalcCanvas extends GameCanvas implements Runnable {
   public static int leftEnd;
   public static String substitutedText;
   public static int operandStart;
   public static int tokenEnd;
   public static int closeParen;
   public static int tokenStart;
   public static int rightEnd;
   public static String sumText;
   public static int nestLevel;
   public static int buttonCol;
   public static int innerStart;
   public static int leftStart;
   public static int djgiopen;
   public static int djgiclose;
   public static String argument;
   /**
    * Working text that every stage reads and rewrites in place; after calculate it holds the final
    * number as text.
    */
   public static String expression;
   /**
    * Whole input during bracket reduction; each pass replaces one bracketed span of it.
    */
   public static String aboutText;
   public static String functionName;
   public static int scanPos;
   public static String resultText;
   public static Real leftOperand;
   public static Real resultValue;
   public static int openParen;
   public static String innerText;
   public static Real functionValue;
   public static int inFlag;
   public static String expression2;
   public static Real parsedResult;
   public static int jmclose;
   public static Real operand;
   public static Real rightOperand;
   public static int kkopen;

   /**
    * Repeats passes until a pass changes nothing, doing one '+' or '-' per pass. Each pass finds
    * the first operator, scans out the right operand (kkopen to rightEnd) and the left operand
    * (leftStart to leftEnd), and builds sumText as prefix, result and suffix. For "2+3-1", if
    * isNumberChar accepts the digits, the first pass gives leftStart 0 and rightEnd 2, and sumText
    * becomes the text of 5 followed by "-1".
    */
   public static void foldAddSub() throws Exception {
      leftStart = -1;
      // "lol" makes the first comparison differ so the loop runs at least once
      sumText = new String(String.valueOf(expression) + "lol");

      while(sumText.compareTo(expression) != 0) {
         // leftStart stays -1 until some operator has been found, so the first pass keeps
         // expression as given. Later passes adopt the previous pass's sumText.
         if (leftStart != -1) {
            expression = new String(sumText);
         }

         for(inFlag = 0; inFlag < expression.length(); ++inFlag) {
            // a leading minus belongs to the first number
            if (ImageCrop.gc(expression, inFlag) == 45 && inFlag == 0) {
               ++inFlag;
            }

            if (ImageCrop.gc(expression, inFlag) == 43) {
               if (inFlag == 0) {
                  showError("Отсутствует первое слагаемое");
               }

               if (inFlag == expression.length() - 1) {
                  showError("Отсутствует второе слагаемое");
               }

               // jmclose ends as the last index the scan accepted, which marks the right operand's
               // end.
               for(buttonCol = inFlag + 1; buttonCol < expression.length() && (isNumberChar(ImageCrop.gc(expression, buttonCol)) != 0 || ImageCrop.gc(expression, inFlag + 1) == 45); ++buttonCol) {
                  jmclose = buttonCol;
               }

               operandStart = inFlag + 1;
               operand = new Real(parseReal(expression.substring(operandStart, jmclose + 1)));
               rightOperand = new Real(operand);
               kkopen = operandStart;
               rightEnd = jmclose;
               operand = new Real(1);

               // The left scan also accepts '-', so a signed left number keeps its sign;
               // operandStart ends at the leftmost accepted index.
               for(buttonCol = inFlag - 1; buttonCol >= 0 && (isNumberChar(ImageCrop.gc(expression, buttonCol)) != 0 || ImageCrop.gc(expression, buttonCol) == 45); --buttonCol) {
                  operandStart = buttonCol;
               }

               jmclose = inFlag - 1;
               operand = new Real(parseReal(expression.substring(operandStart, jmclose + 1)));
               leftOperand = new Real(operand);
               leftStart = operandStart;
               leftEnd = jmclose;
               // Only one operator is handled per pass, so the next pass sees the already-spliced
               // text and works left to right.
               break;
            }

            // a minus right after a comma is the sign of an exponent, not a subtraction
            if (ImageCrop.gc(expression, inFlag) == 45 & ImageCrop.gc(expression, inFlag - 1) != 44) {
               if (inFlag == expression.length() - 1) {
                  showError("Отсутствует второе слагаемое");
               }

               // Unlike the '+' branch, this right scan stops at any character isNumberChar
               // rejects.
               for(buttonCol = inFlag + 1; buttonCol < expression.length() && isNumberChar(ImageCrop.gc(expression, buttonCol)) != 0; ++buttonCol) {
                  jmclose = buttonCol;
               }

               operandStart = inFlag + 1;
               operand = new Real(parseReal(expression.substring(operandStart, jmclose + 1)));
               rightOperand = new Real(operand);
               kkopen = operandStart;
               rightEnd = jmclose;
               operand = new Real(1);

               for(buttonCol = inFlag - 1; buttonCol >= 0 && (isNumberChar(ImageCrop.gc(expression, buttonCol)) != 0 || ImageCrop.gc(expression, buttonCol) == 45); --buttonCol) {
                  operandStart = buttonCol;
               }

               jmclose = inFlag - 1;
               operand = new Real(parseReal(expression.substring(operandStart, jmclose + 1)));
               leftOperand = new Real(operand);
               leftStart = operandStart;
               leftEnd = jmclose;
               break;
            }
         }

         // The operator is tested again after the loop to choose between adding and subtracting.
         if (ImageCrop.gc(expression, inFlag) == 43) {
            sumText = new String("");
            // When the left operand starts at index 0 there is no prefix to keep.
            if (leftStart != 0) {
               sumText = new String(expression.substring(0, leftStart));
            }

            Real sum = new Real(leftOperand);
            sum.add(new Real(rightOperand));
            sumText = new String(String.valueOf(sumText) + realToString(sum));
            // Text after the right operand is appended only if the operand did not end the string.
            if (rightEnd != expression.length() - 1) {
               sumText = new String(String.valueOf(sumText) + expression.substring(rightEnd + 1, expression.length()));
            }
         }

         if (ImageCrop.gc(expression, inFlag) == 45 & ImageCrop.gc(expression, inFlag - 1) != 44) {
            sumText = new String("");
            if (leftStart != 0) {
               sumText = new String(expression.substring(0, leftStart));
            }

            Real difference = new Real(leftOperand);
            difference.sub(new Real(rightOperand));
            sumText = new String(String.valueOf(sumText) + realToString(difference));
            if (rightEnd != expression.length() - 1) {
               sumText = new String(String.valueOf(sumText) + expression.substring(rightEnd + 1, expression.length()));
            }
         }

         // No operator was replaced, so sumText still holds the first-pass sentinel; setting it to
         // expression makes the loop condition end the loop.
         if (sumText.compareTo(String.valueOf(expression) + "lol") == 0) {
            sumText = new String(expression);
         }
      }

   }

   /**
    * Replaces function names, starting with the one nearest the end of the text. By the time an
    * earlier name is handled, the text to its right has already been reduced, and the pass repeats
    * until no name is found. Precedence comes from the order of the stages at the end: arorial,
    * then evalMultiplyDivide, then foldAddSub.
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
            if (isExpressionChar(ImageCrop.gc(expression, scanPos)) != 0) {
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
               functionName = new String(String.valueOf((char)ImageCrop.gc(expression, tokenStart)));
            } else {
               functionName = new String(expression.substring(tokenStart, tokenEnd + 1));
            }

            // When isNotConstant returns nonzero, the name takes no text argument; "0" is passed
            // and only the name itself is replaced.
            if (isNotConstant(functionName) != 0) {
               argument = new String(String.valueOf('0'));
               djgiclose = tokenEnd;
            } else {
               if (tokenEnd == expression.length() - 1) {
                  showError("Отсутствует аргумент");
               }

               scanPos = tokenEnd + 1;
               if (ImageCrop.gc(expression, scanPos) == 45) {
                  ++scanPos;
               }

               // Because & binds tighter than |, commas and signed parts after a comma are
               // accepted only for log, kron and pow. This keeps a list like "2,-3" together as
               // one argument.
               while(scanPos < expression.length() && (isNumberChar(ImageCrop.gc(expression, scanPos)) != 0 | (ImageCrop.gc(expression, scanPos) == 44 | ImageCrop.gc(expression, scanPos) == 45 & scanPos == tokenEnd + 1 | ImageCrop.gc(expression, scanPos) == 45 & ImageCrop.gc(expression, scanPos - 1) == 44) & (functionName.compareTo("log") == 0 | functionName.compareTo("kron") == 0 | functionName.compareTo("pow") == 0))) {
                  djgiclose = scanPos;
                  ++scanPos;
               }

               djgiopen = tokenEnd + 1;
               argument = new String(expression.substring(djgiopen, djgiclose + 1));
            }

            functionValue = new Real(evaluateFunction(functionName, argument));
            substitutedText = new String("");
            if (tokenStart != 0) {
               // A number directly before the name is reported as an error instead of being joined
               // to the value.
               if (isNumberChar(ImageCrop.gc(expression, tokenStart - 1)) != 0) {
                  showError("Пропущен знак или скобка");
               }

               substitutedText = new String(expression.substring(0, tokenStart));
            }

            substitutedText = new String(String.valueOf(substitutedText) + realToString(functionValue));
            if (djgiclose != expression.length() - 1) {
               substitutedText = new String(String.valueOf(substitutedText) + expression.substring(djgiclose + 1, expression.length()));
            }

            expression = new String(substitutedText);
            // Splicing a negative value after a '-' can put two signs side by side, so the text is
            // passed through replaceDoubleMinus after each splice.
            expression = new String(replaceDoubleMinus(expression));
         }
      }

      arorial();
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
      aboutText = new String(replaceDoubleMinus(aboutText));

      for(closeParen = aboutText.indexOf(String.valueOf(')')); closeParen != -1; closeParen = aboutText.indexOf(String.valueOf(')'))) {
         openParen = aboutText.indexOf(String.valueOf('('));
         innerText = new String(aboutText);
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

            openParen = innerText.indexOf(String.valueOf('('));
            ++nestLevel;
         }

         // Locates the innermost '(' from the length of innerText; in the example this is 7-1-1 =
         // 5.
         innerStart = aboutText.substring(0, closeParen).length() - innerText.length() - 1;
         expression = new String(replaceDoubleMinus(aboutText.substring(innerStart + 1, closeParen)));
         evaluateTokens();
         innerText = new String("");
         // A number directly before '(' is an error, but a comma is allowed so that bracketed
         // values can still form function arguments.
         if (innerStart != 0 && (isNumberChar(ImageCrop.gc(aboutText, innerStart - 1)) != 0 & ImageCrop.gc(aboutText, innerStart - 1) != 44)) {
            showError("Пропущен знак или скобка");
         }

         if (innerStart != 0) {
            innerText = new String(aboutText.substring(0, innerStart));
         }

         innerText = new String(String.valueOf(innerText) + expression);
         if (closeParen != aboutText.length() - 1 && (isNumberChar(ImageCrop.gc(aboutText, closeParen + 1)) != 0 & ImageCrop.gc(aboutText, closeParen + 1) != 44)) {
            showError("Пропущен знак или скобка");
         }

         if (closeParen != aboutText.length() - 1) {
            innerText = new String(String.valueOf(innerText) + aboutText.substring(closeParen + 1, aboutText.length()));
         }

         aboutText = new String(innerText);
      }

      if (closeParen == -1 && aboutText.indexOf(String.valueOf('(')) != -1) {
         showError("Не хватает )");
      }

      // The loop exits only when no ')' remains, so the whole reduced text becomes expression
      // here.
      if (closeParen == -1) {
         expression = new String(aboutText);
      }

      expression = new String(replaceDoubleMinus(expression));
      evaluateTokens();
      expression = new String(replaceDoubleMinus(expression));
      // aboutText ends holding the same final text as expression.
      aboutText = new String(expression);
   }

   /**
    * expression2 must be set before this is called. After evaluateParentheses, expression holds
    * the reduced text, and parseReal turns it into parsedResult.
    */
   public static void calculate() throws Exception {
      resultText = new String(realToString(resultValue));
      aboutText = new String(expression2);
      evaluateParentheses();
      parsedResult = new Real(parseReal(expression));
   }
}
