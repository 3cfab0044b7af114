package com.briroza.platform.sc.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone post: text, pictures (names under URL_DOWN, with their sizes as {"width","height"}),
 * a video or a link card, its likers' user ids and its comments.
 */
public class Zone {
    private String cId;
    private String cUserId;
    private String iTop;
    private String content;
    private String dCreateTime;
    private String isolationState;
    private String videoPath;
    private String videoPicPath;
    private String iconUrl;
    private String urlTitle;
    private String link;
    private String sso;
    private boolean share;
    private List<Comment> comments;
    private ArrayList<String> likers;
    private ArrayList<String> imageNames;
    private ArrayList<String> imageSizes;

    public String getcId() {
        return cId;
    }

    public void setcId(String cId) {
        this.cId = cId;
    }

    public String getcUserId() {
        return cUserId;
    }

    public void setcUserId(String cUserId) {
        this.cUserId = cUserId;
    }

    public String getiTop() {
        return iTop;
    }

    public void setiTop(String iTop) {
        this.iTop = iTop;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getdCreateTime() {
        return dCreateTime;
    }

    public void setdCreateTime(String dCreateTime) {
        this.dCreateTime = dCreateTime;
    }

    public String getIsolationState() {
        return isolationState;
    }

    public void setIsolationState(String isolationState) {
        this.isolationState = isolationState;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPicPath() {
        return videoPicPath;
    }

    public void setVideoPicPath(String videoPicPath) {
        this.videoPicPath = videoPicPath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getUrlTitle() {
        return urlTitle;
    }

    public void setUrlTitle(String urlTitle) {
        this.urlTitle = urlTitle;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getSso() {
        return sso;
    }

    public void setSso(String sso) {
        this.sso = sso;
    }

    public boolean isShare() {
        return share;
    }

    public void setShare(boolean share) {
        this.share = share;
    }

    public List<Comment> getComments() {
        return comments;
    }

    public void setComments(List<Comment> comments) {
        this.comments = comments;
    }

    public ArrayList<String> getLikers() {
        return likers;
    }

    public void setLikers(ArrayList<String> likers) {
        this.likers = likers;
    }

    public ArrayList<String> getImageNames() {
        return imageNames;
    }

    public void setImageNames(ArrayList<String> imageNames) {
        this.imageNames = imageNames;
    }

    public ArrayList<String> getImageSizes() {
        return imageSizes;
    }

    public void setImageSizes(ArrayList<String> imageSizes) {
        this.imageSizes = imageSizes;
    }
}
