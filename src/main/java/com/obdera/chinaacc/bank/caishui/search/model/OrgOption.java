/*
 * Holds one LawOrganizationModel row, an id and a name, for the organization filter;
 * SearchHistoryDao also builds a "-1" all option with the two-argument constructor.
 */
package com.obdera.chinaacc.bank.caishui.search.model;

import java.io.Serializable;

public class OrgOption implements Serializable {
	String orgId;
	String orgName;

	public OrgOption() {
	}

	public OrgOption(String orgId, String orgName) {
		this.orgId = orgId;
		this.orgName = orgName;
	}

	@Override
	public String toString() {
		// The label reads OptionSelectItem and orgID rather than the class and field names, so
		// search logs for those words.
		return "OptionSelectItem{" +
				"orgID='" + orgId + '\'' +
				", orgName='" + orgName + '\'' +
				'}';
	}

	public String getOrgId() {
		return orgId;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}
}
