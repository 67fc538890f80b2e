package com.payment.tradepayin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import text.TextBuffer;

/**
 * Compiles formula statements into the code lines that StockChart.runScript executes. runScript
 * takes at most one operator per line and splits the line at the first operator of a fixed list,
 * not by precedence, so a flat expression is broken up here into one line per operator. With
 * lineNo 0 and an empty code buffer, "X:C>O&C>R" becomes "@E0_0:=C>O", "@E0_1:=C>R" and
 * "X:@E0_0&@E0_1".
 */
public class FormulaParser {
    private static final String OPERATOR_CHARS = "+-*/<>=&|!";
    private static final List<String> TWO_CHAR_OPERATORS = Arrays.asList("<=", ">=", "<>", "!=", "==");
    // Binary operators by binding, loosest first; all of them group from the left.
    private static final List<List<String>> LEVELS = Arrays.asList(Arrays.asList("|"), Arrays.asList("&"),
            Arrays.asList("=", "==", "<>", "!="), Arrays.asList("<", ">", "<=", ">="), Arrays.asList("+", "-"),
            Arrays.asList("*", "/"));
    private static final List<String> SPECIAL_NAMES = Arrays.asList("TECHNAME", "DRAWK", "TECHTITLE", "PASSWORD");

    public String errorMessage = "";
    private ArrayList<String> tokens;
    private int position;
    private TextBuffer code;
    private int lineNo;

    // The argument is accepted for the callers; the parser has only one mode.
    public FormulaParser(int kind) {
    }

    // Counts the operator characters outside apostrophes
    public static int operatorCount(String text) {
        int count = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\'') {
                quoted = !quoted;
            } else if (!quoted && OPERATOR_CHARS.indexOf(ch) > -1) {
                count++;
            }
        }
        return count;
    }

    // Returns the name of an earlier temporary "@NAME:=expression", or "" when there is none
    public static String findExisting(String expression, TextBuffer code) {
        for (int i = 0; i < code.count(); i++) {
            String line = code.get(i);
            int assign = line.indexOf(":=");
            if (line.startsWith("@") && assign > 0 && line.substring(assign + 2).equals(expression)) {
                return line.substring(0, assign);
            }
        }
        return "";
    }

    /**
     * Appends text, an optional "NAME:" or "NAME:=" followed by a body, to code with style after
     * it. Calls, single names and numbers are appended as they are. A flat expression is split:
     * every operator but the last to be applied gets its own temporary "@E<lineNo>_<count>:=A op B"
     * line. Returns false and sets errorMessage when the body is empty or not a well-formed
     * expression.
     */
    public boolean addStatement(String text, String style, TextBuffer code, int lineNo) {
        int split = text.indexOf(":=");
        if (split > -1) {
            split += 2;
        } else {
            split = text.indexOf(':');
            int paren = text.indexOf('(');
            split = split > -1 && (paren == -1 || split < paren) ? split + 1 : 0;
        }
        String assign = text.substring(0, split);
        String body = text.substring(split);
        if (body.startsWith("(") && body.indexOf(')') == body.length() - 1) {
            body = body.substring(1, body.length() - 1);
        }
        if (body.length() == 0) {
            errorMessage = "Empty expression: " + text + "\nline " + (lineNo + 1);
            return false;
        }
        String name = split > 0 ? text.substring(0, text.indexOf(':')) : "";
        // Without a name runScript draws a number and ignores anything else, so there is nothing
        // to split.
        if (assign.length() == 0 || operatorCount(body) == 0 || isCall(body) || SPECIAL_NAMES.contains(name)) {
            code.add(assign + body + style);
            return true;
        }
        this.code = code;
        this.lineNo = lineNo;
        tokens = new ArrayList<>();
        position = 0;
        try {
            tokenize(body);
            String expression = parseLevel(0);
            if (position < tokens.size()) {
                throw new IllegalArgumentException(tokens.get(position));
            }
            code.add(assign + expression + style);
            return true;
        } catch (IllegalArgumentException e) {
            errorMessage = "Syntax error near '" + e.getMessage() + "' in " + text + "\nline " + (lineNo + 1);
            return false;
        }
    }

    // A call is a name of letters, then '(' and the arguments up to a final ')'
    private static boolean isCall(String body) {
        int open = body.indexOf('(');
        if (open < 1 || !body.endsWith(")")) {
            return false;
        }
        for (int i = 0; i < open; i++) {
            if (!Character.isLetter(body.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private void tokenize(String body) {
        int i = 0;
        while (i < body.length()) {
            if (OPERATOR_CHARS.indexOf(body.charAt(i)) > -1) {
                String pair = body.substring(i, Math.min(i + 2, body.length()));
                String operator = TWO_CHAR_OPERATORS.contains(pair) ? pair : pair.substring(0, 1);
                tokens.add(operator);
                i += operator.length();
            } else {
                int start = i;
                while (i < body.length() && OPERATOR_CHARS.indexOf(body.charAt(i)) == -1
                        && "(),:' ".indexOf(body.charAt(i)) == -1) {
                    i++;
                }
                if (i == start) {
                    throw new IllegalArgumentException(body.substring(i));
                }
                tokens.add(body.substring(start, i));
            }
        }
    }

    /**
     * Parses the operators of LEVELS[level] and tighter ones. The result is a name or number, or
     * one operation on such operands that the caller either writes as the final line or turns
     * into a temporary with operand().
     */
    private String parseLevel(int level) {
        if (level == LEVELS.size()) {
            return parseUnary();
        }
        String left = parseLevel(level + 1);
        while (position < tokens.size() && LEVELS.get(level).contains(tokens.get(position))) {
            String operator = tokens.get(position++);
            String leftOperand = operand(left);
            String rightOperand = operand(parseLevel(level + 1));
            if (operator.equals("==")) {
                operator = "=";
            }
            // runScript has no "not equal": A<>B becomes NOT of A=B.
            if (operator.equals("<>") || operator.equals("!=")) {
                left = "NOT(" + operand(leftOperand + "=" + rightOperand) + ")";
            } else {
                left = leftOperand + operator + rightOperand;
            }
        }
        return left;
    }

    // runScript reads "-X" as 0 - X
    private String parseUnary() {
        if (position == tokens.size()) {
            throw new IllegalArgumentException("end");
        }
        String token = tokens.get(position++);
        if (token.equals("-")) {
            return "-" + operand(parseUnary());
        }
        if (token.equals("+")) {
            return parseUnary();
        }
        if (OPERATOR_CHARS.indexOf(token.charAt(0)) > -1) {
            throw new IllegalArgumentException(token);
        }
        return token;
    }

    // A name or number is used as it is; anything else is computed into a new temporary first.
    private String operand(String expression) {
        if (operatorCount(expression) == 0 && expression.indexOf('(') == -1) {
            return expression;
        }
        String temp = "@E" + lineNo + "_" + code.count();
        code.add(temp + ":=" + expression);
        return temp;
    }
}
