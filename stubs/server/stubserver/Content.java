// Stand-in for the app's server: built-in news (channels, articles, pinned and related lists, banners), the app
// update and its APK, the ad config, the recipe API, and the pictures and web pages the app opens.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import javax.imageio.ImageIO;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static stubserver.Accounts.err;
import static stubserver.Accounts.ok;
import static stubserver.Accounts.toInt;
import static stubserver.StubServer.API;

/**
 * Builds a fixed news catalogue in the constructor: 100 articles dealt in turn to channels 1 to 4,
 * with times 47 minutes apart ending ten minutes before start, and three pinned articles with ids
 * 1001 to 1003. api serves that catalogue as JSON and returns null for any route it does not
 * handle, so the caller can try elsewhere; article lists page by a cursor of ids below the given
 * one, related lists by a 1-based page that skips the article itself, and both keep size between 1
 * and 50. page maps a path to a Body of content type and bytes: the ad config, paged recipe JSON,
 * generated HTML pages, the update APK read from disk, and PNG or JPEG images drawn with Java2D.
 * The captcha image, the APK and each numbered picture are built on first request and then cached
 * in fields shared by the server's threads.
 */
public class Content {

    static class Body {
        final String type;
        final byte[] data;

        Body(String type, byte[] data) {
            this.type = type;
            this.data = data;
        }
    }

    static class Article {
        int id, channel, topType;
        String title, source, time, path; // path: the page the article opens, on this server
        int[] images;
        String[] paragraphs;
    }

    // Channel 5 has no articles, so the app's empty state can be seen.
    static final String[] CHANNELS = {"", "要闻", "科技", "体育", "财经", "美食"};
    static final String[] SOURCES = {"", "看点日报", "科技前沿", "体育快讯", "财经观察"};
    static final String[][] SUBJECTS = {{}, {"城市公交", "社区养老", "垃圾分类", "高铁新线", "夜间经济"},
            {"国产芯片", "人工智能", "新能源汽车", "5G网络", "智能手机"}, {"国家队", "马拉松", "乒乓球", "青少年足球", "冰雪运动"},
            {"消费市场", "理财产品", "小微企业", "房贷利率", "跨境电商"}};
    static final String[] TITLES = {"%s迎来新变化，业内人士这样解读", "一文读懂%s的现状与未来", "%s再传好消息，普通人能得到哪些实惠",
            "关于%s，这几个细节值得关注", "%s持续升温，专家提醒理性看待"};
    static final String[] DISHES = {"番茄炒蛋", "红烧肉", "宫保鸡丁", "鱼香肉丝", "麻婆豆腐", "糖醋排骨", "清蒸鲈鱼", "可乐鸡翅",
            "酸辣土豆丝", "蒜蓉西兰花", "地三鲜", "回锅肉"};
    static final String[] INGREDIENTS = {"番茄、鸡蛋、葱", "五花肉、冰糖、八角", "鸡胸肉、花生米、干辣椒", "猪里脊、木耳、胡萝卜",
            "豆腐、牛肉末、豆瓣酱", "排骨、白糖、香醋", "鲈鱼、姜丝、蒸鱼豉油", "鸡翅、可乐、生抽", "土豆、青椒、白醋",
            "西兰花、大蒜、蚝油", "茄子、土豆、青椒", "五花肉、青蒜、郫县豆瓣"};
    static final int RECIPES_PER_PAGE = 5;
    static final int[] COLORS = {0xE53935, 0xFB8C00, 0xFDD835, 0x43A047, 0x00ACC1, 0x1E88E5, 0x8E24AA, 0x6D4C41};

    private final List<Article> articles = new ArrayList<>(); // ids 1..100, oldest first
    private final List<Article> pinned = new ArrayList<>();
    private final Map<Integer, byte[]> pictures = new ConcurrentHashMap<>();
    private volatile byte[] captcha, apk;

