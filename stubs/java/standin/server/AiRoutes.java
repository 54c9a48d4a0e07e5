// Stand-in for the AI API: keeps the profile, uploads, orders, likes, reports and comments it is
// sent, keeps an AI-point balance and its history (only the welcome reward adds to it), and answers
// an order with as many plain results made from the uploaded picture (grey copies) as it asks for,
// or for text to image plain pictures showing the prompt; an HD copy is the result scaled up. The
// video features (aging video, upscale video) answer a plain video that the machine's ffmpeg makes
// from the upload (the picture held for two seconds, the video scaled to the chosen resolution),
// with its first frame as cover; an upload that ffmpeg can't read ends the order as failed. It
// verifies no purchase: subscription payment, bought point packs and the reviewer grant are refused.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

final class AiRoutes {
    private final StandInServer server;
    private final AtomicLong ids = new AtomicLong(1000);
    /** What the app sent, by kind: likes, reports, comments, feedback, purchaseTokens. */
    final Map<String, List<JsonObject>> kept = new ConcurrentHashMap<>();
    /** Orders of every feature; "feature" names the list they belong to. */
    final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    private final List<JsonObject> customStyles = new CopyOnWriteArrayList<>();
    /** Issued scene nonces, each good for one paid call. */
    private final Map<String, Integer> nonces = new ConcurrentHashMap<>();
    /** The AI-point history: type 1 earned, 2 spent. */
    private final List<JsonObject> records = new CopyOnWriteArrayList<>();
    private JsonObject profile;
    private JsonObject originAuthority = new JsonObject();
    private int balance;
    private boolean welcomeGiven;

    AiRoutes(StandInServer server) {
        this.server = server;
    }

    private void keep(String kind, JsonObject what) {
        kept.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(what);
    }

