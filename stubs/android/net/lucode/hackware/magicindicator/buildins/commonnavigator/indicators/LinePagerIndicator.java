// Stand-in for MagicIndicator 1.5.0 ...commonnavigator.indicators.LinePagerIndicator: a line at the bottom under the
// current title, following the pager's scrolling.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.Arrays;
import java.util.List;

public class LinePagerIndicator extends View implements IPagerIndicator {

    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;
    public static final int MODE_EXACTLY = 2;

    private int mode;
    private float lineHeight, lineWidth;
    private List<Integer> colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ViewGroup titles;
    private int position;
    private float positionOffset;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
        invalidate();
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        invalidate();
    }

    public void setColors(Integer... colors) {
        this.colors = Arrays.asList(colors);
        invalidate();
    }

    @Override
    public void onPageScrolled(ViewGroup titles, int position, float positionOffset) {
        this.titles = titles;
        this.position = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    private float edge(int index, boolean left) {
        View t = titles.getChildAt(Math.min(index, titles.getChildCount() - 1));
        if (mode == MODE_EXACTLY) return (t.getLeft() + t.getRight()) / 2f + (left ? -lineWidth : lineWidth) / 2;
        // MODE_WRAP_CONTENT spans the whole title view here; the library spans only the title's
        // measured content.
        return left ? t.getLeft() : t.getRight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titles == null || titles.getChildCount() == 0) return;
        // The colour switches by position alone; the library blends toward the next page's colour
        // as the offset grows.
        if (colors != null && !colors.isEmpty()) paint.setColor(colors.get(position % colors.size()));
        float l = edge(position, true), r = edge(position, false);
        rect.set(l + (edge(position + 1, true) - l) * positionOffset, getHeight() - lineHeight,
                r + (edge(position + 1, false) - r) * positionOffset, getHeight());
        canvas.drawRoundRect(rect, lineHeight / 2, lineHeight / 2, paint);
    }
}
