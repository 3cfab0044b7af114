package com.briroza.platform.common.api;

import android.os.Handler;

import java.util.List;

/**
 * The zone's server calls. Each answer reaches the handler: ZoneManager.MSG_LIST (obj the list of
 * Zone, arg1 the list's unread message count), MSG_ZONE (arg1 the position, obj the changed Zone),
 * MSG_DELETED (arg1 the position), MSG_DONE (a post sent or moved) or MSG_ERROR (obj the message).
 */
public interface IZoneManager {
    /** The feed, or one user's posts when userId is given. */
    void list(String userId, Handler handler);

    /** Likes the post, or takes the like back when cancelFlag is "1". */
    void nice(String cId, String cUserId, String cancelFlag, int position, Handler handler);

    /** Records a share of the post. */
    void share(String cId);

    void saydel(String cId, int position, Handler handler);

    /** A comment on the post, or a reply to toUserId's comment. */
    void comment(String cId, String toUserId, String content, int position, Handler handler);

    void deleteComment(String cId, String commentId, int position, Handler handler);

    void publish(String content, List<String> imageNames, List<String> imageSizes, Handler handler);

    /** The posts of one management kind: 1 new, 2 abnormal, 3 isolated. */
    void manageList(int type, Handler handler);

    /** Isolates the post ("1") or restores it ("0"). */
    void isolate(String cId, String isolationState, Handler handler);
}
