/*
 * Holds one row of ServiceTable as a plain Serializable bean: an int id plus seven String fields,
 * each with a getter and setter that only read or assign it. ServiceTable fills every field when
 * it reads a row and reads them back when inserting or updating, with the id choosing the row for
 * updates. Nothing is validated, so any String field may be null, and a new instance has id 0
 * until set.
 */
package com.gallarel.luyoubao.model;

import java.io.Serializable;

public class Service implements Serializable{

	/**
	 * A fixed serialVersionUID lets serialized instances be read back as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;
	
	private int id;
	private String serviceName;
	private String serviceDescribe;
	private String serviceLogo;
	private String packageId;
	private String serviceVersion;
	private String serviceTemplate;
	private String originalName;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getServiceName() {
		return serviceName;
	}
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	public String getServiceDescribe() {
		return serviceDescribe;
	}
	public void setServiceDescribe(String serviceDescribe) {
		this.serviceDescribe = serviceDescribe;
	}
	public String getServiceLogo() {
		return serviceLogo;
	}
	public void setServiceLogo(String serviceLogo) {
		this.serviceLogo = serviceLogo;
	}
	public String getPackageId() {
		return packageId;
	}
	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}
	public String getServiceVersion() {
		return serviceVersion;
	}
	public void setServiceVersion(String serviceVersion) {
		this.serviceVersion = serviceVersion;
	}
	public String getServiceTemplate() {
		return serviceTemplate;
	}
	public void setServiceTemplate(String serviceTemplate) {
		this.serviceTemplate = serviceTemplate;
	}
	public String getOriginalName() {
		return originalName;
	}
	public void setOriginalName(String originalName) {
		this.originalName = originalName;
	}
	
}
