/*
 * Parses a marquee description from a JSON string into a loop count, a type, an optional text or
 * image part and an ordered list of motion actions. Nested objects are handed to MarqueeText,
 * MarqueeImage and MarqueeAction, and every class in the tree is Serializable so a parsed marquee
 * can be passed whole. getDefault builds a ready-made JSON string that this constructor can parse.
 */
package com.bokecc.sdk.mobile.live.pojo;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Marquee implements Serializable {
    private int loop;
    private String type;
    private MarqueeText text;
    private MarqueeImage image;
    private List<MarqueeAction> action;

    /**
     * Returns a text marquee with loop -1 and ten action segments whose durations add up to 96.
     * Each segment ends where the next one starts, and the last ends at (0.3, 0), where the first
     * began, so the path closes. value is spliced in unquoted, so it must already be a JSON
     * literal such as a quoted string, or parsing the result throws JSONException.
     */
    public static String getDefault(String value) {
        return "{\"loop\":-1,\"type\":\"text\",\"text\":{\"content\":" + value + ",\"font_size\":20,\"color\":\"0xffffff\"},\"action\":[{\"duration\":4,\"start\":{\"xpos\":0.3,\"ypos\":0,\"alpha\":0.5},\"end\":{\"xpos\":0,\"ypos\":0.4,\"alpha\":0.5}},{\"duration\":16,\"start\":{\"xpos\":0,\"ypos\":0.4,\"alpha\":0.5},\"end\":{\"xpos\":0.8,\"ypos\":1,\"alpha\":0.5}},{\"duration\":4,\"start\":{\"xpos\":0.8,\"ypos\":1,\"alpha\":0.5},\"end\":{\"xpos\":1,\"ypos\":0.8,\"alpha\":0.5}},{\"duration\":16,\"start\":{\"xpos\":1,\"ypos\":0.8,\"alpha\":0.5},\"end\":{\"xpos\":0,\"ypos\":0.2,\"alpha\":0.5}},{\"duration\":4,\"start\":{\"xpos\":0,\"ypos\":0.2,\"alpha\":0.5},\"end\":{\"xpos\":0.2,\"ypos\":0,\"alpha\":0.5}},{\"duration\":12,\"start\":{\"xpos\":0.2,\"ypos\":0,\"alpha\":0.5},\"end\":{\"xpos\":1,\"ypos\":0.6,\"alpha\":0.5}},{\"duration\":8,\"start\":{\"xpos\":1,\"ypos\":0.6,\"alpha\":0.5},\"end\":{\"xpos\":0.4,\"ypos\":1,\"alpha\":0.5}},{\"duration\":8,\"start\":{\"xpos\":0.4,\"ypos\":1,\"alpha\":0.5},\"end\":{\"xpos\":0,\"ypos\":0.7,\"alpha\":0.5}},{\"duration\":16,\"start\":{\"xpos\":0,\"ypos\":0.7,\"alpha\":0.5},\"end\":{\"xpos\":1,\"ypos\":0.3,\"alpha\":0.5}},{\"duration\":8,\"start\":{\"xpos\":1,\"ypos\":0.3,\"alpha\":0.5},\"end\":{\"xpos\":0.3,\"ypos\":0,\"alpha\":0.5}}]}";
    }

    public Marquee(String json) throws JSONException {
        // A null or empty string returns an instance with loop 0 and type, text, image and action
        // all null. An empty object "{}" differs in one way: it gives type "" instead of null.
        if (TextUtils.isEmpty(json)){
            return;
        }
        JSONObject jsonObject = new JSONObject(json);
        if (jsonObject.has("loop")) {
            loop = jsonObject.getInt("loop");
        } else {
            loop = 0;
        }
        if (jsonObject.has("type")) {
            type = jsonObject.getString("type");
        } else {
            type = "";
        }
        if (jsonObject.has("text")) {
            text = new MarqueeText(jsonObject.getJSONObject("text"));
        } else {
            text = null;
        }
        if (jsonObject.has("image")) {
            image = new MarqueeImage(jsonObject.getJSONObject("image"));
        } else {
            image = null;
        }
        // A present action array becomes a list in array order, which is empty if the array is
        // empty; an absent key leaves null, so callers must tell null from empty. Any element that
        // is not an object throws JSONException and aborts the whole parse.
        if (jsonObject.has("action")) {
            JSONArray actionArray = jsonObject.getJSONArray("action");
            if (actionArray != null) {
                action = new ArrayList<>();
                for (int i = 0; i < actionArray.length(); i++) {
                    MarqueeAction marqueeAction = new MarqueeAction(actionArray.getJSONObject(i));
                    action.add(marqueeAction);
                }
            }
        } else {
            action = null;
        }
    }

    public int getLoop() {
        return loop;
    }

    public void setLoop(int loop) {
        this.loop = loop;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public MarqueeText getText() {
        return text;
    }

    public void setText(MarqueeText text) {
        this.text = text;
    }

    public List<MarqueeAction> getAction() {
        return action;
    }

    public void setAction(List<MarqueeAction> action) {
        this.action = action;
    }

    public MarqueeImage getImage() {
        return image;
    }

    public void setImage(MarqueeImage image) {
        this.image = image;
    }

    @Override
    public String toString() {
        return "Marquee{" +
                "loop=" + loop +
                ", type='" + type + '\'' +
                ", text=" + text +
                ", action=" + action +
                ", image=" + image +
                '}';
    }
}
