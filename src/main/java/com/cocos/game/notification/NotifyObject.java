package com.cocos.game.notification;

import com.cocos.game.AppActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One notification as the game's script describes it. The type is also its notification ID.
 */
public class NotifyObject implements Serializable {
    public int type;
    public int alertId;
    public String title;
    public String subText;
    public String content;
    public String channelName = "";
    /** Absolute time in milliseconds of a single alarm; used when times is empty. */
    public long firstTime;
    public int delaySeconds;
    /** The activity that a tap on the notification opens. */
    public Class<?> activityClass = AppActivity.class;
    public String param;
    /** Absolute alarm times in milliseconds. */
    public List<Long> times = new ArrayList<>();
    public int remindType;
    public Boolean offNotify;

    public static byte[] to(NotifyObject obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(obj);
        }
        return bytes.toByteArray();
    }

    public static NotifyObject from(byte[] data) throws IOException, ClassNotFoundException {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return (NotifyObject) in.readObject();
        }
    }
}
