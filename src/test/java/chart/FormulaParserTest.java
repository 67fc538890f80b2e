/*
 * Checks FormulaParser.addStatement, which rewrites one formula statement into lines appended to a
 * TextBuffer: each operator in a plain expression becomes its own temporary @E line, function
 * calls and unnamed text pass unchanged, and malformed input returns false with an error naming
 * the line. compile seeds the buffer with one existing temporary, so outputs show it kept ahead of
 * the new lines.
 */
package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.payment.tradepayin.FormulaParser;

import org.junit.Test;

import text.TextBuffer;

public class FormulaParserTest {
    private static String compile(String text, String style) {
        TextBuffer code = new TextBuffer();
        // A temporary already in the buffer; new lines go after it and statements may refer to it.
        code.add("@T_0_0:=REF(C,1)");
        assertTrue(new FormulaParser(7).addStatement(text, style, code, 0));
        return code.toString();
    }

    @Test
    public void flatExpressionGetsOneLinePerOperator() {
        assertEquals("@T_0_0:=REF(C,1)\n@E0_1:=C>O\n@E0_2:=C>@T_0_0\nX:@E0_1&@E0_2", compile("X:C>O&C>@T_0_0", ""));
        // the style goes on the last line only
        assertEquals("@T_0_0:=REF(C,1)\n@E0_1:=@T_0_0/O\nX:@E0_1*100,COLORRED,LINETHICK2",
                compile("X:@T_0_0/O*100", ",COLORRED,LINETHICK2"));
        // runScript has neither "<>" nor negative literals
        assertEquals("@T_0_0:=REF(C,1)\n@E0_1:=-1\n@E0_2:=C=@E0_1\nX:NOT(@E0_2)", compile("X:C<>-1", ""));
    }

    @Test
    public void callsNamesAndUnnamedTextPassUnchanged() {
        assertEquals("@T_0_0:=REF(C,1)\nMA5:MA(C,5),COLORRED", compile("MA5:MA(C,5)", ",COLORRED"));
        assertEquals("@T_0_0:=REF(C,1)\nDRAWTEXT(@T_0_0,L,a-b c)", compile("DRAWTEXT(@T_0_0,L,a-b c)", ""));
        assertEquals("@T_0_0:=REF(C,1)\nTECHTITLE:A-B*C", compile("TECHTITLE:A-B*C", ""));
    }

    @Test
    public void malformedExpressionIsRefused() {
        for (String text : new String[]{"X:C+", "X:C*/O", "X:", "X:C!O", "X:C+O)"}) {
            FormulaParser parser = new FormulaParser(7);
            assertFalse(text, parser.addStatement(text, "", new TextBuffer(), 2));
            assertTrue(parser.errorMessage, parser.errorMessage.endsWith("line 3"));
        }
    }

    @Test
    public void findExistingReusesOnlyTemporaries() {
        TextBuffer code = new TextBuffer();
        code.setText("X:=C+O\n@T_0_1:=C+O");
        // Only the @T_ line is reused: X:= with the same text is passed over, and text found
        // nowhere gives an empty string.
        assertEquals("@T_0_1", FormulaParser.findExisting("C+O", code));
        assertEquals("", FormulaParser.findExisting("C+", code));
        // Commas and a minus inside quotes count as no operators.
        assertEquals(0, FormulaParser.operatorCount("@T_0_0,3,'a-b'"));
    }
}
