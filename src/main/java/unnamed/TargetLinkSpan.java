/*
 * A clickable text span that opens a user's home page or an album detail page, depending on
 * targetType, and passes targetId as the id extra. Its look is set in updateDrawState: a grey
 * background while SpanTouchHandler marks it highlighted during a press. The text uses the chosen
 * color, or a default blue when none was set, and underline is turned off.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.talrelix.moneyball.R;
import com.talrelix.moneyball.activity.PersonalHomePageActivity;
import com.talrelix.moneyball.activity.ThematicDetailsActivity;

public class TargetLinkSpan extends ClickableSpan {

    public static final int TYPE_USER = 1; //对应跳转到个人主页
    public static final int TYPE_ALBUM = 2; //对应跳转到专辑详情

    private Context context;
    private String targetId;
    private int targetType;
    /**
     * 0 means no color was set, and updateDrawState then falls back to the default blue.
     */
    private int textColorRes;
    private boolean highlighted;
    private String displayName = "";

    public TargetLinkSpan(Context ctx, String displayName, String targetId, int targetType) {
        super();
        this.context = ctx;
        this.displayName = displayName;
        this.targetId = targetId;
        this.targetType = targetType;
    }

    public TargetLinkSpan setTextColor(int colorRes) {
        this.textColorRes = colorRes;
        return this;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Any targetType other than TYPE_USER or TYPE_ALBUM does nothing on click.
     */
    @Override
    public void onClick(View widget) {
        /**
         *当targetType为1时，跳转到个人主页，为2时跳转的专辑详情页
         */
        if (targetType == TYPE_USER) {
            Intent intent = new Intent(context, PersonalHomePageActivity.class);
            intent.putExtra("id", targetId);
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the span needs a context that can start activities.
            context.startActivity(intent);
        } else if (targetType == TYPE_ALBUM) {
            Intent intent = new Intent(context, ThematicDetailsActivity.class);
            intent.putExtra("id", targetId);
            context.startActivity(intent);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // A bgColor of 0 is transparent, which clears the highlight once the press ends.
        ds.bgColor = highlighted ? ContextCompat.getColor(context, R.color.base_B5B5B5) : 0;
        if (textColorRes == 0) {
            ds.setColor(ContextCompat.getColor(context, R.color.blue_my));
        } else {
            ds.setColor(ContextCompat.getColor(context, textColorRes));
        }

        ds.setUnderlineText(false);
    }

}
