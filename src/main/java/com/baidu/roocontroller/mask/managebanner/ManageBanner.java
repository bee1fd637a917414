/*
 * Decides whether the connect mask, the install mask or neither covers the remote control, based
 * on controller connection, TV helper state and install launching. The constructor subscribes to
 * EventBus and RooTVHelper. TV state changes, UpdateBannerEvent and RooCoreBannerEvent all run
 * updateBanner, which picks a Type and passes it to showOnlyMask. showOnlyMask records currentType
 * and posts DisplayEvents to the mask presenters. Presenters join through registerBanner and are
 * held weakly. alphaShow sets the current mask's alpha. onPause and onResume gate updates, and
 * release undoes the constructor's subscriptions. The static fade helpers are used by the
 * presenters.
 */
package com.baidu.roocontroller.mask.managebanner;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.baidu.roocontroller.adapter.WebAdapter;
import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocontroller.mask.disconnectmask.DisconnectMaskPresenter;
import com.baidu.roocontroller.mask.installtvmask.InstallTvMaskPresenter;
import com.baidu.roocore.event.RooCoreBannerEvent;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 实现功能：管理连接遮罩和安装遮罩的显示切换
 */
public class ManageBanner {
    private static final String TAG = ManageBanner.class.getSimpleName();

    public static class UpdateBannerEvent {
    }

    /**
     * Weak references keep the map from holding presenters alive. get() can return null once a
     * presenter has been collected.
     */
    private HashMap<Type, WeakReference<ViewPresenter>> presenterHash;
    //用于控制遮罩隐藏否
    private boolean isPause;
    /**
     * The type last chosen by showOnlyMask. alphaShow uses it to pick the presenter whose alpha it
     * sets.
     */
    private volatile Type currentType;
    //记录目前的透明度值
    private float remenberAlpha;

    //电视端状态变化时回调本函数
    private final RooTVHelper.CallBack callBack = new RooTVHelper.CallBack() {
        @Override
        public void onTvStateChange(boolean isAlive) {
            BDLog.v(TAG, "onTvStateChange");
            // The isAlive flag is not used. updateBanner reads the state again from RooTVHelper
            // itself.
            updateBanner();
        }
    };

    public ManageBanner() {
        presenterHash = new HashMap<Type, WeakReference<ViewPresenter>>();
        isPause = false;
        currentType = Type.NOTHING;
        remenberAlpha = 1f;

        // release reverses both of these subscriptions.
        EventBus.getDefault().register(this);
        RooTVHelper.instance.addListener(callBack);
    }

    public void release() {
        EventBus.getDefault().unregister(this);
        RooTVHelper.instance.removeListener(callBack);
    }

