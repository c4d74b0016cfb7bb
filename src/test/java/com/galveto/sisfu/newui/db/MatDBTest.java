/*
 * Checks MatDB's user row under Robolectric: a fresh database has no user, and a row inserted into
 * the user table with id, nick name, gender and token comes back from getUser() with each value in
 * the matching DBModel.User field.
 */
package com.galveto.sisfu.newui.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MatDBTest {

    @Test
    public void signedInUserRowIsReadBackAsTheSplashReadsIt() {
        MatDB db = MatDB.getInstance(RuntimeEnvironment.getApplication());
        // An empty user table gives null rather than an empty user.
        assertNull(db.getUser());

        // The row that sign-in writes (NAlreadyMemberActivity, NVerifyActivity...).
        ContentValues cv = new ContentValues();
        cv.put(MatDBTables.FieldUser.user_id.toString(), "42");
        cv.put(MatDBTables.FieldUser.nick_name.toString(), "deniz");
        cv.put(MatDBTables.FieldUser.gender.toString(), 1);
        cv.put(MatDBTables.FieldUser.token.toString(), "tok-abc");
        db.insertTable(MatDBTables.TAG_TABLE_USER, cv);

        DBModel.User user = db.getUser();
        assertEquals("42", user.id);
        assertEquals("deniz", user.nickName);
        assertEquals(1, user.gender);
        assertEquals("tok-abc", user.token);
    }
}
