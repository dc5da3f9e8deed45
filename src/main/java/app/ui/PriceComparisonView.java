/*
 * Plots two series of values against a dashed reference line at 100, reading each point's a and b
 * fields as Doubles. onDraw collects every value plus 100 and widens the range to at least 95
 * through 105. It maps values to y through valueToY between a top of 16 and a bottom 44 pixels
 * above the view's height. It prints the max, 100 and the min as axis labels, draws one path per
 * field with points spaced evenly across the width, and writes a legend underneath.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.NoSuchElementException;

public final class PriceComparisonView extends View {
    public List points = kotlin.collections.CollectionsKt.emptyList();
    public final Paint greenPaint;
    public final Paint greyPaint;
    public final Paint dashedPaint;
    public final Paint textPaint;

    public PriceComparisonView(Activity activity) {
        super(activity);
        Paint paint = new Paint(1);
        paint.setColor(Color.rgb(47, 125, 79));
        paint.setStrokeWidth(5.0f);
        Paint.Style style = Paint.Style.STROKE;
        paint.setStyle(style);
        this.greenPaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setColor(-7829368);
        paint2.setStrokeWidth(3.0f);
        paint2.setStyle(style);
        this.greyPaint = paint2;
        Paint paint3 = new Paint();
        paint3.setColor(-12303292);
        paint3.setStrokeWidth(2.0f);
        paint3.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f}, 0.0f));
        this.dashedPaint = paint3;
        Paint paint4 = new Paint(1);
        paint4.setColor(-7829368);
        paint4.setTextSize(28.0f);
        this.textPaint = paint4;
    }

    // Maps a value between min and min + range onto the span from bottom up to top.
    public static final float valueToY(float bottom, double min, double range, float top, double value) {
        // Example: bottom 300, top 16, min 95, range 10. Value 100 gives 300 − 0.5 × 284 = 158,
        // value 95 gives 300, and value 105 gives 16.
        return bottom - (float) ((value - min) / range * (bottom - top));
    }

    public final List<kotlin.Pair> getPoints() {
        return this.points;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Double hundred = 100.0d;
        // At least two points are required, because the x spacing below divides by size − 1.
        if (this.points.size() < 2) {
            return;
        }
        Iterable pointList = this.points;
        ArrayList values = new ArrayList();
        for (Object obj : pointList) {
            kotlin.Pair pair = (kotlin.Pair) obj;
            // Each point contributes both its values, cast to Double, so any other number type
            // fails with a ClassCastException.
            kotlin.collections.CollectionsKt.addAll(values, kotlin.collections.CollectionsKt.listOf(new Double[]{(Double) pair.getFirst(), (Double) pair.getSecond()}));
        }
        // The scale always covers the 100 reference line with a margin of 5.
        ArrayList withReference = (ArrayList) kotlin.collections.CollectionsKt.plus(values, hundred);
        Iterator it = withReference.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        double lowest = ((Number) it.next()).doubleValue();
        while (it.hasNext()) {
            lowest = Math.min(lowest, ((Number) it.next()).doubleValue());
        }
        // Widening to 95 and 105 keeps the range at 10 or more, so valueToY never divides by zero,
        // even when every value is 100.
        double min = Math.min(lowest, 95.0d);
        Iterator it2 = withReference.iterator();
        if (!it2.hasNext()) {
            throw new NoSuchElementException();
        }
        double highest = ((Number) it2.next()).doubleValue();
        while (it2.hasNext()) {
            highest = Math.max(highest, ((Number) it2.next()).doubleValue());
        }
        double max = Math.max(highest, 105.0d);
        double range = max - min;
        Paint textPaint = this.textPaint;
        // The plot area starts 12 pixels to the right of the width of "100.0", which leaves the
        // axis labels room at x 0.
        float left = textPaint.measureText("100.0") + 12.0f;
        float top = 16.0f;
        // The 44 pixels below the plot hold the legend, which is drawn at height − 8.
        float bottom = getHeight() - 44.0f;
        for (Object obj : kotlin.collections.CollectionsKt.listOf(new Double[]{max, hundred, min})) {
            double value = ((Number) obj).doubleValue();
            Object[] objArr = new Object[]{value};
            // Labels are whole numbers formatted in Locale.US, each with its baseline 10 pixels
            // below the y of its value.
            canvas.drawText(String.format(Locale.US, "%.0f", Arrays.copyOf(objArr, 1)), 0.0f,
                    valueToY(bottom, min, range, top, value) + 10.0f, textPaint);
        }
        // The dashed line runs from the plot's left edge to the full width at the y of 100.
        canvas.drawLine(left, valueToY(bottom, min, range, top, 100.0d), getWidth(),
                valueToY(bottom, min, range, top, 100.0d), this.dashedPaint);
        // Grey draws the second value of each point, green the first.
        kotlin.Pair[] series = new kotlin.Pair[]{new kotlin.Pair(Boolean.TRUE, this.greyPaint), new kotlin.Pair(Boolean.FALSE, this.greenPaint)};
        for (kotlin.Pair entry : (List<kotlin.Pair>) kotlin.collections.CollectionsKt.listOf(series)) {
            boolean useSecond = (Boolean) entry.getFirst();
            Paint paint = (Paint) entry.getSecond();
            Path path = new Path();
            int index = 0;
            for (Object obj2 : this.points) {
                kotlin.Pair point = (kotlin.Pair) obj2;
                double value = ((Number) (useSecond ? point.getSecond() : point.getFirst())).doubleValue();
                if (index == 0) {
                    // x = left + (width − 1 − left) × index / (size − 1). With left 80, width 481
                    // and five points, index 2 sits at 80 + 400 × 2 / 4 = 280.
                    path.moveTo((getWidth() - 1.0f - left) * index / (this.points.size() - 1) + left,
                            valueToY(bottom, min, range, top, value));
                } else {
                    path.lineTo((getWidth() - 1.0f - left) * index / (this.points.size() - 1) + left,
                            valueToY(bottom, min, range, top, value));
                }
                index++;
            }
            canvas.drawPath(path, paint);
        }
        canvas.drawText("green: prices paid · grey: regular prices · dashed: 100", left, getHeight() - 8.0f, textPaint);
    }

    public final void setPoints(List<? extends kotlin.Pair> list) {
        this.points = list;
    }
}
