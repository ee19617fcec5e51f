/*
 * Builds comment-area text with clickable TargetLinkSpan ranges: a commenter name, a reply that
 * names both users, and an album title with a label. Each method formats the full text first. It
 * then places spans at offsets worked out from the lengths of the leading strings, so those
 * offsets depend on the format strings shown here.
 */
package unnamed;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.talrelix.moneyball.R;

public class SpannableTextFactory {


    /**
     * 评论区用户链接
     */
    public static SpannableStringBuilder buildCommentSpan(Context context, String nickName, String userId, String
            commentContent) {
        // A null name prints as null in the text but gets no span, because TextUtils.isEmpty is
        // true for null.
        String text = String.format("%s: %s", nickName, commentContent);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        if (false == TextUtils.isEmpty(nickName)) {
            // setTextColor returns the same span, so it can be chained onto the constructor.
            TargetLinkSpan span = new TargetLinkSpan(context,  nickName, userId, TargetLinkSpan.TYPE_USER)
                    .setTextColor(R.color.color_comment_user);
            sb.setSpan(span, 0, nickName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * 评论区内回复给链接
     */
    public static SpannableStringBuilder buildReplySpan(Context context, String nickName, String userId, String repliedNickName, String repliedUserId, String commentContent) {
        String text = String.format("%s 回复 %s: %s", nickName, repliedNickName, commentContent);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        int len = 0;
        if (false == TextUtils.isEmpty(nickName)) {
            len = nickName.length();
            TargetLinkSpan span = new TargetLinkSpan(context, nickName, userId, TargetLinkSpan.TYPE_USER)
                    .setTextColor(R.color.color_comment_user);
            sb.setSpan(span, 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (false == TextUtils.isEmpty(repliedNickName)) {
            // The replied-to name starts after the first name and the four-character separator:
            // for Ann 回复 Bob: hi, len is 3, so begin is 7 and end is 10.
            int begin = " 回复 ".length() + len;
            int end = begin + repliedNickName.length();
            TargetLinkSpan span = new TargetLinkSpan(context, repliedNickName, repliedUserId, TargetLinkSpan.TYPE_USER)
                    .setTextColor(R.color.color_comment_user);
            sb.setSpan(span, begin, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

    /**
     * 收录链接
     */
    public static SpannableStringBuilder buildCollectSpan(Context context, String albumTitle, String albumId) {
        String text = String.format("%s  收录", albumTitle);
        SpannableStringBuilder sb = new SpannableStringBuilder(text);

        if (false == TextUtils.isEmpty(albumTitle)) {
            int len = albumTitle.length();
            TargetLinkSpan span = new TargetLinkSpan(context, albumTitle, albumId, TargetLinkSpan.TYPE_ALBUM);
            sb.setSpan(span, 0, len + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sb;
    }

}
