/*
 * Plain holder for one recently chosen area: an id, a display name and the date it was chosen, all
 * kept as strings and stored by the setters without parsing or checks.
 */
package com.obdera.chinaacc.bank.caishui.category.model;

/** 最近选择的地区实体对象
 */
public class ChoiceAreaEntity {
    private String areaId;
    private String areaName;
    private String choiceDate;


    public String getAreaId() {
        return areaId;
    }


    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }


    public String getAreaName() {
        return areaName;
    }


    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }


    public String getChoiceDate() {
        return choiceDate;
    }


    public void setChoiceDate(String choiceDate) {
        this.choiceDate = choiceDate;
    }
}
