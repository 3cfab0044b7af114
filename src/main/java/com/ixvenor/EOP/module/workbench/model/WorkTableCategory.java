/*
 * Holds one group of apps from the module list, with its name, sort order and apps. apps starts as
 * an empty list, so a group parsed without an apps key gives an empty list rather than null.
 */
package com.ixvenor.EOP.module.workbench.model;

import java.util.ArrayList;
import java.util.List;

/** A group of apps; groups sort by order, and the first holds the default apps. */
public class WorkTableCategory implements Comparable<WorkTableCategory> {
    private String name;
    private int order;
    private List<WorkTable> apps = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public List<WorkTable> getApps() {
        return apps;
    }

    public void setApps(List<WorkTable> apps) {
        this.apps = apps;
    }

    @Override
    public int compareTo(WorkTableCategory other) {
        // Lower order sorts first, e.g. 1 before 3; equal orders compare as 0.
        return order - other.order;
    }
}
