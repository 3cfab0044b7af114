package com.briroza.platform.common.application;

import com.briroza.platform.common.api.IGroupManager;
import com.briroza.platform.common.api.IZoneManager;

/**
 * Hands the modules their managers; the app creates it.
 */
public interface IManagerFactory {
    IZoneManager getZoneManager();

    IGroupManager getGroupManager();
}
