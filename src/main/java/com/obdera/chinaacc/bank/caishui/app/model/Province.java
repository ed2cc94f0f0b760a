/*
 * Plain holder for one LawRegionModel row. LocalDataStore fills it from the provinceID,
 * provinceName and provinceEname columns and sorts lists by provinceEname. The id is an int here
 * even though the column stores text.
 */
package com.obdera.chinaacc.bank.caishui.app.model;

public class Province {
    private int provinceId;
    private String provinceName;
    private String provinceEname;

    public int getProvinceId() {
        return this.provinceId;
    }

    public void setProvinceId(int id) {
        this.provinceId = id;
    }

    public String getProvinceName() {
        return this.provinceName;
    }

    public void setProvinceName(String name) {
        this.provinceName = name;
    }

    public String getProvinceEname() {
        return this.provinceEname;
    }

    public void setProvinceEname(String name) {
        this.provinceEname = name;
    }
}
