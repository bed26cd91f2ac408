// Plain stand-in for the Kisi cloud of the stub server (see StubServer): the real one commands door
// locks. It checks the sign-in, keeps the places and locks of the data file's "kisi" part, and
// answers an unlock of a known lock with success and of an unknown one with an error.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

public final class KisiApi {
    private static final String API = "/kisi/";
    private final StubServer server;

    KisiApi(StubServer server) {
        this.server = server;
        server.route("POST", API + "users/sign_in", this::signIn);
        server.route("GET", API + "places", r -> signedIn(r) ? Reply.json(200, kisi().get("places")) : refused());
        server.route("GET", API + "locks", r -> signedIn(r) ? Reply.json(200, kisi().get("locks")) : refused());
        server.route("POST", API + "locks/(\\d+)/unlock", this::unlock);
    }

    private JsonObject kisi() {
        return server.data.getAsJsonObject("kisi");
    }

    private Reply signIn(Request r) {
        JsonObject login = r.json == null ? null : r.json.getAsJsonObject("user");
        for (JsonElement e : kisi().getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (login != null && CoworksApi.str(user, "email").equalsIgnoreCase(CoworksApi.str(login, "email"))
                    && CoworksApi.str(user, "password").equals(CoworksApi.str(login, "password"))) {
                JsonObject out = user.deepCopy();
                out.remove("password");
                return Reply.json(200, out);
            }
        }
        return Reply.error(401, "Invalid email or password.");
    }

    private boolean signedIn(Request r) {
        String auth = r.header("Authorization");
        for (JsonElement e : kisi().getAsJsonArray("users")) {
            if (("KISI-LOGIN " + CoworksApi.str(e.getAsJsonObject(), "secret")).equals(auth)) {
                return true;
            }
        }
        return false;
    }

    private static Reply refused() {
        return Reply.error(401, "Sign in to Kisi first.");
    }

    /**
     * Unlike the real Kisi service, which sends the open command to the door, this stub changes no
     * data and only returns a message naming the lock.
     */
    private Reply unlock(Request r) {
        if (!signedIn(r)) {
            return refused();
        }
        JsonArray locks = kisi().getAsJsonArray("locks");
        for (JsonElement lock : locks) {
            if (CoworksApi.id(lock.getAsJsonObject()) == r.pathInt(1)) {
                JsonObject body = new JsonObject();
                body.addProperty("message", CoworksApi.str(lock.getAsJsonObject(), "name") + " unlocked.");
                return Reply.json(200, body);
            }
        }
        JsonObject body = new JsonObject();
        body.addProperty("message", "No such lock.");
        return Reply.json(404, body);
    }
}
