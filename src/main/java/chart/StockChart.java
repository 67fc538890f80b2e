/*
 * Renders stock charts onto a Bitmap and evaluates a small indicator formula language over named
 * numeric series. Input series such as open, high, low, close, vol, date and time arrive through
 * put into indicatorList, and the first entry there sets the bar count for everything else.
 * loadFormula flattens formula text from a FormulaLibrary into simple assignments stored as code
 * in the first Layer. runScript then executes that code line by line through runFormula,
 * runSeriesFunction and its own operator handling, writing result series into the current layer
 * and text drawing commands into its drawLines. drawChart reads the inputs, the layers and the
 * public display, scroll and touch fields to pick a value range, paint axes, candles, lines,
 * sticks and labels, and write cursor fields back for the caller, while setTimeRange fills the
 * minute table that fillTimeGaps and the intraday axis labels depend on.
 */
package chart;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;


import com.example.mystruct.QHDayInfo;
import com.payment.tradepayin.FormulaParser;

import text.TextBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public final class StockChart {
	/**
	 * These three colours are static, and drawChart reassigns them whenever backgroundColor is
	 * exactly opaque white or opaque black, so the scheme last chosen by any StockChart is the one
	 * every instance uses.
	 */
	public static int riseColor = Color.parseColor("#e56964");
	public static int flatColor = Color.parseColor("#8c9ead");
	public static int fallColor = Color.parseColor("#5abc6a");
	/**
	 * dashShort is the default stroke effect; its intervals have zero-length gaps, so it strokes
	 * as a solid line. dashLong, dotEffect and the two dash-dot effects are picked by name in
	 * applyLineStyle.
	 */
	public static final DashPathEffect dashShort = new DashPathEffect(new float[]{5.0F, 0.0F, 5.0F, 0.0F}, 1.0F);
	public static final DashPathEffect dashLong = new DashPathEffect(new float[]{8.0F, 8.0F, 8.0F, 8.0F}, 1.0F);
	public static final DashPathEffect dotEffect = new DashPathEffect(new float[]{2.0F, 2.0F, 2.0F, 2.0F}, 1.0F);
	/**
	 * Built in the static block below; STICKLINE with an empty flag of -1 also switches the line
	 * paint to dashDotEffect.
	 */
	public static final DashPathEffect dashDotEffect;
	public static final DashPathEffect dashDotDotEffect;
	/**
	 * Index of the first bar drawn; drawChart copies it from scrollOffset and raises negative
	 * values to 0.
	 */
	public int visibleStart;
	/**
	 * Set by the caller. A negative value shifts the bars right by barWidth pixels per step in
	 * multi-bar mode, and the value is also added to the bar index found under touchX.
	 */
	public int scrollOffset;
	/**
	 * Written by drawChart: the value under touchY divided by the axis divisor from
	 * computeTickFormat; reset to 0 at the start of every draw.
	 */
	public double cursorPrice;
	/**
	 * Written by drawChart for the first layer: the bar under touchX, clamped into 0 to
	 * getDataCount() - 1.
	 */
	public int cursorIndex;
	public int visibleCount;
	public float topMargin;
	public float bottomMargin;
	/**
	 * Touch position in bitmap pixels; initPaints sets both to -1, meaning no touch. A touchY of
	 * -2 makes drawChart leave cursorIndex at 0.
	 */
	public int touchX;
	public int touchY;
	/**
	 * Axis widths: drawChart sets each to axisWidth (50) when the matching show flag is on, else
	 * to 0.
	 */
	public int leftMargin;
	public int rightMargin;
	public String techName;
	public boolean isRealtime;
	/**
	 * Single-session mode: bars are spread across maxPoints time slots, the bottom axis shows
	 * minute labels from timeTable, and candles are not drawn.
	 */
	public boolean isSingle;
	public boolean showLeftAxis;
	public boolean showRightAxis;
	public boolean showBottomAxis;
	/**
	 * Reference price for percentage labels and for the symmetric range in single realtime mode;
	 * noValue means unset. fillTimeGaps also uses it as the close before the first bar.
	 */
	public double refPrice;
	public View view = null;
	public final int redColor = Color.rgb(233, 47, 47);
	public final int cyanColor;
	/**
	 * Sentinel for a missing value in series data. Double.MIN_VALUE is the smallest positive
	 * double, so 0 and negative numbers stay ordinary values, while any entry equal to it is
	 * skipped by the averages, the range scan and the line drawing.
	 */
	public final double noValue;
	public final int axisWidth;
	/**
	 * 64 slots read by the dynainfo formula function; the second constructor can share this array
	 * with another chart.
	 */
	public double[] dynamicValues;
	/**
	 * Layers in drawing order. initPaints appends one on each call, and the first holds the
	 * formula source and code that loadFormula installs.
	 */
	public final ArrayList layers;
	/**
	 * Layer that formula evaluation reads constants from and writes new series into; runScript and
	 * drawChart move it while they run.
	 */
	public Layer currentLayer;
	public final MarkType markType;
	public boolean crosshairEnabled;
	public boolean antiAlias;
	public boolean showKline;
	public Paint linePaint;
	public Paint fillPaint;
	public Paint textPaint;
	public int gridColor;
	public int backgroundColor;
	/**
	 * Decimal places for price labels; drawChart also uses it to decide when the range is flat and
	 * how far to widen it.
	 */
	public int precision;
	public String sessionSpec;
	/**
	 * hhmm of the first session start and, below, of the last session end, set by setTimeRange;
	 * fillTimeGaps treats clock times before sessionStart as belonging after midnight.
	 */
	public int sessionStart;
	public int sessionEnd;
	/**
	 * Number of filled slots in timeTable, used as the slot count across the width in single mode;
	 * the setTimeRange call in initPaints overwrites the 240 set here.
	 */
	public int maxPoints;
	/**
	 * One hhmm entry per session minute in order, followed by -1 for unused slots; 1441 entries
	 * fit a full day plus one minute.
	 */
	public final int[] timeTable;
	/**
	 * Bottom-axis labels in multi-bar mode: below 3 they come from the date series, otherwise from
	 * time.
	 */
	public int periodType;
	/**
	 * Horizontal pixels per bar. Callers set it in multi-bar mode, and single mode recomputes it
	 * from the plot width and maxPoints on each draw.
	 */
	public double barWidth;
	public int plotWidth;
	public Context context;
	/**
	 * Input series filled by put and searched before any layer series; the second constructor may
	 * share the list with another chart.
	 */
	public final ArrayList indicatorList;
	/**
	 * Set only when indicatorList is shared, so clearData keeps the other chart's inputs.
	 */
	public boolean keepData;

	static {
		dashDotEffect = new DashPathEffect(new float[]{15.0F, 8.0F, 3.0F, 8.0F}, 1.0F);
		dashDotDotEffect = new DashPathEffect(new float[]{15.0F, 8.0F, 5.0F, 8.0F, 5.0F, 8.0F}, 1.0F);
	}

	/**
	 * Sets every display default, allocates a fresh input list and 64 zeroed dynamic values, then
	 * initPaints creates the first layer, the three paints and the default time table. The view
	 * must be non-null, since its context sizes the text paint.
	 */
	public StockChart(View view) {
		cyanColor = Color.rgb(0, 255, 255);
		noValue = Double.MIN_VALUE;
		axisWidth = 50;
		dynamicValues = null;
		layers = new ArrayList();
		currentLayer = null;
		markType = MarkType.MarkA;
		crosshairEnabled = false;
		antiAlias = true;
		showKline = true;
		linePaint = null;
		fillPaint = null;
		textPaint = null;
		gridColor = Color.rgb(128, 128, 128);
		// Opaque black (0xFF000000). drawChart switches color schemes on exactly this
		// value and on -1, opaque white.
		backgroundColor = Color.BLACK;
		precision = 3;
		sessionSpec = "0930-1130,1300-1500";
		sessionStart = 0;
		sessionEnd = 0;
		maxPoints = 240;
		timeTable = new int[1441];
		periodType = 0;
		barWidth = 9.0;
		plotWidth = 0;
		context = null;
		this.view = view;
		context = view.getContext();
		indicatorList = new ArrayList();
		dynamicValues = new double[64];
		for (int i = 0; i < 64; i++) {
			dynamicValues[i] = 0.0;
		}
		this.view = view;
		// Must come after context is set, because initPaints reads the display density from it.
		initPaints();
	}

	/**
	 * Shares the source's input list and dynamic values by reference, so data put into one chart
	 * is seen by the other. keepData is set, so clearData leaves the shared input list alone.
	 */
	public StockChart(View view, StockChart source) {
		cyanColor = Color.rgb(0, 255, 255);
		noValue = Double.MIN_VALUE;
		axisWidth = 50;
		dynamicValues = null;
		layers = new ArrayList();
		currentLayer = null;
		markType = MarkType.MarkA;
		crosshairEnabled = false;
		antiAlias = true;
		showKline = true;
		linePaint = null;
		fillPaint = null;
		textPaint = null;
		gridColor = Color.rgb(128, 128, 128);
		backgroundColor = Color.BLACK;
		precision = 3;
		sessionSpec = "0930-1130,1300-1500";
		sessionStart = 0;
		sessionEnd = 0;
		maxPoints = 240;
		timeTable = new int[1441];
		periodType = 0;
		barWidth = 9.0;
		plotWidth = 0;
		context = null;
		this.view = view;
		context = view.getContext();
		ArrayList shared = source.indicatorList;
		if (shared != null) {
			indicatorList = shared;
			dynamicValues = source.dynamicValues;
			keepData = true;
		} else {
			indicatorList = new ArrayList();
			dynamicValues = new double[64];
			for (int i = 0; i < 64; i++) {
				dynamicValues[i] = 0.0;
			}
		}
		// Shared or not, this chart gets its own layer, paints and time table here; only the
		// inputs and dynamic values can be shared.
		initPaints();
	}

	/**
	 * Lower-cases the name and checks it against the named colours, then accepts 'color' plus six
	 * hex digits read as red, green and blue, e.g. 'COLOR00FF80' gives Color.rgb(0, 255, 128).
	 * Non-hex digits in that form make Integer.parseInt throw NumberFormatException.
	 */
	public static int parseColorName(String name) {
		String[] names = {"colorblack", "colorblue", "colorgreen", "colorcyan", "colorred", "colormagenta", "colorbrown",
				"colorlightgray", "colorgray", "colorlightblue", "colorlightgreen", "colorlightcyan", "colorlightred",
				"colorlightmagenta", "coloryellow", "colorwhite"};
		int[] colors = {-16777216, -16776961, -16711936, -16711681, -65536, -65281, -8355840, -4144960, -8355712, -16727872,
				-12533696, -16744320, -32640, -65281, -256, -1};
		String lower = name.toLowerCase();
		for (int i = 0; i < 15; i++) {
			if (names[i].equals(lower)) {
				return colors[i];
			}
		}
		// colorRRGGBB
		if (lower.length() == 11 && lower.indexOf("color") == 0) {
			return Color.rgb(Integer.parseInt(lower.substring(5, 7), 16), Integer.parseInt(lower.substring(7, 9), 16),
					Integer.parseInt(lower.substring(9, 11), 16));
		}
		// Unknown names give -1, which as an ARGB int is opaque white.
		return -1;
	}

	// Returns the lowest (x) and highest (y) round grid values inside the range
	public static PointF calcPriceScale(double low, double high) {
		double range = high - low;
		double step = range / 3.0;
		// (int) truncates toward zero, so any step between 0.1 and 10 gives magnitude 0. The step
		// is rounded only for magnitudes -3 to 4 and otherwise stays range / 3.
		int magnitude = (int) Math.log10(step);
		if (magnitude == -3) {
			step = 0.0002;
		}
		if (magnitude == -2) {
			step = 0.002;
		}
		if (magnitude == -1) {
			step = 0.02;
		}
		double stepTens = 10.0;
		if (magnitude == 0) {
			step = 1.0;
			if (range < 1.0) {
				step = 0.2;
			}
			if (range > 10.0) {
				step = 5.0;
			}
		}
		// The stages form a chain in which each passes the earlier choice on unless its own
		// magnitude matches: magnitude 1 picks 10, or 50 when range exceeds 100; 2 picks 100, or
		// 500 above 1000; 3 picks 1000, or 5000 above 10000; 4 picks 10000, or 5000 when range
		// exceeds 10000.
		double stepHundreds = 100.0;
		if (magnitude == 1) {
			if (range > 100.0) {
				stepTens = 50.0;
			}
		} else {
			stepTens = step;
		}
		double stepThousands = 1000.0;
		if (magnitude == 2) {
			if (range > 1000.0) {
				stepHundreds = 500.0;
			}
		} else {
			stepHundreds = stepTens;
		}
		double finalStep = 5000.0;
		if (magnitude == 3) {
			if (range > 10000.0) {
				stepThousands = 5000.0;
			}
		} else {
			stepThousands = stepHundreds;
		}
		if (magnitude == 4) {
			if (!(range > 10000.0)) {
				finalStep = 10000.0;
			}
		} else {
			finalStep = stepThousands;
		}
		// Rounds high down to a multiple of finalStep. The cast truncates toward zero, which
		// rounds a negative high up, so the next check steps it back below.
		double top = (int) (high / finalStep) * finalStep;
		if (top > high) {
			top -= finalStep;
		}
		// A top line within a tenth of the range from high moves one step lower; the bottom line
		// below gets the same treatment relative to low.
		if ((high - top) / range < 0.1) {
			top -= finalStep;
		}
		double bottom = (int) (low / finalStep) * finalStep;
		if (bottom < low) {
			bottom += finalStep;
		}
		// Example: low 10.2 and high 13.7 give range 3.5, magnitude 0 and step 1. Top is 13, since
		// 0.7 below high is 20% of the range, and bottom rounds up to 11, 0.8 above low, so the
		// result is (11, 13).
		double lowest = (bottom - low) / range < 0.1 ? bottom + finalStep : bottom;
		return new PointF((float) lowest, (float) top);
	}

	/**
	 * An existing series is reused, keeping its old values. A new series goes into the current
	 * layer. Either way the series takes the new count. Lookup goes through getSeries, so a target
	 * named like an input, such as "close", writes into that input.
	 */
	public final Series getOrCreateSeries(int count, String name) {
		String key = name.toLowerCase();
		Series series = getSeries(key);
		if (series == null) {
			series = new Series(key);
			// currentLayer must be set, which initPaints does; only a name that getSeries cannot
			// find is added to it.
			currentLayer.series.add(series);
		}
		series.count = count;
		return series;
	}

	/**
	 * Evaluates one call func(args) into target, choosing a branch by function name. Names are
	 * wrapped in spaces before the indexOf checks so ' ma ' cannot match inside ' ema '. Most
	 * branches return false when an argument is neither a number (or a constant known to
	 * parseNumber) nor a series name, and an unknown name returns false. runScript appends a
	 * trailing '::style' argument when the line has a style.
	 */
	public final boolean runFormula(String target, String func, String[] args) {
		String padded = " " + func + " ";
		//聚合函数
		if (" backset filter count ma dma ema ref sum sumbars hhv llv zig ".indexOf(padded) > -1) {
			return runSeriesFunction(target, func, args);
		}
		if (" max min mod pow cross ".indexOf(padded) > -1) {
			Double zero = Double.valueOf(0.0);
			Holder<Double> holder = new Holder<>(zero);
			int kind = parseNumber(args[0], holder) ? 1 : 0;
			double value = holder.value;
			Holder<Double> holder1 = new Holder<>(zero);
			int kind1 = parseNumber(args[1], holder1) ? 1 : 0;
			double value1 = holder1.value;
			// A name that is both a stored constant and a series is used as the series, since kind
			// is overwritten to 2 below.
			Series series = getSeries(args[0]);
			Series series1 = getSeries(args[1]);
			// 1 = number, 2 = series
			if (series != null) {
				kind = 2;
			}
			if (series1 != null) {
				kind1 = 2;
			}
			if (kind == 0 || kind1 == 0) {
				return false;
			}
			// Results cover bars 0 to getDataCount() - 1; with a number on both sides every bar
			// gets the same value.
			int count = getDataCount();
			Series result = getOrCreateSeries(count, target);
			for (int i = 0; i < count; i++) {
				double left = kind == 2 ? series.data[i] : value;
				double right = kind1 == 2 ? series1.data[i] : value1;
				double[] out = result.data;
				if (func.equals("pow")) {
					out[i] = Math.pow(left, right);
				} else if (func.equals("max")) {
					if (left > right) {
						out[i] = left;
					} else {
						out[i] = right;
					}
				} else if (func.equals("min")) {
					if (left > right) {
						out[i] = right;
					} else {
						out[i] = left;
					}
				} else if (func.equals("mod")) {
					// Both sides are cut to int first, so 7.9 mod 2.5 is 7 % 2 = 1, and a right
					// side between -1 and 1 becomes 0, which makes % throw ArithmeticException.
					out[i] = (int) left % (int) right;
				} else if (func.equals("cross")) {
					// Bar i is 1 when the left side was strictly below the right on bar i - 1 and
					// is strictly above now; for a left side of 9 then 11 against a constant 10,
					// bar 1 is 1. Touching without crossing gives 0.
					if (i > 0) {
						if ((kind == 2 ? series.data[i - 1] : value) < (kind1 == 2 ? series1.data[i - 1] : value1)
								&& left > right) {
							out[i] = 1.0;
						} else {
							out[i] = 0.0;
						}
					} else {
						out[0] = 0.0;
					}
				}
			}
			return true;
		}
		//对序列的操作
		if (" abs acos asin atan cos exp ln floor ceiling intpart not reverse sgn sin tan barscount barssince barslast log sqrt "
				.indexOf(padded) > -1) {
			// Functions of one argument, evaluated bar by bar. barslast and barssince read the
			// series data directly, and the rest use x, which is the number itself when the
			// argument is not a series.
			String lowerFunc = func.toLowerCase();
			Holder<Double> holder = new Holder<>(0.0);
			int kind = parseNumber(args[0], holder) ? 1 : 0;
			double value = holder.value;
			Series series = getSeries(args[0]);
			if (series != null) {
				kind = 2;
			}
			if (kind == 0) {
				return false;
			}
			int count = getDataCount();
			Series result = getOrCreateSeries(count, target);
			for (int i = 0; i < count; i++) {
				double x = kind == 2 ? series.data[i] : value;
				double[] out = result.data;
				if (lowerFunc.equals("sin")) {
					out[i] = Math.sin(x);
				} else if (lowerFunc.equals("abs")) {
					out[i] = Math.abs(x);
				} else if (lowerFunc.equals("cos")) {
					out[i] = Math.cos(x);
				} else if (lowerFunc.equals("sqrt")) {
					out[i] = Math.sqrt(x);
				} else if (lowerFunc.equals("log")) {
					out[i] = Math.log10(x);
				} else if (lowerFunc.equals("tan")) {
					out[i] = Math.tan(x);
				} else if (lowerFunc.equals("exp")) {
					out[i] = Math.exp(x);
				} else if (lowerFunc.equals("reverse")) {
					out[i] = -x;
				} else if (lowerFunc.equals("acos")) {
					out[i] = Math.acos(x);
				} else if (lowerFunc.equals("asin")) {
					out[i] = Math.asin(x);
				} else if (lowerFunc.equals("atan")) {
					out[i] = Math.atan(x);
				} else if (lowerFunc.equals("ceiling")) {
					out[i] = Math.ceil(x);
				} else if (lowerFunc.equals("floor")) {
					out[i] = Math.floor(x);
				} else if (lowerFunc.equals("intpart")) {
					// The (int) cast truncates toward zero, so intpart(-2.7) is -2 while floor
					// gives -3.
					out[i] = (int) x;
				} else if (lowerFunc.equals("not")) {
					if (x == 0.0) {
						out[i] = 1.0;
					} else {
						out[i] = 0.0;
					}
				} else if (lowerFunc.equals("ln")) {
					out[i] = Math.log(x);
				} else if (lowerFunc.equals("sgn")) {
					// sgn gives 1 above zero, -1 below and 0 at exactly zero.
					if (x > 0.0) {
						out[i] = 1.0;
					} else {
						out[i] = -1.0;
					}
					if (x == 0.0) {
						out[i] = 0.0;
					}
				} else if (lowerFunc.equals("barscount")) {
					// barscount ignores its argument and numbers the bars from 1.
					out[i] = i + 1;
				} else if (lowerFunc.equals("barslast")) {
					// Looks back from bar i to the latest bar with a positive value and stores the
					// distance, so 0, 1, 0, 0 gives 0, 0, 1, 2; when bar i itself qualifies, or no
					// bar does, the result is 0.
					out[i] = 0.0;
					for (int j = i; j > -1; j--) {
						if (series.data[j] > 0.0) {
							out[i] = i - j;
							break;
						}
					}
				} else if (lowerFunc.equals("barssince")) {
					// barssince counts the bars since the first positive one, and gives 0 when
					// there is none.
					out[i] = 0.0;
					for (int j = 0; j <= i; j++) {
						if (series.data[j] > 0.0) {
							out[i] = i - j;
							break;
						}
					}
				}
			}
			return true;
		}
		//方差
		if (" var varp std stdp avedev devsq ".indexOf(padded) > -1) {
			// Dispersion over a fixed window: the first argument must be a series and the second a
			// number N of bars.
			Holder<Double> holder = new Holder<>(0.0);
			boolean isNumber = parseNumber(args[1], holder);
			double value = holder.value;
			if (isNumber) {
				// period is N - 1. It is both the index of the first full window and the divisor
				// for the sample forms std and var.
				int period = (int) value - 1;
				Series series = getSeries(args[0]);
				if (series != null) {
					double[] data = series.data;
					Series result = getOrCreateSeries(data.length, target);
					int count = series.count;
					double sum = 0.0;
					// sum holds the window total: the new bar is added before the mean is taken
					// and the oldest bar is removed right after, ready for the next window. With
					// fewer than N bars nothing is written.
					for (int i = 0; i < count; i++) {
						sum += data[i];
						if (i >= period) {
							int start = i - period;
							double size = period + 1;
							double mean = sum / size;
							sum -= data[start];
							double squares = 0.0;
							double deviation = 0.0;
							for (int j = i; j >= start; j--) {
								deviation = Math.abs(data[j] - mean) + deviation;
								double diff = data[j] - mean;
								squares += diff * diff;
							}
							double variance = squares / size;
							double[] out = result.data;
							// Example with N = 3 over 1, 2, 3: mean 2 and squares 2, so var is 2 /
							// 2 = 1, std 1, varp and avedev 2 / 3, stdp about 0.816 and devsq 2.
							if (func.equals("std")) {
								out[i] = Math.sqrt(squares / period);
							} else if (func.equals("stdp")) {
								out[i] = Math.sqrt(variance);
							} else if (func.equals("devsq")) {
								out[i] = squares;
							} else if (func.equals("avedev")) {
								out[i] = deviation / size;
							} else if (func.equals("var")) {
								out[i] = squares / period;
							} else {
								if (!func.equals("varp")) {
									return true;
								}
								out[i] = variance;
							}
							// At the first full window the value is copied back over bars 0 to N -
							// 2, which have no window of their own.
							if (i == period) {
								for (int j = period - 1; j > -1; j--) {
									out[j] = out[i];
								}
							}
						}
					}
					return true;
				}
			}
			return false;
		}
		// expma is evaluated exactly as ema.
		if (func.equals("expma")) {
			return runSeriesFunction(target, "ema", args);
		}
		// Declares a formula parameter. The fourth argument is its default, replaced by the
		// layer's params entry at the same position when that entry is positive. The first three
		// arguments are only parsed, so a non-integer in any of them throws NumberFormatException.
		if (func.equals("input")) {
			Variable variable = new Variable();
			Integer.parseInt(args[0]);
			Integer.parseInt(args[1]);
			Integer.parseInt(args[2]);
			variable.value = Integer.parseInt(args[3]);
			// inputs.size() is this input's position before it is added, so the nth input
			// statement reads params[n].
			if (currentLayer.params[currentLayer.inputs.size()] > 0) {
				variable.value = currentLayer.params[currentLayer.inputs.size()];
			}
			// 'target=value' makes the name resolvable by parseNumber, and the Variable in inputs
			// feeds the title that drawChart draws.
			currentLayer.values.add(target + "=" + variable.value);
			currentLayer.inputs.add(variable);
			return true;
		}
		// sma(X, N, M) smooths with weight M out of N: bar 0 is X / N, then each bar is ((N - M) *
		// previous + M * X) / N. For N = 3 and M = 1 over 6, 9 this gives 2, then (2 * 2 + 9) / 3
		// = 4.33.
		if (func.equals("sma")) {
			Series series = getSeries(args[0]);
			if (series != null) {
				double[] data = series.data;
				Series result = getOrCreateSeries(data.length, target);
				Holder<Double> holder = new Holder<>(0.0);
				boolean isNumber = parseNumber(args[1], holder);
				double value = holder.value;
				if (isNumber) {
					int period = (int) value;
					Holder<Double> holder1 = new Holder<>(value);
					boolean isNumber1 = parseNumber(args[2], holder1);
					double value1 = holder1.value;
					if (isNumber1) {
						int weight = (int) value1;
						int count = getDataCount();
						for (int i = 0; i < count; i++) {
							double[] out = result.data;
							if (i == 0) {
								out[i] = data[i] / period;
							} else {
								double weighted = weight * data[i];
								out[i] = ((period - weight) * out[i - 1] + weighted) / period;
							}
						}
						return true;
					}
				}
			}
			return false;
		}
		if (func.equals("if")) {
			// The condition must be a series. Each bar takes the second argument when the
			// condition is nonzero and the third otherwise, and either of those may be a number.
			Series condition = getSeries(args[0]);
			if (condition != null) {
				Holder<Double> holder = new Holder<>(0.0);
				int kind = parseNumber(args[1], holder) ? 1 : 0;
				double value = holder.value;
				Holder<Double> holder1 = new Holder<>(0.0);
				int kind1 = parseNumber(args[2], holder1) ? 1 : 0;
				double value1 = holder1.value;
				Series whenTrue = getSeries(args[1]);
				Series whenFalse = getSeries(args[2]);
				if (whenTrue != null) {
					kind = 2;
				}
				if (whenFalse != null) {
					kind1 = 2;
				}
				if (kind != 0 && kind1 != 0) {
					int count = getDataCount();
					Series result = getOrCreateSeries(count, target);
					for (int i = 0; i < count; i++) {
						double trueValue = kind == 2 ? whenTrue.data[i] : value;
						double falseValue = kind1 == 2 ? whenFalse.data[i] : value1;
						double[] out = result.data;
						if (condition.data[i] != 0.0) {
							out[i] = trueValue;
						} else {
							out[i] = falseValue;
						}
					}
					return true;
				}
			}
			return false;
		}
		// between(A, B, C) is 1 on bars where A lies strictly between B and C in either order:
		// between(5, 3, 8) and between(5, 8, 3) are both 1, and an endpoint equal to A gives 0.
		if (func.equals("between")) {
			Double zero = Double.valueOf(0.0);
			Holder<Double> holder = new Holder<>(zero);
			boolean isNumber = parseNumber(args[0], holder);
			double value = holder.value;
			Holder<Double> holder1 = new Holder<>(zero);
			boolean isNumber1 = parseNumber(args[1], holder1);
			double value1 = holder1.value;
			Holder<Double> holder2 = new Holder<>(zero);
			parseNumber(args[2], holder2);
			double value2 = holder2.value;
			Series series = getSeries(args[0]);
			Series series1 = getSeries(args[1]);
			Series series2 = getSeries(args[2]);
			// Only the first two arguments are checked; a third that is neither a number nor a
			// series reads as 0.
			if (!isNumber && series == null || !isNumber1 && series1 == null) {
				return false;
			}
			int count = getDataCount();
			Series result = getOrCreateSeries(count, target);
			for (int i = 0; i < count; i++) {
				double[] out = result.data;
				out[i] = 0.0;
				if (!isNumber) {
					value = series.data[i];
				}
				if (!isNumber1) {
					value1 = series1.data[i];
				}
				double bound = series2 != null ? series2.data[i] : value2;
				if (value1 > value && value > bound) {
					out[i] = 1.0;
				}
				if (value1 < value && value < bound) {
					out[i] = 1.0;
				}
			}
			return true;
		}
		//划线
		if (func.equals("drawline")) {
			// drawline(startCond, startPrice, endCond, endPrice, extend) links bars by straight
			// segments. Each argument except extend may be a series or a number, and extend must
			// be a number.
			Series from = getSeries(args[0]);
			Double zero = 0.0;
			double fromValue;
			if (from == null) {
				Holder<Double> holder = new Holder<>(zero);
				boolean isNumber = parseNumber(args[0], holder);
				fromValue = holder.value;
				if (!isNumber) {
					return false;
				}
			} else {
				fromValue = 0.0;
			}
			Series fromPrice = getSeries(args[1]);
			double fromPriceValue = 0.0;
			if (fromPrice == null) {
				Holder<Double> holder = new Holder<>(zero);
				boolean isNumber = parseNumber(args[1], holder);
				fromPriceValue = holder.value;
				if (!isNumber) {
					return false;
				}
			}
			Series to = getSeries(args[2]);
			double toValue;
			if (to == null) {
				Holder<Double> holder = new Holder<>(zero);
				boolean isNumber = parseNumber(args[2], holder);
				toValue = holder.value;
				if (!isNumber) {
					return false;
				}
			} else {
				toValue = 0.0;
			}
			Series toPrice = getSeries(args[3]);
			double toPriceValue;
			if (toPrice == null) {
				Holder<Double> holder = new Holder<>(zero);
				boolean isNumber = parseNumber(args[3], holder);
				toPriceValue = holder.value;
				if (!isNumber) {
					return false;
				}
			} else {
				toPriceValue = 0.0;
			}
			Holder<Double> holder = new Holder<>(zero);
			boolean isNumber = parseNumber(args[4], holder);
			double extend = holder.value;
			if (!isNumber) {
				return false;
			}
			// A target starting with '@' also queues a SYLINE command for it, with a '::' marker
			// when any argument carried a style.
			if (target.indexOf('@') == 0) {
				String line = "SYLINE=".concat(target);
				for (int i = 0; i < args.length; i++) {
					if (args[i].indexOf("::") > -1) {
						line = line + "::";
						break;
					}
				}
				currentLayer.drawLines.add(line);
			}
			int count = getDataCount();
			Series result = getOrCreateSeries(count, target);
			// Scans from the last bar backward. A bar i whose end condition is at least 1 closes a
			// segment, and the nearest earlier bar j with a positive start condition opens it. The
			// scan then continues from j, so segments never overlap, and bars outside every
			// segment keep whatever the result series held.
			int i = count - 1;
			int limit = i;
			while (i > 0) {
				if (to != null) {
					toValue = to.data[i];
				}
				if (toValue < 1.0) {
					i--;
					continue;
				}
				int j;
				for (j = i - 1; j > -1; j--) {
					if (from != null) {
						fromValue = from.data[j];
					}
					if (fromValue > 0.0) {
						double startPrice = fromPrice != null ? fromPrice.data[j] : fromPriceValue;
						if (toPrice != null) {
							toPriceValue = toPrice.data[i];
						}
						double[] out = result.data;
						for (int k = j; k <= i; k++) {
							// Linear interpolation from the start price at j to the end price at
							// i: with j = 2 at 10 and i = 6 at 18, bar 4 gets 10 + 8 * 2 / 4 = 14.
							out[k] = (toPriceValue - startPrice) * (k - j) / (i - j) + startPrice;
						}
						// With extend = 1 the slope continues right of i up to limit, the last
						// bar or the bar before the later segment. limit then moves to j - 1.
						if (limit > i && extend == 1.0) {
							for (int k = i; k <= limit; k++) {
								out[k] = (toPriceValue - startPrice) * (k - j) / (i - j) + startPrice;
							}
						}
						limit = j - 1;
						break;
					}
				}
				// When no start bar exists, j has run down to -1 and the scan ends.
				i = j;
			}
			return true;
		}
		if (func.equals("dynainfo")) {
			Holder<Double> holder = new Holder<>(noValue);
			boolean isNumber = parseNumber(args[0], holder);
			double value = holder.value;
			if (isNumber) {
				double[] values = dynamicValues;
				if (values != null) {
					int index = (int) value;
					// An index from 0 to 64 that fits the array stores the value as a constant
					// with four decimals, so later lines read it through parseNumber under the
					// target name.
					if (index >= 0 && index <= 64 && values.length > index) {
						double dynamic = values[index];
						String line = target + "=" + String.format("%.4f", Double.valueOf(dynamic));
						currentLayer.values.add(line);
						return true;
					}
				}
			}
			return false;
		}
		// Drawing commands are stored as text 'KIND=arg0,arg1,...' in drawLines for drawChart to
		// interpret; nothing is computed here.
		if (" PLOYLINE VOLSTICK SYLINE BTX TWR PARTLINE COLORSTICK DRAWICON DRAWTEXT BOX DRAWKLINE STICKLINE "
				.indexOf(" " + func.toUpperCase() + " ") > -1) {
			String line = func.toUpperCase() + "=" + args[0];
			// Joining stops at the first empty argument. A trailing '::style' argument is joined
			// too, and drawChart later splits it off at '::'.
			for (int i = 1; i < args.length && !args[i].equals(""); i++) {
				line = line + "," + args[i];
			}
			currentLayer.drawLines.add(line);
			return true;
		}
		return false;
	}

	/**
	 * Aligns minute bars with timeTable by walking both in step. A bar whose hhmm matches the
	 * current slot is kept, slots that the bars skip over get flat synthetic bars at the last
	 * close, and a bar earlier than the current slot, such as an out-of-order or off-session bar,
	 * is dropped. Returns null for an empty list, and slots after the last bar are not filled.
	 */
	public final ArrayList fillTimeGaps(ArrayList list) {
		if (list.size() == 0) {
			return null;
		}
		ArrayList filled = new ArrayList();
		long firstTime = ((QHDayInfo) list.get(0)).time;
		Calendar calendar = new GregorianCalendar();
		// Bar times are Unix seconds, read in the device's default time zone.
		calendar.setTime(new Date(firstTime * 1000L));
		int firstMinute = calendar.get(Calendar.HOUR_OF_DAY) * 100 + calendar.get(Calendar.MINUTE);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		Calendar tradingDay = new GregorianCalendar();
		tradingDay.setTime(new Date(year - 1900, month - 1, day, 0, 0, 0));
		// A first bar before sessionStart belongs to a session that began on the previous calendar
		// day, so gap timestamps are built from that day.
		if (firstMinute < sessionStart) {
			tradingDay.add(Calendar.DAY_OF_MONTH, -1);
		}
		// Gaps before the first real bar copy its open, or refPrice when one is set.
		float lastClose = ((QHDayInfo) list.get(0)).open;
		double reference = refPrice;
		if (reference != noValue) {
			lastClose = (float) reference;
		}
		int index = 0;
		int slot = 0;
		int[] table = timeTable;
		while (index < list.size()) {
			int slotTime = table[slot];
			if (slotTime == -1) {
				break;
			}
			QHDayInfo info = (QHDayInfo) list.get(index);
			long time = info.time;
			Calendar barCalendar = new GregorianCalendar();
			barCalendar.setTime(new Date(time * 1000L));
			int barMinute = barCalendar.get(Calendar.HOUR_OF_DAY) * 100 + barCalendar.get(Calendar.MINUTE);
			// Shifts after-midnight clock times past 2400 to match the table: with a 2100 start,
			// 01:15 becomes 2515.
			if (barMinute < sessionStart) {
				barMinute += 2400;
			}
			if (barMinute == slotTime) {
				filled.add(info);
				lastClose = info.close;
				index++;
				slot++;
			} else if (barMinute >= slotTime) {
				// fill the missing minutes with flat bars
				do {
					if (barMinute <= slotTime) {
						break;
					}
					// Each gap bar has open, high, low and close equal to the last close, and a
					// time taken from the trading day plus the slot's hhmm.
					QHDayInfo gap = new QHDayInfo();
					int value = table[slot];
					int hour = value / 100;
					int minute = value % 100;
					int gapYear = tradingDay.get(Calendar.YEAR);
					int gapMonth = tradingDay.get(Calendar.MONTH) + 1;
					int gapDay = tradingDay.get(Calendar.DAY_OF_MONTH);
					Calendar gapCalendar = new GregorianCalendar();
					// The deprecated Date constructor normalises out-of-range fields, so an hour
					// of 25 lands at 01:00 on the next day.
					gapCalendar.setTime(new Date(gapYear - 1900, gapMonth - 1, gapDay, hour, minute, 0));
					gap.time = (int) (gapCalendar.getTime().getTime() / 1000L);
					gap.open = lastClose;
					gap.high = lastClose;
					gap.low = lastClose;
					gap.close = lastClose;
					filled.add(gap);
					slot++;
					if (slot >= table.length) {
						break;
					}
					slotTime = table[slot];
				} while (slotTime != -1);
			} else {
				// A bar earlier than the current slot is skipped without using up a slot.
				index++;
			}
		}
		return filled;
	}

	/**
	 * Case-insensitive exact match that searches the inputs before the current layer. Series of
	 * other layers are not visible, and an input shadows a layer series of the same name.
	 */
	public final Series findSeries(String name) {
		String key = name.toLowerCase();
		ArrayList list = indicatorList;
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (((Series) list.get(i)).name.equals(key)) {
					return (Series) list.get(i);
				}
			}
		}
		if (currentLayer != null) {
			for (int i = 0; i < currentLayer.series.size(); i++) {
				if (((Series) currentLayer.series.get(i)).name.equals(key)) {
					return (Series) currentLayer.series.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Resets the display flags and touch state, appends a new layer and makes it current, builds
	 * the three paints and rebuilds timeTable from sessionSpec. Each call adds another layer
	 * rather than replacing one.
	 */
	public final void initPaints() {
		refPrice = noValue;
		techName = "";
		isSingle = false;
		showBottomAxis = false;
		showLeftAxis = false;
		showRightAxis = false;
		crosshairEnabled = false;
		visibleStart = 0;
		showKline = true;
		isRealtime = false;
		antiAlias = true;
		touchX = -1;
		touchY = -1;
		Layer layer = currentLayer = new Layer();
		layers.add(layer);
		(linePaint = new Paint(Paint.DITHER_FLAG)).setAntiAlias(false);
		linePaint.setStrokeWidth(1.0F);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setPathEffect(dashShort);
		(fillPaint = new Paint(Paint.DITHER_FLAG)).setStyle(Paint.Style.FILL);
		(textPaint = new Paint(Paint.DITHER_FLAG)).setTextSize((int) (12.0F * context.getResources().getDisplayMetrics().density + 0.5F));
		// Text size is 12 density-independent pixels rounded to whole pixels; at density 2.0 that
		// is 24.
		textPaint.setAntiAlias(true);
		setTimeRange(sessionSpec);
	}

	/**
	 * Builds layer code from a named formula. The text comes from a new FormulaLibrary by
	 * lower-cased name, and each statement is rewritten into flat assignments through
	 * FormulaParser.addStatement. Only when every statement is accepted and some code results are
	 * the layers cleared, the source and code set on layer 0 and runScript run. An unknown name or
	 * empty text returns without changing anything.
	 */
	public final void loadFormula(String name) {
		FormulaLibrary library = new FormulaLibrary(0);
		String key = name.toLowerCase();
		int found = library.names.indexOf(key);
		String formula;
		if (found > -1) {
			formula = library.texts.get(found);
		} else {
			formula = "";
		}
		if (formula.length() == 0) {
			return;
		}
		FormulaParser parser = new FormulaParser(7);
		TextBuffer lines = new TextBuffer();
		TextBuffer code = new TextBuffer();
		lines.setText(formula);
		code.clear();
		parser.errorMessage = "";
		int lineNo = 0;
		boolean ok;
		scan:
		while (true) {
			if (lineNo >= lines.count()) {
				ok = true;
				break;
			}
			String line = lines.get(lineNo).trim();
			// Blank lines and lines starting with '*', '{' or '#' are skipped.
			if (line.length() != 0 && line.charAt(0) != '*' && line.charAt(0) != '{' && line.charAt(0) != '#') {
				// The words and/or, in either case, become & and | when bounded by spaces or
				// parentheses, so 'A>1 AND B<2' becomes 'A>1&B<2'.
				String text = line.replace(")and(", ")&(").replace(")and ", ")&").replace(" and ", "&")
						.replace(")or(", ")|(").replace(")or ", ")|").replace(" or ", "|").replace(")AND(", ")&(")
						.replace(")AND ", ")&").replace(" AND ", "&").replace(")OR(", ")|(").replace(")OR ", ")|")
						.replace(" OR ", "|");
				// drop blanks and upper-case everything outside quotes
				int quoted = 0;
				// quoted flips before the tests, so the quote characters themselves are kept and
				// text between them keeps its spaces and case; later steps see only upper-case
				// names.
				String normalized = "";
				for (int i = 0; i < text.length(); i++) {
					char ch = text.charAt(i);
					if (ch == '\'') {
						quoted ^= 1;
					}
					if ((ch != ' ' || quoted != 0) && (ch != ';' || i != text.length())) {
						if (quoted == 0 && ch >= 'a' && ch <= 'z') {
							normalized = normalized + Character.toString(ch).toUpperCase();
						} else {
							normalized = normalized + ch;
						}
					}
				}
				// Statements are split on ';' with empty pieces kept, and blank ones are skipped
				// below.
				String[] statements = normalized.split("[;]", -1);
				for (int s = 0; s < statements.length; s++) {
					String statement = statements[s].trim();
					if (statement.length() > 0) {
						// The first quoted literal is swapped for a placeholder so its commas,
						// parentheses and colons cannot disturb the parsing; it is restored just
						// before the final addStatement.
						int quote = statement.indexOf('\'');
						String literal;
						if (quote > -1) {
							literal = statement.substring(quote + 1);
							int quoteEnd = literal.indexOf('\'');
							if (quoteEnd > -1) {
								literal = literal.substring(0, quoteEnd);
								statement = statement.replace("'" + literal + "'", "'@@@@_s'");
							}
						} else {
							literal = "";
						}
						// An assignment is 'name:=' or 'name:', and a colon after the first '('
						// belongs to the expression, so 'X:MA(C,5)' assigns to X.
						int colon = statement.indexOf(":=");
						if (colon == -1) {
							colon = statement.indexOf(":");
						}
						if (colon > -1) {
							int paren = statement.indexOf("(");
							if (paren > -1 && paren < colon) {
								colon = -1;
							}
						}
						String assign;
						if (colon > -1) {
							// The split point moves past '=' for ':=', so assign keeps the whole
							// operator, like 'X:=' or 'X:'.
							int split = colon + (statement.charAt(colon + 1) == '=' ? 1 : 0) + 1;
							assign = statement.substring(0, split);
							statement = statement.substring(split);
						} else {
							assign = "";
						}
						// Counts parenthesis depth outside quotes; anything but 0 means the
						// parentheses are unbalanced and the statement is rejected below.
						int depth = 0;
						int inQuote = 0;
						for (int i = 0; i < statement.length(); i++) {
							if (statement.charAt(i) == '\'') {
								inQuote ^= 1;
							}
							if (statement.charAt(i) == '(' && inQuote == 0) {
								depth++;
							}
							if (statement.charAt(i) == ')' && inQuote == 0) {
								depth--;
							}
						}
						boolean added = false;
						if (depth == 0) {
							// Scanning back from the end to the last ')', comma ends at the
							// leftmost comma after it: 'MA(C,5),COLORRED,LINETHICK2' gives style
							// ',COLORRED,LINETHICK2' and statement 'MA(C,5)'.
							int pos = statement.length() - 1;
							int comma = 0;
							for (; pos > -1 && statement.charAt(pos) != ')'; pos--) {
								if (statement.charAt(pos) == ',') {
									comma = pos;
								}
							}
							String style;
							if (comma > 0) {
								style = statement.substring(comma);
								statement = statement.substring(0, comma);
							} else {
								style = "";
							}
							// split nested calls into temporary variables
							int close = statement.indexOf(')');
							// Each pass takes the first ')' and the nearest '(' before it, which
							// is an innermost call, with the A-Z run before '(' as its function
							// name. The loop ends once what remains is one call spanning the whole
							// statement whose arguments contain no operators.
							nest:
							while (true) {
								if (close > -1) {
									int open;
									for (open = close - 1; open > -1 && statement.charAt(open) != '('; open--) {
									}
									int nameStart;
									for (nameStart = open - 1; nameStart > -1
											&& (statement.charAt(nameStart) >= 'A' && statement.charAt(nameStart) <= 'Z'); nameStart--) {
									}
									int argStart = open + 1;
									if (FormulaParser.operatorCount(statement.substring(argStart, close)) != 0 || nameStart != -1
											|| close != statement.length() - 1) {
										if (open <= nameStart || close <= open) {
											close = statement.indexOf(')');
											continue;
										}
										int funcStart = nameStart + 1;
										String prefix = statement.substring(0, funcStart);
										String funcName = statement.substring(funcStart, open);
										String call = statement.substring(funcStart, close + 1);
										String argText = statement.substring(argStart, close);
										if (funcName.length() == 0) {
											call = argText;
										}
										if (FormulaParser.operatorCount(argText) > 0 && funcName.length() > 0) {
											String[] parts = argText.split("[,]", -1);
											String joined = "";
											for (int n = 0; n < parts.length; n++) {
												String part = parts[n].trim();
												if (part.length() == 0) {
													break;
												}
												if (n > 0) {
													joined = joined + ",";
												}
												if (FormulaParser.operatorCount(part) > 0) {
													String temp = FormulaParser.findExisting(part, code);
													if (temp.length() == 0) {
														if (nameStart <= -1 && assign.length() <= 0) {
															temp = "@L_" + lineNo + "_" + code.count();
														} else {
															temp = "@T_" + lineNo + "_" + code.count();
														}
														if (!parser.addStatement(temp + ":=" + part, "", code, lineNo)) {
															break nest;
														}
													}
													joined = joined + temp;
												} else {
													joined = joined + part;
												}
											}
											call = funcName + "(" + joined + ")";
										}
										// A call that is not the whole statement is itself moved
										// into a temporary and replaced by that name, and the
										// search restarts at the new first ')'.
										if (nameStart != -1 || close != statement.length() - 1) {
											String temp = FormulaParser.findExisting(call, code);
											if (temp.length() == 0) {
												temp = nameStart != -1 && statement.charAt(close) != ',' || assign.length() != 0
														? "@T_" + lineNo + "_" + code.count()
														: "@L_" + lineNo + "_" + code.count();
												if (!parser.addStatement(temp + ":=" + call, "", code, lineNo)) {
													break;
												}
											}
											statement = prefix + temp + statement.substring(close + 1);
											close = statement.indexOf(')');
											continue;
										}
										// The call spans the whole statement, so the rewritten
										// call becomes the statement and the loop ends after the
										// final addStatement.
										statement = call;
									}
								}
								if (literal.length() > 0) {
									statement = statement.replace("'@@@@_s'", literal);
								}
								// A bare call that is not a drawing command gets a generated
								// 'LINEOUT<line>_<count>:' name; the single ':' makes runScript
								// plot it.
								added = parser.addStatement((assign.length() == 0 && statement.indexOf('(') > -1
										&& " VOLSTICK SYLINE BTX TWR PARTLINE COLORSTICK DRAWICON DRAWTEXT BOX DRAWKLINE STICKLINE "
										.indexOf(" " + statement.substring(0, statement.indexOf('(')) + " ") == -1
										? "LINEOUT" + lineNo + "_" + code.count() + ":" : assign) + statement, style, code, lineNo);
								break;
							}
						} else {
							// Unbalanced parentheses store an error with the line number in
							// parser.errorMessage and leave added false, which ends the scan.
							parser.errorMessage = "\ufffd\ufffd\ufffd\u0172\ufffd\ufffd\ufffd\u01a5!\n\ufffd\ufffd"
									+ Integer.toString(lineNo) + "\ufffd\ufffd";
						}
						if (!added) {
							ok = false;
							break scan;
						}
					}
				}
			}
			lineNo++;
		}
		// Layer results are cleared only on success, so a formula that fails to parse leaves the
		// previous indicator in place.
		if (ok && code.count() > 0) {
			ArrayList layers = this.layers;
			for (int i = 0; i < layers.size(); i++) {
				((Layer) layers.get(i)).drawLines.clear();
				((Layer) layers.get(i)).series.clear();
				((Layer) layers.get(i)).values.clear();
			}
			showKline = true;
			techName = "";
			((Layer) layers.get(0)).source.setText(lines.toString());
			((Layer) layers.get(0)).code.setText(code.toString());
			runScript();
		}
	}

	// Builds the minute table from "hhmm-hhmm,hhmm-hhmm" or "24x7"
	public final void setTimeRange(String spec) {
		// A blank spec is ignored, and the previous table is kept.
		if (spec.trim().length() == 0) {
			return;
		}
		sessionSpec = spec;
		int[] table = timeTable;
		for (int i = 0; i < 1441; i++) {
			table[i] = -1;
		}
		if ("24x7".equals(spec)) {
			for (int i = 0; i <= 1440; i++) {
				// The 24x7 table starts at 06:00 and runs 1441 minutes to 06:00 the next day.
				// Like the ranges below, minutes after midnight go on past 2400, as fillTimeGaps
				// expects: 01:15 is stored as 2515.
				int minutes = i + 360;
				int minute = minutes % 60;
				int hour = minutes / 60;
				table[i] = hour * 100 + minute;
			}
			maxPoints = 1441;
			sessionStart = 600;
			sessionEnd = 600;
		} else {
			sessionStart = -1;
			sessionEnd = -1;
			// Each 'hhmm-hhmm' range includes both ends and is appended after the previous one.
			String[] ranges = spec.split(",");
			int count = 0;
			for (int r = 0; r < ranges.length; r++) {
				String[] parts = ranges[r].split("-");
				int start = Integer.parseInt(parts[0]);
				if (sessionStart == -1) {
					sessionStart = start;
				}
				int end = Integer.parseInt(parts[1]);
				sessionEnd = end;
				// Converts hhmm to minutes since midnight: 0930 is 570.
				int from = start % 100 + start / 100 * 60;
				int to = end % 100 + end / 100 * 60;
				int first = sessionStart;
				// A range starting or ending before the first start is taken as after midnight, so
				// '2100-0230' runs from minute 1260 to 1590 and stores 2100 up to 2630.
				if (start < first) {
					from += 1440;
				}
				if (end < first) {
					to += 1440;
				}
				while (from <= to) {
					table[count] = from / 60 * 100 + from % 60;
					from++;
					count++;
				}
			}
			// The default '0930-1130,1300-1500' gives 121 + 121 = 242 slots.
			maxPoints = count;
		}
	}

	/**
	 * Height of a fixed sample string's bounds in textPaint, used for the crosshair label boxes.
	 */
	public final int textHeight() {
		Rect rect = new Rect();
		textPaint.getTextBounds("\u5c55(y)", 0, 4, rect);
		return rect.height();
	}

	/**
	 * Width of the inked bounds, which can be narrower than the advance widths that measureText
	 * sums.
	 */
	public final int textWidth(String text) {
		Rect rect = new Rect();
		textPaint.getTextBounds(text, 0, text.length(), rect);
		return rect.width();
	}

	/**
	 * Copies the first count values into the series that findSeries returns, or into a new input
	 * series, and sets its count. A name known only to the current layer updates that layer series
	 * instead of adding an input.
	 */
	public final void put(String name, double[] values, int count) {
		String key = name.toLowerCase();
		Series series = findSeries(key);
		if (series == null) {
			Series created = new Series(key);
			System.arraycopy(values, 0, created.data, 0, count);
			created.count = count;
			indicatorList.add(created);
		} else {
			System.arraycopy(values, 0, series.data, 0, count);
			series.count = count;
		}
	}

	/**
	 * Looks up the exact name, then the one-letter aliases h, l, o, c and v for high, low, open,
	 * close and vol. High, low and open fall back to close when missing, so H on close-only data
	 * reads the close series.
	 */
	public final Series getSeries(String name) {
		String key = name.toLowerCase();
		Series series = findSeries(key);
		if (series != null) {
			return series;
		}
		if (key.equals("h")) {
			key = "high";
		}
		if (key.equals("l")) {
			key = "low";
		}
		if (key.equals("o")) {
			key = "open";
		}
		if (key.equals("c")) {
			key = "close";
		}
		if (key.equals("v")) {
			key = "vol";
		}
		Series alias = findSeries(key);
		return alias == null && (key.equals("high") || key.equals("low") || key.equals("open")) ? findSeries("close") : alias;
	}

	/**
	 * Keeps each layer's code, so runScript can recompute the indicator after new data is put.
	 */
	public final void clearData() {
		if (!keepData) {
			indicatorList.clear();
		}
		ArrayList layers = this.layers;
		for (int i = 0; i < layers.size(); i++) {
			((Layer) layers.get(i)).drawLines.clear();
			((Layer) layers.get(i)).series.clear();
			((Layer) layers.get(i)).values.clear();
		}
		showKline = true;
		techName = "";
	}

	/**
	 * Repaints the whole bitmap in one call: background and colour scheme, margins and bar
	 * geometry, the title, grid and time axis, then for each layer a value range, candles or close
	 * dots on the first layer, every drawing command with its value label, and on the first layer
	 * the cursor index and crosshair. It writes the margins, visibleStart, visibleCount,
	 * plotWidth, cursorIndex and cursorPrice back, and leaves currentLayer on the last layer
	 * handled. With no data or a negative barWidth only the frame is drawn and visibleStart
	 * becomes 0.
	 */
	public final void drawChart(Bitmap bitmap) {
		RectF rect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
		ArrayList plotted = new ArrayList();
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		// Any other background keeps whatever colours the statics already hold.
		if (backgroundColor == Color.WHITE) {
			riseColor = Color.parseColor("#e56964");
			flatColor = Color.parseColor("#8c9ead");
			fallColor = Color.parseColor("#5abc6a");
		}
		if (backgroundColor == Color.BLACK) {
			riseColor = Color.RED;
			flatColor = Color.parseColor("#8c9ead");
			fallColor = cyanColor;
		}
		linePaint.setStrokeWidth(1.0F);
		linePaint.setAntiAlias(antiAlias);
		rect.set(0.0F, 1.0F, bitmap.getWidth() - 1, bitmap.getHeight() - 1);
		fillPaint.setColor(backgroundColor);
		canvas.drawRect(rect, fillPaint);
		linePaint.setColor(gridColor);
		linePaint.setPathEffect(dashShort);
		cursorIndex = 0;
		cursorPrice = 0.0;
		int slots = maxPoints;
		Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
		// Height of one text row, used for the title band at the top and the date band at the
		// bottom.
		int lineHeight = (int) Math.ceil(fontMetrics.bottom - fontMetrics.ascent) - 4;
		rightMargin = leftMargin = axisWidth;
		if (!showLeftAxis) {
			leftMargin = 0;
		}
		if (!showRightAxis) {
			rightMargin = 0;
		}
		if ((visibleStart = scrollOffset) < 0) {
			visibleStart = 0;
		}
		topMargin = 0.0F;
		if (!isSingle) {
			topMargin = lineHeight;
		}
		bottomMargin = 1.0F;
		if (showBottomAxis) {
			bottomMargin = lineHeight;
		}
		// Integer division: a width of 600 with both 50-pixel axes and 242 slots gives 500 / 242 =
		// 2.0, refined later to about 2.066 when data exists.
		if (isSingle) {
			getDataCount();
			barWidth = (width - leftMargin - rightMargin) / slots;
		}
		int offsetX;
		// A negative scroll in multi-bar mode leaves empty space on the left; scrollOffset -3 with
		// barWidth 9 shifts every bar 27 pixels right.
		if (!isSingle && scrollOffset < 0) {
			offsetX = (int) (barWidth * (0 - scrollOffset));
		} else {
			offsetX = 0;
		}
		int plotRight = width - rightMargin;
		int textX = leftMargin;
		double plotSpan = plotWidth = plotRight - textX;
		// visibleCount is how many whole bars fit; 500 pixels at barWidth 9 show 55.
		visibleCount = (int) (plotSpan / barWidth);
		if (isSingle) {
			textX = 5;
		} else {
			textX += 5;
		}
		ArrayList layers = this.layers;
		//绘制标题
		if (!isSingle || !isRealtime) {
			// Skipped only in single realtime mode. The title is techName in upper case plus the
			// first layer's input values, e.g. 'MACD(12,26,9)', and value labels start 5 pixels
			// after it.
			String title = techName.toUpperCase();
			if ((currentLayer = (Layer) layers.get(0)).inputs.size() > 0) {
				String text = title + "(";
				for (int i = 0; i < currentLayer.inputs.size(); i++) {
					Variable input = (Variable) currentLayer.inputs.get(i);
					if (i == 0) {
						text = text + input.value;
					} else {
						text = text + "," + input.value;
					}
				}
				title = text + ")";
			}
			String label = title + " ";
			if (backgroundColor == Color.BLACK) {
				textPaint.setColor(Color.WHITE);
			} else {
				textPaint.setColor(Color.BLACK);
			}
			canvas.drawText(label, textX, lineHeight - 3, textPaint);
			textX = textWidth(label) + textX + 5;
		}
		int dataCount = getDataCount();
		//绘制坐标轴
		if (!isSingle) {
			linePaint.setColor(gridColor);
			linePaint.setPathEffect(dashShort);
			if (topMargin > 0.0F) {
				canvas.drawLine(leftMargin, 0.0F, plotRight, 0.0F, linePaint);
			}
			float leftX = leftMargin + 1;
			canvas.drawLine(leftX, 0.0F, leftX, height, linePaint);
			float rightX = plotRight - 1;
			canvas.drawLine(rightX, 0.0F, rightX, height, linePaint);
			if (showBottomAxis) {
				float axisY = height - lineHeight;
				canvas.drawLine(0.0F, axisY, rightX, axisY, linePaint);
			}
			linePaint.setPathEffect(dotEffect);
			linePaint.setColor(gridColor);
			// At most 4 grid rows, fewer when a row would be shorter than lineHeight + 6 pixels;
			// the dotted lines are drawn only when neither realtime mode nor candles are on.
			int rows = Math.min((int) ((height - topMargin - bottomMargin) / (lineHeight + 6)) + 1, 4);
			double rowHeight = (height - topMargin - bottomMargin) / rows;
			if (!isRealtime && !showKline) {
				for (int i = 0; i <= rows; i++) {
					float y = (int) (i * rowHeight + topMargin);
					canvas.drawLine(leftMargin - 3, y, plotRight, y, linePaint);
				}
			}
		}
		//绘制底部
		if (isSingle) {
			linePaint.setColor(gridColor);
			textPaint.setColor(gridColor);
			linePaint.setPathEffect(dashShort);
			if (topMargin > 0.0F) {
				canvas.drawLine(leftMargin, 0.0F, plotRight, 0.0F, linePaint);
			}
			float bottomY = height - bottomMargin;
			canvas.drawLine(0.0F, bottomY, leftMargin + plotRight, bottomY, linePaint);
			double slotWidth = (double) (plotRight - leftMargin) / slots;
			// markType is final and both constructors set MarkA, so this block always runs in
			// single mode.
			if (markType == MarkType.MarkA) {
				linePaint.setPathEffect(dotEffect);
				textPaint.setColor(gridColor);
				int labelWidth = textWidth("88:88");
				int firstLabelEnd;
				int lastLabelStart;
				if (showBottomAxis) {
					textPaint.setColor(Color.rgb(113, 113, 113));
					String startText = String.format("%02d:%02d", Integer.valueOf(sessionStart / 100), Integer.valueOf(sessionStart % 100));
					float labelY = height - 4;
					canvas.drawText(startText, leftMargin + 2.0F, labelY, textPaint);
					// firstLabelEnd and lastLabelStart bound the session labels, so the hourly
					// labels cannot overlap them.
					firstLabelEnd = textWidth(startText) + (int) (leftMargin + 2.0F);
					String endText = String.format("%02d:%02d", Integer.valueOf(sessionEnd / 100), Integer.valueOf(sessionEnd % 100));
					lastLabelStart = (int) (plotRight - textWidth(endText) - 2.0F);
					canvas.drawText(endText, plotRight - textWidth(endText) - 2.0F, labelY, textPaint);
				} else {
					firstLabelEnd = 0;
					lastLabelStart = plotRight;
				}
				int minSpace = textWidth("88:88") * 2;
				// The grid step is a whole number of hours of slots, grown until two label widths
				// fit between lines; at 2.066 pixels per slot, 60 slots span 124 pixels.
				int step = 60;
				while (step * slotWidth < minSpace) {
					step += 60;
				}
				float lineTop = topMargin;
				if (!isRealtime) {
					lineTop = 0.0F;
				}
				// i indexes timeTable, so labels follow the session minutes: with the default
				// table slot 60 is 10:30 and slot 180 is 13:59, since slots 0 to 120 cover the
				// morning range.
				for (int i = step; i < slots - 1; i += step) {
					int x = leftMargin + (int) (i * slotWidth);
					canvas.drawLine(x, lineTop, x, height - bottomMargin, linePaint);
					if (showBottomAxis && x > labelWidth / 2 + firstLabelEnd && x < lastLabelStart - labelWidth) {
						int value = timeTable[i];
						int minute = value % 100;
						int hour = value / 100;
						// Table values past 2400 are wrapped back, so 2515 is shown as 01:15.
						if (hour > 23) {
							hour -= 24;
						}
						String text = String.format("%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute));
						canvas.drawText(text, x - textWidth(text) / 2, height - 4, textPaint);
					}
				}
				linePaint.setPathEffect(dashShort);
				float leftX = leftMargin;
				canvas.drawLine(leftX, 0.0F, leftX, height, linePaint);
				float rightX = plotRight - 1;
				canvas.drawLine(rightX, 0.0F, rightX, height, linePaint);
				linePaint.setPathEffect(null);
			}
		}
		//得到最大最小值,线条高度
		if (dataCount != 0 && !(barWidth < 0.0)) {
			// Rebuilds the bar geometry now that data exists; in single mode the bars fill all
			// slots from index 0 and barWidth keeps its fractional part.
			int span = plotRight - leftMargin;
			visibleCount = (int) (span / barWidth);
			if (isSingle) {
				visibleCount = slots;
				visibleStart = 0;
				barWidth = (float) span / slots;
			}
			if (visibleStart < 0) {
				visibleStart = 0;
			}
			// end is one past the last visible bar, capped by the data count.
			int end = Math.min(visibleStart + visibleCount, getDataCount());
			cursorIndex = 0;
			// Candle bodies leave a gap between bars: 4 pixels when bars are wider than 8, 2 when
			// wider than 4, none otherwise; barWidth 9 gives bodies 5 wide.
			double candleWidth = barWidth > 8.0 ? barWidth - 4.0 : barWidth > 4.0 ? barWidth - 2.0 : barWidth;
			for (int layerIndex = 0; layerIndex < layers.size(); layerIndex++) {
				currentLayer = (Layer) layers.get(0);
				plotted.clear();
				// Only the first layer, in multi-bar mode with candles on, puts the OHLC series
				// into the value range.
				if (!isSingle && layerIndex == 0 && showKline) {
					Series opens = findSeries("open");
					if (opens != null) {
						plotted.add(opens);
					}
					Series closes = findSeries("close");
					if (closes != null) {
						plotted.add(closes);
					}
					Series highs = findSeries("high");
					if (highs != null) {
						plotted.add(highs);
					}
					Series lows = findSeries("low");
					if (lows != null) {
						plotted.add(lows);
					}
				}
				currentLayer = (Layer) layers.get(layerIndex);
				// collect the series that take part in the value range
				int volStick = 0;
				double number = 0.0;
				// Commands have the form "KIND=args::style", and "NODRAW" in the style keeps a
				// command out of the range. The arguments that count are the first for SYLINE,
				// BTX, TWR, PARTLINE and COLORSTICK, the first four for DRAWKLINE, the second and
				// third for STICKLINE, and none for the rest.
				for (int i = 0; i < currentLayer.drawLines.count(); i++) {
					String command = ((Layer) layers.get(layerIndex)).drawLines.get(i);
					String[] parts = command.split("::");
					String head;
					String style;
					if (parts.length > 1) {
						style = parts[1];
						head = parts[0];
					} else {
						style = "";
						head = command;
					}
					if (style.indexOf("NODRAW") <= -1) {
						String[] pair = head.split("[=]", -1);
						String kind;
						String params = "";
						if (pair.length > 1) {
							kind = pair[0];
							params = pair[1];
						} else {
							kind = head;
						}
						// A VOLSTICK style pulls the bottom of the range down to 0 so bars rise
						// from zero.
						if (style.indexOf("VOLSTICK") > -1) {
							volStick = 1;
						}
						String[] values = params.split("[,]", -1);
						int first;
						int last;
						if (!kind.equals("SYLINE") && !kind.equals("BTX") && !kind.equals("TWR") && !kind.equals("PARTLINE")
								&& !kind.equals("COLORSTICK")) {
							first = -1;
							last = -1;
						} else {
							first = 1;
							last = 1;
						}
						if (!kind.equals("DRAWICON") && !kind.equals("DRAWTEXT") && !kind.equals("BOX")) {
							if (kind.equals("DRAWKLINE")) {
								first = 1;
								last = 4;
							}
							if (kind.equals("STICKLINE")) {
								first = 2;
								last = 3;
							}
							if (first != -1) {
								for (; first <= last; first++) {
									// Argument positions are 1-based, so DRAWKLINE reads values[0]
									// to values[3]. Numbers are skipped, and only names that
									// resolve to series join the range.
									String value = values[first - 1];
									Holder<Double> holder = new Holder<>(number);
									boolean isNumber = parseNumber(value, holder);
									number = holder.value;
									if (!isNumber) {
										Series series = getSeries(value);
										if (series != null) {
											plotted.add(series);
										}
									}
								}
							}
						}
					}
				}
				// A layer with nothing to plot ends the whole draw here, so later layers, the
				// value labels and the crosshair are skipped.
				if (plotted.isEmpty() && noValue == noValue) {
					return;
				}
				// Range over the visible bars of every collected series, ignoring noValue entries.
				double minValue = Double.MAX_VALUE;
				double maxValue = -Double.MAX_VALUE;
				for (int s = 0; s < plotted.size(); s++) {
					double[] data = ((Series) plotted.get(s)).data;
					for (int i = visibleStart; i < end; i++) {
						if (data[i] != noValue) {
							if (data[i] > maxValue) {
								maxValue = data[i];
							}
							if (data[i] < minValue) {
								minValue = data[i];
							}
						}
					}
				}
				if (volStick == 1 && minValue > 0.0) {
					minValue = 0.0;
				}
				// In single realtime mode the range is made symmetric about refPrice: a reference
				// of 10 with data from 9.8 to 10.5 gives spread 0.5 and a range of 9.5 to 10.5.
				if (isSingle && isRealtime) {
					double reference = refPrice;
					if (reference != noValue) {
						double spread = Math.abs(maxValue - reference);
						if (spread < Math.abs(minValue - refPrice)) {
							spread = Math.abs(minValue - refPrice);
						}
						double lower = refPrice - spread;
						if (lower < minValue) {
							minValue = lower;
						}
						double upper = refPrice + spread;
						if (upper > maxValue) {
							maxValue = upper;
						}
					}
				}
				if (maxValue == -Double.MAX_VALUE) {
					maxValue = 0.0;
				}
				if (minValue == noValue) {
					minValue = 0.0;
				}
				// When the range collapses at this precision it is widened by one unit of the
				// previous decimal place each way: precision 3 turns a flat 5.0 into 4.99 to 5.01.
				int scale = (int) Math.pow(10.0, precision);
				double pad;
				if (scale > 0) {
					pad = 1.0 / Math.pow(10.0, precision - 1);
				} else {
					pad = 0.01;
				}
				double scaleValue = scale;
				if ((long) (maxValue * scaleValue) == (long) (scaleValue * minValue)) {
					maxValue += pad;
					minValue -= pad;
				}
				Holder<Integer> divisorHolder = new Holder<>(0);
				Holder<String> formatHolder = new Holder<>("");
				// divisor and tickFormat make the top value fit the 50-pixel axis;
				// computeTickFormat shows how they are chosen.
				computeTickFormat(maxValue, axisWidth, divisorHolder, formatHolder);
				int divisor = divisorHolder.value;
				String tickFormat = formatHolder.value;
				// Pixels per value unit. A value v sits at y = height - bottomMargin - (v -
				// minValue) * pixelsPerUnit, which equals topMargin + (maxValue - v) *
				// pixelsPerUnit.
				double pixelsPerUnit = (height - topMargin - bottomMargin) / (maxValue - minValue);
				String priceFormat = "%." + precision + "f";
				// Decimals grow as the smaller absolute bound shrinks, but bounds above 1, or
				// below 1e-7 such as 0, use two; a range of -0.05 to 0.3 gives '%.3f'.
				double smallest = Math.min(Math.abs(maxValue), Math.abs(minValue));
				String valueFormat;
				if (smallest < 0.0001) {
					valueFormat = "%.6f";
				} else if (smallest < 0.001) {
					valueFormat = "%.5f";
				} else if (smallest < 0.01) {
					valueFormat = "%.4f";
				} else if (smallest < 0.1) {
					valueFormat = "%.3f";
				} else {
					valueFormat = priceFormat;
				}
				if (smallest > 1.0) {
					valueFormat = "%.2f";
				}
				if (smallest < 1e-07) {
					valueFormat = "%.2f";
				}
				if (layerIndex == 0) {
					if (!isSingle && !isRealtime) {
						String text = String.format(tickFormat, Double.valueOf(maxValue / divisor));
						canvas.drawText(text, plotRight - textWidth(text) - 3, lineHeight - 3, textPaint);
					}
					if (isSingle) {
						if (isRealtime) {
							// Five price lines split the plot into four rows. Each is labelled
							// with its price on the left and its change from refPrice on the
							// right, coloured by sign, and the first label drops below its line to
							// stay inside the bitmap.
							double rowHeight = (height - topMargin - bottomMargin) / 4;
							linePaint.setColor(gridColor);
							linePaint.setPathEffect(dotEffect);
							for (int i = 0; i <= 4; i++) {
								double offset = i * rowHeight;
								float y = (float) (topMargin + offset);
								float lineY = (int) y;
								canvas.drawLine(leftMargin, lineY, plotRight, lineY, linePaint);
								double price = maxValue - offset / pixelsPerUnit;
								String priceText = String.format(priceFormat, Double.valueOf(price));
								double reference = refPrice;
								String changeText;
								if (reference != noValue) {
									// Change in percent of refPrice: a price of 10.5 against 10
									// shows 5.00%.
									double change = (price - reference) * 100.0 / reference;
									changeText = String.format("%.2f%%", Double.valueOf(change));
									if (change > 0.0) {
										textPaint.setColor(riseColor);
									} else if (change == 0.0) {
										textPaint.setColor(flatColor);
									} else {
										textPaint.setColor(fallColor);
									}
								} else {
									textPaint.setColor(flatColor);
									changeText = priceText;
								}
								float textY = i == 0 ? y + lineHeight : y;
								float baseline = textY - 2.0F;
								canvas.drawText(priceText, leftMargin, baseline, textPaint);
								canvas.drawText(changeText, plotRight - textWidth(changeText) - 2, baseline, textPaint);
							}
							linePaint.setPathEffect(dashShort);
							canvas.drawLine(leftMargin, 0.0F, plotRight, 0.0F, linePaint);
							// Two adjacent dashed lines mark the vertical middle.
							float middle = (height - topMargin) / 2.0F + topMargin;
							canvas.drawLine(leftMargin, middle, plotRight, middle, linePaint);
							float middleBelow = (height - topMargin) / 2.0F + topMargin + 1.0F;
							canvas.drawLine(leftMargin, middleBelow, plotRight, middleBelow, linePaint);
							linePaint.setPathEffect(null);
						} else {
							textPaint.setColor(Color.RED);
							linePaint.setColor(gridColor);
							linePaint.setPathEffect(dotEffect);
							// Up to three rows. Only the inner lines are drawn and labelled, with
							// values divided by the axis divisor and coloured by sign.
							int rows = (int) Math.min((height - topMargin - bottomMargin) / lineHeight + 1.0F, 3.0F);
							double rowHeight = (height - topMargin - bottomMargin) / rows;
							for (int i = 1; i < rows; i++) {
								double offset = i * rowHeight;
								float offsetPx = (int) offset;
								float y = topMargin + offsetPx;
								canvas.drawLine(leftMargin, y, plotRight, y, linePaint);
								double value = (maxValue - offset / pixelsPerUnit) / divisor;
								if (value > 0.0) {
									textPaint.setColor(riseColor);
								} else {
									textPaint.setColor(fallColor);
								}
								String text = String.format(valueFormat, Double.valueOf(value));
								int textY = (int) Math.max(topMargin + offsetPx - 2.0F, 0.0F);
								canvas.drawText(text, leftMargin + 3, textY, textPaint);
								canvas.drawText(text, plotRight - textWidth(text) - 3, textY, textPaint);
							}
						}
					}
					linePaint.setPathEffect(dashShort);
					if (!isSingle) {
						linePaint.setColor(gridColor);
						linePaint.setPathEffect(dotEffect);
						linePaint.setStrokeWidth(1.0F);
						textPaint.setColor(Color.GRAY);
						// dateWidth uses measureText, which sums rounded-up character advances.
						int dateWidth = (int) measureText("88/88");
						if (periodType < 3) {
							Series dates = findSeries("date");
							if (dates != null) {
								int nextX = 3;
								for (int i = visibleStart; i < end; i++) {
									// x is the bar centre: offset, margin, half a bar, then whole
									// bars from visibleStart.
									int x = offsetX + leftMargin + (int) (barWidth / 2.0 + (i - visibleStart) * barWidth);
									int date = (int) dates.data[i];
									// Dates are read as year * 10000 + month * 100 + day.
									int year = date / 10000;
									int month = date % 10000 / 100;
									int day = date % 100;
									String text = String.format("%d/%d", Integer.valueOf(month), Integer.valueOf(day));
									// nextX still at its initial 3 marks the first label, which
									// also shows the year.
									if (nextX == 3) {
										text = String.format("%d/%d/%d", Integer.valueOf(year), Integer.valueOf(month), Integer.valueOf(day));
									}
									int textW = (int) measureText(text);
									int textLeft = x - textW / 2;
									if (x + textW > plotRight) {
										textLeft = plotRight - textW;
									}
									if (textLeft < 3) {
										textLeft = 3;
									}
									// A label is placed only when it starts at or after nextX, two
									// date widths past the previous label's left edge, and every
									// placed label also gets a dotted vertical line.
									if (textLeft >= nextX) {
										if (showBottomAxis) {
											canvas.drawText(text, textLeft, height - 3, textPaint);
										}
										canvas.drawLine(x, 0.0F, x, height - bottomMargin, linePaint);
										nextX = dateWidth * 2 + textLeft;
									}
								}
							}
						} else {
							Series dates = findSeries("date");
							Series times = getSeries("time");
							if (times != null && periodType > 2) {
								String prefix;
								if (dates != null) {
									int date = (int) dates.data[visibleStart];
									int month = date % 10000 / 100;
									int day = date % 100;
									prefix = String.format("%d/%d ", Integer.valueOf(month), Integer.valueOf(day));
								} else {
									prefix = "";
								}
								int nextX = 0;
								for (int i = visibleStart; i < end; i++) {
									int x = offsetX + leftMargin + (int) (barWidth / 2.0 + (i - visibleStart) * barWidth);
									int time = (int) times.data[i];
									// Times are read as hhmm from the last four digits, so 1435
									// shows 14:35; the first label is prefixed with the month and
									// day of the first visible bar.
									int hour = time % 10000 / 100;
									int minute = time % 100;
									String text = String.format("%02d:%02d", Integer.valueOf(hour), Integer.valueOf(minute));
									if (nextX == 0) {
										text = prefix + text;
									}
									int textW = (int) measureText(text);
									int textLeft = x - textW / 2;
									if (x + textW > plotRight) {
										textLeft = plotRight - textW;
									}
									if (textLeft < 3) {
										textLeft = 3;
									}
									if (textLeft >= nextX) {
										if (showBottomAxis) {
											canvas.drawText(text, textLeft, height - 3, textPaint);
										}
										canvas.drawLine(x, 0.0F, x, height - bottomMargin, linePaint);
										nextX = dateWidth * 2 + textLeft;
									}
								}
							}
						}
						//画K
						if (showKline) {
							// Full candles need all four OHLC series; with only close, dots are
							// drawn instead when bodies are wider than 1 pixel.
							linePaint.setPathEffect(dashShort);
							linePaint.setStrokeWidth(1.0F);
							Series highs = findSeries("high");
							Series lows = findSeries("low");
							Series opens = findSeries("open");
							Series closes = findSeries("close");
							if (highs != null && lows != null && opens != null && closes != null) {
								int downColor = fallColor;
								int upColor = riseColor;
								linePaint.setColor(gridColor);
								canvas.drawLine(leftMargin, topMargin, plotRight, topMargin, linePaint);
								double lowest = Double.MAX_VALUE;
								double highest = -Double.MAX_VALUE;
								float lowestY = 0.0F;
								float highestX = 0.0F;
								float highestY = 0.0F;
								float lowestX = 0.0F;
								for (int i = visibleStart; i < end; i++) {
									float left = offsetX + leftMargin;
									float baseY = height - bottomMargin;
									double highValue = highs.data[i];
									float x = (float) (barWidth / 2.0 + (i - visibleStart) * barWidth) + left;
									float highY = baseY - (float) ((highValue - minValue) * pixelsPerUnit);
									double lowValue = lows.data[i];
									float lowY = baseY - (float) ((lowValue - minValue) * pixelsPerUnit);
									if (highValue > highest) {
										highestY = highY;
										highest = highValue;
										highestX = x;
									}
									if (lowValue < lowest) {
										lowestY = lowY;
										lowest = lowValue;
										lowestX = x;
									}
									double[] closeData = closes.data;
									double[] openData = opens.data;
									// Rising bars use the up colour and falling ones the down
									// colour; unchanged ones use white for the wick and the flat
									// body line.
									linePaint.setColor(closeData[i] > openData[i] ? upColor : downColor);
									if (closeData[i] == openData[i]) {
										linePaint.setColor(Color.WHITE);
									}
									canvas.drawLine(x, highY, x, lowY, linePaint);
									float bodyBase = height - bottomMargin;
									float openY = bodyBase - (float) ((openData[i] - minValue) * pixelsPerUnit);
									float closeY = bodyBase - (float) ((closeData[i] - minValue) * pixelsPerUnit);
									double centerX = x;
									double half = candleWidth / 2.0;
									// A flat body becomes a horizontal tick; otherwise the body is
									// filled and then outlined in the line colour.
									if (openY == closeY) {
										canvas.drawLine((float) (centerX - half), openY, (float) (centerX + half), openY, linePaint);
									} else {
										if (closeY > openY) {
											rect.set((float) (centerX - half), openY, (float) (centerX + half), closeY);
										} else {
											rect.set((float) (centerX - half), closeY, (float) (centerX + half), openY);
										}
										if (closeData[i] <= openData[i]) {
											fillPaint.setColor(fallColor);
										} else {
											fillPaint.setColor(riseColor);
										}
										canvas.drawRect(rect, fillPaint);
										canvas.drawRect(rect, linePaint);
									}
								}
								linePaint.setColor(gridColor);
								textPaint.setColor(riseColor);
								// Two grid lines at round prices inside the range, from
								// calcPriceScale, labelled at the left edge.
								PointF ticks = calcPriceScale(minValue, maxValue);
								float tickY = topMargin + (int) ((maxValue - ticks.x) * pixelsPerUnit);
								canvas.drawLine(leftMargin, tickY, plotRight, tickY, linePaint);
								canvas.drawText(String.format(priceFormat, Float.valueOf(ticks.x)), leftMargin + 3, tickY, textPaint);
								float tickY2 = topMargin + (int) ((maxValue - ticks.y) * pixelsPerUnit);
								canvas.drawLine(leftMargin, tickY2, plotRight, tickY2, linePaint);
								canvas.drawText(String.format(priceFormat, Float.valueOf(ticks.y)), leftMargin + 3, tickY2, textPaint);
								// mark the highest and lowest price
								String highText = String.format(priceFormat, Double.valueOf(highest));
								float highTextWidth = textWidth(highText + "<---");
								// The highest visible high gets its price with an arrow, to the
								// left of the point when the text fits there, otherwise to the
								// right.
								if (highestX > highTextWidth) {
									canvas.drawText(highText + "<---", highestX - highTextWidth, highestY + lineHeight - 5.0F, textPaint);
								} else {
									canvas.drawText("--->" + highText, highestX + 2.0F, highestY + lineHeight - 5.0F, textPaint);
								}
								textPaint.setColor(downColor);
								linePaint.setColor(downColor);
								String lowText = String.format(priceFormat, Double.valueOf(lowest));
								float lowTextWidth = textWidth(lowText);
								float textLineHeight = lineHeight;
								boolean lowDrawn = false;
								// The lowest low is labelled centred just below the point when a
								// text row of room lies below it and half the text fits to its
								// left; otherwise it falls back to the arrow form at the point's
								// height.
								if (height - lowestY > textLineHeight) {
									float halfWidth = lowTextWidth / 2.0F;
									if (lowestX > halfWidth) {
										canvas.drawText(lowText, lowestX - halfWidth, lowestY + textLineHeight - 5.0F, textPaint);
										lowDrawn = true;
									}
								}
								if (!lowDrawn) {
									float arrowWidth = textWidth(lowText.concat("<---"));
									if (lowestX > arrowWidth) {
										canvas.drawText(lowText.concat("<---"), lowestX - arrowWidth, lowestY, textPaint);
									} else {
										canvas.drawText("--->".concat(lowText), lowestX + 2.0F, lowestY, textPaint);
									}
								}
							} else if (closes != null && candleWidth > 1.0) {
								RectF oval = new RectF();
								linePaint.setPathEffect(dashShort);
								for (int i = visibleStart; i < end; i++) {
									float left = offsetX + leftMargin;
									float x = (float) barWidth * (i - visibleStart) + left;
									double[] closeData = closes.data;
									double value = closeData[i];
									float y = height - (bottomMargin + (float) ((value - minValue) * pixelsPerUnit));
									// Each dot is coloured by comparison with the previous close;
									// bar 0 keeps the current paint colour.
									if (i > 0) {
										if (value > closeData[i - 1]) {
											linePaint.setColor(riseColor);
										} else {
											linePaint.setColor(fallColor);
										}
									}
									float size = (float) candleWidth;
									oval.set(x, y - size / 2.0F, x + size, y + size / 2.0F);
									canvas.drawOval(oval, linePaint);
								}
							}
						}
					}
				}
				currentLayer = (Layer) layers.get(layerIndex);
				int labelX = textX;
				// Each command starts from grid-coloured, 1-pixel paints with the solid-looking
				// effect, and a style, when present, is applied over them by applyLineStyle.
				for (int index = 0; index < currentLayer.drawLines.count(); index++) {
					linePaint.setStrokeWidth(1.0F);
					linePaint.setPathEffect(dashShort);
					linePaint.setColor(gridColor);
					fillPaint.setColor(gridColor);
					textPaint.setColor(gridColor);
					String command = currentLayer.drawLines.get(index);
					String[] parts = command.split("::");
					String style;
					if (parts.length > 1) {
						style = parts[1];
						command = parts[0];
					} else {
						style = "";
					}
					String[] pair = command.split("=", -1);
					String params;
					if (pair.length > 1) {
						params = pair[1];
						command = pair[0];
					} else {
						params = "";
					}
					String kind = command.toLowerCase();
					String[] values = params.split(",", -1);
					if (style.length() > 0) {
						applyLineStyle(style);
					}
					boolean showLabel = true;
					// A NODRAW line keeps only its value label.
					if (kind.equals("syline") && style.indexOf("NODRAW") == -1) {
						String name = values[0];
						// A SYLINE argument that is a number rather than a series draws a
						// horizontal line at that value, labelled in whole units (80 shows as
						// '80'), and gets no value label.
						Series series = getSeries(name);
						if (series == null) {
							Holder<Double> holder = new Holder<>(0.0);
							boolean isNumber = parseNumber(name, holder);
							double value = holder.value;
							if (isNumber) {
								int y = (int) ((maxValue - value) * pixelsPerUnit + topMargin);
								float lineY = y;
								canvas.drawLine(leftMargin, lineY, plotRight, lineY, linePaint);
								String text = String.format("%.0f", Double.valueOf(value));
								textPaint.setColor(linePaint.getColor());
								canvas.drawText(text, leftMargin, lineY, textPaint);
							}
							showLabel = false;
						} else if (style.indexOf("COLORSTICK") > -1) {
							//绘制线柱
							linePaint.setStrokeWidth(1.5F);
							double bottom = height;
							// zeroY is the y of value 0: with height 200, bottomMargin 1, minValue
							// -2 and 10 pixels per unit it is 200 - (1 + 20) = 179.
							int zeroY = (int) (bottom - (bottomMargin - minValue * pixelsPerUnit));
							for (int i = visibleStart; i < end; i++) {
								float x = offsetX + leftMargin + (int) (barWidth / 2.0 + (i - visibleStart) * barWidth);
								double value = series.data[i];
								int y = (int) (bottom - ((value - minValue) * pixelsPerUnit + bottomMargin));
								if (value > 0.0) {
									linePaint.setColor(redColor);
								} else {
									linePaint.setColor(cyanColor);
								}
								canvas.drawLine(x, y, x, zeroY, linePaint);
							}
						} else if (style.indexOf("VOLSTICK") > -1) {
							//绘制柱子
							showLabel = false;
							// With a VOLSTICK style the series is drawn as bars rising from the
							// zero line when the range goes below 0, and from the bottom edge
							// otherwise; a bar whose top equals the base is raised one pixel so it
							// stays visible.
							double[] data = series.data;
							Series opens = getSeries("open");
							Series closes = getSeries("close");
							if (opens != null && closes != null) {
								int baseY = minValue < 0.0 ? (int) (height - (bottomMargin - minValue * pixelsPerUnit))
										: (int) (height - bottomMargin);
								double[] closeData = closes.data;
								// In single mode bars are coloured by comparison with the previous
								// close. Otherwise they are coloured by close against open and
								// drawn as boxes when bodies are at least 2 pixels wide.
								if (isSingle) {
									int upColor = riseColor;
									int downColor = fallColor;
									linePaint.setColor(upColor);
									for (int i = visibleStart; i < end; i++) {
										double left = offsetX + leftMargin;
										float x = (float) (barWidth / 2.0 + ((i - visibleStart) * barWidth + left));
										int y = (int) (height - ((data[i] - minValue) * pixelsPerUnit + bottomMargin));
										if (y == baseY) {
											y--;
										}
										if (i > 0) {
											if (closeData[i] > closeData[i - 1]) {
												linePaint.setColor(upColor);
											} else {
												linePaint.setColor(downColor);
											}
										}
										canvas.drawLine(x, y, x, baseY, linePaint);
									}
								} else {
									int upColor = riseColor;
									int downColor = fallColor;
									for (int i = visibleStart; i < end; i++) {
										double value = data[i];
										if (value != noValue) {
											float x = offsetX + leftMargin + (int) (barWidth / 2.0 + (i - visibleStart) * barWidth);
											int y = (int) (height - ((value - minValue) * pixelsPerUnit + bottomMargin));
											if (y == baseY) {
												y--;
											}
											if (closeData[i] > opens.data[i]) {
												fillPaint.setColor(upColor);
												linePaint.setColor(upColor);
											} else {
												fillPaint.setColor(downColor);
												linePaint.setColor(downColor);
											}
											if (candleWidth >= 2.0) {
												double centerX = x;
												double half = candleWidth / 2.0;
												rect.set((float) (centerX - half), y, (float) (centerX + half), baseY);
												canvas.drawRect(rect, fillPaint);
												canvas.drawRect(rect, linePaint);
											} else {
												canvas.drawLine(x, y, x, baseY, linePaint);
											}
										}
									}
								}
							}
						} else {
							// polyline through the visible values
							double[] data = series.data;
							// Polyline from bar centre to bar centre; noValue bars are skipped and
							// the line bridges over them. A prevX of 0 means no point yet.
							int prevX = 0;
							int prevY = 0;
							for (int i = visibleStart; i < end; i++) {
								double value = data[i];
								if (value != noValue) {
									double step = barWidth;
									int x = (int) ((i - visibleStart) * step) + offsetX + leftMargin;
									float bottom = bottomMargin;
									int y = (int) (height - ((value - minValue) * pixelsPerUnit + bottom));
									float maxY = height - bottom;
									// Values below the range are clamped to the bottom edge.
									if (y > maxY) {
										y = (int) maxY;
									}
									int half;
									if (prevX == 0) {
										half = (int) (step / 2.0);
									} else {
										canvas.drawLine(prevX, prevY, (int) (step / 2.0) + x, y, linePaint);
										half = (int) (barWidth / 2.0);
									}
									prevY = y;
									prevX = x + half;
								}
							}
						}
					}
					// DRAWICON(cond, price, n) draws the asset image 'a' + n, centred on each bar
					// whose condition is exactly 1, just above the price.
					if (kind.equals("drawicon")) {
						showLabel = false;
						Series flags = getSeries(values[0]);
						if (flags != null) {
							Series prices = getSeries(values[1]);
							if (prices != null) {
								view.getResources();
								Bitmap icon = loadAsset("a" + values[2]);
								if (icon != null) {
									for (int i = visibleStart; i < end; i++) {
										if (flags.data[i] == 1.0) {
											double step = barWidth;
											int x = offsetX + leftMargin + (int) ((i - visibleStart) * step);
											int y = (int) (height - ((prices.data[i] - minValue) * pixelsPerUnit + bottomMargin));
											canvas.drawBitmap(icon, x + (int) (step / 2.0) - icon.getWidth() / 2, y - 4, linePaint);
										}
									}
								}
							}
						}
					} else if (kind.equals("drawtext")) {
						showLabel = false;
						Series flags = getSeries(values[0]);
						if (flags != null) {
							Series prices = getSeries(values[1]);
							if (prices != null) {
								// DRAWTEXT(cond, price, text) writes the text at the bar's left
								// edge, with its baseline at the price, wherever the condition is
								// exactly 1.
								String text = values[2];
								for (int i = visibleStart; i < end; i++) {
									if (flags.data[i] == 1.0) {
										int x = offsetX + leftMargin + (int) (barWidth * (i - visibleStart));
										canvas.drawText(text, x,
												(int) (height - ((prices.data[i] - minValue) * pixelsPerUnit + bottomMargin)), textPaint);
									}
								}
							}
						}
					} else if (kind.equals("partline")) {
						Series series = getSeries(values[0]);
						if (series == null) {
							showLabel = false;
						} else {
							// PARTLINE(series, upColor, downColor) colours each segment by whether
							// the value rose from the previous bar.
							int upColor = parseColorName(values[1]);
							int downColor = parseColorName(values[2]);
							int prevY = 0;
							float prevX = 0.0F;
							for (int i = visibleStart; i < end; i++) {
								double left = offsetX + leftMargin;
								float x = (float) (barWidth / 2.0 + ((i - visibleStart) * barWidth + left));
								double[] data = series.data;
								double value = data[i];
								int y = (int) (height - ((value - minValue) * pixelsPerUnit + bottomMargin));
								if (i != visibleStart) {
									if (value > data[i - 1]) {
										linePaint.setColor(upColor);
									} else {
										linePaint.setColor(downColor);
									}
									canvas.drawLine(prevX, prevY, x, y, linePaint);
								}
								prevX = x;
								prevY = y;
							}
						}
					} else if (kind.equals("volstick")) {
						// VOLSTICK(value, open, close, upColor, downColor) draws bars from just
						// above the bottom edge: filled boxes of body width at the bar's left
						// edge, or lines when bars are under 1 pixel wide.
						Series prices = getSeries(values[0]);
						Series opens = getSeries(values[1]);
						Series closes = getSeries(values[2]);
						if (prices == null || opens == null || closes == null) {
							showLabel = false;
						} else {
							int upColor = parseColorName(values[3]);
							int downColor = parseColorName(values[4]);
							int baseY = (int) (height - bottomMargin - 1.0F);
							for (int i = visibleStart; i < end; i++) {
								double step = barWidth;
								int x = offsetX + leftMargin + (int) ((i - visibleStart) * step);
								int y = (int) (height - ((prices.data[i] - minValue) * pixelsPerUnit + bottomMargin));
								double[] openData = opens.data;
								double[] closeData = closes.data;
								if (step >= 1.0) {
									fillPaint.setColor(closeData[i] > openData[i] ? upColor : downColor);
									if (y == baseY) {
										y--;
									}
									rect.set(x, y, x + (int) candleWidth, baseY);
									canvas.drawRect(rect, fillPaint);
								} else {
									linePaint.setColor(closeData[i] > openData[i] ? upColor : downColor);
									float lineX = x;
									canvas.drawLine(lineX, y, lineX, baseY, linePaint);
								}
							}
						}
					} else if (kind.equals("stickline")) {
						showLabel = false;
						// STICKLINE(cond, top, bottom, width, empty) draws, on bars whose
						// condition is positive, a box or line from top to bottom. Each of the
						// first three may be a series or a number, and bars with a noValue
						// condition are skipped.
						Series conditions = getSeries(values[0]);
						stick:
						{
							double condition;
							if (conditions == null) {
								Holder<Double> holder = new Holder<>(0.0);
								boolean isNumber = parseNumber(values[0], holder);
								condition = holder.value;
								if (!isNumber) {
									break stick;
								}
							} else {
								condition = 0.0;
							}
							Series tops = getSeries(values[1]);
							double topValue;
							if (tops == null) {
								Holder<Double> holder = new Holder<>(0.0);
								boolean isNumber = parseNumber(values[1], holder);
								topValue = holder.value;
								if (!isNumber) {
									break stick;
								}
							} else {
								topValue = 0.0;
							}
							Series bottoms = getSeries(values[2]);
							double bottomValue;
							if (bottoms == null) {
								Holder<Double> holder = new Holder<>(0.0);
								boolean isNumber = parseNumber(values[2], holder);
								bottomValue = holder.value;
								if (!isNumber) {
									break stick;
								}
							} else {
								bottomValue = 0.0;
							}
							Holder<Double> widthHolder = new Holder<>(0.0);
							parseNumber(values[3], widthHolder);
							// The half width scales the width argument by a sixth of the body
							// width: width 3 with bodies 6 wide gives 3, and 0 draws a vertical
							// line instead of a box.
							int halfWidth = (int) (widthHolder.value * candleWidth / 6.0);
							Holder<Double> emptyHolder = new Holder<>(0.0);
							parseNumber(values[4], emptyHolder);
							double empty = emptyHolder.value;
							for (int i = visibleStart; i < end; i++) {
								int x = offsetX + leftMargin + (int) (barWidth * (i - visibleStart));
								double flag = conditions != null ? conditions.data[i] : condition;
								if (flag != noValue) {
									double top = tops != null ? tops.data[i] : topValue;
									if (bottoms != null) {
										bottomValue = bottoms.data[i];
									}
									double bottom = bottomValue;
									if (flag > 0.0) {
										double base = height;
										double margin = bottomMargin;
										int topY = (int) (base - ((top - minValue) * pixelsPerUnit + margin));
										int bottomY = (int) (base - ((bottom - minValue) * pixelsPerUnit + margin));
										int centerX = x + (int) (candleWidth / 2.0);
										// An empty value of -1 fills the box with the background
										// colour.
										if (empty != 0.0 && empty == -1.0) {
											linePaint.setPathEffect(dashDotEffect);
											fillPaint.setColor(backgroundColor);
										}
										if (halfWidth > 0) {
											if (topY == bottomY) {
												topY--;
											}
											rect.set(centerX - halfWidth, Math.min(bottomY, topY), centerX + halfWidth, Math.max(bottomY, topY));
											canvas.drawRect(rect, fillPaint);
										} else {
											float lineX = centerX;
											canvas.drawLine(lineX, topY, lineX, bottomY, linePaint);
										}
									}
									topValue = top;
									bottomValue = bottom;
								}
								condition = flag;
							}
						}
					} else if (kind.equals("drawkline")) {
						// DRAWKLINE(a, b, c, d) draws a wick from a to b at the body centre and a
						// filled body from c to d, in the line colour from the style.
						Series lineStart = getSeries(values[0]);
						Series lineEnd = getSeries(values[1]);
						Series bodyTop = getSeries(values[2]);
						Series bodyBottom = getSeries(values[3]);
						if (lineStart == null || lineEnd == null || bodyTop == null || bodyBottom == null) {
							showLabel = false;
						} else {
							for (int i = visibleStart; i < end; i++) {
								int x = offsetX + leftMargin + (int) (barWidth * (i - visibleStart));
								double base = height;
								double margin = bottomMargin;
								double startOffset = (lineStart.data[i] - minValue) * pixelsPerUnit + margin;
								int endY = (int) (base - ((lineEnd.data[i] - minValue) * pixelsPerUnit + margin));
								float centerX = (int) (candleWidth / 2.0) + x;
								canvas.drawLine(centerX, (int) (base - startOffset), centerX, endY, linePaint);
								double bodyMargin = bottomMargin;
								int topY = (int) (base - ((bodyTop.data[i] - minValue) * pixelsPerUnit + bodyMargin));
								int bottomY = (int) (base - ((bodyBottom.data[i] - minValue) * pixelsPerUnit + bodyMargin));
								fillPaint.setColor(linePaint.getColor());
								rect.set(x, Math.min(topY, bottomY), (float) (x + candleWidth), Math.max(topY, bottomY));
								canvas.drawRect(rect, fillPaint);
							}
						}
					} else if (kind.equals("colorstick")) {
						Series series = getSeries(values[0]);
						if (series == null) {
							showLabel = false;
						} else {
							int upColor = parseColorName(values[1]);
							int downColor = parseColorName(values[2]);
							double base = height;
							// COLORSTICK(series, upColor, downColor) draws the zero line, then a
							// stick from zero to each value, coloured by sign.
							int zeroY = (int) (base - (bottomMargin - minValue * pixelsPerUnit));
							float zeroLine = zeroY;
							canvas.drawLine(leftMargin, zeroLine, plotRight, zeroLine, linePaint);
							for (int i = visibleStart; i < end; i++) {
								int x = offsetX + leftMargin + (int) (barWidth * (i - visibleStart));
								double value = series.data[i];
								int y = (int) (base - ((value - minValue) * pixelsPerUnit + bottomMargin));
								linePaint.setColor(value > 0.0 ? upColor : downColor);
								float lineX = x + (int) (candleWidth / 2.0);
								canvas.drawLine(lineX, y, lineX, zeroLine, linePaint);
							}
						}
					}
					// value label of the line at the cursor or the last bar
					if (showLabel && !(isSingle && isRealtime)) {
						Series labelSeries = getSeries(values[0]);
						if (labelSeries != null) {
							// The bar under touchX; when the crosshair is off, there is no touch
							// (-1) or the bar lies outside 0 to end - 1, the last visible bar is
							// used.
							int cursor = scrollOffset + (int) ((touchX - leftMargin) / barWidth);
							if (!crosshairEnabled || cursor < 0 || cursor >= end || touchX == -1) {
								cursor = end - 1;
							}
							if (cursor < 0) {
								cursor = 0;
							}
							String text = values[0].toUpperCase() + ":";
							double value = labelSeries.data[cursor];
							// The label reads 'NAME:value' in valueFormat, or 'NAME:_' for a
							// missing value, and is drawn after the previous labels only when it
							// fits in the bitmap width.
							if (value != noValue) {
								text = text + String.format(valueFormat, Double.valueOf(value));
							} else {
								text = text + "_";
							}
							String label = text + " ";
							if (textWidth(label) + labelX < bitmap.getWidth()) {
								textPaint.setColor(linePaint.getColor());
								canvas.drawText(label, labelX, lineHeight - 3, textPaint);
								labelX = textWidth(label) + labelX + 8;
							}
						}
					}
				}
				// Labels of the first layer follow the title. After it, textX resets to leftMargin
				// + 5, and each later layer's labels continue where the previous ones ended.
				if (layerIndex > 0) {
					textX = labelX;
				} else {
					int nextTextX = leftMargin + 5;
					linePaint.setPathEffect(dashShort);
					linePaint.setStrokeWidth(1.0F);
					// touchX of -1 with leftMargin 50 and barWidth 9 gives (int)(-51 / 9) = -5
					// bars, clamped to 0; single mode ignores scrollOffset.
					if (touchY != -2) {
						if (isSingle) {
							cursorIndex = (int) ((touchX - leftMargin) / barWidth);
						} else {
							cursorIndex = scrollOffset + (int) ((touchX - leftMargin) / barWidth);
						}
						if (cursorIndex < 0) {
							cursorIndex = 0;
						}
						if (cursorIndex >= getDataCount()) {
							cursorIndex = getDataCount() - 1;
						}
					}
					linePaint.setPathEffect(dashShort);
					linePaint.setStrokeWidth(1.0F);
					int textH = textHeight();
					// crosshair
					if (crosshairEnabled) {
						if (touchX > leftMargin && touchX < plotRight) {
							linePaint.setColor(gridColor);
							float top = isRealtime ? topMargin : 0.0F;
							double step = barWidth;
							// The vertical line snaps to the centre of the bar under the touch.
							float x = (float) (step / 2.0 + (int) ((touchX - leftMargin - offsetX) / step) * step) + leftMargin + offsetX;
							canvas.drawLine(x, top, x, height - 1, linePaint);
						}
						float touch = touchY;
						if (touch > topMargin && touch < height - bottomMargin) {
							linePaint.setColor(gridColor);
							float lineY = touchY;
							canvas.drawLine(leftMargin, lineY, plotRight, lineY, linePaint);
							fillPaint.setColor(Color.BLUE);
							linePaint.setColor(gridColor);
							int labelY = touchY;
							// The price under touchY inverts the y mapping, and divided by divisor
							// it becomes cursorPrice.
							double price = maxValue - (labelY - topMargin) / pixelsPerUnit;
							double scaled = price / divisor;
							cursorPrice = scaled;
							// The label box is kept inside the bitmap vertically.
							if (labelY - 6 + lineHeight + 2 > height) {
								labelY = height + 3 - lineHeight;
							}
							if (labelY < 7) {
								labelY = 7;
							}
							String text = String.format(tickFormat, Double.valueOf(Math.abs(scaled)));
							if (showLeftAxis) {
								int half = textH / 2;
								int bottom = half + labelY;
								rect.set(1.0F, labelY - half, leftMargin - 2, bottom);
								canvas.drawRect(rect, fillPaint);
								canvas.drawRect(rect, linePaint);
								// Left-axis text is red for positive prices and green otherwise,
								// and shows the absolute value.
								textPaint.setColor(price > 0.0 ? Color.RED : Color.GREEN);
								canvas.drawText(text, leftMargin - textWidth(text) - 2, bottom - 4, textPaint);
							}
							boolean right = showRightAxis;
							if (right && isSingle && isRealtime && refPrice != noValue) {
								int left = plotRight + 2;
								float boxLeft = left;
								int half = textH / 2;
								float boxRight = left + rightMargin - 3;
								int bottom = labelY + half;
								rect.set(boxLeft, labelY - half, boxRight, bottom);
								canvas.drawRect(rect, fillPaint);
								canvas.drawRect(rect, linePaint);
								double reference = refPrice;
								double diff = price - reference;
								double percent = Math.abs(100.0 * diff / reference);
								// The percent is shown when refPrice lies inside the range or the
								// change is under 30%. Above 100% it drops to one decimal, and a
								// price of 10.3 against 10 shows 3.00%.
								if (reference > minValue && reference < maxValue || percent < 30.0) {
									textPaint.setColor(price >= reference ? Color.RED : Color.GREEN);
									double change = Math.abs(diff) * 100.0 / reference;
									String changeText = String.format(change > 100.0 ? "%.1f%%" : "%.2f%%", Double.valueOf(change));
									canvas.drawText(changeText, boxLeft, bottom - 4, textPaint);
								}
							} else if (right) {
								int left = plotRight + 2;
								float boxLeft = left;
								int half = textH / 2;
								float boxRight = left + rightMargin - 3;
								int bottom = labelY + half;
								rect.set(boxLeft, labelY - half, boxRight, bottom);
								canvas.drawRect(rect, fillPaint);
								canvas.drawRect(rect, linePaint);
								textPaint.setColor(Color.RED);
								canvas.drawText(String.format(tickFormat, Double.valueOf(Math.abs(scaled))), boxLeft, bottom - 4, textPaint);
							}
						}
					}
					textX = nextTextX;
				}
			}
			return;
		}
		visibleStart = 0;
	}

	/**
	 * Decodes a bitmap from the app's assets through the view's resources; a missing view gives
	 * null, and an IOException is printed and also gives null.
	 */
	public final Bitmap loadAsset(String fileName) {
		Bitmap bitmap = null;
		View view = this.view;
		if (view == null) {
			return null;
		}
		AssetManager assets = view.getResources().getAssets();
		try {
			InputStream stream = assets.open(fileName);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Sums each character's advance rounded up to a whole pixel, so two characters of 6.2 give 14;
	 * null or empty text gives 0.
	 */
	public final float measureText(String text) {
		Paint paint = textPaint;
		int total = 0;
		if (text != null && text.length() > 0) {
			int length = text.length();
			float[] widths = new float[length];
			paint.getTextWidths(text, widths);
			int sum = 0;
			for (int i = 0; i < length; i++) {
				sum += (int) Math.ceil(widths[i]);
			}
			total = sum;
		}
		return total;
	}

	/**
	 * The first input series' count is the bar count for every formula and for the drawing; no
	 * inputs gives 0.
	 */
	public final int getDataCount() {
		ArrayList list = indicatorList;
		if (list.isEmpty()) {
			return 0;
		}
		return ((Series) list.get(0)).count;
	}

	// Picks the axis divisor and number format that fit the value into the axis width
	public final void computeTickFormat(double value, int width, Holder<Integer> divisor, Holder<String> format) {
		Integer one = 1;
		// The value is formatted with two decimals, then trimmed from the right until it is
		// narrower than width - 2 pixels; if even one character is too wide, fitted ends as that
		// one character.
		String text = String.format("%.2f", Double.valueOf(value));
		String fitted = "";
		for (int i = 0; i < text.length(); i++) {
			fitted = text.substring(0, text.length() - i);
			if (textWidth(fitted) < width - 2) {
				break;
			}
		}
		int length = text.length();
		int fittedLength = fitted.length();
		divisor.value = one;
		format.value = "%.2f";
		// Dropping one character keeps one decimal, two or three keep none, and more than three
		// divide by 10 for each extra character: '123456.78' cut to four characters drops five,
		// giving divisor 100 and '%.0f'.
		if (length == fittedLength + 1) {
			divisor.value = one;
			format.value = "%.1f";
			return;
		}
		if (length != fittedLength + 2 && length != fittedLength + 3) {
			int dropped = length - fittedLength;
			if (dropped > 3) {
				divisor.value = (int) Math.pow(10.0, dropped - 3);
				format.value = "%.0f";
			}
			return;
		}
		divisor.value = one;
		format.value = "%.0f";
	}

	/**
	 * Executes every layer's code line by line, after clearing that layer's drawLines, values and
	 * inputs. A line is 'name:expr' (also plotted), 'name:=expr' (kept but not plotted) or a bare
	 * expression, optionally ending in ',style'. Calls go to runFormula, a single operator is
	 * evaluated here, and a plain number or name is stored as a constant or copied as a series.
	 * The first failing line stops all layers and makes the result false, and no input data
	 * returns false at once.
	 */
	public final boolean runScript() {
		String[] operators = {"+", "-", "*", "/", ">=", "<=", "<", ">", "=", "|", "&"};
		// Plotted lines without a colour take these in turn, wrapping after six: the third such
		// line gets COLORMAGENTA.
		String[] defaultColors = {"COLORWHITE", "COLORYELLOW", "COLORMAGENTA", "COLORGREEN", "COLORGRAY", "COLORBLUE"};
		if (getDataCount() == 0) {
			return false;
		}
		ArrayList layers = this.layers;
		currentLayer = (Layer) layers.get(0);
		int colorIndex = 0;
		int lineIndex = 0;
		boolean ok = true;
		scan:
		for (int layerIndex = 0; layerIndex < layers.size(); layerIndex++) {
			(currentLayer = (Layer) layers.get(layerIndex)).drawLines.clear();
			currentLayer.values.clear();
			currentLayer.inputs.clear();
			String comments = "";
			for (lineIndex = 0; lineIndex < currentLayer.code.count(); lineIndex++) {
				String line = currentLayer.code.get(lineIndex).trim();
				if (line.length() == 0) {
					continue;
				}
				// Lines starting with '*' are collected as comment text, and '#' lines are
				// skipped.
				if (line.charAt(0) == '*') {
					comments = comments + line + "\r\n";
					continue;
				}
				if (line.charAt(0) == '#') {
					continue;
				}
				int colon = line.indexOf(":=");
				boolean plotLine;
				String name;
				if (colon == -1) {
					colon = line.indexOf(':');
					// A ':' after a quote is part of a literal, not an assignment.
					int quote = line.indexOf('\'');
					if (quote > 0 && colon > quote) {
						colon = -1;
					}
					if (colon > 0) {
						name = line.substring(0, colon);
						plotLine = true;
					} else {
						name = "";
						plotLine = false;
					}
				} else {
					name = line.substring(0, colon);
					colon++;
					plotLine = false;
				}
				// colon is advanced past ':', and above past '=' for ':=', leaving only the
				// expression.
				if (colon > -1) {
					colon++;
					line = line.substring(colon);
				}
				// Same style split as in loadFormula: the leftmost comma after the last ')' starts
				// the style.
				int pos = line.length() - 1;
				int comma = -1;
				for (; pos > -1 && line.charAt(pos) != ')'; pos--) {
					if (line.charAt(pos) == ',') {
						comma = pos;
					}
				}
				String style;
				if (comma > -1) {
					style = line.substring(comma + 1);
					line = line.substring(0, comma);
				} else {
					style = "";
				}
				// TECHTITLE and PASSWORD lines are ignored, and DRAWK and TECHNAME take effect
				// only in the first layer.
				if (name.equals("TECHTITLE")) {
					continue;
				}
				if (name.equals("PASSWORD")) {
					continue;
				}
				if (name.equals("DRAWK")) {
					if (layerIndex == 0) {
						// Only the exact text TRUE keeps candles on.
						if (line.equals("TRUE")) {
							showKline = true;
						} else {
							showKline = false;
						}
					}
					continue;
				}
				if (name.equals("TECHNAME")) {
					if (layerIndex == 0) {
						techName = line;
					}
					continue;
				}
				// A plotted name becomes a SYLINE command before its value is computed; drawChart
				// resolves the name when drawing.
				if (plotLine) {
					if (style.indexOf("COLOR") == -1) {
						style = defaultColors[colorIndex] + "," + style;
						colorIndex++;
					}
					currentLayer.drawLines.add("SYLINE=" + name + "::" + style);
					if (colorIndex == 6) {
						colorIndex = 0;
					}
				}
				// Uses the first '(' and the first ')', so the call must not contain nested
				// parentheses.
				int open = line.indexOf('(');
				int close = line.indexOf(')');
				if (open > -1 && close > open) {
					String func = line.substring(0, open).toLowerCase();
					String argText = line.substring(open + 1, close);
					// The style travels to runFormula as an extra '::style' argument.
					if (style.length() > 0) {
						argText = argText + ",::" + style;
					}
					ok = runFormula(name, func, argText.split("[,]", -1));
					if (ok) {
						continue;
					}
					break scan;
				}
				// A bare number draws a horizontal line; any other bare text is ignored.
				if (name.equals("")) {
					Holder<Double> holder = new Holder<>(0.0);
					boolean isNumber = parseNumber(line, holder);
					if (!isNumber) {
						ok = true;
						continue;
					}
					if (style.indexOf("COLOR") == -1) {
						style = defaultColors[colorIndex] + "," + style;
						colorIndex++;
					}
					currentLayer.drawLines.add("SYLINE=" + line + "::" + style);
					if (colorIndex == 6) {
						colorIndex = 0;
					}
					ok = true;
					continue;
				}
				boolean hasOperator = false;
				// Without parentheses the line is split at the first operator found, checked in
				// the order of the list above. A '-' with nothing before it reads as 0 minus the
				// right side, so 'X:=-C' becomes 0 - C.
				if (open == -1 && close == -1) {
					for (int n = 0; n < 11; n++) {
						int at = line.indexOf(operators[n]);
						if (at > -1) {
							hasOperator = true;
							String left = line.substring(0, at);
							String right = line.substring(at + operators[n].length());
							String operator = operators[n];
							// op indexes this table: 0 to 6 are comparisons and '&', giving 1 or
							// 0; 7 to 12 are arithmetic, '|' and '^'.
							String[] binaryOperators = {"!=", "<=", ">=", "<", ">", "=", "&", "+", "-", "*", "/", "|", "^"};
							calc:
							{
								if (operator.length() == 0) {
									ok = false;
									break calc;
								}
								int op = -1;
								for (int m = 0; m < 13; m++) {
									if (operator.equals(binaryOperators[m])) {
										op = m;
										break;
									}
								}
								if (op == -1) {
									ok = false;
									break calc;
								}
								if (left.length() == 0) {
									left = "0";
								}
								Series leftSeries = getSeries(left);
								Series rightSeries = getSeries(right);
								double leftValue;
								if (leftSeries == null) {
									Holder<Double> holder = new Holder<>(0.0);
									boolean isNumber = parseNumber(left, holder);
									leftValue = holder.value;
									if (!isNumber) {
										ok = false;
										break calc;
									}
								} else {
									leftValue = 0.0;
								}
								double rightValue;
								if (rightSeries == null) {
									Holder<Double> holder = new Holder<>(0.0);
									boolean isNumber = parseNumber(right, holder);
									rightValue = holder.value;
									if (!isNumber) {
										ok = false;
										break calc;
									}
								} else {
									rightValue = 0.0;
								}
								// result starts as noValue and doubles as the missing marker in
								// the loops below.
								double result = noValue;
								// Two numbers give a constant stored as 'name=value' with six
								// decimals in the layer's values, where parseNumber finds it.
								if (leftSeries == null && rightSeries == null) {
									if (op < 7) {
										boolean matched;
										switch (op) {
											case 0:
												matched = leftValue != rightValue;
												break;
											case 1:
												matched = leftValue <= rightValue;
												break;
											case 2:
												matched = leftValue >= rightValue;
												break;
											case 3:
												matched = leftValue < rightValue;
												break;
											case 4:
												matched = leftValue > rightValue;
												break;
											case 5:
												matched = leftValue == rightValue;
												break;
											case 6:
												// "&" is true only when both sides are at least 1,
												// "|" (opcode 11) when either is.
												matched = leftValue >= 1.0 && rightValue >= 1.0;
												break;
											default:
												matched = false;
												break;
										}
										if (matched) {
											result = 1.0;
										} else {
											result = 0.0;
										}
									} else {
										switch (op) {
											case 7:
												result = leftValue + rightValue;
												break;
											case 8:
												result = leftValue - rightValue;
												break;
											case 9:
												result = leftValue * rightValue;
												break;
											case 10:
												if (rightValue != 0.0) {
													result = leftValue / rightValue;
												}
												break;
											case 11:
												result = leftValue >= 1.0 || rightValue >= 1.0 ? 1.0 : 0.0;
												break;
											case 12:
												result = (int) leftValue ^ (int) rightValue;
												break;
											default:
												result = 0.0;
												break;
										}
									}
									currentLayer.values.add(name + String.format("=%f", Double.valueOf(result)));
								} else {
									int count = getDataCount();
									double[] out = getOrCreateSeries(count, name).data;
									if (op < 7) {
										for (int i = 0; i < count; i++) {
											if (leftSeries != null) {
												leftValue = leftSeries.data[i];
											}
											if (rightSeries != null) {
												rightValue = rightSeries.data[i];
											}
											// '=' on series compares within 1e-6. The other
											// comparisons give noValue when either side is
											// missing, except '!='.
											if (op == 5) {
												if (Math.abs(leftValue - rightValue) < 1e-06) {
													out[i] = 1.0;
												} else {
													out[i] = 0.0;
												}
											} else if (leftValue != result && rightValue != result || op == 0) {
												boolean matched;
												switch (op) {
													case 0:
														matched = leftValue != rightValue;
														break;
													case 1:
														matched = leftValue <= rightValue;
														break;
													case 2:
														matched = leftValue >= rightValue;
														break;
													case 3:
														matched = leftValue < rightValue;
														break;
													case 4:
														matched = leftValue > rightValue;
														break;
													case 5:
														matched = leftValue == rightValue;
														break;
													case 6:
														matched = leftValue >= 1.0 && rightValue >= 1.0;
														break;
													default:
														matched = false;
														break;
												}
												if (matched) {
													out[i] = 1.0;
												} else {
													out[i] = 0.0;
												}
											} else {
												out[i] = result;
											}
										}
									} else {
										for (int i = 0; i < count; i++) {
											if (leftSeries != null) {
												leftValue = leftSeries.data[i];
											}
											if (rightSeries != null) {
												rightValue = rightSeries.data[i];
											}
											// Arithmetic with a missing side gives noValue, except
											// '|', which gives 0; division by zero also gives
											// noValue.
											if (leftValue != result && rightValue != result) {
												switch (op) {
													case 7:
														out[i] = leftValue + rightValue;
														break;
													case 8:
														out[i] = leftValue - rightValue;
														break;
													case 9:
														out[i] = leftValue * rightValue;
														break;
													case 10:
														if (rightValue != 0.0) {
															out[i] = leftValue / rightValue;
															break;
														}
														out[i] = result;
														break;
													case 11:
														out[i] = leftValue >= 1.0 || rightValue >= 1.0 ? 1.0 : 0.0;
														break;
													case 12:
														out[i] = (int) leftValue ^ (int) rightValue;
														break;
													default:
														break;
												}
											} else if (op == 11) {
												out[i] = 0.0;
											} else {
												out[i] = result;
											}
										}
									}
								}
								ok = true;
							}
							break;
						}
					}
				}
				if (!hasOperator) {
					ok = true;
					if (name.equals("")) {
						Holder<Double> holder = new Holder<>(0.0);
						boolean isNumber = parseNumber(line, holder);
						if (isNumber) {
							if (style.indexOf("COLOR") == -1) {
								style = defaultColors[colorIndex] + "," + style;
								colorIndex++;
							}
							currentLayer.drawLines.add("SYLINE=" + line + "::" + style);
							if (colorIndex == 6) {
								colorIndex = 0;
							}
						}
						continue;
					}
					Holder<Double> holder = new Holder<>(0.0);
					boolean isNumber = parseNumber(line, holder);
					if (isNumber) {
						// name:=number stores a constant, and name:=series copies the first count
						// values into a new or existing series; anything else fails the line.
						currentLayer.values.add(name + "=" + line);
					} else {
						Series source = getSeries(line);
						if (source != null) {
							Series copy = getOrCreateSeries(source.count, name);
							copy.count = source.count;
							int count = source.count;
							System.arraycopy(source.data, 0, copy.data, 0, count);
						} else {
							ok = false;
						}
					}
				}
				if (ok) {
					continue;
				}
				break scan;
			}
		}
		if (!ok) {
			String.format("%d", Integer.valueOf(lineIndex + 1));
			currentLayer.code.get(lineIndex);
		}
		// currentLayer is left on the first layer whatever happened.
		currentLayer = (Layer) layers.get(0);
		return ok;
	}

	// Parses a number or a constant defined as "name=value" in the current layer
	public final boolean parseNumber(String text, Holder<Double> holder) {
		// Constants come only from the current layer: the first values line that starts with
		// 'text=' (trimmed, in any case) supplies the text to parse, so 'N=12' makes 'n' read
		// 12.0.
		TextBuffer values = currentLayer.values;
		String lower = text.toLowerCase();
		String prefix = lower.trim().toLowerCase() + "=";
		boolean parsed = false;
		String found = "";
		ArrayList lines = values.lines;
		for (int i = 0; i < lines.size(); i++) {
			if (((String) lines.get(i)).trim().toLowerCase().indexOf(prefix) == 0) {
				found = ((String) lines.get(i)).substring(lower.length() + 1);
				break;
			}
		}
		if (found.length() != 0) {
			text = found;
		}
		// A failed parse leaves 0 in the holder and returns false.
		holder.value = 0.0;
		// Double.parseDouble also accepts forms such as "1e3" and "Infinity".
		try {
			holder.value = Double.parseDouble(text);
			parsed = true;
		} catch (Exception e) {
		}
		return parsed;
	}

	public final void applyLineStyle(String style) {
		// Defaults for each styled command: white, 1 pixel and the solid-looking dashShort.
		linePaint.setPathEffect(dashShort);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(1.0F);
		fillPaint.setColor(Color.WHITE);
		// Items are matched in upper case, and later items override earlier ones.
		String[] items = style.toUpperCase().split("[,]", -1);
		for (int i = 0; i < items.length; i++) {
			String item = items[i].trim();
			if (item == null) {
				break;
			}
			if (item.equals("LINEDASH")) {
				linePaint.setPathEffect(dashLong);
			}
			if (item.equals("LINEDOT")) {
				linePaint.setPathEffect(dotEffect);
			}
			if (item.equals("LINEDASHDOT")) {
				linePaint.setPathEffect(dashDotEffect);
			}
			if (item.equals("LINEDASHDOTDOT")) {
				linePaint.setPathEffect(dashDotDotEffect);
			}
			// Any item containing COLOR goes through parseColorName, so the COLORSTICK style word
			// also lands here and yields white (-1).
			if (item.indexOf("COLOR") > -1) {
				int color = parseColorName(item);
				linePaint.setColor(color);
				fillPaint.setColor(color);
			}
			// Only the single digit after LINETHICK is read, so LINETHICK3 gives a 3-pixel stroke.
			if (item.indexOf("LINETHICK") == 0) {
				int thickness = Integer.parseInt(item.substring(9, 10));
				linePaint.setStrokeWidth(thickness);
			}
		}
		//未设置颜色,默认为当前主色
		if (linePaint.getColor() != Color.WHITE) {
			fillPaint.setColor(linePaint.getColor());
			textPaint.setColor(linePaint.getColor());
		}
	}

	/**
	 * Aggregate functions over a series. zig is handled first with its own arguments; the rest
	 * take a source series and a second argument that is a series of periods or a number, and
	 * write their result into target. Only ma and ema read a series of periods bar by bar; for the
	 * others such an argument leaves period and param at 0.
	 */
	public final boolean runSeriesFunction(String target, String func, String[] args) {
		Double zero = 0.0;
		double none = noValue;
		// zig(field, percent) picks open, high, low, close or vol by 0 to 4 and marks turning
		// points whose move reaches percent, leaving noValue between them.
		if (func.equals("zig")) {
			Holder<Double> holder = new Holder<>(zero);
			boolean isNumber = parseNumber(args[0], holder);
			int field = holder.value.intValue();
			if (!isNumber) {
				return false;
			}
			if (field < 0 || field > 4) {
				return false;
			}
			Holder<Double> holder1 = new Holder<>(zero);
			boolean isNumber1 = parseNumber(args[1], holder1);
			int percent = holder1.value.intValue();
			if (!isNumber1) {
				return false;
			}
			Series source;
			if (field == 0) {
				source = getSeries("open");
			} else if (field == 1) {
				source = getSeries("high");
			} else if (field == 2) {
				source = getSeries("low");
			} else if (field == 3) {
				source = getSeries("close");
			} else {
				source = getSeries("vol");
			}
			if (source == null) {
				return false;
			}
			double threshold = percent;
			int count = getDataCount();
			double[] turns = new double[20000];
			for (int i = 0; i < count; i++) {
				turns[i] = none;
			}
			double[] data = source.data;
			// The first and last bars keep their source values.
			turns[0] = data[0];
			int last = count - 1;
			turns[last] = data[last];
			double highest = Double.MIN_VALUE;
			// State bit 1 looks for a low to confirm and bit 2 for a high; 3 accepts either until
			// the first turn.
			int state = 3;
			int highIndex = -1;
			int lowIndex = -1;
			double lowest = Double.MAX_VALUE;
			int index = 0;
			while (index < count) {
				double value = data[index];
				if (value != none && value != none) {
					if (value > highest) {
						highIndex = index;
						highest = value;
					}
					if (value < lowest) {
						lowIndex = index;
						lowest = value;
					}
					// A low is confirmed when price has risen more than percent above it, or the
					// last bar is reached; it is marked, the scan restarts just after it and the
					// running extremes reset. With 10 over 10, 8.9, 10, the drop to 8.9 confirms
					// 10 as a high, the rise to 10 confirms 8.9 as a low, and the result is 10,
					// 8.9, 10.
					if (index > 0 && (state & 1) != 0 && index != lowIndex
							&& (value / lowest > threshold / 100.0 + 1.0 || index == last)) {
						turns[lowIndex] = data[lowIndex];
						if (index != last) {
							index = lowIndex;
						} else {
							turns[index] = data[index];
						}
						state = 2;
						highest = Double.MIN_VALUE;
						lowest = Double.MAX_VALUE;
					} else if (index > 0 && (state & 2) != 0 && index != highIndex
							&& (value / highest < 1.0 - threshold / 100.0 || index == last)) {
						turns[highIndex] = data[highIndex];
						if (index != last) {
							index = highIndex;
						} else {
							turns[index] = data[index];
						}
						state = 1;
						highest = Double.MIN_VALUE;
						lowest = Double.MAX_VALUE;
					}
				}
				index++;
			}
			Series result = getOrCreateSeries(count, target);
			System.arraycopy(turns, 0, result.data, 0, count);
			return true;
		}
		Series source = getSeries(args[0]);
		if (source == null) {
			return false;
		}
		Series periods = getSeries(args[1]);
		double param;
		int period;
		if (periods == null) {
			Holder<Double> holder = new Holder<>(zero);
			boolean isNumber = parseNumber(args[1], holder);
			param = holder.value;
			if (!isNumber) {
				return false;
			}
			period = (int) param;
		} else {
			param = 0.0;
			period = 0;
		}
		double[] data = source.data;
		// The result's count is set to the source's array length, not to the bar count.
		Series result = getOrCreateSeries(data.length, target);
		int count = getDataCount();
		double[] out = result.data;
		// sumbars(X, A) gives the number of bars back from bar i until the running sum from i
		// backwards exceeds A, or i when it never does; A = 10 over 4, 4, 4 gives 0, 1, 2.
		if (func.equals("sumbars")) {
			for (int i = 0; i < count; i++) {
				out[i] = i;
				double sum = 0.0;
				for (int j = i; j > -1; j--) {
					sum += data[j];
					if (sum > param) {
						out[i] = i - j;
						break;
					}
				}
			}
			return true;
		}
		// Rolling sum of the last N bars, or the running total when N is 0.
		if (func.equals("sum")) {
			double sum = 0.0;
			for (int i = 0; i < count; i++) {
				sum += data[i];
				if (i >= period && period > 0) {
					sum -= data[i - period];
				}
				out[i] = sum;
			}
			return true;
		}
		// A positive bar marks itself and the N - 1 bars before it: N = 3 at bar 5 sets bars 3 to
		// 5.
		if (func.equals("backset")) {
			for (int i = 0; i < count; i++) {
				// Marks only reach back, so bar i is final once cleared here.
				out[i] = 0.0;
				if (data[i] > 0.0) {
					for (int j = i; j > Math.max(-1, i - period); j--) {
						out[j] = 1.0;
					}
				}
			}
			return true;
		}
		// Keeps a positive bar and clears the next N bars, skipping past them: N = 2 over 1, 1, 1,
		// 1 gives 1, 0, 0, 1.
		if (func.equals("filter")) {
			for (int i = 0; i < count; i++) {
				out[i] = 0.0;
				if (data[i] > 0.0) {
					out[i] = 1.0;
					for (int j = i + 1; j <= i + period && j < count; j++) {
						out[j] = 0.0;
					}
					i += period;
				}
			}
			return true;
		}
		// Number of positive bars among the last N, or since bar 0 when N is 0.
		if (func.equals("count")) {
			int counter = 0;
			for (int i = 0; i < count; i++) {
				if (data[i] > 0.0) {
					counter++;
				}
				out[i] = counter;
				if (period > 0 && i >= period) {
					if (data[i - period] > 0.0) {
						counter--;
					}
					out[i] = counter;
				}
			}
			return true;
		}
		// Value N bars back; the first N bars take bar 0's value.
		if (func.equals("ref")) {
			for (int i = 0; i < count; i++) {
				if (i < period) {
					out[i] = data[0];
				} else {
					out[i] = data[i - period];
				}
			}
			return true;
		}
		// Simple average of the last N bars, noValue until N bars exist, and the running average
		// when N is 0: N = 3 over 1, 2, 3, 4 gives noValue, noValue, 2, 3.
		if (func.equals("ma")) {
			double sum = 0.0;
			for (int i = 0; i < count; i++) {
				if (periods != null) {
					period = (int) periods.data[i];
					// The period can change from bar to bar, so the sum of the bars before i in
					// this bar's window is rebuilt.
					sum = 0.0;
					for (int j = period > 0 ? Math.max(0, i - period + 1) : 0; j < i; j++) {
						sum += data[j];
					}
				}
				double size = period;
				if (periods != null && periods.data[i] == none) {
					out[i] = none;
				} else {
					double value = data[i];
					if (value == none) {
						out[i] = none;
					} else {
						sum += value;
					}
					if (period != 0 && i >= period - 1) {
						int first = i - period + 1;
						if (data[first] != none) {
							if (data[i] == none) {
								out[i] = none;
							} else {
								out[i] = sum / size;
							}
							sum -= data[first];
						} else {
							out[i] = none;
						}
					} else if (period == 0) {
						out[i] = sum / (i + 1);
					} else {
						out[i] = none;
					}
				}
			}
			return true;
		}
		// dma(X, A): bar 0 is A * X, then (1 - A) * previous + A * X; A = 0.5 over 4, 8 gives 2,
		// 5.
		if (func.equals("dma")) {
			for (int i = 0; i < count; i++) {
				if (i == 0) {
					out[i] = data[i] * param;
				}
				if (i > 0 && i < period) {
					double weighted = data[i] * param;
					out[i] = (1.0 - param) * out[i - 1] + weighted;
				}
				if (i > 0) {
					double weighted = data[i] * param;
					out[i] = (1.0 - param) * out[i - 1] + weighted;
				}
			}
			return true;
		}
		// ema(X, N): bar 0 copies X, then ((N - 1) * previous + 2 * X) / (N + 1); N = 3 over 6, 9
		// gives 6, 7.5. A missing value gives noValue, and the next value restarts the average at
		// itself.
		if (func.equals("ema")) {
			out[0] = data[0];
			for (int i = 1; i < count; i++) {
				double value = data[i];
				if (value == none) {
					out[i] = none;
				} else {
					if (periods != null) {
						period = (int) periods.data[i];
					}
					double previous = out[i - 1];
					if (previous == none) {
						out[i] = value;
					} else {
						out[i] = ((period - 1) * previous + value * 2.0) / (period + 1);
					}
				}
			}
			return true;
		}
		if (func.equals("llv")) {
			for (int i = 0; i < count; i++) {
				int j;
				// The window is the last period bars through bar i, or all bars from bar 0 when
				// period is 0 or i is smaller.
				if (period > 0 && i >= period) {
					j = i - period + 1;
				} else {
					j = 0;
				}
				double lowest = Double.MAX_VALUE;
				for (; j <= i; j++) {
					double value = data[j];
					if (value < lowest) {
						lowest = value;
					}
				}
				out[i] = lowest;
			}
			return true;
		}
		// Same window as llv, taking the maximum: N = 2 over 3, 5, 4 gives 3, 5, 5.
		if (func.equals("hhv")) {
			for (int i = 0; i < count; i++) {
				int j;
				if (period > 0 && i >= period) {
					j = i - period + 1;
				} else {
					j = 0;
				}
				double highest = -Double.MAX_VALUE;
				for (; j <= i; j++) {
					double value = data[j];
					if (value > highest) {
						highest = value;
					}
				}
				out[i] = highest;
			}
			return true;
		}
		return false;
	}
}
