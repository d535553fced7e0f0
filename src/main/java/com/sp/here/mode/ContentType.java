/*
 * Pairs a user id with a list of UploadData records; the constructor sets both, and the setters
 * can replace either.
 */
package com.sp.here.mode;

import java.util.List;

public class ContentType {

	private String userId;
	private List<UploadData> traceInfos;


	public ContentType( String userId,
			List<UploadData> traceInfos) {
		this.userId = userId;
		this.traceInfos = traceInfos;
	}

	public String getUserId() {
		return userId;
	}



	public void setUserId(String userId) {
		this.userId = userId;
	}


	public List<UploadData> getTraceInfos() {
		return traceInfos;
	}

	public void setTraceInfos(List<UploadData> traceInfos) {
		this.traceInfos = traceInfos;
	}

	

}
