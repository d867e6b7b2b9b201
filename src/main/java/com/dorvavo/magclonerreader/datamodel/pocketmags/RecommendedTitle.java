/*
 * A recommended title: a name plus the shared country and base-URL fields.
 */
package com.dorvavo.magclonerreader.datamodel.pocketmags;

import com.dorvavo.magclonerreader.datamodel.BaseIssueTitle;

public class RecommendedTitle extends BaseIssueTitle {
	public String Name;
}
