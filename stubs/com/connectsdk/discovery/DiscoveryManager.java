// Stands in for Connect SDK's DiscoveryManager (not served): runs the providers, turns the services they find into devices keyed by IP address (services keyed by class, so two classes with one ID stay apart) and tells listeners.
package com.connectsdk.discovery;

import android.content.Context;

import com.connectsdk.core.Util;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DiscoveryManager implements DiscoveryProvider.Listener {
    private static DiscoveryManager instance;

    private final Context context;
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<DiscoveryManagerListener>();
    private final Map<Class<? extends DiscoveryProvider>, DiscoveryProvider> providers =
            new LinkedHashMap<Class<? extends DiscoveryProvider>, DiscoveryProvider>();
    private final Map<Class<? extends DeviceService>, DiscoveryFilter> serviceFilters =
            new ConcurrentHashMap<Class<? extends DeviceService>, DiscoveryFilter>();
    private final Map<String, ConnectableDevice> allDevices = new ConcurrentHashMap<String, ConnectableDevice>();
    private boolean started;

    private DiscoveryManager(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new DiscoveryManager(context);
        }
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException("DiscoveryManager.init has not been called");
        }
        return instance;
    }

    public static synchronized void destroy() {
        if (instance != null) {
            instance.stop();
            instance = null;
        }
    }

    public Context getContext() {
        return context;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    /**
     * The service class gives its filter through its static discoveryFilter() and is built with
     * its (ServiceDescription, ServiceConfig) constructor; the provider class is built once, with
     * its (Context) constructor.
     */
    public void registerDeviceService(Class<? extends DeviceService> serviceClass, Class<? extends DiscoveryProvider> providerClass) {
        try {
            DiscoveryFilter filter = (DiscoveryFilter) serviceClass.getMethod("discoveryFilter").invoke(null);
            DiscoveryProvider provider;
            synchronized (providers) {
                provider = providers.get(providerClass);
                if (provider == null) {
                    provider = providerClass.getConstructor(Context.class).newInstance(context);
                    provider.setListener(this);
                    providers.put(providerClass, provider);
                }
            }
            serviceFilters.put(serviceClass, filter);
            provider.addDeviceFilter(filter);
            if (started) {
                provider.start();
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("cannot register " + serviceClass.getName(), e);
        }
    }

    public void start() {
        started = true;
        for (DiscoveryProvider provider : providerList()) {
            provider.start();
        }
    }

    public void stop() {
        started = false;
        for (DiscoveryProvider provider : providerList()) {
            provider.stop();
        }
    }

    private List<DiscoveryProvider> providerList() {
        synchronized (providers) {
            return new ArrayList<DiscoveryProvider>(providers.values());
        }
    }

    /**
     * Devices keyed by IP address.
     */
    public Map<String, ConnectableDevice> getAllDevices() {
        return allDevices;
    }

    @Override
    public synchronized void onServiceAdded(DiscoveryProvider provider, ServiceDescription description) {
        for (Map.Entry<Class<? extends DeviceService>, DiscoveryFilter> entry : serviceFilters.entrySet()) {
            if (!entry.getValue().getServiceFilter().equals(description.getServiceFilter())) {
                continue;
            }
            ConnectableDevice device = allDevices.get(description.getIpAddress());
            boolean isNew = device == null;
            if (isNew) {
                device = new ConnectableDevice(description.getIpAddress());
            }
            device.update(description);
            DeviceService service = device.getServiceByClass(entry.getKey());
            if (service == null) {
                try {
                    service = entry.getKey().getConstructor(ServiceDescription.class, ServiceConfig.class)
                            .newInstance(description, new ServiceConfig(description));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("cannot create " + entry.getKey().getName(), e);
                }
                device.addService(service);
            } else {
                service.setServiceDescription(description);
            }
            if (isNew) {
                allDevices.put(description.getIpAddress(), device);
                notifyAdded(device);
            } else {
                notifyUpdated(device);
            }
        }
    }

    @Override
    public synchronized void onServiceRemoved(DiscoveryProvider provider, ServiceDescription description) {
        ConnectableDevice device = allDevices.get(description.getIpAddress());
        if (device == null) {
            return;
        }
        for (Map.Entry<Class<? extends DeviceService>, DiscoveryFilter> entry : serviceFilters.entrySet()) {
            if (entry.getValue().getServiceFilter().equals(description.getServiceFilter())) {
                device.removeService(entry.getKey());
            }
        }
        if (device.getServices().isEmpty()) {
            allDevices.remove(description.getIpAddress());
            notifyRemoved(device);
        } else {
            notifyUpdated(device);
        }
    }

    @Override
    public void onServiceDiscoveryFailed(DiscoveryProvider provider, final ServiceCommandError error) {
        for (final DiscoveryManagerListener listener : listeners) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onDiscoveryFailed(DiscoveryManager.this, error);
                }
            });
        }
    }

    private void notifyAdded(final ConnectableDevice device) {
        for (final DiscoveryManagerListener listener : listeners) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceAdded(DiscoveryManager.this, device);
                }
            });
        }
    }

    private void notifyUpdated(final ConnectableDevice device) {
        for (final DiscoveryManagerListener listener : listeners) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceUpdated(DiscoveryManager.this, device);
                }
            });
        }
    }

    private void notifyRemoved(final ConnectableDevice device) {
        for (final DiscoveryManagerListener listener : listeners) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceRemoved(DiscoveryManager.this, device);
                }
            });
        }
    }
}
