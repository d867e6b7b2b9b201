/*
 * Tests IssueFiles, which finds an issue's folder, measures download progress from the files in it
 * and deletes it. Files are faked as empty files under the issue path. The issue has 4 pages and
 * the name 'Summer: 2024'. The preferences, storage, request component and gallery built in the
 * fields are the same objects the asserts read back.
 */
package com.dorvavo.magclonerreader.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.preference.PreferenceManager;
import com.dorvavo.magclonerreader.TestServer;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.downloaders.gallery.GalleryImageUtils;
import com.dorvavo.magclonerreader.downloaders.storage.StorageLocation;
import com.dorvavo.magclonerreader.preferences.*;
import com.dorvavo.magclonerreader.requests.AppComponent;
import com.google.gson.Gson;
import java.io.*;
import java.util.ArrayList;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class IssueFilesTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final AppComponent requests = new AppComponent(context);
	private final GalleryImageUtils gallery = new GalleryImageUtils(context);
	private final IssueFiles files = new IssueFiles(context, new ReaderPreferences(context), new StorageLocation(context,
			new PreferencesWrapper(PreferenceManager.getDefaultSharedPreferences(context))), requests, gallery);
	private final Issue issue = new Gson().fromJson(
			"{Id:102,TitleGuid:wedding-weekly,Name:'Summer: 2024',NumberOfPages:4,IsCustom:true}", Issue.class);

	/**
	 * Creates each path as an empty file under the issue folder, making parent folders first, and
	 * returns the last file, or null when no path is given.
	 */
	private File touch(String... paths) throws IOException {
		File file = null;
		for (String path : paths) {
			file = new File(files.getIssuePath(issue), path);
			file.getParentFile().mkdirs();
			file.createNewFile();
		}
		return file;
	}

	@Test
	public void deleteIssueKeepsTheDefinitionAndDeleteAllIssuesNot() throws Exception {
		var server = TestServer.start(context);
		var answers = new ArrayList<>();
		// Hyperlinks are loaded for both flag values so both can be shown cleared; success and
		// error both land in answers, and waiting for two means both finished before the server
		// stops.
		requests.loadHyperlinks(context, issue, answers::add, answers::add, true, false);
		requests.loadHyperlinks(context, issue, answers::add, answers::add, false, false);
		TestServer.waitFor(() -> answers.size() == 2);
		server.stop(0);
		// The second gallery image of the fourth hyperlink gets a file on disk, so its removal can
		// be checked.
		File image = gallery.getImageFile(requests.getHyperlinks(issue, true).value.get(3).ListIssueGalleryImageAppData.get(1));
		image.createNewFile();
		File bin = touch("high/1.png", "custom/1.png", "custom/magazine.bin");
		ReaderPreferences.saveLastPage(context, issue, 3, false);
		ReaderPreferences.saveLastPage(context, issue, 2, true);
		// deleteIssue clears both saved pages, both hyperlink sets and the gallery file, and
		// removes every issue file except custom/magazine.bin.
		assertTrue(files.deleteIssue(issue));
		assertEquals(0, ReaderPreferences.getLastPage(context, issue, false) + ReaderPreferences.getLastPage(context, issue, true));
		assertNull(requests.getHyperlinks(issue, true));
		assertNull(requests.getHyperlinks(issue, false));
		assertFalse(image.exists());
		assertArrayEquals(new String[]{"magazine.bin"}, bin.getParentFile().list());
		assertArrayEquals(new String[]{"custom"}, bin.getParentFile().getParentFile().list());
		// deleteAllIssues removes even that remaining file.
		IssueFiles.deleteAllIssues(context);
		assertFalse(bin.exists());
	}

	@Test
	public void legacyFolderMovedToTheIssuePath() throws Exception {
		String path = files.getIssuePath(issue);
		// A sibling folder named after the issue without its colon, holding one page under high.
		File legacy = new File(new File(path).getParentFile(), "Summer 2024/high");
		legacy.mkdirs();
		new File(legacy, "1.png").createNewFile();
		// The static lookup moves that folder into the issue path and returns the same path as the
		// instance method.
		assertEquals(path, IssueFiles.getIssuePath(context, issue));
		assertFalse(legacy.exists());
		// The moved high/1.png is 1 of 4 pages, so 25%.
		assertEquals(25, files.getDownloadPercent(issue));
		assertEquals(25, IssueFiles.getDownloadPercent(context, issue));
	}

	@Test
	public void deleteAndDownloadFollowTheFilesOnDisk() throws Exception {
		CustomIssue custom = new Gson().fromJson("{NumDownloadPages:4}", CustomIssue.class);
		custom.setIssue(issue);
		// With no files there is nothing to delete, and the issue can be downloaded.
		assertFalse(files.canDelete(issue, custom));
		assertTrue(files.canDownload(issue, custom));
		touch("custom/magazine.bin", "custom/1.png", "custom/2.png");
		// magazine.bin plus pages 1 and 2 of NumDownloadPages 4 give 50%, and that is enough for
		// canDelete.
		assertEquals(50, files.getCustomDownloadPercent(custom));
		assertEquals(50, IssueFiles.getCustomDownloadPercent(context, custom));
		assertTrue(files.canDelete(issue, custom));
		touch("high/1", "high/2", "high/3", "high/4", "custom/3.png", "custom/4.png");
		// All four high pages and all four custom pages leave nothing to download.
		assertFalse(files.canDownload(issue, custom));
		issue.HasEPub = true;
		// HasEPub makes the issue downloadable again until epubunpacked/index.html exists.
		assertTrue(files.canDownload(issue, custom));
		touch("epubunpacked/index.html");
		assertFalse(files.canDownload(issue, custom));
	}

	@Test
	public void videoFileNameKeepsTheSlash() {
		// The last path segment keeps its leading slash and gets .bin in place of .mp4; a URL with
		// no path gives "error".
		assertEquals("/clip.bin", IssueFiles.getVideoFileName("http://host/v/clip.mp4"));
		assertEquals("error", IssueFiles.getVideoFileName("http://"));
	}
}
