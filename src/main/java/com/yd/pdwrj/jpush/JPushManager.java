package com.yd.pdwrj.jpush;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.yd.pdwrj.bean.HelpMeMsg;
import com.yd.pdwrj.bean.ISafeMsg;
import com.yd.pdwrj.bean.JPushBean;
import com.yd.pdwrj.bean.ReplyAskForFriendLocationMsg;
import com.yd.pdwrj.bean.RequestAskForFriendLocationMsg;
import com.yd.pdwrj.bean.SafeMsg;
import com.yd.pdwrj.bean.SetSharingLocationMsg;
import com.yd.pdwrj.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Turns push messages ({"type": ..., payload fields}) into calls on the screen on top (the
 * listener registered last), always on the main thread. sharingOff goes out on EventBus instead.
 */
public class JPushManager {
    private static final JPushManager INSTANCE = new JPushManager();

    private final List<PushListener> listeners = new ArrayList<>();

    public interface PushListener {
        void onFriendRequest(JPushBean bean);

        void onHelpRequest(HelpMeMsg msg);

        void onLocationReply(ReplyAskForFriendLocationMsg msg);

        void onLocationRequest(RequestAskForFriendLocationMsg msg);

        void onFriendRequestResult(JPushBean bean);

        void onSafeStatus(ISafeMsg msg);
    }

    private JPushManager() {
    }

    public static JPushManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(PushListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(PushListener listener) {
        listeners.remove(listener);
    }

    /**
     * Messages that arrive after a logout (until the next login) are dropped, as are unknown
     * types and text that is not a JSON object.
     */
    public void handleMessage(String json) {
        if (json == null || JPushInitializer.isPushStopped()) {
            return;
        }
        JsonObject message;
        try {
            JsonElement element = JsonParser.parseString(json);
            if (!element.isJsonObject()) {
                return;
            }
            message = element.getAsJsonObject();
        } catch (JsonParseException e) {
            e.printStackTrace();
            return;
        }
        JsonElement type = message.get("type");
        if (type == null || type.isJsonNull()) {
            return;
        }
        Gson gson = JsonUtils.createGson();
        switch (type.getAsString()) {
            case "friendRequest": {
                JPushBean bean = gson.fromJson(message, JPushBean.class);
                deliver(listener -> listener.onFriendRequest(bean));
                break;
            }
            case "friendRequestResult": {
                JPushBean bean = gson.fromJson(message, JPushBean.class);
                deliver(listener -> listener.onFriendRequestResult(bean));
                break;
            }
            case "locationRequest": {
                RequestAskForFriendLocationMsg msg = gson.fromJson(message, RequestAskForFriendLocationMsg.class);
                deliver(listener -> listener.onLocationRequest(msg));
                break;
            }
            case "locationReply": {
                ReplyAskForFriendLocationMsg msg = gson.fromJson(message, ReplyAskForFriendLocationMsg.class);
                deliver(listener -> listener.onLocationReply(msg));
                break;
            }
            case "help": {
                HelpMeMsg msg = gson.fromJson(message, HelpMeMsg.class);
                deliver(listener -> listener.onHelpRequest(msg));
                break;
            }
            case "safe": {
                ISafeMsg msg = gson.fromJson(message, SafeMsg.class);
                deliver(listener -> listener.onSafeStatus(msg));
                break;
            }
            case "sharingOff":
                // PushListener has no callback for this one; the location screens subscribe to it.
                EventBus.getDefault().post(gson.fromJson(message, SetSharingLocationMsg.class));
                break;
            default:
                break;
        }
    }

    private interface Call {
        void on(PushListener listener);
    }

    /**
     * The top listener is picked on the main thread at delivery time: the one added last that is
     * still registered, so one dialog shows however many screens are open.
     */
    private void deliver(final Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PushListener top;
            synchronized (JPushManager.this) {
                top = listeners.isEmpty() ? null : listeners.get(listeners.size() - 1);
            }
            if (top != null) {
                call.on(top);
            }
        });
    }
}
