package com.samsung.multiscreen.msf20.frameTv;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.multiscreen.msf20.R;
import com.samsung.multiscreen.msf20.activities.MediaFolder;
import com.samsung.multiscreen.msf20.frameTv.ui.detailview.FrameTVSinglePhotoViewActivity;

import java.util.List;
import java.util.concurrent.Callable;

import standin.Host;
import standin.Phone;
import standin.tv.Record;

/**
 * For the art section's tests: the phone connects to the stand-in art TV from the app's start, and its art
 * section comes up.
 */
public final class ArtTv {

    public static final String IP = "127.0.0.4";

    private ArtTv() {
    }

    /**
     * Starts the phone, the stand-in TVs, the store's servers (the app checks the TV's country with them before the
     * section opens) and the app, and picks the art TV in the device list; returns the art section.
     */
    public static FrameTVActivity connect() throws Exception {
        FrameTVActivity art = ArtStoreTest.connect("Art TV");
        Phone.settle();
        return art;
    }

    /** Fills the phone's Holiday album with three small photos, then connects as {@link #connect()} does. */
    public static FrameTVActivity connectWithHolidayAlbum() throws Exception {
        MediaFolder media = new MediaFolder();
        media.png("DCIM/Holiday/beach.png", 400, 300);
        media.png("DCIM/Holiday/dunes.png", 360, 480);
        media.png("DCIM/Holiday/pier.png", 480, 360);
        Host.setUpMedia();
        return connect();
    }

    /** Runs the app until this screen is in front, and then until it is quiet. */
    public static void awaitScreen(String what, final Class<?> screen) {
        Phone.await(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isInstance(Phone.front());
            }
        });
        Phone.settle();
    }

    /** The last of the shown views whose id has this name (the one of the screen or step laid over the others). */
    public static View lastShown(String idName) {
        List<View> views = shownViews(idName);
        return views.get(views.size() - 1);
    }

    /** Taps the item at this position (-1: the first it shows) of the strip of the matte screen's step in front. */
    public static void pickMatteItem(int position) {
        ViewGroup strip = (ViewGroup) lastShown("frametv_matte_color_recycler");
        View item = position < 0 ? strip.getChildAt(0).findViewById(R.id.photo_detail_bottom)
                : strip.findViewWithTag(String.valueOf(position));
        item.performClick();
        Phone.settle();
    }

    /** How many views whose id has this name the screen in front shows. */
    public static int shown(String idName) {
        return shownViews(idName).size();
    }

    /** The views whose id has this name that the screen in front shows, in the order of its view tree. */
    public static List<View> shownViews(String idName) {
        return Phone.findAll(idName);
    }

    /** Waits until the art TV has received a request with this name whose record holds this text; returns it. */
    public static Record.Entry await(final String kind, final String holding) {
        final Record.Entry[] found = new Record.Entry[1];
        Phone.await(kind + " " + holding + " on the art TV", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Record.Entry entry : Record.of(IP)) {
                    if (entry.kind.equals(kind) && entry.what.contains(holding)) {
                        found[0] = entry;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Scrolls the my-collection tab down to this album's row and taps its first photo. */
    public static void openPhoneAlbumPhoto(String album) {
        row(album).findViewById(R.id.frametv_category_photo).performClick();
        Phone.await("the photo's detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Phone.front() instanceof FrameTVSinglePhotoViewActivity;
            }
        });
        Phone.settle();
    }

    /** Scrolls the tab in front to the row with this title and taps its "see all". */
    public static void seeAll(String category) {
        row(category).findViewById(R.id.frametv_see_all).performClick();
        Phone.settle();
    }

    /**
     * Swipes the list of the tab in front (the pager's current page) down, then up, until a row has this title;
     * returns the row, or null.
     */
    static View row(String title) {
        View list = null;
        for (View shown : shownViews("rv_content_body")) {
            View page = shown;
            while (!(page.getParent() instanceof ViewPager)) {
                page = (View) page.getParent();
            }
            ViewPager pager = (ViewPager) page.getParent();
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                list = shown;
            }
        }
        float x = list.getWidth() / 2f;
        for (int swipe = 0; swipe < 10 && Phone.find(title) == null; swipe++) {
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i <= 10; i++) {
                float y = 0.9f - 0.08f * (swipe < 5 ? i : 10 - i);
                MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(),
                        i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE,
                        x, list.getHeight() * y, 0);
                list.dispatchTouchEvent(event);
                event.recycle();
                Phone.run(16);
            }
            Phone.settle();
        }
        View row = Phone.find(title);
        while (row != null && row.findViewById(R.id.frametv_recycler_viewHorizontal) == null) {
            row = (View) row.getParent();
        }
        return row;
    }
}
