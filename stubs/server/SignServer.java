/*
 * Stand-in for the sign server (not part of this project), built on com.melvora.signprotocol.
 * java -cp target/classes server.SignServer <port> < script
 * Listens on 127.0.0.1:<port>, prints each message a sign sends ("sign> "), answers Ping with
 * Pong and AppRunning with AckAppRunning, and once a sign is connected sends one message per
 * script line ("server> "). Times are minutes from now; '#' lines are comments.
 *   ping|pong|ackrunning <seq>     auth            accept | deny | redirect <ip> <port>
 *   version    reboot              clearstops      resetparams
 *   sound <url> <md5>              (sound of the next stop or msg line)
 *   stop <id> <route> <title...>   stopschedule <id> <fromMin> <toMin>
 *   pred <id> <min>...             pred2 <id>:<min>,<min>... [<id>:<min>,...]...
 *   msg <id> <channel> <text...>   (counts impressions; channel 2 = clock message)
 *   msgschedule <id> <fromMin> <toMin>   delete <id>   deleteall [channel]
 *   query <channel> <chunk>        count <id>
 *   setparam <param> <value>       getparam <param>
 *   setstring <key> <value...>     getstring [key]   resetstring [key]
 *   mark <seq>                     sync <seq> <timezone>
 *   firmware <file> [crc]          (NewFirmware, 1 KB FirmwareCode chunks, empty end chunk)
 *   shell <id> <command...>        pause <seconds>
 */
package server;

import com.melvora.signprotocol.Codec;
import com.melvora.signprotocol.ProtocolMsgHandler;
import com.melvora.signprotocol.RawProtocolMsg;
import com.melvora.signprotocol.RawProtocolMsgHandler;
import com.melvora.signprotocol.SavedBuffer;
import com.melvora.signprotocol.msg.*;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

public class SignServer
{
    private static volatile OutputStream _out;
    private static String _soundUrl = "";
    private static String _soundMd5 = "";

