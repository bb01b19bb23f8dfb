/*
 * Robolectric tests of two local stores: the per-channel article cache kept by ArticleCacheUtils
 * and the daily reading progress kept by ReadTimeUtils. The helpers build bare ArticleInfo rows
 * and reduce lists to their ids, so order and repeats can be compared directly.
 */
package com.lannonor.kandian.data;

import android.content.Context;

import com.lannonor.kandian.AppTest;
import com.lannonor.kandian.model.ArticleInfo;
import com.lannonor.kandian.utils.ArticleCacheUtils;
import com.lannonor.kandian.utils.ConfigUtils;
import com.lannonor.kandian.utils.ReadTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest extends AppTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    private static ArticleInfo article(int id, boolean isAd) {
        ArticleInfo info = new ArticleInfo();
        info.id = id;
        info.title = "文章" + id;
        info.isAd = isAd;
        return info;
    }

    private static List<Integer> ids(List<ArticleInfo> list) {
        List<Integer> ids = new ArrayList<>();
        for (ArticleInfo info : list) {
            ids.add(info.id);
        }
        return ids;
    }

    @Test
    public void articleCacheReplacedWithoutRepeats() throws Exception {
        // The first save includes an ad with id 9; the later result 3, 1, 2 shows ad rows are not
        // kept.
        ArticleCacheUtils.saveArticles(ctx, "推荐", Arrays.asList(article(1, false), article(2, false), article(9, true)));
        // Saving completes asynchronously, so the test waits for the cached first id instead of
        // reading at once.
        waitFor(() -> firstId("推荐") == 1);
        // the adapter hands over its whole list: the new article in front of the cached ones
        List<ArticleInfo> adapterList = new ArrayList<>(ArticleCacheUtils.getArticles(ctx, "推荐"));
        adapterList.add(0, article(3, false));
        // Ids 1 and 2 are already cached and come back in this list, and they must not appear
        // twice.
        ArticleCacheUtils.saveArticles(ctx, "推荐", adapterList);
        waitFor(() -> firstId("推荐") == 3);

        assertEquals(Arrays.asList(3, 1, 2), ids(ArticleCacheUtils.getArticles(ctx, "推荐")));
        // Channels are stored apart, so '视频' stays empty.
        assertTrue(ArticleCacheUtils.getArticles(ctx, "视频").isEmpty());
    }

    private int firstId(String channel) {
        List<ArticleInfo> list = ArticleCacheUtils.getArticles(ctx, channel);
        // Returns 0 for an empty cache, an id no saved article uses.
        return list.isEmpty() ? 0 : list.get(0).id;
    }

    @Test
    public void readingProgressResetOnNewDay() {
        ReadTimeUtils.checkReadDay(ctx);
        ReadTimeUtils.addReadingProgress(ctx);
        ReadTimeUtils.addReadingProgress(ctx);
        ReadTimeUtils.checkReadDay(ctx); // same day: kept
        // Each addReadingProgress adds one, so two calls give 2.0.
        assertEquals(2f, ReadTimeUtils.getReadingProgress(ctx), 0f);

        // Moving read_day back to a past date makes the next check see a new day and reset the
        // progress to zero.
        ConfigUtils.setString(ctx, "read_day", "2000-01-01"); // the progress was made on an earlier day
        ReadTimeUtils.checkReadDay(ctx);
        assertEquals(0f, ReadTimeUtils.getReadingProgress(ctx), 0f);
    }
}
