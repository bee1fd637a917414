package com.baidu.roocontroller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.event.ProjectionEvent;
import com.baidu.roocontroller.ipc.MessengerServer;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.roocontroller.stickybutton.StickyButtonView;
import com.baidu.roocontroller.utils.HistoryUtil;
import com.baidu.roocontroller.videoplayer.VideoPlayerHelper;
import com.baidu.roocore.rootv.RooTVHelper;

import java.io.File;
import java.io.FileOutputStream;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.TvServer;

@RunWith(RobolectricTestRunner.class)
public class CastTest {

    /** The media types a device knows by file extension; an idle EventBus poster. */
    @Before
    public void setUp() throws Exception {
        StartTest.idleMainThreadPoster();
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        Shadows.shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
    }

    @After
    public void tearDown() {
        ConnectActivityTest.stopAll();
        StartTest.serverDown();
    }

    /** Home with the catalogue, connected to a stand-in TV of this model. */
    static Activity connected(String model) throws Exception {
        StartTest.serverUp();
        TvServer.start(model);
        Activity main = ConnectActivityTest.home();
        ConnectActivityTest.connect(main);
        ConnectActivityTest.await("the TV helper", 8, new Callable<Boolean>() {
            public Boolean call() {
                return RooTVHelper.instance.isAlive();
            }
        });
        return main;
    }

