/*
 * Plain holder for one law category as downloaded by CategoryListLoader and stored by CategoryDao,
 * with a getter and setter for each field.
 */
package com.obdera.chinaacc.bank.caishui.category.model;

import java.util.List;

/** 法规分类实体对象
 */
public class CategoryEntity {
    private int    cateId;
    private String cateName;
    private int    parentCateId;
    /**
     * important is an int here but is bound as its string form when CategoryDao inserts it.
     */
    private int    important;
    /**
     * importantOrder and commonOrder are kept as strings, both as the server sends them and as the
     * table returns them.
     */
    private String importantOrder;
    private String commonOrder;
    private int    columnId;
    private int    columnLevel;
    /**
     * areas is neither stored by CategoryDao nor filled by parseCategories, so it stays null until
     * setAreas is called.
     */
    private List<AreaEntity> areas;


    public int getCateId() {
        return cateId;
    }


    public String getCateName() {
        return cateName;
    }


    public int getParentCateId() {
        return parentCateId;
    }


    public int getImportant() {
        return important;
    }


    public String getImportantOrder() {
        return importantOrder;
    }


    public String getCommonOrder() {
        return commonOrder;
    }


    public int getColumnId() {
        return columnId;
    }


    public int getColumnLevel() {
        return columnLevel;
    }


    public List<AreaEntity> getAreas() {
        return areas;
    }


    public void setCateId(int cateId) {
        this.cateId = cateId;
    }


    public void setCateName(String cateName) {
        this.cateName = cateName;
    }


    public void setParentCateId(int parentCateId) {
        this.parentCateId = parentCateId;
    }


    public void setImportant(int important) {
        this.important = important;
    }


    public void setImportantOrder(String importantOrder) {
        this.importantOrder = importantOrder;
    }


    public void setCommonOrder(String commonOrder) {
        this.commonOrder = commonOrder;
    }


    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }


    public void setColumnLevel(int columnLevel) {
        this.columnLevel = columnLevel;
    }


    public void setAreas(List<AreaEntity> areas) {
        this.areas = areas;
    }
}