    Content() {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long newest = System.currentTimeMillis() - 10 * 60000L;
        for (int id = 1; id <= 100; id++) {
            int k = (id - 1) / 4;
            Article a = article(id, (id - 1) % 4 + 1, SUBJECTS[(id - 1) % 4 + 1][k % 5], TITLES[k / 5]);
            a.time = fmt.format(new Date(newest - (100 - id) * 47 * 60000L));
            articles.add(a);
        }
        String[][] tops = {{"城市建设", "看点置顶：%s全面提速，这些变化与你有关", null}, {"金币商城", "%s上新，好礼等你来换", API + "market"},
                {"新手任务", "做%s领金币，一文看懂", API + "h5task.html"}};
        for (int i = 0; i < tops.length; i++) {
            Article a = article(1001 + i, 1, tops[i][0], tops[i][1]);
            a.time = fmt.format(new Date(newest));
            a.topType = i + 1;
            if (tops[i][2] != null) a.path = tops[i][2];
            pinned.add(a);
        }
    }

    private static Article article(int id, int channel, String subject, String title) {
        Article a = new Article();
        a.id = id;
        a.channel = channel;
        a.title = String.format(title, subject);
        a.source = SOURCES[channel];
        a.path = API + "article/" + id + ".html";
        a.images = new int[id % 3 == 0 ? 3 : id % 3 == 1 ? 1 : 0];
        for (int j = 0; j < a.images.length; j++) a.images[j] = (id * 3 + j) % COLORS.length + 1;
        a.paragraphs = new String[]{"记者近日从相关方面了解到，" + subject + "领域出现了不少新变化，引发了广泛关注。",
                "业内人士表示，" + subject + "的发展离不开各方的共同努力，未来还有不小的提升空间。",
                "对于普通读者来说，多关注" + subject + "的最新动态，有助于更好地安排自己的工作和生活。"};
        return a;
    }

    private static JSONObject json(Article a, String base) {
        JSONArray images = new JSONArray();
        for (int n : a.images) images.add(base + API + "images/" + n + ".png");
        return new JSONObject(true).fluentPut("id", a.id).fluentPut("title", a.title)
                .fluentPut("description", a.paragraphs[0]).fluentPut("content", String.join("\n", a.paragraphs))
                .fluentPut("url", base + a.path).fluentPut("source", a.source).fluentPut("images", images)
                .fluentPut("publish_time", a.time).fluentPut("channel_id", String.valueOf(a.channel))
                .fluentPut("top", a.topType > 0).fluentPut("topType", a.topType).fluentPut("isBig", false).fluentPut("type", 0);
    }

    /** The reply of a news route, or null when the route is not one of these. */
    JSONObject api(String route, Map<String, String> p, String base) {
        JSONArray list = new JSONArray();
        switch (route) {
            case "get-article-channel":
                for (int c = 1; c < CHANNELS.length; c++) {
                    list.add(new JSONObject(true).fluentPut("channel_name", CHANNELS[c]).fluentPut("channel_id", c).fluentPut("selected", true));
                }
                break;
            case "get-article-list": { // page is a cursor: the id of the last article received; newest first
                int channel = toInt(p.get("channel_id"), 0), cursor = toInt(p.get("page"), 0), size = size(p, 8);
                if (channel < 1 || channel >= CHANNELS.length) return err(400, "频道不存在");
                for (int i = articles.size() - 1; i >= 0 && list.size() < size; i--) {
                    Article a = articles.get(i);
                    if (a.channel == channel && (cursor <= 0 || a.id < cursor)) list.add(json(a, base));
                }
                break;
            }
            case "get-top-list":
                for (Article a : pinned) list.add(json(a, base));
                break;
            case "get-related-article-list": { // the channel's other articles, newest first; page is 1-based
                int id = toInt(p.get("article_id"), 0), channel = toInt(p.get("channel_id"), 0), size = size(p, 10);
                Article self = find(id);
                if ((channel < 1 || channel >= CHANNELS.length) && self != null) channel = self.channel;
                if (channel < 1 || channel >= CHANNELS.length) return err(400, "频道不存在");
                int skip = (Math.max(toInt(p.get("page"), 1), 1) - 1) * size;
                for (int i = articles.size() - 1; i >= 0 && list.size() < size; i--) {
                    Article a = articles.get(i);
                    if (a.channel == channel && a.id != id && skip-- <= 0) list.add(json(a, base));
                }
                break;
            }
            case "get-banner-list":
                list.add(banner("金币商城，好礼兑不停", base + API + "images/6.png", base + API + "market"));
                list.add(banner("每日任务，轻松赚金币", base + API + "images/4.png", base + API + "h5task.html"));
                break;
            default:
                return null;
        }
        return ok("获取成功").fluentPut("list", list);
    }

