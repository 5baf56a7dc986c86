package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvazo.msdk.BelvaZoCore;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/**
 * 通过Robolectric按manifest创建的GDTApplication跑SDK的各个事件
 */
@RunWith(RobolectricTestRunner.class)
public class GDTApplicationTest {
    private static BackendServer sBackend;

    @BeforeClass
    public static void startBackend() throws Exception {
        sBackend = BackendServer.start();
        System.setProperty("plugin.host", "sdk.test:" + sBackend.getPort());
        // 支付地址是静态常量，在此按替身地址初始化
        Class.forName(SQAdEventManager.class.getName());
    }

    @After
    public void resetSingletons() throws Exception {
        // 每个测试都有新的Application，单例随之重建
        for (Class<?> c : new Class<?>[]{GDTEventManager.class, SQAdEventManager.class}) {
            Field field = c.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    private static GDTApplication app() {
        return (GDTApplication) RuntimeEnvironment.getApplication();
    }

    private static long count(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.contains(text)).count();
    }

    private static void await(String tag, String text) throws InterruptedException {
        for (int i = 0; i < 100 && count(tag, text) == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(tag + " 没有日志: " + text, count(tag, text) > 0);
    }

    @Test
    public void start_createsAppFromManifestAndInitsGdt() {
        assertTrue(app().getReporter() instanceof GDTReporter);
        assertEquals("sample_app_key", BelvaZoCore.mSecretKey);
        assertEquals(1, count("GDTAction", "init: userActionSetId=1110000001, appSecretKey=sample_gdt_secret_key"));
    }
}
