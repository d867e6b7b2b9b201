/*
 * Exposes the app's resource ids under nested classes named like those in R, so reader code can
 * write AppResourceIds.string.server_url where the app would write R.string.server_url. Each field
 * holds exactly the R id of the same name and type, so adding a resource for the reader means
 * adding a matching field here.
 */
package com.dorvavo.magclonerreader;

import com.pacificmagazines.bridetobe.R;

/**
 * The reader library's resource ids under its own name; the resources live in the app's res/.
 */
public final class AppResourceIds {

	/**
	 * These are the string ids for share texts, the server URL, the single title's name, guid and
	 * country code, and the progress and error messages.
	 */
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

	/**
	 * These are the boolean resource ids for app settings: share_alternate_text, single_title and
	 * embedded_login.
	 */
	public static final class bool {
		public static final int share_alternate_text = R.bool.share_alternate_text;
		public static final int single_title = R.bool.single_title;
		public static final int embedded_login = R.bool.embedded_login;
	}

	/**
	 * This integer resource holds the title id.
	 */
	public static final class integer {
		public static final int title_id = R.integer.title_id;
	}

	/**
	 * These are the layouts the reader inflates for its custom reading screen, page rows and
	 * download popup.
	 */
	public static final class layout {
		public static final int activity_read_magazine_custom = R.layout.activity_read_magazine_custom;
		public static final int item_custom_scroll_page = R.layout.item_custom_scroll_page;
		public static final int popup_custom_downloading = R.layout.popup_custom_downloading;
	}

	/**
	 * These are view and menu item ids inside the reader's layouts and menu. The
	 * menu_not_for_custom ids are kept under their own names.
	 */
	public static final class id {
		public static final int view_pager = R.id.view_pager;
		public static final int page_indicator = R.id.page_indicator;
		public static final int page_list = R.id.page_list;
		public static final int page_seek_bar = R.id.page_seek_bar;
		public static final int progress_bar = R.id.progress_bar;
		public static final int progress_text = R.id.progress_text;
		public static final int cover_image = R.id.cover_image;
		public static final int menu_share = R.id.menu_share;
		public static final int menu_not_for_custom_first = R.id.menu_not_for_custom_first;
		public static final int menu_not_for_custom_second = R.id.menu_not_for_custom_second;
		public static final int menu_not_for_custom_third = R.id.menu_not_for_custom_third;
		public static final int menu_not_for_custom_fourth = R.id.menu_not_for_custom_fourth;
		public static final int menu_not_for_custom_fifth = R.id.menu_not_for_custom_fifth;
	}

	/**
	 * These dimension ids give the thumbnail heights, with one height for vertical use.
	 */
	public static final class dimen {
		public static final int thumbnail_height = R.dimen.thumbnail_height;
		public static final int thumbnail_height_vertical = R.dimen.thumbnail_height_vertical;
	}

	/**
	 * This is the color id for the progress tint.
	 */
	public static final class color {
		public static final int progress_tint = R.color.progress_tint;
	}

	/**
	 * This is the menu id for the reader's menu, the one that holds menu_share.
	 */
	public static final class menu {
		public static final int reader = R.menu.reader;
	}
}
