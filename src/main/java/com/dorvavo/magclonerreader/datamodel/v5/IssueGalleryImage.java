/*
 * One gallery image: its id, which names its kept file, and its URL.
 */
package com.dorvavo.magclonerreader.datamodel.v5;

public class IssueGalleryImage {
	public int Id;
	public String ImageUrl;
}
