/*
 * Plain holder for one announcement row: an id, a subject, a creation date and a creator, all kept
 * as strings, plus a pinned flag, each read and written only through its getter and setter with no
 * checks or conversion.
 */
package com.ixvenor.EOP.module.bdoActivity.model;

/**
 * One company announcement in a list; istop is "1" for a pinned one.
 */
public class BDONews {
    private String id;
    private String docsubject;
    private String doccreatedate;
    private String doccreateuser;
    /**
     * Starts as "0", so an object whose flag is never set counts as not pinned.
     */
    private String istop = "0";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDocsubject() {
        return docsubject;
    }

    public void setDocsubject(String docsubject) {
        this.docsubject = docsubject;
    }

    public String getDoccreatedate() {
        return doccreatedate;
    }

    public void setDoccreatedate(String doccreatedate) {
        this.doccreatedate = doccreatedate;
    }

    public String getDoccreateuser() {
        return doccreateuser;
    }

    public void setDoccreateuser(String doccreateuser) {
        this.doccreateuser = doccreateuser;
    }

    public String getIstop() {
        return istop;
    }

    public void setIstop(String istop) {
        this.istop = istop;
    }
}
