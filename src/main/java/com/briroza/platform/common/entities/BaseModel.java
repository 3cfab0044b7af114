package com.briroza.platform.common.entities;

import java.io.Serializable;

/**
 * The server's answer: ok, with the envelope's message and the payload in data.
 */
public class BaseModel extends TokenBean implements Serializable {
    private boolean ok;

    public boolean isOk() {
        return ok;
    }

    public boolean getOk() {
        return ok;
    }

    public void setOk(boolean ok) {
        this.ok = ok;
    }
}
