/*
 * Holds one recommended app as stored in LawMoreApp. packageName is what AppInstallDialog checks
 * for an installed copy and launches. downloadLink is opened when the app is missing, and appUrl
 * is the icon image that AppRecommendAdapter loads. orderShow sets the ascending order that
 * queryAllApps returns. The fields are public as well as having accessors, so callers may change
 * them either way.
 */
package com.obdera.chinaacc.bank.caishui.user.recommend;

/**
 * 推荐应用的信息类
 * 
 */
public class RecommendAppInfo {
	
	public String appId;
	public String packageName;
	public String appName;
	public String appNameRecommend;
	public String platForm;
	public String siteName;
	public String downloadLink;
	public String appUrl;
	public int orderShow;
	
	public String getAppId() {
		return appId;
	}
	
	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getPackageName() {
		return packageName;
	}
	
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	
	public String getAppName() {
		return appName;
	}
	
	public void setAppName(String appName) {
		this.appName = appName;
	}
	
	public String getAppNameRecommend() {
		return appNameRecommend;
	}
	
	public void setAppNameRecommend(String appNameRecommend) {
		this.appNameRecommend = appNameRecommend;
	}
	
	public String getPlatForm() {
		return platForm;
	}
	
	public void setPlatForm(String platForm) {
		this.platForm = platForm;
	}
	
	public String getSiteName() {
		return siteName;
	}
	
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	
	public String getDownloadLink() {
		return downloadLink;
	}
	
	public void setDownloadLink(String downloadLink) {
		this.downloadLink = downloadLink;
	}
	
	public String getAppUrl() {
		return appUrl;
	}
	
	public void setAppUrl(String appUrl) {
		this.appUrl = appUrl;
	}
	
	public int getOrderShow() {
		return orderShow;
	}
	
	public void setOrderShow(int orderShow) {
		this.orderShow = orderShow;
	}
	
}
