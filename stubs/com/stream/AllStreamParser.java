// Stand-in for the player SDK's AllStreamParser class: searches a device's recordings through
// standin.PlatformServer (stubs/, not the vendor's code).
package com.stream;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllStreamParser {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final ArrayDeque<TVideoFile> files = new ArrayDeque<>();
    private String host = "";
    private String deviceId = "";
    private int port;
    private String user = "";
    private String password = "";
    private boolean prepared;

    public AllStreamParser(int type) {
    }

    /** address is "host*@*deviceId". 1 when the platform knows account and device, else <= 0. */
    public synchronized int Prepare(String address, int port, String user, String pwd, int a, int b) {
        String addr = address == null ? "" : address;
        int cut = addr.indexOf("*@*");
        host = (cut >= 0 ? addr.substring(0, cut) : addr).trim();
        deviceId = cut >= 0 ? addr.substring(cut + 3) : "";
        this.port = port;
        this.user = user == null ? "" : user;
        this.password = pwd == null ? "" : pwd;
        prepared = false;
        List<String> reply;
        try {
            reply = request("DEVICE|" + esc(this.user) + "|" + esc(password) + "|" + esc(deviceId), 5000);
        } catch (IOException e) {
            return 0;
        }
        String[] f = fields(reply.get(0));
        if (!f[0].equals("OK")) return code(f);
        prepared = true;
        return 1;
    }

    /**
     * Recordings of the prepared device on channel (0-based) overlapping [start, end], device local
     * time; type 3 all, 4 scheduled, 5 alarm. Returns the count, 0 none, < 0 failure (-10 offline).
     */
    public synchronized int SearchVideoFile(Date_Time start, Date_Time end, int channel, int type) {
        files.clear();
        if (!prepared || start == null || end == null) return -1;
        List<String> reply;
        try {
            reply = request("SEARCH|" + esc(user) + "|" + esc(password) + "|" + esc(deviceId) + "|" + channel + "|"
                    + type + "|" + stamp(start) + "|" + stamp(end), 10000);
        } catch (IOException e) {
            return -9;
        }
        String[] head = fields(reply.get(0));
        if (!head[0].equals("OK")) return code(head);
        for (String line : reply) {
            String[] f = fields(line);
            if (!f[0].equals("F") || f.length < 7) continue;
            LocalDateTime s = LocalDateTime.parse(f[5], STAMP);
            LocalDateTime e = LocalDateTime.parse(f[6], STAMP);
            TVideoFile v = new TVideoFile();
            v.FileName = f[1];
            v.nFileSize = (int) Math.min(Integer.MAX_VALUE, Long.parseLong(f[2]));
            v.nFileType = Integer.parseInt(f[3]);
            v.Channel = Integer.parseInt(f[4]);
            v.nParam1 = (int) Duration.between(s, e).getSeconds();
            v.nParam2 = files.size();
            v.syear = (short) s.getYear();
            v.smonth = (short) s.getMonthValue();
            v.sday = (byte) s.getDayOfMonth();
            v.shour = (byte) s.getHour();
            v.sminute = (byte) s.getMinute();
            v.ssecond = (byte) s.getSecond();
            v.eyear = (short) e.getYear();
            v.emonth = (short) e.getMonthValue();
            v.eday = (byte) e.getDayOfMonth();
            v.ehour = (byte) e.getHour();
            v.eminute = (byte) e.getMinute();
            v.esecond = (byte) e.getSecond();
            files.add(v);
        }
        return files.size();
    }

    /** Next file of the last search (in start-time order), null at the end. */
    public synchronized TVideoFile GetOneVideoFile() {
        return files.poll();
    }

    public synchronized void Stop() {
        prepared = false;
    }

    public synchronized void Cleanup() {
        files.clear();
    }

    // ---------------------------------------------------------------- wire helpers

    private static String stamp(Date_Time t) {
        return String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", t.year, t.month, t.day, t.hour, t.minute,
                t.second);
    }

    /** One request line; the answer through "END" (or its single OK/ERR line). */
    private List<String> request(String line, int readMs) throws IOException {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), 3000);
            s.setSoTimeout(readMs);
            OutputStream out = s.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = new BufferedInputStream(s.getInputStream());
            List<String> lines = new ArrayList<>();
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1) {
                if (c == '\r') continue;
                if (c != '\n') {
                    b.write(c);
                    continue;
                }
                String l = new String(b.toByteArray(), StandardCharsets.UTF_8);
                b.reset();
                lines.add(l);
                if (l.equals("END")) break;
            }
            if (lines.isEmpty()) throw new IOException("no answer");
            return lines;
        } catch (IllegalArgumentException e) { // bad port
            throw new IOException(e);
        }
    }

    private static String[] fields(String line) {
        String[] f = line.split("\\|", -1);
        for (int i = 0; i < f.length; i++) f[i] = unesc(f[i]);
        return f;
    }

    private static int code(String[] f) {
        try {
            return f[0].equals("ERR") && f.length > 1 ? Math.min(0, Integer.parseInt(f[1])) : -9;
        } catch (NumberFormatException e) {
            return -9;
        }
    }

    private static String esc(String s) {
        return s.replace("%", "%25").replace("|", "%7C").replace("\r", "%0D").replace("\n", "%0A");
    }

    private static String unesc(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length()) {
                try {
                    b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
                    i += 2;
                    continue;
                } catch (NumberFormatException ignored) {
                }
            }
            b.append(c);
        }
        return b.toString();
    }
}
