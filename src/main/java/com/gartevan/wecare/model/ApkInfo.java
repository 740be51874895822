/*
 * Describes one downloadable application listing: id, name, package name, size, download address,
 * rating, download count and a local file path, plus an icon held only in memory. The class is
 * Serializable so instances can be passed as a whole, but the icon is left out of that.
 */
package com.gartevan.wecare.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape; adding or
 * removing a field makes previously serialized instances unreadable.
 */
public class ApkInfo implements Serializable {

	/**
	 * An int, so an unset value reads as 0 rather than null, unlike the String fields.
	 */
	private int softwareId;
	
	private String softwareName;
	
	private int softwareDownloadNumVirtual;//下载量
	
	private String softwarePackageName;//包名
	
	private String softwarePicSmall;
	
	private String softwareSize;
	
	private String softwareDownloadUrl;
	
	private String softwareWord;
	
	private int softwareGrade;
	
	private int totalRecord;
	
	/**
	 * Set independently of the download address and stays null until assigned.
	 */
	private String softwareLocalPath;
	
	/**
	 * Marked transient because Drawable is not Serializable; after deserialization this field is
	 * null and the icon has to be set again.
	 */
	private transient Drawable icon;
	
	
	
	public int getSoftwareId() {
		return softwareId;
	}

	public void setSoftwareId(int softwareId) {
		this.softwareId = softwareId;
	}

	public String getSoftwareName() {
		return softwareName;
	}

	public void setSoftwareName(String softwareName) {
		this.softwareName = softwareName;
	}

	public String getSoftwarePicSmall() {
		return softwarePicSmall;
	}

	public void setSoftwarePicSmall(String softwarePicSmall) {
		this.softwarePicSmall = softwarePicSmall;
	}

	public String getSoftwareSize() {
		return softwareSize;
	}

	public void setSoftwareSize(String softwareSize) {
		this.softwareSize = softwareSize;
	}

	public String getSoftwareDownloadUrl() {
		return softwareDownloadUrl;
	}

	public void setSoftwareDownloadUrl(String softwareDownloadUrl) {
		this.softwareDownloadUrl = softwareDownloadUrl;
	}

	public String getSoftwareWord() {
		return softwareWord;
	}

	public void setSoftwareWord(String softwareWord) {
		this.softwareWord = softwareWord;
	}

	public int getSoftwareGrade() {
		return softwareGrade;
	}

	public void setSoftwareGrade(int softwareGrade) {
		this.softwareGrade = softwareGrade;
	}

	public int getTotalRecord() {
		return totalRecord;
	}

	public void setTotalRecord(int totalRecord) {
		this.totalRecord = totalRecord;
	}

	public int getSoftwareDownloadNumVirtual() {
		return softwareDownloadNumVirtual;
	}

	public void setSoftwareDownloadNumVirtual(int softwareDownloadNumVirtual) {
		this.softwareDownloadNumVirtual = softwareDownloadNumVirtual;
	}

	

	public String getSoftwarePackageName() {
		return softwarePackageName;
	}

	public void setSoftwarePackageName(String softwarePackageName) {
		this.softwarePackageName = softwarePackageName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getSoftwareLocalPath() {
		return softwareLocalPath;
	}

	public void setSoftwareLocalPath(String softwareLocalPath) {
		this.softwareLocalPath = softwareLocalPath;
	}

}
