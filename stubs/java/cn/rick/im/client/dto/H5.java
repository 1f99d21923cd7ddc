/** Stand-in for the cn.rick IM client's H5 (the original is not available): a shared web-page card, sent as the JSON body of a type 5 message. */
package cn.rick.im.client.dto;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class H5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final String desc;
    private final String image;
    private final String url;

    public H5(String title, String desc, String image, String url) {
        this.title = title;
        this.desc = desc;
        this.image = image;
        this.url = url;
    }

    /** The message body: {"image","title","desc","url"} (null values become ""). */
    public String toIMString() {
        JSONObject json = new JSONObject();
        try {
            json.put("image", image == null ? "" : image);
            json.put("title", title == null ? "" : title);
            json.put("desc", desc == null ? "" : desc);
            json.put("url", url == null ? "" : url);
        } catch (JSONException e) {
            // put with a non-null key and a String value does not fail
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
