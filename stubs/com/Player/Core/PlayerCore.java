// Stand-in for the player SDK's PlayerCore class: plays a device channel or recording from
// standin.PlatformServer as JPEG frames, snapshots, recording, PTZ and reboot
// (stubs/, not the vendor's code).
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * States: 0 ready, 1 playing, 2 stopped (or recording played to its end), 3 connect fail,
 * 4 connecting, -9 connection lost, -10 no data (device offline, unknown recording), -13 channel
 * past the device's count, -12 unknown device, -1 unknown user, -2 wrong password.
 */
public class PlayerCore {
    public int CurrentChanel;

    private final Object lock = new Object(); // guards state, generation, socket, frame, snapshot
    private final Object recordLock = new Object();
    private volatile int state = 0;
    private int generation; // bumped by Play/PlayFile/Stop; an older worker may no longer touch state
    private Socket socket;
    private byte[] lastFrame;
    private String pendingSnapPrefix;
    private OutputStream recording;

    private volatile String host = ""; // set by InitParam
    private volatile String deviceId = "";
    private volatile int port;
    private volatile String user = "";
    private volatile String password = "";
    private String albumPath = "";
    private String videoPath = "";
    private volatile boolean audio;
    private volatile boolean pptMode;
    private volatile boolean ppt;

    public PlayerCore(Context ctx, int type) {
    }

    /** address is "host*@*deviceId". */
    public void InitParam(String address, int port, String user, String pwd, int flag) {
        String a = address == null ? "" : address;
        int cut = a.indexOf("*@*");
        synchronized (lock) {
            this.host = (cut >= 0 ? a.substring(0, cut) : a).trim();
            this.deviceId = cut >= 0 ? a.substring(cut + 3) : "";
            this.port = port;
            this.user = user == null ? "" : user;
            this.password = pwd == null ? "" : pwd;
        }
    }

    /** Plays a live channel: state 4 at once, then 1 (or a refusal code) from the worker. */
    public void Play(int channel, ImageView view) {
        CurrentChanel = channel;
        start("PLAY|" + ShtlClient.esc(user) + "|" + ShtlClient.esc(password) + "|" + ShtlClient.esc(deviceId) + "|"
                + channel, view);
    }

    /** Plays one of the device's recordings: state 1 while its frames come, 2 when they are done. */
    public void PlayFile(String fileName, ImageView view) {
        start("PLAYFILE|" + ShtlClient.esc(user) + "|" + ShtlClient.esc(password) + "|" + ShtlClient.esc(deviceId)
                + "|" + ShtlClient.esc(fileName), view);
    }

    public void Stop() {
        synchronized (lock) {
            generation++;
            closeSocket();
            pendingSnapPrefix = null;
            state = 2;
        }
        stopRecording();
    }

    public int GetPlayerState() {
        return state;
    }

    public void OpenAudioEx() {
        audio = true;
    }

    public void CloseAudioEx() {
        audio = false;
    }

    public void CloseAudio() {
        audio = false;
    }

    public void SetPPtMode(boolean on) {
        pptMode = on;
    }

    public boolean GetIsPPT() {
        return ppt;
    }

    public void StartPPTAudio() {
        ppt = true;
    }

    public void StopPPTAudio() {
        ppt = false;
    }

    public void SetAlbumPath(String dir) {
        synchronized (lock) {
            albumPath = folder(dir);
        }
    }

    public void SetVideoPath(String dir) {
        synchronized (recordLock) {
            videoPath = folder(dir);
        }
    }

    /** Writes the current frame to albumPath + prefix + yyyyMMddHHmmss + ".jpg" (else the next one). */
    public void SetSnapPicture(boolean snap, String prefix) {
        byte[] frame;
        String path;
        synchronized (lock) {
            if (!snap) {
                pendingSnapPrefix = null;
                return;
            }
            frame = lastFrame;
            path = albumPath;
            if (frame == null) {
                pendingSnapPrefix = prefix == null ? "" : prefix;
                return;
            }
        }
        writeSnapshot(path, prefix, frame);
    }

    /** Starts (appending every received frame) or stops recording to videoPath + prefix + time + ".mp4". */
    public void SetSnapVideo(boolean on, String prefix) {
        if (!on) {
            stopRecording();
            return;
        }
        synchronized (recordLock) {
            if (recording != null) return;
            File file = new File(videoPath + (prefix == null ? "" : prefix) + now() + ".mp4");
            try {
                File parent = file.getAbsoluteFile().getParentFile();
                if (parent != null) parent.mkdirs();
                recording = new BufferedOutputStream(new FileOutputStream(file));
            } catch (IOException e) {
                System.err.println("PlayerCore: cannot record to " + file + ": " + e);
            }
        }
    }

    public void SetSnapVideo(boolean on) {
        SetSnapVideo(on, "");
    }

    public boolean GetIsSnapVideo() {
        synchronized (recordLock) {
            return recording != null;
        }
    }

