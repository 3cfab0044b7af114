/*
 * The stand-in server's activity and announcement endpoints. Activities, their joins and
 * sign-ins, and the announcements start from stubs/server/seed-activity.json in the server's data,
 * where every change is kept. Lists come in pages of two, newest first.
 */
package eop.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityApi {
    private static final int PAGE = 2;
    /** How far from the activity's place a location sign-in may be, in metres. */
    private static final double SIGN_IN_RADIUS = 1000;
    /** The app's request names and the names that the activity keeps them under. */
    private static final String[][] SAVED_AS = {{"title", "title"}, {"startDate", "startDate"}, {"endDate", "activeDateEnd"},
            {"deadline", "deadline"}, {"cover", "cover"}, {"qrCodeUrl", "qrCodeUrl"}, {"description", "content"},
            {"address", "addressDetail"}, {"addressDesc", "addressDesc"}, {"positionX", "positionX"},
            {"positionY", "positionY"}, {"notifyType", "notifyType"}, {"limitNum", "maxUserCount"},
            {"randomUserCount", "randomUserCount"}, {"userCodes", "userIds"}, {"dpName", "dpName"},
            {"officeIds", "selectOfficeIds"}, {"selectLevels", "selectLevels"}, {"signInType", "signInType"},
            {"macAddress", "macAddress"}};
    private final EopServer server;
    private final JSONObject data;

    public ActivityApi(EopServer server) throws IOException {
        this.server = server;
        this.data = server.data;
        data.putAll(JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed-activity.json").toPath()),
                StandardCharsets.UTF_8)));
        String a = "/p/api/activity/";
        server.route(a + "createAuth", (ex, path, body) -> withUser(ex, u ->
                result(data.getJSONArray("activityCreators").contains(u.getString("id")), "no right to create activities")));
        server.route(a + "list", (ex, path, body) -> withUser(ex, u -> list(u, params(ex, body))));
        server.route(a + "joined/", (ex, path, body) -> withUser(ex, u -> joined(activity(path.substring(path.lastIndexOf('/') + 1)))));
        server.route(a + "get/", (ex, path, body) -> withUser(ex, u ->
                EopServer.ok(view(activity(path.substring(path.lastIndexOf('/') + 1)), u))));
        server.route(a + "detail", (ex, path, body) -> withUser(ex, u -> detail(activity(params(ex, body).get("activityId")), u)));
        server.route(a + "join", (ex, path, body) -> withUser(ex, u -> join(u, params(ex, body))));
        server.route(a + "unJoin", (ex, path, body) -> withUser(ex, u -> unJoin(u, activity(params(ex, body).get("activityId")))));
        server.route(a + "signIn/", (ex, path, body) -> withUser(ex, u -> signIn(u, path.substring(path.lastIndexOf('/') + 1), params(ex, body))));
        server.route(a + "mac", (ex, path, body) -> withUser(ex, u -> mac(u, params(ex, body))));
        server.route(a + "cancel", (ex, path, body) -> withUser(ex, u -> cancel(u, JSON.parseObject(body))));
        server.route(a + "delete", (ex, path, body) -> withUser(ex, u -> delete(u, activity(params(ex, body).get("activityId")))));
        server.route(a + "save", (ex, path, body) -> withUser(ex, u -> save(u, JSON.parseObject(body), false)));
        server.route(a + "submit", (ex, path, body) -> withUser(ex, u -> save(u, JSON.parseObject(body), true)));
        server.route("/r/oa/list", (ex, path, body) -> withUser(ex, u -> news(params(ex, body))));
        server.route("/r/oa/getById", (ex, path, body) -> withUser(ex, u -> {
            for (Object o : data.getJSONArray("oaNews")) {
                if (((JSONObject) o).getString("id").equals(params(ex, body).get("id"))) return ((JSONObject) o).toJSONString();
            }
            throw new IllegalArgumentException("no such announcement");
        }));
    }

    private interface UserRoute {
        String answer(JSONObject user) throws Exception;
    }

    /** Answers for the signed-in user; a refused request gets 400 with its message. */
    private void withUser(HttpExchange ex, UserRoute route) throws Exception {
        JSONObject user = server.user(ex);
        if (user == null) {
            EopServer.send(ex, 401, "{\"ok\":false,\"message\":\"not signed in\"}");
            return;
        }
        try {
            EopServer.send(ex, 200, route.answer(user));
        } catch (IllegalArgumentException e) {
            EopServer.send(ex, 400, new JSONObject().fluentPut("ok", false).fluentPut("message", e.getMessage()).toJSONString());
        }
    }

    /** The query's and a form body's parameters, decoded. */
    private static Map<String, String> params(HttpExchange ex, String body) throws Exception {
        Map<String, String> params = new HashMap<>();
        String form = ex.getRequestHeaders().getFirst("Content-Type");
        for (String part : new String[]{ex.getRequestURI().getRawQuery(), form != null && form.contains("form") ? body : null}) {
            if (part == null || part.isEmpty()) continue;
            for (String pair : part.split("&")) {
                String[] kv = pair.split("=", 2);
                params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return params;
    }

    private static String result(boolean ok, String message) {
        return ok ? EopServer.ok(null) : new JSONObject().fluentPut("ok", false).fluentPut("message", message).toJSONString();
    }

    private JSONObject activity(String id) {
        for (Object o : data.getJSONArray("activities")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        throw new IllegalArgumentException("no such activity");
    }

    private JSONObject joinOf(JSONObject activity, JSONObject user) {
        for (Object o : data.getJSONArray("joins")) {
            JSONObject j = (JSONObject) o;
            if (j.getString("activityId").equals(activity.getString("id")) && j.getString("userId").equals(user.getString("id"))) return j;
        }
        return null;
    }

    private List<JSONObject> joinsOf(JSONObject activity) {
        List<JSONObject> joins = new ArrayList<>();
        for (Object o : data.getJSONArray("joins")) {
            JSONObject j = (JSONObject) o;
            if (j.getString("activityId").equals(activity.getString("id")) && !"r".equals(j.getString("status"))) joins.add(j);
        }
        return joins;
    }

    private static long time(String date) throws Exception {
        return date == null || date.isEmpty() ? 0 : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime();
    }

    private boolean invited(JSONObject activity, JSONObject user) {
        JSONArray ids = activity.getJSONArray("userIds");
        return ids == null || ids.isEmpty() || ids.contains(user.getString("id"));
    }

    /** The activity as the user sees it: their state in it and what they may do with it. */
    private JSONObject view(JSONObject activity, JSONObject user) throws Exception {
        JSONObject v = new JSONObject(new HashMap<>(activity));
        JSONObject join = joinOf(activity, user);
        boolean ended = time(activity.getString("activeDateEnd")) < System.currentTimeMillis();
        String status = join == null ? "p" : "j".equals(join.getString("status")) && ended ? "dc" : join.getString("status");
        v.put("userStatus", status);
        v.put("userStatusDesc", new JSONObject().fluentPut("p", "未报名").fluentPut("j", "已报名").fluentPut("c", "已签到")
                .fluentPut("r", "已取消报名").fluentPut("dc", "未签到").getString(status));
        v.put("registerUserCount", String.valueOf(joinsOf(activity).size()));
        v.put("userCount", activity.getJSONArray("userIds") == null ? 0 : activity.getJSONArray("userIds").size());
        v.put("expire", ended && !"D".equals(activity.getString("status")) ? "1" : "0");
        v.put("orderValues", new String[]{activity.getString("cutTime"), activity.getString("id")});
        JSONObject creator = userById(activity.getString("creatorUserId"));
        v.put("creatorDesc", creator.getString("empCname"));
        v.put("publishOfficeFullDesc", office(creator.getString("orgId")));
        if (user.getString("id").equals(activity.getString("creatorUserId"))) {
            v.put("activityOperate", "S".equals(activity.getString("status")) && !ended ? "1" : "0");
        }
        return v;
    }

    private JSONObject userById(String id) {
        for (Object o : data.getJSONArray("users")) {
            if (((JSONObject) o).getString("id").equals(id)) return (JSONObject) o;
        }
        throw new IllegalArgumentException("no such user");
    }

    private String office(String id) {
        for (Object o : data.getJSONArray("offices")) {
            if (((JSONObject) o).getString("id").equals(id)) return ((JSONObject) o).getString("name");
        }
        return "";
    }

    /** The page of the type's activities after the cursor (cutTime millis, or orderValues joined by ","). */
    private String list(JSONObject user, Map<String, String> p) throws Exception {
        String type = p.get("type");
        String cursor = p.containsKey("limitValues") ? p.get("limitValues") : p.get("cutTime");
        long before = cursor == null || cursor.isEmpty() ? Long.MAX_VALUE : Long.parseLong(cursor.split(",")[0]);
        String key = p.get("searchKey");
        List<JSONObject> found = new ArrayList<>();
        for (Object o : data.getJSONArray("activities")) {
            JSONObject act = (JSONObject) o;
            JSONObject join = joinOf(act, user);
            boolean mine = user.getString("id").equals(act.getString("creatorUserId"));
            boolean draft = "D".equals(act.getString("status"));
            boolean shown = "my".equals(type) ? !draft && invited(act, user)
                    : "join".equals(type) ? join != null && !"r".equals(join.getString("status"))
                    : "create".equals(type) ? mine && !draft : "draft".equals(type) && mine && draft;
            if (shown && act.getLongValue("cutTime") < before && (key == null || act.getString("title").contains(key))) {
                found.add(view(act, user));
            }
        }
        found.sort((x, y) -> Long.compare(y.getLongValue("cutTime"), x.getLongValue("cutTime")));
        return EopServer.ok(found.subList(0, Math.min(PAGE, found.size())));
    }

    private String joined(JSONObject activity) {
        JSONArray users = new JSONArray();
        for (JSONObject j : joinsOf(activity)) {
            JSONObject u = userById(j.getString("userId"));
            users.add(new JSONObject().fluentPut("userName", u.getString("empCname")).fluentPut("officeName", office(u.getString("orgId")))
                    .fluentPut("userStatusDesc", "c".equals(j.getString("status")) ? "已签到" : "已报名"));
        }
        return EopServer.ok(users);
    }

    /** What the user may do: join, leave, sign in; null for one who isn't invited. */
    private JSONObject registerUser(JSONObject activity, JSONObject user) throws Exception {
        if (!invited(activity, user) || !"S".equals(activity.getString("status"))) return null;
        JSONObject join = joinOf(activity, user);
        long now = System.currentTimeMillis();
        boolean open = now < time(activity.getString("deadline")) && (activity.getIntValue("maxUserCount") == 0
                || joinsOf(activity).size() < activity.getIntValue("maxUserCount"));
        boolean ended = now > time(activity.getString("activeDateEnd"));
        String status = join == null ? "" : join.getString("status");
        JSONObject r = new JSONObject();
        r.put("canJoin", ("".equals(status) || "r".equals(status)) ? (open ? "true" : "false") : ("j".equals(status) && open ? "" : "joined"));
        r.put("canUnJoin", "j".equals(status) && open ? "true" : "r".equals(status) ? "canceled" : "false");
        r.put("canSignIn", "c".equals(status) ? "signed" : "j".equals(status) ? (ended ? "false" : "true") : "");
        JSONArray records = new JSONArray();
        for (Object o : activity.getJSONArray("extraFieldList")) {
            JSONObject f = (JSONObject) o;
            String value = "";
            if (join != null) {
                for (Object v : join.getJSONArray("values")) {
                    if (f.getString("id").equals(((JSONObject) v).getString("fieldId"))) value = ((JSONObject) v).getString("fieldValue");
                }
            }
            records.add(new JSONObject().fluentPut("filedId", f.getString("id")).fluentPut("fieldName", f.getString("fieldName"))
                    .fluentPut("required", f.getIntValue("required")).fluentPut("fieldValue", value));
        }
        r.put("extraFieldRecordList", records);
        return r;
    }

    private String objValue(JSONObject activity, JSONObject user) throws Exception {
        JSONObject value = new JSONObject().fluentPut("activity", view(activity, user))
                .fluentPut("registerUser", registerUser(activity, user));
        return new JSONObject().fluentPut("ok", true).fluentPut("objValue", value).toJSONString();
    }

    private String detail(JSONObject activity, JSONObject user) throws Exception {
        return objValue(activity, user);
    }

    private String join(JSONObject user, Map<String, String> p) throws Exception {
        JSONObject activity = activity(p.get("activityId"));
        JSONObject r = registerUser(activity, user);
        if (r == null || !"true".equals(r.getString("canJoin"))) throw new IllegalArgumentException("报名已截止或不可报名");
        String text = p.get("extraFieldValues");
        // the app encodes the values before they are put in the query
        JSONArray values = text == null ? new JSONArray() : JSON.parseArray(text.startsWith("%") ? URLDecoder.decode(text, "UTF-8") : text);
        for (Object o : activity.getJSONArray("extraFieldList")) {
            JSONObject f = (JSONObject) o;
            boolean given = false;
            for (Object v : values) given |= f.getString("id").equals(((JSONObject) v).getString("fieldId"));
            if (f.getIntValue("required") == 1 && !given) throw new IllegalArgumentException("请填写" + f.getString("fieldName"));
        }
        JSONObject join = joinOf(activity, user);
        if (join == null) {
            join = new JSONObject().fluentPut("activityId", activity.getString("id")).fluentPut("userId", user.getString("id"));
            data.getJSONArray("joins").add(join);
        }
        join.put("status", "j");
        join.put("values", values);
        return objValue(activity, user);
    }

    private String unJoin(JSONObject user, JSONObject activity) throws Exception {
        JSONObject r = registerUser(activity, user);
        if (r == null || !"true".equals(r.getString("canUnJoin"))) throw new IllegalArgumentException("不能取消报名");
        joinOf(activity, user).put("status", "r");
        return objValue(activity, user);
    }

    /** Wi-Fi ("wifi"), location ("normal") or QR code ("quickMark") sign-in of a joined user. */
    private String signIn(JSONObject user, String how, Map<String, String> p) throws Exception {
        JSONObject activity = activity(p.get("activityId"));
        JSONObject r = registerUser(activity, user);
        if (r == null || !"true".equals(r.getString("canSignIn"))) throw new IllegalArgumentException("不能签到");
        String type = activity.getString("signInType");
        if (!("wifi".equals(how) ? "M" : "normal".equals(how) ? "N" : "Q").equals(type)) {
            throw new IllegalArgumentException("该活动不支持此签到方式");
        }
        if ("N".equals(type) && activity.getDoubleValue("positionX") > 0 && distance(activity.getDoubleValue("positionX"),
                activity.getDoubleValue("positionY"), Double.parseDouble(p.get("positionX")), Double.parseDouble(p.get("positionY"))) > SIGN_IN_RADIUS) {
            throw new IllegalArgumentException("不在活动地点附近");
        }
        if ("Q".equals(type) && !activity.getString("id").equals(p.get("quickMark"))) {
            throw new IllegalArgumentException("二维码与活动不符");
        }
        JSONObject join = joinOf(activity, user);
        join.put("status", "c");
        join.put("attendAddressDesc", p.get("attendAddressDesc"));
        return objValue(activity, user);
    }

    /** Great-circle distance in metres. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6378137 * Math.asin(Math.sqrt(h));
    }

    private JSONObject own(JSONObject user, JSONObject activity) {
        if (!user.getString("id").equals(activity.getString("creatorUserId"))) throw new IllegalArgumentException("不是活动的发起人");
        return activity;
    }

    private String mac(JSONObject user, Map<String, String> p) {
        own(user, activity(p.get("activityId"))).put("macAddress", p.get("macAddress"));
        return EopServer.ok(null);
    }

    private String cancel(JSONObject user, JSONObject req) {
        JSONObject activity = own(user, activity(req.getString("activityId")));
        if (req.getString("cancelRemark") == null || req.getString("cancelRemark").isEmpty()) {
            return result(false, "请输入取消原因");
        }
        activity.put("status", "R");
        activity.put("cancelRemark", req.getString("cancelRemark"));
        return EopServer.ok(null);
    }

    private String delete(JSONObject user, JSONObject activity) throws Exception {
        if ("1".equals(view(own(user, activity), user).getString("activityOperate"))) return result(false, "FAIL_DELETE");
        data.getJSONArray("activities").remove(activity);
        return EopServer.ok(null);
    }

    /** Keeps a draft (or the changes of a published one), or publishes it; fields in the names the app reads. */
    private String save(JSONObject user, JSONObject req, boolean submit) {
        JSONObject activity;
        if (req.getString("id") != null) {
            activity = own(user, activity(req.getString("id")));
        } else {
            activity = new JSONObject().fluentPut("id", "act" + System.nanoTime()).fluentPut("creatorUserId", user.getString("id"))
                    .fluentPut("status", "D").fluentPut("hot", "0");
            data.getJSONArray("activities").add(activity);
        }
        for (String[] name : SAVED_AS) {
            activity.put(name[1], req.get(name[0]));
        }
        JSONArray fields = req.getJSONArray("extraFieldList");
        for (Object o : fields) {
            JSONObject f = (JSONObject) o;
            if (f.getString("id") == null) f.put("id", "f" + System.nanoTime());
        }
        activity.put("extraFieldList", fields);
        activity.put("cutTime", System.currentTimeMillis());
        if (submit) activity.put("status", "S");
        return EopServer.ok(activity.getString("id"));
    }

    /** A page of one type's announcements, pinned ones first, after the given one. */
    private String news(Map<String, String> p) {
        String type = p.get("type"), after = p.get("datetime"), afterTop = p.get("istop");
        List<JSONObject> found = new ArrayList<>();
        for (Object o : data.getJSONArray("oaNews")) {
            JSONObject n = (JSONObject) o;
            String key = n.getString("istop") + n.getString("doccreatedate");
            if (n.getString("type").equals(type) && (after.isEmpty() || key.compareTo(afterTop + after) < 0)) found.add(n);
        }
        found.sort((x, y) -> (y.getString("istop") + y.getString("doccreatedate")).compareTo(x.getString("istop") + x.getString("doccreatedate")));
        JSONArray page = new JSONArray();
        for (JSONObject n : found.subList(0, Math.min(PAGE, found.size()))) {
            JSONObject item = new JSONObject(new HashMap<>(n));
            item.remove("doccontent");
            page.add(item);
        }
        return page.toJSONString();
    }
}
