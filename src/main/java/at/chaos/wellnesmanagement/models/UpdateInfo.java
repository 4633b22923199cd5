/*
 * Turns a release description in JSON into the download details of its first .apk asset. Any JSON
 * error, such as a missing assets array or tag_name, yields an all-empty instance, which isValid
 * reports as invalid, so callers should check isValid before using the url.
 */
package at.chaos.wellnesmanagement.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateInfo {
    private final String name;
    private final String tag;
    private final String url;
    private final String version;

    /**
     * Used only as the failure result, with every field empty.
     */
    private UpdateInfo() {
        url = "";
        version = "";
        name = "";
        tag = "";
    }

    private UpdateInfo(String url, String version, String name, String tag) {
        this.url = url;
        this.version = version;
        this.name = name;
        this.tag = tag;
    }

    public static UpdateInfo createFromJson(JSONObject jsonObject) {
        try {
            JSONArray array = jsonObject.getJSONArray("assets");
            String name = "";
            String url = "";
            // Stops at the first asset whose name ends with .apk, and if none does, name and url
            // stay empty. An asset without a name, or a matching asset without
            // browser_download_url, ends the whole parse with the empty result.
            for (int i = 0; i < array.length(); i++) {
                JSONObject temp = array.getJSONObject(i);
                if (temp.getString("name").endsWith(".apk")) {
                    name = temp.getString("name");
                    url = temp.getString("browser_download_url");
                    break;
                }
            }
            // tag drops every "v" and version keeps only digits and dots, e.g. "v1.2.3" gives tag
            // "1.2.3" and version "1.2.3".
            var tag = jsonObject.getString("tag_name").replaceAll("v", "");
            // Unlike tag, this also drops letters and suffixes, e.g. "v2.0-beta" gives version
            // "2.0" but tag "2.0-beta".
            String version = jsonObject.getString("tag_name").replaceAll("[^0-9.]", "");
            return new UpdateInfo(url, version, name, tag);
        } catch (JSONException e) {
            return new UpdateInfo();
        }
    }

    public String getVersion() {
        return version;
    }

    /**
     * Valid only when an .apk asset was found and the tag held at least one digit or dot.
     */
    public boolean isValid() {
        return !name.isEmpty() && !version.isEmpty() && !url.isEmpty();
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }
}
