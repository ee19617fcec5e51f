/*
 * Handles touches on TextView text so that a TargetLinkSpan is highlighted and selected while
 * pressed, and clicked only on a quick release. ACTION_DOWN records the press time and the span
 * under the finger. Moving off that span cancels the press. Any other action ends the press and,
 * if it lasted under 500 ms, lets LinkMovementMethod dispatch the click. pressedSpan and pressTime
 * carry state between events, so one instance tracks one press at a time.
 */
package unnamed;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

public class SpanTouchHandler extends LinkMovementMethod {
    private TargetLinkSpan pressedSpan;
    private long pressTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressTime = System.currentTimeMillis();
            pressedSpan = findSpanAt(widget, buffer, event);
            if(pressedSpan != null) {
                pressedSpan.setHighlighted(true);
                Selection.setSelection(buffer,
                        buffer.getSpanStart(pressedSpan),
                        buffer.getSpanEnd(pressedSpan));
            }
        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            TargetLinkSpan span = findSpanAt(widget, buffer, event);
            if (pressedSpan != null && span != pressedSpan) {
                // If we've moved away from the pressed link, unhighlight it
                pressedSpan.setHighlighted(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);
            }
        } else {
            if (pressedSpan != null) {
                pressedSpan.setHighlighted(false);
                pressedSpan = null;
                Selection.removeSelection(buffer);

                long time = System.currentTimeMillis();
                if(time - pressTime < 500L)
                    super.onTouchEvent(widget, buffer, event);
            }
        }
        // Returning true consumes every event, including touches outside links.
        return true;
    }

    private TargetLinkSpan findSpanAt(TextView widget, Spannable buffer, MotionEvent event) {
        int x = (int)event.getX();
        int y = (int)event.getY();

        // Touch coordinates become content coordinates, padding removed and scroll added, before
        // the line and character offset under them are looked up.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        TargetLinkSpan[] spans = buffer.getSpans(off, off, TargetLinkSpan.class);
        return spans.length > 0 ? spans[0] : null;
    }

}
