// Stand-in for the device management server's API (com.tivoli.dms.api): a job for a set of devices.
package com.tivoli.dms.api;

import java.io.Serializable;
import java.util.HashMap;

public class Job implements Serializable {

	private String deviceClassName;
	private String jobType;
	private String jobDescription;
	private HashMap jobParmsMap = new HashMap();
	private long[] devicesForJob = new long[0];

	public void setDeviceClassName(String deviceClassName) {
		this.deviceClassName = deviceClassName;
	}

	public String getDeviceClassName() {
		return deviceClassName;
	}

	public void setJobType(String jobType) {
		this.jobType = jobType;
	}

	public String getJobType() {
		return jobType;
	}

	public void setJobDescription(String jobDescription) {
		this.jobDescription = jobDescription;
	}

	public void setJobParmsMap(HashMap jobParmsMap) {
		this.jobParmsMap = jobParmsMap;
	}

	public HashMap getJobParmsMap() {
		return jobParmsMap;
	}

	public void setDevicesForJob(long[] devicesForJob) {
		this.devicesForJob = devicesForJob;
	}

	public long[] getDevicesForJob() {
		return devicesForJob;
	}
}
