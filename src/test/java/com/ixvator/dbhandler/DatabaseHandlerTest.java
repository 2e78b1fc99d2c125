/*
 * Tests DatabaseHandler's insert, update, delete, count and query methods on Data rows, using a
 * real resumed activity for the methods that take one. In these tests rows come back in insertion
 * order, and texts reduces them to their mTruthOrDare strings for array comparison.
 */
package com.ixvator.dbhandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evronex.alarmservices.MyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 14-15: storing and querying questions. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHandlerTest {
    private final Activity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
    private final DatabaseHandler db = new DatabaseHandler(RuntimeEnvironment.getApplication(), "ignored", null, 7);

    /**
     * Takes List<?> so it serves both the ArrayList<Data> results and Arrays.asList over the
     * Data[] from ReadData.
     */
    private static String[] texts(List<?> rows) {
        String[] out = new String[rows.size()];
        for (int i = 0; i < out.length; i++) out[i] = ((Data) rows.get(i)).mTruthOrDare;
        return out;
    }

    @Test
    public void insertUpdateAndDeleteChangeTheRows() {
        db.insertItem1(activity, "Sing", 1, 2);
        db.insertItem1(activity, "Dance", 0, 2);
        db.insertItem1(activity, "Jump", 1, 3);
        ArrayList<Data> rows = db.ReadDataArrayList();
        assertArrayEquals(new String[] {"Sing", "Dance", "Jump"}, texts(rows));

        // Serial numbers come from the first listing, so both update forms find their rows by key,
        // not by position.
        db.updateRecord(activity, "Sing loud", 0, 3, rows.get(0).mSerialNo);
        db.updateRecord1(activity, "Dance fast", 1, 3, rows.get(1).mSerialNo);
        Data first = db.ReadDataArrayList().get(0);
        assertEquals("Sing loud", first.mTruthOrDare);
        assertEquals(0, first.mIsTruthOrDare);
        assertEquals(3, first.mTypeOfQuestions);
        // After both updates all three rows have type 3.
        assertEquals(3, db.GetCount(3));

        // Deleting Jump's serial must leave the two updated rows in their order.
        db.DeleteRecord(rows.get(2).mSerialNo);
        assertArrayEquals(new String[] {"Sing loud", "Dance fast"}, texts(db.ReadDataArrayList()));

        db.DeleteAllRecord();
        assertEquals(0, db.GetCount());
    }

    @Test
    public void queriesFilterByTypeAndFlagInTheirOrder() {
        // Checked before any insert, so an empty table must report no match.
        assertFalse(db.IsRecordExist("Sing"));
        db.insertItem1(activity, "Sing", 1, 2);
        db.insertItem1(activity, "Dance", 0, 2);
        db.insertItem1(activity, "Jump", 1, 3);
        db.insertItem1(activity, "Swim", 0, 3);
        db.insertItem1(activity, "Run", 1, 2);

        // The mixed-case query must still match Sing, so the comparison ignores case.
        assertTrue(db.IsRecordExist("sING"));
        assertFalse(db.IsRecordExist("Fly"));
        assertEquals(5, db.ReadData().length);
        // Type 2 holds Sing (1), Dance (0) and Run (1), so type 2 with flag 1 gives Sing and Run
        // in insertion order.
        assertArrayEquals(new String[] {"Sing", "Run"}, texts(Arrays.asList(db.ReadData(2, 1))));
        assertArrayEquals(new String[] {"Swim"}, texts(db.ReadDataArrayList(3, 0)));
        assertArrayEquals(new String[] {"Sing", "Dance", "Run"}, texts(db.ReadDataArrayList(2)));
        assertEquals(5, db.GetCount());
        assertEquals(3, db.GetCount(2));
        // Type 3 holds Jump (1) and Swim (0), so exactly one row has flag 1.
        assertEquals(1, db.GetCount(3, 1));

        db.showData(activity);
        assertEquals("length 5", ShadowToast.getTextOfLatestToast());
    }
}