    /** Sends a PTZ command for the current channel (0 = stop) and waits for the platform's answer. */
    public void SetPtzEx(byte cmd, int speed) {
        try {
            ShtlClient.request(host, port, "PTZ|" + ShtlClient.esc(user) + "|" + ShtlClient.esc(password) + "|"
                    + ShtlClient.esc(deviceId) + "|" + CurrentChanel + "|" + cmd + "|" + speed, 1000, 2000);
        } catch (IOException e) {
            System.err.println("PlayerCore: PTZ not sent: " + e);
        }
    }

    /** 1 when the platform rebooted the device, 0 when it is offline, another code <= 0 otherwise. */
    public int RebootDevice() {
        List<String> reply;
        try {
            reply = ShtlClient.request(host, port, "REBOOT|" + ShtlClient.esc(user) + "|"
                    + ShtlClient.esc(password) + "|" + ShtlClient.esc(deviceId), 1000, 3000);
        } catch (IOException e) {
            return -9;
        }
        String[] f = ShtlClient.fields(reply.get(0));
        if (f[0].equals("OK")) return 1;
        int code = ShtlClient.code(f, -9);
        return code == -10 ? 0 : Math.min(code, 0);
    }

    // ---------------------------------------------------------------- streaming

    private void start(String request, ImageView view) {
        int gen;
        synchronized (lock) {
            closeSocket();
            gen = ++generation;
            state = 4;
            lastFrame = null;
        }
        stopRecording(); // a new stream starts a new recording
        Thread worker = new Thread(() -> run(gen, request, view), "PlayerCore " + deviceId);
        worker.setDaemon(true);
        worker.start();
    }

    private void run(int gen, String request, ImageView view) {
        Socket s = new Socket();
        String h;
        int p;
        synchronized (lock) {
            if (gen != generation) return;
            socket = s;
            h = host;
            p = port;
        }
        try {
            try {
                s.connect(new InetSocketAddress(h, p), 3000);
                s.setSoTimeout(10000);
                OutputStream out = s.getOutputStream();
                out.write((request + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | IllegalArgumentException e) {
                setState(gen, 3);
                return;
            }
            InputStream in = new BufferedInputStream(s.getInputStream());
            String head = ShtlClient.readLine(in);
            if (head == null) {
                setState(gen, 3);
                return;
            }
            String[] f = ShtlClient.fields(head);
            if (!f[0].equals("OK")) {
                setState(gen, ShtlClient.code(f, 3));
                return;
            }
            setState(gen, 1);
            DataInputStream data = new DataInputStream(in);
            while (true) {
                String line = ShtlClient.readLine(in);
                if (line == null) {
                    setState(gen, -9);
                    return;
                }
                if (line.startsWith("FRAME ")) {
                    int len = Integer.parseInt(line.substring(6).trim());
                    if (len < 0 || len > (8 << 20)) throw new IOException("bad frame length " + len);
                    byte[] jpeg = new byte[len];
                    data.readFully(jpeg);
                    onFrame(gen, jpeg, view);
                } else if (line.startsWith("END")) {
                    String[] e = ShtlClient.fields(line); // "END" = all sent, "END|code" = refused now
                    setState(gen, e.length > 1 ? Integer.parseInt(e[1]) : 2);
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            setState(gen, -9);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            synchronized (lock) {
                if (socket == s) socket = null;
            }
        }
    }

    private void onFrame(int gen, byte[] jpeg, ImageView view) {
        String snapPrefix;
        String path;
        synchronized (lock) {
            if (gen != generation) return;
            lastFrame = jpeg;
            snapPrefix = pendingSnapPrefix;
            pendingSnapPrefix = null;
            path = albumPath;
        }
        if (snapPrefix != null) writeSnapshot(path, snapPrefix, jpeg);
        synchronized (recordLock) {
            if (recording != null) {
                try {
                    recording.write(jpeg);
                } catch (IOException e) {
                    System.err.println("PlayerCore: recording stopped: " + e);
                    stopRecording();
                }
            }
        }
        if (view == null) return; // nothing to show it on
        try {
            Bitmap bmp = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (bmp != null) view.post(() -> view.setImageBitmap(bmp));
        } catch (RuntimeException e) { // a frame that cannot be shown does not end the stream
            System.err.println("PlayerCore: frame not shown: " + e);
        }
    }

    private void setState(int gen, int value) {
        synchronized (lock) {
            if (gen == generation) state = value;
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }

    private void stopRecording() {
        synchronized (recordLock) {
            if (recording == null) return;
            try {
                recording.close();
            } catch (IOException e) {
                System.err.println("PlayerCore: closing recording: " + e);
            }
            recording = null;
        }
    }

    private static void writeSnapshot(String folder, String prefix, byte[] jpeg) {
        File file = new File(folder + (prefix == null ? "" : prefix) + now() + ".jpg");
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            System.err.println("PlayerCore: cannot write " + file + ": " + e);
        }
    }

    private static String folder(String dir) {
        if (dir == null || dir.isEmpty()) return "";
        return dir.endsWith("/") ? dir : dir + "/";
    }

    private static String now() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }
}
