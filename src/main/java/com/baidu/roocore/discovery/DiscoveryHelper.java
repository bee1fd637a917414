/*
 * Merges devices found by the Connect SDK discovery manager (SSDP and Zeroconf) with IPs reported
 * by an ARP scanner into one table keyed by IP address. Each entry holds at most one device per
 * service kind, plus the ARP IP. Callbacks from both sources rebuild or prune that table and then
 * push a fresh snapshot list to weakly held observers. init must run before start, which registers
 * a callback and starts the SDK, ARP and RooTV scanners; uninit drops observers and shuts the SDK
 * manager down.
 */
package com.baidu.roocore.discovery;

import android.content.Context;

import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.LocalIpUtil;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider;
import com.connectsdk.service.DIALService;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.MiAirPlayService;
import com.connectsdk.service.RooDLNAService;
import com.connectsdk.service.RooDiscoveryService;
import com.connectsdk.service.command.ServiceCommandError;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A single-constant enum used as a process-wide singleton, so the device table and observer list
 * are shared by every caller and by every discovery callback.
 */
public enum DiscoveryHelper implements ArpDiscoveryManagerListener, DiscoveryManagerListener {
    instance;

    private static final String TAG = "DiscoveryHelper";
    public enum DeviceType {
        ARPDEVICE,
        DLNADEVICE,
        ROODLNADEVICE,
        UNKNOW,
    }

    /**
     * The merged view of one IP address. Each getter picks among the stored sources by its own
     * fixed priority, and the priorities differ from getter to getter.
     */
    public static class DeviceItem {
        private ConnectableDevice dlnaDevice;

        private ConnectableDevice rooDlnaDevice;

        private ConnectableDevice rooDiscoveryDevice;

        private ConnectableDevice airplayDevice;

        /**
         * Set only when the entry is created, to the SDK device's IP or the ARP IP, and never
         * updated afterwards.
         */
        private String lastKnowIp;

        private String arpIp;

        public String getLastKnowIp() {
            return lastKnowIp;
        }


        public String getArpIp() {
            if (arpIp == null) {
                return "";
            }
            return arpIp;
        }

        /**
         * Priority is Roo DLNA, then DLNA, then AirPlay, then Roo discovery. An ARP-only entry
         * returns null.
         */
        public String getServerName(){
            if (rooDlnaDevice != null) {
                return rooDlnaDevice.getServerName();
            }

            if (dlnaDevice != null) {
                return dlnaDevice.getServerName();
            }

            if (airplayDevice != null) {
                return airplayDevice.getServerName();
            }

            if (rooDiscoveryDevice != null) {
                return rooDiscoveryDevice.getServerName();
            }
            return null;
        }

        /**
         * Returns only a DLNA-kind device, preferring Roo DLNA. AirPlay and Roo discovery devices
         * are never returned here.
         */
        public ConnectableDevice getDlnaDevice() {
            if (rooDlnaDevice != null) {
                return rooDlnaDevice;
            }

            if (dlnaDevice != null) {
                return dlnaDevice;
            }

            return null;
        }

        /**
         * ARP counts only when no DLNA-kind device is stored. An entry holding just an AirPlay or
         * Roo discovery device and no ARP IP reports UNKNOW.
         */
        public DeviceType getType() {
            if (rooDlnaDevice != null) {
                return DeviceType.ROODLNADEVICE;
            }
            if (dlnaDevice != null) {
                return DeviceType.DLNADEVICE;
            }

            if (arpIp != null) {
                return DeviceType.ARPDEVICE;
            }

            return DeviceType.UNKNOW;
        }

        public String getRooDlnaModuleName(){
            if (rooDlnaDevice != null) {
                return rooDlnaDevice.getModelName();
            }
            return "";
        }


        /**
         * Plain DLNA is preferred over Roo DLNA here, the reverse of getServerName. An empty or
         * null model name falls back to the server name. For example, an ARP-only entry gets ""
         * for the model, then null from getServerName, and so returns "".
         */
        public String getModelName() {
            String deviceName = "";
            if (dlnaDevice != null) {
                deviceName = dlnaDevice.getModelName();
            } else if (rooDlnaDevice != null) {
                deviceName = rooDlnaDevice.getModelName();
            }
            if(deviceName == null || deviceName.length() == 0)
            {
                deviceName = getServerName();
            }

            if (deviceName == null) {
                return "";
            }
            return deviceName;
        }

