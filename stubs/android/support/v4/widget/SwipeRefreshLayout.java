/*
 * Stand-in for the support library's SwipeRefreshLayout (android.support.v4.widget), which support-v4 r7 on the
 * classpath lacks and no registry here serves in a later version. Written from the app's calls: it wraps its
 * child and, while refreshing, draws a turning arc above it in the colours of its scheme, one colour at a time.
 */
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    private static final int TURN_MILLIS = 1000;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private int[] colors = {Color.BLACK};
    private boolean refreshing;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        discPaint.setColor(Color.WHITE);
        discPaint.setShadowLayer(2 * density, 0, density, 0x40000000);
    }

    public void setColorSchemeResources(int... colorResIds) {
        int[] schemeColors = new int[colorResIds.length];
        for (int i = 0; i < colorResIds.length; i++) {
            schemeColors[i] = getResources().getColor(colorResIds[i], getContext().getTheme());
        }
        colors = schemeColors;
        invalidate();
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        invalidate();
    }

    /**
     * The arc appears only after setRefreshing(true); unlike the support library's class, a pull
     * down by the user neither shows it nor starts a refresh.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (!refreshing) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float centerX = getWidth() / 2f;
        float centerY = 40 * density;
        float radius = 10 * density;
        long now = SystemClock.uptimeMillis();
        canvas.drawCircle(centerX, centerY, radius + 8 * density, discPaint);
        arcPaint.setColor(colors[(int) (now / TURN_MILLIS % colors.length)]);
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawArc(arcBounds, now % TURN_MILLIS * 360f / TURN_MILLIS, 270, false, arcPaint);
        postInvalidateOnAnimation();
    }
}
