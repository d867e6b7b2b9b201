/*
 * Finds, measures and deletes the on-disk files of downloaded issues. Each issue lives at
 * titleGuid/id/ under the issues directory. Every lookup of that path first moves any folder found
 * at the older titleGuid/sanitized-name location, so even a plain path lookup can rename files on
 * disk. Download progress comes from counting entries in the issue's high and custom subfolders
 * against the expected page counts. canDelete and canDownload combine those percentages with
 * whether an epub has been unpacked. Most operations have two forms: an instance form that uses
 * the injected StorageLocation, and a static form that builds its own StorageLocation from the
 * Context's default shared preferences.
 */
package com.dorvavo.magclonerreader.util;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.datamodel.v5.GetIssueHyperlinks;
import com.dorvavo.magclonerreader.datamodel.v5.IssueGalleryImage;
import com.dorvavo.magclonerreader.downloaders.gallery.GalleryImageUtils;
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation;
import com.dorvavo.magclonerreader.preferences.PreferencesWrapper;
import com.dorvavo.magclonerreader.preferences.ReaderPreferences;
import com.dorvavo.magclonerreader.requests.AppComponent;

import java.io.File;
import java.io.FileNotFoundException;

public class IssueFiles {
	
	private final ReaderPreferences readerPreferences;
	private final StorageLocation storageLocation;
	private final AppComponent readerRequests;
	private final GalleryImageUtils galleryImageUtils;
	private final Context context;

	public IssueFiles(Context context,
					  ReaderPreferences readerPreferences,
					  StorageLocation storageLocation,
					  AppComponent readerRequests,
					  GalleryImageUtils galleryImageUtils) {
		this.context = context;
		this.readerPreferences = readerPreferences;
		this.storageLocation = storageLocation;
		this.readerRequests = readerRequests;
		this.galleryImageUtils = galleryImageUtils;
	}

	public int getDownloadPercent(Issue issue){
		int percent = 0;
		if(issue != null) {
			try {

				int totalDownloaded = countDownloadedPages(issue);
				// The percent is 100 divided by the page count, multiplied by the number of
				// entries counted, then truncated. For example, 7 of 20 pages gives 35. The count
				// can exceed the page count, so the result is not capped at 100.
				long downloaded = (long) ((100f/(float)issue.getNumberOfPages())*totalDownloaded);
				percent = (int)downloaded;
			} catch (Exception e) {}
		}
		return percent;
	}

	/**
	 * Uses the same formula as the instance form, but resolves paths through the Context. It
	 * returns 0 when the context or the issue is null.
	 */
	public static int getDownloadPercent(Context context, Issue issue){
		int percent = 0;
		if(context != null && issue != null) {
			try {

				int totalDownloaded = countDownloadedPages(context, issue);
				long downloaded = (long) ((100f/(float)issue.getNumberOfPages())*totalDownloaded);
				percent = (int)downloaded;
			} catch (Exception e) {}
		}
		return percent;
	}

	public int countDownloadedPages(Issue issue){
		try {
			File issuePath = new File(getIssuePath(issue));
			if(issuePath.exists()){
				File highPath = new File(issuePath.toString()+"/high/");
				if(highPath.exists()){
					// Every entry in high/ counts as one downloaded page. A missing folder gives
					// 0, and so does a null listing, because it throws inside the try.
					return highPath.list().length;
				}
			}
		} catch (Exception e){}
		return 0;
	}

	public static int countDownloadedPages(Context context, Issue issue){
		if(context != null) {
			try {
				File issuePath = new File(getIssuePath(context, issue));
				if (issuePath.exists()) {
					File highPath = new File(issuePath.toString() + "/high/");
					if (highPath.exists()) {
						return highPath.list().length;
					}
				}
			} catch (Exception e) {
			}
		}
		return 0;
	}

	public static boolean hasVideo(Context context, Issue issue, String videoUrl){
		// Only checks that the file exists. The name comes from getVideoFileName, which keeps a
		// leading slash.
		File videoFile = new File(getIssuePath(context, issue)+"/video/"+getVideoFileName(videoUrl));
		return videoFile.exists();
	}

	public boolean deleteIssue(Issue issue){
		// Resets the stored read position. Custom issues keep a second position under the true
		// flag, and that one is reset as well.
		readerPreferences.setReadPosition(issue, 0, false);
		if(issue.isCustom()) {
			readerPreferences.setReadPosition(issue, 0, true);
		}
		// Both hyperlink sets are fetched before they are deleted, because the gallery images to
		// remove are found through their pickers.
		GetIssueHyperlinks customHyperlinks = readerRequests.getHyperlinks(issue, true);
		GetIssueHyperlinks standardHyperlinks = readerRequests.getHyperlinks(issue, false);
		if(customHyperlinks != null) {
			removeGalleryImages(customHyperlinks);
		}
		if(standardHyperlinks != null) {
			removeGalleryImages(standardHyperlinks);
		}
		readerRequests.deleteHyperlinks(issue, true);
		readerRequests.deleteHyperlinks(issue, false);
		File path = new File(getIssuePath(issue));
		// Passing true as ignoreBinaries keeps any file whose path contains magazine.bin.
		return deleteFiles(path, true);
	}

