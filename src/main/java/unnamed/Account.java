/*
 * Plain account record that round-trips through org.json: fromJson reads the four keys with
 * fallbacks and toJson writes the same four fields back under the same keys.
 */
package unnamed;

import org.json.JSONObject;

/**
 * 账号
 */
public final class Account {
    public String id; // 唯一ID
    public String name; // 账号
    public String password; // 密码
    public long createTime; // 创建时间

    public Account() {
        // The id is the current millisecond as a string, so two accounts created in the same
        // millisecond get the same id.
        id = String.valueOf(System.currentTimeMillis());
        createTime = System.currentTimeMillis();
    }

    public static Account fromJson(
            JSONObject json) {
        Account account = new Account();
        try {
            // Missing keys take defaults: a missing id or createTime falls back to the current
            // time, and a missing name or password becomes an empty string.
            account.id = json.optString("id", String.valueOf(System.currentTimeMillis()));
            account.name = json.optString("name", "");
            account.password = json.optString("password", "");
            account.createTime = json.optLong("createTime", System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return account;
    }

    public final JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("password", password);
            json.put("createTime", createTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }
}