    /** Opens a video's detail page as the grids do and waits for its play button. */
    static Activity detail(Activity from, String id) throws Exception {
        VideoDetailActivity.startActivity(from, id, PageOpenPath.Recommend);
        final Activity detail = ConnectActivityTest.open(from);
        ConnectActivityTest.await("the detail", 10, new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.view_play).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    /**
     * Opens a web page activity (its own process in the app: destroying it exits) with the IPC
     * service bound as the system would, and lets the page learn the connection state.
     */
    static <T extends Activity> T web(Class<T> type, Intent intent) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessengerServer.class),
                Robolectric.buildService(MessengerServer.class).create().get().onBind(intent));
        final T page = Robolectric.buildActivity(type, intent).setup().get();
        // The binding and the connection state arrive on the main looper.
        StartTest.idle(300);
        return page;
    }

    /** Waits until one thing the TV received holds every part. */
    static void awaitTv(String... parts) {
        for (int i = 0; i < 100 && !has(parts); i++) {
            StartTest.idle(100);
        }
        assertTrue("the TV did not get " + java.util.Arrays.toString(parts), has(parts));
    }

    static boolean has(String... parts) {
        for (String line : TvServer.received) {
            boolean all = true;
            for (String part : parts) {
                all &= line.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** Lets the page's WebView finish loading (Robolectric's loads nothing) and returns what the app then loaded. */
    static String injected(Activity page) throws Exception {
        final WebView view = (WebView) ((ViewGroup) page.findViewById(R.id.web_container)).getChildAt(0);
        final String url = Shadows.shadowOf(view).getLastLoadedUrl();
        ConnectActivityTest.await("the page's script", 5, new Callable<Boolean>() {
            public Boolean call() {
                Shadows.shadowOf(view).getWebViewClient().onPageFinished(view, url);
                return !Shadows.shadowOf(view).getLastLoadedUrl().equals("javascript:");
            }
        });
        return Shadows.shadowOf(view).getLastLoadedUrl();
    }

    /** Whether the drive's playlist is still live (no end tag yet). */
    static volatile boolean live;

    /** The drive's streaming host: answers every request with the playlist, noting the cookie sent. */
    static HttpServer playlistServer(final List<String> cookies) throws IOException {
        HttpServer drive = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        drive.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                cookies.add(ex.getRequestHeaders().getFirst("Cookie"));
                byte[] body = ("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nseg0.ts\n" + (live ? "" : "#EXT-X-ENDLIST\n")).getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        drive.start();
        return drive;
    }

    static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
    }

    /** Waits until the activity starts one of the type, and returns its intent. */
    static Intent started(final Activity from, final Class<? extends Activity> type) throws Exception {
        final Intent[] next = new Intent[1];
        ConnectActivityTest.await(type.getSimpleName(), 5, new Callable<Boolean>() {
            public Boolean call() {
                Intent i = Shadows.shadowOf(from).getNextStartedActivity();
                if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                }
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Lays a list out on a phone-sized screen and taps a view in one of its rows. */
    static void tapRow(RecyclerView list, int row, int viewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(row).findViewById(viewId).performClick();
    }

    /** The device's media store, holding what the test put on the storage. */
    public static class Media extends ContentProvider {
        static final Map<Uri, Cursor> rows = new HashMap<Uri, Cursor>();

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return rows.get(uri);
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    static File file(String path) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write(new byte[]{1, 2, 3});
        out.close();
        return f;
    }

    // "watch on TV" with the web source opens the episode's page; the video the page finds
    // goes through the IPC to the app, and the TV is sent it with its description, then Play.
    @Test
    public void webSourceCastsThePagesVideo() throws Exception {
        Activity main = connected("Media Renderer");
        Activity detail = detail(main, "1006");
        detail.findViewById(R.id.view_play).performClick();
        Intent page = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://v.example/tv/1006/1.html", page.getStringExtra("EXTRA_URL"));
        assertTrue(HistoryUtil.INSTANCE.getHistories().toString(), HistoryUtil.INSTANCE.getHistories().toString().contains("1006"));

        WebActivity web = web(WebActivity.class, page);
        web.startProjection("https://v.example/media/1006-1.mp4", "长河明月 第1集");
        awaitTv("soap SetAVTransportURI", "http://v.example/media/1006-1.mp4", "videoid");
        awaitTv("soap Play");
        assertEquals(ProjectionAniActivity.class.getName(),
                Shadows.shadowOf(web).getNextStartedActivity().getComponent().getClassName());
    }

    // With a third-party source the TV helper gets the cooperation message on UDP 51541 and
    // the player's state follows: started opens the remote, a failure shows its dialog; a source
    // whose app the TV lacks asks to install it, and confirming sends the message.
    @Test
    public void thirdPartySourcesFollowThePlayersState() throws Exception {
        Activity main = connected("Media Renderer");
        ConnectActivityTest.await("the TV's apps", 8, new Callable<Boolean>() {
            public Boolean call() {
                return VideoPlayerHelper.instance.getInstallAppList().contains("蜜蜂");
            }
        });
        final AppCompatActivity detail = (AppCompatActivity) detail(main, "1003");
        detail.findViewById(R.id.view_play).performClick();
        awaitTv("udp {\"id\":2,\"msg\":{\"msg\":\"playCooperationVideo\",\"info\":{\"partner\":\"bee\",\"videoid\":\"bee-1003\",\"videodramaid\":\"1\"}}}");
        started(detail, TelecontrollerActivity.class);

        TvServer.coopState = 3;
        StartTest.idle(1600);
        detail.findViewById(R.id.view_play).performClick();
        ConnectActivityTest.await("the failure dialog", 5, new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = detail.getSupportFragmentManager().findFragmentByTag("installThirdFailTagbee");
                return f != null && f.getView() != null && StartTest.shows(f.getView(), "“bee”打开失败，请先在电视上打开“bee”后，重新尝试投屏播放");
            }
        });

        final AppCompatActivity vst = (AppCompatActivity) detail(main, "1004");
        Spinner sources = (Spinner) vst.findViewById(R.id.spinner);
        sources.setSelection(1);
        StartTest.idle(200);
        TvServer.received.clear();
        vst.findViewById(R.id.view_play).performClick();
        ConnectActivityTest.await("the install dialog", 5, new Callable<Boolean>() {
            public Boolean call() {
                Fragment f = vst.getSupportFragmentManager().findFragmentByTag("installThirdTag");
                return f != null && f.getView() != null && StartTest.shows(f.getView(), "观看该视频需要在电视上安装“CIBN微视听”");
            }
        });
        assertTrue(TvServer.received.toString(), !TvServer.received.toString().contains("playCooperationVideo"));
        vst.getSupportFragmentManager().findFragmentByTag("installThirdTag").getView().findViewById(R.id.sure_button).performClick();
        awaitTv("\"partner\":\"vst\",\"videouuid\":\"vst-1004\"");
    }

    // The phone's photos are listed by folder; the tapped one reaches the TV from the phone's
    // server on 51535, and "play" moves on to the next by itself; a video cast opens the remote.
    @Test
    public void phoneMediaIsCastFromThePhonesServer() throws Exception {
        Activity main = connected("Media Renderer");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File first = file("DCIM/Camera/first.jpg");
        File second = file("DCIM/Camera/second.jpg");
        File clip = file("Movies/clip.mp4");
        MatrixCursor photos = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN});
        photos.addRow(new Object[]{1, 7, "Camera", first.getAbsolutePath(), 2000L});
        photos.addRow(new Object[]{2, 7, "Camera", second.getAbsolutePath(), 1000L});
        Media.rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photos);
        MatrixCursor videos = new MatrixCursor(new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.DURATION});
        videos.addRow(new Object[]{3, clip.getAbsolutePath(), 3000L, "61000"});
        Media.rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos);
        Robolectric.buildContentProvider(Media.class).create("media");

        main.startActivity(new Intent(main, LocalEntranceActivity.class));
        Activity entrance = ConnectActivityTest.open(main);
        entrance.findViewById(R.id.photo).performClick();
        Activity local = ConnectActivityTest.open(entrance);
        tapRow((RecyclerView) local.findViewById(R.id.local_list), 0, R.id.item_img);
        tapRow((RecyclerView) local.findViewById(R.id.photo_list), 0, R.id.item_img);
        awaitTv("soap SetAVTransportURI", "http://127.0.0.1:51535" + first.getAbsolutePath());
        local.findViewById(R.id.play_photo_layout).performClick();
        awaitTv("soap SetAVTransportURI", "http://127.0.0.1:51535" + second.getAbsolutePath());
        assertEquals("2/2", ((TextView) local.findViewById(R.id.local_title)).getText().toString());

        entrance.findViewById(R.id.video).performClick();
        final Activity videoList = ConnectActivityTest.open(entrance);
        tapRow((RecyclerView) videoList.findViewById(R.id.local_list), 0, R.id.item_video_img);
        awaitTv("soap SetAVTransportURI", "http://127.0.0.1:51535" + clip.getAbsolutePath());
        StartTest.idle(2100);
        assertEquals(TelecontrollerActivity.class.getName(),
                Shadows.shadowOf(videoList).getNextStartedActivity().getComponent().getClassName());
    }

    // A netdisk video found by the cloud-drive page is fetched with the page's cookie; smooth
    // mode casts the playlist from the phone's server with both qualities in the description, and
    // the main process keeps a live playlist in that file; the remote switches to HD, and HD mode
    // casts the netdisk stream itself.
    @Test
    public void cloudDriveVideoCastsSmoothAndHd() throws Exception {
        Activity main = connected("Media Renderer");
        final List<String> cookies = new CopyOnWriteArrayList<String>();
        HttpServer drive = playlistServer(cookies);
        try {
            WebActivity.startActivity(main, "https://pan.baidu.com/wap/home", false, true);
            WebActivity web = web(WebActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
            String stream = "http://127.0.0.1:" + drive.getAddress().getPort() + "/api/streaming?path=%2Fclip.mp4&type=M3U8_AUTO_480";
            String file = "https://pan.baidu.com/play/video#/video?path=%2Fclip.mp4";
            String headers = "{\"Referer\":\"https://pan.baidu.com/wap/home\",\"Cookie\":\"BDUSS=standin\"}";
            live = true;
            web.startBaiduYunProjection(stream, file, "clip.mp4", headers);
            final File played = new File(web.getFilesDir(), "play.m3u8");
            awaitTv("soap SetAVTransportURI", "<CurrentURI>http://127.0.0.1:51535" + played.getAbsolutePath() + "</CurrentURI>", "\"quality\":\"流畅\"", "{\"desc\":\"高清\",\"url\":\"https:\\/\\/pan.baidu.com");
            // The main process, another pid on a phone, refreshes the live playlist until it ends.
            ShadowProcess.setPid(android.os.Process.myPid() + 1);
            live = false;
            ConnectActivityTest.await("the ended playlist in the TV's file", 5, new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    return new String(Files.readAllBytes(played.toPath()), "UTF-8").contains("#EXT-X-ENDLIST");
                }
            });
            assertEquals("[BDUSS=standin]", new HashSet<String>(cookies).toString());
            String hd = "<CurrentURI>http://pan.baidu.com/play/video#/video?path=%2Fclip.mp4&amp;user=1&amp;origin=player";

            // The remote offers both qualities from the description; choosing HD casts the stream.
            ActivityController<TelecontrollerActivity> c = Robolectric.buildActivity(TelecontrollerActivity.class,
                    started(web, TelecontrollerActivity.class)).setup();
            ConnectActivityTest.opened.put(c.get(), c);
            final Activity remote = c.get();
            final Spinner quality = (Spinner) remote.findViewById(R.id.spinner_distinct);
            ConnectActivityTest.await("the qualities", 8, new Callable<Boolean>() {
                public Boolean call() {
                    return quality.getVisibility() == View.VISIBLE && quality.getAdapter() != null && quality.getAdapter().getCount() == 2;
                }
            });
            assertEquals("高清", quality.getAdapter().getItem(1));
            TvServer.received.clear();
            quality.setSelection(1);
            awaitTv("soap SetAVTransportURI", hd);

            TvServer.received.clear();
            StartTest.idle(3100);
            web.startHDProjection(stream, file, "clip.mp4", headers);
            awaitTv("soap SetAVTransportURI", hd);
        } finally {
            live = false;
            drive.stop(0);
        }
    }

    // An image the cloud-drive page finds under the bare title "百度网盘" reaches the TV.
    @Test
    public void cloudDriveImageWithABareTitleReachesTheTv() throws Exception {
        Activity main = connected("Media Renderer");
        WebActivity.startActivity(main, "https://pan.baidu.com/wap/home", false, true);
        WebActivity web = web(WebActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        web.startProjection("http://pan.example/thumb/tea.jpg", "百度网盘");
        awaitTv("soap SetAVTransportURI", "<CurrentURI>http://pan.example/thumb/tea.jpg</CurrentURI>");
    }

    // Once the TV reports that the cast plays, the cast screen hands over to the remote.
    @Test
    public void castScreenOpensTheRemoteOnSuccess() throws Exception {
        EventBus.getDefault().postSticky(new ProjectionEvent("success"));
        Activity cast = Robolectric.buildActivity(ProjectionAniActivity.class,
                new Intent().putExtra(ProjectionAniActivity.PROJECT_IMG, "file:///tea.jpg")
                        .putExtra(ProjectionAniActivity.IS_KEYCONTROLLER, true)).setup().get();
        started(cast, TelecontrollerActivity.class);
    }

    // A site's page gets the served script that finds its video; a "vip" one cannot play;
    // unconnected, the app asks for a TV; once a TV is connected the page learns it over the IPC,
    // and the video reaches the TV and the remote opens.
    @Test
    public void webPageVideoIsCastOnceConnected() throws Exception {
        StartTest.serverUp();
        TvServer.start("Media Renderer");
        Activity main = ConnectActivityTest.home();
        WebActivity.startActivity(main, "http://m.iqiyi.com", false, false);
        final WebActivity web = web(WebActivity.class, Shadows.shadowOf(main).getNextStartedActivity());
        assertTrue(injected(web).contains("android.startProjection("));
        web.startProjection("vip", "会员片");
        StartTest.idle(100);
        assertEquals("该资源暂不支持播放", toast());

        web.startProjection("https://v.example/clip.mp4", "片花");
        started(web, ConnectActivity.class);
        assertEquals(web.getString(R.string.text_toast_unconn_video), toast());

        ConnectActivityTest.connect(main);
        ConnectActivityTest.await("the page to learn the connection", 5, new Callable<Boolean>() {
            public Boolean call() throws Exception {
                java.lang.reflect.Field connected = WebActivity.class.getDeclaredField("isConnected");
                connected.setAccessible(true);
                return connected.getBoolean(web);
            }
        });
        web.startProjection("https://v.example/clip.mp4", "片花");
        awaitTv("soap SetAVTransportURI", "<CurrentURI>http://v.example/clip.mp4</CurrentURI>");
        awaitTv("soap Play");
        started(web, TelecontrollerActivity.class);
        // One tap on the page's remote button opens the remote once.
        TelecontrollerActivityTest.touch(TelecontrollerActivityTest.find(web.getWindow().getDecorView(), StickyButtonView.class), 5, 5);
        started(web, TelecontrollerActivity.class);
        assertNull(Shadows.shadowOf(web).getNextStartedActivity());
    }

    // "watch on TV" with the cloud-drive source opens the drive page on the shared link, which
    // gets the served drive script; the video the page plays is fetched with its cookie and reaches
    // the TV, then the remote opens.
    @Test
    public void cloudDriveSourceCastsTheSharedVideo() throws Exception {
        Activity main = connected("Media Renderer");
        Activity detail = detail(main, "2001");
        detail.findViewById(R.id.view_play).performClick();
        Intent page = started(detail, BDYunWebActivity.class);
        assertEquals("https://pan.example/s/2001", page.getStringExtra(BDYunWebActivity.LOAD_URL));
        HttpServer drive = playlistServer(new CopyOnWriteArrayList<String>());
        try {
            BDYunWebActivity web = web(BDYunWebActivity.class, page);
            assertTrue(injected(web).contains("android.startBaiduYunProjection("));
            web.startBaiduYunProjection("http://127.0.0.1:" + drive.getAddress().getPort() + "/api/streaming?path=%2Ftea.mp4",
                    "https://pan.baidu.com/play/video#/video?path=%2Ftea.mp4", "tea.mp4",
                    "{\"Referer\":\"https://pan.baidu.com/s/2001\",\"Cookie\":\"BDUSS=standin\"}");
            awaitTv("soap SetAVTransportURI", "<CurrentURI>http://pan.baidu.com/play/video#/video?path=%2Ftea.mp4</CurrentURI>", "老街茶馆");
            started(web, TelecontrollerActivity.class);
        } finally {
            drive.stop(0);
        }
    }
}
