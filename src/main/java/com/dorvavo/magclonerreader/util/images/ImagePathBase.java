/*
 * Builds image paths as url, folder and name joined by slashes, with an extension, the folder name
 * coming from the enum.
 */
package com.dorvavo.magclonerreader.util.images;

/**
 * Builds the server paths of an issue's images: url/folder/name.
 */
public class ImagePathBase {

	public enum ImageFolder {
		CUSTOM("custom");

		private final String path;

		ImageFolder(String path) {
			this.path = path;
		}
	}

	protected static String buildPath(String url, ImageFolder folder, int value) {
		// Example: url "u", CUSTOM and 7 give "u/custom/7.png".
		return url + "/" + folder.path + "/" + value + ".png";
	}

	protected static String buildNamedPath(String url, ImageFolder folder, String name) {
		// Named paths end in .bin, not .png.
		return url + "/" + folder.path + "/" + name + ".bin";
	}
}
