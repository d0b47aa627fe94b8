/*
 * Stand-in for the router and the cloud service: the router's disk, kept as a real folder.
 * Router path /mnt/X is the folder's X: /mnt/skyuser/Share (public), /mnt/skyuser/Privacy
 * (private) and /mnt/sda1 (the USB disk). Answers the file methods (info, filelist, mkdir, rename,
 * delete/move/copy as tasks done step by step while the app polls their progress, album path,
 * stream URLs) and the byte transfers (download, upload_meta, thumbnails, streams).
 * Times in file lists are "yyyy-MM-dd HH:mm:ss".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.StandIn.Fail;
import static standin.StandIn.Reply;
import static standin.StandIn.given;
import static standin.StandIn.need;
import static standin.StandIn.str;

public class Disk {

    public static final String SHARE = "/mnt/skyuser/Share";
    public static final String PRIVACY = "/mnt/skyuser/Privacy";
    public static final String USB = "/mnt/sda1";
    static final String STREAM_PATH = "/fcloud/1.0/stream/";
    /** largest block of one download reply */
    static final int BLOCK = 262144;

    public final File root;
    public boolean usbMounted = true;
    /** a broken disk (store_status "0") until it is formatted */
    public boolean fault = false;
    public String usbId = "USB-5F3A9C01";
    public long internalCapacity = 4L << 30;
    public long usbCapacity = 32L << 30;
    /** router path -> thumbnail uploaded for it */
    public final Map<String, byte[]> thumbs = new HashMap<String, byte[]>();
    public final Map<String, Task> tasks = new LinkedHashMap<String, Task>();
    /** stream id -> router path */
    public final Map<String, String> streams = new HashMap<String, String>();
    private int seq;

    Disk(File root) {
        this.root = root;
        for (String p : Arrays.asList(SHARE, PRIVACY, USB)) {
            new File(root, p.substring(5)).mkdirs();
        }
    }

    private List<String> partitions() {
        List<String> list = new ArrayList<String>(Arrays.asList(SHARE, PRIVACY));
        if (usbMounted) {
            list.add(USB);
        }
        return list;
    }

    /** The folder entry of a router path inside a mounted partition. */
    public File file(String path) {
        if (path == null || !path.startsWith("/mnt/") || path.contains("..")) {
            throw new Fail(Fail.PARAM, "bad path " + path);
        }
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        for (String p : partitions()) {
            if (path.equals(p) || path.startsWith(p + "/")) {
                return new File(root, path.substring(5));
            }
        }
        throw new Fail(Fail.PARAM, "not on a mounted partition: " + path);
    }

    String routerPath(File f) {
        return "/mnt/" + root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
    }

    private File existing(String path) {
        File f = file(path);
        if (!f.exists()) {
            throw new Fail(Fail.PARAM, "no such file " + path);
        }
        return f;
    }

    long capacity() {
        return internalCapacity + (usbMounted ? usbCapacity : 0);
    }

    long used() {
        long n = 0;
        for (String p : partitions()) {
            n += size(file(p));
        }
        return n;
    }

    String storeStatus() {
        return fault ? "0" : usbMounted ? "3" : "1";
    }

    static long size(File f) {
        if (!f.isDirectory()) {
            return f.length();
        }
        long n = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                n += size(c);
            }
        }
        return n;
    }

    /** Empties every mounted partition. */
    void format() {
        for (String p : partitions()) {
            File[] children = file(p).listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
        }
        fault = false;
        thumbs.clear();
        tasks.clear();
        streams.clear();
    }

    byte[] read(String path) throws IOException {
        File f = existing(path);
        if (f.isDirectory()) {
            throw new Fail(Fail.PARAM, "a folder: " + path);
        }
        return Files.readAllBytes(f.toPath());
    }

    /** Writes a new file at path (a fresh name when it exists and ondup is not "overwrite"). */
    String writeNew(String path, byte[] data, String ondup) throws IOException {
        File f = file(path);
        if (f.exists() && !"overwrite".equals(ondup)) {
            f = unique(f.getParentFile(), f.getName());
        }
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
        return routerPath(f);
    }

    /** dir/name, or dir/name(1).ext, name(2).ext ... when taken. */
    static File unique(File dir, String name) {
        File f = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; f.exists(); n++) {
            f = new File(dir, base + "(" + n + ")" + ext);
        }
        return f;
    }

    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                delete(c);
            }
        }
        f.delete();
    }

    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            File[] children = from.listFiles();
            if (children != null) {
                for (File c : children) {
                    copy(c, new File(to, c.getName()));
                }
            }
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    JsonObject call(String method, JsonObject b, String host, JsonObject r) throws Exception {
        switch (method) {
            case "info": {
                JsonArray list = new JsonArray();
                long internalUsed = size(file(SHARE)) + size(file(PRIVACY));
                for (String p : partitions()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("partion_name", p);
                    o.addProperty("partion_size", String.valueOf(USB.equals(p) ? usbCapacity : internalCapacity));
                    o.addProperty("partion_used", String.valueOf(USB.equals(p) ? size(file(p)) : internalUsed));
                    o.addProperty("partion_type", SHARE.equals(p) ? "0" : PRIVACY.equals(p) ? "-1" : "1");
                    list.add(o);
                }
                r.add("list", list);
                return r;
            }
            case "uninstall_disk":
                if (!usbMounted) {
                    throw new Fail(Fail.PARAM, "no external disk");
                }
                usbMounted = false;
                return r;
            case "filelist":
                return fileList(b, r);
            case "mkdir": {
                File f = file(need(b, "path"));
                if (f.exists()) {
                    throw new Fail(Fail.PARAM, "already exists");
                }
                if (!f.getParentFile().isDirectory() || !f.mkdir()) {
                    throw new Fail(Fail.PARAM, "cannot create " + str(b, "path"));
                }
                return r;
            }
            case "rename": {
                File from = existing(need(b, "old_path"));
                File to = file(need(b, "new_path"));
                if (to.exists() || !from.renameTo(to)) {
                    throw new Fail(Fail.PARAM, "cannot rename to " + str(b, "new_path"));
                }
                return r;
            }
            case "delete":
            case "move":
            case "copy": {
                Task t = new Task();
                t.id = String.valueOf(++seq);
                t.kind = method;
                for (JsonElement e : list(b)) {
                    JsonObject o = e.getAsJsonObject();
                    String from = "delete".equals(method) ? need(o, "path") : need(o, "from");
                    t.size += size(existing(from));
                    if ("delete".equals(method)) {
                        t.items.add(new String[] {from, null});
                        continue;
                    }
                    String to = need(o, "to");
                    if (!existing(to).isDirectory() || to.equals(from) || to.startsWith(from + "/")) {
                        throw new Fail(Fail.PARAM, "cannot " + method + " " + from + " into " + to);
                    }
                    t.items.add(new String[] {from, to});
                }
                tasks.put(t.id, t);
                r.addProperty("task_id", t.id);
                return r;
            }
            case "query_task_progress": {
                Task t = task(need(b, "task_id"));
                t.step(this);
                r.addProperty("progress", String.valueOf(t.percent()));
                r.addProperty("complete_size", String.valueOf(t.done / 1024));
                r.addProperty("size", String.valueOf(t.size / 1024));
                return r;
            }
            case "cancel_task":
                task(need(b, "task_id")).cancelled = true;
                return r;
            case "query_album_path": {
                String path = (usbMounted ? USB : SHARE) + "/Backup/" + need(b, "ttype") + "_"
                        + need(b, "deviceid").replace(":", "");
                file(path).mkdirs();
                r.addProperty("album_path", path);
                return r;
            }
            case "get_streamurl": {
                String path = need(b, "path");
                File f = existing(path);
                if (f.isDirectory()) {
                    throw new Fail(Fail.PARAM, "a folder: " + path);
                }
                String id = String.valueOf(++seq);
                streams.put(id, path);
                r.addProperty("url", URLEncoder.encode("http://" + host + ":" + StandIn.FILE_PORT + STREAM_PATH + id, "UTF-8"));
                r.addProperty("filePath", path);
                r.addProperty("size", String.valueOf(f.length()));
                return r;
            }
            default:
                throw new Fail(Fail.PARAM, "unknown method " + method);
        }
    }

    private static JsonArray list(JsonObject b) {
        JsonElement e = b.get("list");
        if (e == null || !e.isJsonArray() || e.getAsJsonArray().size() == 0) {
            throw new Fail(Fail.PARAM, "empty list");
        }
        return e.getAsJsonArray();
    }

    private Task task(String id) {
        Task t = tasks.get(id);
        if (t == null) {
            throw new Fail(Fail.PARAM, "no task " + id);
        }
        return t;
    }

    /** A folder's entries, a page at a time; without a limit, the whole tree under it (for downloads). */
    private JsonObject fileList(JsonObject b, JsonObject r) throws IOException {
        String path = need(b, "path");
        File dir = existing(path);
        if (!dir.isDirectory()) {
            throw new Fail(Fail.PARAM, "not a folder: " + path);
        }
        final String by = str(b, "by") == null ? "name" : str(b, "by");
        List<File> all = new ArrayList<File>();
        collect(dir, !given(str(b, "limit")), all, by);
        if ("desc".equals(str(b, "order"))) {
            Collections.reverse(all);
        }
        int offset = given(str(b, "offset")) ? Integer.parseInt(str(b, "offset")) : 0;
        int limit = given(str(b, "limit")) ? Integer.parseInt(str(b, "limit")) : 500;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JsonArray list = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + limit; i++) {
            File f = all.get(i);
            BasicFileAttributes a = Files.readAttributes(f.toPath(), BasicFileAttributes.class);
            String[] children = f.list();
            JsonObject o = new JsonObject();
            o.addProperty("path", routerPath(f));
            o.addProperty("size", String.valueOf(f.isDirectory() ? 0 : f.length()));
            o.addProperty("isdir", f.isDirectory() ? "1" : "0");
            o.addProperty("ctime", fmt.format(new Date(a.creationTime().toMillis())));
            o.addProperty("mtime", fmt.format(new Date(f.lastModified())));
            o.addProperty("file_number", String.valueOf(children == null ? 0 : children.length));
            list.add(o);
        }
        r.addProperty("task_id", given(str(b, "task_id")) ? str(b, "task_id") : String.valueOf(++seq));
        r.addProperty("dir_path", path);
        if (offset + limit < all.size()) {
            r.addProperty("offset", String.valueOf(offset + limit));
        }
        r.add("list", list);
        return r;
    }

    private static void collect(File dir, boolean deep, List<File> out, final String by) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        Arrays.sort(children, new Comparator<File>() {
            @Override
            public int compare(File x, File y) {
                if ("size".equals(by)) {
                    return Long.compare(x.length(), y.length());
                }
                if (by.contains("time")) {
                    return Long.compare(x.lastModified(), y.lastModified());
                }
                return x.getName().compareToIgnoreCase(y.getName());
            }
        });
        for (File c : children) {
            out.add(c);
            if (deep && c.isDirectory()) {
                collect(c, true, out, by);
            }
        }
    }

    /** The reply: int32 header length, header {block_size, block_md5}, then the block from offset. */
    Reply download(JsonObject b) throws IOException {
        File f = existing(need(b, "path"));
        long offset = given(str(b, "offset")) ? Long.parseLong(str(b, "offset")) : 0;
        if (f.isDirectory() || offset > f.length()) {
            throw new Fail(Fail.PARAM, "nothing to read at " + offset);
        }
        byte[] block = new byte[(int) Math.min(BLOCK, f.length() - offset)];
        RandomAccessFile raf = new RandomAccessFile(f, "r");
        try {
            raf.seek(offset);
            raf.readFully(block);
        } finally {
            raf.close();
        }
        JsonObject h = new JsonObject();
        h.addProperty("block_size", String.valueOf(block.length));
        h.addProperty("block_md5", StandIn.md5(block, 0, block.length));
        byte[] header = h.toString().getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(header.length);
        d.write(header);
        d.write(block);
        return Reply.bytes("application/octet-stream", out.toByteArray());
    }

    /** The body: int32 meta length, meta JSON, then one block of the file (or a whole thumbnail). */
    Reply uploadMeta(byte[] body) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        int len = in.readInt();
        if (len < 0 || len > body.length - 4) {
            throw new Fail(Fail.PARAM, "bad meta length " + len);
        }
        JsonObject meta = com.google.gson.JsonParser.parseString(new String(body, 4, len, StandardCharsets.UTF_8)).getAsJsonObject();
        int start = 4 + len;
        int n = body.length - start;
        if (given(str(meta, "block_size")) && Long.parseLong(str(meta, "block_size")) != n) {
            throw new Fail(Fail.PARAM, "block of " + n + " bytes, meta says " + str(meta, "block_size"));
        }
        if (given(str(meta, "block_md5")) && !str(meta, "block_md5").equalsIgnoreCase(StandIn.md5(body, start, n))) {
            throw new Fail(Fail.PARAM, "block md5 mismatch");
        }
        String path = need(meta, "path");
        byte[] block = Arrays.copyOfRange(body, start, body.length);
        JsonObject r = StandIn.ok();
        if ("1".equals(str(meta, "is_thumb"))) {
            file(path);
            thumbs.put(path, block);
            r.addProperty("filename", path);
            return Reply.json(200, r);
        }
        long offset = given(str(meta, "offset")) ? Long.parseLong(str(meta, "offset")) : 0;
        File f = file(path);
        if (offset == 0) {
            if (f.exists() && !"overwrite".equals(str(meta, "ondup"))) {
                f = unique(f.getParentFile(), f.getName());
            }
            f.getParentFile().mkdirs();
        } else if (!f.isFile() || f.length() < offset) {
            throw new Fail(Fail.PARAM, "cannot resume " + path + " at " + offset);
        }
        RandomAccessFile raf = new RandomAccessFile(f, "rw");
        try {
            raf.setLength(offset);
            raf.seek(offset);
            raf.write(block);
        } finally {
            raf.close();
        }
        r.addProperty("filename", routerPath(f));
        return Reply.json(200, r);
    }

    /** The reply: int32 count, one skipped byte, then per path: int32 index, int32 size, the picture. */
    Reply generateList(JsonObject b) throws IOException {
        JsonArray list = b.has("list") && b.get("list").isJsonArray() ? b.getAsJsonArray("list") : new JsonArray();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(list.size());
        d.writeByte(0);
        for (int i = 0; i < list.size(); i++) {
            String path = str(list.get(i).getAsJsonObject(), "path");
            byte[] pic = thumbs.get(path);
            if (pic == null && path != null && path.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)")) {
                File f = file(path);
                pic = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
            }
            d.writeInt(i);
            d.writeInt(pic == null ? 0 : pic.length);
            if (pic != null) {
                d.write(pic);
            }
        }
        return Reply.bytes("application/octet-stream", out.toByteArray());
    }

    /** The whole file behind a stream URL. */
    Reply stream(String id) throws IOException {
        String path = streams.get(id);
        if (path == null) {
            throw new Fail(404, Fail.PARAM, "no stream " + id);
        }
        String type = URLConnection.guessContentTypeFromName(path);
        return Reply.bytes(type == null ? "application/octet-stream" : type, read(path));
    }

    /** A delete, move or copy: one item is done at each progress query, until all are or it is cancelled. */
    public static class Task {
        public String id, kind;
        /** {path} or {from, to folder} */
        public final List<String[]> items = new ArrayList<String[]>();
        public int next;
        public long size, done;
        public boolean cancelled;

        void step(Disk disk) throws IOException {
            if (cancelled || next >= items.size()) {
                return;
            }
            String[] item = items.get(next++);
            File from = disk.existing(item[0]);
            long n = size(from);
            if ("delete".equals(kind)) {
                delete(from);
                disk.thumbs.remove(item[0]);
            } else {
                File to = unique(disk.existing(item[1]), from.getName());
                if ("copy".equals(kind)) {
                    copy(from, to);
                } else if (!from.renameTo(to)) {
                    copy(from, to);
                    delete(from);
                }
            }
            done += n;
        }

        int percent() {
            if (next >= items.size()) {
                return 100;
            }
            int p = size == 0 ? next * 100 / items.size() : (int) (done * 100 / size);
            return Math.min(99, p);
        }
    }
}