	/**
	 * Returns true when the path does not exist, or when it is a directory whose walk has
	 * finished. A plain-file path returns false and is left alone. The result of each individual
	 * delete is ignored.
	 */
	private static boolean deleteFiles(File path, boolean ignoreBinaries) {
		boolean output = false;
		if (path!=null) {
			if(!path.exists()) {
				output = true;
			} else {
				if (path.isDirectory()) {
					for (File child : path.listFiles()) {
						if (child.isDirectory()) {
							deleteFiles(child, ignoreBinaries);
						} else {
							// The match is on the full path string, so magazine.bin files in any
							// subfolder are kept.
							if(!ignoreBinaries || !child.toString().contains("magazine.bin")) {
								child.delete();
							}
						}
					}
					path.delete();
					output = true;
				}
			}
		}
		return output;
	}

	public static String getIssuePath(Context context, Issue issue){
		String currentPath = "";
		try {
			String basePath = new StorageLocation(context, new PreferencesWrapper(PreferenceManager.getDefaultSharedPreferences(context))).getIssuesDirectory().getPath();
			// The path always ends with a separator. For example, base "…/issues", guid G and id
			// 42 give "…/issues/G/42/". If the storage lookup throws, the result is the empty
			// string.
			currentPath = basePath+"/"+ issue.getTitleGuid()+"/"+ issue.getId()+"/";
			// Moves an issue folder from the old name-based location to the id-based one
			try {
				String previousPath = getLegacyIssuePath(context, issue);
				File previousPathFile = new File(previousPath);
				if (previousPathFile.exists()) {
					previousPathFile.renameTo(new File(currentPath));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return currentPath;
	}
	
	public String getIssuePath(Issue issue) {
		String currentPath = "";
		try {
			String basePath = storageLocation.getIssuesDirectory().getPath();
			// Builds the same titleGuid/id layout as the static form, but with File.separator.
			currentPath = String.format("%s%s%s%s%s%s",basePath, File.separator, issue.getTitleGuid(), File.separator, issue.getId(), File.separator);
			// Moves an issue folder from the old name-based location to the id-based one
			try {
				String previousPath = getLegacyIssuePath(issue);
				File previousPathFile = new File(previousPath);
				if (previousPathFile.exists()) {
					previousPathFile.renameTo(new File(currentPath));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return currentPath;
	}
	
	private String getLegacyIssuePath(Issue issue){
		String previousPath = "";
		try {
			String basePath = storageLocation.getIssuesDirectory().getPath();
			// The legacy layout uses the issue name with colons removed, so the name "Vol: 3" maps
			// to folder "Vol 3". Any failure, such as a null name, leaves this as the empty
			// string.
			previousPath = String.format("%s/%s/%s/",basePath, issue.getTitleGuid(), sanitizeName(issue.getName()));
		} catch (Exception e2) {}
		return previousPath;
	}

	public static File getEpubUnpackedDir(Context context, Issue issue){
		return new File(getIssuePath(context, issue)+"/epubunpacked/");
	}

	public String getEpubPath(Issue issue){
		return getIssuePath(issue)+"/epub.epub";
	}

	public File getEpubUnpackedDir(Issue issue){
		return new File(getIssuePath(issue)+"/epubunpacked/");
	}

	public boolean hasUnpackedEpub(Issue issue){
		File unpackedDir = getEpubUnpackedDir(issue);
		// The issue counts as unpacked only if the folder exists and holds at least one entry. A
		// null listing, such as when the path is not a directory, counts as not unpacked.
		return unpackedDir.exists() && unpackedDir.listFiles() != null && unpackedDir.listFiles().length > 0;
	}

	public static boolean hasUnpackedEpub(Context context, Issue issue){
		File unpackedDir = getEpubUnpackedDir(context, issue);
		return unpackedDir.exists() && unpackedDir.listFiles() != null && unpackedDir.listFiles().length > 0;
	}

	private static String getLegacyIssuePath(Context context, Issue issue){
		String previousPath = "";
		try {
			String basePath = new StorageLocation(context, new PreferencesWrapper(PreferenceManager.getDefaultSharedPreferences(context))).getIssuesDirectory().getPath();
			previousPath = basePath+"/"+ issue.getTitleGuid()+"/"+sanitizeName(issue.getName())+"/";
		} catch (Exception e2) {}
		return previousPath;
	}

	private static String sanitizeName(String path){
		// Only colons are removed. A null name throws here, and both callers catch that.
		return path.replace(":", "");
	}

	public int getCustomDownloadPercent(CustomIssue customIssue){
		int percent = 0;
		if(customIssue != null) {
			int totalDownloaded = countCustomPages(customIssue);
			try {
				// Same formula as getDownloadPercent, but using the custom page count and
				// getNumDownloadPages. An exception from the getter is printed, and the method
				// returns 0.
				long downloaded = (long) ((100f/(float)customIssue.getNumDownloadPages())*totalDownloaded);
				DebugLog.logVerbose("CustomIssueDownload", "Downloaded: "+downloaded);
				percent = (int)downloaded;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return percent;
	}

	public static int getCustomDownloadPercent(Context context, CustomIssue customIssue){
		int percent = 0;
		if(context != null && customIssue != null) {
			int totalDownloaded = countCustomPages(context, customIssue);
			try {
				long downloaded = (long) ((100f / (float) customIssue.getNumDownloadPages()) * totalDownloaded);
				DebugLog.logVerbose("CustomIssueDownload", "Downloaded: " + downloaded);
				percent = (int) downloaded;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return percent;
	}

	public int countCustomPages(CustomIssue customIssue){
		if(customIssue != null) {
			try {
				File issuePath = new File(getIssuePath(customIssue.getIssue()));
				if (issuePath.exists()) {
					File customPath = new File(issuePath.toString() + "/custom/");
					if (customPath.exists()) {
						// One entry in custom/ is not counted as a page. For example, 11 entries
						// give 10 pages, and an empty folder gives -1.
						return customPath.list().length - 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static int countCustomPages(Context context, CustomIssue customIssue){
		if(context != null && customIssue != null) {
			try {
				File issuePath = new File(getIssuePath(context, customIssue.getIssue()));
				if (issuePath.exists()) {
					File customPath = new File(issuePath.toString() + "/custom/");
					if (customPath.exists()) {
						return customPath.list().length - 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static String getVideoFileName(String url){
		String name = "error";
		try {
			DebugLog.logVerbose("url", url);
			if(url.equals("http://")) {
				name = "error";
			} else {
				name = url.substring(url.lastIndexOf("/"), url.lastIndexOf("."))+".bin";
			}
		} catch (Exception e){}
		return name;
	}

	/**
	 * True as soon as any standard page is on disk. For a custom issue it is also true when any
	 * custom page is on disk. Failing both, it is true when an epub issue has an unpacked folder.
	 */
	public boolean canDelete(Issue issue, @Nullable CustomIssue customIssue){
		boolean mustDelete = false;
		if(getDownloadPercent(issue) > 0) {
			mustDelete = true;
		}
		if(mustDelete == false){
			if(issue.isCustom() && customIssue != null){
				if(getCustomDownloadPercent(customIssue) > 0) {
					mustDelete = true;
				}
			}
		}
		if(mustDelete == false){
			if(issue.getHasEPub()){
				mustDelete = hasUnpackedEpub(issue);
			}
		}
		return mustDelete;
	}

	/**
	 * True while standard progress is under 100 percent. For a custom issue it is also true while
	 * custom progress is under 100. Only when both are complete does an epub issue's unpack state
	 * decide the result.
	 */
	public boolean canDownload(Issue issue, @Nullable CustomIssue customIssue){
		boolean mustDownload = false;
		if(getDownloadPercent(issue) < 100) {
			mustDownload = true;
		}
		if(mustDownload == false){
			if(issue.isCustom() && customIssue != null){
				if(getCustomDownloadPercent(customIssue) < 100) {
					mustDownload = true;
				}
			}
		}
		if(mustDownload == false){
			if(issue.getHasEPub()){
				mustDownload = !hasUnpackedEpub(issue);
			}
		}
		return mustDownload;
	}

	public static void deleteAllIssues(Context context) {
		try {
			StorageLocation storageLocation = new StorageLocation(context, new PreferencesWrapper(PreferenceManager.getDefaultSharedPreferences(context)));
			String dir = storageLocation.getIssuesDirectory().getPath();
			// Passing false as ignoreBinaries means magazine.bin files are deleted along with
			// everything else in the issues directory.
			deleteFiles(new File(dir), false);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void removeGalleryImages(GetIssueHyperlinks hyperlink){
		try {
			for (Picker picker : hyperlink.value) {
				// Images are deleted only for pickers whose link type id equals 8. Any exception,
				// such as a null image list, silently ends the whole pass.
				if(picker.getLinkTypeId() == 8) {
					for (IssueGalleryImage image : picker.ListIssueGalleryImageAppData) {
						galleryImageUtils.deleteImage(image);
					}
				}
			}
		} catch(Exception e){}
	}


}
