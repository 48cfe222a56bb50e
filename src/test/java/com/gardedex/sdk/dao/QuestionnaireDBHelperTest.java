/*
 * Walks QuestionnaireDBHelper through insert, read, update and delete on two rows, checking that
 * every QuestionClientData field survives the round trip. row gives each field a non-default
 * value, so a column that is swapped or left unread fails an assert.
 */
package com.gardedex.sdk.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireDBHelperTest {
    private static QuestionClientData row(String id) {
        QuestionClientData data = new QuestionClientData();
        data.setQuestionnaireId(id);
        data.setType(2);
        data.setTitle("title " + id);
        data.setUrl("https://example.com/" + id);
        data.setMaxScore(7);
        data.setMaxDesc("Yes");
        data.setMinDesc("No");
        data.setSuccessTip("Thanks");
        data.setFailTip("Sorry");
        data.setMaxShow(5);
        data.setShowCount(1);
        data.setShowTimestamp(1765000000000L);
        return data;
    }

    @Test
    public void rowsRoundTripUpdateAndDelete() throws Exception {
        Field singleton = QuestionnaireDBHelper.class.getDeclaredField("sSingleton");
        singleton.setAccessible(true);
        // Clears the singleton so that getInstance opens a fresh helper instead of one left by
        // another test.
        singleton.set(null, null);
        QuestionnaireDBHelper db = QuestionnaireDBHelper.getInstance(RuntimeEnvironment.getApplication());

        QuestionClientData a = row("a");
        db.insertQuestionnaireData(Arrays.asList(a, row("b")));
        // Ids come back in the order they were inserted.
        assertEquals(Arrays.asList("a", "b"), db.getAllQuestionnaireIds());
        QuestionClientData read = db.getQuestionnaireData("a");
        assertEquals(2, read.getType());
        assertEquals("title a", read.getTitle());
        assertEquals("https://example.com/a", read.getUrl());
        assertEquals(7, read.getMaxScore());
        assertEquals("Yes", read.getMaxDesc());
        assertEquals("No", read.getMinDesc());
        assertEquals("Thanks", read.getSuccessTip());
        assertEquals("Sorry", read.getFailTip());
        assertEquals(5, read.getMaxShow());
        assertEquals(1, read.getShowCount());
        assertEquals(1765000000000L, read.getShowTimestamp());

        a.setTitle("new title");
        // Passing the same object with a new title rewrites the stored row for id "a".
        db.updateQuestionnaireData(Arrays.asList(a));
        db.updateShowCount("a", 3);
        // The count and the timestamp each have their own single-column update.
        db.updateShowTimestamp("a", 1766000000000L);
        read = db.getQuestionnaireData("a");
        assertEquals("new title", read.getTitle());
        assertEquals(3, read.getShowCount());
        assertEquals(1766000000000L, read.getShowTimestamp());

        db.deleteQuestionnaireData("a");
        assertEquals(Arrays.asList("b"), db.getAllQuestionnaireIds());
        // A deleted id reads back as an empty object, not null, so its title is null.
        assertNull(db.getQuestionnaireData("a").getTitle());
    }
}
