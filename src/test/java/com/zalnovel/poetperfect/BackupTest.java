/*
 * Tests backup and restore through the backup screen, plus the carry-over of user data when a
 * newer bundled database replaces an older one. The first test backs up to a temp folder, wipes
 * the user fields and collections, then restores and checks that every value came back. pick
 * drives the file picker by calling its private selection listener directly. It then waits for the
 * toast that reports the outcome and returns its text. value reads a single result as a string
 * through MainActivity.db, the database the screen works on.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.preference.PreferenceManager;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.view.FilePickerDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

public class BackupTest extends AppTest {
    backup screen;

    backup openBackup() {
        // The grant is made before startApp, so it is in place when the backup screen opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = startApp();
        MainScreenTest.clickDrawer(activity, "Backup");
        return screen = next(activity, backup.class);
    }

    /** Presses the button, then picks the path in the file picker. */
    String pick(int button, String path) throws Exception {
        // Clears the previous toast, so the wait below ends only on the toast from this operation.
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        FilePickerDialog picker = (FilePickerDialog) ShadowDialog.getLatestDialog();
        // The picker keeps its selection listener in a private field named callbacks; invoking it
        // with one path has the same effect as a user confirming that path.
        Field callbacks = FilePickerDialog.class.getDeclaredField("callbacks");
        callbacks.setAccessible(true);
        ((DialogSelectionListener) callbacks.get(picker)).onSelectedFilePaths(new String[]{path});
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String value(String sql) {
        return MainActivity.db.queryScalarString(sql);
    }

    @Test
    public void backupThenRestoreMergesUserFieldsAndCollections() throws Exception {
        openBackup();
        PoetDatabase db = MainActivity.db;
        // User data to back up: a bookmark on 5, saved text on 3, a rating on 7, one collection
        // holding 3 and 5, and one empty collection.
        db.execute("update AllData set bookmark='1' where _id=5");
        db.execute("update AllData set local='1', desc='اپنا متن' where _id=3");
        db.execute("update AllData set rating='4.0' where _id=7");
        db.insertCollection("غزلیں");
        db.execute("update collections set poems='3,5', count='2' where name='غزلیں'");
        db.insertCollection("خالی"); // no poems yet
        File folder = Files.createTempDirectory("backup").toFile();
        // The toast text joins "Backup file saved at" and the folder path with no space between
        // them.
        assertTrue(pick(R.id.btnBackup, folder.getPath()).startsWith("Backup file saved at" + folder.getPath()));
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".poetperfect"));

        // Wipes the user fields and collections, then adds a same-named collection holding 9, so
        // the restore has to replace its poems rather than add a second row.
        db.execute("update AllData set bookmark=NULL, local=NULL, desc=NULL, rating=NULL");
        db.execute("delete from collections");
        db.insertCollection("غزلیں");
        db.execute("update collections set poems='9', count='1' where name='غزلیں'");
        assertEquals("Restore Completed", pick(R.id.btnRestore, files[0].getPath()));
        // The restore brings back each field, sets the saved and bookmarks counters to 1 each, and
        // leaves exactly 2 collections. The empty one returns with an empty poems string, and the
        // drawer is cleared so it rebuilds with the new counts.
        assertEquals("1", value("select bookmark from AllData where _id=5"));
        assertEquals("اپنا متن", value("select desc from AllData where _id=3"));
        assertEquals("4.0", value("select rating from AllData where _id=7"));
        assertEquals("1", value("select value from info where name='saved'"));
        assertEquals("1", value("select value from info where name='bookmarks'"));
        assertEquals("2", value("select count(*) from collections"));
        assertEquals("3,5", value("select poems from collections where name='غزلیں'"));
        assertEquals("", value("select poems from collections where name='خالی'"));
        assertTrue(MainActivity.drawerItems.isEmpty());
    }

    @Test
    public void fileThatIsNotABackupChangesNothing() throws Exception {
        openBackup();
        File file = File.createTempFile("notes", ".poetperfect");
        Files.write(file.toPath(), "not a database".getBytes());
        // A file with the backup extension but text content is refused with a generic error, and
        // the checks below show that the collections and the saved counter are unchanged.
        assertEquals("Error occurred.", pick(R.id.btnRestore, file.getPath()));
        assertEquals("0", value("select count(*) from collections"));
        assertEquals("0", value("select value from info where name='saved'"));
    }

    @Test
    public void newerBundledDatabaseCarriesUserDataOver() throws Exception {
        // The first start creates the current database; user data is then written to it, along
        // with a changed title on row 1.
        startApp();
        PoetDatabase db = MainActivity.db;
        db.execute("update AllData set bookmark='1' where _id=5");
        db.execute("update AllData set local='1', desc='اپنا متن' where _id=3");
        db.insertCollection("غزلیں");
        db.execute("update collections set poems='3,5', count='2'");
        db.execute("update AllData set title='پرانا عنوان' where _id=1");
        // an install from before this database shipped, started anew
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("databaseVersion", 0).commit();
        setStatic(PoetDatabase.class, "instance", null);
        startApp();

        // No file named "old" is left in the folder; row 1 has the bundled title again, while the
        // bookmark, saved text, collection and bookmark counter carried over.
        assertFalse(new File(PoetDatabase.dbPath, "old").exists());
        assertEquals("دل ناداں", value("select title from AllData where _id=1")); // the new copy
        assertEquals("1", value("select bookmark from AllData where _id=5"));
        assertEquals("اپنا متن", value("select desc from AllData where _id=3"));
        assertEquals("3,5", value("select poems from collections where name='غزلیں'"));
        assertEquals("1", value("select value from info where name='bookmarks'"));
    }
}
