/*
 * Holds the fields of one law detail as plain Strings, dates included, with a setter and a getter
 * for each; nothing here parses, validates or derives a value. It is Serializable, so an instance
 * can go through Java serialization. The setters are declared before the fields, which Java allows
 * within a class body.
 */
package com.obdera.chinaacc.bank.caishui.search.model;

import java.io.Serializable;

/**
 * 功能：法规细览Model
 *
 */
public class LawDetail implements Serializable {
    /**
     * Each setter stores its argument as given, null included, and each getter returns that same
     * reference.
     */
    public void setLawId(String lawId) {
        this.lawId = lawId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setDocNumber(String docNumber) {
        this.docNumber = docNumber;
    }

    public void setIssuer(String issuer) {
        this.issuer = issuer;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public void setNewUser(String newUser) {
        this.newUser = newUser;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setSxDate(String sxDate) {
        this.sxDate = sxDate;
    }

    public void setZxDate(String zxDate) {
        this.zxDate = zxDate;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setSx(String sx) {
        this.sx = sx;
    }

    public void setLawType(String lawType) {
        this.lawType = lawType;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * All sixteen fields are package-private, so classes in this package can read or write them
     * directly without going through the accessors.
     */
    String lawId;
    String title;
    /**
     * publishDate is a string. Comparing it as text orders by date only if every value uses
     * the same zero-padded format.
     */
    String content;
    String docNumber;
    String issuer;
    String publishDate;
    String newUser;
    String filePath;
    String area;
    /**
     * sxDate, zxDate and updateTime are kept as raw strings, so no format or time zone is applied
     * to them here.
     */
    String sxDate;
    String zxDate;
    String updateTime;
    /**
     * sort is a String, so any ordering done on it is textual; for example "10" sorts before "9".
     */
    String sort;
    String sx;
    String lawType;
    String columnName;

    public String getLawId() {
        return lawId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDocNumber() {
        return docNumber;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public String getNewUser() {
        return newUser;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getArea() {
        return area;
    }

    public String getSxDate() {
        return sxDate;
    }

    public String getZxDate() {
        return zxDate;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getSort() {
        return sort;
    }

    public String getSx() {
        return sx;
    }

    public String getLawType() {
        return lawType;
    }

    public String getColumnName() {
        return columnName;
    }
}
