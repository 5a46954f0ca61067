package unnamed;

import org.json.JSONObject;

/**
 * One remembered archive password: the archive's key (its fingerprint), the password that opened
 * it, and when it was last stored.
 */
public final class CachedPassword {
    public String key;
    public String password;
    public long lastUsed;

    public static CachedPassword fromJson(JSONObject json) {
        CachedPassword entry = new CachedPassword();
        entry.key = json.optString("key", "");
        entry.password = json.optString("password", "");
        entry.lastUsed = json.optLong("lastUsed", 0L);
        return entry;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("key", key);
            json.put("password", password);
            json.put("lastUsed", lastUsed);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
