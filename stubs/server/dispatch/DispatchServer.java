/*
 * Stand-in for the dispatch server, which cannot be had; for local runs and tests.
 *
 * Speaks the app's dispatch protocol on 127.0.0.1 (or -Ddispatch.host) ports 5561 to 5567, keeps the
 * jobs it pushed and their status in memory, and takes photo uploads on
 * http://127.0.0.1:5560/upload.php. Operator lines (stdin or operator(String)) push messages.
 *
 * Usage: java stubs/server/dispatch/DispatchServer.java <driverNo> <password>
 */
package dispatch;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DispatchServer {

    public static final String HOST = System.getProperty("dispatch.host", "127.0.0.1");
    public static final int FIRST_PORT = 5561;
    public static final int LAST_PORT = 5567;
    public static final int HTTP_PORT = 5560;
    /** Delay of the `o` push after an allowed log off; the app reads again 10 s after `O`. */
    static final long LOGOFF_DELAY_MS = 5000;

    private static final String[] SUBURBS = {"Richmond", "Carlton", "Fitzroy", "Brunswick", "Footscray"};
    private static final String[] POSTCODES = {"3121", "3053", "3065", "3056", "3011"};
    private static final String[] INSTRUCTIONS = {"Call on arrival", "Leave at reception", "Use rear entrance"};
    private static final String[] VEHICLES = {"Car", "Van", "Truck"};

    private final String driverNo;
    private final String password;
    private final List<ServerSocket> listeners = new ArrayList<>();
    /** Open connections, most recently active last. */
    private final List<Conn> conns = new ArrayList<>();
    private final List<String> received = new ArrayList<>();
    private final List<Path> uploads = new ArrayList<>();
    private final Map<String, Job> jobs = new LinkedHashMap<>();
    private ScheduledExecutorService timer;
    private HttpServer http;
    private int nextId = 1;
    private int handshakes;

    /** A job as pushed, with what the app reported since. */
    static class Job {
        String[] fields;   // fields 2..28 as pushed, null when the app named an unknown job
        String status = "NONE";
        final Map<String, String> values = new LinkedHashMap<>();

        @Override
        public String toString() {
            String type = fields != null && fields.length > 1 ? fields[1] : "?";
            return type + " " + status + (values.isEmpty() ? "" : " " + values);
        }
    }

    /** One app socket; each batch is written at once and ends with ',' like the app's commands. */
    static class Conn {
        final Socket socket;
        final StringBuilder pending = new StringBuilder();

        Conn(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String batch) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(batch.getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                System.out.println("-> " + this + " " + batch.trim());
            } catch (IOException e) {
                System.out.println("-> " + this + " send failed: " + e.getMessage());
            }
        }

        @Override
        public String toString() {
            return ":" + socket.getLocalPort() + "/" + socket.getPort();
        }
    }

    public DispatchServer(String driverNo, String password) {
        this.driverNo = driverNo;
        this.password = password;
    }

    /** Binds the seven dispatch ports and the upload port. */
    public synchronized void start() throws IOException {
        timer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "dispatch-timer"));
        InetAddress host = InetAddress.getByName(HOST);
        try {
            for (int port = FIRST_PORT; port <= LAST_PORT; port++) {
                ServerSocket ss = new ServerSocket();
                ss.setReuseAddress(true);
                ss.bind(new InetSocketAddress(host, port));
                listeners.add(ss);
                daemon(() -> acceptLoop(ss), "dispatch-accept-" + port).start();
            }
            http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
            http.createContext("/upload.php", this::upload);
            http.start();
        } catch (IOException e) {
            stop();
            throw e;
        }
    }

    /** Closes every port and connection. */
    public synchronized void stop() {
        for (ServerSocket ss : listeners) {
            close(ss);
        }
        listeners.clear();
        for (Conn c : conns) {
            close(c.socket);
        }
        conns.clear();
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (timer != null) {
            timer.shutdownNow();
        }
    }

    /** Commands received so far, each `<no>;<cmd>;<fields...>` as the app framed it. */
    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    /** Waits for the first received command whose cmd field is cmd; null on timeout. */
    public synchronized String await(String cmd, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            for (String body : received) {
                String[] f = body.split(";", 3);
                if (f.length > 1 && f[1].equals(cmd)) {
                    return body;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            wait(left);
        }
    }

    /** Number of handshakes `:,` received so far. */
    public synchronized int handshakes() {
        return handshakes;
    }

    /** Paths of the uploaded files, in order. */
    public synchronized List<Path> uploads() {
        return new ArrayList<>(uploads);
    }

    /** Status of a job (NONE, ACCEPTED, ...), or null when unknown. */
    public synchronized String status(String jobNo) {
        Job job = jobs.get(jobNo);
        return job == null ? null : job.status;
    }

    private void acceptLoop(ServerSocket ss) {
        while (!ss.isClosed()) {
            try {
                Socket accepted = ss.accept();
                if (ss.isClosed()) {
                    // accepted while stop() was closing the port: a stopped server serves no one
                    accepted.close();
                    break;
                }
                Conn c = new Conn(accepted);
                synchronized (this) {
                    conns.add(c);
                }
                System.out.println("+  " + c + " connected");
                daemon(() -> serve(c), "dispatch-conn" + c).start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Reads commands by their length prefix until the app closes the socket. */
    private void serve(Conn c) {
        try (PushbackInputStream in = new PushbackInputStream(new BufferedInputStream(c.socket.getInputStream()))) {
            while (true) {
                String body = readCommand(in, c);
                if (body == null) {
                    break;
                }
                if (!body.isEmpty()) {
                    handle(c, body);
                }
                if (in.available() == 0 && c.pending.length() > 0) {
                    c.send(c.pending + ",");
                    c.pending.setLength(0);
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("   " + c + " " + e);
        }
        synchronized (this) {
            conns.remove(c);
        }
        close(c.socket);
        System.out.println("-  " + c + " closed");
    }

    /**
     * Reads `<len>:` and then len characters and the ','; returns the body, "" for the handshake
     * `:,` or a line already answered, null at the end. Bytes are read as ISO-8859-1.
     */
    private String readCommand(PushbackInputStream in, Conn c) throws IOException {
        StringBuilder len = new StringBuilder();
        int b;
        while ((b = in.read()) != ':') {
            if (b < 0) {
                return null;
            }
            if (Character.isDigit(b)) {
                len.append((char) b);
            } else {
                len.setLength(0);   // stray ',', newline or noise between commands
            }
        }
        if (len.length() == 0) {
            expectComma(in);
            System.out.println("<- " + c + " :, (handshake)");
            synchronized (this) {
                handshakes++;
            }
            touch(c);
            return "";
        }
        int n = Integer.parseInt(len.toString());
        StringBuilder body = new StringBuilder();
        boolean inNo = true;
        while (body.length() < n) {
            if ((b = in.read()) < 0) {
                return null;
            }
            if (inNo && !Character.isDigit(b)) {
                if (b != ';') {
                    // not `<no>;`: the socket check screen's line (U+037E separators, inexact length)
                    in.unread(b);
                    answerLine(in, c, body.toString());
                    return "";
                }
                inNo = false;
            }
            body.append((char) b);
        }
        expectComma(in);
        return body.toString();
    }

    private void expectComma(PushbackInputStream in) throws IOException {
        int b = in.read();
        if (b != ',' && b >= 0) {
            System.out.println("   (no ',' after command)");
            in.unread(b);
        }
    }

    /** MainActivity's `29:0;l;...` line, UTF-8 up to '\n': one line back, an ack of its number. */
    private void answerLine(PushbackInputStream in, Conn c, String no) throws IOException {
        ByteArrayOutputStream rest = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) >= 0 && b != '\n') {
            rest.write(b);
        }
        String line = no + new String(rest.toByteArray(), StandardCharsets.UTF_8).trim();
        if (line.endsWith(",")) {
            line = line.substring(0, line.length() - 1);
        }
        record(c, line);
        c.send(msg("a", no) + ",\n");
    }

    private synchronized void touch(Conn c) {
        if (conns.remove(c)) {
            conns.add(c);
        }
    }

    private synchronized void record(Conn c, String body) {
        touch(c);
        received.add(body);
        notifyAll();
        System.out.println("<- " + c + " " + body);
    }

    /** Updates the state for one app command and queues its answer on the connection. */
    private synchronized void handle(Conn c, String body) {
        record(c, body);
        String[] f = body.split(";", -1);
        String cmd = f.length > 1 ? f[1] : "";
        if (cmd.equals("a")) {
            System.out.println("   app acked message " + (f.length > 2 ? f[2] : "?"));
            return;
        }
        String reply;
        if (cmd.equals("l")) {
            // not acked: the app takes the whole raw reply as the login answer
            boolean ok = login(body);
            reply = msg("l", ok ? "ok" : "fail");
            System.out.println("   login " + (ok ? "accepted" : "refused"));
        } else {
            reply = msg("a", f[0]);
        }
        switch (cmd) {
            case "C":
                System.out.println("   confirm " + (f.length > 3 && f[2].equals(driverNo) && f[3].equals(password)
                        ? "for driver " + driverNo : "with other credentials"));
                break;
            case "A":
            case "P":
            case "R":
                if (f.length > 3) {
                    setStatus(f[3], cmd.equals("A") ? "ACCEPTED" : cmd.equals("P") ? "PICKEDUP" : "REDELIVERY");
                }
                break;
            case "D":
                f = body.split(";", 6);
                if (f.length > 5 && !(f[4].matches("-?[0-9.]*") && f[5].matches("-?[0-9.]*"))) {
                    job(f[3]).values.put("name", f[4]);
                    job(f[3]).values.put("sign", f[5].length() + " chars");
                    setStatus(f[3], "COMPLETED");
                } else if (f.length > 3) {
                    setStatus(f[3], "DELIVERED");
                }
                break;
            case "55": case "11": case "22": case "00": case "33": case "66":
                edit(body);
                break;
            case "RATING":
                if (f.length > 4) {
                    job(f[2]).values.put("rating", f[3] + (f[4].isEmpty() ? "" : " " + f[4]));
                    System.out.println("   job " + f[2] + " rated " + f[3]);
                }
                break;
            case "@":
                if (f.length > 3) {
                    reply += "," + msg("@", f[2] + ";" + f[3]);
                }
                break;
            case "q":
                if (f.length > 3) {
                    reply += "," + msg("q", clean("Query " + f[3] + " for job " + f[2] + " received"));
                }
                break;
            case "M":
                reply += "," + msg("M", clean("Message received: " + (f.length > 3 ? body.split(";", 4)[3] : "")));
                break;
            case "RESET":
                jobs.clear();
                System.out.println("   jobs cleared");
                break;
            case "O":
                logOff(c);
                break;
            default:
                break;   // g, INCIDENT and anything else: acked only
        }
        c.pending.append(c.pending.length() > 0 ? "," : "").append(reply);
    }

    /** `<no>;l;a<ver>;<driverNo>;<password>;AND<token>`; the password may hold ';'. */
    private boolean login(String body) {
        String[] f = body.split(";", 5);
        if (f.length < 5) {
            return false;
        }
        int and = f[4].lastIndexOf(";AND");
        String pass = and < 0 ? f[4] : f[4].substring(0, and);
        return f[3].equals(driverNo) && pass.equals(password);
    }

    /** `<no>;<cmd>;<time>;<jobNo>;<value>;<printedName>;<signLen>;<sign>`. */
    private void edit(String body) {
        String[] f = body.split(";", 8);
        if (f.length < 8) {
            System.out.println("   malformed edit command");
            return;
        }
        String what = Map.of("55", "quantity", "11", "weight", "22", "waiting", "00", "loading",
                "33", "vehicleUpgrade", "66", "ATL").get(f[1]);
        job(f[3]).values.put(what, f[4]);
        String sign = f[7].length() + " chars" + (f[6].equals(String.valueOf(f[7].length())) ? "" : ", length field " + f[6]);
        System.out.println("   job " + f[3] + " " + what + " = " + f[4] + " (signed by " + f[5] + ", " + sign + ")");
    }

    /** After `O`: ack now; when no job is in progress push `o` a little later on that connection. */
    private void logOff(Conn c) {
        for (Map.Entry<String, Job> e : jobs.entrySet()) {
            String s = e.getValue().status;
            if (s.equals("ACCEPTED") || s.equals("PICKEDUP")) {
                System.out.println("   log off refused: job " + e.getKey() + " is " + s);
                return;
            }
        }
        System.out.println("   log off allowed, `o` in " + LOGOFF_DELAY_MS + " ms");
        timer.schedule(() -> c.send(msg("o", null) + ","), LOGOFF_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private Job job(String jobNo) {
        return jobs.computeIfAbsent(jobNo, k -> new Job());
    }

    private void setStatus(String jobNo, String status) {
        Job job = job(jobNo);
        System.out.println("   job " + jobNo + ": " + job.status + " -> " + status + (job.fields == null ? " (not pushed here)" : ""));
        job.status = status;
    }

    /** One message `<len>:<id>;<type>[;<payload>]` with the next server id. */
    private synchronized String msg(String type, String payload) {
        String s = (nextId++) + ";" + type + (payload == null ? "" : ";" + payload);
        return s.length() + ":" + s;
    }

    /** Does what typing the console line does; returns the pushed batch, or null. */
    public synchronized String operator(String line) {
        line = line.trim();
        String[] w = line.split("\\s+");
        String rest = w.length > 1 ? line.substring(w[0].length()).trim() : "";
        String pushed = null;
        if (line.startsWith("j;")) {
            String[] fields = line.substring(2).split(";", -1);
            if (fields.length != 27) {
                System.out.println("   note: " + fields.length + " fields, the app reads 27 (2..28)");
            }
            pushed = pushJob(fields);
        } else if (w[0].equals("j") && w.length >= 3 && w[2].matches("[SVRP]")) {
            List<String> flags = Arrays.asList(w).subList(3, w.length);
            pushed = pushJob(generate(w[1], w[2], flags.contains("ATL"), flags.contains("PHARM")));
        } else if (w[0].equals("@") && w.length == 3 && w[2].matches("[PD]")) {
            pushed = push(msg("@", w[1] + ";" + w[2]));
        } else if (w[0].equals("m") && !rest.isEmpty()) {
            pushed = push(msg("m", clean(rest)));
        } else if (w[0].equals("c") && w.length == 2) {
            if (jobs.containsKey(w[1])) {
                setStatus(w[1], "CANCELLED");
            }
            pushed = push(msg("c", w[1]));
        } else if (line.equals("o")) {
            pushed = push(msg("o", null));
        } else if (w[0].equals("@S") && !rest.isEmpty()) {
            pushed = push(msg("@S", clean(rest)));
        } else if (line.equals("jobs")) {
            jobs.forEach((no, job) -> System.out.println("   " + no + " " + job));
            System.out.println("   " + jobs.size() + " job(s)");
        } else if (!line.isEmpty()) {
            if (!line.equals("help")) {
                System.out.println("   unknown: " + line);
            }
            System.out.println("   j <jobNo> <S|V|R|P> [ATL] [PHARM]   new job, generated fields\n"
                    + "   j;<field2>;...;<field28>             new job, fields verbatim\n"
                    + "   @ <jobNo> <P|D>   current job        m <text>     mail\n"
                    + "   c <jobNo>         cancel             o            logout\n"
                    + "   @S <suburb>       current suburb     jobs, help");
        }
        return pushed;
    }

    private String pushJob(String[] fields) {
        Job job = new Job();
        job.fields = fields;
        jobs.put(fields[0], job);
        return push(msg("j", String.join(";", fields)));
    }

    /** Fields 2..28 of a `j` message, made up from the job number. */
    static String[] generate(String jobNo, String type, boolean atl, boolean pharm) {
        String digits = jobNo.replaceAll("\\D", "");
        int n = digits.isEmpty() ? Math.abs(jobNo.hashCode() % 100000)
                : Integer.parseInt(digits.substring(Math.max(0, digits.length() - 6)));
        int from = n % SUBURBS.length;
        int to = (n + 2) % SUBURBS.length;
        return new String[] {
            jobNo, type, String.format("%02d%02d", 7 + n % 12, n * 5 % 60),
            String.valueOf(1 + n % 4), String.valueOf(1 + n % 25), INSTRUCTIONS[n % 3], VEHICLES[n % 3],
            "Acme Freight", (1 + n % 200) + " Test St", "Sender " + n, POSTCODES[from], SUBURBS[from],
            "Pat Sender 0400 " + String.format("%03d", n % 1000) + " 111",
            (2 + n % 97) + " Sample Rd", "Receiver " + n, POSTCODES[to], SUBURBS[to],
            "Kim Receiver 0411 " + String.format("%03d", n % 1000) + " 222",
            "PAB" + n, String.format("BC%08d", n), "REF-" + n, String.valueOf(1 + n % 9),
            String.valueOf(n % 12), "", atl ? "Leave at front door" : "", pharm ? "J. Chen" : "", "1"
        };
    }

    /** Sends to the most recently active open connection. */
    private String push(String message) {
        if (conns.isEmpty()) {
            System.out.println("   no app connected, not sent: " + message);
            return null;
        }
        conns.get(conns.size() - 1).send(message + ",");
        return message;
    }

    private static String clean(String text) {
        return text.replace(',', ' ').replace(';', ' ');
    }

    private void upload(HttpExchange ex) throws IOException {
        byte[] in = ex.getRequestBody().readAllBytes();
        int code = 405;
        String answer = "POST only";
        if (ex.getRequestMethod().equals("POST")) {
            Path dir = Paths.get(System.getProperty("java.io.tmpdir"), "dispatch-uploads");
            Files.createDirectories(dir);
            Path file = Files.createTempFile(dir, "upload-", ".bin");
            Files.write(file, in);
            synchronized (this) {
                uploads.add(file);
            }
            code = 200;
            answer = "ok " + in.length + " bytes";
            System.out.println("<- upload " + in.length + " bytes (" + ex.getRequestHeaders().getFirst("Content-Type")
                    + ") saved to " + file);
        }
        byte[] out = answer.getBytes(StandardCharsets.ISO_8859_1);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private static void close(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception e) {
            // already closed
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/server/dispatch/DispatchServer.java <driverNo> <password>");
            System.exit(2);
        }
        DispatchServer server = new DispatchServer(args[0], args[1]);
        server.start();
        System.out.println("dispatch stand-in for driver " + args[0] + " on " + HOST + ":" + FIRST_PORT + "-" + LAST_PORT
                + ", uploads on http://" + HOST + ":" + HTTP_PORT + "/upload.php; type help");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = console.readLine()) != null; ) {
            server.operator(line);
        }
        Thread.currentThread().join();   // stdin closed: keep serving
    }
}
