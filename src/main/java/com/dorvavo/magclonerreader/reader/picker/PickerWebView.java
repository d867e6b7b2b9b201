package com.dorvavo.magclonerreader.reader.picker;

import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.reader.callbacks.HotSpotVisibilityListener;

/**
 * The picker's web content (link types 4096, 8192, 16384) shown in the page. While touched, the
 * intercept list view does not scroll; a web hot spot pauses as it starts to fade out and resumes
 * when shown.
 */
public class PickerWebView extends WebView implements HotSpotVisibilityListener {

    private ListView interceptListView;

    public PickerWebView(Context context) {
        super(context);
    }

    public void bind(Picker picker, Issue issue) {
        // Pages shown here may run JavaScript.
        getSettings().setJavaScriptEnabled(true);
        // links open inside the view, not in a browser
        setWebViewClient(new WebViewClient());
        loadUrl(picker.Url);
    }

    public void setInterceptListView(ListView listView) {
        interceptListView = listView;
    }

    /**
     * Only the list view is locked here, not the pager. Down locks it, up or cancel releases it,
     * and moves leave it as it is. The web view still handles every event itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
            PickerView.lockScroll(action == MotionEvent.ACTION_DOWN, interceptListView);
        return super.onTouchEvent(event);
    }

    /**
     * Pairs with onHotSpotHidden: the page is resumed each time the hot spot is shown.
     */
    @Override
    public void onHotSpotShown() {
        onResume();
    }

    /**
     * Pauses the page's extra processing while its hot spot is not shown.
     */
    @Override
    public void onHotSpotHidden() {
        onPause();
    }
}
