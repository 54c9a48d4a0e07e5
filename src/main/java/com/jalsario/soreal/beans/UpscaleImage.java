/*
 * Extends the base order with a list of upscaled images and an Input holder naming the source
 * picture.
 */
package com.jalsario.soreal.beans;

import androidx.annotation.Keep;

import com.jalsario.soreal.avatar.AiImage;

import java.util.List;

/**
 * 高清图片结构
 */
@Keep
public class UpscaleImage extends StructuredOrder {

	/**
	 * 经过了高清的图片
	 */
	public List<AiImage> result;

	public Input input;
	@Keep
	public static class Input {
		/**
		 * 原图
		 */
		public String picture;
	}

}
