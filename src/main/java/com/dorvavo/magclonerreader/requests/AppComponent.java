package com.dorvavo.magclonerreader.requests;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.v5.GetIssueHyperlinks;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * The hyperlink (picker) requests of an issue, and the copy of each answer kept on disk per
 * issue and per custom flag.
 */
public class AppComponent {

	private final Context context;

	public AppComponent(Context context) {
		this.context = context;
	}

	/**
	 * Issue 102 with custom gives hyperlinks/102_custom.json in the app's files folder. Without
	 * custom it gives 102.json.
	 */
	private File getHyperlinksFile(Issue issue, boolean custom) {
		File dir = new File(context.getFilesDir(), "hyperlinks");
		dir.mkdirs();
		return new File(dir, issue.getId() + (custom ? "_custom" : "") + ".json");
	}

	/**
	 * The kept copy, or null when there is none.
	 */
	public GetIssueHyperlinks getHyperlinks(Issue issue, boolean custom) {
		// Any failure, whether a missing file, an unreadable file or bad JSON, gives null.
		try (Reader reader = new FileReader(getHyperlinksFile(issue, custom))) {
			return new Gson().fromJson(reader, GetIssueHyperlinks.class);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean deleteHyperlinks(Issue issue, boolean custom) {
		// False when there was no kept copy to delete.
		return getHyperlinksFile(issue, custom).delete();
	}

	private void saveHyperlinks(Issue issue, boolean custom, GetIssueHyperlinks hyperlinks) {
		// A failed write is only printed. The answer still reaches the listener.
		try (Writer writer = new FileWriter(getHyperlinksFile(issue, custom))) {
			new Gson().toJson(hyperlinks, writer);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the server for the issue's hyperlinks and keeps a successful answer. With useKept, a
	 * kept copy is answered at once instead.
	 */
	public void loadHyperlinks(Context context, final Issue issue, final Response.Listener<GetIssueHyperlinks> listener,
							   Response.ErrorListener errorListener, final boolean custom, boolean useKept) {
		// A kept copy is answered at once, on the calling thread, and no request is made.
		if (useKept) {
			GetIssueHyperlinks kept = getHyperlinks(issue, custom);
			if (kept != null) {
				listener.onResponse(kept);
				return;
			}
		}
		// The server url already ends with a slash. custom reads as true or false.
		String url = RequestManager.getServerUrl(context) + "api/hyperlinks?issueId=" + issue.getId() + "&custom=" + custom;
		RequestManager.getQueue(context).add(new GsonRequest<GetIssueHyperlinks>(Request.Method.GET, url, GetIssueHyperlinks.class, null,
				new Response.Listener<GetIssueHyperlinks>() {
					@Override
					public void onResponse(GetIssueHyperlinks response) {
						// An unsuccessful or empty answer is passed on but not kept, so an older
						// kept copy stays.
						if (response != null && response.success) {
							saveHyperlinks(issue, custom, response);
						}
						listener.onResponse(response);
					}
				}, errorListener));
	}
}
