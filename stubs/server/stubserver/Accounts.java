// Stand-in for the app's server: users by phone with SMS codes and tokens, coins, daily tasks, sign-in streaks,
// WeChat binding, lottery draws, records and withdrawals, all kept in memory.
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

public class Accounts {

    public static final String TEST_PHONE = "13800000000";
    public static final String TEST_TOKEN = "kandian-test-token";
    /** Coins one yuan costs on withdrawal: the app's amount_of_price is amount_of_money times this. */
    public static final int COINS_PER_YUAN = 10000;
    /** Free lottery draws a day; lottery-count-add adds more up to the lucky-draw task's max. */
    public static final int LOTTERY_FREE = 5;

    // Daily tasks by task_type (index 0 unused): name, description, action, max a day, reward.
    static final String[] TASK_NAME = {"", "阅读文章", "幸运大抽奖", "看激励视频", "下载试玩应用", "签到翻倍",
            "H5任务", "开宝箱", "体验珊瑚视频"};
    static final String[] TASK_DESC = {"", "认真阅读一篇文章即可获得金币", "每天免费抽奖，金币抽不停", "观看完整视频即可获得金币",
            "下载应用并试玩3分钟", "看视频签到奖励翻倍", "完成页面任务即可获得金币", "每隔一段时间开一次宝箱", "观看珊瑚视频赚金币"};
    static final String[] TASK_ACTION = {"", "去阅读", "去抽奖", "去观看", "去试玩", "去翻倍", "去完成", "去开启", "去观看"};
    static final int[] TASK_MAX = {0, 10, 10, 5, 3, 1, 3, 4, 5};
    static final int[] TASK_REWARD = {0, 100, 200, 300, 1000, 0, 150, 100, 5000};

    public static class User {
        public String phone, user_id, user_name, token = "";
        public int coin, todayCoin, status = 1, wechat_bind, totalCashed;
        /** Consecutive sign-in days (1..7, wraps), and the day of the last sign-in (yyyy-MM-dd, "" if never). */
        public int signDay;
        public String signDate = "";
        public String openid = "", unionid = "", nickname = "", avatar = "", real_name = "";
        String day = ""; // the day the daily counters below belong to
        final int[] taskCount = new int[TASK_MAX.length];
        int lotteryAdded;
        final Set<String> taskIds = new HashSet<>();
        /** Received tasks by title with the time they were received, and the screenshots submitted for them. */
        final Map<String, Long> receivedTasks = new HashMap<>();
        public final Map<String, byte[]> screenshots = new HashMap<>();
        final List<JSONObject> coinRecords = new ArrayList<>(), moneyRecords = new ArrayList<>(), withdrawals = new ArrayList<>();
    }

    private final Map<String, User> users = new HashMap<>(); // by phone
    private final Map<String, String> tokens = new HashMap<>(); // token -> phone
    private final Map<String, String> smsCodes = new HashMap<>(); // phone -> last code
    private final Random random = new Random();
    private int nextUserId = 10001;

    Accounts() {
        User test = create(TEST_PHONE);
        test.token = TEST_TOKEN;
        tokens.put(TEST_TOKEN, TEST_PHONE);
    }

    synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized User user(String phone) {
        User u = users.get(phone);
        if (u != null) rollover(u);
        return u;
    }

    /** The reply of a user route, or null when the route is not one of these. */
    synchronized JSONObject api(String route, Map<String, String> p, String base) {
        if (route.equals("send-sms")) return sendSms(p.get("phone"));
        if (route.equals("login")) return login(p.get("phone"), p.get("captcha"));
        User u = tokens.containsKey(p.get("token")) ? users.get(tokens.get(p.get("token"))) : null;
        if (u != null) rollover(u);
        if (route.equals("sign-task-list")) return signTaskList(u);
        if (!StubServer.TOKEN_SIGNED.contains(route) && !StubServer.TASK_POSTS.contains(route)) return null; // the routes that need a user
        if (u == null) return err(401, "请先登录");
        switch (route) {
            case "receive-task": return receiveTask(u, p.get("title"));
            case "commit-task": return commitTask(u, p);
            case "get-user-info": return ok("获取成功").fluentPut("user_info", info(u));
            case "update-user-info": return updateUserInfo(u, p.get("user_name"), p.get("real_name"));
            case "task-list": return taskList(u, base);
            case "submit-task": return submitTask(u, p, base);
            case "sign-in": return signIn(u, base);
            case "wechat-bind": return bindWeChat(u, p);
            case "coin-record": return page(u.coinRecords, p);
            case "money-record": return page(u.moneyRecords, p);
            case "withdrawals-record": return page(u.withdrawals, p);
            case "withdrawals": return withdraw(u, p, base);
            case "lottery-count": return ok("获取成功").fluentPut("count", lotteryLeft(u)).fluentPut("max", TASK_MAX[2]);
            default: return addLottery(u);
        }
    }

