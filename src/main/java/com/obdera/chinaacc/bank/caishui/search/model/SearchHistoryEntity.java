/*
 * Mirrors one LawSearchHistoryModel row as SearchHistoryDao reads and writes it. searchType holds
 * "0" for keyword-only entries and "1" for full searches, and searchDate is a millisecond
 * timestamp. equals compares the same seven criteria that the DAO's update matches on.
 */
package com.obdera.chinaacc.bank.caishui.search.model;

import android.text.TextUtils;

import com.obdera.frame.util.StringUtils;

public class SearchHistoryEntity {

	String id;
	String area;
	String keyword;
	String wenhao;
	String cateId;
	String orgnization;
	String orgId;
	String startDate;
	String endDate;
	/**
	 * Kept as a String because the DAO stores it and compares it as text.
	 */
	String searchType;
	long searchDate;

	public void setSearchType(String searchType) {
		this.searchType = searchType;
	}

	public String getSearchType() {
		return searchType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setWenhao(String wenhao) {
		this.wenhao = wenhao;
	}

	public String getWenhao() {
		return wenhao;
	}

	public void setCateId(String cateId) {
		this.cateId = cateId;
	}

	public String getCateId() {
		return cateId;
	}

	public void setOrgnization(String orgnization) {
		this.orgnization = orgnization;
	}

	public String getOrgnization() {
		return orgnization;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setSearchDate(long searchDate) {
		this.searchDate = searchDate;
	}

	public long getSearchDate() {
		return searchDate;
	}

	/**
	 * Counts how many of six criteria are non-empty by StringUtils.isEmpty: keyword, wenhao,
	 * cateId, orgnization, startDate and endDate; area, orgId, id and searchType are not counted.
	 * For example, a keyword plus an endDate with the rest empty gives 2.
	 */
	public int countFilledFields() {
		int count = 0;
		if (!StringUtils.isEmpty(keyword)) {
			count++;
		}
		if (!StringUtils.isEmpty(wenhao)) {
			count++;
		}
		if (!StringUtils.isEmpty(cateId)) {
			count++;
		}
		if (!StringUtils.isEmpty(orgnization)) {
			count++;
		}
		if (!StringUtils.isEmpty(startDate)) {
			count++;
		}
		if (!StringUtils.isEmpty(endDate)) {
			count++;
		}
		return count;
	}

	@Override
	public String toString() {
		return "SearchHistoryEntity{" +
				"id='" + id + '\'' +
				", area='" + area + '\'' +
				", keyword='" + keyword + '\'' +
				", wenhao='" + wenhao + '\'' +
				", cateId='" + cateId + '\'' +
				", orgnization='" + orgnization + '\'' +
				", startDate='" + startDate + '\'' +
				", endDate='" + endDate + '\'' +
				", searchType='" + searchType + '\'' +
				", searchDate=" + searchDate +
				'}';
	}

	@Override
	public boolean equals(Object o) {
		// TextUtils.equals treats two nulls as equal, so fields left unset on both sides match.
		if (this == o) return true;
		if (o instanceof SearchHistoryEntity) {
			// id, orgId, searchType and searchDate are not compared, so two entries that differ
			// only in when they were searched count as equal.
			SearchHistoryEntity other=(SearchHistoryEntity)o;
			if(!TextUtils.equals(other.getArea(), area)) return false;
			if(!TextUtils.equals(other.getKeyword(), keyword)) return false;
			if(!TextUtils.equals(other.getWenhao(), wenhao)) return false;
			if (!TextUtils.equals(other.getCateId(), cateId)) return false;
			if(!TextUtils.equals(other.getOrgnization(), orgnization)) return false;
			if(!TextUtils.equals(other.getStartDate(), startDate)) return false;
			if(!TextUtils.equals(other.getEndDate(), endDate)) return false;

		}else {
			return false;
		}
		return true;
	}
}
