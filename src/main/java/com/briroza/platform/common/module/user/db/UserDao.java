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

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * The org database SD_DOWNLOAD/eoop.db: offices, users, chat permissions and grade levels.
 * A delta record whose flag is "D" is deleted; any other flag inserts or replaces it.
 */
public class UserDao {
    public static final String DELETED = "D";
    private static UserDao instance;
    private SQLiteDatabase db;

    public static synchronized UserDao getInstance(Context context) {
        if (instance == null) {
            instance = new UserDao();
        }
        return instance;
    }

    /** Opens the file on first use, also after deleteDb, so kept references see the fresh file. */
    protected synchronized SQLiteDatabase db() {
        if (db == null || !db.isOpen()) {
            new File(CommConstants.SD_DOWNLOAD).mkdirs();
            db = SQLiteDatabase.openOrCreateDatabase(CommConstants.SD_DOWNLOAD + "eoop.db", null);
        }
        return db;
    }

    /** Closes and forgets the open database; the next call opens the file that is there then. */
    public synchronized void deleteDb() {
        if (db != null) {
            db.close();
            db = null;
        }
    }

    public void beginTransaction() {
        db().beginTransaction();
    }

    public void setTransactionSuccessful() {
        db().setTransactionSuccessful();
    }

    public void endTransaction() {
        db().endTransaction();
    }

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
        db().replace("sys_office", null, values);
    }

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
            db().delete("grade_level", "grade=? and module=?", new String[]{grade.getGrade(), grade.getModule()});
            return;
        }
        ContentValues values = new ContentValues();
        values.put("grade", grade.getGrade());
        values.put("grade_level", grade.getGradeLevel());
        values.put("module", grade.getModule());
        db().replace("grade_level", null, values);
    }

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
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    public OrganizationTree getOrganizationByOrgId(String orgId) {
        try (Cursor c = db().rawQuery("select id, parent_id, name from sys_office where id=?", new String[]{orgId})) {
            if (!c.moveToFirst()) {
                return null;
            }
            OrganizationTree org = new OrganizationTree();
            org.setId(c.getString(0));
            org.setParentId(c.getString(1));
            org.setObjname(c.getString(2));
            return org;
        }
    }

    /** Keeps the user's own backup numbers and remark, which the org data doesn't carry. */
    public void updateUser(String id, String backupMobile, String backupTel, String selfRemark) {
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
