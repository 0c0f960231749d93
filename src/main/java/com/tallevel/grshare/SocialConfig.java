/*
 * Plain holder for one network's share data: a SHARE_TYPE plus title, content, domain, image URL
 * and share URL, each read and written through its own getter and setter with no checks or
 * defaults.
 */
package com.tallevel.grshare;

/**
 * Contenido a compartir en una red social, tal como lo regresa el servicio de compartidos (un
 * registro por red).
 */
public class SocialConfig {

    /**
     * DEFAULT is the only constant not tied to a specific network or channel.
     */
    public enum SHARE_TYPE {FACEBOOK, TWITTER, EMAIL, WHATSAPP, DEFAULT}

    /**
     * Starts as null until setType is called, so callers that switch on it must set it first.
     */
    private SHARE_TYPE type;
    private String title;
    private String content;
    private String domain;
    private String urlImg;
    private String urlShare;

    public SHARE_TYPE getType() {
        return type;
    }

    public void setType(SHARE_TYPE type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getUrlImg() {
        return urlImg;
    }

    public void setUrlImg(String urlImg) {
        this.urlImg = urlImg;
    }

    public String getUrlShare() {
        return urlShare;
    }

    public void setUrlShare(String urlShare) {
        this.urlShare = urlShare;
    }
}
