/*
 * Drives a UPnP/DLNA media renderer through SOAP actions. Each control method builds an action
 * envelope with getMessageXml, wraps it in a ServiceCommand with a listener, and sends it.
 * sendCommand handles these commands: it finds the service URN in the payload text, POSTs to the
 * matching control URL in the background, and passes the raw reply string back, which callbacks
 * then pick apart with parseData. Control URLs come from the service description, both at
 * construction and whenever the description is replaced. Event subscriptions share one local
 * DLNAHttpServer. The first subscription SUBSCRIBEs to every service's event URL, a timer renews
 * them using the SIDs kept in SIDList, and removing the last subscription unsubscribes them.
 */
package com.connectsdk.service;

import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.util.Xml;

import com.baidu.roocore.service.ProjectionServer;
import com.connectsdk.core.MediaInfo;
import com.connectsdk.core.SubtitleInfo;
import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.provider.ssdp.Service;
import com.connectsdk.etc.helper.DeviceServiceReachability;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.PlaylistControl;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.ServiceSubscription;
import com.connectsdk.service.command.URLServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;
import com.connectsdk.service.upnp.DLNAHttpServer;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;

/**
 * Represents one discovered renderer and also acts as its own MediaPlayer, MediaControl,
 * PlaylistControl and VolumeControl; every capability getter returns this instance.
 */
public class RooDLNAService extends DeviceService implements MediaControl, MediaPlayer, PlaylistControl, VolumeControl {
    /**
     * Service id that discoveryFilter pairs with the renderer device type.
     */
    public static final String ID = "DLNA";
    /**
     * Subscription name used by subscribePlayState; the other subscriptions use the literal names
     * "info", "volume", "mute" and "PlayInfo".
     */
    public static final String PLAY_STATE = "playState";
    /**
     * These fragments are matched with contains() against each discovered serviceType in
     * updateControlURL. GROUP_RENDERING_CONTROL only serves to keep a GroupRenderingControl
     * service from being taken as RenderingControl, because its type string contains that fragment
     * too.
     */
    protected final static String AV_TRANSPORT = "AVTransport";
    protected final static String RENDERING_CONTROL = "RenderingControl";
    protected final static String CONNECTION_MANAGER = "ConnectionManager";
    protected final static String GROUP_RENDERING_CONTROL = "GroupRenderingControl";
    protected final static String COOPERATION = "Cooperation";

    /**
     * Full service URNs. getMessageXml writes them as the action element's namespace, and
     * sendCommand searches the payload text for them to choose the control URL and build the
     * SOAPAction header.
     */
    public static final String AV_TRANSPORT_URN = "urn:schemas-upnp-org:service:AVTransport:1";
    public static final String RENDERING_CONTROL_URN = "urn:schemas-upnp-org:service:RenderingControl:1";
    public static final String CONNECTION_MANAGER_URN = "urn:schemas-upnp-org:service:ConnectionManager:1";
    public static final String COOPERATION_URN = "urn:schemas-upnp-org:service:Cooperation:1";

    /**
     * Fallbacks in getMetadata for a subtitle whose mime type is null or does not split into
     * exactly two parts on a slash.
     */
    public static final String DEFAULT_SUBTITLE_MIMETYPE = "text/srt";
    public static final String DEFAULT_SUBTITLE_TYPE = "srt";

    protected final static String UNSUBSCRIBE = "UNSUBSCRIBE";
    protected final static String SUBSCRIBE = "SUBSCRIBE";

    /**
     * Requested subscription lifetime in seconds, sent as the TIMEOUT header "Second-300". The
     * renewal timer fires every TIMEOUT / 2 * 1000 = 150000 ms, which is half the lease, so
     * subscriptions are renewed before they lapse.
     */
    private static int TIMEOUT = 300;

    /**
     * Local server that receives event notifications. Its subscription list is the count that
     * addSubscription and unsubscribe use to decide when to subscribe to or unsubscribe from the
     * device.
     */
    DLNAHttpServer httpServer;

    /**
     * Absolute control endpoints filled in by updateControlURL. Each one stays null while the
     * description lists no matching service, and sendCommand then fails every command for that
     * service with the "targetURL" error.
     */
    String avTransportURL;
    String renderingControlURL;
    String connectionControlURL;
    String cooperationUrl;

    /**
     * Renewal timer. Every resubscribeServices call replaces it, and unsubscribeServices and
     * disconnect cancel it.
     */
    Timer resubscriptionTimer;
    /**
     * Subscription IDs returned by the device, keyed by full serviceType. subscribeServices writes
     * an entry on a 200 reply, renewals and UNSUBSCRIBE read it, and a successful unsubscribe
     * removes it.
     */
    Map<String, String> SIDList;

    /**
     * Used only to look up this device's local IP address for the event CALLBACK header.
     */
    Context context;

