package com.briroza.platform.framework.view.tree;

/**
 * The actions with which the activity, question and vote editors open the member picker.
 */
public class BdoManage {
    public static final String BDO_ACTIVITY = "BDO_ACTIVITY";
    public static final String BDO_QUESTION = "BDO_QUESTION";
    public static final String BDO_VOTE = "BDO_VOTE";
}
