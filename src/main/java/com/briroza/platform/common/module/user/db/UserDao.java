/*
 * Keeps the local org database in step with delta records, and reads it back as users, offices and
 * tree nodes for the contact views. Writes go through the update*ByFlags methods, which either
 * delete a row or replace it whole. Callers can group these writes between beginTransaction and
 * endTransaction. Every query and write reaches the file through db(), which reopens it after it
 * has been closed, and getInstance hands all callers one shared instance. Users are read in one of
 * two ways: users() maps the fixed USER_COLUMNS order by position, while getUserInfoById reads by
 * column name after adding the user's own columns.
 */
package com.briroza.platform.common.module.user.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.briroza.platform.common.constants.CommConstants;
import com.briroza.platform.common.module.chatpermission.entities.ChatPermissionVO;
import com.briroza.platform.common.module.grade.entities.GradeLevelVO;
import com.briroza.platform.common.module.organization.entities.OrganizationTree;
import com.briroza.platform.common.module.user.entities.UserInfo;
import com.briroza.platform.framework.helper.MFSPHelper;
import com.briroza.platform.framework.view.tree.Node;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

/**
 * The org database SD_DOWNLOAD/eoop.db: offices, users, chat permissions and grade levels.
 * A delta record whose flag is "D" is deleted; any other flag inserts or replaces it.
 */
public class UserDao {
    /**
     * Only this exact, case-sensitive flag deletes. A null flag or any other value goes to the
     * insert-or-replace path, and the comparison is made on the constant, so a null flag does not
     * throw.
     */
    public static final String DELETED = "D";
    /**
     * Created on the first getInstance call and shared after that; the context passed in is not
     * kept.
     */
    private static UserDao instance;
    /**
     * Null until the first db() call and again after deleteDb. Apart from deleteDb, methods reach
     * it only through db().
     */
    private SQLiteDatabase db;

    /**
     * Synchronized, so two threads calling at once still end up with a single instance.
     */
    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    /** Opens the file on first use, also after deleteDb, so kept references see the fresh file. */
    protected synchronized SQLiteDatabase db() {
        // Reopens when the handle was closed by anything, not only when it is null, because isOpen
        // is checked as well.
        if (db == null || !db.isOpen()) {
            // Creates the folder first, since the database cannot be created inside a missing
            // directory. mkdirs changes nothing when the folder already exists.
            new File(CommConstants.SD_DOWNLOAD).mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(CommConstants.SD_DOWNLOAD + "eoop.db", null);
        }
        return db;
    }

    /** Closes and forgets the open database; the next call opens the file that is there then. */
    public synchronized void deleteDb() {
        // After this, the next db() call opens the file again. A second call does nothing, because
        // db is already null.
        if (db != null) {
            db.close();
            db = null;
        }
    }

    /**
     * Starts a batch of delta writes that are meant to commit together.
     */
    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    /**
     * Commits only if setTransactionSuccessful ran after beginTransaction; otherwise every write
     * of the batch is rolled back.
     */
    public void endTransaction() {
        db().endTransaction();
    }