    private static int size(Map<String, String> p, int def) {
        return Math.min(Math.max(toInt(p.get("size"), def), 1), 50);
    }

    private Article find(int id) {
        for (Article a : articles) if (a.id == id) return a;
        for (Article a : pinned) if (a.id == id) return a;
        return null;
    }

    private static JSONObject banner(String title, String image, String url) {
        return new JSONObject(true).fluentPut("title", title).fluentPut("image", image).fluentPut("url", url)
                .fluentPut("isAd", false).fluentPut("isActiveAd", false).fluentPut("imageRes", 0);
    }

    /** The app-update check (a plain form post): the newest version is 101. */
    JSONObject appUpdate(Map<String, String> p, String base) {
        if (!"com.lannonor.kandian".equals(p.get("package_name"))) return err(404, "未知的应用");
        return ok("获取成功").fluentPut("version_code", 101)
                .fluentPut("content", "1. 阅读体验优化\n2. 修复已知问题").fluentPut("force", false)
                .fluentPut("download_url", base + API + "download/kandian-101.apk");
    }

    /** A file or page by path, or null when there is none. */
    Body page(String path, Map<String, String> p, String base) throws Exception {
        if (path.equals("/adconfig/ad_kandian.json") || path.equals("/adconfig/ad_kandian_low.json")) {
            return new Body("application/json;charset=utf-8", adConfig(path.endsWith("_low.json")).getBytes(StandardCharsets.UTF_8));
        }
        if (path.equals("/api/v1/recipe/")) return recipes(toInt(p.get("page"), 1), base);
        if (path.equals("/data/edata/image/20151201/20151201180507_281.jpg")) {
            if (captcha == null) captcha = captcha();
            return new Body("image/jpeg", captcha);
        }
        if (path.equals(API + "market")) {
            return html("金币商城", "<p>用金币兑换好礼，每天都有新品。</p><ul><li><a href=\"" + API + "market/item.html\">"
                    + "10元话费充值卡</a> 100000金币</li></ul>");
        }
        if (path.equals(API + "market/item.html")) {
            return html("10元话费充值卡", "<p>所需金币：100000</p><p>兑换后1个工作日内到账。</p><p><a href=\"" + API + "market\">返回商城</a></p>");
        }
        if (path.equals(API + "h5task.html")) {
            return html("H5任务", "<p>浏览本页面并点击下方按钮即可完成任务，领取金币奖励。</p><button>完成任务</button>");
        }
        if (path.equals(API + "download/kandian-101.apk")) {
            if (apk == null) apk = Files.readAllBytes(apkFile().toPath());
            return new Body("application/vnd.android.package-archive", apk);
        }
        if (path.matches(API + "article/\\d+\\.html")) {
            Article a = find(toInt(path.replaceAll("\\D", ""), 0));
            if (a == null) return null;
            StringBuilder sb = new StringBuilder("<p>" + a.source + " " + a.time + "</p>");
            for (String s : a.paragraphs) sb.append("<p>").append(s).append("</p>");
            for (int n : a.images) sb.append("<img src=\"").append(base).append(API).append("images/").append(n).append(".png\"/>");
            return html(a.title, sb.toString());
        }
        if (path.matches("/(user_agreement|user_ybkd)\\.html")) { // the app's user agreement and privacy pages
            return html("用户协议", "<p>欢迎使用看点。使用本应用即表示您同意遵守本协议。</p>");
        }
        if (path.matches("/(privacy_policy|privacy_ybkd)\\.html")) {
            return html("隐私政策", "<p>我们仅在提供服务所必需的范围内收集和使用您的信息。</p>");
        }
        if (path.startsWith("/ad-page/")) { // the SDK stand-ins' ad landing pages
            return html("广告", "<p>" + path.substring(9) + "</p>");
        }
        if (path.matches(API + "images/\\d{1,6}\\.png") || path.matches("/ad-image/[\\w-]+\\.png")) { // and their ad images
            int n = Math.abs(path.hashCode() % 1000);
            if (path.startsWith(API)) n = toInt(path.replaceAll("\\D", ""), 0);
            byte[] png = pictures.get(n);
            if (png == null) pictures.put(n, png = picture(COLORS[n % COLORS.length]));
            return new Body("image/png", png);
        }
        return null;
    }