    /**
     * Takes the context from the DiscoveryManager singleton and creates a new event server for
     * this service.
     */
    public RooDLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this(serviceDescription, serviceConfig, DiscoveryManager.getInstance().getContext(), new DLNAHttpServer());
    }

    /**
     * SIDList is created and control URLs are computed here, so both exist before the first
     * command or subscription. The event server is passed in rather than created, so any
     * DLNAHttpServer instance can be supplied.
     */
    public RooDLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig, Context context, DLNAHttpServer server) {
        super(serviceDescription, serviceConfig);
        this.context = context;
        SIDList = new HashMap<String, String>();

        updateControlURL();
        this.httpServer = server;
    }

    /**
     * Matches devices whose type is the RooMediaRender device URN rather than the generic renderer
     * type.
     */
    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "urn:schemas-upnp-org:device:RooMediaRender:1");
    }

    /**
     * Answers per capability interface by delegating to the matching level getter. That gives HIGH
     * for MediaPlayer, NORMAL for MediaControl, VolumeControl and PlaylistControl, and
     * NOT_SUPPORTED for any other class.
     */
    @Override
    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        if (clazz.equals(MediaPlayer.class)) {
            return getMediaPlayerCapabilityLevel();
        }
        if (clazz.equals(MediaControl.class)) {
            return getMediaControlCapabilityLevel();
        }
        if (clazz.equals(VolumeControl.class)) {
            return getVolumeControlCapabilityLevel();
        }
        if (clazz.equals(PlaylistControl.class)) {
            return getPlaylistControlCapabilityLevel();
        }
        return CapabilityPriorityLevel.NOT_SUPPORTED;
    }

    /**
     * Control URLs are derived from the description's service list, so a new description must
     * recompute them. A service absent from the new list keeps the URL it had before, because the
     * fields are not reset.
     */
    @Override
    public void setServiceDescription(ServiceDescription serviceDescription) {
        super.setServiceDescription(serviceDescription);
        updateControlURL();
    }

    /**
     * Builds an absolute control URL for each of the four known services. Each baseURL is mutated
     * in place to end with a slash, so makeControlURL can simply concatenate. The branch order
     * matters: a type containing AVTransport is taken first, and RenderingControl is accepted only
     * when the type is not GroupRenderingControl. When several listed services fall into the same
     * branch, the last one wins.
     */
    private void updateControlURL() {
        List<Service> list = serviceDescription.getServiceList();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).baseURL.endsWith("/")) {
                    list.get(i).baseURL += "/";
                }
                if (list.get(i).serviceType.contains(AV_TRANSPORT)) {
                    avTransportURL = makeControlURL(list.get(i).baseURL, list.get(i).controlURL);
                } else if (list.get(i).serviceType.contains(RENDERING_CONTROL) && !list.get(i).serviceType.contains(GROUP_RENDERING_CONTROL)) {
                    renderingControlURL = makeControlURL(list.get(i).baseURL, list.get(i).controlURL);
                } else if (list.get(i).serviceType.contains(CONNECTION_MANAGER)) {
                    connectionControlURL = makeControlURL(list.get(i).baseURL, list.get(i).controlURL);
                } else if (list.get(i).serviceType.contains(COOPERATION)) {
                    cooperationUrl = makeControlURL(list.get(i).baseURL, list.get(i).controlURL);
                }
            }
        }
    }

    /**
     * Joins a base ending in a slash with a path, dropping one leading slash so the join never
     * doubles it: "dev/" with "/ctl" gives "dev/ctl". Returns null if either part is null, which
     * callers treat as "no such URL". The subscription methods call it with base "/", so "evt" and
     * "/evt" both become "/evt".
     */
    String makeControlURL(String baseURL, String controlURL) {
        if (baseURL == null || controlURL == null) {
            return null;
        }

        if (controlURL.startsWith("/")) {
            return baseURL + controlURL.substring(1);
        }
        return baseURL + controlURL;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getMediaPlayerCapabilityLevel() {
        return CapabilityPriorityLevel.HIGH;
    }

    @Override
    public void getMediaInfo(final MediaInfoListener listener) {
        String serviceType = AV_TRANSPORT_URN;
        String method = "GetMediaInfo";

        String instanceId = "0";
        String payload = getMessageXml(serviceType, method, instanceId, null);

        ResponseListener<Object> respListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                String xml = (String) response;
                Log.i("mediainfotest", "response:" + xml);
                // The text of CurrentURIMetaData is itself a DIDL document. A declaration is
                // prepended before it is parsed a second time for title and description; if the
                // element is missing, only the declaration remains.
                String metadata = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + parseData(xml, "CurrentURIMetaData");
                Log.i("mediainfotest", "metadata:" + metadata);
                String url = parseData(xml, "CurrentURI");
                Log.i("mediainfotest", "url:" + url);

                // The mime type is the protocolInfo text after the first ":*:" and up to the next
                // colon, so "http-get:*:video/mp4:DLNA.ORG_OP=01" yields "video/mp4". If ":*:" is
                // absent, indexOf returns -1 and the cut starts at offset 2. If no colon follows,
                // the listener gets onError with a null error.
                String type = metadata.substring(metadata.indexOf(":*:") + 3);
                String subType;
                int i = type.indexOf(":");
                if (i != -1) {
                    subType = type.substring(0, i);
                    Log.i("mediainfotest", "mimetype" + subType);
                } else {
                    if (listener != null) {
                        listener.onError(null);
                    }
                    return;
                }

                Log.i("mediainfotest", "title" + parseData(metadata, "title"));
                Log.i("mediainfotest", "description" + parseData(metadata, "description"));
                MediaInfo mediaInfo = new MediaInfo.Builder(url, subType).setTitle(parseData(metadata, "title")).setDescription(parseData(metadata, "description")).build();
                if (listener != null) {
                    listener.onSuccess(mediaInfo);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, respListener);
        command.send();
    }

    @Override
    public ServiceSubscription<MediaInfoListener> subscribeMediaInfo(MediaInfoListener listener) {
        URLServiceSubscription<MediaInfoListener> request;
        request = new URLServiceSubscription<MediaInfoListener>(this, "info", null, null);
        request.addListener(listener);
        this.addSubscription(request);
        return request;
    }

    /**
     * Queues the next URI on the renderer with empty metadata. No listener is attached, so the
     * outcome is not reported, and an encoding failure is only printed.
     */
    public void setNextAVTransportURI(String nextUri) {
        try {
            Map<String, String> params = new LinkedHashMap<String, String>();
            params.put("NextURI", encodeURL(nextUri));
            params.put("NextURIMetaData", "");
            String payload = getMessageXml(AV_TRANSPORT_URN, "SetNextAVTransportURI", "0", params);
            ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, "SetNextAVTransportURI", payload, null);
            command.send();
        } catch (MalformedURLException | URISyntaxException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared path for images, audio and video. It validates the mime type, builds DIDL metadata
     * and sends SetAVTransportURI. Play is chained inside that command's success callback, so it
     * is sent only after the renderer has accepted the URI. Once Play succeeds, the listener
     * receives a media launch object bound to this service. The mime type needs both a non-empty
     * type and a non-empty subtype: "video" and "/mp4" are both rejected before any request is
     * sent.
     */
    private void displayMedia(final String url, final SubtitleInfo subtitle, String mimeType, String title, String desc, String iconURL, final LaunchListener listener) {
        String[] mimes = (mimeType != null ? mimeType.split("/") : null);
        final String mType = (mimes != null ? mimes[0] : null);
        String mime = (mimes != null && mimes.length > 1 ? mimes[1] : null);

        if (mType == null || mType.length() == 0 || mime == null || mime.length() == 0) {
            Util.postError(listener, new ServiceCommandError(0, "You must provide a valid mimeType (audio/*,  video/*, etc)", null));
            return;
        }

        // A subtype of "mp3" is rewritten, so "audio/mp3" is announced to the renderer as
        // "audio/mpeg".
        if (mime != null)
            mime = "mp3".equals(mime) ? "mpeg" : mime;
        final String mType_mime = String.format("%s/%s", mType, mime);

        ResponseListener<Object> respListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                // We're ready to begin playing
                String instanceId = "0";
                String method = "Play";

                Map<String, String> params = new HashMap<String, String>();
                params.put("Speed", "1");
                String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, params);

                ResponseListener<Object> listenerTmp = new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        LaunchSession launchSession = new LaunchSession();
                        launchSession.setService(RooDLNAService.this);
                        launchSession.setSessionType(LaunchSessionType.Media);

                        Util.postSuccess(listener, new MediaLaunchObject(launchSession, RooDLNAService.this, RooDLNAService.this));
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        Util.postError(listener, error);
                    }
                };

                ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(RooDLNAService.this, method, payload, listenerTmp);
                command.send();
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        };

        String instanceId = "0";
        String method = "SetAVTransportURI";

        // getMetadata returns null when the DIDL document cannot be built, and encodeURL throws on
        // a URL it cannot parse. Both cases are reported as error 500 before any request is sent.
        String metadata = getMetadata(url, subtitle, mType_mime, title, desc, iconURL);
        if (metadata == null) {
            Util.postError(listener, ServiceCommandError.getError(500));
            return;
        }

        // getMessageXml writes parameters in map iteration order, so the LinkedHashMap keeps
        // CurrentURI ahead of CurrentURIMetaData in the envelope.
        Map<String, String> params = new LinkedHashMap<String, String>();

        try {
            params.put("CurrentURI", encodeURL(url));
        } catch (Exception e) {
            Util.postError(listener, ServiceCommandError.getError(500));
            return;
        }

        params.put("CurrentURIMetaData", metadata);

        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, params);
        Log.i("progresstest", payload);
        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, respListener);
        command.send();
    }

    @Override
    public void displayImage(String url, String mimeType, String title, String description, String iconData, LaunchListener listener) {
        displayMedia(url, null, mimeType, title, description, iconData, listener);
    }

    @Override
    public void displayImage(MediaInfo mediaInfo, LaunchListener listener) {
        String url = null;
        String mimeType = null;
        String title = null;
        String description = null;
        String iconData = null;

        if (mediaInfo != null) {
            url = mediaInfo.getUrl();
            mimeType = mediaInfo.getMimeType();
            title = mediaInfo.getTitle();
            description = mediaInfo.getDescription();
            if (mediaInfo.getImages() != null && mediaInfo.getImages().size() > 0) {
                iconData = mediaInfo.getImages().get(0).getUrl();
            }
        }

        displayImage(url, mimeType, title, description, iconData, listener);
    }

    @Override
    public void playMedia(String url, String mimeType, String title, String description, String iconData, boolean shouldLoop, LaunchListener listener) {
        displayMedia(url, null, mimeType, title, description, iconData, listener);
    }

    @Override
    public void playMedia(MediaInfo mediaInfo, boolean shouldLoop, LaunchListener listener) {
        SubtitleInfo subtitleInfo = null;
        String url = null;
        String mimeType = null;
        String title = null;
        String desc = null;
        String iconData = null;

        if (mediaInfo != null) {
            url = mediaInfo.getUrl();
            subtitleInfo = mediaInfo.getSubtitleInfo();
            mimeType = mediaInfo.getMimeType();
            title = mediaInfo.getTitle();
            desc = mediaInfo.getDescription();
            if (mediaInfo.getImages() != null && mediaInfo.getImages().size() > 0) {
                iconData = mediaInfo.getImages().get(0).getUrl();
            }
        }

        displayMedia(url, subtitleInfo, mimeType, title, desc, iconData, listener);
    }

    @Override
    public void closeMedia(LaunchSession launchSession, ResponseListener<Object> listener) {
        if (launchSession.getService() instanceof RooDLNAService) {
            ((RooDLNAService)launchSession.getService()).stop(listener);
        }
    }

    @Override
    public MediaControl getMediaControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getMediaControlCapabilityLevel() {
        return CapabilityPriorityLevel.NORMAL;
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        String instanceId = "0";
        String method = "Play";

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Speed", "1");
        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, params);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        String instanceId = "0";
        String method = "Pause";

        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, null);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        String instanceId = "0";
        String method = "Stop";

        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, null);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    @Override
    public void rewind(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public void fastForward(ResponseListener<Object> listener) {
        Util.postError(listener, ServiceCommandError.notSupported());
    }

    @Override
    public PlaylistControl getPlaylistControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getPlaylistControlCapabilityLevel() {
        return CapabilityPriorityLevel.NORMAL;
    }

    @Override
    public void previous(ResponseListener<Object> listener) {
        String instanceId = "0";
        String method = "Previous";

        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, null);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    @Override
    public void next(ResponseListener<Object> listener) {
        String instanceId = "0";
        String method = "Next";

        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, null);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    @Override
    public void jumpToTrack(long index, ResponseListener<Object> listener) {
        String unit = "TRACK_NR";
        long track = 1 + index;
        String target = Long.toString(track);

        seek(unit, target, listener);
    }

    @Override
    public void setPlayMode(PlayMode playMode, ResponseListener<Object> listener) {
        String pMode;

        switch (playMode) {
            case RepeatAll:
                pMode = "REPEAT_ALL";
                break;
            case RepeatOne:
                pMode = "REPEAT_ONE";
                break;
            case Shuffle:
                pMode = "SHUFFLE";
                break;
            default:
                pMode = "NORMAL";
                break;
        }

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("NewPlayMode", pMode);

        String instanceId = "0";
        String method = "SetPlayMode";

        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, params);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        long sec = position / 1000 % 60;
        long min = position / (1000 * 60) % 60;
        long hr = position / (1000 * 60 * 60) % 24;

        String unit = "REL_TIME";
        String target = String.format(Locale.US, "%02d:%02d:%02d", hr, min, sec);

        seek(unit, target, listener);
    }

    /**
     * Callback for raw SOAP replies. The success value is the whole response string, left for the
     * caller to parse with parseData. getDeviceCapabilities and getProtocolInfo also use it for
     * their replies.
     */
    interface PositionInfoListener {
        void onGetPositionInfoSuccess(String positionInfo);
        void onGetPositionInfoFailed(ServiceCommandError error);
    }

    /**
     * Sends GetPositionInfo for instance 0 and passes the raw reply to the listener; with a null
     * listener, both outcomes are dropped.
     */
    private void getPositionInfo(final PositionInfoListener listener) {
        String instanceId = "0";
        String method = "GetPositionInfo";

        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, null);

        ResponseListener<Object> responseListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                if (null != listener) {
                    String positionInfo = (String) object;
                    listener.onGetPositionInfoSuccess(positionInfo);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                if (null != listener) {
                    listener.onGetPositionInfoFailed(error);
                }
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, responseListener);
        command.send();
    }

    @Override
    public void getDuration(final DurationListener listener) {
        getPositionInfo(new PositionInfoListener() {
            @Override
            public void onGetPositionInfoSuccess(String positionInfo) {
                String strTrackDuration = parseData(positionInfo, "TrackDuration");
                // A reported duration of "0:00:00" is reported as 0. A missing TrackDuration is
                // parsed as "" and reported as 0.
                if (!strTrackDuration.equals("0:00:00")) {
                    long duration = convertStrTimeFormatToLong(strTrackDuration);
                    Util.postSuccess(listener, duration);
                } else {
                    Util.postSuccess(listener, 0L);
                }
            }
            @Override
            public void onGetPositionInfoFailed(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        });
    }

    @Override
    public void getPosition(final PositionListener listener) {
        getPositionInfo(new PositionInfoListener() {
            @Override
            public void onGetPositionInfoSuccess(String positionInfo) {
                String strRelTime = parseData(positionInfo, "RelTime");
                long position = convertStrTimeFormatToLong(strRelTime);
                Util.postSuccess(listener, position);
            }
            @Override
            public void onGetPositionInfoFailed(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        });
    }

    /**
     * Shared Seek request for time and track units; the LinkedHashMap keeps Unit ahead of Target
     * in the envelope.
     */
    protected void seek(String unit, String target, ResponseListener<Object> listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Unit", unit);
        params.put("Target", target);

        String instanceId = "0";
        String method = "Seek";
        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, params);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    /**
     * Builds the SOAP envelope: s:Envelope with its encoding style and namespace, then s:Body,
     * then the u:<method> action element. Inside the action come InstanceID when instanceId is not
     * null, then one child per parameter in map iteration order. Values are set as text content,
     * so serialization escapes any markup in them, such as DIDL metadata. Any exception returns
     * null, which sendCommand reports as a "payload" error.
     */
    protected String getMessageXml(String serviceType, String method, String instanceId, Map<String, String> params) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            doc.setXmlStandalone(true);
            doc.setXmlVersion("1.0");

            Element envelope = doc.createElement("s:Envelope");
            Element body = doc.createElement("s:Body");
            // Creating the action in the service namespace is what puts the URN into the
            // serialized payload, and sendCommand routes the command by finding that text.
            Element action = doc.createElementNS(serviceType, "u:" + method);
            Element instance = doc.createElement("InstanceID");

            envelope.setAttribute("s:encodingStyle", "http://schemas.xmlsoap.org/soap/encoding/");
            envelope.setAttribute("xmlns:s", "http://schemas.xmlsoap.org/soap/envelope/");
            doc.appendChild(envelope);
            envelope.appendChild(body);
            body.appendChild(action);

            // getProtocolInfo passes null here, so its ConnectionManager action carries no
            // InstanceID.
            if (instanceId != null) {
                instance.setTextContent(instanceId);
                action.appendChild(instance);
            }

            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    String key = param.getKey();
                    String value = param.getValue();

                    Element paramElem = doc.createElement(key);
                    paramElem.setTextContent(value);
                    action.appendChild(paramElem);
                }
            }

            return xmlToString(doc, true);
        } catch (Exception e) {
        }

        return null;
    }

    /**
     * Builds the DIDL-Lite item that is sent as CurrentURIMetaData. It holds the title, the
     * description, the encoded media URL with protocolInfo "http-get:*:<mime>:DLNA.ORG_OP=01", the
     * album art URL, and a upnp:class chosen from the mime type's leading word. An unlisted type
     * such as "text/plain" leaves the class empty. It is serialized without a declaration because
     * it is embedded inside the envelope. A null mimeType, or an album art URL that encodeURL
     * cannot parse, makes it return null.
     */
    protected String getMetadata(String uri, SubtitleInfo subtitle, String mimeType, String title, String desc, String iconUrl) {
        try {
            String clazz = "";

            if (mimeType.startsWith("image")) {
                clazz = "object.item.imageItem";
            } else if (mimeType.startsWith("video")) {
                clazz = "object.item.videoItem";
            } else if (mimeType.startsWith("audio")) {
                clazz = "object.item.audioItem";
            }

            DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            Document doc = docBuilder.newDocument();

            Element didl = doc.createElement("DIDL-Lite");
            Element item = doc.createElement("item");

            Element dcTitle = doc.createElement("dc:title");
            Element dcDescription = doc.createElement("dc:description");
            Element res = doc.createElement("res");
            Element upnpAlbumArtURI = doc.createElement("upnp:albumArtURI");
            Element upnpClass = doc.createElement("upnp:class");

            didl.appendChild(item);
            item.appendChild(dcTitle);
            item.appendChild(dcDescription);
            item.appendChild(res);
            item.appendChild(upnpAlbumArtURI);
            item.appendChild(upnpClass);

            // The prefixed elements were created without namespaces, so their prefixes are
            // declared here as plain xmlns attributes on the root. The sec prefix is used by the
            // caption elements below.
            didl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns", "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/");
            didl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:upnp", "urn:schemas-upnp-org:metadata-1-0/upnp/");
            didl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:dc", "http://purl.org/dc/elements/1.1/");
            didl.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:sec", "http://www.sec.co.kr/");

            dcTitle.setTextContent(title);
            dcDescription.setTextContent(desc);
            res.setTextContent(encodeURL(uri));
            upnpAlbumArtURI.setTextContent(encodeURL(iconUrl));
            upnpClass.setTextContent(clazz);

            item.setAttribute("id", "1000");
            item.setAttribute("parentID", "0");
            item.setAttribute("restricted", "0");

            res.setAttribute("protocolInfo", "http-get:*:" + mimeType + ":DLNA.ORG_OP=01");

            // Derives a short subtitle type from the mime type, so "text/vtt" gives "vtt". A null
            // mime type falls back to "srt", which does not split in two, so it resets to "srt"
            // and "text/srt". The same subtitle URL is then written five ways: pv attributes on
            // the main res, a caption res, a res with the subtitle mime type, and two sec caption
            // elements.
            if (subtitle != null) {
                String subtitleType;
                String subtitleMimeType = subtitle.getMimeType() == null ? DEFAULT_SUBTITLE_TYPE : subtitle.getMimeType();
                String[] split = subtitleMimeType.split("/");
                if (split != null && split.length == 2) {
                    subtitleType = split[1];
                } else {
                    subtitleType = DEFAULT_SUBTITLE_TYPE;
                    subtitleMimeType = DEFAULT_SUBTITLE_MIMETYPE;
                }

                res.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:pv", "http://www.pv.com/pvns/");
                res.setAttribute("pv:subtitleFileUri", subtitle.getUrl());
                res.setAttribute("pv:subtitleFileType", subtitleType);

                Element resCaption = doc.createElement("res");
                resCaption.setAttribute("protocolInfo", "http-get:*:smi/caption");
                resCaption.setTextContent(subtitle.getUrl());
                item.appendChild(resCaption);

                Element resSt = doc.createElement("res");
                resSt.setAttribute("protocolInfo", "http-get:*:" + subtitleMimeType + ":");
                resSt.setTextContent(subtitle.getUrl());
                item.appendChild(resSt);

                Element captionInfoEx = doc.createElement("sec:CaptionInfoEx");
                captionInfoEx.setAttribute("sec:type", subtitleType);
                captionInfoEx.setTextContent(subtitle.getUrl());
                item.appendChild(captionInfoEx);

                Element captionInfo = doc.createElement("sec:CaptionInfo");
                captionInfo.setAttribute("sec:type", subtitleType);
                captionInfo.setTextContent(subtitle.getUrl());
                item.appendChild(captionInfo);
            }

            doc.appendChild(didl);

            return xmlToString(doc, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Percent-encodes a URL unless it already looks encoded; null or empty input gives "". An http
     * or https string that does not contain ":" followed by ProjectionServer.PORT is URL-decoded
     * first. If decoding changes it, it counts as already encoded and is returned unchanged; a "+"
     * counts too, because URLDecoder turns it into a space. Otherwise the string is rebuilt
     * through the multi-argument URI constructor, and toASCIIString escapes spaces and non-ASCII
     * characters, so "a b.mp4" becomes "a%20b.mp4".
     */
    String encodeURL(String str) throws MalformedURLException, URISyntaxException, UnsupportedEncodingException {
        String encoded = "";

        if (str != null && !str.isEmpty()) {
            encoded = str;
            String decoded = str;

            if (str.startsWith("http") && !str.contains(":" + ProjectionServer.PORT)) {
                decoded = URLDecoder.decode(str, "UTF-8");
            }

            // Only URLs that are not already encoded get encoded
            if (decoded.equals(str)) {
                URL url = new URL(str);
                URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
                encoded = uri.toASCIIString();
            }
        }

        return encoded;
    }

    /**
     * Serializes a DOM node with a new identity Transformer. SOAP envelopes keep the XML
     * declaration; DIDL metadata drops it because it is nested inside an envelope.
     */
    String xmlToString(Node node, boolean includeXmlDeclaration) throws TransformerException {
        DOMSource source = new DOMSource(node);

        StringWriter stringWriter = new StringWriter();
        StreamResult result = new StreamResult(stringWriter);

        TransformerFactory factory = TransformerFactory.newInstance();
        Transformer transformer = factory.newTransformer();

        if (!includeXmlDeclaration) {
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        }

        transformer.transform(source, result);

        return stringWriter.toString();
    }

    @Override
    public void sendCommand(final ServiceCommand<?> mCommand) {
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {
                ServiceCommand<?> command = mCommand;
                String target = command.getTarget();
                String payload = (String) command.getPayload();
                if (payload == null) {
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, "Cannot process the command, \"payload\" is missed", null));
                    return;
                }

                String targetURL, serviceURN;

                // The checks run in a fixed order, so the AVTransport URN wins if a payload
                // contains more than one service URN. A payload that contains none of the four
                // URNs fails with the "serviceURN" error.
                if (payload.contains(AV_TRANSPORT_URN)) {
                    targetURL = avTransportURL;
                    serviceURN = AV_TRANSPORT_URN;
                } else if (payload.contains(RENDERING_CONTROL_URN)) {
                    targetURL = renderingControlURL;
                    serviceURN = RENDERING_CONTROL_URN;
                } else if (payload.contains(CONNECTION_MANAGER_URN)) {
                    targetURL = connectionControlURL;
                    serviceURN = CONNECTION_MANAGER_URN;
                } else if (payload.contains(COOPERATION_URN)) {
                    targetURL = cooperationUrl;
                    serviceURN = COOPERATION_URN;
                } else {
                    targetURL = null;
                    serviceURN = null;
                }

                if (serviceURN == null) {
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, "Cannot process the command, \"serviceURN\" is missed", null));
                    return;
                }

                if (targetURL == null) {
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, "Cannot process the command, \"targetURL\" is missed", null));
                    return;
                }

                try {
                    HttpConnection connection = createHttpConnection(targetURL);
                    connection.setHeader("Content-Type", "text/xml; charset=utf-8");
                    connection.setHeader("SOAPAction", String.format("\"%s#%s\"", serviceURN, target));
                    connection.setMethod(HttpConnection.Method.POST);
                    connection.setPayload(payload);

                    connection.execute();
                    int code = connection.getResponseCode();
                    if (code == 200) {
                        Util.postSuccess(command.getResponseListener(), connection.getResponseString());
                    } else {
                        Util.postError(command.getResponseListener(), ServiceCommandError.getError(code));
                    }
                } catch (IOException e) {
                    Util.postError(command.getResponseListener(), new ServiceCommandError(0, e.getMessage(), null));
                }
            }
        });
    }

    /**
     * Kept as a separate method so a subclass can supply a different connection for control
     * requests.
     */
    HttpConnection createHttpConnection(String url) throws IOException {
        return HttpConnection.newInstance(URI.create(url));
    }

    @Override
    protected void updateCapabilities() {
        List<String> capabilities = new ArrayList<String>();

        capabilities.add("MediaPlayer.Display.Image");
        capabilities.add("MediaPlayer.Play.Video");
        capabilities.add("MediaPlayer.Play.Audio");
        capabilities.add("MediaPlayer.Play.Playlist");
        capabilities.add("MediaPlayer.Close");
        capabilities.add("MediaPlayer.Subtitle.SRT");
        capabilities.add("MediaPlayer.MetaData.Title");
        capabilities.add("MediaPlayer.MetaData.MimeType");
        capabilities.add("MediaPlayer.MediaInfo.Get");
        capabilities.add("MediaPlayer.MediaInfo.Subscribe");

        capabilities.add("MediaControl.Play");
        capabilities.add("MediaControl.Pause");
        capabilities.add("MediaControl.Stop");
        capabilities.add("MediaControl.Seek");
        capabilities.add("MediaControl.Position");
        capabilities.add("MediaControl.Duration");
        capabilities.add("MediaControl.PlayState");
        capabilities.add("MediaControl.PlayState.Subscribe");
        capabilities.add("MediaControl.Next");
        capabilities.add("MediaControl.Previous");

        capabilities.add("PlaylistControl.Next");
        capabilities.add("PlaylistControl.Previous");
        capabilities.add("PlaylistControl.JumpToTrack");
        capabilities.add("PlaylistControl.SetPlayMode");

        capabilities.add("VolumeControl.Set");
        capabilities.add("VolumeControl.Get");
        capabilities.add("VolumeControl.UpDown");
        capabilities.add("VolumeControl.Subscribe");

        capabilities.add("VolumeControl.Mute.Get");
        capabilities.add("VolumeControl.Mute.Set");
        capabilities.add("VolumeControl.Mute.Subscribe");

        setCapabilities(capabilities);
    }

    @Override
    public LaunchSession decodeLaunchSession(String type, JSONObject value) throws JSONException {
        LaunchSession launchSession = null;

        if (type.equals("dlna")) {
            launchSession = LaunchSession.launchSessionFromJSONObject(value);
            launchSession.setService(this);
        }

        return launchSession;
    }

    /**
     * Treats a response as escaped XML when, after trimming, it starts with "&lt;". Strings
     * shorter than four characters, before or after trimming, do not count.
     */
    private boolean isXmlEncoded(String strResponse) {
        if (strResponse == null || strResponse.length() < 4) return false;

        strResponse = strResponse.trim();
        if (strResponse.length() < 4) return false;

        String subStr = strResponse.substring(0, 4);

        return subStr.equals("&lt;");
    }

    /**
     * Returns the text of the first start tag whose name equals tag, or "" when none is found or
     * parsing fails. The name must match exactly, so "CurrentURI" never picks up
     * CurrentURIMetaData. nextText accepts only text content, so an element with child elements
     * throws, and the catch turns that into "".
     */
    String parseData(String strResponse, String tag) {
        // Decode xml data
        if (isXmlEncoded(strResponse)) {
            // Escaped markup such as "&lt;CurrentVolume&gt;" is turned back into real tags so the
            // pull parser can see the elements.
            strResponse = Html.fromHtml(strResponse).toString();
        }

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(strResponse));
            int eventType = parser.next();
            while (true) {
                if (eventType == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
                    return parser.nextText();
                }

                if (eventType == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Converts "H:MM:SS" text to milliseconds by parsing it and "00:00:00" with the same format
     * and subtracting, which cancels the formatter's date and time-zone offset; "01:02:03" gives
     * 3723000. parse stops at the end of the pattern, so "00:00:05.500" gives 5000. Unparseable or
     * null input logs a warning and returns 0.
     */
    long convertStrTimeFormatToLong(String strFormatTime) {
        long longTime = 0;
        //setting the format to HH:mm:ss
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
        try {
            Date strTime = dateFormat.parse(strFormatTime);
            Date nullTime = dateFormat.parse("00:00:00");
            // Calculating time in millisecond for given time
            longTime = strTime.getTime() - nullTime.getTime();
        } catch (ParseException e) {
            Log.w(Util.T, "Invalid Time Format: " + strFormatTime);
        } catch (NullPointerException e) {
            Log.w(Util.T, "Null time argument");
        }
        return longTime;
    }

    @Override
    public void getPlayState(final PlayStateListener listener) {
        String serviceType = AV_TRANSPORT_URN;
        String method = "GetTransportInfo";

        Map<String, String> params = null;

        String instanceId = "0";
        String payload = getMessageXml(serviceType, method, instanceId, params);

        ResponseListener<Object> respListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                String xml = (String) response;
                String currentTransportState = parseData(xml, "CurrentTransportState");
                PlayStateStatus status = PlayStateStatus.convertTransportStateToPlayStateStatus(currentTransportState);
                Util.postSuccess(listener, status);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, respListener);
        command.send();
    }

    @Override
    public ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener) {
        URLServiceSubscription<PlayStateListener> request;
        request = new URLServiceSubscription<PlayStateListener>(this, PLAY_STATE, null, null);
        request.addListener(listener);
        this.addSubscription(request);
        return request;
    }

    /**
     * Device events are subscribed to when the local server is not yet running, or when no
     * subscription remains. Other subscriptions are simply added to the server's list. The server start runs in the
     * background, so subscribeServices may run before it is listening.
     */
    private void addSubscription(URLServiceSubscription<?> subscription) {
        // The new subscription is added only after these checks. On the first call the list is
        // still empty and the device is subscribed; later calls find it non-empty and send
        // nothing.
        if (!httpServer.isRunning()) {
            Util.runInBackground(new Runnable() {
                @Override
                public void run() {
                    httpServer.start();
                }
            });

            subscribeServices();
        } else if (httpServer.getSubscriptions().isEmpty()) {
            subscribeServices();
        }
        httpServer.getSubscriptions().add(subscription);
    }

    @Override
    public void unsubscribe(URLServiceSubscription<?> subscription) {
        httpServer.getSubscriptions().remove(subscription);
        if (httpServer.getSubscriptions().isEmpty()) {
            unsubscribeServices();
        }
    }

    @Override
    public boolean isConnectable() {
        return true;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void connect() {
        connected = true;
        reportConnected(true);
    }

    /**
     * Sends GetDeviceCapabilities for instance 0 and passes the raw reply through the success
     * method of the position-info callback.
     */
    private void getDeviceCapabilities(final PositionInfoListener listener) {
        String instanceId = "0";
        String method = "GetDeviceCapabilities";

        String payload = getMessageXml(AV_TRANSPORT_URN, method, instanceId, null);

        ResponseListener<Object> responseListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                if (null != listener) {
                    String positionInfo = (String) object;
                    listener.onGetPositionInfoSuccess(positionInfo);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                if (null != listener) {
                    listener.onGetPositionInfoFailed(error);
                }
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, responseListener);
        command.send();
    }

    /**
     * Sends the ConnectionManager GetProtocolInfo action without an InstanceID and returns the raw
     * reply through the same position-info callback.
     */
    private void getProtocolInfo(final PositionInfoListener listener) {
        String serviceType = CONNECTION_MANAGER_URN;
        String method = "GetProtocolInfo";

        String payload = getMessageXml(serviceType, method, null, null);

        ResponseListener<Object> responseListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                if (null != listener) {
                    String positionInfo = (String) object;
                    listener.onGetPositionInfoSuccess(positionInfo);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                if (null != listener) {
                    listener.onGetPositionInfoFailed(error);
                }
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, responseListener);
        command.send();
    }

    @Override
    public void disconnect() {
        connected = false;
        if (mServiceReachability != null)
            mServiceReachability.stop();
        Util.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onDisconnect(RooDLNAService.this, null);
            }
        });

        if (resubscriptionTimer != null) {
            resubscriptionTimer.cancel();
        }
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {
                httpServer.stop();
            }
        }, true);
    }

    @Override
    public void onLoseReachability(DeviceServiceReachability reachability) {
        if (connected) {
            disconnect();
        } else {
            mServiceReachability.stop();
        }
    }

    /**
     * For each service with an event URL, sends SUBSCRIBE to the device's address and port. The
     * CALLBACK header points at this device's IP and the event server's port, on the same path as
     * the event URL, with a lease of "Second-300". A 200 reply stores the SID under the service
     * type. The requests run in the background, but resubscribeServices is called immediately on
     * the caller's thread, so the renewal timer starts before any SID is known; its first run
     * comes 150 s later.
     */
    public void subscribeServices() {
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {
                String ipAddress = null;
                try {
                    ipAddress = Util.getIpAddress(context).getHostAddress();
                } catch (UnknownHostException e) {
                    e.printStackTrace();
                }
                List<Service> list = serviceDescription.getServiceList();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        String eventSubURL = makeControlURL("/", list.get(i).eventSubURL);
                        if (eventSubURL != null) {
                            try {
                                // Event requests go to plain http on the address and port from the
                                // service description, not to the control URLs built from each
                                // service's base.
                                URI uri = new URI("http", "", serviceDescription.getIpAddress(), serviceDescription.getPort(), eventSubURL, "", "");
                                HttpConnection connection = HttpConnection.newSubscriptionInstance(uri);
                                connection.setMethod(HttpConnection.Method.SUBSCRIBE);
                                connection.setHeader("CALLBACK", "<http://" + ipAddress + ":" + httpServer.getPort() + eventSubURL + ">");
                                connection.setHeader("NT", "upnp:event");
                                connection.setHeader("TIMEOUT", "Second-" + TIMEOUT);
                                connection.setHeader("Connection", "close");
                                connection.setHeader("Content-length", "0");
                                connection.setHeader("USER-AGENT", "Android UPnp/1.1 ConnectSDK");
                                connection.execute();
                                int code = connection.getResponseCode();
                                if (code == 200) {
                                    SIDList.put(list.get(i).serviceType, connection.getResponseHeader("SID"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
        resubscribeServices();
    }

    /**
     * Restarts the renewal schedule: any earlier timer is cancelled, and the new one first fires
     * after 150000 ms and then every 150000 ms. Each tick hands its work to a background task, so
     * the timer thread never waits on the network. Renewals do not update SIDList.
     */
    public void resubscribeServices() {
        if (resubscriptionTimer != null) {
            resubscriptionTimer.cancel();
        }
        resubscriptionTimer = new Timer();
        resubscriptionTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                Util.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        List<Service> list = serviceDescription.getServiceList();
                        if (list != null) {
                            for (int i = 0; i < list.size(); i++) {
                                String eventSubURL = makeControlURL("/", list.get(i).eventSubURL);
                                if (eventSubURL != null) {
                                    String sid = SIDList.get(list.get(i).serviceType);
                                    try {
                                        URI uri = new URI("http", "", serviceDescription.getIpAddress(), serviceDescription.getPort(), eventSubURL, "", "");
                                        HttpConnection connection = HttpConnection.newSubscriptionInstance(uri);
                                        connection.setMethod(HttpConnection.Method.SUBSCRIBE);
                                        connection.setHeader("TIMEOUT", "Second-" + TIMEOUT);
                                        // A renewal carries only SID and TIMEOUT, with no CALLBACK
                                        // or NT; in UPnP eventing, that form extends an existing
                                        // subscription instead of creating a new one.
                                        connection.setHeader("SID", sid);
                                        connection.execute();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }, ((TIMEOUT / 2) * 1000), ((TIMEOUT / 2) * 1000));
    }

    /**
     * Cancels renewal first, so the timer cannot renew subscriptions that are being cancelled. It
     * then sends UNSUBSCRIBE with each stored SID in the background and drops the SID on a 200
     * reply; entries with any other reply stay in SIDList.
     */
    public void unsubscribeServices() {
        if (resubscriptionTimer != null) {
            resubscriptionTimer.cancel();
        }
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {
                List<Service> list = serviceDescription.getServiceList();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        String eventSubURL = makeControlURL("/", list.get(i).eventSubURL);
                        if (eventSubURL != null) {
                            String sid = SIDList.get(list.get(i).serviceType);
                            try {
                                URI uri = new URI("http", "", serviceDescription.getIpAddress(), serviceDescription.getPort(), eventSubURL, "", "");
                                HttpConnection connection = HttpConnection.newSubscriptionInstance(uri);
                                connection.setMethod(HttpConnection.Method.UNSUBSCRIBE);
                                connection.setHeader("SID", sid);
                                connection.execute();
                                int code = connection.getResponseCode();
                                if (code == 200) {
                                    SIDList.remove(list.get(i).serviceType);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public VolumeControl getVolumeControl() {
        return this;
    }

    @Override
    public CapabilityPriorityLevel getVolumeControlCapabilityLevel() {
        return CapabilityPriorityLevel.NORMAL;
    }

    @Override
    public void volumeUp(final ResponseListener<Object> listener) {
        getVolume(new VolumeListener() {
            @Override
            public void onSuccess(Float object) {
                if (object >= 1.0) {
                    Util.postSuccess(listener, null);
                } else {
                    float volume = object;
                    volume += 0.01;
                    volume = volume > 1 ? 1 : volume;
                    setVolume(volume, listener);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        });
    }

    @Override
    public void volumeDown(final ResponseListener<Object> listener) {
        getVolume(new VolumeListener() {
            @Override
            public void onSuccess(Float object) {
                if (object <= 0) {
                    Util.postSuccess(listener, null);
                } else {
                    float volume = object;
                    volume -= 0.01;
                    volume = volume < 0 ? 0 : volume;
                    setVolume(volume, listener);
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        });
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        volume = 100*volume;
        String sVolume = String.valueOf((int) volume);

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Channel", "Master");
        params.put("DesiredVolume", sVolume);

        String instanceId = "0";
        String method = "SetVolume";
        String payload = getMessageXml(RENDERING_CONTROL_URN, method, instanceId, params);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    @Override
    public void getVolume(final VolumeListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Channel", "Master");

        String serviceType = RENDERING_CONTROL_URN;
        String instanceId = "0";
        String method = "GetVolume";
        String payload = getMessageXml(serviceType, method, instanceId, params);

        ResponseListener<Object> respListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                String volumeInfo = (String) object;
                String volume = parseData(volumeInfo, "CurrentVolume");
                float dVolume = 0;
                int iVolume = 0;
                try {
                    iVolume = Integer.parseInt(volume);
                } catch (RuntimeException ex) {
                    ex.printStackTrace();
                }
                dVolume = (float) (iVolume / 100.0);
                Util.postSuccess(listener, dVolume);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, respListener);
        command.send();
    }

    @Override
    public void setMute(boolean isMute, ResponseListener<Object> listener) {
        int buf = isMute ? 1 : 0;

        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Channel", "Master");
        params.put("DesiredMute", String.valueOf(buf));

        String instanceId = "0";
        String method = "SetMute";
        String payload = getMessageXml(RENDERING_CONTROL_URN, method, instanceId, params);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    @Override
    public void getMute(final MuteListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("Channel", "Master");

        String serviceType = RENDERING_CONTROL_URN;
        String instanceId = "0";
        String method = "GetMute";
        String payload = getMessageXml(serviceType, method, instanceId, params);

        ResponseListener<Object> respListener = new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object object) {
                String muteInfo = (String) object;
                String mute = parseData(muteInfo, "CurrentMute");
                boolean isMute = mute.equals("1");
                Util.postSuccess(listener, isMute);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Util.postError(listener, error);
            }
        };

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, respListener);
        command.send();
    }

    @Override
    public ServiceSubscription<VolumeListener> subscribeVolume(VolumeListener listener) {
        URLServiceSubscription<VolumeListener> request;
        request = new URLServiceSubscription<VolumeListener>(this, "volume", null, null);
        request.addListener(listener);
        this.addSubscription(request);
        return request;
    }

    @Override
    public ServiceSubscription<MuteListener> subscribeMute(MuteListener listener) {
        URLServiceSubscription<MuteListener> request;
        request = new URLServiceSubscription<MuteListener>(this, "mute", null, null);
        request.addListener(listener);
        this.addSubscription(request);
        return request;
    }

    public interface GetPlaySrcStateListener {
        void onGetPlaySrcStateListenerResult(String result);
    }

    /**
     * Receives the CurrentAppsJson text from getInstalledApps, or the error's string form on
     * failure.
     */
    public interface GetInstalledAppsListener {
        void onGetInstalledAppsListenerSuc(String result);
        void onGetInstalledAppsListenerFailed(String msg);
    }

    /**
     * Listener type for "PlayInfo" subscriptions made through subscribePlayInfo.
     */
    public interface PlayInfoListener extends ResponseListener<String> {
    }

    /**
     * Sends the Cooperation SetVideoInfo action with the given text as CurrentVideoInfo, which
     * getMessageXml escapes. If the description lists no Cooperation service, sendCommand fails it
     * with the "targetURL" error.
     */
    public void setVideoInfo(String videoInfo, ResponseListener<Object> listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        try {
            params.put("CurrentVideoInfo", videoInfo);
        } catch (Exception e) {
            Util.postError(listener, ServiceCommandError.getError(500));
            return;
        }
        String instanceId = "0";
        String method = "SetVideoInfo";
        String payload = getMessageXml(COOPERATION_URN, method, instanceId, params);

        ServiceCommand<ResponseListener<Object>> command = new ServiceCommand<ResponseListener<Object>>(this, method, payload, listener);
        command.send();
    }

    /**
     * Sends GetInstalledApps with only the instance id and returns the CurrentAppsJson element
     * text without parsing it; the text is "" when the element is absent. Both callbacks use the
     * listener without a null check, so it must be non-null.
     */
    public void getInstalledApps(final GetInstalledAppsListener listener) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        String instanceId = "0";
        String method = "GetInstalledApps";
        String payload = getMessageXml(COOPERATION_URN, method, instanceId, params);

        ServiceCommand<ResponseListener<Object>> command =
                new ServiceCommand<>(this, method, payload, new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        String response = (String) object;
                        String currentAppsJson = parseData(response, "CurrentAppsJson");
                        listener.onGetInstalledAppsListenerSuc(currentAppsJson);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        listener.onGetInstalledAppsListenerFailed(error.toString());
                    }
                });
        command.send();
    }

    /**
     * PlayInfo notifications use the same device subscriptions as the other events. The first
     * subscription of any kind triggers the SUBSCRIBE, and this one only adds a listener under the
     * name "PlayInfo".
     */
    public ServiceSubscription<PlayInfoListener> subscribePlayInfo(PlayInfoListener listener) {
        URLServiceSubscription<PlayInfoListener> request;
        request = new URLServiceSubscription<PlayInfoListener>(this, "PlayInfo", null, null);
        request.addListener(listener);
        this.addSubscription(request);
        return request;
    }
}
