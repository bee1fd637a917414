/*
 * Shows a share popup at the bottom of the screen whose grid offers five platforms, and hands the
 * chosen one to the social share SDK. getInstance keeps one shared instance and rebinds it to the
 * caller's activity on each call. doShareClick or doShareSource then builds the popup through
 * initView and sets the web content, which item clicks later report and share. Results come back
 * through CustomShareListener and are posted as ShareResultEvent on the default EventBus. Closing
 * the popup releases its views and the activity reference.
 */
package com.baidu.roocontroller.utils;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.customerview.GridSpacingItemDecoration;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.utils.BDLog;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class ShareUtil {
    private final static String TAG = "ShareUtil";
    private static ShareUtil sInstance;
    /**
     * Held weakly so the singleton does not keep an activity alive. dismiss clears it, and
     * getInstance wraps the next caller's activity afresh.
     */
    private WeakReference<Activity> shareActivity;
    private PopupWindow popupWindow;
    private RecyclerView recyclerView;
    private FrameLayout rootView;
    /**
     * One listener serves every share started from this instance.
     */
    private UMShareListener shareListener = new CustomShareListener();
    private UMWeb web;
    private static final String SHARE_URL = "http://daishu.example/?from=control";
    /**
     * Set by both share entry points and read on click to choose the report label: the stored
     * title when hasTitle is set, otherwise a fixed fallback label.
     */
    private boolean hasTitle;
    private String title;

    private ShareUtil(Activity context) {
        shareActivity = new WeakReference<Activity>(context);
    }

    private ShareUtil setContext(Activity context) {
        this.shareActivity = new WeakReference<Activity>(context);
        return this;
    }

    /**
     * The three tables run in parallel. Index p in sharePosition and in shareMedia describes the
     * same platform, and shareData names each icon, so reordering one table without the others
     * pairs icons with the wrong target.
     */
    private final int[] sharePosition = {R.mipmap.socialize_wxcircle_normal, R.mipmap.socialize_wechat_normal, R.mipmap.socialize_sina_normal,
            R.mipmap.socialize_qzone_normal, R.mipmap.socialize_qq_normal};
    private final HashMap<Integer, String> shareData = new HashMap<Integer, String>() {{
        put(R.mipmap.socialize_wxcircle_normal, "朋友圈");
        put(R.mipmap.socialize_wechat_normal, "微信");
        put(R.mipmap.socialize_sina_normal, "微博");
        put(R.mipmap.socialize_qzone_normal, "QQ空间");
        put(R.mipmap.socialize_qq_normal, "QQ");
    }};
    private final SHARE_MEDIA[] shareMedia = {SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA,
            SHARE_MEDIA.QZONE, SHARE_MEDIA.QQ};

    /**
     * On every call after the first, the existing instance is rebound to the new activity instead
     * of being rebuilt.
     */
    public static ShareUtil getInstance(Activity context) {
        if (ShareUtil.sInstance == null) {
            sInstance = new ShareUtil(context);
        } else {
            sInstance.setContext(context);
        }
        return sInstance;
    }

    /**
     * Needs shareActivity to still reference an activity, because its value is used for inflation,
     * the layout manager and the background drawable.
     */
    private void initView(View parentView) {
        // 加载视图
        View shareView = LayoutInflater.from(shareActivity.get()).inflate(R.layout.share_window, null);
        // 初始化布局中控件
        recyclerView = (RecyclerView) shareView.findViewById(R.id.share_list);
        recyclerView.setAdapter(new ShareAdapter());
        recyclerView.setLayoutManager(new GridLayoutManager(shareActivity.get(), 4));
        int spacingInPixels = LocalDisplay.dp2px(20);
        // The grid has four columns with 20dp spacing, so the five platforms fill one full row
        // plus one item on a second row.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(4, spacingInPixels, true));
        popupWindow = new PopupWindow(shareView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // 设置背景
        popupWindow.setBackgroundDrawable(this.shareActivity.get().getResources().getDrawable(R.drawable.share_window_background));
        // Outside-touchable plus focusable lets a touch outside the window close it, which fires
        // the dismiss listener set at the end of this method.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // 设置动画执行
        popupWindow.setAnimationStyle(R.style.Share_PopupWindow_anim_style);
        // 在底部居中弹出
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

        // 影片详情页直接显示遮罩
        if (rootView == null) {
            // 没有遮罩视图时不显示遮罩
        } else if (this.shareActivity.get() instanceof VideoDetailActivity) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            // 遮罩渐变效果
            rootView.setAlpha(0.0f);
            rootView.setVisibility(View.VISIBLE);
            rootView.animate().alpha(1f).setDuration(500).setListener(null);
        }
        // Every dismissal, including one from an outside tap, routes through dismiss(), so the
        // views and activity reference are released each time the popup closes.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismiss();
            }
        });
    }

    /**
     * Reached from the dismiss listener. Nulling popupWindow keeps the nested dismiss call from
     * acting twice. Once shareActivity is cleared, the next share must go through getInstance,
     * which wraps an activity again.
     */
    private void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
        if (shareActivity != null) {
            shareActivity.clear();
        }
        if (recyclerView != null) {
            recyclerView = null;
        }
        // 所有控件置空
        if (rootView != null) {
            rootView.setVisibility(View.INVISIBLE);
            rootView = null;
        }
    }

    class ShareAdapter extends RecyclerView.Adapter<ShareAdapter.ShareViewHolder> {

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.share_list_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(ShareViewHolder h, final int p) {
            // p indexes all three parallel tables. getItemCount returns sharePosition's length,
            // which matches shareMedia's, so p stays in range for both.
            final int resId = sharePosition[p];
            if (h.shareImage != null) {
                h.shareImage.setImageResource(resId);
            }
            if (h.shareName != null) {
                h.shareName.setText(shareData.get(resId));
            }
            h.shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The network is checked at click time. When offline, only a failure event is
                    // posted and nothing is reported or shared.
                    if (!NetStatus.checkIsConnected(shareActivity.get())) {
                        EventBus.getDefault().post(new ShareResultEvent("网络异常"));
                    } else {
                        if (hasTitle) {
                            // The report label is the platform enum's string form plus the
                            // untruncated title, or a fixed fallback label when the content is not
                            // a title.
                            ReportHelper.reportShare(shareMedia[p] + "", title);
                        } else {
                            ReportHelper.reportShare(shareMedia[p] + "", "其他");
                        }
                        // web was set by whichever entry point opened this popup. The share result
                        // arrives later, asynchronously, in shareListener.
                        new ShareAction(shareActivity.get()).withMedia(web)
                                .setPlatform(shareMedia[p])
                                .setCallback(shareListener)
                                .share();
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return sharePosition.length;
        }

        class ShareViewHolder extends RecyclerView.ViewHolder {
            ImageView shareImage;
            TextView shareName;
            LinearLayout shareContainer;

            ShareViewHolder(View itemView) {
                super(itemView);
                shareImage = (ImageView) itemView.findViewById(R.id.share_img);
                shareName = (TextView) itemView.findViewById(R.id.share_text);
                shareContainer = (LinearLayout) itemView.findViewById(R.id.share_container);

            }
        }
    }

    private class CustomShareListener implements UMShareListener {

        @Override
        public void onStart(SHARE_MEDIA platform) {

        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            BDLog.i(TAG, platform + "分享成功");
            EventBus.getDefault().post(new ShareResultEvent("分享成功"));

        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            BDLog.i(TAG, platform + "出错了~");
            // A null throwable produces only the log line above and no event, so subscribers are
            // not notified in that case.
            if (t != null) {
                BDLog.i(TAG, "throw:" + t.getMessage());
                String s = "";
                // 错误信息含 2008 时提示未安装对应应用
                if (t.getMessage().contains("2008")) {
                    s = "该应用没有安装哦~";
                } else {
                    s = "分享失败";
                }
                EventBus.getDefault().post(new ShareResultEvent(s));
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            // A cancellation is only logged; no ShareResultEvent is posted.
            BDLog.i(TAG, platform + "分享取消");
        }
    }

    /**
     * Used by doShareClick: the title and the description are both the given text, and the link is
     * the fixed SHARE_URL.
     */
    private void initData(String shareTitel) {
        web = new UMWeb(SHARE_URL);
        web.setTitle(shareTitel);
        web.setDescription(shareTitel);
        web.setThumb(new UMImage(shareActivity.get(), R.mipmap.ic_share));
    }

    /**
     * 分享指定链接
     * @param parent_view 分享view容器
     * @param shareTitel 分享标题
     * @param shareDes 分享描述
     * @param shareUrl 分享链接
     */
    public void doShareSource(View parent_view, String shareTitel,String shareDes,String shareUrl){
        // initView runs before web is set. This works because web is only read when a grid item is
        // clicked, after this method has returned.
        initView(parent_view);
        hasTitle=true;
        title=shareTitel;
        // Unlike doShareClick, the caller's own link and a separate description are shared, and
        // the title is neither shortened nor wrapped.
        web = new UMWeb(shareUrl);
        web.setTitle(shareTitel);
        web.setDescription(shareDes);
        web.setThumb(new UMImage(shareActivity.get(), R.mipmap.ic_share));
    }
    /**
     * 分享默认链接
     * @param parent_view 分享view容器
     * @param shareContext 分享内容
     * @param has_title 分享内容是否为标题
     */
    public void doShareClick(View parent_view, String shareContext, boolean has_title) {
        initView(parent_view);
        hasTitle = has_title;
        // title is stored before truncation, so reports carry the full text while the shared card
        // shows the shortened one.
        title = shareContext;

        if (has_title) {
            // Example: a 12-character title keeps characters 0 to 9 and gains "...", giving 13
            // characters before the fixed wrapper text is added around it. A title of 10 or fewer
            // characters is used whole.
            if (shareContext.length() > 10) {
                shareContext = shareContext.substring(0, 10) + "...";
            }
            shareContext = "电视大屏看【" + shareContext + "】，就用袋鼠遥控APP";
        }
        initData(shareContext);
    }


    /**
     * Carries a user-facing message. The package-private constructor means only this package
     * creates the event, while subscribers read result.
     */
    public static class ShareResultEvent {
        public String result;

        ShareResultEvent(String result) {
            this.result = result;
        }
    }
}