    private static Body html(String title, String body) {
        return new Body("text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body
                + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Ad slots per page, on the platforms the app's code serves there; weights are cumulative thresholds out of 100. */
    static String adConfig(boolean low) {
        String[][] pages = {{"splash", "gdt", "toutiao"}, {"banner", "toutiao", "toutiao_express"},
                {"chaping", "toutiao", "toutiao_express"}, {"full_video", "toutiao"}, {"reward_video", "toutiao"},
                {"sign", "gdt", "toutiao_express"}, {"article_list", "toutiao", "gdt", "toutiao_express"},
                {"article_list_multi_image", "toutiao", "gdt"}, {"article_detail", "toutiao", "toutiao_express"},
                {"article_recommend", "toutiao", "gdt"}};
        JSONObject places = new JSONObject(true);
        for (String[] page : pages) {
            List<String> platforms = new ArrayList<>();
            for (int i = 1; i < page.length; i++) if (!low || !page[i].equals("toutiao_express")) platforms.add(page[i]);
            JSONArray slots = new JSONArray();
            for (int i = 0; i < platforms.size(); i++) {
                slots.add(new JSONObject(true).fluentPut("slot_id", page[0] + "_" + platforms.get(i))
                        .fluentPut("slot_platform", platforms.get(i)).fluentPut("slot_weight", 100 * (i + 1) / platforms.size()));
            }
            places.put(page[0], slots);
        }
        return new JSONObject(true).fluentPut("code", 200).fluentPut("version", 2)
                .fluentPut("adinfo", new JSONObject(true).fluentPut("tt_appid", "5000001").fluentPut("gdt_appid", "1100000001")
                        .fluentPut("ad_display", true))
                .fluentPut("places", places).toJSONString();
    }

    /** DRF-style pages: {"count", "next" (null on the last page), "results"}. */
    private static Body recipes(int page, String base) {
        page = Math.max(page, 1);
        int pages = (DISHES.length + RECIPES_PER_PAGE - 1) / RECIPES_PER_PAGE;
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * RECIPES_PER_PAGE; i < Math.min(page * RECIPES_PER_PAGE, DISHES.length); i++) {
            results.add(new JSONObject(true).fluentPut("recipeId", i + 1).fluentPut("title", DISHES[i])
                    .fluentPut("message", "家常做法，简单易学，约" + (15 + i % 4 * 10) + "分钟")
                    .fluentPut("cover", base + API + "images/" + (i % COLORS.length + 1) + ".png").fluentPut("gredient", INGREDIENTS[i]));
        }
        JSONObject json = new JSONObject(true).fluentPut("count", DISHES.length)
                .fluentPut("next", page < pages ? base + "/api/v1/recipe/?page=" + (page + 1) : null).fluentPut("results", results);
        return new Body("application/json;charset=utf-8", JSON.toJSONString(json, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] picture(int rgb) throws IOException {
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 240, 160);
        g.dispose();
        return encode(img, "png");
    }

    /** The swipe-captcha background: a 300x200 gradient with a few shapes. */
    private static byte[] captcha() throws IOException {
        BufferedImage img = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(0x1E88E5), 300, 200, new Color(0xFB8C00)));
        g.fillRect(0, 0, 300, 200);
        g.setColor(new Color(0x43A047));
        g.fillOval(30, 100, 80, 80);
        g.setColor(new Color(0xFDD835));
        g.fillPolygon(new int[]{150, 200, 100}, new int[]{30, 120, 120}, 3);
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(4));
        g.drawRect(210, 40, 60, 60);
        g.dispose();
        return encode(img, "jpg");
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /** stubs/server/kandian-101.apk, from the working folder or from the build folder's parent. */
    private static File apkFile() throws Exception {
        File f = new File("stubs/server/kandian-101.apk");
        if (f.exists()) return f;
        File classes = new File(Content.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        return new File(classes.getParentFile().getParentFile(), "stubs/server/kandian-101.apk");
    }
}
