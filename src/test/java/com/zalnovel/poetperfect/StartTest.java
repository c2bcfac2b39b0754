/*
 * Starts the app on the copied database, prints every main-list row and drawer entry, saves a PNG
 * of the window, and then checks four poet rows with their counts and a drawer built from
 * MainActivity.drawerItems.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start, as the README runs it: the main list's rows and the drawer's entries are printed,
 * and the screen is written to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {
    @Test
    public void startShowsPoetsWithCountsFromCopiedDatabase() throws Exception {
        MainActivity activity = startApp();
        // The database must already be copied by the time startApp returns, so "recdata" exists
        // under PoetDatabase.dbPath before the list is read.
        assertTrue(new File(PoetDatabase.dbPath, "recdata").exists());
        ListView list = activity.findViewById(R.id.lstMain);
        System.out.println("Main list (" + MainActivity.currentTable + "):");
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItem item = (ListItem) list.getAdapter().getItem(i);
            row(list, i);
            System.out.println("  " + item.getName() + "  " + item.getCount());
        }
        System.out.println("Drawer:");
        // Sections print in brackets and the advertising entry as a marker. Other entries print
        // their count only when it is above 0.
        for (DrawerItem item : MainActivity.drawerItems)
            System.out.println(item.isSection() ? " [" + item.getTitle() + "]" : item.isAdvertising() ? "  (advertising)"
                    : "  " + item.getTitle() + (item.getCount() > 0 ? " " + item.getCount() : ""));

        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets the decor view draw real pixels into this ARGB bitmap.
        // FileOutputStream throws if the target folder is missing from the working directory.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // Quality 100 has no effect here, since PNG is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(4, list.getAdapter().getCount());
        assertEquals("مرزا غالب", ((ListItem) list.getAdapter().getItem(0)).getName());
        assertEquals("5", ((ListItem) list.getAdapter().getItem(0)).getCount());
        // counted from AllData, since the bundled row had none
        assertEquals("7", ((ListItem) list.getAdapter().getItem(3)).getCount());
        ListView drawer = activity.findViewById(R.id.lstDrawer);
        // The drawer adapter holds exactly the entries of the static drawerItems list, with
        // "Browse" first.
        assertEquals(MainActivity.drawerItems.size(), drawer.getAdapter().getCount());
        assertEquals("Browse", MainActivity.drawerItems.get(0).getTitle());
    }
}
