package com.obdera.chinaacc.bank.caishui.search.model;

import java.io.Serializable;

/**
 * 功能：法规细览Model
 *
 */
public class LawDetail implements Serializable {
    /**
     * Every field, dates included, is plain text, so nothing here parses or checks a format. A
     * field never set stays null.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setLegalBasis(String legalBasis) {
        this.legalBasis = legalBasis;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setAttachment(String attachment) {
        this.attachment = attachment;
    }

    /**
     * Fields are package-private, so classes in this package can reach them without the getters.
     */
    String title;
    String source;
    /**
     * publishDate and effectiveDate are strings. Comparing them as text orders them by date only
     * if every value uses the same zero-padded format.
     */
    String publishDate;
    String docNumber;
    String issuer;
    String effectiveDate;
    String category;
    String summary;
    String content;
    String author;
    String keywords;
    String legalBasis;
    String remark;
    String region;
    String note;
    String attachment;

    public String getTitle() {
        return title;
    }

    public String getSource() {
        return source;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getEffectiveDate() {
        return effectiveDate;
    }

    public String getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public String getContent() {
        return content;
    }

    public String getAuthor() {
        return author;
    }

    public String getKeywords() {
        return keywords;
    }

    public String getLegalBasis() {
        return legalBasis;
    }

    public String getRemark() {
        return remark;
    }

    public String getRegion() {
        return region;
    }

    public String getNote() {
        return note;
    }

    public String getAttachment() {
        return attachment;
    }
}
