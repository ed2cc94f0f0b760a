/*
 * Holds one LawCategoryModel row as filled in by SearchHistoryDao, and is Serializable so it can
 * go through Java serialization. Only id, name, columnId and columnLevel have getters; the other
 * fields can be set from outside but not read through accessors.
 */
package com.obdera.chinaacc.bank.caishui.search.model;

import java.io.Serializable;

/**
 * 功能：目录
 *
 */
public class CategoryEntity implements Serializable{
	String id;//目录id
	String name;//目录名称
	/**
	 * Parent category id, copied from the parentCateID column.
	 */
	String pid;
	int important;//是否为热点分类
	int importantOrder;//热点分类通过此字段排序
	int commonOrder;//常用分类通过此字段排序
	String columnId;
	String columnLevel;


	public CategoryEntity() {
	}

	/**
	 * Leaves pid, columnId and columnLevel null and the int fields at 0.
	 */
	public CategoryEntity(String id, String name) {// 供添加“所有”分类时使用
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		// Every field is printed in single quotes, the int fields included.
		return "CategoryEntity{" +
				"id='" + id + '\'' +
				", name='" + name + '\'' +
				", pid='" + pid + '\'' +
				", important='" + important + '\'' +
				", importantOrder='" + importantOrder + '\'' +
				", commonOrder='" + commonOrder + '\'' +
				", columnId='" + columnId + '\'' +
				", columnLevel='" + columnLevel + '\'' +
				'}';
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public void setImportant(int important) {
		this.important = important;
	}

	public void setImportantOrder(int importantOrder) {
		this.importantOrder = importantOrder;
	}

	public void setCommonOrder(int commonOrder) {
		this.commonOrder = commonOrder;
	}

	public void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	public void setColumnLevel(String columnLevel) {
		this.columnLevel = columnLevel;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getColumnId() {
		return columnId;
	}

	public String getColumnLevel() {
		return columnLevel;
	}
}