    /**
     * Applies one office delta: it deletes the row by id, or writes all seven office columns in
     * one replace.
     */
    public void updateOrgByFlags(OrganizationTree org) {
        if (DELETED.equals(org.getDeltaFlag())) {
            db().delete("sys_office", "id=?", new String[]{org.getId()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", org.getId());
        values.put("parent_id", org.getParentId());
        values.put("name", org.getObjname());
        values.put("sort", org.getSort());
        values.put("parent_ids", org.getParentIds());
        values.put("leader", org.getLeader());
        values.put("view_code", org.getViewCode());
        // replace inserts the row, or first removes a row that clashes with it on a unique key.
        // Old column values are never merged into the new row.
        db().replace("sys_office", null, values);
    }

    /**
     * Follows the same scheme for users. The own-data columns that addOwnColumns adds are not
     * among the values written here.
     */
    public void updateUserByFlags(UserInfo user) {
        if (DELETED.equals(user.getDeltaFlag())) {
            db().delete("sys_user", "id=?", new String[]{user.getId()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("id", user.getId());
        values.put("org_id", user.getOrgId());
        values.put("emp_adname", user.getEmpAdname());
        values.put("emp_cname", user.getEmpCname());
        values.put("mail", user.getMail());
        values.put("phone", user.getPhone());
        values.put("mphone", user.getMphone());
        values.put("avatar", user.getAvatar());
        values.put("gender", user.getGender());
        values.put("sort", user.getSort());
        values.put("position_name", user.getPositionName());
        values.put("other_office_ids", user.getOtherOfficeIds());
        values.put("other_position_names", user.getOtherPositionNames());
        values.put("emp_id", user.getEmpId());
        values.put("options", user.getOptions());
        db().replace("sys_user", null, values);
    }

    /**
     * Chat permissions are matched by login name, not by id.
     */
    public void updateChatPermissionByFlags(ChatPermissionVO permission) {
        if (DELETED.equals(permission.getDeltaFlag())) {
            db().delete("chat_permission", "login_name=?", new String[]{permission.getLoginName()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("login_name", permission.getLoginName());
        values.put("approved_login_names", permission.getApprovedLoginNames());
        values.put("type", permission.getType());
        db().replace("chat_permission", null, values);
    }

    public void updateGradeLevels(GradeLevelVO grade) {
        if (DELETED.equals(grade.getDeltaFlag())) {
            // A grade row is identified by grade and module together, so a delete needs both
            // values.
            db().delete("grade_level", "grade=? and module=?", new String[]{grade.getGrade(), grade.getModule()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("grade", grade.getGrade());
        values.put("grade_level", grade.getGradeLevel());
        values.put("module", grade.getModule());
        db().replace("grade_level", null, values);
    }

    /**
     * The order matters because users() reads columns by position, so every query passed to it
     * must select exactly this list. SEARCH takes the like pattern twice, then the org id, then
     * ",id," matched against parent_ids. For example, pId "1" matches offices whose parent_ids is
     * "0,1," or "0,1,7,".
     */
    private static final String USER_COLUMNS = "id, org_id, emp_adname, emp_cname, mail, phone, mphone, avatar, gender,"
            + " sort, position_name, other_office_ids, other_position_names, emp_id, options";
    /** The users of the org and of every org under it, whose Chinese or login name holds the text. */
    private static final String SEARCH = "select " + USER_COLUMNS + " from sys_user where (emp_cname like ? or emp_adname like ?)"
            + " and org_id in (select id from sys_office where id = ? or parent_ids like ?)";

    /**
     * Returns null for a null id or an unknown id. The cursor is closed in finally on every path,
     * the early return included.
     */
    public OrganizationTree getOrganizationByOrgId(String orgId) {
        if (orgId == null) {
            return null;
        }
        Cursor c = db().rawQuery("select id, parent_id, name, sort, parent_ids, leader, view_code from sys_office where id = ?",
                new String[]{orgId});
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            OrganizationTree org = new OrganizationTree();
            org.setId(c.getString(0));
            org.setParentId(c.getString(1));
            org.setObjname(c.getString(2));
            org.setSort(c.getString(3));
            org.setParentIds(c.getString(4));
            org.setLeader(c.getString(5));
            org.setViewCode(c.getString(6));
            return org;
        } finally {
            c.close();
        }
    }

    /** The ids of the org's ancestors, e.g. "0,1," for a department under the root "1". */
    public String getParentIdsByOrgId(String orgId) {
        // Null when the org itself is not found.
        OrganizationTree org = getOrganizationByOrgId(orgId);
        return org == null ? null : org.getParentIds();
    }

    /**
     * Reads by column name through select *, because the own-data columns exist only after
     * addOwnColumns. That method runs first, so getColumnIndexOrThrow finds them even in an older
     * file. Unlike users(), this leaves sort, other offices, other positions and options unset.
     */
    public UserInfo getUserInfoById(String id) {
        addOwnColumns();
        try (Cursor c = db().rawQuery("select * from sys_user where id=?", new String[]{id})) {
            if (!c.moveToFirst()) {
                return null;
            }
            UserInfo user = new UserInfo();
            user.setId(text(c, "id"));
            user.setOrgId(text(c, "org_id"));
            user.setEmpAdname(text(c, "emp_adname"));
            user.setEmpCname(text(c, "emp_cname"));
            user.setMail(text(c, "mail"));
            user.setPhone(text(c, "phone"));
            user.setMphone(text(c, "mphone"));
            user.setAvatar(text(c, "avatar"));
            user.setGender(text(c, "gender"));
            user.setPositionName(text(c, "position_name"));
            user.setEmpId(text(c, "emp_id"));
            user.setBackupMobile(text(c, "backup_mobile"));
            user.setBackupTel(text(c, "backup_tel"));
            user.setSelfRemark(text(c, "self_remark"));
            return user;
        }
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the column is absent.
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    public UserInfo getUserInfoByADName(String loginName) {
        // collate nocase makes the match ignore ASCII letter case, and when several rows match,
        // the first one returned wins. A null login name gives null without any query, because
        // users() checks its first argument.
        List<UserInfo> users = users("select " + USER_COLUMNS + " from sys_user where emp_adname = ? collate nocase", loginName);
        return users.isEmpty() ? null : users.get(0);
    }

    public Node getUserNodeById(String id) {
        UserInfo user = getUserInfoById(id);
        return user == null ? null : userNode(user);
    }

    public List<Node> getAllUserNodeByOrgId(String orgId, String action) {
        // Sorted by sort, with the login name breaking ties.
        return userNodes(users("select " + USER_COLUMNS + " from sys_user where org_id = ? order by sort, emp_adname", orgId));
    }

    public List<Node> getAllOrgNodeByParentId(String parentId) {
        List<Node> nodes = new ArrayList<>();
        // Returns direct child offices only. sort is cast to integer so that "10" comes after "9",
        // not before it as it would in text order.
        Cursor c = db().rawQuery("select id, parent_id, name, parent_ids from sys_office where parent_id = ?"
                + " order by cast(sort as integer), id", new String[]{parentId});
        try {
            while (c.moveToNext()) {
                Node node = new Node();
                node.setId(c.getString(0));
                node.setpId(c.getString(1));
                node.setObjname(c.getString(2));
                // The depth comes from the ancestor list. "0,1," splits into [0, 1] because Java
                // drops the trailing empty piece, giving level 1; with no list the level is 0.
                node.setLevel(c.getString(3) == null ? 0 : c.getString(3).split(",").length - 1);
                nodes.add(node);
            }
        } finally {
            c.close();
        }
        return nodes;
    }

    /** The users under the org pId whose name holds content; without withSelf the signed-in user is left out. */
    public List<Node> getAllNodesBySearch(String content, boolean withSelf, String pId) {
        // Asks for page 1 with size -1, which the paged form turns into every hit.
        return getAllNodesBySearch(content, withSelf, pId, 1, -1);
    }

    /** One page (from 1) of the search above; a pageSize below 0 gives every hit. */
    public List<Node> getAllNodesBySearch(String content, boolean withSelf, String pId, int pageIndex, int pageSize) {
        String self = withSelf ? "" : MFSPHelper.getString("userId");
        // Arguments follow SEARCH's placeholders, then the excluded id, the limit and the offset.
        // The text is wrapped in % so it matches anywhere in either name. SQLite treats a negative
        // limit as no limit, and the offset is forced to 0 in that case. Otherwise page 2 of size
        // 20 gives limit 20 and offset 20.
        return userNodes(users(SEARCH + " and id <> ? order by emp_adname limit ? offset ?", "%" + content + "%",
                "%" + content + "%", pId, "%," + pId + ",%", self, String.valueOf(pageSize),
                String.valueOf(pageSize < 0 ? 0 : (pageIndex - 1) * pageSize)));
    }

    /** The search above with the signed-in user left out; positionNames, when given, keeps those positions only. */
    public List<Node> getAllNodesBySearch(String content, List<String> positionNames, String action, String pId) {
        List<Node> nodes = new ArrayList<>();
        // Each hit is looked up again by id to get its position name, which costs one more query
        // per hit. A null list keeps every hit.
        for (Node node : getAllNodesBySearch(content, false, pId)) {
            if (positionNames == null || positionNames.contains(getUserInfoById(node.getUserId()).getPositionName())) {
                nodes.add(node);
            }
        }
        return nodes;
    }

    /** Lets loginName chat with approved: adds it to the comma-separated approved names. */
    public void addApprovedLoginName(String loginName, String approved) {
        // A name that is already present is not added again, and nothing is written in that case.
        List<String> names = approvedLoginNames(loginName);
        if (!names.contains(approved)) {
            names.add(approved);
            saveApprovedLoginNames(loginName, names);
        }
    }

    public void removeApprovedLoginName(String loginName, String approved) {
        // Removes the first match only. Nothing is written when the name is absent.
        List<String> names = approvedLoginNames(loginName);
        if (names.remove(approved)) {
            saveApprovedLoginNames(loginName, names);
        }
    }

    /**
     * A missing row or a null value gives an empty list. Empty pieces from stray commas are
     * dropped, so "a,,b," gives [a, b].
     */
    private List<String> approvedLoginNames(String loginName) {
        List<String> names = new ArrayList<>();
        Cursor c = db().rawQuery("select approved_login_names from chat_permission where login_name = ?", new String[]{loginName});
        try {
            if (c.moveToFirst() && c.getString(0) != null) {
                for (String name : c.getString(0).split(",")) {
                    if (!name.isEmpty()) names.add(name);
                }
            }
        } finally {
            c.close();
        }
        return names;
    }

    /**
     * Joins the names without a trailing comma, so [a, b] gives "a,b". The existing row is
     * updated; only when no row changed is a new one inserted, holding just the login name and the
     * list.
     */
    private void saveApprovedLoginNames(String loginName, List<String> names) {
        StringBuilder joined = new StringBuilder();
        for (String name : names) {
            if (joined.length() > 0) joined.append(',');
            joined.append(name);
        }
        ContentValues values = new ContentValues();
        values.put("approved_login_names", joined.toString());
        if (db().update("chat_permission", values, "login_name = ?", new String[]{loginName}) == 0) {
            values.put("login_name", loginName);
            db().insert("chat_permission", null, values);
        }
    }

    /**
     * Runs a query that selects USER_COLUMNS in order and maps each row by position. A null first
     * argument returns an empty list, so a null key yields no users instead of reaching the query.
     */
    private List<UserInfo> users(String sql, String... args) {
        List<UserInfo> users = new ArrayList<>();
        if (args[0] == null) {
            return users;
        }
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                UserInfo user = new UserInfo();
                user.setId(c.getString(0));
                user.setOrgId(c.getString(1));
                user.setEmpAdname(c.getString(2));
                user.setEmpCname(c.getString(3));
                user.setMail(c.getString(4));
                user.setPhone(c.getString(5));
                user.setMphone(c.getString(6));
                user.setAvatar(c.getString(7));
                user.setGender(c.getString(8));
                // sort is the one field read as a number.
                user.setSort(c.getInt(9));
                user.setPositionName(c.getString(10));
                user.setOtherOfficeIds(c.getString(11));
                user.setOtherPositionNames(c.getString(12));
                user.setEmpId(c.getString(13));
                user.setOptions(c.getString(14));
                users.add(user);
            }
        } finally {
            c.close();
        }
        return users;
    }

    private static List<Node> userNodes(List<UserInfo> users) {
        List<Node> nodes = new ArrayList<>();
        for (UserInfo user : users) {
            nodes.add(userNode(user));
        }
        return nodes;
    }

    /**
     * Both id and userId hold the user id, and pId holds the org id, which places the node under
     * its office.
     */
    private static Node userNode(UserInfo user) {
        Node node = new Node();
        node.setId(user.getId());
        node.setUserId(user.getId());
        node.setpId(user.getOrgId());
        node.setGender(user.getGender());
        node.setAvatar(user.getAvatar());
        node.setEmpAdname(user.getEmpAdname());
        node.setEmpCname(user.getEmpCname());
        return node;
    }

    /** Keeps the user's own backup numbers and remark, which the org data doesn't carry. */
    public void updateUser(String id, String backupMobile, String backupTel, String selfRemark) {
        // Only updates an existing row; an unknown id changes nothing and adds no row.
        addOwnColumns();
        ContentValues values = new ContentValues();
        values.put("backup_mobile", backupMobile);
        values.put("backup_tel", backupTel);
        values.put("self_remark", selfRemark);
        db().update("sys_user", values, "id=?", new String[]{id});
    }

    /** The columns of the user's own data, added to an org database that lacks them. */
    private void addOwnColumns() {
        Set<String> columns = new HashSet<>();
        try (Cursor c = db().rawQuery("PRAGMA table_info(sys_user)", null)) {
            while (c.moveToNext()) {
                columns.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        for (String column : new String[]{"backup_mobile", "backup_tel", "self_remark"}) {
            if (!columns.contains(column)) {
                db().execSQL("ALTER TABLE sys_user ADD COLUMN " + column + " TEXT");
            }
        }
    }
}
