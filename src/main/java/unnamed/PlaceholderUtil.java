/*
 * Picks one of three article placeholder image resources at random, each with equal chance.
 */
package unnamed;

import com.talrelix.moneyball.R;

import java.util.Random;

public class PlaceholderUtil {
    /**
     * 返回随机的文章预览图
     */
    public static int randomPlaceholder() {
        Random r = new Random();
        // nextInt(3) gives 0, 1 or 2, one for each case.
        int tmp = r.nextInt(3);
        switch (tmp) {
            case 0:
                return R.mipmap.article_place_holder1;
            case 1:
                return R.mipmap.article_place_holder2;
            case 2:
                return R.mipmap.article_place_holder3;
            default:
                return R.mipmap.article_place_holder3;
        }
    }
}
