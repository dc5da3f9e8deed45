/*
 * Draws a price history as a step line, reading each point's a field as a time in milliseconds and
 * its b field as a price. onDraw finds the time span and the lowest and highest prices, maps every
 * point through timeToX and priceToY, and joins the points with horizontal and vertical segments.
 * The line runs on to the later of the current time and one millisecond past the time of the point
 * CollectionsKt.last returns. A label at the top left shows the low and high prices.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.ixvalia.app.ProductActivity;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class PriceHistoryView extends View {
    public List points = kotlin.collections.CollectionsKt.emptyList();
    public final Paint linePaint;
    public final Paint labelPaint;

    public PriceHistoryView(ProductActivity productActivity) {
        super(productActivity);
        Paint paint = new Paint(1);
        paint.setColor(Color.rgb(47, 125, 79));
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.STROKE);
        this.linePaint = paint;
        Paint paint2 = new Paint(1);
        paint2.setColor(-7829368);
        paint2.setTextSize(28.0f);
        this.labelPaint = paint2;
    }

    // Maps a timestamp between start and end onto the view's width.
    public static final float timeToX(long start, long end, PriceHistoryView view, long time) {
        // Example: start 0, end 100 and a width of 101 put time 50 at x = 0.5 × 100 = 50, and time
        // end lands on the last column, width − 1.
        return (float) ((double) (time - start) / (end - start) * (view.getWidth() - 1));
    }

    // Maps a price onto the view's height, keeping room for the label at the top.
    public static final float priceToY(PriceHistoryView view, double min, double range, double price) {
        // The two 34 terms cancel, so y = height − 1 − fraction × (height − 1 − 34). With height
        // 135, min 10 and range 5, price 10 gives y 134 and price 15 gives y 34.
        return view.getHeight() - 1 - 34.0f + 34.0f - (float) ((price - min) / range * (view.getHeight() - 1 - 34.0f));
    }

    public final List<kotlin.Pair> getPoints() {
        return this.points;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Fewer than two points draws nothing, which also keeps the empty-list
        // NoSuchElementException branches below out of reach.
        if (this.points.size() < 2) {
            return;
        }
        long longValue = ((Number) ((kotlin.Pair) kotlin.collections.CollectionsKt.first(this.points)).getFirst()).longValue();
        // end is at least one millisecond past that point's time, so the final horizontal segment
        // always has room to run to the right edge.
        long end = Math.max(System.currentTimeMillis(), ((Number) ((kotlin.Pair) kotlin.collections.CollectionsKt.last(this.points)).getFirst()).longValue() + 1);
        Iterator it = this.points.iterator();
        if (!it.hasNext()) {
            throw new NoSuchElementException();
        }
        // Both scans read every point's b field and seed from the first element, so no sentinel
        // value is needed.
        double minPrice = ((Number) ((kotlin.Pair) it.next()).getSecond()).doubleValue();
        while (it.hasNext()) {
            minPrice = Math.min(minPrice, ((Number) ((kotlin.Pair) it.next()).getSecond()).doubleValue());
        }
        Iterator it2 = this.points.iterator();
        if (!it2.hasNext()) {
            throw new NoSuchElementException();
        }
        double maxPrice = ((Number) ((kotlin.Pair) it2.next()).getSecond()).doubleValue();
        while (it2.hasNext()) {
            maxPrice = Math.max(maxPrice, ((Number) ((kotlin.Pair) it2.next()).getSecond()).doubleValue());
        }
        double span = maxPrice - minPrice;
        Double positiveSpan = span;
        // A flat history, where all prices are equal, gives span 0 and would divide by zero in
        // priceToY. range then falls back to 1, and every point sits at y = height − 1. A NaN span
        // also fails the test and falls back the same way.
        if (!(span > 0.0d)) {
            positiveSpan = null;
        }
        double range = positiveSpan != null ? positiveSpan.doubleValue() : 1.0d;
        // Step line: each price holds until the next point's time.
        Path path = new Path();
        Iterator it3 = this.points.iterator();
        int index = 0;
        while (it3.hasNext()) {
            kotlin.Pair pair = (kotlin.Pair) it3.next();
            long time = ((Number) pair.getFirst()).longValue();
            double price = ((Number) pair.getSecond()).doubleValue();
            if (index == 0) {
                path.moveTo(timeToX(longValue, end, this, time), priceToY(this, minPrice, range, price));
            } else {
                // Each later point first draws a horizontal run at the previous point's price out
                // to its own time, then a vertical run to its own price.
                path.lineTo(timeToX(longValue, end, this, time),
                        priceToY(this, minPrice, range, ((Number) ((kotlin.Pair) this.points.get(index - 1)).getSecond()).doubleValue()));
                path.lineTo(timeToX(longValue, end, this, time), priceToY(this, minPrice, range, price));
            }
            index++;
        }
        // Carries the price of the point CollectionsKt.last returns horizontally out to end, the right edge.
        path.lineTo(timeToX(longValue, end, this, end),
                priceToY(this, minPrice, range, ((Number) ((kotlin.Pair) kotlin.collections.CollectionsKt.last(this.points)).getSecond()).doubleValue()));
        canvas.drawPath(path, this.linePaint);
        // The baseline of 26 keeps the label inside the 34-pixel band that priceToY leaves free at
        // the top.
        canvas.drawText(ViewHelpers.formatCurrency(minPrice) + " to " + ViewHelpers.formatCurrency(maxPrice), 0.0f, 26.0f, this.labelPaint);
    }

    public final void setPoints(List<? extends kotlin.Pair> list) {
        this.points = list;
    }
}
