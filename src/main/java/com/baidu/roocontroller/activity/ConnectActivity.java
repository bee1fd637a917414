/*
 * Shows the phone's link to a TV: whether Wi-Fi is on, which devices discovery found and which one
 * is connected, and lets the user pick a device to connect to. Every EventBus handler below
 * funnels into updateDeviceView, which redraws the page. It shows one of four top panels and one
 * of three bottom views, and rebinds the TvAdapter list, whose last row is always a help footer.
 * Tapping a device row shows a loading dialog and posts a connect request; the outcome comes back
 * as ConnectSucEvent, ConnectFailEvent or ConnectLostEvent. A Mortar scope named after this
 * instance supplies a bundle runner and a push-progress presenter through getSystemService, and it
 * is destroyed with the activity.
 */
package com.baidu.roocontroller.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.fragment.LoadingDialogFragment;
import com.baidu.roocontroller.mask.pushprogressmask.PushProgressPresenter;
import com.baidu.roocontroller.service.AutoConnectService;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.DebugUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class ConnectActivity extends SIBaseActivity {
    private static  final String TAG = "ConnectActivity";

    /**
     * Intent extra key for the entry point; doConnectStartReport reads it back, with -1 when it is
     * absent.
     */
    private static final String ENTRANCE = "entrance";

    private TextView mTitle; //整个页面的标题
    private ImageView mMainIcon;  //无Wifi、扫描未果、已连接
    private TextView mCurrentWifiName;  //当前WIFI名，或未连接WIFI的提示
    private RecyclerView mDeviceList; //wifi已经扫描到电视的情况下展示，也供用户点击的list


    /**
     * Top panels for no Wi-Fi, Wi-Fi with zero devices, Wi-Fi with devices, and connected;
     * showWifiChangeViewUp leaves only the one with the requested id visible.
     */
    private FrameLayout mContainNoWifi;
    private FrameLayout mContainWifiOnDev;
    private FrameLayout mContainWifiHasDev;
    /**
     * Shows the found-device count built in updateDeviceView.
     */
    private TextView mDeviceNum;
    private FrameLayout mContainConnDev;
    /**
     * Bottom tips; together with mDeviceList they form the set switched by showWifiChangeViewDown.
     */
    private LinearLayout mWifiTip;
    private LinearLayout mNoWifiTip;
    /**
     * Help line whose last nine characters become a clickable link in findView.
     */
    TextView whyNotFind;

    private List<View> mWifiChangeListUp; //状态切换视图存放

    private List<View> mWifiChangeListDown;

    private TvAdapter tvAdapter;

    /**
     * Device from the last tapped row, set just before the connect request is posted.
     */
    private DiscoveryHelper.DeviceItem mConnectingDevice;



    /**
     * 开启本Activity
     * @param currentActivity
     * @param entrance 从哪里进来的
     */
    public static void startActivityForResult(Context currentActivity, int entrance){
        Intent intent = new Intent(currentActivity, ConnectActivity.class);
        intent.putExtra(ENTRANCE, entrance);
        // The context must be an Activity, because it is cast to start for a result; request code
        // 0 and the slide-in animation apply to the caller.
        Activity activity = (Activity) currentActivity;
        activity.startActivityForResult(intent, 0);
        activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.activity_no_anim);
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        // The scope is looked up on every call under this instance's name and built on the first
        // lookup that misses, so whichever caller asks first creates it.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        // After destroy, a missing scope is not rebuilt; lookups fall through to the platform
        // services, so a late call does not create a scope nobody will destroy.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (scope == null) {
            scope = MortarScope
                        .buildChild(getApplicationContext())
                        .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                        .withService(PushProgressPresenter.class.getName(), new PushProgressPresenter())
                        .build(getScopeName());
        }
        // Names the scope does not hold, such as the layout inflater service, go to the normal
        // Activity lookup.
        return scope.hasService(name) ? scope.getService(name) : super.getSystemService(name);
    }

    private String getScopeName() {
        // The default Object.toString carries the class name and identity hash, which ties the
        // scope to this instance rather than to the class.
        return toString();
    }

    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorConnectAbove);

        super.onCreate(savedInstanceState);
        // The runner is fetched through getSystemService, which builds the scope if needed; it
        // restores saved bundle state and pairs with the save in onSaveInstanceState.
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        // Order matters: initView finds mDeviceList, initRecycler attaches tvAdapter to it, and
        // initData can then reach updateDeviceView, which reads tvAdapter.
        initView();
        initRecycler();
        initData();

        doConnectStartReport();
    }

    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets bundle-registered services write into outState after the activity's own state is
        // saved.
        BundleServiceRunner.getBundleServiceRunner(this).onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {

        // Item count minus the footer is the number of devices listed at exit; for example, three
        // device rows give 4 - 1 = 3.
        ReportHelper.reportTVNumber(tvAdapter.getItemCount() - 1);

        super.onDestroy();
        // The scope is named after this instance, so it goes with it on every destroy, a
        // configuration change included. It goes after super.onDestroy, whose service lookups
        // would build it again.
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }

    }

    private void doConnectStartReport() {

        int entrance = getIntent().getIntExtra(ENTRANCE, -1);
        //当前网络状态: 0-未联网 1-非WIFI网络 2-WIFI
        int network;

        if (!NetStatus.checkIsConnected(this)) {
            network = 0; // net is not connected
        } else if (NetStatus.checkIsWifi(this)) {
            network = 2; // net is wifi
        } else {
            network = 1; // net is others
        }

        ReportHelper.reportNetwork(network, entrance);
    }

    private void initView() {
        setContentView(R.layout.activity_connect);

        // Views must be found before the two switch lists are filled, or those lists would hold
        // nulls.
        findView();

        addWifiChangeViewUp();
        addWifiChangeViewDown();

    }


    private void findView() {

        whyNotFind = (TextView)findViewById(R.id.why_not_find);

        mTitle = (TextView) findViewById(R.id.tv_connect_title);
        mMainIcon = (ImageView) findViewById(R.id.iv_connect_icon);
        mCurrentWifiName = (TextView) findViewById(R.id.tv_connect_wifiname);

        mContainNoWifi= (FrameLayout) findViewById(R.id.contain_no_wifi);
        mContainWifiOnDev = (FrameLayout) findViewById(R.id.contain_wifi_find_0);
        mContainWifiHasDev = (FrameLayout) findViewById(R.id.contain_wifi_find_devices);
        mDeviceNum = (TextView) findViewById(R.id.tv_connect_devicenum);
        mContainConnDev = (FrameLayout) findViewById(R.id.contain_wifi_conn);

        mWifiTip = (LinearLayout)findViewById(R.id.tv_connect_ensuresamewifi_tip);
        mNoWifiTip = (LinearLayout)findViewById(R.id.tv_connect_nowifi_tip);
        mDeviceList = (RecyclerView) findViewById(R.id.devicelist);

        // The link covers only the last 9 characters, so this text must be at least 9 long; for a
        // 20-character text the span is [11, 20). A shorter text gives a negative start, and
        // setSpan throws.
        String str = getResources().getString(R.string.text_ensuresamewifi_tip);

        SpannableString clickSpan = new SpannableString(str);
        clickSpan.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {

                // false marks a tap on the page tip; the footer link reports true.
                ReportHelper.reportHelpClick(false);

                HelpWebActivity.startActivity(ConnectActivity.this,"袋鼠遥控帮助", "http://remote-help.example/?from=controlhelp_award");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Link colour; the underline is left on here, unlike the footer link.
                ds.setColor(0xff37548c);
            }
        }, clickSpan.length() - 9, clickSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        whyNotFind.setText(clickSpan);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        whyNotFind.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void addWifiChangeViewUp() {
        // The order here only sets the loop order; visibility is chosen by id.
        mWifiChangeListUp = new LinkedList<>();
        mWifiChangeListUp.add(mContainNoWifi);
        mWifiChangeListUp.add(mContainWifiOnDev);
        mWifiChangeListUp.add(mContainWifiHasDev);
        mWifiChangeListUp.add(mContainConnDev);
    }

    /**
     * Every other panel becomes INVISIBLE, not GONE, so the layout keeps its space; an id that is
     * not in the list hides all four.
     */
    private void showWifiChangeViewUp(final int id) {
        for (View temp : mWifiChangeListUp) {
            if (temp.getId() != id) {
                temp.setVisibility(View.INVISIBLE);
            } else {
                temp.setVisibility(View.VISIBLE);
            }
        }
    }

    private void addWifiChangeViewDown () {
        mWifiChangeListDown = new LinkedList<>();
        mWifiChangeListDown.add(mWifiTip);
        mWifiChangeListDown.add(mNoWifiTip);
        mWifiChangeListDown.add(mDeviceList);
    }

    /**
     * Same switch for the bottom area; hidden views keep their layout space.
     */
    private void showWifiChangeViewDown(final int id) {
        for (View temp : mWifiChangeListDown) {
            if (temp.getId() != id) {
                temp.setVisibility(View.INVISIBLE);
            } else {
                temp.setVisibility(View.VISIBLE);
            }
        }
    }

    //第一个参数为新的设备列表，为null时清空列表
    //第二个参数表示是否更新列表,如果是true会更新正在使用的列表
    private void updateDeviceView(List<DiscoveryHelper.DeviceItem> devices, boolean isUpdateList) {

        //若list更新，则需要更新adapter中的list
        if (isUpdateList) {
            // Passing null empties the adapter so it holds only the footer, which sends the
            // not-connected case to the zero-device branch below.
            tvAdapter.bindData(devices);
        }

        // Three states, checked in order: no Wi-Fi; Wi-Fi with a TV connected; Wi-Fi with no TV.
        if  (!NetStatus.checkIsWifiConnected(this)){
            BDLog.i(TAG, "phone disconnect wifi");
            mTitle.setText(getString(R.string.text_wifiunconnect));
            mMainIcon.setImageResource(R.mipmap.pic_wifi_notlink);
            mCurrentWifiName.setText(getString(R.string.text_phone_disconnect));
            showWifiChangeViewUp(R.id.contain_no_wifi);
            showWifiChangeViewDown(R.id.tv_connect_nowifi_tip);
        } else {
            BDLog.i(TAG, "phone connect wifi");
            setWifiName();

            if (ControllerManager.instance.isConnect()) {
                BDLog.i(TAG, "phone connect TV");
                setConnTitleName();
                mMainIcon.setImageResource(R.mipmap.pic_link_ok);
                // While connected, the list stays visible with whatever it last held, so the row
                // that onBindViewHolder marked as connected can be seen.
                showWifiChangeViewUp(R.id.contain_wifi_conn);
                showWifiChangeViewDown(R.id.devicelist);

            } else { //没有连接上TV
                BDLog.i(TAG, "phone unconnect TV");
                mTitle.setText(getString(R.string.text_titlefindingdevice));
                mMainIcon.setImageResource(R.drawable.connect_icon_scanning);

                // The cast needs connect_icon_scanning to be an animation-list drawable; any other
                // drawable throws ClassCastException.
                AnimationDrawable animationDrawable = (AnimationDrawable) mMainIcon.getDrawable();
                animationDrawable.start();


                // The count leaves out the footer: with two devices bound, getItemCount is 3 and
                // temp is 2, which gives prefix + 2 + suffix.
                int temp =tvAdapter.getItemCount() - 1;

                if (temp == 0) {//扫描未果
                    showWifiChangeViewUp(R.id.contain_wifi_find_0);
                    showWifiChangeViewDown(R.id.tv_connect_ensuresamewifi_tip);
                } else { //已扫描到电视

                    showWifiChangeViewUp(R.id.contain_wifi_find_devices);
                    showWifiChangeViewDown(R.id.devicelist);
                    String num = getString(R.string.text_devicenumprefix) + temp + getString(R.string.text_devicenumsuffix);
                    mDeviceNum.setText(num);
                }

            }//if (ControllerManager.instance.isConnect())

        }//if (!NetStatus.checkIsWifiConnected(this))
    }

    private void initRecycler() {
        tvAdapter = new TvAdapter();
        mDeviceList.setAdapter(tvAdapter);
        mDeviceList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void initData() {

        // Sends the devices discovery already holds through handleUpdateDevicesEvent, so the first
        // draw uses the same filtering as later updates.
        EventBus.getDefault().post(new UpdateDevicesEvent(DiscoveryHelper.instance.getDevices()));
    }

    //监听返回键点击
    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        int result;
        // Result -1 means no TV is connected on leaving, and 0 means one is; the caller gets it
        // through onActivityResult.
        if (!ControllerManager.instance.isConnect()){
            result = -1;
        } else {
            result = 0;
        }

        setResult(result);
        finish();
        // Runs after finish, so the exit slides out to the right, mirroring the entry animation.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.slide_out_to_right);
    }


    private void setWifiName() {

        String wifiName = NetStatus.getWifiName(this);

        // Falls back to a generic label when no Wi-Fi name can be read.
        if (wifiName == null) {
            wifiName = "WIFI";
        }

        mCurrentWifiName.setText(wifiName);
    }

    private void setConnTitleName(){
        String deviceName = "";

        // An empty friendly name falls back to a resource label.
        if (ControllerManager.instance.getFriendlyName().compareTo("") == 0){
            deviceName = getString(R.string.text_arp_name);
        } else {
            deviceName = ControllerManager.instance.getFriendlyName();
        }

        // Names longer than 9 characters are cut to 9 plus an ellipsis: "LivingRoomTV1" (13
        // characters) becomes "LivingRoo...".
        if (deviceName.length() > 9) {
            deviceName = deviceName.substring(0, 9) + "...";
        }

        mTitle.setText("已连接“" + deviceName + "”");
    }

    private void showConnecting() {
        // Clears any dialog that is showing, so each tap restarts it; a fragment still found under
        // the tag is shown again only if it is not attached.
        dismissConnecting();
        LoadingDialogFragment connectingFrag = (LoadingDialogFragment) getSupportFragmentManager().
                                                        findFragmentByTag(showConnTag);

        if (connectingFrag == null) {
            connectingFrag = LoadingDialogFragment.newInstance(
                    getResources().getString(R.string.text_connecting), 20000L);
            connectingFrag.show(getSupportFragmentManager(), showConnTag);
        } else {
            if (!connectingFrag.isAdded()) {
                connectingFrag.show(getSupportFragmentManager(), showConnTag);
            }
        }

    }

    private void dismissConnecting() {

        LoadingDialogFragment connectingFrag = (LoadingDialogFragment) getSupportFragmentManager().
                findFragmentByTag(showConnTag);

        // Dismisses only an attached dialog and leaves absent or detached fragments alone, so
        // repeated calls do nothing extra.
        if (connectingFrag != null && connectingFrag.isAdded()) {
            connectingFrag.dismiss();
        }

    }

    private void uncheckItems() {

        // Walks only the rows attached on screen; rows offscreen get their state again from
        // onBindViewHolder when they are bound.
        LinearLayoutManager lm = (LinearLayoutManager)mDeviceList.getLayoutManager();

        final int size = lm.getChildCount();

        for (int i = 0; i < size; ++ i) {
            View v = mDeviceList.getChildAt(i);
            if (mDeviceList.getChildViewHolder(v) != null) {
                TvAdapter.MyViewHolder holder = (TvAdapter.MyViewHolder) mDeviceList.getChildViewHolder(v);

                // Footer holders have null icon and label fields, so they are skipped.
                if (holder.iv != null && holder.tvConnect != null) {
                    holder.iv.setVisibility(View.GONE);
                    holder.tvConnect.setVisibility(View.VISIBLE);
                }

            }
        }

    }

    // fired when connect failed
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectFailEvent(ConnectFailEvent event) {

        BDLog.i(TAG, "handleConnectFailEvent : connect failed");

        // Empties the list with null, so while no TV is connected the page shows the zero-device
        // panel until new devices are posted.
        dismissConnecting();
        updateDeviceView(null, true);
        ToastHelper.ToastBuilder builder = new ToastHelper.ToastBuilder(this).text(R.string.text_connectfail)
                                    .duration(Toast.LENGTH_LONG).gravity(Gravity.CENTER_VERTICAL);
        ToastHelper.showToast(builder, false);

        // Then puts the visible rows back to the connect label.
        uncheckItems();

    }


    /**
     * repaint the view when disconnect with the TV
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectLostEvent(ConnectLostEvent event) {

        BDLog.i(TAG, "handleConnectLostEvent");

        // Keeps the bound list (false) and only redraws the panels, so the last found devices stay
        // after the link drops.
        updateDeviceView(null, false);
    }


    // fired when wifi network state changed
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNetStatusEvent(NetStatus.NetStatusEvent event) {// WIFI状态变化

        // Empties the list and redraws the page for the new network state.
        updateDeviceView(null, true);

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateDevicesEvent(UpdateDevicesEvent event) {//已更新设备列表

        synchronized (lockObject) {

            // Without Wi-Fi, the event's devices are ignored and the list is emptied.
            if (!NetStatus.checkIsWifiConnected(this)) {
                updateDeviceView(null, true);
            } else {
                sortConnDevices(event);
            }

        }
    }

    private void sortConnDevices(UpdateDevicesEvent event) {
        List<DiscoveryHelper.DeviceItem> connectableDevices = new ArrayList<>();
        // The event list is a CopyOnWriteArrayList, so this loop reads a snapshot and does not
        // fail if discovery changes the list meanwhile.
        for (DiscoveryHelper.DeviceItem item : event.devices) {
            // Keeps ARP devices and any device with a non-empty friendly name; all other devices
            // are left out.
            if (item.getType() == DiscoveryHelper.DeviceType.ARPDEVICE ||
                    !TextUtils.isEmpty(item.getFriendlyName())) {
                connectableDevices.add(item);
            }
        }

        // Moves the connected device to the top; contains and remove rely on DeviceItem equality,
        // and remove drops only the first match.
        if (ControllerManager.instance.isConnect()) {
            DiscoveryHelper.DeviceItem item = ControllerManager.instance.getDevice();
            if (connectableDevices.contains(item)) {
                connectableDevices.remove(item);
                connectableDevices.add(0, item);
            }
        }
        updateDeviceView(connectableDevices, true);
    }

    private final String showConnTag = "connect";
    private final Object lockObject = new Object();
    private class TvAdapter extends RecyclerView.Adapter<TvAdapter.MyViewHolder> {


        /**
         * The last position is always the footer; every other row is a device.
         */
        private static final int TYPE_NORMAL = 1;
        private static final int TYPE_FOOTER = 2;

        /**
         * The adapter's own list; bindData replaces its contents, so later changes to the caller's
         * list do not reach the rows.
         */
        private List<DiscoveryHelper.DeviceItem> mConnectableDevices = new ArrayList<>();

        public void bindData(List<DiscoveryHelper.DeviceItem> devices) {
            mConnectableDevices.clear();
            if (devices != null) {
                mConnectableDevices.addAll(devices);
            }

            notifyDataSetChanged();
        }

        /**
         * 先加载好ViewHolder中的view
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView iv;
            TextView tv;
            TextView ip;
            TextView tvConnect;

            View container;

            /**
             * Footer holders leave iv, tv, ip, tvConnect and container null; callers test for null
             * before using them.
             */
            MyViewHolder(View itemView, int viewType) {
                super(itemView);
                if (viewType == TYPE_NORMAL) {
                    iv = (ImageView) itemView.findViewById(R.id.iv_listitemicon);
                    tv = (TextView) itemView.findViewById(R.id.tv_listitemname);
                    ip = (TextView) itemView.findViewById(R.id.ip);
                    tvConnect = (TextView) itemView.findViewById(R.id.tv_connect);

                    // The IP text is shown only when DebugUtil.isPublishVersion returns false.
                    if (ip != null && !DebugUtil.isPublishVersion()) {
                        ip.setVisibility(View.VISIBLE);
                    }

                    container = itemView.findViewById(R.id.list_container);
                } else {

                    // The whole footer text is the link, drawn without an underline.
                    String str = "发现不了我的电视？";

                    SpannableString clickSpan = new SpannableString(str);
                    clickSpan.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View view) {

                            ReportHelper.reportHelpClick(true);

                            HelpWebActivity.startActivity(ConnectActivity.this,"袋鼠遥控帮助", "http://remote-help.example/?from=controlhelp_award");
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(0xff37548c);
                            ds.setUnderlineText(false);
                        }
                    }, 0, clickSpan.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    TextView whyNotFind = (TextView)itemView.findViewById(R.id.inner_content);
                    whyNotFind.setText(clickSpan);
                    whyNotFind.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }




        @Override
        public int getItemViewType(int position) {

            // With an empty list, position 0 is the footer.
            if(position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }

            return TYPE_NORMAL;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {

            if (position == getItemCount() - 1) {   //是footer 不需要绑定数据
                return;
            }


            String name = "";
            String ip = "";

            // Reads by adapter position, so the footer check above keeps this index inside the
            // device list.
            DiscoveryHelper.DeviceItem item = mConnectableDevices.get(holder.getAdapterPosition());
            // ARP entries show a fixed label and their ARP IP; other devices use their name and IP
            // from discovery.
            if (item.getType() != DiscoveryHelper.DeviceType.ARPDEVICE) {
                name = item.getFriendlyName();
                ip = item.getIpAddress();
            } else {
                name = "智能设备";
                ip = item.getArpIp();
                BDLog.i(TAG, name);
                BDLog.i(TAG, ip);
            }


            if (holder.tv != null) {
                holder.tv.setText(name);
            }

            if (holder.ip != null) {
                holder.ip.setText(ip);
            }

            // A row is marked connected when its IP string equals the connected device's IP; with
            // connItem null, connIP stays empty and matches only an empty row IP.
            if (holder.iv != null && holder.tvConnect != null) {
                if (ControllerManager.instance.isConnect()) {
                    DiscoveryHelper.DeviceItem connItem = ControllerManager.instance.getDevice();
                    String connIP = "";
                    if (connItem != null) {
                        connIP = connItem.getIpAddress();
                    }
                    if ((connIP != null) && (ip.compareTo(connIP) == 0)) {
                        // 4 makes reversalConn show the connected icon; any other value shows the
                        // connect label.
                        reversalConn(holder, 4);
                    } else {
                        reversalConn(holder, 0);
                    }
                } else {
                    reversalConn(holder, 0);
                }
            }
            if (holder.container != null) {
                // A new listener is set on each bind and reads the position at tap time, so it
                // stays correct after the list changes; NO_POSITION is ignored.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = holder.getAdapterPosition();
                        BDLog.i(TAG, "Clicked:%d", position);
                        if (position != RecyclerView.NO_POSITION) {
                            showConnecting();
                            mConnectingDevice = mConnectableDevices.get(position);
                            // The request goes out over EventBus; success, failure or loss comes
                            // back as the events handled in this activity.
                            EventBus.getDefault().post(new AutoConnectService.ConnDevEvent(mConnectingDevice, 1));
                        }
                        BDLog.i(TAG, "onClick end");
                    }
                });
            } else {
                BDLog.i(TAG, "Container null, position : %d", holder.getAdapterPosition());
            }
        }

        @Override
        public int getItemCount() {

            // One extra row for the footer, so the count is never below 1.
            int holderNums = 1;

            return mConnectableDevices.size() + holderNums; //the last item is footer
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if(viewType == TYPE_FOOTER) {
                return new MyViewHolder(LayoutInflater.from(ConnectActivity.this).inflate(R.layout.footer_item, parent, false), viewType);
            }else{
                return new MyViewHolder(LayoutInflater.from(ConnectActivity.this).inflate(R.layout.list_item, parent, false), viewType);
            }
        }

        /**
         * After this call, only one of the icon and the label is visible.
         */
        private void reversalConn(MyViewHolder holder, int visibility) {
            if (visibility == 4) {
                holder.tvConnect.setVisibility(View.GONE);
                holder.iv.setVisibility(View.VISIBLE);
            } else {
                holder.iv.setVisibility(View.GONE);
                holder.tvConnect.setVisibility(View.VISIBLE);
            }
        }

    }   //TvAdapter

    public void onClick (View v) {

        // Handles the back button and the Wi-Fi settings shortcut; any other id is logged.
        switch (v.getId()) {
            case R.id.btn_connect_back:

                closeActivity();

                break;
            case R.id.jump_wifi:
                // Any exception from opening the system Wi-Fi settings is printed, and the page
                // stays open.
                try {

                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                BDLog.e(TAG, "onClick in ConnectActivity get v.getId():" + v.getId() + "error");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectSucEvent(ConnectSucEvent event) {
        // On success the dialog is removed and the page closes through finish, skipping
        // closeActivity, so no result is set and no slide-out runs.
        dismissConnecting();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    // add Events posted by EventBus below

    // 连接成功事件
    public static class ConnectSucEvent {}

    // 连接丢失事件
    public static class ConnectLostEvent {}

    // 连接失败事件
    public static class ConnectFailEvent {}

    // 更新设备列表事件
    public static class UpdateDevicesEvent {

        /**
         * Holds the caller's list as passed; sortConnDevices only reads it.
         */
        CopyOnWriteArrayList<DiscoveryHelper.DeviceItem> devices;

        public UpdateDevicesEvent(CopyOnWriteArrayList<DiscoveryHelper.DeviceItem> devices) {

            this.devices = devices;
        }
    }
}
