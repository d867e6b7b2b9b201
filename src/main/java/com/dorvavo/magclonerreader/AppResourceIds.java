package com.dorvavo.magclonerreader;

import com.pacificmagazines.bridetobe.R;

/**
 * The reader library's resource ids under its own name; the resources live in the app's res/.
 */
public final class AppResourceIds {

	public static final class string {
		public static final int share_chooser_title = R.string.share_chooser_title;
		public static final int share_campaign_name = R.string.share_campaign_name;
		public static final int share_text_intro = R.string.share_text_intro;
		public static final int share_text_suffix = R.string.share_text_suffix;
		public static final int share_text_alternate_suffix = R.string.share_text_alternate_suffix;
		public static final int share_url = R.string.share_url;
		public static final int server_url = R.string.server_url;
		public static final int title_name = R.string.title_name;
		public static final int title_guid = R.string.title_guid;
		public static final int title_country_code = R.string.title_country_code;
		public static final int please_wait = R.string.please_wait;
		public static final int error_generic = R.string.error_generic;
		public static final int error_purchase = R.string.error_purchase;
	}

	public static final class bool {
		public static final int share_alternate_text = R.bool.share_alternate_text;
		public static final int single_title = R.bool.single_title;
		public static final int embedded_login = R.bool.embedded_login;
	}

	public static final class integer {
		public static final int title_id = R.integer.title_id;
	}
}
