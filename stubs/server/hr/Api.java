// Part of the HR server stand-in (stubs/server): what every area shares. The answer envelope the
// app reads ({"status", "message", "result"}), the seed files, and who is signed in: the app sends
// userid, username and passwd encrypted as GeneralFunctions.aes_encrypt makes them; and the one-page
// PDFs that the pay and tax-proof areas hand out.
package hr;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

public final class Api {
    /** Thrown by employee() when the credentials match no active employee. */
    public static class Unauthorized extends Exception {
        public Unauthorized() {
            super("FORCELOGOUT");
        }
    }

    private static final byte[] KEY = "mpowerhrAesKey16".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "mpowerhrAesIv016".getBytes(StandardCharsets.US_ASCII);
    static final ThreadLocal<byte[]> RAW = new ThreadLocal<>();
    private static JsonObject core;

    private Api() {
    }

    public static JsonObject reply(String status, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        o.add("result", result == null ? new JsonArray() : result);
        return o;
    }

    public static JsonObject ok(JsonElement result) {
        return reply("success", "", result);
    }

    public static JsonObject ok(String result) {
        JsonObject o = reply("success", "", null);
        o.addProperty("result", result);
        return o;
    }

    public static JsonObject noRecords() {
        return reply("success", "NORECORDS", new JsonArray());
    }

    public static JsonObject fail(String message) {
        return reply("failed", message, null);
    }

    /** Answers with these bytes as a PDF instead of JSON. */
    public static JsonElement pdf(byte[] bytes) {
        RAW.set(bytes);
        return JsonNull.INSTANCE;
    }

    /** The seed file data/NAME.json, read anew on every call. */
    public static JsonObject seed(String name) {
        try {
            Path file = Paths.get(System.getProperty("hr.data", "stubs/server/data"), name + ".json");
            return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed " + name, e);
        }
    }

    static void reset() {
        core = seed("core");
    }

    /** Every employee of data/core.json, as the server now holds them. */
    public static JsonArray employees() {
        return core.getAsJsonArray("employees");
    }

    public static JsonObject employeeByCode(String ecode) {
        for (JsonElement e : employees()) {
            if (e.getAsJsonObject().get("ecode").getAsString().equalsIgnoreCase(ecode)) return e.getAsJsonObject();
        }
        return null;
    }

    /** The manager's active reportees. */
    public static List<JsonObject> reportees(JsonObject manager) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : employees()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("manager").getAsString().equals(manager.get("ecode").getAsString()) && o.get("state").getAsString().equals("active")) {
                list.add(o);
            }
        }
        return list;
    }

    /** The employee whose unique id and user name the request names, or null. */
    public static JsonObject findUser(String uniqueId, String username) {
        for (JsonElement e : employees()) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("unique_id").getAsString().equalsIgnoreCase(uniqueId)
                    && o.get("username").getAsString().equalsIgnoreCase(username)) return o;
        }
        return null;
    }

    /** The signed-in, active employee that the request's credentials name. */
    public static JsonObject employee(Request request) throws Unauthorized {
        JsonObject o = findUser(decrypt(request.field("userid")), decrypt(request.field("username")));
        if (o == null || !o.get("password").getAsString().equals(decrypt(request.field("passwd")))
                || !o.get("state").getAsString().equals("active")) {
            throw new Unauthorized();
        }
        return o;
    }

    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    public static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A one-page PDF (Courier) with these lines, offsets worked out as it is written. */
    public static byte[] pdfDocument(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 14 TL 50 790 Td\n");
        for (String l : lines) {
            text.append('(').append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
                    .replace("\u20b9", "Rs.")).append(") Tj T*\n");
        }
        text.append("ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Courier /Encoding /WinAnsiEncoding >>",
                "<< /Length " + text.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + text + "\nendstream"
        };
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
    }
}
