/*
 * Serializable holder for one banner: an image URL, a link URL and an id, all strings, with plain
 * accessors and no checks.
 */
package com.obdera.chinaacc.bank.caishui.newest.banner;

import java.io.Serializable;

/** 
* @说明：banner数据模型 
*
*/
public class BannerItem implements Serializable{
	/** 图片URL */
	private String imgUrl;
	/** 广告链接URL */
	private String linkUrl;
	/**
	 * BannerDao stores this value as getBannerId()+"", so a null id is saved as the text "null".
	 */
	private String bannerId;
	
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getBannerId() {
		return bannerId;
	}
	public void setBannerId(String bannerId) {
		this.bannerId = bannerId;
	}
	
	
}
