/*
 * Plain holder for an image's path and name. It has only getters and setters, does no validation,
 * and both fields start null.
 */
package com.pelmeria.zenneria.util;

public class ImageInfo 
{
	 private String 			m_imagePath;
	 private String 			m_imageName;

	public String getM_imagePath() {
		return m_imagePath;
	}

	public void setM_imagePath(String m_imagePath) {
		this.m_imagePath = m_imagePath;
	}

	public String getM_imageName() {
		return m_imageName;
	}

	public void setM_imageName(String m_imageName) {
		this.m_imageName = m_imageName;
	}

}
