// Stand-in for the player SDK's AllStreamParser class: searches a device's recordings through
// standin.PlatformServer (stubs/, not the vendor's code).
package com.stream;

import com.Player.Core.ShtlClient;
import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;

import java.io.IOException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.List;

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
            reply = ShtlClient.request(host, port, "DEVICE|" + ShtlClient.esc(this.user) + "|"
                    + ShtlClient.esc(password) + "|" + ShtlClient.esc(deviceId), 3000, 5000);
        } catch (IOException e) {
            return 0;
        }
        String[] f = ShtlClient.fields(reply.get(0));
        if (!f[0].equals("OK")) return Math.min(0, ShtlClient.code(f, -9));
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
            reply = ShtlClient.request(host, port, "SEARCH|" + ShtlClient.esc(user) + "|"
                    + ShtlClient.esc(password) + "|" + ShtlClient.esc(deviceId) + "|" + channel + "|" + type + "|"
                    + ShtlClient.stamp(start) + "|" + ShtlClient.stamp(end), 3000, 10000);
        } catch (IOException e) {
            return -9;
        }
        String[] head = ShtlClient.fields(reply.get(0));
        if (!head[0].equals("OK")) return Math.min(0, ShtlClient.code(head, -9));
        for (String line : reply) {
            String[] f = ShtlClient.fields(line);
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
}
