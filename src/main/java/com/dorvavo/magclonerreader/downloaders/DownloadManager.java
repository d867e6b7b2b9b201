/*
 * Works in one of two styles, chosen by the constructor. A HandlerFactory manager is driven by
 * attach and detach. A Callbacks manager is driven by connect and disconnect, and it starts its
 * download whenever the service connects. Either way the handlers wait in a list until the
 * asynchronous bind completes and are then registered. Calling attach or connect again first drops
 * the earlier handlers and binding.
 */
package com.dorvavo.magclonerreader.downloaders;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import com.dorvavo.magclonerreader.datamodel.custombuild.CustomIssue;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen's link to the download service: it binds to IssueDownloadService and registers the
 * screen's handlers with its downloader, so they hear of each downloaded file.
 */
public class DownloadManager {

    /**
     * attach takes both handlers from here and detach calls release once they are unregistered and
     * the service unbound; a null handler is skipped.
     */
    public interface HandlerFactory {
        Handler createDownloadHandler();

        Handler createSecondaryHandler();

        void release();
    }

    /**
     * connect takes both handlers from here; a null handler is skipped.
     */
    public interface Callbacks {
        Handler createProgressHandler();

        Handler createPlaceholderHandler();

        /**
         * Called each time the service connects.
         */
        void startDownload();
    }

    private HandlerFactory handlerFactory;
    private Callbacks callbacks;
    /**
     * Kept here because the bind completes later, when onServiceConnected registers the same list.
     */
    private final List<Handler> handlers = new ArrayList<Handler>();
    private IssueDownloadService service;
    /**
     * True from a successful bindService until disconnect unbinds; it stops a second bind and an
     * unbind without one.
     */
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((IssueDownloadService.LocalBinder) binder).getService();
            for (Handler handler : handlers) {
                service.getDownloader().registerHandler(handler);
            }
            // Null for a manager built with a HandlerFactory.
            if (callbacks != null) {
                callbacks.startDownload();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // bound stays true, so a later disconnect still unbinds the connection.
            service = null;
        }
    };

    /**
     * attach and detach need this constructor; connect would then fail on the null callbacks.
     */
    public DownloadManager(HandlerFactory handlerFactory) {
        this.handlerFactory = handlerFactory;
    }

    public DownloadManager(Callbacks callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * The bound service, or null while it is not connected. With connect, binds to it first.
     */
    public IssueDownloadService getService(Context context, boolean connect) {
        // When bindService returns false, bound stays false and the next call tries again.
        if (connect && !bound) {
            bound = context.bindService(new Intent(context, IssueDownloadService.class), connection, Context.BIND_AUTO_CREATE);
        }
        // Binding is asynchronous, so the call that binds still returns null.
        return service;
    }

    private void connectHandlers(Context context, Handler... created) {
        // Unregisters and unbinds whatever an earlier call left, so repeated attach or connect
        // calls replace the handlers instead of adding to them.
        disconnect(context);
        for (Handler handler : created) {
            if (handler != null) {
                handlers.add(handler);
            }
        }
        getService(context, true);
        // Usually still null right after binding; if not, registering here and again on connect is
        // harmless because the downloader keeps each handler once.
        if (service != null) {
            for (Handler handler : handlers) {
                service.getDownloader().registerHandler(handler);
            }
        }
    }

    public void attach(Activity activity) {
        connectHandlers(activity, handlerFactory.createDownloadHandler(), handlerFactory.createSecondaryHandler());
    }

    public void detach(Activity activity) {
        disconnect(activity);
        handlerFactory.release();
    }

    public void connect(Context context) {
        connectHandlers(context, callbacks.createProgressHandler(), callbacks.createPlaceholderHandler());
    }

    /**
     * Unregisters the handlers and unbinds from the service.
     */
    public void disconnect(Context context) {
        if (service != null) {
            for (Handler handler : handlers) {
                service.getDownloader().unregisterHandler(handler);
            }
        }
        handlers.clear();
        // The client's own unbind does not bring onServiceDisconnected, so the service is cleared
        // here.
        if (bound) {
            context.unbindService(connection);
            bound = false;
            service = null;
        }
    }

    /**
     * Starts the bound service's download of the custom issue; does nothing while not connected.
     */
    public void download(Context context, CustomIssue customIssue, boolean skipExisting) {
        // Passing false never binds, so a call before the connection is made does nothing.
        IssueDownloadService service = getService(context, false);
        if (service != null) {
            service.getDownloader().startDownload(customIssue, skipExisting);
        }
    }
}
