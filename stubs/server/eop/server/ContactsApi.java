/*
 * Part of the stand-in EOP server: the signed-in user's followed contacts, seeded from
 * stubs/server/seed-contacts.json.
 */
package eop.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ContactsApi {
    /** login name → ids of the users that it follows */
    public final JSONObject attention;

    public ContactsApi(EopServer server) {
        try {
            attention = JSON.parseObject(new String(Files.readAllBytes(new File("stubs/server/seed-contacts.json").toPath()),
                    StandardCharsets.UTF_8)).getJSONObject("attention");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.data.put("attention", attention);
        server.route("/p/api/contacts/attention", (ex, path, body) -> {
            JSONObject user = server.user(ex);
            if (user == null) {
                EopServer.send(ex, 401, "{\"message\":\"not signed in\"}");
                return;
            }
            JSONArray ids = attention.getJSONArray(user.getString("empAdname"));
            EopServer.send(ex, 200, EopServer.ok(ids == null ? new JSONArray() : ids));
        });
    }
}
