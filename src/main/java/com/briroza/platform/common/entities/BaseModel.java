package com.briroza.platform.common.entities;

import java.io.Serializable;

/**
 * The server's answer: ok, its message, and the payload in data.
 */
public class BaseModel implements Serializable {
    private boolean ok;
    private String message;
    private Object data;

    public boolean isOk() {
        return ok;
    }

    public boolean getOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
