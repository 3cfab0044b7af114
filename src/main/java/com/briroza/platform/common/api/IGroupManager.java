package com.briroza.platform.common.api;

/**
 * The chat groups' manager that ManagerFactory hands out.
 */
public interface IGroupManager {
}
