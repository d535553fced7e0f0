package com.sp.here.mode;

import java.io.File;

/**
 * 图片上传格: a local file with the url the server gave it after upload, or a remote photo
 * (requestUrl). (null, "") is the "add" cell.
 */
public class PhotosUpload {
	private File imageFile;
	private String imageUrl;
	private String requestUrl;

	public PhotosUpload(File imageFile, String imageUrl) {
		this.imageFile = imageFile;
		this.imageUrl = imageUrl;
	}

	public PhotosUpload(String requestUrl) {
		this.requestUrl = requestUrl;
	}

	public File getImageFile() {
		return imageFile;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

}
