/*
 * Plays the Dart end of the platform channels inside a Robolectric test: it builds MainActivity,
 * copies Logcat to stdout, then reads a script and sends each call through the activity's
 * BinaryMessenger. Each call is wrapped in an Answer, which records the single reply and, if the
 * reply comes after the wait ends, prints it then through a stream it holds. idleUntil does all
 * the waiting by running the main looper and moving its clock forward with real time. The nested
 * Json reader builds the arguments, and format renders replies, writing byte arrays to numbered
 * files under target/console.
 */
package com.selnozo.timeduck;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * The start's console: plays the Dart side of the app.
 * {@code mvn -q test -Dtest=ChannelConsole -Dcalls=FILE} starts MainActivity (after IDCApplication), sends Logcat
 * to stdout and runs FILE line by line:
 * <ul>
 * <li>blank lines and lines starting with # are skipped;</li>
 * <li>{@code CHANNEL METHOD [ARGS]}: ARGS is one JSON value (objects HashMap, arrays ArrayList, whole numbers
 * Integer (Long when too big), decimals Double; a string "@PATH" becomes the bytes of that file, PATH relative to
 * FILE's folder). The call goes in through the activity's BinaryMessenger; the main looper is idled until it is
 * answered or 10 s pass. Printed: {@code CHANNEL METHOD -> success VALUE}, {@code -> error CODE MESSAGE},
 * {@code -> not implemented}; a later answer is printed when it arrives, a call never answered prints
 * {@code -> no answer} at the end. A byte[] in an answer is written under target/console/ and printed as
 * {@code bytes(N) PATH};</li>
 * <li>{@code gallery PATH}: plays the gallery app: the file goes into the media store and its content URI goes back
 * to the activity (RESULT_OK) for the pick the app started.</li>
 * </ul>
 * Platform views are created on the system channel: {@code flutter/platform_views create {"id":0,"viewType":"pg_unity_view"}}.
 * Tests can use {@link #call(Activity, String, String, Object)}.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelConsole {

    /**
     * Real-time limit, in milliseconds, that call and each script line wait for a reply before
     * moving on; a reply that comes later is still recorded.
     */
    public static final long TIMEOUT_MS = 10_000;
    /**
     * Relative to the working directory; writeFile creates it on the first write.
     */
    private static final File OUT_DIR = new File("target/console");
    /**
     * Number put in front of every written file name so that names stay unique across calls; only
     * writeFile changes it, and it holds the class lock while doing so.
     */
    private static int fileCount;

    // ---------------------------------------------------------------- the call helper, for tests too

    /** The Dart side's end of one call: records the one answer it gets. */
    public static final class Answer implements MethodChannel.Result {
        public final String channel;
        public final String method;
        private String kind; // null until answered, then "success", "error" or "not implemented"
        private Object value;
        private String errorCode;
        private String errorMessage;
        private Object errorDetails;
        /**
         * Set by printNowOrLater while no reply has come; answer() then prints to it, and run
         * clears it for calls still unanswered at the end, so a reply arriving after the "no
         * answer" line prints nothing.
         */
        private PrintStream lateOut;

        Answer(String channel, String method) {
            this.channel = channel;
            this.method = method;
        }

        /**
         * The accessors take the Answer's lock because the reply may arrive on a different thread
         * from the one polling it.
         */
        public synchronized boolean isAnswered() {
            return kind != null;
        }

        public synchronized boolean isSuccess() {
            return "success".equals(kind);
        }

        public synchronized boolean isError() {
            return "error".equals(kind);
        }

        public synchronized boolean isNotImplemented() {
            return "not implemented".equals(kind);
        }

        /** The success value (null otherwise). */
        public synchronized Object value() {
            return value;
        }

        public synchronized String errorCode() {
            return errorCode;
        }

        public synchronized String errorMessage() {
            return errorMessage;
        }

        public synchronized Object errorDetails() {
            return errorDetails;
        }

        @Override
        public void success(Object result) {
            // All three Result callbacks go through answer(), so only one kind is ever set; a
            // second reply overwrites the first.
            answer("success", result, null, null, null);
        }

        @Override
        public void error(String code, String message, Object details) {
            answer("error", null, code, message, details);
        }

        @Override
        public void notImplemented() {
            answer("not implemented", null, null, null, null);
        }

        /**
         * printNowOrLater checks kind under this same lock, so each reply is printed by exactly
         * one of the two methods, never both and never neither.
         */
        private synchronized void answer(String kind, Object value, String code, String message, Object details) {
            this.kind = kind;
            this.value = value;
            this.errorCode = code;
            this.errorMessage = message;
            this.errorDetails = details;
            if (lateOut != null) {
                lateOut.println(channel + " " + method + " -> " + describe(true));
            }
        }

        /** Prints the answer now when there is one, else when it arrives. */
        synchronized void printNowOrLater(PrintStream out) {
            if (kind != null) {
                out.println(channel + " " + method + " -> " + describe(true));
            } else {
                lateOut = out;
            }
        }

        /**
         * The file name for bytes is channel-method plus the path inside the value; e.g. a success
         * on channel x, method y, returning {img: bytes} is written as N-x-y-img with .png, .jpg
         * or .bin.
         */
        synchronized String describe(boolean writeBytes) {
            if (kind == null) {
                return "no answer";
            }
            switch (kind) {
                case "success":
                    return "success " + format(value, writeBytes, channel + "-" + method);
                case "error":
                    // Error details are stored but left out of the printed line.
                    return "error " + errorCode + " " + errorMessage;
                default:
                    return kind;
            }
        }

        @Override
        public String toString() {
            // Passes false, so logging an Answer never writes byte files.
            return channel + " " + method + " -> " + describe(false);
        }
    }

    /** Sends a call as the Dart side does and returns at once; the answer may come later. */
    public static Answer send(BinaryMessenger messenger, String channel, String method, Object args) {
        // The Answer itself is handed to the messenger as the reply receiver, so this returns
        // before any reply; the caller polls isAnswered or uses call.
        Answer answer = new Answer(channel, method);
        messenger.send(channel, new MethodCall(method, args), answer);
        return answer;
    }

    /** Sends a call as the Dart side does and idles the main looper until it is answered or 10 s pass. */
    public static Answer call(BinaryMessenger messenger, String channel, String method, Object args) {
        final Answer answer = send(messenger, channel, method, args);
        // Returns after the limit even when no reply came; callers check isAnswered.
        idleUntil(answer::isAnswered, TIMEOUT_MS);
        return answer;
    }

    /** The same, on the messenger of a FlutterActivity (e.g. MainActivity). */
    public static Answer call(Activity activity, String channel, String method, Object args) {
        // Throws ClassCastException when the activity is not a FlutterActivity.
        return call(((FlutterActivity) activity).getMessenger(), channel, method, args);
    }

    /**
     * Idles the main looper (running what background threads post to it, and advancing the looper clock with the
     * real time so postDelayed work runs too) until done or timeoutMs pass; returns done.
     */
    public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
        // The deadline uses wall-clock time, so the limit counts real time, not looper time.
        long deadline = System.currentTimeMillis() + timeoutMs;
        // One idle first runs the work already queued, so a call answered at once returns without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() >= deadline) {
                return false;
            }
            try {
                // The sleep gives background threads time to work and post to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and reports the condition's current state instead of
                // plain false.
                Thread.currentThread().interrupt();
                return done.getAsBoolean();
            }
            // Moving the looper clock by the same 5 ms that were slept keeps postDelayed work in
            // step with real time; e.g. a 100 ms postDelayed runs after about 20 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5));
        }
        return true;
    }

    /** Idles the main looper for ms of real (and looper) time. */
    public static void idleFor(long ms) {
        // The condition is never true, so this always waits the full ms; the false result is
        // ignored.
        idleUntil(() -> false, ms);
    }

    // ---------------------------------------------------------------- the console

    @Test
    public void run() throws Exception {
        // Entries logged before the stream is set are printed here first; after the assignment
        // below, new entries go straight to stdout.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(logLine(item));
            if (item.throwable != null) {
                item.throwable.printStackTrace(System.out);
            }
        }
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so the plugins registered
        // in onCreate exist before the first call.
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("started " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());

        // Without a script, the run only starts the activity, so startup is still exercised.
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty()) {
            System.out.println("no -Dcalls=FILE given");
            return;
        }
        File file = new File(calls);
        // Relative @PATH and gallery paths are taken from the script's own folder, not from the
        // working directory.
        File base = file.getAbsoluteFile().getParentFile();
        List<Answer> waiting = new ArrayList<>();
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // A failure on one line, whether a JSON error or an exception thrown by a handler,
                // is printed, and the script goes on with the next line.
                try {
                    runLine(activity, base, line, waiting);
                } catch (Throwable e) {
                    System.out.println(line + " -> crash " + e);
                    e.printStackTrace(System.out);
                }
            }
        }
        try {
            // A last idle runs work that handlers or replies posted after the final wait.
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Throwable e) {
            System.out.println("crash " + e);
            e.printStackTrace(System.out);
        }
        for (Answer answer : waiting) {
            // Locking the answer keeps a reply from landing between the check and the clearing of
            // lateOut; otherwise both "no answer" and a late success could print.
            synchronized (answer) {
                if (!answer.isAnswered()) {
                    System.out.println(answer.channel + " " + answer.method + " -> no answer");
                    answer.lateOut = null;
                }
            }
        }
    }

    private static void runLine(Activity activity, File base, String line, List<Answer> waiting) throws IOException {
        // The line is split into at most three parts, so ARGS keeps its inner spaces; e.g. ch m
        // {"a": 1} gives ch, m and {"a": 1}.
        String[] parts = line.split("\\s+", 3);
        // The path is the rest of the line, so it may contain spaces; a bare "gallery" falls
        // through to the bad-line message.
        if (parts[0].equals("gallery") && parts.length >= 2) {
            gallery(activity, resolve(base, line.substring("gallery".length()).trim()), line);
            return;
        }
        if (parts.length < 2) {
            System.out.println(line + " -> bad line (CHANNEL METHOD [ARGS])");
            return;
        }
        // A line without ARGS sends null arguments.
        Object args = parts.length == 3 ? withFiles(Json.parse(parts[2]), base) : null;
        final Answer answer = send(((FlutterActivity) activity).getMessenger(), parts[0], parts[1], args);
        // Every sent call is kept so that run can report the ones never answered.
        waiting.add(answer);
        try {
            idleUntil(answer::isAnswered, TIMEOUT_MS);
        } finally {
            // In finally, so the answer is printed now or set to print later even when idling
            // throws.
            answer.printNowOrLater(System.out);
        }
    }

    /**
     * Plays the gallery app for the pick the activity started: the picture goes into the media store (a copy under
     * DCIM/, which the store's _data column names) and its content URI goes back as the picked image (RESULT_OK).
     */
    private static void gallery(Activity activity, File picture, String line) throws IOException {
        // The entry is inserted first; the picture's bytes are then written through the URI it
        // returns.
        ContentResolver resolver = activity.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, picture.getName());
        values.put(MediaStore.Images.Media.MIME_TYPE, mimeType(picture.getName()));
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + "/");
        // IS_PENDING 0 makes the entry visible at once instead of waiting for a later update.
        values.put(MediaStore.Images.Media.IS_PENDING, 0);
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            Files.copy(picture.toPath(), out);
        }

        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = null;
        ShadowActivity.IntentForResult started;
        // Drains every activity started for a result and keeps the last pick, discarding the
        // others; e.g. after two ACTION_GET_CONTENT starts, only the second gets the result.
        while ((started = shadow.getNextStartedActivityForResult()) != null) {
            String action = started.intent.getAction();
            if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                pick = started;
            }
        }
        // The media entry stays inserted even when no pick is found.
        if (pick == null) {
            System.out.println(line + " -> no pick was started");
            return;
        }
        System.out.println(line + " -> picked " + uri);
        // The result carries only the new URI as its data; the idle afterwards runs the work the
        // activity's result handling posts.
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String mimeType(String name) {
        // Only the extension decides; anything other than .png or .webp, including .gif or no
        // extension, is labelled image/jpeg.
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private static File resolve(File base, String path) {
        File file = new File(path);
        // Absolute paths are used as given; relative ones are taken from base.
        return file.isAbsolute() ? file : new File(base, path);
    }

    /** Turns each string value "@PATH" into the bytes of that file. */
    @SuppressWarnings("unchecked")
    private static Object withFiles(Object value, File base) throws IOException {
        // There is no escape: any string value starting with @ is read as a file, and a missing
        // file throws NoSuchFileException, which run reports as a crash of that line.
        if (value instanceof String && ((String) value).startsWith("@")) {
            return Files.readAllBytes(resolve(base, ((String) value).substring(1)).toPath());
        }
        if (value instanceof Map) {
            // Maps and lists are changed in place, which works because Json builds HashMap and
            // ArrayList; e.g. {"img":"@a.png"} becomes {img=the bytes of base/a.png}.
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                e.setValue(withFiles(e.getValue(), base));
            }
        } else if (value instanceof List) {
            List<Object> list = (List<Object>) value;
            for (int i = 0; i < list.size(); i++) {
                list.set(i, withFiles(list.get(i), base));
            }
        }
        return value;
    }

    /** VALUE as printed: Java's map and list forms, a byte[] as "bytes(N) PATH" (written when writeBytes). */
    static String format(Object value, boolean writeBytes, String name) {
        if (value instanceof byte[]) {
            byte[] bytes = (byte[]) value;
            if (!writeBytes) {
                return "bytes(" + bytes.length + ")";
            }
            return "bytes(" + bytes.length + ") " + writeFile(bytes, name);
        }
        // Keys print in the map's own iteration order, which for a HashMap is not the order the
        // handler put them in.
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<?, ?> e = it.next();
                // Each nested value adds its key, or its index in a list, to name, so a written
                // file shows where it sat; e.g. ch-m-0-img.
                sb.append(e.getKey()).append('=').append(format(e.getValue(), writeBytes, name + "-" + e.getKey()));
                if (it.hasNext()) {
                    sb.append(", ");
                }
            }
            return sb.append('}').toString();
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder("[");
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(format(list.get(i), writeBytes, name + "-" + i));
            }
            return sb.append(']').toString();
        }
        // Everything else, including null and strings, goes through String.valueOf, so strings
        // print unquoted and null prints as null.
        return String.valueOf(value);
    }

    /**
     * Static synchronized, so fileCount and the folder are updated under one lock when replies
     * print from different threads.
     */
    private static synchronized String writeFile(byte[] bytes, String name) {
        OUT_DIR.mkdirs();
        String ext = ".bin";
        // The extension follows from the leading bytes as tested here: the PNG test needs more
        // than 8 bytes and the JPEG test more than 3; everything else gets .bin.
        if (bytes.length > 8 && (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            ext = ".png";
        } else if (bytes.length > 3 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8) {
            ext = ".jpg";
        }
        // Every character outside letters, digits, underscore, dot and hyphen becomes an
        // underscore; e.g. the name ch/m with PNG bytes is written as 1-ch_m.png.
        File out = new File(OUT_DIR, (++fileCount) + "-" + name.replaceAll("[^A-Za-z0-9_.-]", "_") + ext);
        try {
            Files.write(out.toPath(), bytes);
        } catch (IOException e) {
            // A failed write is shown in place of the path instead of being thrown, so printing an
            // answer never fails because of the disk.
            return "(not written: " + e + ")";
        }
        return out.getPath();
    }

    private static String logLine(ShadowLog.LogItem item) {
        // Indexed by the android.util.Log priority, VERBOSE 2 through ASSERT 7; 0, 1 and
        // out-of-range types print '?'.
        String levels = "??VDIWEA";
        char level = item.type >= 0 && item.type < levels.length() ? levels.charAt(item.type) : '?';
        return level + "/" + item.tag + ": " + item.msg;
    }

    // ---------------------------------------------------------------- JSON

    /** A small JSON reader with the console's number rule (whole numbers Integer, or Long; decimals Double). */
    public static final class Json {
        private final String text;
        /**
         * Read cursor shared by all the private readers; each one leaves it just past the text it
         * consumed.
         */
        private int pos;

        private Json(String text) {
            this.text = text;
        }

        /**
         * Whitespace may follow the value but nothing else; e.g. "1 2" fails at position 2.
         */
        public static Object parse(String text) {
            Json json = new Json(text);
            Object value = json.value();
            json.skipSpace();
            if (json.pos != text.length()) {
                throw json.fail("unexpected text after the value");
            }
            return value;
        }

        /**
         * Returns the exception instead of throwing it, so callers can write throw fail(...) in
         * paths that must return a value.
         */
        private IllegalArgumentException fail(String why) {
            return new IllegalArgumentException("JSON: " + why + " at " + pos + " in " + text);
        }

        private void skipSpace() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private Object value() {
            skipSpace();
            if (pos >= text.length()) {
                throw fail("value expected");
            }
            char c = text.charAt(pos);
            // The first non-space character alone picks the reader; a leading '+' or '.' is
            // rejected.
            switch (c) {
                case '{':
                    return object();
                case '[':
                    return array();
                case '"':
                    return string();
                case 't':
                    // word checks the whole literal, so "tru" fails with "true expected".
                    return word("true", Boolean.TRUE);
                case 'f':
                    return word("false", Boolean.FALSE);
                case 'n':
                    return word("null", null);
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) {
                        return number();
                    }
                    throw fail("unexpected '" + c + "'");
            }
        }

        private Object word(String word, Object value) {
            if (!text.startsWith(word, pos)) {
                throw fail(word + " expected");
            }
            pos += word.length();
            return value;
        }

        /**
         * Entered on '{'. A duplicate key keeps its last value because HashMap.put replaces, and a
         * trailing comma, as in {"a":1,}, fails with "key expected".
         */
        private HashMap<String, Object> object() {
            HashMap<String, Object> map = new HashMap<>();
            pos++;
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipSpace();
                if (pos >= text.length() || text.charAt(pos) != '"') {
                    throw fail("key expected");
                }
                String key = string();
                skipSpace();
                expect(':');
                map.put(key, value());
                skipSpace();
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect('}');
                return map;
            }
        }

        /**
         * Entered on '['; a trailing comma, as in [1,], fails inside value() with unexpected ']'.
         */
        private ArrayList<Object> array() {
            ArrayList<Object> list = new ArrayList<>();
            pos++;
            skipSpace();
            if (pos < text.length() && text.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                list.add(value());
                skipSpace();
                if (pos < text.length() && text.charAt(pos) == ',') {
                    pos++;
                    continue;
                }
                expect(']');
                return list;
            }
        }

        private void expect(char c) {
            if (pos >= text.length() || text.charAt(pos) != c) {
                throw fail("'" + c + "' expected");
            }
            pos++;
        }

        /**
         * Entered on the opening quote. An escape other than n, t, r, b, f or u keeps the escaped
         * character itself, so \" gives " and \/ gives /.
         */
        private String string() {
            pos++;
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= text.length()) {
                    throw fail("unterminated string");
                }
                char c = text.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                if (pos >= text.length()) {
                    throw fail("unterminated string");
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        if (pos + 4 > text.length()) {
                            throw fail("bad \\u escape");
                        }
                        // Four hex digits give one UTF-16 unit; non-hex text throws
                        // NumberFormatException without the reader's position message.
                        sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                        pos += 4;
                        break;
                    default: sb.append(e); break;
                }
            }
        }

        /**
         * Greedily takes digits and any of . e E + -, so only the final parse checks the text: 42
         * gives Integer 42, 1e5 gives Double 100000.0, a lone - or 1-2 fails as a bad number.
         */
        private Object number() {
            int start = pos;
            boolean decimal = false;
            if (text.charAt(pos) == '-') {
                pos++;
            }
            while (pos < text.length()) {
                char c = text.charAt(pos);
                if (c >= '0' && c <= '9') {
                    pos++;
                } else if (c == '.' || c == 'e' || c == 'E' || c == '+' || c == '-') {
                    decimal = true;
                    pos++;
                } else {
                    break;
                }
            }
            String s = text.substring(start, pos);
            try {
                if (decimal) {
                    return Double.valueOf(s);
                }
                long l = Long.parseLong(s);
                // Whole numbers outside the int range stay Long; numbers beyond the long range
                // fail and are not turned into Double.
                if (l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE) {
                    return (int) l;
                }
                return l;
            } catch (NumberFormatException e) {
                throw fail("bad number " + s);
            }
        }
    }
}
