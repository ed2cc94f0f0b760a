/*
 * Holds one recently viewed category with every field as a String, including cateId and columnId,
 * which CategoryHistoryDao reads with getInt; toString lists all five fields for logging.
 */
package com.obdera.chinaacc.bank.caishui.category.model;

/** 法规分类查询历史记录实体对象
 */
public class CategoryHistoryEntity {
    private String cateName;
    private String cateId;
    /**
     * cateDate decides the order of loadHistories, which sorts on it descending.
     */
    private String cateDate;
    private String columnId;
    private String columnLevel;


    public String getCateName() {
        return cateName;
    }


    public void setCateName(String cateName) {
        this.cateName = cateName;
    }


    public String getCateId() {
        return cateId;
    }


    public void setCateId(String cateId) {
        this.cateId = cateId;
    }


    public String getCateDate() {
        return cateDate;
    }


    public void setCateDate(String cateDate) {
        this.cateDate = cateDate;
    }


    public String getColumnId() {
        return columnId;
    }


    public void setColumnId(String columnId) {
        this.columnId = columnId;
    }


    public String getColumnLevel() {
        return columnLevel;
    }


    public void setColumnLevel(String columnLevel) {
        this.columnLevel = columnLevel;
    }


    @Override
    public String toString() {
        return "RegulationHistoryEntity{" +
                "cateName='" + cateName + '\'' +
                ", cateId='" + cateId + '\'' +
                ", cateDate='" + cateDate + '\'' +
                ", columnId='" + columnId + '\'' +
                ", columnLevel='" + columnLevel + '\'' +
                '}';
    }

}
