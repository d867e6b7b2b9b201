/*
 * Drives ActivityReadOnlyHome and the PMLibraryIssues screen it starts, through Robolectric,
 * against the HTTP server TestServer starts for each test. Each test signs in through the form or
 * saves an account first. It then follows the started intent into the library, where issues,
 * covers and download progress arrive asynchronously. waitFor runs the main looper until they
 * arrive. The saved account and the server URL live in the application's preferences, so setUp
 * must start the server before any activity is built.
 */
package com.dorvavo.magclonerbase.pm.readonly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.dorvavo.magclonerreader.TestServer;
import com.dorvavo.magclonerreader.account.AccountData;
import com.dorvavo.magclonerreader.datamodel.*;
import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;
import com.dorvavo.magclonerreader.datamodel.v5.GetLogin;
import com.dorvavo.magclonerreader.downloaders.IssueDownloadService;
import com.dorvavo.magclonerreader.downloaders.issues.CustomIssueDownloader;
import com.dorvavo.magclonerreader.loaders.CustomIssueLoader;
import com.dorvavo.magclonerreader.ui.ActivityWebView;
import com.pacificmagazines.bridetobe.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** Sign-in and start routing from the home, and the title's library it opens, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityReadOnlyHomeTest {
    /**
     * The Robolectric application, shared by AccountData, the preferences and the service binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can stop the server that setUp started.
     */
    private HttpServer server;

    /**
     * Starting the server also points the app's server URL preference at its port. Registering the
     * service makes bindService to IssueDownloadService connect, which the download test depends
     * on.
     */
    @Before
    public void setUp() throws Exception {
        server = TestServer.start(app);
        TestServer.registerDownloadService(app, IssueDownloadService.class);
    }

    @After
    public void tearDown() {
        // A zero delay stops the server at once, so no exchange runs into the next test.
        server.stop(0);
    }

    /**
     * Only UserGuid is set, and it is the reader's GUID the server knows, so the app treats the
     * account as signed in without any request.
     */
    private void saveReader() {
        GetLogin login = new GetLogin();
        login.value = new UserDetails();
        login.value.UserGuid = TestServer.READER_GUID;
        AccountData.save(app, login);
    }

    /**
     * Fills both fields before the click, because the click reads them. Anything sent to the
     * server is answered later through the main looper.
     */
    private static void signIn(ActivityReadOnlyHome home, String email, String password) {
        ((EditText) home.findViewById(R.id.readOnlyLoginEmail)).setText(email);
        ((EditText) home.findViewById(R.id.readOnlyLoginPassword)).setText(password);
        home.findViewById(R.id.readOnlyLoginButton).performClick();
    }

    /**
     * The count is every dialog shown since the last reset. An empty email gives 1 (only the
     * alert), and a wrong password gives 2 (progress, then alert). The reset makes the next call
     * count from zero again.
     */
    private static void assertErrorDialog(int shown) {
        assertEquals(shown, ShadowDialog.getShownDialogs().size()); // the progress dialog shows when sent
        assertEquals("Please check your e-mail address and password.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowDialog.reset();
    }

    /**
     * Home finishes itself once it routes. The started intent must target PMLibraryIssues and
     * carry the title as a Magazine parcelable. It is returned so open() can start that activity.
     */
    private static Intent assertOpensTitle(ActivityReadOnlyHome home) {
        assertTrue(home.isFinishing());
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PMLibraryIssues.class.getName(), intent.getComponent().getClassName());
        assertEquals("wedding-weekly", ((Magazine) intent.getParcelableExtra("magazine")).getTitleGuid());
        return intent;
    }

    @Test
    public void emptyOrWrongDetailsShowTheErrorAndRegisterOpensTheSite() throws Exception {
        ActivityReadOnlyHome home = Robolectric.setupActivity(ActivityReadOnlyHome.class);
        // An empty email is refused without a request, so no progress dialog appears before the
        // alert.
        signIn(home, "", TestServer.READER_PASSWORD);
        assertErrorDialog(1);
        signIn(home, TestServer.READER_EMAIL, "wrong");
        // A ProgressDialog is itself an AlertDialog, so the latest alert stays the progress dialog
        // until the server's answer replaces it.
        TestServer.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertErrorDialog(2);
        // A failed sign-in must leave no usable GUID saved, and home must not route anywhere.
        assertFalse(new AccountData(app).getUserDetails().hasValidUserGuid());
        assertNull(shadowOf(home).getNextStartedActivity());
        // The register button hands the site to whatever handles ACTION_VIEW instead of opening a
        // screen of the app.
        home.findViewById(R.id.readOnlyLoginButtonRegister).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://www.magstore.example", intent.getDataString());
    }

    @Test
    public void signInSavesTheAccountAndOpensTheTitle() throws Exception {
        ActivityReadOnlyHome home = Robolectric.setupActivity(ActivityReadOnlyHome.class);
        signIn(home, TestServer.READER_EMAIL, TestServer.READER_PASSWORD);
        // Sign-in finishes asynchronously, and home only finishes after saving the account and
        // starting the library.
        TestServer.waitFor(home::isFinishing);
        assertEquals(TestServer.READER_GUID, new AccountData(app).getUserDetails().UserGuid);
        assertOpensTitle(home);
    }

    /** A saved account skips the login; the title's issues, loaded. */
    private ActivityController<PMLibraryIssues> openTitle() throws Exception {
        saveReader();
        ActivityReadOnlyHome home = Robolectric.setupActivity(ActivityReadOnlyHome.class);
        // Four is the number of issues the server lists for this title.
        return open(assertOpensTitle(home), 4);
    }

    /**
     * setup() runs the activity through create, start and resume. The grid then fills
     * asynchronously, so the method waits until the adapter holds exactly the expected count.
     */
    private static ActivityController<PMLibraryIssues> open(Intent intent, int count) throws Exception {
        ActivityController<PMLibraryIssues> controller = Robolectric.buildActivity(PMLibraryIssues.class, intent).setup();
        TestServer.waitFor(() -> adapter(controller.get()).getCount() == count);
        return controller;
    }

    private static ListAdapter adapter(PMLibraryIssues activity) {
        return ((GridView) activity.findViewById(R.id.issues_grid)).getAdapter();
    }

    /**
     * Builds the fragment's options menu on a fresh Menu and then runs the prepare step, in the
     * order the framework uses. Visibility set in onPrepareOptionsMenu therefore shows up in the
     * returned items.
     */
    private static Menu menu(PMLibraryIssues activity) {
        LibraryIssuesFragment fragment = (LibraryIssuesFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Menu menu = new PopupMenu(activity, activity.findViewById(R.id.content_frame)).getMenu();
        fragment.onCreateOptionsMenu(menu, activity.getMenuInflater());
        fragment.onPrepareOptionsMenu(menu);
        return menu;
    }

    @Test
    public void libraryListsTheTitlesIssues() throws Exception {
        PMLibraryIssues activity = openTitle().get();
        String names = "";
        for (int i = 0; i < adapter(activity).getCount(); i++) {
            names += ((Issue) adapter(activity).getItem(i)).getName() + ";";
        }
        // Each name ends with ';', so the string checks the count and the newest-first order
        // together.
        assertEquals("Winter 2024;Autumn 2024;Summer 2024;Spring 2024;", names);
        assertEquals("Wedding Weekly", activity.getSupportActionBar().getTitle().toString());
        // Builds position 2 with no view to recycle, which binds a fresh item. Its cover is
        // fetched asynchronously, hence the wait.
        View item = adapter(activity).getView(2, null, activity.findViewById(R.id.issues_grid));
        assertEquals("Summer 2024", ((TextView) item.findViewById(R.id.issue_name)).getText().toString());
        TestServer.waitFor(() -> ((ImageView) item.findViewById(R.id.issue_cover)).getDrawable() != null);
        assertFalse(menu(activity).findItem(R.id.menu_store).isVisible());

        // The latest-issues screen is another PMLibraryIssues, opened from the intent the call
        // starts. It lists two issues, the title's newest first.
        PMLibraryIssues.startLatestIssues(activity);
        PMLibraryIssues latest = open(shadowOf(activity).getNextStartedActivity(), 2).get();
        assertEquals("Winter 2024", ((Issue) adapter(latest).getItem(0)).getName());
        assertEquals("City Breaks", ((Issue) adapter(latest).getItem(1)).getName());
        assertFalse(menu(latest).findItem(R.id.menu_store).isVisible());
    }

    @Test
    public void helpOffersFaqsAndSupport() throws Exception {
        PMLibraryIssues activity = openTitle().get();
        // onOptionsItemSelected returns true when help is handled, and the handling shows a
        // two-item dialog.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .onOptionsItemSelected(menu(activity).findItem(R.id.menu_help)));
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("FAQs,Contact support", String.join(",", dialog.getItems()));
        // The first item starts ActivityWebView. Building that activity from the intent and
        // reading the WebView placed in its content shows which page it loaded.
        dialog.clickOnItem(0);
        Intent web = shadowOf(activity).getNextStartedActivity();
        ViewGroup content = Robolectric.buildActivity(ActivityWebView.class, web).setup().get().findViewById(android.R.id.content);
        assertEquals("https://www.magstore.example/information/amazon/help.htm", shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
        // The same dialog is clicked again. The second item starts an ACTION_SENDTO intent with a
        // mailto address.
        dialog.clickOnItem(1);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@magstore.example", mail.getDataString());
    }

    @Test
    public void downloadProgressArrivesOnlyWhileResumed() throws Exception {
        ActivityController<PMLibraryIssues> controller = openTitle();
        PMLibraryIssues activity = controller.get();
        // A one-element array lets the anonymous observer change the count while the variable
        // stays effectively final.
        int[] refreshes = {0};
        adapter(activity).registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                refreshes[0]++;
            }
        });
        // getService returns null until the bound download service connects, so the downloader can
        // only be taken after this wait.
        TestServer.waitFor(() -> activity.getDownloadManager().getService(activity, false) != null);
        CustomIssueDownloader downloader = activity.getDownloadManager().getService(activity, false).getDownloader();
        // Loads the custom issue for the third listed issue, so its page count is known for the
        // expected number of refreshes.
        CustomIssue customIssue = new CustomIssueLoader(app).load((Issue) adapter(activity).getItem(2), false);
        downloader.startDownload(customIssue, false);
        TestServer.waitFor(() -> refreshes[0] == 1 + customIssue.getNumDownloadPages()); // magazine.bin and each page

        // After pause, the counter is cleared so only refreshes from the second download are
        // counted.
        controller.pause();
        refreshes[0] = 0;
        downloader.startDownload(customIssue, false);
        // Waits for the download itself to end. Its progress would go to the adapter only while
        // the activity is resumed.
        TestServer.waitFor(() -> !downloader.isDownloading(customIssue));
        // Flushes anything still posted to the main looper, so a late refresh would be counted
        // before the zero is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, refreshes[0]);
    }
}