    synchronized JsonElement answer(StandInServer.Call c) {
        String p = c.path;
        switch (p) {
            case "userPersonalized/getInfo":
                // no profile saved yet: success with no data
                return profile != null ? profile : JsonNull.INSTANCE;
            case "userPersonalized/save":
                profile = new JsonObject();
                profile.addProperty("age", c.integer("age", -1));
                profile.addProperty("ethnicity", c.integer("ethnicity", -1));
                return new JsonPrimitive(true);
            case "userOriginImageAuthority/get":
                return originAuthority;
            case "userOriginImageAuthority/set":
                originAuthority.add("userOriginImageAuthority", c.biz.get("userOriginImageAuthority"));
                return new JsonPrimitive(true);
            case "configVersion":
                return server.dataFile("ai/configVersion.json", c.base);
            case "settings/getFreeTrail":
                return server.dataFile("ai/freeTrail.json", c.base);
            case "sensitiveWords/match":
                return new JsonPrimitive(containsSensitiveWord(c.str("words")));
            case "getNonce": {
                String nonce = UUID.randomUUID().toString();
                nonces.put(nonce, c.integer("type", 0));
                JsonObject o = new JsonObject();
                o.addProperty("nonce", nonce);
                return o;
            }
            case "assets/rewardForWelcome":
                checkSafety(c);
                if (welcomeGiven) throw new StandInServer.Refused(40020, "welcome points already given");
                welcomeGiven = true;
                int reward = price("welcome");
                balance += reward;
                record(1, "welcome", reward);
                return new JsonPrimitive(reward);
            case "assets/easyForGoogleTester":
                throw new StandInServer.Refused(40301, "no reviewer grant");
            case "assets/records":
                return StandInServer.GSON.toJsonTree(records);
            case "assets/balance": {
                JsonObject o = new JsonObject();
                o.addProperty("persistentBalance", balance);
                o.add("expiryList", new JsonArray());
                return o;
            }
            case "orders/calc": {
                JsonObject o = new JsonObject();
                int count = Math.max(1, c.integer("count", 1));
                o.addProperty("amount", price(c.str("productId")) * count);
                o.addProperty("count", count);
                o.addProperty("balance", balance);
                return o;
            }
            case "tokens/create": {
                JsonObject o = new JsonObject();
                o.addProperty("token", UUID.randomUUID().toString());
                return o;
            }
            case "google/purchasetoken/verify":
                // point packs are bought through Play billing, which this stand-in cannot check
                keep("purchaseTokens", c.biz);
                return new JsonPrimitive(false);
            case "upscaleVideo/getPrice":
                return server.dataFile("ai/videoPrices.json", c.base);
            case "file/multiupload": {
                if (c.files.isEmpty()) throw new StandInServer.Refused(40041, "no file");
                String token = null;
                for (Map.Entry<String, byte[]> f : c.files.entrySet()) {
                    // a picture's token ends in no ".jpg": the app takes a source that does for a local file to upload
                    String name = "uploads/" + ids.incrementAndGet() + extension(f.getKey()).replace(".jpg", "");
                    server.blobs.put(name, f.getValue());
                    if (token == null) token = c.base + name;
                }
                JsonObject o = new JsonObject();
                o.addProperty("fileToken", token);
                return o;
            }
            case "tbUserStylePicLike/set":
            case "userStyleLike/set": {
                keep("likes", c.biz);
                JsonObject o = new JsonObject();
                o.addProperty("id", kept.get("likes").size());
                return p.startsWith("tb") ? new JsonPrimitive("ok") : o;
            }
            case "userStyleLike/feedback":
                keep("feedback", c.biz);
                return new JsonPrimitive("ok");
            case "report/image":
                keep("reports", c.biz);
                return new JsonPrimitive(true);
            case "userOrderComment/save":
                keep("comments", c.biz);
                return new JsonPrimitive("ok");
            case "galbeRio/customStyle/list":
                return StandInServer.GSON.toJsonTree(customStyles);
            case "galbeRio/customStyle/delete": {
                List<String> codes = new ArrayList<>();
                c.biz.getAsJsonArray("codeList").forEach(e -> codes.add(e.getAsString()));
                int before = customStyles.size();
                customStyles.removeIf(s -> codes.contains(s.get("code").getAsString()));
                return new JsonPrimitive(before - customStyles.size());
            }
            case "orders/delete": {
                List<Long> del = new ArrayList<>();
                c.biz.getAsJsonArray("ids").forEach(e -> del.add(e.getAsLong()));
                return new JsonPrimitive(orders.removeIf(o -> del.contains(o.get("orderId").getAsLong())));
            }
            case "upscaleImages":
                return upscale(c);
            default:
                break;
        }
        if (p.startsWith("styles")) {
            // styles = avatar styles; styles/<feature> = that feature's style groups
            return server.dataFile("ai/styles/" + (p.equals("styles") ? "avatar" : p.substring(7)) + ".json", c.base);
        }
        String[] parts = p.split("/");
        String feature = parts[0].equals("orders") ? "avatar" : parts[0];
        switch (parts.length == 2 ? parts[1] : "") {
            case "list": {
                JsonArray list = new JsonArray();
                for (JsonObject o : orders) if (o.get("feature").getAsString().equals(feature)) list.add(o);
                return list;
            }
            case "detail": {
                JsonObject o = findOrder(c.biz.has("orderId") ? c.integer("orderId", -1) : c.integer("id", -1));
                if (o == null) throw new StandInServer.Refused(40404, "no such order");
                return o;
            }
            case "submit":
            case "generate":
            case "submitForCustom":
            case "unlock":
                return submit(feature.equals("avatar") ? "avatar" : feature, parts[1], c);
            default:
                return null;
        }
    }

    private void record(int type, String profile, int amount) {
        JsonObject r = new JsonObject();
        r.addProperty("type", type);
        r.addProperty("profile", profile);
        r.addProperty("amount", amount);
        r.addProperty("time", System.currentTimeMillis());
        records.add(0, r);
    }