        /**
         * The ARP IP wins over every device source. The result is "" only when no source is stored
         * at all.
         */
        public String getIpAddress() {
            if (arpIp != null) {
                return arpIp;
            }

            if (rooDlnaDevice != null) {
                return rooDlnaDevice.getIpAddress();
            }

            if (dlnaDevice != null) {
                return dlnaDevice.getIpAddress();
            }

            if (airplayDevice != null) {
                return airplayDevice.getIpAddress();
            }

            if (rooDiscoveryDevice != null) {
                return rooDiscoveryDevice.getIpAddress();
            }

            return "";
        }

        /**
         * DLNA is checked before Roo DLNA. Returns "" when no device is stored, for example on an
         * ARP-only entry.
         */
        public String getFriendlyName() {
            if (dlnaDevice != null) {
                return dlnaDevice.getFriendlyName();
            } else if (rooDlnaDevice != null) {
                return rooDlnaDevice.getFriendlyName();
            } else if (airplayDevice != null) {
                return airplayDevice.getFriendlyName();
            } else if (rooDiscoveryDevice != null) {
                return rooDiscoveryDevice.getFriendlyName();
            }
            return "";
        }
    }

    public interface ICallback {
        void onDiscovery(CopyOnWriteArrayList<DeviceItem> devices);
    }

    /**
     * Keyed by IP address. It is mutated from discovery callbacks, and ConcurrentHashMap lets
     * getDevices iterate while those callbacks add or remove entries.
     */
    public ConcurrentHashMap<String, DeviceItem> discoveredDevices = new ConcurrentHashMap<>();
    /**
     * Weak references mean registration does not keep a callback alive. A reference whose callback
     * has been collected stays in the list and is skipped when notifying.
     */
    private final CopyOnWriteArrayList<WeakReference<ICallback>> observers = new CopyOnWriteArrayList<>();

    /**
     * Ordering matters here: the SDK manager is initialised with the application context before
     * listeners and services are attached. Four service classes are bound to SSDP and the AirPlay
     * service to Zeroconf, and only after that is the ARP manager set up.
     */
    public void init(Context context){
        LocalIpUtil.init(context);

        DiscoveryManager.init(context.getApplicationContext());
        DiscoveryManager.getInstance().addListener(this);
        DiscoveryManager.getInstance().addListener(ControllerManager.instance.getListener());

        DiscoveryManager.getInstance().registerDeviceService(DLNAService.class, SSDPDiscoveryProvider.class);
        DiscoveryManager.getInstance().registerDeviceService(DIALService.class, SSDPDiscoveryProvider.class);
        DiscoveryManager.getInstance().registerDeviceService(RooDiscoveryService.class, SSDPDiscoveryProvider.class);
        DiscoveryManager.getInstance().registerDeviceService(RooDLNAService.class, SSDPDiscoveryProvider.class);
        DiscoveryManager.getInstance().registerDeviceService(MiAirPlayService.class, ZeroconfDiscoveryProvider.class);

        ArpDiscoveryManager.instance.init(context.getApplicationContext());
        ArpDiscoveryManager.instance.addListener(this);
        ArpDiscoveryManager.instance.addListener(ControllerManager.instance.getArpListener());

    }

    /**
     * Clears the observers, detaches this helper and the ControllerManager listener from the SDK
     * manager, then stops and destroys it.
     */
    public void uninit(){
        if(observers.size() != 0) {
            observers.clear();
        }

        DiscoveryManager.getInstance().removeListener(this);
        DiscoveryManagerListener listener = ControllerManager.instance.getListener();
        if(listener != null) {
            DiscoveryManager.getInstance().removeListener(listener);
        }
        DiscoveryManager.getInstance().stop();
        DiscoveryManager.destroy();
    }

    /**
     * Duplicates are detected by identity of the referenced callback, so registering the same
     * object twice keeps one entry. A null callback is ignored.
     */
    public void addDiscoveryListener(ICallback callback) {
        if (callback != null) {
            for (WeakReference<ICallback> item : observers) {
                if (item.get() == callback) {
                    return;
                }
            }
            observers.add(new WeakReference<>(callback));
        }
    }

