// Stand-in for the player SDK's ShtlClient class: platform login, device tree, position and update
// polling, track queries; talks to standin.PlatformServer (stubs/, not the vendor's code).
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TDeviceInfor_SHTL;
import com.Player.Source.TGprsFrame_SHTL;
import com.Player.Source.TLHistoryGPSData_SHTL;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

public class ShtlClient {
    /** GetPlayerState() after a successful login. */
    private static final int LOGGED_IN = 10;

    private final Object lock = new Object(); // guards the fields and queues below
    private final ReentrantLock net = new ReentrantLock(); // one login or update poll at a time
    private volatile int state = 0;
    private String host = "";
    private int port;
    private String user = "";
    private String password = "";
    private String token;
    private final ArrayDeque<TDeviceInfor_SHTL> devices = new ArrayDeque<>();
    private final ArrayDeque<TDeviceInfor_SHTL> updates = new ArrayDeque<>();
    private final ArrayDeque<TGprsFrame_SHTL> positions = new ArrayDeque<>();
    private final ArrayDeque<TLHistoryGPSData_SHTL> history = new ArrayDeque<>();
    private ByteBuffer gpsTableX, gpsTableY;

    public ShtlClient() {
    }

    /** address is "host###imsi". Afterwards GetPlayerState() is 10, -1, -2, -12 or -9. */
    public void Login(String address, int port, String user, String pwd, int flag) {
        String h = address == null ? "" : address;
        String imsi = "";
        int cut = h.indexOf("###");
        if (cut >= 0) {
            imsi = h.substring(cut + 3);
            h = h.substring(0, cut);
        }
        h = h.trim();
        net.lock();
        try {
            synchronized (lock) {
                token = null;
                devices.clear();
                updates.clear();
                positions.clear();
            }
            List<String> reply;
            try {
                reply = request(h, port, "LOGIN|" + esc(user) + "|" + esc(pwd) + "|" + esc(imsi), 3000, 5000);
            } catch (IOException e) {
                state = -9;
                return;
            }
            String[] head = fields(reply.get(0));
            if (!head[0].equals("OK") || head.length < 2) {
                state = code(head, -9);
                return;
            }
            synchronized (lock) {
                this.host = h;
                this.port = port;
                this.user = user == null ? "" : user;
                this.password = pwd == null ? "" : pwd;
                this.token = head[1];
                take(reply, devices);
            }
            state = LOGGED_IN;
        } finally {
            net.unlock();
        }
    }

    public int GetPlayerState() {
        return state;
    }

    /** Next entry of the login's list (groups first, parents before children), null at the end. */
    public TDeviceInfor_SHTL GetNextDevice() {
        synchronized (lock) {
            return devices.poll();
        }
    }

    /** Next changed device or group; asks the platform once when none is queued. */
    public TDeviceInfor_SHTL GetNextUpdateDevice() {
        return next(updates);
    }

    /** Next position (the login's first); asks the platform once when none is queued. */
    public TGprsFrame_SHTL GetNextGpsInfo() {
        return next(positions);
    }

    private <T> T next(ArrayDeque<T> queue) {
        synchronized (lock) {
            if (!queue.isEmpty()) return queue.poll();
        }
        poll();
        synchronized (lock) {
            return queue.poll();
        }
    }

    public void Logout() {
        String t, h;
        int p;
        synchronized (lock) {
            t = token;
            h = host;
            p = port;
            token = null;
            devices.clear();
            updates.clear();
            positions.clear();
        }
        state = 0;
        if (t != null) {
            try {
                request(h, p, "LOGOUT|" + esc(t), 1000, 1000);
            } catch (IOException ignored) { // the session expires on the platform anyway
            }
        }
    }

    /** Keeps the rectifying tables (the stand-in does not use them). */
    public int SetGpsxyData(ByteBuffer x, ByteBuffer y) {
        synchronized (lock) {
            gpsTableX = x;
            gpsTableY = y;
        }
        return 1;
    }

    /**
     * Asks the track server at address:port for devId's points between start and end (UTC), at most
     * max. Returns the count (0 none), a negative code on failure (-9 unreachable, -12 unknown device).
     */
    public int GetGPSHistoryInfoCmd(String devId, Date_Time start, Date_Time end, int type, int max, String address,
            int port) {
        synchronized (lock) {
            history.clear();
        }
        if (address == null || address.trim().isEmpty() || start == null || end == null) return -9;
        List<String> reply;
        try {
            reply = request(address.trim(), port, "TRACK|" + esc(devId) + "|" + stamp(start) + "|" + stamp(end) + "|"
                    + type + "|" + max, 3000, 10000);
        } catch (IOException e) {
            return -9;
        }
        String[] head = fields(reply.get(0));
        if (!head[0].equals("OK")) return code(head, -9);
        int n = 0;
        synchronized (lock) {
            for (String line : reply) {
                String[] f = fields(line);
                if (!f[0].equals("T") || f.length < 4) continue;
                double lat = Double.parseDouble(f[2]);
                double lon = Double.parseDouble(f[3]);
                TLHistoryGPSData_SHTL p = new TLHistoryGPSData_SHTL();
                p.n_s_indicator = lat < 0 ? "83" : "78";
                p.e_w_indicator = lon < 0 ? "87" : "69";
                p.latitude = Math.abs(lat);
                p.longitude = Math.abs(lon);
                history.add(p);
                n++;
            }
        }
        return n;
    }

