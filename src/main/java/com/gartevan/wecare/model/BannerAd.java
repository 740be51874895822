/*
 * A plain holder for one banner's text, link, image address, name, priority, scope and version.
 * scope and version have only getters, so this class itself never fills them.
 */
package com.gartevan.wecare.model;

/**
 * An advertising banner as kept in the table banner.
 */
public class BannerAd {
	private String content;
	private String linkUrl;
	private String name;
	private String pictureUrl;
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int priority;
	/**
	 * Has no setter here, so it stays null unless filled by other means.
	 */
	private String scope;
	private String version;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getScope() {
		return scope;
	}

	public String getVersion() {
		return version;
	}
}