    public static void main(String[] args) throws Exception
    {
        final ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 1,
                                                     InetAddress.getByName("127.0.0.1"));
        System.out.println("listening on 127.0.0.1:" + server.getLocalPort());
        new Thread() {
            public void run() {
                while (true) {
                    try (Socket s = server.accept()) {
                        System.out.println("sign connected from " + s.getRemoteSocketAddress());
                        _out = s.getOutputStream();
                        receive(s.getInputStream());
                    } catch (Exception e) {
                        System.out.println("connection: " + e);
                    }
                    _out = null;
                    System.out.println("sign disconnected");
                }
            }
        }.start();

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith("#")) {
                continue;
            }
            while (_out == null) {
                Thread.sleep(100);
            }
            try {
                for (ProtocolMsg msg : parse(line)) {
                    send(msg);
                }
            } catch (Exception e) {
                System.out.println("script line '" + line + "': " + e);
            }
        }
    }

    private static synchronized void send(ProtocolMsg msg) throws Exception
    {
        System.out.println("server> " + msg);
        _out.write(msg.encode());
        _out.flush();
    }

    /** Prints what the sign sends and answers Ping and AppRunning. */
    private static void receive(InputStream in) throws Exception
    {
        ProtocolMsgHandler handler = (ProtocolMsgHandler) Proxy.newProxyInstance(
            SignServer.class.getClassLoader(), new Class[] { ProtocolMsgHandler.class },
            (proxy, method, a) -> {
                Object msg = (a == null) ? null : a[0];
                if (method.getName().equals("handleParsedMsg")) {
                    System.out.println("sign> " + msg);
                } else if (method.getName().equals("handleUnknownMsg")) {
                    System.out.println("sign> unreadable " + msg + ": " + a[1]);
                } else if (msg instanceof Ping) {
                    return new Pong(((Ping) msg).getSeqNum());
                } else if (msg instanceof AppRunning) {
                    return new AckAppRunning((byte) ((AppRunning) msg).getSeqNum());
                }
                return null;
            });
        RawProtocolMsgHandler rawHandler = new RawProtocolMsgHandler(handler);
        SavedBuffer saved = new SavedBuffer(Codec.SAVED_BUFFER_TIMEOUT);
        byte[] buf = new byte[1500];
        int n;
        while ((n = in.read(buf)) > 0) {
            for (RawProtocolMsg raw : Codec.decode(buf, n, saved, false, handler)) {
                try {
                    ProtocolMsg reply = rawHandler.handleRawProtocolMsg(raw);
                    if (reply != null) {
                        send(reply);
                    }
                } catch (Exception e) {
                    handler.handleUnknownMsg(raw, e);
                }
            }
        }
    }

    private static long minutes(String min)
    {
        return System.currentTimeMillis() + (long) (Double.parseDouble(min) * 60000);
    }

    private static long[] times(String[] mins)
    {
        long[] t = new long[mins.length];
        for (int i = 0; i < mins.length; i++) {
            t[i] = minutes(mins[i]);
        }
        return t;
    }

    private static List<ProtocolMsg> parse(String line) throws Exception
    {
        String[] w = line.split("\\s+");
        String[] rest = line.split("\\s+", 4);
        List<ProtocolMsg> msgs = new ArrayList<ProtocolMsg>();
        long now = System.currentTimeMillis();
        switch (w[0]) {
            case "ping": msgs.add(new Ping(Byte.parseByte(w[1]))); break;
            case "pong": msgs.add(new Pong(Byte.parseByte(w[1]))); break;
            case "ackrunning": msgs.add(new AckAppRunning(Byte.parseByte(w[1]))); break;
            case "auth": msgs.add(new AuthRequest(AuthRequest.AUTH_SIMPLE)); break;
            case "accept": msgs.add(new AuthConfirm(AuthConfirm.AUTH_ACCEPTED, null, 0)); break;
            case "deny": msgs.add(new AuthConfirm(AuthConfirm.AUTH_DENIED, null, 0)); break;
            case "redirect":
                msgs.add(new AuthConfirm(AuthConfirm.AUTH_REDIRECT,
                    InetAddress.getByName(w[1]).getAddress(), Integer.parseInt(w[2])));
                break;
            case "version": msgs.add(new QueryVersion()); break;
            case "reboot": msgs.add(new Reboot()); break;
            case "clearstops": msgs.add(new ClearStopCfg()); break;
            case "resetparams": msgs.add(new ResetCfgParams()); break;
            case "sound": _soundUrl = w[1]; _soundMd5 = w[2]; break;
            case "stop":
                msgs.add(new StopCfg(Byte.parseByte(w[1]), rest[3], "", "Arriving", w[2], _soundMd5, _soundUrl));
                _soundUrl = _soundMd5 = "";
                break;
            case "stopschedule":
                StopSchedule.StopScheduleFactory sf = new StopSchedule.StopScheduleFactory(Short.parseShort(w[1]));
                sf.addStartStopTime(minutes(w[2]), minutes(w[3]));
                msgs.add(sf.createStopSchedule());
                break;
            case "pred":
                msgs.add(new Prediction(Byte.parseByte(w[1]), Prediction.MAX_DELTAS, now,
                                        times(Arrays.copyOfRange(w, 2, w.length))));
                break;
            case "pred2":
                PredictionV2 p2 = new PredictionV2(now);
                for (int i = 1; i < w.length; i++) {
                    String[] stop = w[i].split(":");
                    p2.addPredictions(Byte.parseByte(stop[0]), PredictionV2.MAX_DELTAS, times(stop[1].split(",")));
                }
                msgs.add(p2);
                break;
            case "msg":
                msgs.add(new ContentMsg(Short.parseShort(w[1]), Byte.parseByte(w[2]), rest[3], null,
                    _soundUrl, _soundMd5, "", null, true, true, (short) 0, ContentMsg.PRIORITY_NORMAL));
                _soundUrl = _soundMd5 = "";
                break;
            case "msgschedule":
                ContentSchedule.ContentScheduleFactory cf =
                    new ContentSchedule.ContentScheduleFactory(Short.parseShort(w[1]));
                cf.addStartStopTime(minutes(w[2]), minutes(w[3]));
                msgs.add(cf.createContentSchedule());
                break;
            case "delete": msgs.add(new ContentDelete(Short.parseShort(w[1]))); break;
            case "deleteall":
                msgs.add(w.length > 1 ? new ContentDeleteAll(Byte.parseByte(w[1])) : new ContentDeleteAll());
                break;
            case "query": msgs.add(new ContentQuery(Byte.parseByte(w[1]), Byte.parseByte(w[2]))); break;
            case "count": msgs.add(new ContentCount(Short.parseShort(w[1]))); break;
            case "setparam": msgs.add(new SetCfgParam((byte) Integer.parseInt(w[1]), Byte.parseByte(w[2]))); break;
            case "getparam": msgs.add(new GetCfgParam((byte) Integer.parseInt(w[1]))); break;
            case "setstring": msgs.add(new SetStringParam(w[1], line.split("\\s+", 3)[2])); break;
            case "getstring": msgs.add(new GetStringParam(w.length > 1 ? w[1] : null)); break;
            case "resetstring": msgs.add(new ResetStringParam(w.length > 1 ? w[1] : null)); break;
            case "mark": msgs.add(new MarkClock(Byte.parseByte(w[1]))); break;
            case "sync": msgs.add(new SyncClock(Byte.parseByte(w[1]), now, TimeZone.getTimeZone(w[2]))); break;
            case "firmware":
                byte[] file = Files.readAllBytes(Paths.get(w[1]));
                int crc = (w.length > 2) ? Integer.parseInt(w[2])
                                         : Codec.partialCheckSum(Codec.CRC_SEED, file, 0, file.length);
                msgs.add(new NewFirmware(crc));
                int seq = 0;
                for (int off = 0; off < file.length; off += 1024) {
                    msgs.add(new FirmwareCode(seq++, 0, Math.min(1024, file.length - off), file, off));
                }
                msgs.add(new FirmwareCode(seq, 0, 0, file, 0));
                break;
            case "shell": msgs.add(new ShellCommand(Byte.parseByte(w[1]), line.split("\\s+", 3)[2])); break;
            case "pause": Thread.sleep((long) (Double.parseDouble(w[1]) * 1000)); break;
            default: throw new IllegalArgumentException("unknown keyword " + w[0]);
        }
        return msgs;
    }
}