    /** The HD copies (twice the size) of an order's images named by token: {result:[{token,hd}]}. */
    private JsonObject upscale(StandInServer.Call c) {
        JsonObject order = findOrder(c.integer("orderId", -1));
        if (order == null) throw new StandInServer.Refused(40404, "no such order");
        List<String> tokens = new ArrayList<>();
        if (c.biz.has("tokens")) c.biz.getAsJsonArray("tokens").forEach(e -> tokens.add(e.getAsString()));
        JsonArray result = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("images")) {
            JsonObject img = e.getAsJsonObject();
            if (!tokens.contains(img.get("token").getAsString())) continue;
            String name = img.get("bigImage").getAsString().replace(c.base, "");
            String hdName = name.replace("results/", "results/hd-");
            server.blobs.put(hdName, scaled(server.blobs.get(name), 2));
            img.addProperty("hd", c.base + hdName);
            JsonObject r = new JsonObject();
            r.addProperty("token", img.get("token").getAsString());
            r.addProperty("hd", c.base + hdName);
            result.add(r);
        }
        JsonObject o = new JsonObject();
        o.add("result", result);
        return o;
    }

    private JsonObject findOrder(long id) {
        for (JsonObject o : orders) if (o.get("orderId").getAsLong() == id) return o;
        return null;
    }

    private boolean containsSensitiveWord(String text) {
        JsonElement words = server.dataFile("ai/sensitiveWords.json", "");
        if (text == null || words == null) return false;
        for (JsonElement w : words.getAsJsonArray()) {
            if (text.toLowerCase().contains(w.getAsString().toLowerCase())) return true;
        }
        return false;
    }

    /** Prices are keyed by the sku that orders/calc quotes; a paid order's path may spell it in another case (aiStyle/submit, sku "aistyle"). */
    private int price(String product) {
        JsonElement prices = server.dataFile("ai/prices.json", "");
        JsonElement p = null;
        if (prices != null && product != null) {
            for (Map.Entry<String, JsonElement> e : prices.getAsJsonObject().entrySet()) if (e.getKey().equalsIgnoreCase(product)) p = e.getValue();
        }
        return p == null ? prices.getAsJsonObject().get("default").getAsInt() : p.getAsInt();
    }

    /** The scene nonce of a free, ad-unlocked or welcome call: issued here, used once. */
    private void checkSafety(StandInServer.Call c) {
        JsonElement safety = c.biz.get("safety");
        JsonElement nonce = safety != null && safety.isJsonObject() ? safety.getAsJsonObject().get("nonce") : null;
        if (nonce == null || nonce.isJsonNull() || nonces.remove(nonce.getAsString()) == null) {
            throw new StandInServer.Refused(40021, "invalid safety nonce");
        }
    }

    /** Takes the order's payment: points from the balance, a nonce for free or ad unlock. */
    private void pay(String feature, StandInServer.Call c, int count) {
        switch (c.integer("paymentMethod", 0)) {
            case 1: {
                // an AI style order costs the price of one order (what orders/calc quotes for "aistyle", 1), whatever its pictures
                int cost = price(feature) * (feature.equals("aiStyle") ? 1 : count);
                if (balance < cost) throw new StandInServer.Refused(40015, "not enough AI points");
                balance -= cost;
                record(2, feature, cost);
                break;
            }
            case 2:
                JsonObject style = findStyle(feature, c.str("styleCode"));
                if (style != null && style.has("free") && !style.get("free").getAsBoolean()) {
                    throw new StandInServer.Refused(40011, "style is not free");
                }
                checkSafety(c);
                break;
            case 3:
                checkSafety(c);
                break;
            case 0:
                // avatar, fashion, instant background and video upscale send no method: "count" is
                // the points total that orders/calc quoted
                if (balance < count) throw new StandInServer.Refused(40015, "not enough AI points");
                balance -= count;
                record(2, feature, count);
                break;
            case 4:
                // no subscription is ever verified by this stand-in
                throw new StandInServer.Refused(40030, "not subscribed");
            default:
                throw new StandInServer.Refused(40004, "unknown payment method");
        }
    }

    private JsonObject findStyle(String feature, String styleCode) {
        JsonElement groups = styleCode == null ? null : server.dataFile("ai/styles/" + feature + ".json", "");
        if (groups == null) return null;
        for (JsonElement g : groups.getAsJsonObject().getAsJsonArray("result")) {
            for (JsonElement s : g.getAsJsonObject().getAsJsonArray("styles")) {
                if (styleCode.equals(s.getAsJsonObject().get("styleCode").getAsString())) return s.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonElement submit(String feature, String action, StandInServer.Call c) {
        if (action.equals("unlock")) {
            pay(feature, c, 1);
            if (findOrder(c.integer("orderId", -1)) == null) throw new StandInServer.Refused(40404, "no such order");
            return new JsonPrimitive(true);
        }
        String picture = firstString(c, "pictures", "picture", "url", "bgimg", "bgImg");
        String prompt = feature.equals("txt2img") ? c.str("prompt") : null;
        byte[] source = prompt != null ? drawn(prompt) : picture == null ? null : server.blobs.get(picture.replace(c.base, ""));
        if (source == null) throw new StandInServer.Refused(40040, "picture not uploaded");
        int count = Math.max(1, c.integer("count", 1));
        // an upscaled video is paid at the points of the resolution chosen from upscaleVideo/getPrice
        JsonElement quoted = c.biz.get("price");
        pay(feature, c, quoted != null && quoted.isJsonObject() ? quoted.getAsJsonObject().get("points").getAsInt() : count);
        long orderId = ids.incrementAndGet();
        boolean video = feature.equals("timeMachineSimulator") || feature.equals("upscaleVideo");
        byte[][] made = null;
        if (feature.equals("upscaleVideo")) {
            // its short side scaled to the lines of the resolution chosen: type 1 HD 1080p, type 2 4K
            int lines = quoted.getAsJsonObject().get("type").getAsInt() == 2 ? 2160 : 1080;
            made = video(source, extension(picture), new String[0],
                    String.format("scale=w='if(gt(iw,ih),-2,%1$d)':h='if(gt(iw,ih),%1$d,-2)'", lines));
        } else if (video) {
            made = video(grey(source), ".jpg", new String[]{"-loop", "1", "-t", "2"}, "scale=trunc(iw/2)*2:trunc(ih/2)*2");
        }
        String videoUrl = made == null ? null : result(orderId + ".mp4", made[0], c.base);
        // the pictures asked for: "count" where the order names its payment (elsewhere "count" is
        // the points total), or the two options that double chin offers; a video feature one video
        int pictures = video ? (made == null ? 0 : 1) : !c.biz.has("paymentMethod") ? 1 : feature.equals("doubleChin") ? 2 : count;
        byte[] shown = made != null ? made[1] : grey(source);
        JsonArray images = new JsonArray();
        for (int i = 0; i < pictures; i++) images.add(resultImage(orderId, i, shown, videoUrl, c.base));
        JsonObject style = new JsonObject();
        style.addProperty("styleCode", c.str("styleCode"));
        JsonObject order = new JsonObject();
        order.addProperty("feature", feature);
        order.addProperty("orderId", orderId);
        order.addProperty("orderSn", String.format("SN%08d", orderId));
        order.addProperty("status", video && made == null ? "Failure" : "Success");
        order.addProperty("startTime", System.currentTimeMillis());
        order.addProperty("finishTime", System.currentTimeMillis());
        JsonObject input = new JsonObject();
        input.addProperty("picture", picture);
        order.addProperty("prompt", prompt);
        order.add("input", input);
        order.add("images", images);
        order.add("style", style);
        // the nested forms that the features' result beans read
        JsonObject group = new JsonObject();
        group.add("style", style);
        group.add("images", images);
        if (video) group.add("video", images);
        group.addProperty("orderId", orderId);
        group.addProperty("like", 0);
        JsonArray groups = new JsonArray();
        groups.add(group);
        // an upscaled video is one video; aging orders come in groups; the others a list of images
        order.add("result", feature.equals("upscaleVideo") ? (images.size() > 0 ? images.get(0) : JsonNull.INSTANCE)
                : feature.equals("timeMachine") || feature.equals("timeMachineSimulator") ? groups : images);
        order.add("imagesResult", groups);
        order.addProperty("imagesCount", images.size());
        orders.add(order);
        return order;
    }

    private static String firstString(StandInServer.Call c, String... names) {
        for (String n : names) {
            JsonElement e = c.biz.get(n);
            if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0) e = e.getAsJsonArray().get(0);
            if (e != null && e.isJsonPrimitive()) return e.getAsString();
        }
        return null;
    }

    /** A result file, kept and served under results/: its address. */
    private String result(String name, byte[] bytes, String base) {
        server.blobs.put("results/" + name, bytes);
        return base + "results/" + name;
    }

    /** A result picture; a video feature's result is its video, with the picture as cover. */
    private JsonObject resultImage(long orderId, int index, byte[] picture, String video, String base) {
        String url = result(orderId + (index > 0 ? "-" + index : "") + ".jpg", picture, base);
        JsonObject img = new JsonObject();
        for (String key : new String[]{"image", "bigImage", "thumb", "thumbUrl", "cover"}) img.addProperty(key, url);
        img.addProperty("url", video != null ? video : url);
        img.addProperty("video", video != null ? video : url);
        // each picture its own code, as AI background unlocks its pictures one by one
        for (String key : new String[]{"token", "picUuid", "imageCode"}) img.addProperty(key, "img" + orderId + "-" + index);
        return img;
    }

    /**
     * A plain video that the machine's ffmpeg makes from a file, with these input options and this
     * filter, and its first frame: {mp4, jpg}; null where ffmpeg can't read the file.
     */
    private static byte[][] video(byte[] source, String extension, String[] inputOptions, String filter) {
        try {
            Path dir = Files.createTempDirectory("standin-video");
            Path in = dir.resolve("in" + extension), mp4 = dir.resolve("out.mp4"), jpg = dir.resolve("cover.jpg");
            Files.write(in, source);
            List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
            command.addAll(Arrays.asList(inputOptions));
            command.addAll(Arrays.asList("-i", in.toString(), "-vf", filter, "-pix_fmt", "yuv420p",
                    "-preset", "ultrafast", "-movflags", "+faststart", mp4.toString(), "-vf", filter, "-frames:v", "1", jpg.toString()));
            Process p = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            byte[][] made = p.waitFor() == 0 ? new byte[][]{Files.readAllBytes(mp4), Files.readAllBytes(jpg)} : null;
            for (Path f : new Path[]{in, mp4, jpg, dir}) Files.deleteIfExists(f);
            return made;
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
    }

    private static byte[] grey(byte[] source) {
        try {
            BufferedImage in = ImageIO.read(new ByteArrayInputStream(source));
            if (in == null) return source;
            BufferedImage out = new BufferedImage(in.getWidth(), in.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            out.getGraphics().drawImage(in, 0, 0, null);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(out, "jpg", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            return source;
        }
    }

    /** A plain picture that shows the prompt: dark text on a light ground. */
    private static byte[] drawn(String prompt) {
        BufferedImage out = new BufferedImage(512, 512, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = out.createGraphics();
        g.setColor(new java.awt.Color(0xE0E0E0));
        g.fillRect(0, 0, 512, 512);
        g.setColor(java.awt.Color.DARK_GRAY);
        g.drawString(prompt, 16, 256);
        g.dispose();
        return jpeg(out);
    }

    private static byte[] scaled(byte[] source, int factor) {
        try {
            BufferedImage in = source == null ? null : ImageIO.read(new ByteArrayInputStream(source));
            if (in == null) return source;
            BufferedImage out = new BufferedImage(in.getWidth() * factor, in.getHeight() * factor, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = out.createGraphics();
            g.setRenderingHint(java.awt.RenderingHints.KEY_INTERPOLATION, java.awt.RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            g.drawImage(in, 0, 0, out.getWidth(), out.getHeight(), null);
            g.dispose();
            return jpeg(out);
        } catch (IOException e) {
            return source;
        }
    }

    private static byte[] jpeg(BufferedImage image) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(image, "jpg", bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String extension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? ".jpg" : fileName.substring(dot);
    }
}
