/*
 * Checks what the application's start leaves behind, without building any activity. AppStore
 * should hold 13 lessons in file order with their chapter names, and both notification channels
 * should exist.
 */
package com.obrivio.math.soroban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.backend.AppStore;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
    @Test
    public void startLoadsLessonsInFileOrderAndChannels() {
        AppStore store = AppStore.INSTANCE;
        assertEquals(13, store.lessons.size());
        // Lesson 5's full title begins with its chapter's name, and groupOfLesson maps the same
        // index to that chapter.
        assertEquals("Chương 2: Bạn nhỏ Công thức bạn nhỏ", store.lessons.get(5).fullTitle);
        assertEquals("Chương 2: Bạn nhỏ", store.groupOfLesson(5).name);
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("thong_bao_tuan"));
        assertNotNull(notifications.getNotificationChannel("thong_bao_ngay"));
    }
}
