/*
 * Runs StockChart under Robolectric with native graphics, so bitmaps are really drawn and pixels
 * can be checked. TestLibrary shadows FormulaLibrary so that, besides the built-in formulas, each
 * library gets one named "t" whose text is read from testFormula at construction. load sets that
 * text, builds a chart from close, open, high and low arrays and loads "t". The tests then compare
 * computed series, the layer's compiled code and drawLines, cursor position and pixel colours.
 */
package chart;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.example.mystruct.QHDayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = StockChartTest.TestLibrary.class, instrumentedPackages = "chart.FormulaLibrary")
public class StockChartTest {
    // Expected "absent" (noValue) bars
    private static final double NA = Double.NaN;
    /**
     * Close series for most tests; with consecutive integers each window result can be checked by
     * hand.
     */
    private static final double[] ONE_TO_SIX = {1, 2, 3, 4, 5, 6};
    /**
     * Read by the shadow constructor, so it must hold the wanted text before loadFormula("t")
     * constructs a FormulaLibrary; load and the compile-error test set it first.
     */
    static String testFormula;

    /** The built-in library plus testFormula under the name "t". */
    @Implements(FormulaLibrary.class)
    public static class TestLibrary {
        /**
         * The FormulaLibrary being constructed, on which the real constructor is run.
         */
        @RealObject
        private FormulaLibrary library;

        @Implementation
        protected void __constructor__(int kind) {
            // The real constructor runs first; "t" is then appended to names and texts together so
            // the two lists stay index-aligned.
            Shadow.invokeConstructor(FormulaLibrary.class, library, ClassParameter.from(int.class, kind));
            library.names.add("t");
            library.texts.add(testFormula);
        }
    }

    private static StockChart chart(double[]... closeOpenHighLow) {
        // Arrays are stored by position as close, open, high and low, each with its own length, so
        // passing one array supplies only close.
        StockChart chart = new StockChart(new View(RuntimeEnvironment.getApplication()));
        String[] names = {"close", "open", "high", "low"};
        for (int i = 0; i < closeOpenHighLow.length; i++) {
            chart.put(names[i], closeOpenHighLow[i], closeOpenHighLow[i].length);
        }
        return chart;
    }

    private static StockChart load(String formula, double[]... closeOpenHighLow) {
        testFormula = formula;
        StockChart chart = chart(closeOpenHighLow);
        chart.loadFormula("t");
        return chart;
    }

    private static void assertSeries(StockChart chart, String name, double... expected) {
        // Only the first expected.length bars are compared; Double.MIN_VALUE, the stored marker
        // for a missing value, becomes NaN so NA entries match, and the 1e-4 tolerance allows
        // rounded expected values.
        double[] actual = Arrays.copyOf(chart.getSeries(name).data, expected.length);
        for (int i = 0; i < actual.length; i++) {
            if (actual[i] == Double.MIN_VALUE) {
                actual[i] = NA;
            }
        }
        assertArrayEquals(name, expected, actual, 1e-4);
    }

