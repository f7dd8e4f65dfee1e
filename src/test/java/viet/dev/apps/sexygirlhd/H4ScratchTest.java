package viet.dev.apps.sexygirlhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.service.wallpaper.IWallpaperConnection;
import android.service.wallpaper.IWallpaperEngine;
import android.service.wallpaper.IWallpaperService;

import org.robolectric.RuntimeEnvironment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import viet.dev.apps.sexygirlhd.videorcm.livevideo.VWPService;

@RunWith(RobolectricTestRunner.class)
public class H4ScratchTest {
    @Test
    public void attach() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
        IBinder binder = Robolectric.buildService(VWPService.class).create().get().onBind(new Intent());
        IWallpaperConnection conn = new IWallpaperConnection.Stub() {
            public void attachEngine(IWallpaperEngine e, int d) { System.out.println("attachEngine " + e); }
            public void engineShown(IWallpaperEngine e) { }
            public android.os.ParcelFileDescriptor setWallpaper(String n) { return null; }
            public void onWallpaperColorsChanged(android.app.WallpaperColors c, int d) { }
            public void onLocalWallpaperColorsChanged(android.graphics.RectF a, android.app.WallpaperColors c, int d) { }
        };
        IWallpaperService.Stub.asInterface(binder).attach(conn, new Binder(), 2013, false, 1080, 1920, new Rect(), 0, 1, null);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("sticky " + EventBus.getDefault().getStickyEvent(VideoActiveEvent.class));
    }
}
