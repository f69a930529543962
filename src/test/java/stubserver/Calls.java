package stubserver;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Lets a test see what the app posts to one path of the stand-in server. */
public final class Calls {
    private Calls() {
    }

    /**
     * The parameters of each later call to the path, in arrival order. Each call is then answered by
     * the path's endpoint, or refused when the path has none.
     */
    public static List<Map<String, String>> watch(StubServer server, String path) {
        List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
        StubServer.Endpoint endpoint = server.endpoints.get(path);
        server.endpoints.put(path, call -> {
            calls.add(new LinkedHashMap<>(call.params));
            if (endpoint == null) {
                throw new StubServer.Failure(StubServer.FAILED, "no endpoint " + path);
            }
            return endpoint.answer(call);
        });
        return calls;
    }
}