    /**
     * Removes a discovery callback by identity. Passing null removes the first reference whose
     * callback has already been collected, because get() returns null for it.
     */
    public void removeConnectListener(ICallback callback) {

        for (WeakReference<ICallback> item : observers) {
            if (item.get() == callback) {
                observers.remove(item);
                break;
            }
        }
    }

    /**
     * Runs on whichever thread delivered the discovery event.
     */
    private void notifyDiscovery(CopyOnWriteArrayList<DeviceItem> devices) {
        for (WeakReference<ICallback> item : observers) {
            final ICallback callback = item.get();
            if (callback != null) {
                callback.onDiscovery(devices);
            }
        }
    }


    /**
     * Copies the map values into a new list, so observers get a list that later map changes do not
     * alter. The DeviceItem objects themselves are shared and stay mutable.
     */
    public CopyOnWriteArrayList<DeviceItem> getDevices(){
        CopyOnWriteArrayList<DeviceItem> tmpDevices = new CopyOnWriteArrayList<>();
        for (DeviceItem device : discoveredDevices.values()) {
            tmpDevices.add(device);
        }
        return tmpDevices;
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        BDLog.i(TAG, "onAdded : " + device.getModelName());
        uniqueDevices();
        if (observers.size() != 0) {
            device.connect();
        }

    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        BDLog.i(TAG, "onUpdated");
        uniqueDevices();
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        BDLog.i(TAG, "onRemoved");
        // Looks up the entry by the removed device's IP and clears only the slot that holds that
        // exact instance, compared by identity.
        DeviceItem item = discoveredDevices.get(device.getIpAddress());
        if (item != null) {
            String ip = item.getIpAddress();
            if (device == item.rooDlnaDevice) {
                BDLog.i(TAG, item.rooDlnaDevice.toString());
                item.rooDlnaDevice = null;
            } else if (device == item.dlnaDevice) {
                item.dlnaDevice = null;
            } else if (device == item.airplayDevice) {
                item.airplayDevice = null;
            } else if (device == item.rooDiscoveryDevice) {
                item.rooDiscoveryDevice = null;
            }

            // An entry with no DLNA-kind device and no ARP IP is dropped, even if an AirPlay or
            // Roo discovery device is still stored in it. Observers are notified whenever an entry
            // was found, even if no slot matched.
            if (item.rooDlnaDevice == null && item.dlnaDevice == null && item.arpIp == null) {
                discoveredDevices.remove(ip);
            }

            notifyDiscovery(getDevices());
        }
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        BDLog.i(TAG, "onFailed");
        uniqueDevices();
    }

    /**
     * The reported IP is only logged. The rebuild reads the ARP manager's whole adbConnectedIps
     * list instead.
     */
    @Override
    public void onArpDeviceUpdate(String deviceIp) {
        BDLog.i(TAG, "onDeviceArpFind " + deviceIp);
        BDLog.i(TAG, deviceIp);
        uniqueDevices();
    }

    @Override
    public void onArpDeviceRemoved(String deviceIp) {
        BDLog.i(TAG, "onArpDeviceRemoved " + deviceIp);


        // Clears the ARP IP but removes the entry only when no DLNA-kind device remains, and
        // observers are notified only in that case.
        DeviceItem item = discoveredDevices.get(deviceIp);

        if (item != null) {
            item.arpIp = null;
            if (item.dlnaDevice == null && item.rooDlnaDevice == null) {
                discoveredDevices.remove(deviceIp);
                notifyDiscovery(getDevices());
            }
        }
    }

    /**
     * Returns the SDK manager's own device map, not the merged table.
     */
    public Map<String, ConnectableDevice> getMap() {
        return DiscoveryManager.getInstance().getAllDevices();
    }

