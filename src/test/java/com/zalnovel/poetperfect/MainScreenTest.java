/*
 * Tests the main screen: drawer navigation, topic counts, the about screen, and poet pictures
 * while offline, plus one direct check of the image library's rounded displayer. drawerPosition
 * finds an entry by title in MainActivity.drawerItems, which is filled once the activity starts,
 * and clickDrawer taps that row. Other test classes use clickDrawer to reach their screens.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;


public class MainScreenTest extends AppTest {
    static int drawerPosition(String title) {
        for (int i = 0; i < MainActivity.drawerItems.size(); i++)
            if (title.equals(MainActivity.drawerItems.get(i).getTitle())) return i;
        // Fails with the missing title rather than clicking a wrong row.
        throw new AssertionError(title);
    }

    static void clickDrawer(MainActivity activity, String title) {
        click(activity.findViewById(R.id.lstDrawer), drawerPosition(title));
    }

    @Test
    public void browsingTopicsCountsAndStoresEmptyCounts() {
        MainActivity activity = startApp();
        // an entry that ends in عشق, followed by another, is not عشق
        Poem poem = new Poem();
        poem.setId(25);
        poem.setTopic("دیار عشق,فطرت");
        MainActivity.db.insertPoems(new java.util.ArrayList<>(java.util.List.of(poem)));
        clickDrawer(activity, "Topics");
        ListView list = activity.findViewById(R.id.lstMain);
        assertSame("topic", MainActivity.currentTable);
        assertEquals(5, list.getAdapter().getCount());
        TextView count = row(list, 0).findViewById(R.id.txtCount);
        // عشق stands alone or first or last in a comma list in 8 rows; "عشق حقیقی" is another topic
        assertEquals("8", count.getText().toString());
        // The computed count is also written back to the topic table for row 1.
        assertEquals("8", MainActivity.db.queryScalarString("select count from topic where _id=1"));
    }

    @Test
    public void aboutScreenOpensWithItsText() {
        MainActivity activity = startApp();
        clickDrawer(activity, "About");
        about screen = next(activity, about.class);
        TextView text = screen.findViewById(R.id.txtAbout);
        assertTrue(text.getText().toString().contains("http://urduweb.org"));
        // Dividing the pixel size by scaledDensity gives sp, so the text is 18 sp within 0.01.
        assertEquals(18f, text.getTextSize() / screen.getResources().getDisplayMetrics().scaledDensity, 0.01);
    }

    @Test
    public void offlinePoetRowFallsBackToOfflineDrawable() {
        MainActivity activity = startApp();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A disconnected wifi network followed by the connectivity broadcast makes the app set
        // AppUtils.online to false.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(AppUtils.online);

        ListView list = activity.findViewById(R.id.lstMain);
        // میر تقی میر has no picture in the app: offline it shows the offline drawable
        ImageView img = row(list, 1).findViewById(R.id.imgIcon);
        // The library's key for a view is the URI followed by "_" and more, hence startsWith.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(img).startsWith("drawable://" + R.drawable.offline + "_"));
        // مرزا غالب has one
        ImageView local = row(list, 0).findViewById(R.id.imgIcon);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(local).startsWith("drawable://" + R.drawable.poet_ghalib + "_"));
    }

    @Test
    public void roundedDisplayerPutsRoundedDrawableInImageView() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Bitmap bitmap = Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888);
        // The arguments are the corner radius and the margin in pixels; display wraps the bitmap
        // in a RoundedDrawable.
        new RoundedBitmapDisplayer(10, 5).display(bitmap, new ImageViewAware(view), LoadedFrom.NETWORK);
        assertTrue(view.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
    }
}
