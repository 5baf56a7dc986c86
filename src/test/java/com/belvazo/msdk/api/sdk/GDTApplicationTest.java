/*
 * Boots the manifest's GDTApplication under Robolectric against a local HTTPS BackendServer, then
 * checks what each reporter event logs and sends. After each test the two manager singletons are
 * cleared by reflection, so the next fresh application builds new ones. Checks read Robolectric's
 * captured logs and the last query the server recorded for each path. await polls the logs because
 * HttpUtil calls back from its own worker thread.
 */
package com.belvazo.msdk.api.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.belvazo.msdk.BelvaZoCore;
import com.belvazo.msdk.api.PurchaseReportBean;
import com.belvazo.msdk.api.RegisterReportBean;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import backend.BackendServer;

/**
 * 通过Robolectric按manifest创建的GDTApplication跑SDK的各个事件
 */
@RunWith(RobolectricTestRunner.class)
// Conscrypt 的 EC 参数不支持 JDK TLS 的二进制曲线，HTTPS 用 JDK 自带的实现
@ConscryptMode(ConscryptMode.Mode.OFF)
public class GDTApplicationTest {
    /**
     * start returns the same server on every call, so recorded queries and known users carry over
     * from one test to the next.
     */
    private static BackendServer sBackend;

    @BeforeClass
    public static void startBackend() throws Exception {
        sBackend = BackendServer.start();
        // getHost returns this, so requests go to hosts such as atj-api.sdk.test:<port>, where the
        // port is the one the server bound.
        System.setProperty("plugin.host", "sdk.test:" + sBackend.getPort());
        // 支付地址是静态常量，在此按替身地址初始化
        Class.forName(SQAdEventManager.class.getName());
    }

    @After
    public void resetSingletons() throws Exception {
        // 每个测试都有新的Application，单例随之重建
        for (Class<?> c : new Class<?>[]{GDTEventManager.class, SQAdEventManager.class}) {
            // Both classes must declare a static sInstance, or getDeclaredField throws and every
            // test fails in teardown.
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
        // Polls up to 100 times at 100 ms, about 10 seconds, before failing with the tag and text.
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

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Signum 1 reads the digest as unsigned and %032x restores leading zeros, which gives the
        // same 32 lowercase characters as DecodeUtils.Md5.
        return String.format("%032x", new BigInteger(1, digest));
    }

    @Test
    public void afterPermission_reportsActiveLogStartAppAndOaid() throws Exception {
        GDTApplication app = app();
        // The device id is expected back as imei. ANDROID_ID is expected as both dev and oaid,
        // since the IdsHelper stub copies it.
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        app.getReporter().afterPermission(app);

        // Checked without waiting, so START_APP must be logged before afterPermission returns.
        assertEquals(1, count("GDTAction", "logAction: START_APP"));
        await("GDTEventManager", "37广点通激活响应");
        Map<String, String> active = sBackend.getLastQuery("/gdt/activeCallback");
        assertEquals("860000000000001", active.get("imei"));
        // 27 is the third segment of the configured refer, sy_1001_27_a.
        assertEquals("27", active.get("cid"));
        // Rebuilt with the time the server received, so the local clock does not affect the
        // comparison.
        assertEquals(md5("cid=27dev=a1b2c3gid=1001imei=860000000000001pid=1refer=sy_1001_27_atime="
                + active.get("time") + "sample_app_key"), active.get("sign"));

        await("BelvaZoCore", "上传设备标识响应");
        Map<String, String> mdev = sBackend.getLastQuery("/sdk/mdev");
        assertEquals("{\"oaid\":\"a1b2c3\"}", mdev.get("mdev"));
        assertEquals(md5("dev=a1b2c3gid=1001mdev={\"oaid\":\"a1b2c3\"}pid=1time=" + mdev.get("time") + "sample_app_key"),
                mdev.get("sign"));
    }

    @Test
    public void afterPermission_backendDown_logsFailure() throws Exception {
        // getDeviceId now throws SecurityException, which SDKDataUtils.getIMEI turns into an empty
        // imei.
        shadowOf(app().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        // No BackendServer listens behind down.test, so both requests are expected to end in
        // onRequestError.
        System.setProperty("plugin.host", "down.test");
        try {
            app().getReporter().afterPermission(app());
            await("GDTEventManager", "请求失败");
            await("BelvaZoCore", "上传设备标识失败");
        } finally {
            System.setProperty("plugin.host", "sdk.test:" + sBackend.getPort());
        }
    }

    @Test
    public void eventRegister_reportsNewUserOnce() throws Exception {
        // commit writes synchronously, so the uid is stored before eventRegister runs.
        app().getSharedPreferences("sq_prefs", Context.MODE_PRIVATE).edit().putString("userid", "u1001").commit();
        app().getReporter().eventRegister(new RegisterReportBean());
        await("GDTAction", "logAction: REGISTER");
        assertEquals("u1001", sBackend.getLastQuery("/gdt/rlogsCallbackCheck").get("uid"));

        // The same gid and uid are registered again. The server now answers is_callback 0, which
        // is logged as 老用户 with no second REGISTER action.
        app().getReporter().eventRegister(new RegisterReportBean());
        await("GDTEventManager", "老用户");
        assertEquals(1, count("GDTAction", "logAction: REGISTER"));
    }

    @Test
    public void eventPurchase_reportsSuccessOnly() throws Exception {
        // 失败的支付不发请求；若发了，其回调会先于后面成功的支付
        app().getReporter().eventPurchase(new PurchaseReportBean(false, 3f, "order-failed"));
        app().getReporter().eventPurchase(new PurchaseReportBean(true, 6f, "order-1"));
        await("GDTAction", "logAction: PURCHASE {\"value\":600}");
        // The key includes the trailing slash, matching the path exactly as the server recorded
        // it.
        Map<String, String> query = sBackend.getLastQuery("/gdt/getCbkLimitState/");
        assertEquals("6", query.get("amount"));
        assertEquals("order-1", query.get("moid"));
        // A single PURCHASE log shows that the failed purchase was not reported.
        assertEquals(1, count("GDTAction", "PURCHASE"));
    }
}