    /** Next point of the last track query, in time order; null at the end. */
    public TLHistoryGPSData_SHTL GetNextHistoryGPS() {
        synchronized (lock) {
            return history.poll();
        }
    }

    /**
     * One UPDATE request for this session. Skipped when not logged in, or when another thread is
     * already asking (its answer lands in the same queues).
     */
    private void poll() {
        if (state != LOGGED_IN || !net.tryLock()) return;
        try {
            String t, h, u, pw;
            int p;
            synchronized (lock) {
                if (token == null) return;
                t = token;
                h = host;
                p = port;
                u = user;
                pw = password;
            }
            List<String> reply;
            try {
                reply = request(h, p, "UPDATE|" + esc(t) + "|" + esc(u) + "|" + esc(pw), 1500, 3000);
            } catch (IOException e) {
                return;
            }
            if (!fields(reply.get(0))[0].equals("OK")) return;
            synchronized (lock) {
                if (t.equals(token)) take(reply, updates);
            }
        } finally {
            net.unlock();
        }
    }

    /** Queues the G and D entries of a reply into entries, the P entries into positions. */
    private void take(List<String> reply, ArrayDeque<TDeviceInfor_SHTL> entries) {
        for (String line : reply) {
            String[] f = fields(line);
            if (f[0].equals("G") && f.length >= 3) {
                TDeviceInfor_SHTL g = new TDeviceInfor_SHTL();
                g.DeviceAlias = f[1];
                g.DeviceSeries = "";
                g.DeviceGroupName = f[2];
                g.MaxChannalNum = 0;
                g.OnlineState = 1;
                entries.add(g);
            } else if (f[0].equals("D") && f.length >= 6) {
                TDeviceInfor_SHTL d = new TDeviceInfor_SHTL();
                d.DeviceSeries = f[1];
                d.DeviceAlias = f[2];
                d.DeviceGroupName = f[3];
                d.MaxChannalNum = Integer.parseInt(f[4]);
                d.OnlineState = Integer.parseInt(f[5]);
                entries.add(d);
            } else if (f[0].equals("P") && f.length >= 4) {
                long lat = Long.parseLong(f[2]);
                long lon = Long.parseLong(f[3]);
                TGprsFrame_SHTL g = new TGprsFrame_SHTL();
                g.DeviceSeries = f[1];
                g.WeiDu = Long.toString(Math.abs(lat));
                g.JinDu = Long.toString(Math.abs(lon));
                g.SN_Point = (byte) (lat < 0 ? 'S' : 'N');
                g.EW_Point = (byte) (lon < 0 ? 'W' : 'E');
                positions.add(g);
            }
        }
    }

    // ---------------------------------------------------------------- wire helpers

    public static String stamp(Date_Time t) {
        return String.format(Locale.ROOT, "%04d-%02d-%02d %02d:%02d:%02d", t.year, t.month, t.day, t.hour, t.minute,
                t.second);
    }

    /**
     * Sends one request line and reads the answer: a single line for OK/ERR, or through "END" when
     * the first line is followed by entries. Never returns an empty list.
     */
    public static List<String> request(String host, int port, String line, int connectMs, int readMs)
            throws IOException {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress(host, port), connectMs);
            s.setSoTimeout(readMs);
            OutputStream out = s.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            InputStream in = new BufferedInputStream(s.getInputStream());
            List<String> lines = new ArrayList<>();
            String l;
            while ((l = readLine(in)) != null) {
                lines.add(l);
                if (l.equals("END")) break;
            }
            if (lines.isEmpty()) throw new IOException("no answer");
            return lines;
        } catch (IllegalArgumentException e) { // bad port
            throw new IOException(e);
        }
    }

    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (b.size() > 65536) throw new IOException("line too long");
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    public static String[] fields(String line) {
        String[] f = line.split("\\|", -1);
        for (int i = 0; i < f.length; i++) f[i] = unesc(f[i]);
        return f;
    }

    /** The code of an "ERR|code" line, or fallback. */
    public static int code(String[] f, int fallback) {
        try {
            return f[0].equals("ERR") && f.length > 1 ? Integer.parseInt(f[1]) : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static String esc(String s) {
        if (s == null) return "";
        return s.replace("%", "%25").replace("|", "%7C").replace("\r", "%0D").replace("\n", "%0A");
    }

    static String unesc(String s) {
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