    public static void showWithAnim(final View view) {
        // An already visible view with no running animation is left alone; a running animation,
        // such as a fade-out, is replaced by the fade-in.
        if (view.getVisibility() == View.VISIBLE
                && (view.getAnimation() == null || view.getAnimation().hasEnded())) {
            BDLog.v(TAG, "it is visible, just return");
        } else {
            // The fade-in goes from 0.1 to full alpha over 300 ms and starts 50 ms after posting.
            final Animation animation = new AlphaAnimation(0.1f, 1.0f);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Clearing first stops any running fade before the view is made visible and
                    // faded in again.
                    view.clearAnimation();
                    view.setVisibility(View.VISIBLE);
                    view.startAnimation(animation);
                }
            }, 50);
        }
    }

    public static void hideWithAnimation(final View view) {
        // Only INVISIBLE counts as hidden, so a GONE view still runs the fade and ends up
        // INVISIBLE.
        if (view.getVisibility() == View.INVISIBLE) {
            BDLog.v(TAG, "hideWithAnimation not work");
        } else {
            BDLog.v(TAG, "hideWithAnimation work");
            // The view stays VISIBLE during this 0.9-to-0 fade and becomes INVISIBLE only when the
            // fade ends. A showWithAnim call during the fade therefore sees a running animation
            // and replaces it.
            final AlphaAnimation animation = new AlphaAnimation(0.9f, 0.0f);
            animation.setDuration(300);
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    view.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }
            });
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.startAnimation(animation);
                }
            }, 50);
        }
    }

    /**
     * Used as the key for registered presenters and as the value of currentType.
     */
    public static enum Type {
        // 注意其顺序
        CONNECT, //连接遮罩
        INSTALL,//安装遮罩
        NOTHING,//什么遮罩也没有，就显示遥控器
    }

    public void registerBanner(Type type, ViewPresenter presenter) {
        if (presenter != null && type != null) {
            // Registering again for the same type replaces the earlier presenter. Null arguments
            // are ignored.
            presenterHash.put(type, new WeakReference<ViewPresenter>(presenter));
        }
    }

    private void updateBanner() {
        // While paused, nothing is recomputed. onResume runs this again.
        if (!isPause) {
            // Connected with TV alive gives NOTHING. Connected with TV not alive gives INSTALL.
            // Not connected gives CONNECT. In every case the stored alpha is applied to the chosen
            // mask afterwards.
            if (ControllerManager.instance.isConnect()) {
                //连接状态
                if (RooTVHelper.instance.isAlive()) {
                    //show nothing
                    showOnlyMask(Type.NOTHING);
                } else {
                    //show install
                    if (!InstallManager.INSTANCE.isLaunching()) {
                        // While an install is launching, no mask change is posted and currentType
                        // keeps its previous value.
                        showOnlyMask(Type.INSTALL);
                    }
                }
            } else {
                // show connect
                showOnlyMask(Type.CONNECT);
            }

            //连接状态判断完毕后，应该重新设置透明度，因为有可能现在是非由显示变成隐藏过程
            alphaShow(remenberAlpha);
        }
    }

    private void displayDisConMask(boolean show) {
        WeakReference<ViewPresenter> disRef = presenterHash.get(Type.CONNECT);
        // The lookup only checks that a presenter is registered. The event itself reaches every
        // subscribed DisconnectMaskPresenter.
        DisconnectMaskPresenter disPresenter = disRef == null ? null : (DisconnectMaskPresenter) disRef.get();
        if (disPresenter != null) {
            EventBus.getDefault().post(new DisconnectMaskPresenter.DisplayEvent(show));
        } else {
            BDLog.w(TAG, "DisconnectMaskPresenter unregister in ManageBanner");
        }
    }

    private void showOnlyMask(Type type) {

        currentType = type;
        // Posted on every call, so any type other than INSTALL hides the install mask.
        EventBus.getDefault().post(new InstallTvMaskPresenter.DisplayEvent(type == Type.INSTALL));
        // 目前的类型
        switch (type) {
            case CONNECT:
                BDLog.i(TAG, "show connect");
                displayDisConMask(true);
                break;
            case NOTHING:
                BDLog.d(TAG, "show nothing");
                displayDisConMask(false);
                break;
            case INSTALL:
                BDLog.i(TAG, "show install");
                displayDisConMask(false);
                break;
            default:
                BDLog.w(TAG, "type of showOnlyMask is wrong!!!, Type:" + type);
                break;
        }
    }

    public void onResume() {
        isPause = false;
        // Clears the click flag before recomputing, so the next pause hides both masks unless the
        // flag is set again.
        WebAdapter.clickState = false;
        updateBanner();
    }

    public void onPause() {
        isPause = true;
        // If WebAdapter.clickState is set, the masks stay as they are while paused. Otherwise both
        // are hidden through NOTHING.
        if (!WebAdapter.clickState) {
            showOnlyMask(Type.NOTHING);
        }
    }

    // 设置当前遮罩的透明度
    public void alphaShow(float alpha) {
        // If no presenter is registered for currentType, as for NOTHING unless one was registered,
        // only the clamped value is stored.
        WeakReference<ViewPresenter> weakReference = presenterHash.get(currentType);

        // Clamps to the 0 to 1 range; for example, 1.4 becomes 1 and -0.2 becomes 0.
        if (alpha > 1) {
            alpha = 1f;
        }
        if (alpha < 0) {
            alpha = 0f;
        }

        if (weakReference != null) {
            if (weakReference.get() instanceof DisconnectMaskPresenter) {
                DisconnectMaskPresenter presenter = (DisconnectMaskPresenter) weakReference.get();

                presenter.setAlpha(alpha);

            } else if (weakReference.get() instanceof InstallTvMaskPresenter) {
                InstallTvMaskPresenter presenter = (InstallTvMaskPresenter) weakReference.get();

                presenter.setAlpha(alpha);
            }
        } else {
            BDLog.v(TAG, "alpha do nothing");
        }

        // Stored even when no presenter took it, so updateBanner can apply it to the next mask
        // chosen.
        remenberAlpha = alpha;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateEvent(UpdateBannerEvent event) {
        BDLog.i(TAG, "UpdateBannerEvent:Connect");
        updateBanner();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowNothing(RooCoreBannerEvent event) {
        BDLog.i(TAG, "RooCoreBannerEvent");
        updateBanner();
    }
}
