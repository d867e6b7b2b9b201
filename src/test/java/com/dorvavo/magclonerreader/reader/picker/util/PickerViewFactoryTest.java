/*
 * Exercises PickerViewFactory, which turns a Picker's link type and shape into a positioned view,
 * and HotSpotUtils, which shows, fades and orders hot-spot views inside a frame. The fields give
 * the factory a listener that records clicked views, and a pager and list that record whether a
 * child asked them not to intercept touches. configure must run before any view is created. Every
 * picker shares one rectangle on a 1000×800 page offset by (10, 20), so sizes and margins in the
 * asserts are fixed numbers. Gallery images come either from local copies or from the test server.
 */
package com.dorvavo.magclonerreader.reader.picker.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvavo.magclonerreader.TestServer;
import com.dorvavo.magclonerreader.analytics.Tracker;
import com.dorvavo.magclonerreader.datamodel.Issue;
import com.dorvavo.magclonerreader.datamodel.Picker;
import com.dorvavo.magclonerreader.datamodel.v5.IssueGalleryImage;
import com.dorvavo.magclonerreader.downloaders.gallery.GalleryImageUtils;
import com.dorvavo.magclonerreader.reader.callbacks.PickerActionListener;
import com.dorvavo.magclonerreader.reader.orientation.OrientationResolver.Orientation;
import com.dorvavo.magclonerreader.reader.picker.*;
import com.dorvavo.magclonerreader.requests.RequestManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PickerViewFactoryTest {

    final Context context = RuntimeEnvironment.getApplication();
    final ArrayList<View> clicks = new ArrayList<>();
    /**
     * Last value each container received from requestDisallowInterceptTouchEvent: index 0 for the
     * pager, index 1 for the list.
     */
    final boolean[] locked = new boolean[2];
    final ViewPager pager = new ViewPager(context) {
        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            locked[0] = disallow;
        }
    };
    final ListView list = new ListView(context) {
        @Override
        public void requestDisallowInterceptTouchEvent(boolean disallow) {
            locked[1] = disallow;
        }
    };
    final PickerViewFactory factory = new PickerViewFactory(context, new Issue());
    HttpServer server;

    /**
     * Called again with true to switch the same factory into print mode.
     */
    void configure(boolean printMode) {
        factory.configure(new Tracker(), new PickerActionListener() {
            @Override
            public void onPickerClick(Picker picker, int page, int attempt, View view) {
                clicks.add(view);
            }

            @Override
            public Point getPageSize() {
                return null;
            }
        }, list, pager, printMode);
    }

    @After
    public void stop() {
        if (server != null) server.stop(0);
    }

    /** A picker at (0.25, 0.125)-(0.75, 0.5); images from id 100 on are fetched, others kept. */
    Picker picker(int type, int shape, int... imageIds) throws Exception {
        Picker picker = new Picker();
        picker.LinkTypeId = type;
        picker.IssueHyperlinkShapeId = shape;
        picker.Url = "https://www.example.com/";
        picker.TopLeftX = 0.25f;
        picker.TopLeftY = 0.125f;
        picker.BottomRightX = 0.75f;
        picker.BottomRightY = 0.5f;
        picker.ListIssueGalleryImageAppData = new ArrayList<>();
        // Every id adds one image whose URL points at gallery1.png on the test server; ids under
        // 100 also get gallery2.png copied to their local image file first.
        for (int id : imageIds) {
            IssueGalleryImage image = new IssueGalleryImage();
            image.Id = id;
            image.ImageUrl = RequestManager.getServerUrl(context) + "files/wedding-weekly/102/custom/gallery1.png";
            if (id < 100)
                Files.copy(new File("stubs/server-data/files/wedding-weekly/102/custom/gallery2.png").toPath(),
                        new GalleryImageUtils(context).getImageFile(image).toPath());
            picker.ListIssueGalleryImageAppData.add(image);
        }
        return picker;
    }

    View create(Picker picker, boolean rightPage) {
        // The picker rectangle maps to x from 0.25×1000 to 0.75×1000 and y from 0.125×800 to
        // 0.5×800, with the (10, 20) offset added.
        return factory.createPositionedPickerView(picker, 1000, 800, 10, 20, rightPage, Orientation.LANDSCAPE_DOUBLE_PAGE);
    }

    static void touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0; only the action and coordinates vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * A down, a move and an up at the end point; with equal start and end points it is a tap in
     * place.
     */
    static void drag(View view, float x0, float y0, float x1, float y1) {
        touch(view, MotionEvent.ACTION_DOWN, x0, y0);
        touch(view, MotionEvent.ACTION_MOVE, x1, y1);
        touch(view, MotionEvent.ACTION_UP, x1, y1);
    }

    static ImageView image(View gallery, int i) {
        return (ImageView) ((ViewGroup) gallery).getChildAt(i);
    }

    @Test
    public void createsTheViewForEachPickerAtItsPlace() throws Exception {
        configure(false);
        // Each row is {LinkTypeId, IssueHyperlinkShapeId, expected view class}; for type 8 the
        // shape chooses the gallery view, while 4096, 8192 and 16384 all give a web view.
        Object[][] kinds = {{16, 0, PickerLinkView.class}, {4, 0, PickerLinkView.class}, {8, 4, Gallery360View.class},
                {8, 8, Gallery360View.class}, {8, 32, PickerPanImageView.class}, {8, 2, PickerVerticalGalleryView.class},
                {8, 64, PickerFlipGalleryView.class}, {8, 0, PickerGalleryView.class}, {4096, 0, PickerWebView.class},
                {8192, 0, PickerWebView.class}, {16384, 0, PickerWebView.class}};
        // Each picker gets one image with id i+1, under 100, so its gallery has a local file.
        for (int i = 0; i < kinds.length; i++)
            assertSame(kinds[i][2], create(picker((int) kinds[i][0], (int) kinds[i][1], i + 1), false).getClass());
        // A type-8 picker with no images, and a type-1 picker that is not a standard button, get
        // no view.
        assertNull(create(picker(8, 0), false));
        assertNull(create(picker(1, 0), false));

        Picker button = picker(1, 0), activator = picker(2048, 0);
        button.IsStandardButton = true;
        activator.IsHotSpotActivator = true;
        // The same type 1 gets a plain PickerView once IsStandardButton is set.
        assertSame(PickerView.class, create(button, false).getClass());
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) create(activator, true).getLayoutParams();
        // Width (0.75 − 0.25) × 1000 = 500, left 0.25 × 1000 + 10 = 260, top 0.125 × 800 + 20 =
        // 120; outside print mode rightPage = true adds no shift.
        assertEquals(500, lp.width);
        assertEquals(260, lp.leftMargin);
        assertEquals(120, lp.topMargin);

        // print mode: no buttons or activators, a right page's pickers one page further right
        configure(true);
        assertNull(create(button, false));
        assertNull(create(activator, false));
        lp = (FrameLayout.LayoutParams) create(picker(16, 0), true).getLayoutParams();
        // 1260 is the normal 260 plus one page width of 1000.
        assertEquals(1260, lp.leftMargin);
        assertEquals(500, lp.width);
    }

    @Test
    public void viewsShowTheirContentAndTakeTouches() throws Exception {
        // Needed because image id 101 has no local copy and must be fetched.
        server = TestServer.start(context);
        configure(false);
        assertEquals("https://www.example.com/", shadowOf((WebView) create(picker(4096, 0), false)).getLastLoadedUrl());

        final Picker galleryPicker = picker(8, 0, 1, 101);
        final View gallery = create(galleryPicker, false);
        // Image 0 (id 1) shows at once from its local copy; image 1 (id 101) appears only after
        // the fetch, which also leaves its file on disk.
        assertNotNull(image(gallery, 0).getDrawable());
        TestServer.waitFor(() -> image(gallery, 1).getDrawable() != null);
        assertTrue(new GalleryImageUtils(context).getImageFile(galleryPicker.ListIssueGalleryImageAppData.get(1)).exists());

        // swiped to the next image; pager and list don't take the drag
        gallery.layout(0, 0, 200, 100);
        // Before the swipe, image 1 waits one gallery width, 200, to the right.
        assertEquals(200, image(gallery, 1).getTranslationX(), 0);
        touch(gallery, MotionEvent.ACTION_DOWN, 150, 50);
        // A 120-pixel drag to the left; both flags are set during the move and cleared by the up,
        // so no lock outlives the gesture.
        touch(gallery, MotionEvent.ACTION_MOVE, 30, 50);
        assertTrue(locked[0] && locked[1]);
        touch(gallery, MotionEvent.ACTION_UP, 30, 50);
        assertFalse(locked[0] || locked[1]);
        // After the swipe, image 1 sits at x 0.
        assertEquals(0, image(gallery, 1).getTranslationX(), 0);

        View flip = create(picker(8, 64, 2, 3), false), turning = create(picker(8, 4, 4, 5), false);
        // A tap on the flip gallery (shape 64) swaps image 0 for image 1.
        flip.performClick();
        assertEquals(View.INVISIBLE, image(flip, 0).getVisibility());
        assertEquals(View.VISIBLE, image(flip, 1).getVisibility());
        turning.layout(0, 0, 200, 100);
        // A 120-pixel drag to the right on the shape-4 gallery shows its next image.
        drag(turning, 10, 50, 130, 50);
        assertEquals(View.VISIBLE, image(turning, 1).getVisibility());

        View pan = create(picker(8, 32, 6), false);
        pan.layout(0, 0, 50, 50);
        drag(pan, 100, 100, 0, 90);
        // Dragging 100 left and 10 up on the 50×50 pan view scrolls the image by 70 and 10, so the
        // horizontal scroll ends short of the drag.
        assertEquals(70, image(pan, 0).getScrollX());
        assertEquals(10, image(pan, 0).getScrollY());
        // None of the gallery, flip, shape-4 or pan touches counted as a picker click.
        assertTrue(clicks.isEmpty());

        Picker button = picker(1, 0);
        button.IsStandardButton = true;
        View buttonView = create(button, false), link = create(picker(16, 0), false);
        // A down and up in place on the button counts as a tap and reports the button's own view,
        // as performClick does for the link.
        drag(buttonView, 5, 5, 5, 5);
        link.performClick();
        assertEquals(2, clicks.size());
        assertSame(buttonView, clicks.get(0));
        assertSame(link, clicks.get(1));
    }

    @Test
    public void hotSpotUtilsShowAndFadeHotSpotsWithActivatorsInFront() throws Exception {
        configure(false);
        FrameLayout frame = new FrameLayout(context);
        ArrayList<PickerEntry> entries = new ArrayList<>();
        // Index 0 is a type-65536 standard button, 1 an activator, 2 a visible flip-gallery hot
        // spot, 3 a hidden web hot spot; all share PickerElementId 2.
        Picker[] pickers = {picker(65536, 0), picker(2048, 0), picker(8, 64, 1, 2), picker(4096, 0)};
        for (int i = 0; i < pickers.length; i++) {
            pickers[i].Id = i;
            pickers[i].IsStandardButton = i == 0;
            pickers[i].IsHotSpotActivator = i == 1;
            pickers[i].PickerElementId = 2;
            pickers[i].IsHotSpot = i > 1;
            pickers[i].isHotSpotVisible = i == 2;
            entries.add(new PickerEntry(pickers[i], create(pickers[i], false)));
            frame.addView(entries.get(i).view);
        }
        View linked = entries.get(0).view, activator = entries.get(1).view, gallery = entries.get(2).view;
        WebView web = (WebView) entries.get(3).view;
        // the hidden flip gallery hot spot was left at its second image
        gallery.performClick();
        gallery.setVisibility(View.INVISIBLE);

        // Updating shows visible hot spots from their first image, raises the activator above the
        // gallery and puts the 65536 picker on top of the four children.
        HotSpotUtils.updateHotSpots(frame, entries);
        assertEquals(View.VISIBLE, gallery.getVisibility());
        assertEquals(View.VISIBLE, image(gallery, 0).getVisibility());
        assertTrue(frame.indexOfChild(activator) > frame.indexOfChild(gallery));
        assertSame(linked, frame.getChildAt(3));
        // the web hot spot pauses at once and is INVISIBLE when its fade ends
        assertTrue(shadowOf(web).wasOnPauseCalled());
        assertEquals(View.VISIBLE, web.getVisibility());
        // One second of looper time covers the fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, web.getVisibility());

        // Marked visible again, the web hot spot is shown and resumed.
        pickers[3].isHotSpotVisible = true;
        HotSpotUtils.updateHotSpots(frame, entries);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertTrue(shadowOf(web).wasOnResumeCalled());

        // Hiding fades the web hot spot too but leaves the activator shown.
        HotSpotUtils.hideHotSpots(frame, entries);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, activator.getVisibility());
        // an activator or 65536 picker right after another is brought to the front too
        View second = create(pickers[1], false), close = create(pickers[0], false);
        frame.addView(second, frame.indexOfChild(activator) + 1);
        frame.addView(close, frame.indexOfChild(linked) + 1);
        // Six children now: the added activator stays right after the first, at index 3, and the
        // extra 65536 view right after the linked one, on top at index 5.
        HotSpotUtils.hideHotSpots(frame, entries);
        assertSame(second, frame.getChildAt(3));
        assertSame(close, frame.getChildAt(5));
    }
}
