/*
 * Chooses and builds a controller for a discovered device from its module string. Candidate
 * classes are registered once, in a fixed order. They are scanned first for a brand prefix match
 * and then for an exact model match, with a TCP reachability probe for modules naming an AV
 * renderer device. The first match is instantiated reflectively through its private DeviceItem
 * constructor. A failed instantiation, a failed probe or no match at all falls back to the Adb or
 * default controller, depending on the device's ARP ip and super mode.
 */
package com.baidu.roocore.imp;

import android.content.Context;

import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.DebugUtil;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 该类通过解析Controller注解，按品牌或型号选出对应的控制类并实例化；
 */
class ControllerFactory {

    private static final String TAG = "ControllerFactory";

    /**
     * Built on first use; the set keeps insertion order, so an earlier class wins when several
     * match.
     */
    private Set<Class<?>> controllerClasses;

    /**
     * module must be non-null, because both passes call methods on it directly.
     */
    BaseController newController(Context ctx, final DiscoveryHelper.DeviceItem device, String module) {

        if (controllerClasses == null) {

            controllerClasses = new LinkedHashSet<>();
            //default device;
            controllerClasses.add(DefaultController.class);
            //adb controller
            controllerClasses.add(AdbController.class);
            //add device;
            controllerClasses.add(DamaiController.class);
            controllerClasses.add(DumiController.class);
            controllerClasses.add(HimediaController.class);
            controllerClasses.add(HWHonorProController.class);
            controllerClasses.add(KonkaTVController.class);
            controllerClasses.add(LetvController.class);
            controllerClasses.add(MiSeriesController.class);
            controllerClasses.add(SkyworthController.class);
            controllerClasses.add(SkyworthTVController.class);
            controllerClasses.add(TCLTVController.class);
            controllerClasses.add(TmallSeriesController.class);
            controllerClasses.add(BaiduyingbangController.class);
            controllerClasses.add(PengboshiController.class);
        }

        // First pass, prefix match on brands: a module starting with any brand entry of a class
        // returns that class at once, before any model is checked.
        for (Class<?> controllerClass : controllerClasses) {
            Controller annotation = controllerClass.getAnnotation(Controller.class);
            String[] brands = annotation.brandModules();
            for (String brand : brands) {
                if (module.startsWith(brand)) {
                    BDLog.i(TAG, "matched brands modules");
                    return instanceDevice(controllerClass, device);
                }
            }
        }

        // Second pass, exact case-sensitive match on models. A module that lacks a brand prefix,
        // such as the model string in BaiduyingbangController's annotation, is found only here.
        for (Class<?> controllerClass : controllerClasses) {
            Controller annotation = controllerClass.getAnnotation(Controller.class);

            for (String model : annotation.modules()) {
                if (module.compareTo(model) == 0) {
                    BDLog.i(TAG, "matched");

                    // For modules containing "AV Renderer Device", the device must accept a TCP
                    // connection on 39641 or, failing that, on 8080; if neither opens, the matched
                    // class gives way to the fallback. Each new Socket(host, port) blocks until it
                    // connects or fails.
                    if (module.contains("AV Renderer Device")) {
                        try {
                            Socket socket = new Socket(device.getIpAddress(), 39641);
                            socket.close();
                        } catch (IOException e) {
                            try {
                                Socket socket = new Socket(device.getIpAddress(), 8080);
                                socket.close();
                            } catch (IOException e2) {
                                return createDefaultOrAdbDevice(device);
                            }
                        }
                    }

                    return instanceDevice(controllerClass, device);
                } else {
                    // Logged for every model entry that does not match.
                    BDLog.i(TAG, "m is : " + model + " moduleName is : " + module);
                }
            }
        }

        return createDefaultOrAdbDevice(device);
    }

    /**
     * Looks up the class's own DeviceItem constructor, and setAccessible allows calling the
     * private constructors the controllers declare. Any reflective failure is printed and ends in
     * the fallback, so the method never returns null.
     */
    private BaseController instanceDevice(Class<?> c, DiscoveryHelper.DeviceItem device) {
        BaseController instance = null;
        try {
            Constructor<?> constructor = c.getDeclaredConstructor(DiscoveryHelper.DeviceItem.class);
            constructor.setAccessible(true);
            instance = (BaseController) constructor.newInstance(device);
            return instance;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return createDefaultOrAdbDevice(device);
    }

    /**
     * Example: a device with a non-empty ARP ip, or any device while super mode is on, gets
     * AdbController; every other device gets DefaultController.
     */
    static BaseController createDefaultOrAdbDevice(DiscoveryHelper.DeviceItem device) {
        //有arp ip或处于超级模式时，使用adb控制
        if (device.getArpIp().length() > 0 || DebugUtil.isSuperMode()) {
            return AdbController.newInstance(device);
        }
        return DefaultController.newInstance(device);
    }


}
