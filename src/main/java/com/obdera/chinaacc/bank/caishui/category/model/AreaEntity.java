/*
 * Holds an area's integer id and name; the id can be set, but only the name has a getter.
 */
package com.obdera.chinaacc.bank.caishui.category.model;

/** 地区实体类
 */
public class AreaEntity {


    private int id;
    private  String name;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
