/*
 * Creates one GroupManager lazily, under the class lock so two threads can't make two, and returns
 * that same instance on every call.
 */
package com.briroza.platform.im.manager;

import android.content.Context;

import com.briroza.platform.common.api.IGroupManager;

/**
 * The chat groups' manager, one per process.
 */
public class GroupManager implements IGroupManager {
    private static GroupManager instance;

    public static synchronized GroupManager getInstance(Context context) {
        if (instance == null) instance = new GroupManager();
        return instance;
    }
}