    private JSONObject sendSms(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) return err(400, "手机号码格式错误");
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        System.out.println("[stubserver] SMS code for " + phone + ": " + code);
        return ok("验证码已发送");
    }

    private JSONObject login(String phone, String captcha) {
        if (phone == null || !phone.matches("1\\d{10}")) return err(400, "手机号码格式错误");
        if (captcha == null || !captcha.equals(smsCodes.get(phone))) return err(400, "验证码错误");
        smsCodes.remove(phone);
        User u = users.containsKey(phone) ? users.get(phone) : create(phone);
        rollover(u);
        if (!TEST_TOKEN.equals(u.token)) tokens.remove(u.token); // the test token keeps working
        u.token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(u.token, phone);
        return ok("登录成功").fluentPut("token", u.token).fluentPut("user_info", info(u));
    }

    private User create(String phone) {
        User u = new User();
        u.phone = phone;
        u.user_id = String.valueOf(nextUserId++);
        u.user_name = "用户" + phone.substring(phone.length() - 4);
        users.put(phone, u);
        return u;
    }

    /** Starts a new day's counters, and breaks the streak when the last sign-in was before yesterday. */
    private static void rollover(User u) {
        String today = LocalDate.now().toString();
        if (!today.equals(u.day)) {
            u.day = today;
            u.todayCoin = 0;
            u.lotteryAdded = 0;
            Arrays.fill(u.taskCount, 0);
        }
        if (!u.signDate.equals(today) && !u.signDate.equals(LocalDate.now().minusDays(1).toString())) u.signDay = 0;
    }

    private static JSONObject info(User u) {
        JSONObject wechat = new JSONObject(true).fluentPut("avatar", u.avatar).fluentPut("openid", u.openid)
                .fluentPut("unionid", u.unionid).fluentPut("nickname", u.nickname).fluentPut("real_name", u.real_name);
        return new JSONObject(true).fluentPut("token", u.token).fluentPut("user_name", u.user_name)
                .fluentPut("user_id", u.user_id).fluentPut("phone", u.phone).fluentPut("signDay", u.signDay)
                .fluentPut("signStatus", u.signDate.equals(u.day) ? 1 : 0).fluentPut("coin", u.coin)
                .fluentPut("todayCoin", u.todayCoin).fluentPut("totalCashed", u.totalCashed + ".00")
                .fluentPut("wechat_bind", u.wechat_bind).fluentPut("status", u.status).fluentPut("wechatInfo", wechat);
    }

    private static JSONObject updateUserInfo(User u, String userName, String realName) {
        if (empty(userName) && empty(realName)) return err(400, "没有要修改的信息");
        if (!empty(userName)) u.user_name = userName;
        if (!empty(realName)) u.real_name = realName;
        return ok("修改成功");
    }

    private static int reward(User u, int type) {
        return type == 5 ? signReward(Math.max(u.signDay, 1)) : TASK_REWARD[type]; // sign double: the day's sign reward again
    }

    private static JSONObject taskList(User u, String base) {
        JSONArray list = new JSONArray();
        for (int t = 1; t < TASK_MAX.length; t++) {
            list.add(new JSONObject(true).fluentPut("task_name", TASK_NAME[t]).fluentPut("task_desc", TASK_DESC[t])
                    .fluentPut("task_type", t).fluentPut("count", u.taskCount[t]).fluentPut("max", TASK_MAX[t])
                    .fluentPut("reward", reward(u, t)).fluentPut("done", u.taskCount[t] >= TASK_MAX[t])
                    .fluentPut("url", t == 6 ? base + StubServer.API + "h5task.html" : "")
                    .fluentPut("action", TASK_ACTION[t]).fluentPut("countDown", "").fluentPut("state", 0));
        }
        return ok("获取成功").fluentPut("list", list);
    }

    private static JSONObject submitTask(User u, Map<String, String> p, String base) {
        int type = toInt(p.get("task_type"), 0);
        String taskId = p.get("task_id");
        if (type < 1 || type >= TASK_MAX.length) return err(400, "未知的任务类型");
        if (empty(taskId)) return err(400, "任务ID错误");
        if (u.taskIds.contains(taskId)) return err(400, "该任务已提交过");
        if (u.taskCount[type] >= TASK_MAX[type]) return err(400, "该奖励已完成");
        int coin = toInt(p.get("coin"), 0);
        int reward = coin > 0 ? coin : reward(u, type);
        u.taskIds.add(taskId);
        u.taskCount[type]++;
        addCoin(u, reward, TASK_NAME[type] + "奖励", base);
        return ok("任务完成").fluentPut("coin", u.coin).fluentPut("reward", reward);
    }

    private static JSONObject receiveTask(User u, String title) {
        if (empty(title)) return err(400, "任务错误");
        if (u.receivedTasks.containsKey(title)) return err(400, "该任务已领取");
        long ctime = System.currentTimeMillis();
        u.receivedTasks.put(title, ctime);
        return ok("领取成功").fluentPut("ctime", ctime);
    }

    /** type 1 submits the task with its screenshot ("file"), 2 gives it up. */
    private static JSONObject commitTask(User u, Map<String, String> p) {
        String title = p.get("title");
        if (title == null || !u.receivedTasks.containsKey(title)) return err(400, "未领取该任务");
        boolean submit = "1".equals(p.get("type"));
        if (submit && empty(p.get("file"))) return err(400, "请上传截图");
        if (submit) u.screenshots.put(title, p.get("file").getBytes(StandardCharsets.ISO_8859_1));
        u.receivedTasks.remove(title);
        return ok(submit ? "任务已提交" : "任务已放弃");
    }

    /** Day n of the streak gives 100 + 50 * (n - 1) coins, as the app's own table shows. */
    static int signReward(int day) {
        return 100 + 50 * (day - 1);
    }

    private static JSONObject signTaskList(User u) {
        JSONArray list = new JSONArray();
        for (int d = 1; d <= 7; d++) {
            list.add(new JSONObject(true).fluentPut("day", d).fluentPut("reward", signReward(d))
                    .fluentPut("isSign", u != null && d <= u.signDay));
        }
        return ok("获取成功").fluentPut("list", list);
    }

    private static JSONObject signIn(User u, String base) {
        if (u.signDate.equals(u.day)) return err(400, "今日已签到");
        u.signDay = u.signDate.equals(LocalDate.now().minusDays(1).toString()) ? u.signDay % 7 + 1 : 1;
        u.signDate = u.day;
        addCoin(u, signReward(u.signDay), "签到奖励(第" + u.signDay + "天)", base);
        return ok("签到成功").fluentPut("coin", u.coin);
    }

    private static JSONObject bindWeChat(User u, Map<String, String> p) {
        if (empty(p.get("openid"))) return err(400, "微信授权信息缺失");
        u.openid = p.get("openid");
        u.unionid = value(p.get("unionid"));
        u.nickname = value(p.get("nickname"));
        u.avatar = value(p.get("avatar"));
        if (!empty(p.get("real_name"))) u.real_name = p.get("real_name");
        u.wechat_bind = 1;
        return ok("绑定成功");
    }

    private static JSONObject withdraw(User u, Map<String, String> p, String base) {
        int money = toInt(p.get("money"), 0);
        if (u.status == 2) return err(400, "账户已被冻结");
        if (u.wechat_bind != 1) return err(400, "请先绑定微信");
        if (money <= 0) return err(400, "提现金额错误");
        if (!empty(p.get("real_name"))) u.real_name = p.get("real_name");
        if (empty(u.real_name)) return err(400, "请填写真实姓名");
        if (u.coin < money * COINS_PER_YUAN) return err(400, "金币余额不足");
        long now = System.currentTimeMillis();
        addCoin(u, -money * COINS_PER_YUAN, "提现" + money + "元", base);
        u.totalCashed += money;
        u.signDay = 0; // withdrawing resets the sign-in streak
        u.withdrawals.add(0, record("微信提现", now).fluentPut("state", 0).fluentPut("money", money + ".00")
                .fluentPut("info", "提现到微信(" + u.nickname + "，" + u.real_name + ")，审核中"));
        u.moneyRecords.add(0, record("微信提现", now).fluentPut("status", 0).fluentPut("money", "-" + money + ".00"));
        return ok("提现申请已提交").fluentPut("coin", u.coin);
    }

    private static int lotteryLeft(User u) {
        return Math.max(0, LOTTERY_FREE + u.lotteryAdded - u.taskCount[2]);
    }

    private static JSONObject addLottery(User u) {
        if (LOTTERY_FREE + u.lotteryAdded >= TASK_MAX[2]) return err(400, "今日抽奖次数已达上限");
        u.lotteryAdded++;
        return ok("抽奖次数+1").fluentPut("count", lotteryLeft(u));
    }

    private static void addCoin(User u, int coin, String title, String base) {
        u.coin += coin;
        if (coin > 0) u.todayCoin += coin;
        u.coinRecords.add(0, record(title, System.currentTimeMillis()).fluentPut("coin", coin).fluentPut("status", 1)
                .fluentPut("icon", base + StubServer.API + "images/" + (coin > 0 ? 3 : 5) + ".png"));
    }

    private static JSONObject record(String title, long time) {
        return new JSONObject(true).fluentPut("title", title)
                .fluentPut("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)))
                .fluentPut("ctime", time).fluentPut("group", new SimpleDateFormat("yyyy-MM-dd").format(new Date(time)));
    }

    /** Newest first; page is 1-based. */
    private static JSONObject page(List<JSONObject> records, Map<String, String> p) {
        int size = Math.min(Math.max(toInt(p.get("size"), 10), 1), 50);
        int from = (Math.max(toInt(p.get("page"), 1), 1) - 1) * size;
        return ok("获取成功").fluentPut("list", new JSONArray(new ArrayList<Object>(
                records.subList(Math.min(from, records.size()), Math.min(from + size, records.size())))));
    }

    static JSONObject ok(String msg) {
        return new JSONObject(true).fluentPut("code", 200).fluentPut("msg", msg);
    }

    static JSONObject err(int code, String msg) {
        return new JSONObject(true).fluentPut("code", code).fluentPut("msg", msg);
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty() || "null".equals(s);
    }

    private static String value(String s) {
        return empty(s) ? "" : s;
    }
}
