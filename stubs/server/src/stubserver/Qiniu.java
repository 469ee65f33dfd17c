package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Store.num;
import static stubserver.Store.str;

/**
 * Server stand-in for the Qiniu cloud, where the served Qiniu SDK (used for real) puts the photos of
 * a feedback: the upload tokens GetQinNiuToken hands out, the SDK's zone query (which upload host
 * takes a bucket's files) and its form upload (the file kept in the stand-in's files under its key,
 * so that it is served under the bucket's domain). The buckets are seed.json's "buckets" (name,
 * domain, upload host, access and secret key). The zone query comes over HTTPS, through the
 * stand-in's {@link Tunnel}; the upload over HTTP, through the HTTP proxy setting.
 */
class Qiniu {
    /** The host the SDK sends its zone query to (its AutoZone). */
    static final String ZONE_HOST = "uc.qbox.me";
    /** How long a token is good for, in seconds. */
    private static final long TOKEN_LIFE = 3600;
    private final StubServer s;

    Qiniu(StubServer server) {
        s = server;
    }

    /** The hosts it plays: the zone host and the buckets' upload hosts. */
    List<String> hosts() {
        List<String> hosts = new ArrayList<>();
        hosts.add(ZONE_HOST);
        for (JsonObject bucket : s.store.all("buckets")) {
            hosts.add(str(bucket, "upHost"));
        }
        return hosts;
    }

    /**
     * GetQinNiuToken's data: an upload token for the first bucket (access key, signature and the
     * URL-safe Base64 upload policy naming the bucket and a deadline), and the bucket's domain.
     */
    JsonObject token() {
        JsonObject bucket = s.store.first("buckets");
        JsonObject policy = new JsonObject();
        policy.addProperty("scope", str(bucket, "name"));
        policy.addProperty("deadline", System.currentTimeMillis() / 1000 + TOKEN_LIFE);
        String encoded = Base64.getUrlEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        JsonObject t = new JsonObject();
        t.addProperty("token", str(bucket, "accessKey") + ":" + sign(bucket, encoded) + ":" + encoded);
        t.addProperty("bucketnameUrl", str(bucket, "domain"));
        return t;
    }

    /** Answers a request to one of its hosts, as the cloud does; false when it is for another host. */
    boolean serve(HttpExchange ex, String path, Map<String, String> p, Map<String, byte[]> parts) throws Exception {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        if (!hosts().contains(host)) {
            return false;
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        if (host.equals(ZONE_HOST) && path.equals("/v2/query")) {
            JsonObject bucket = s.store.first("buckets", "accessKey", p.getOrDefault("ak", ""), "name", p.getOrDefault("bucket", ""));
            if (bucket == null) {
                status = 404;
                answer.addProperty("error", "no such bucket");
            } else {
                answer = zone(bucket);
            }
        } else if (parts.containsKey("file")) {
            JsonObject bucket = bucketOf(p.getOrDefault("token", ""));
            if (bucket == null) {
                status = 401;
                answer.addProperty("error", "bad token");
            } else {
                byte[] data = parts.get("file");
                String hash = StubServer.etag(data);
                String key = p.getOrDefault("key", hash);
                s.files.put("/" + key, data);
                answer.addProperty("key", key);
                answer.addProperty("hash", hash);
            }
        } else {
            status = 404;
            answer.addProperty("error", "no such call");
        }
        StubServer.send(ex, status, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
        return true;
    }

    /** The zone query's answer: the bucket's upload host under each kind of host the SDK reads. */
    private static JsonObject zone(JsonObject bucket) {
        JsonArray main = new JsonArray();
        main.add(str(bucket, "upHost"));
        JsonObject hosts = new JsonObject();
        hosts.add("main", main);
        JsonObject up = new JsonObject();
        for (String kind : new String[]{"acc", "src", "old_acc", "old_src"}) {
            up.add(kind, hosts);
        }
        JsonObject zone = new JsonObject();
        zone.addProperty("ttl", 86400);
        zone.add("up", up);
        return zone;
    }

    /** The bucket a token is good for: known access key, its signature, the policy's bucket, not past the deadline. */
    private JsonObject bucketOf(String token) {
        String[] t = token.split(":");
        if (t.length != 3) {
            return null;
        }
        JsonObject policy = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(t[2]),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject bucket = s.store.first("buckets", "accessKey", t[0], "name", str(policy, "scope").split(":")[0]);
        boolean good = bucket != null && sign(bucket, t[2]).equals(t[1])
                && num(policy, "deadline") > System.currentTimeMillis() / 1000;
        return good ? bucket : null;
    }

    /** HMAC-SHA1 of the encoded policy with the bucket's secret key, URL-safe Base64. */
    private static String sign(JsonObject bucket, String encodedPolicy) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(str(bucket, "secretKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return Base64.getUrlEncoder().encodeToString(mac.doFinal(encodedPolicy.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
