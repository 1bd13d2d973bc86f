/*
 * Jackson bean for a marketing campaign: what to show (title, content, picture), where it leads,
 * and a separate title and link for sharing; unknown JSON fields are ignored.
 */
package com.valrania.user.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * 营销活动
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class MarketingModel implements Serializable {
    private String title;
    private String content;
    private String pictureUrl;
    /**
     * Target of the campaign itself, kept apart from shareLink so the shared address can differ.
     */
    private String link;
    /**
     * Used instead of title when sharing; nothing here falls back to title if it is null.
     */
    private String shareTitle;
    private String shareLink;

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

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
