/*
 * Serializable holder for one join-form field: its id, its label, the value a participant enters
 * and a required flag, each stored by its setter exactly as given, with no checks.
 */
package com.ixvenor.EOP.module.bdoActivity.model;

import java.io.Serializable;

/**
 * A field that the creator asks each participant to fill in when joining; required is 1 or 0.
 */
public class ExtraField implements Serializable {
    private String id;
    private String fieldName;
    private String fieldValue;
    /**
     * An int rather than a boolean; it stays 0 when never set.
     */
    private int required;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public int getRequired() {
        return required;
    }

    public void setRequired(int required) {
        this.required = required;
    }
}