    private static int countPixels(Bitmap bitmap, int color, int fromY) {
        int count = 0;
        // Rows above fromY are skipped so text at the top does not count toward a colour.
        for (int y = fromY; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == color) {
                    count++;
                }
            }
        }
        return count;
    }

    @Test
    public void maFormulaDrawsKLineWithAverages() {
        int n = 40;
        double[][] bars = new double[6][n];
        for (int i = 0; i < n; i++) {
            // Close climbs 0.5 per bar plus the sawtooth i % 7, giving 100, 101.5, 103, 104.5, 106
            // for bars 0 to 4; open alternates 2 below and 2 above close, so candles alternately
            // rise and fall.
            double close = 100 + i % 7 + i * 0.5;
            bars[0][i] = close;
            bars[1][i] = i % 2 == 0 ? close - 2 : close + 2;
            bars[2][i] = close + 3;
            bars[3][i] = close - 3;
            bars[4][i] = 1000 + i;
            bars[5][i] = 20240101 + i % 28;
        }
        StockChart chart = chart(bars[0], bars[1], bars[2], bars[3]);
        chart.put("vol", bars[4], n);
        chart.put("date", bars[5], n);
        chart.loadFormula("ma");

        double sum = 0;
        for (int i = 0; i < 20; i++) {
            sum += bars[0][i];
        }
        // ma5 is missing on bars 0 to 3 and at bar 4 averages the first five closes: 515/5 = 103.
        assertSeries(chart, "ma5", NA, NA, NA, NA, (100 + 101.5 + 103 + 104.5 + 106) / 5);
        // ma20 appears only at index 19, the first bar with 20 closes behind it.
        assertEquals(Double.MIN_VALUE, chart.getSeries("ma20").data[18], 0);
        assertEquals(sum / 20, chart.getSeries("ma20").data[19], 1e-9);

        // With antialiasing off, edges carry exact colours, so counting equal pixels works.
        chart.antiAlias = false;
        Bitmap bitmap = Bitmap.createBitmap(400, 240, Bitmap.Config.ARGB_8888);
        chart.drawChart(bitmap);
        // black background, rising candles red, falling ones cyan, MA10 magenta below the labels
        assertTrue(countPixels(bitmap, Color.BLACK, 0) > 20000);
        assertTrue(countPixels(bitmap, Color.RED, 20) > 100);
        assertTrue(countPixels(bitmap, Color.CYAN, 20) > 100);
        assertTrue(countPixels(bitmap, Color.MAGENTA, 20) > 100);
    }

    @Test
    public void macdStyleFormulaComputesThreeLines() {
        double[] close = new double[30];
        Arrays.fill(close, 13);
        close[0] = 10;
        // EMA(X,N) starts at the first value and moves 2/(N+1) of the gap each bar: at bar 1 EMA12
        // = 10+3*2/13 ≈ 10.4615 and EMA26 = 10+3*2/27 ≈ 10.2222, so DIF ≈ 0.2393, DEA =
        // 0.2393*2/10 ≈ 0.0479 and MACD = (0.2393-0.0479)*2 ≈ 0.3829.
        StockChart chart = load("DIF:EMA(CLOSE,12)-EMA(CLOSE,26);\nDEA:EMA(DIF,9);\nMACD:(DIF-DEA)*2,COLORSTICK;", close);
        assertSeries(chart, "dif", 0, 0.2393, 0.4241);
        assertSeries(chart, "dea", 0, 0.0479, 0.1231);
        assertSeries(chart, "macd", 0, 0.3829, 0.6020);
        // The third statement's draw line holds its name in upper case and its style after a
        // double colon.
        assertEquals("SYLINE=MACD::COLORSTICK", chart.currentLayer.drawLines.get(2));
    }

    @Test
    public void logicalOperatorsGiveOneOrZero() {
        double[] close = {10, 11, 10.5, 12};
        double[] open = {9.5, 10.5, 11, 11};
        // At bar 0 REF(C,1) has no earlier bar, so X is 0 though C is above O; Z is 0 only at bar
        // 1, where C is exactly 11.
        StockChart chart = load("X:C>O AND C>REF(C,1);\nY:C<O OR C>11.5;\nZ:C<>11;\nW:=2;\nQ:C>O|W;", close, open);
        assertSeries(chart, "x", 0, 1, 0, 1);
        assertSeries(chart, "y", 0, 0, 1, 1);
        assertSeries(chart, "z", 1, 0, 1, 1);
        // an OR is 1 or 0, not the bitwise 1|2
        assertSeries(chart, "q", 1, 1, 1, 1);
    }

    @Test
    public void operatorsBindByPrecedence() {
        double[] close = {4, 10};
        double[] open = {1, 6};
        // At bar 0 (C 4, O 1): A = 4+1*2-4/4 = 5, B = (4-1)-1 = 2 since minus groups from the
        // left, D = -4+1*-2 = -6; in E the & is taken before |, so only C=10 decides, giving 0
        // then 1.
        StockChart chart = load("A:C+O*2-C/4;\nB:C-O-1;\nD:-C+O*-2;\nE:C=10|C>O&C<O;\nF:C>O*2;\n"
                + "N:=1000*200;\nG:C+N;\nP:(C);", close, open);
        assertSeries(chart, "a", 5, 19.5);
        assertSeries(chart, "b", 2, 3);
        assertSeries(chart, "d", -6, -22);
        assertSeries(chart, "e", 0, 1);
        assertSeries(chart, "f", 1, 0);
        assertSeries(chart, "g", 200004, 200010);
        assertSeries(chart, "p", 4, 10);
    }

    @Test
    public void formulaThatDoesNotCompileLeavesEarlierResults() {
        StockChart chart = load("X:C+1;", ONE_TO_SIX);
        for (String bad : new String[]{"Y:MA(C,2;", "Y:C+*2;"}) {
            testFormula = bad;
            // A statement that fails to compile must leave the last good program, its series and
            // its draw lines in place, and add no Y series.
            chart.loadFormula("t");
            assertSeries(chart, "x", 2, 3, 4, 5, 6, 7);
            assertNull(chart.getSeries("y"));
            assertEquals("X:C+1", chart.currentLayer.code.toString());
            assertEquals("SYLINE=X::COLORWHITE,", chart.currentLayer.drawLines.toString());
        }
    }

    @Test
    public void windowFunctionsSpanNBars() {
        // At the start windows use the bars there are, so SUM gives 1 at bar 0, while MA stays
        // missing. P is 2 until C exceeds 3, then 3, so M at bar 3 averages 2, 3 and 4 to 3.
        // FILTER keeps a 1 and clears the next 2 bars, leaving bars 1 and 4; BACKSET marks the 2
        // bars ending at each true bar, 3 to 5.
        StockChart chart = load("S:SUM(C,2);\nN:COUNT(C<3,2);\nLV:LLV(C,3);\nHV:HHV(-C,2);\nB:BACKSET(C>4,2);\n"
                + "F:FILTER(C>1,2);\nE:EMA(C,12);\nP:=IF(C>3,3,2);\nM:MA(C,P);", ONE_TO_SIX);
        assertSeries(chart, "s", 1, 3, 5, 7, 9, 11);
        assertSeries(chart, "n", 1, 2, 1, 0, 0, 0);
        assertSeries(chart, "lv", 1, 1, 1, 2, 3, 4);
        assertSeries(chart, "hv", -1, -1, -2, -3, -4, -5);
        assertSeries(chart, "b", 0, 0, 0, 1, 1, 1);
        assertSeries(chart, "f", 0, 1, 0, 0, 1, 0);
        assertSeries(chart, "e", 1, 15 / 13.0);
        assertSeries(chart, "m", NA, 1.5, 2.5, 3, 4, 5);
    }

    @Test
    public void statisticsUseNSamples() {
        // Three consecutive integers deviate by -1, 0 and 1 from their mean: DEVSQ 2, VAR 2/2 = 1,
        // VARP 2/3, AVEDEV 2/3, STD 1; doubling the input doubles STD to 2.
        StockChart chart = load("S:STD(C,3);\nSP:STDP(C,3);\nVR:VAR(C,3);\nVP:VARP(C,3);\nA:AVEDEV(C,3);\n"
                + "D:DEVSQ(C,3);\nT:STD(C*2,3);", ONE_TO_SIX);
        assertSeries(chart, "s", 1, 1, 1, 1, 1, 1);
        assertSeries(chart, "sp", Math.sqrt(2 / 3.0), Math.sqrt(2 / 3.0));
        assertSeries(chart, "vr", 1, 1, 1);
        assertSeries(chart, "vp", 2 / 3.0, 2 / 3.0, 2 / 3.0);
        assertSeries(chart, "a", 2 / 3.0, 2 / 3.0, 2 / 3.0);
        assertSeries(chart, "d", 2, 2, 2);
        // a derived input series
        assertSeries(chart, "t", 2, 2, 2, 2, 2, 2);
    }

    @Test
    public void singleValueFunctions() {
        double[] high = {2, 3, 4, 5, 6, 7};
        double[] low = {0, 1, 2, 3, 4, 5};
        // K is true at bars 2 and 5 (C 3 and 6). BARSLAST counts from the latest true bar, so it
        // drops back to 0 at bar 5, while BARSSINCE counts from the first and reaches 3; both give
        // 0 before K is ever true. ACOS(6/6) is 0 at bar 5.
        StockChart chart = load("K:=MOD(C,3)=0;\nM:MOD(C,3);\nBL:BARSLAST(K);\nBS:BARSSINCE(K);\nR:REVERSE(C);\n"
                + "A:ACOS(C/6);\nN:SIN(C);\nB:BETWEEN(C,L,H);", ONE_TO_SIX, ONE_TO_SIX, high, low);
        assertSeries(chart, "m", 1, 2, 0, 1, 2, 0);
        assertSeries(chart, "bl", 0, 0, 0, 1, 2, 0);
        assertSeries(chart, "bs", 0, 0, 0, 1, 2, 3);
        assertSeries(chart, "r", -1, -2, -3, -4, -5, -6);
        assertSeries(chart, "a", Math.acos(1 / 6.0), Math.acos(2 / 6.0), Math.acos(0.5));
        assertEquals(0, chart.getSeries("a").data[5], 1e-9);
        assertSeries(chart, "n", Math.sin(1), Math.sin(2));
        assertSeries(chart, "b", 1, 1, 1, 1, 1, 1);
    }

    @Test
    public void zigMarksTurnsAndSkipsAbsentBars() {
        double[] close = {10, 12, 15, 11, Double.MIN_VALUE, 9, 13};
        // Values appear only at turns and the last bar: 10, the high 15, the low 9, then 13; the
        // absent value at bar 4 is not taken as a low.
        StockChart chart = load("Z:ZIG(3,10);", close);
        assertSeries(chart, "z", 10, NA, 15, NA, NA, 9, 13);
    }

    @Test
    public void drawlineRunsToTheLastBar() {
        // The line runs from 5 at bar 1 (C=2) to 7 at bar 3 (C=4), one unit per bar; a last
        // argument of 1 carries it on to 8 and 9, while 0 ends it at bar 3.
        StockChart chart = load("X:DRAWLINE(C=2,5,C=4,7,1);\nY:DRAWLINE(C=2,5,C=4,7,0)+0;", ONE_TO_SIX);
        assertSeries(chart, "x", NA, 5, 6, 7, 8, 9);
        assertSeries(chart, "y", NA, 5, 6, 7, NA, NA);
        // Because Y adds 0 to the DRAWLINE, its drawing is tied to a @T_1_ temporary rather than
        // to the name.
        assertTrue(chart.currentLayer.drawLines.toString().contains("SYLINE=@T_1_"));
    }

    @Test
    public void drawingCommandsFillTheirBars() {
        double[] close = {10, 20, 30, 40, 50, 60};
        StockChart chart = load("DRAWK:FALSE;\nSTICKLINE(C>40,C,0,6,0),COLORRED;\nBIG:C*100,NODRAW;\n"
                + "DRAWKLINE(C,C,C,C-5),COLORBLUE;\nMID:C*0+30,NODRAW;", close);
        chart.showLeftAxis = true;
        chart.antiAlias = false;
        chart.crosshairEnabled = true;
        // With the left axis on, bar i starts at x = 50 + 9*i here, so x 71 lies inside bar 2,
        // which spans 68 to 76.
        chart.touchX = 50 + 9 * 2 + 3;
        chart.touchY = 150;
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        chart.drawChart(bitmap);
        // The last bar's stick is filled halfway up: NODRAW kept BIG out of the range.
        assertEquals(Color.RED, bitmap.getPixel(50 + 5 * 9 + 2, 100));
        // bar 1's DRAWKLINE body, between 15 and 20
        assertEquals(Color.BLUE, bitmap.getPixel(50 + 9 + 2, 156));
        // MID (yellow, the second default color) is not drawn across bar 0
        for (int y = 20; y < 195; y++) {
            assertNotEquals(Color.YELLOW, bitmap.getPixel(57, y));
        }
        assertEquals(2, chart.cursorIndex);
        // The crosshair's vertical line sits on bar 2's centre, right of the axis.
        assertEquals(Color.rgb(128, 128, 128), bitmap.getPixel(50 + 2 * 9 + 4, 190));

        // x 104 is where a bar 6 would start; with six bars the cursor stays on the last, index 5.
        chart.touchX = 50 + 9 * 6;
        chart.drawChart(bitmap);
        assertEquals(5, chart.cursorIndex);
    }

    @Test
    public void closesWithoutHighAndLowDrawDotsAndVolumeSticks() {
        double[] close = {10, 20, 30, 40, 50, 60};
        double[] open = {12, 18, 32, 38, 52, 58};
        StockChart chart = load("VOLSTICK(C,O,C,COLORGREEN,COLORBLUE);", close, open);
        chart.antiAlias = false;
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        chart.drawChart(bitmap);
        // bar 5 (x 45 to 50) closes above its open: a green stick up from the bottom, black before it
        assertEquals(Color.GREEN, bitmap.getPixel(47, 100));
        assertEquals(Color.BLACK, bitmap.getPixel(42, 150));
        // and a red dot on its close, at the top
        int dot = 0;
        for (int y = 6; y < 14; y++) {
            for (int x = 45; x < 51; x++) {
                dot += bitmap.getPixel(x, y) == Color.RED ? 1 : 0;
            }
        }
        assertTrue(dot > 0);
    }

    @Test
    public void negativeValuesSpanTheWholeHeight() {
        double[] close = new double[12];
        for (int i = 0; i < 12; i++) {
            close[i] = 10 * i;
        }
        // All values lie between -200 and -90, so the vertical scale must come from the data range
        // and not from 0.
        StockChart chart = load("DRAWK:FALSE;\nX:C-200,COLORRED;", close);
        chart.antiAlias = false;
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        chart.drawChart(bitmap);
        // the last bar, the highest value -90, is drawn at the top margin and not where 0 would be
        int top = (int) chart.topMargin;
        int red = 0;
        for (int x = 80; x < 110; x++) {
            // Rows top-1 and top are both accepted, so the line's rounding either way passes.
            red += bitmap.getPixel(x, top - 1) == Color.RED || bitmap.getPixel(x, top) == Color.RED ? 1 : 0;
        }
        assertTrue(red > 0);
    }

    @Test
    public void fillTimeGapsKeepsFirstMinuteAndAddsFlatBars() {
        Calendar morning = new GregorianCalendar();
        morning.set(Calendar.HOUR_OF_DAY, 9);
        morning.set(Calendar.MINUTE, 30);
        morning.set(Calendar.SECOND, 0);
        int start = (int) (morning.getTimeInMillis() / 1000);
        ArrayList<QHDayInfo> bars = new ArrayList<>();
        for (int minute : new int[]{0, 1, 3}) {
            QHDayInfo bar = new QHDayInfo();
            // Bars at minutes 0, 1 and 3 after 09:30 leave one minute missing.
            bar.time = start + minute * 60;
            bar.open = bar.close = 100 + minute;
            bars.add(bar);
        }
        StockChart chart = chart();
        ArrayList filled = chart.fillTimeGaps(bars);
        assertEquals(4, filled.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(start + i * 60, ((QHDayInfo) filled.get(i)).time);
        }
        // The gap at minute 2 becomes a flat bar carrying minute 1's close, 101; the first bar is
        // the same object, not a copy.
        assertEquals(101, ((QHDayInfo) filled.get(2)).close, 0);
        assertEquals(bars.get(0), filled.get(0));

        // 24x7 runs from 06:00 to 06:00; 00:01 follows 23:59 after one flat bar.
        chart.setTimeRange("24x7");
        // 09:30 plus 14 h 29 min is 23:59, and plus 14 h 31 min is 00:01 the next day.
        bars.get(0).time = start + (14 * 60 + 29) * 60;
        bars.get(1).time = start + (14 * 60 + 31) * 60;
        filled = chart.fillTimeGaps(new ArrayList<>(bars.subList(0, 2)));
        // The output begins at the 06:00 open: 06:00 to 23:59 is 1080 bars, and a flat 00:00 plus
        // the real 00:01 make 1082, the last at index 1081.
        assertEquals(18 * 60 + 2, filled.size());
        assertEquals(bars.get(1), filled.get(18 * 60 + 1));
    }

    @Test
    public void quotedTextReachesDrawText() {
        StockChart chart = load("DRAWTEXT(C>O,L,'C');", ONE_TO_SIX, ONE_TO_SIX);
        // The condition is compiled into an @L_ temporary, and the quotes around the text are
        // dropped.
        assertEquals("DRAWTEXT=@L_0_0,L,C", chart.currentLayer.drawLines.get(0));
        // code set by a caller keeps its quotes, and a colon inside them names nothing
        chart.currentLayer.code.setText("DRAWTEXT(C>0,L,'A:B')");
        assertTrue(chart.runScript());
        assertEquals("DRAWTEXT=C>0,L,'A:B'", chart.currentLayer.drawLines.get(0));
    }

    @Test
    public void subChartKeepsSharedInputsOnClear() {
        StockChart main = chart(ONE_TO_SIX);
        // A sub-chart built on the main chart shares its inputs; clearing the sub-chart must leave
        // the main chart's six bars.
        StockChart sub = new StockChart(new View(RuntimeEnvironment.getApplication()), main);
        sub.clearData();
        assertEquals(6, main.getDataCount());
    }

    @Test
    public void colorNamesAreRgb() {
        assertEquals(Color.CYAN, StockChart.parseColorName("COLORCYAN"));
        assertEquals(Color.rgb(255, 128, 128), StockChart.parseColorName("COLORLIGHTRED"));
        assertEquals(Color.rgb(128, 128, 0), StockChart.parseColorName("COLORBROWN"));
    }
}
