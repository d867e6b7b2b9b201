/*
 * Issue-list fragment for read-only mode, showing either the user's latest issues or the issues of
 * one magazine. The mode and magazine arrive in the arguments bundle, built by newInstance or
 * copied from the activity's intent extras. They are read in onCreateView before the base class
 * builds the view, and they choose the analytics screen, the title and which menu items show. The
 * host must be an ActivityPmHome: onAttach casts it, and it opens the store. Issue and magazine
 * clicks do nothing here.
 */
package com.dorvavo.magclonerbase.pm.readonly;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dorvavo.magclonerbase.adapters.IssuesAdapter;
import com.dorvavo.magclonerbase.analytics.AnalyticsHelper;
import com.dorvavo.magclonerbase.pm.ui.activities.ActivityPmHome;
import com.dorvavo.magclonerbase.support.SupportHelper;
import com.dorvavo.magclonerbase.ui.fragments.BaseIssuesFragment;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Magazine;
import com.dorvavo.magclonerreader.ui.ActivityWebView;
import com.dorvavo.magclonerreader.ui.BaseActivity;
import com.pacificmagazines.bridetobe.R;

public class LibraryIssuesFragment extends BaseIssuesFragment {
    /**
     * Host activity cast in onAttach; the store menu item uses it.
     */
    private ActivityPmHome pmHome;

    /**
     * These keys must match the ones read in onCreateView and the extras PMLibraryIssues puts on
     * its intent.
     */
    public static LibraryIssuesFragment newInstance(boolean isLatestIssues, Magazine magazine) {
        LibraryIssuesFragment f = new LibraryIssuesFragment();
        Bundle b = new Bundle();
        b.putBoolean("keyislatestissues", isLatestIssues);
        b.putParcelable("magazine", magazine);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        pmHome = (ActivityPmHome) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // readOnlyMode, context, isLatestIssues and magazine are all set before super.onCreateView
        // runs at the end of this method.
        readOnlyMode = true;
        context = getActivity();

        isLatestIssues = getArguments().getBoolean("keyislatestissues", false);

        // In latest-issues mode the magazine argument is not read at all.
        if (isLatestIssues) {
            AnalyticsHelper.getInstance(context).trackScreen("My Latest Issues");
        } else {
            magazine = getArguments().getParcelable("magazine");
            // Single-title apps leave the action bar title alone; other apps show the magazine
            // name.
            if (!appConfig.isSingleTitle()) {
                ((BaseActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(true);
                ((BaseActivity) getActivity()).getSupportActionBar().setTitle(magazine.getName());
            }
            AnalyticsHelper.getInstance(context).trackMagazineScreen("Library Issues", magazine);
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // If the layout has a drawer, it is locked closed so it cannot be swiped open on this
        // screen.
        DrawerLayout drawerLayout = (DrawerLayout) getView().findViewById(R.id.drawer_layout);
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key that the arguments bundle uses.
        outState.putParcelable("magazine", magazine);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Items other than store and help fall through to the base class.
        boolean rv = false;

        if (item.getItemId() == R.id.menu_store) {
            // toggle type
            pmHome.openStore(magazine, false);
            rv = true;
        } else if (item.getItemId() == R.id.menu_help) {
            showHelpDialog("https://www.magstore.example/information/amazon/help.htm");
            rv = true;
        } else if (!rv) {
            rv = super.onOptionsItemSelected(item);
        }

        return rv;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // The store item is hidden in latest-issues mode and in single-title apps.
        if (isLatestIssues)
            menu.findItem(R.id.menu_store).setVisible(false);
        if(appConfig.isSingleTitle())
            menu.findItem(R.id.menu_store).setVisible(false);
    }

    @Override
    protected IssuesAdapter createAdapter() {
        return new IssuesAdapter(context, issues, this);
    }

    @Override
    public void onIssueClicked(View v, Issue issue) { }

    @Override
    public void onMagazineClicked(View v, Magazine magazine) { }

    /**
     * Item 0 of R.array.helpdialog opens url in a web view and item 1 contacts support; any other
     * index does nothing.
     */
    protected void showHelpDialog(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_help_faqs).setItems(R.array.helpdialog,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                ActivityWebView.start(getActivity(), url);
                                break;
                            case 1:
                                SupportHelper.contactSupport(context);
                                break;
                        }
                    }
                });

        Dialog dialog = builder.create();
        dialog.show();
    }

}
