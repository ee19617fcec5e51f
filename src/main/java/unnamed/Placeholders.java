/*
 * Names the article placeholder image resource so that callers share one constant.
 */
package unnamed;

import com.talrelix.moneyball.R;

public class Placeholders {
    public static final int DEFAULT_PLACEHOLDER = R.mipmap.article_place_holder;
}