    /**
     * Rebuilds the table in two passes: SDK devices first, then ARP IPs, followed by one
     * notification. In the first pass each device is matched to an entry by IP. For an existing
     * entry the device is classified by the first service found, in the order Roo DLNA, DLNA, Roo
     * discovery, AirPlay.
     */
    public void uniqueDevices() {
        Map<String, ConnectableDevice> tmpDevices = DiscoveryManager.getInstance().getAllDevices();
        CopyOnWriteArrayList<String> arpTmpList = ArpDiscoveryManager.instance.adbConnectedIps;
        for (ConnectableDevice device : tmpDevices.values()) {
            DeviceItem item = discoveredDevices.get(device.getIpAddress());
            if (item != null) {
                if (device.getServiceByClass(RooDLNAService.class) != null) {
                    if (item.rooDlnaDevice != null) {
                        // Replaces the stored device only when the new one was detected strictly
                        // later. A stored time of 100 against a new 150 replaces it; two equal
                        // times keep the stored one.
                        if (item.rooDlnaDevice.getLastDetection() < device.getLastDetection()) {
                            item.rooDlnaDevice = device;
                        }
                    } else {
                        item.rooDlnaDevice = device;
                    }
                } else if (device.getServiceByClass(DLNAService.class) != null) {
                    // DLNA devices with a null model name or one of the four listed model names
                    // are skipped. This check applies only on this path for existing entries; new
                    // entries are not filtered this way.
                    if(device.getModelName() == null || device.getModelName().compareTo("Lebo") == 0
                            || device.getModelName().compareTo("Cyber Garage Media Render") == 0
                            || device.getModelName().compareTo("IQIYI AV Media Renderer Device") == 0
                            || device.getModelName().compareTo("Windows Media Player") == 0) {
                        continue;
                    }

                    if (item.dlnaDevice != null) {
                        if (item.dlnaDevice.getLastDetection() < device.getLastDetection()) {
                            item.dlnaDevice = device;
                        }
                    } else {
                        item.dlnaDevice = device;
                    }
                } else if (device.getServiceByClass(RooDiscoveryService.class) != null) {
                    if (item.rooDiscoveryDevice != null) {
                        if (item.rooDiscoveryDevice.getLastDetection() < device.getLastDetection()) {
                            item.rooDiscoveryDevice = device;
                        }
                    } else {
                        item.rooDiscoveryDevice = device;
                    }
                } else if (device.getServiceByClass(MiAirPlayService.class) != null) {
                    if (item.airplayDevice != null) {
                        if (item.airplayDevice.getLastDetection() < device.getLastDetection()) {
                            item.airplayDevice = device;
                        }
                    } else {
                        item.airplayDevice = device;
                    }
                }
            } else {
                // New entries check AirPlay before Roo discovery, the reverse of the
                // existing-entry order above. An entry is stored even when no service matches, and
                // getType then reports it as UNKNOW.
                item = new DeviceItem();
                if (device.getServiceByClass(RooDLNAService.class) != null) {
                    item.rooDlnaDevice = device;
                } else if (device.getServiceByClass(DLNAService.class) != null) {
                    item.dlnaDevice = device;
                } else if (device.getServiceByClass(MiAirPlayService.class) != null) {
                    item.airplayDevice = device;
                }
                else if (device.getServiceByClass(RooDiscoveryService.class) != null) {
                    item.rooDiscoveryDevice = device;
                }
                item.lastKnowIp = device.getIpAddress();
                discoveredDevices.put(device.getIpAddress(), item);
            }
        }

        // Each ARP IP marks the matching entry or creates an ARP-only one. arpIp is never cleared
        // in this pass; only onArpDeviceRemoved clears it.
        for (String device : arpTmpList) {
            DeviceItem item = discoveredDevices.get(device);
            if(device == null){
                continue;
            }
            if (item != null) {
                item.arpIp = device;
            } else {
                item = new DeviceItem();
                item.arpIp = device;
                item.lastKnowIp = device;
                discoveredDevices.put(device, item);
            }
        }

        // Observers are notified after every rebuild, whether or not anything changed.
        notifyDiscovery(getDevices());
    }

    /**
     * The callback is registered before the scanners start, so it is already in place when the
     * first results arrive.
     */
    public void start(ICallback callback){

        addDiscoveryListener(callback);

        // 设置查找启动
        DiscoveryManager.getInstance().start();
        ArpDiscoveryManager.instance.start();
        RooTVHelper.instance.start();
    }

    /**
     * Stops SDK discovery and the RooTV helper. The ARP manager is not stopped here, and the
     * registered callbacks stay in place.
     */
    public void stop(){
        DiscoveryManager.getInstance().stop();
        RooTVHelper.instance.stop();
    }
}
