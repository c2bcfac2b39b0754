/*
 * Calls PoetDatabase directly, without starting an activity, against the bundled data;
 * freshInstall clears the singleton before each test. These tests cover counting names, rollback
 * on a failing row, replacing courses by title, and writing a poem's user fields.
 */
package com.zalnovel.poetperfect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class DatabaseTest extends AppTest {
    PoetDatabase db;

    @Before
    public void open() {
        db = PoetDatabase.getInstance();
    }

    @Test
    public void insertNamesWithCountAddsNewNamesAndCountsKnownOnes() {
        // مرزا غالب appears once and ends with count 6, so it had 5. The new name appears twice
        // and is inserted once with count 2, so the table grows by one row to 5, and the existing
        // row keeps _id 1.
        db.insertNamesWithCount(new ArrayList<>(Arrays.asList("مرزا غالب", "نیا شاعر", "نیا شاعر")), "poet");
        assertEquals(6, db.queryInt("select count from poet where name='مرزا غالب'"));
        assertEquals(2, db.queryInt("select count from poet where name='نیا شاعر'"));
        assertEquals(5, db.queryInt("select count(*) from poet"));
        assertEquals(1, db.queryPoets("select _id, name from poet where name='مرزا غالب'").get(0).getId());
    }

    @Test
    public void failingRowRollsTheWholeTransactionBack() {
        try {
            // The first name is bound and written before the null fails, so a count of 0 below
            // shows the whole batch was undone.
            db.insertNamesWithCount(new ArrayList<>(Arrays.asList("نیا شاعر", null)), "poet");
            fail();
        } catch (IllegalArgumentException e) {
            // bindString rejects the null name
        }
        assertEquals(0, db.queryInt("select count(*) from poet where name='نیا شاعر'"));
    }

    @Test
    public void coursesReplaceByNameAndPoemPropertiesUpdateUserFields() {
        Course course = new Course();
        course.setTitle("غالب کا انتخاب");
        // The title matches the stored course with _id 1, so its values become "2,1" while the
        // table stays at 2 rows.
        course.setValues("2,1");
        course.setExtra("poems");
        db.insertCourses(new ArrayList<>(Arrays.asList(course)));
        assertEquals("2,1", db.queryCourses("select * from courses where _id=1").get(0).getValues());
        assertEquals(2, db.queryInt("select count(*) from courses"));

        Poem poem = db.queryPoem("select * from AllData where _id=2");
        poem.setBookmark("1");
        poem.setDesc("متن");
        // Only bookmark and desc are changed; the unset rating reads back as an empty string, and
        // the title is untouched.
        db.updatePoemProperties(new ArrayList<>(Arrays.asList(poem)));
        assertEquals("1", db.queryPoemList("select * from AllData where bookmark='1'").get(0).getBookmark());
        assertEquals("متن", db.getPoem(2).getDesc());
        assertEquals("", db.getPoem(2).getRating());
        assertEquals("ہستی کا فریب", db.queryItems("select title from AllData where _id=2").get(0).toString());
    }
}
