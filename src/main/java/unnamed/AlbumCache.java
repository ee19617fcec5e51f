/*
 * Album lists keyed by interest id, held in one static map that all callers share.
 */
package unnamed;

import com.talrelix.moneyball.bean.Album;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 兴趣专辑缓存（按兴趣id），选择兴趣页关闭时清空
 */
public class AlbumCache {
    public static final Map<Integer, List<Album>> interestAlbums = new HashMap<>();
}
