// A stand-in for a home router, for tests and tries on this machine: it speaks what the app's
// Client/Session/Soap/AutoDiscovery code speaks, on loopback only. HTTP on 8069 and HTTPS on a given
// port (self-signed certificate for 127.0.0.1 made at start) answer a digest login (user "admin", password = the
// AdminmodePassword parameter); then, on the same socket, the router posts an Inform and answers
// the app's GetParameterValues, SetParameterValues, Reboot, Upload and Download until the app's 204.
// UDP 56415 answers the discovery probe, for this router and for the neighbours a test adds. The
// parameters live in memory, seeded from name=value lines.
// Alone: java stubs/router/Router.java stubs/router.txt 8443
// In tests: Router r = Router.start(Path.of("stubs/router.txt"), 8443); r.set(name, value); r.stop();
package router;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import javax.net.ssl.*;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class Router {
    public static final String USER = "admin", ROOT = "InternetGatewayDevice.";
    public static final String PASSWORD = ROOT + "X_00507F_System.AdminmodePassword.Password";
    public static final int HTTP_PORT = 8069, DISCOVERY_PORT = 56415;
    static final InetAddress LOOP = InetAddress.getLoopbackAddress();
    static SSLContext tls;

    final Map<String, String> store = new LinkedHashMap<>();
    final List<Closeable> open = Collections.synchronizedList(new ArrayList<>());
    final List<Thread> servers = new ArrayList<>();
    final List<Router> neighbours = new ArrayList<>();
    final String nonce = Long.toHexString(new Random().nextLong());
    final int httpsPort;
    int ids, drops;
    /** How it writes its messages, as devices differ: the prefix of its envelope's elements, what stands
     *  between the elements of a ParameterValueStruct, and the Status of its SetParameterValues, Upload and
     *  Download responses (null: its own, 0 to SetParameterValues and 1 to Upload and Download). */
    public volatile String prefix = "soap", breaks = "\n", status;

    Router(String data, int httpsPort) {
        this.httpsPort = httpsPort;
        load(data);
        set(ROOT + "X_00507F_System.Management.ManagementPort.HTTPSPort", "" + httpsPort);
    }

    public static Router start(Path dataFile, int httpsPort) throws Exception {
        return start(Files.readString(dataFile), httpsPort);
    }

    /** Starts on 127.0.0.1: HTTP 8069, HTTPS httpsPort, UDP 56415; data holds name=value lines. */
    public static Router start(String data, int httpsPort) throws Exception {
        Router r = new Router(data, httpsPort);
        ServerSocket http = new ServerSocket(), https = context().getServerSocketFactory().createServerSocket();
        DatagramSocket udp = new DatagramSocket(null);
        for (ServerSocket s : List.of(http, https)) s.setReuseAddress(true);
        udp.setReuseAddress(true);
        r.open.addAll(List.of(http, https, udp));
        try {
            http.bind(new InetSocketAddress(LOOP, HTTP_PORT));
            https.bind(new InetSocketAddress(LOOP, httpsPort));
            udp.bind(new InetSocketAddress(LOOP, DISCOVERY_PORT));
        } catch (IOException e) {
            r.stop();
            throw e;
        }
        r.servers.addAll(List.of(r.daemon(() -> r.accept(http)), r.daemon(() -> r.accept(https)), r.daemon(() -> r.discovery(udp))));
        return r;
    }

    public synchronized String get(String name) { return store.get(name); }

    /** Stores a value; writing at index N of a list whose NumberOfEntries is N appends (count N+1). */
    public synchronized void set(String name, String value) {
        Matcher m = Pattern.compile("\\.(\\d+)\\.").matcher(name);
        while (m.find()) {
            String list = name.substring(0, m.start()), n = m.group(1), count = list + "NumberOfEntries";
            if (n.equals(store.get(count)) && store.keySet().stream().noneMatch(k -> k.startsWith(list + "." + n + ".")))
                store.put(count, "" + (Integer.parseInt(n) + 1));
        }
        store.put(name, value);
    }

    /** The next n SetParameterValues are not made: the router drops the connection instead, as one that loses it. */
    public synchronized void drop(int n) { drops = n; }

    /** Closes every socket and waits until the ports are free again. */
    public void stop() {
        synchronized (open) { for (Closeable c : open) try { c.close(); } catch (IOException e) { } }
        for (Thread t : servers) try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    /** Takes name=value lines as they are (names with or without the root), as a seed or a restore. */
    synchronized void load(String data) {
        for (String l : data.split("\r?\n")) {
            int eq = l.indexOf('=');
            if (eq > 0 && !l.startsWith("#"))
                store.put((l.startsWith(ROOT) ? "" : ROOT) + l.substring(0, eq).trim(), l.substring(eq + 1));
        }
    }

    /** The configuration file of Upload and Download: name=value lines, names without the root. */
    synchronized byte[] config() {
        StringBuilder b = new StringBuilder();
        store.forEach((k, v) -> b.append(k.startsWith(ROOT) ? k.substring(ROOT.length()) : k).append('=').append(v).append('\n'));
        return b.toString().getBytes(StandardCharsets.UTF_8);
    }

    static synchronized SSLContext context() throws Exception {
        if (tls != null) return tls;
        Path dir = Files.createTempDirectory("router"), ks = dir.resolve("k.p12");
        char[] pw = "changeit".toCharArray();
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "router", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "san=ip:127.0.0.1", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", ks.toString(), "-storepass", "changeit", "-keypass", "changeit")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (p.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(ks)) { keys.load(in, pw); }
        Files.delete(ks);
        Files.delete(dir);
        // The certificate alone, as a trust store for the JVM of tests (the pom names it router.trustStore and
        // javax.net.ssl.trustStore): the app trusts the stand-in as a phone trusts a certificate installed on it.
        if (System.getProperty("router.trustStore") != null) {
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, pw);
            trust.setCertificateEntry("router", keys.getCertificate("router"));
            try (OutputStream out = Files.newOutputStream(Path.of(System.getProperty("router.trustStore")))) { trust.store(out, pw); }
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, pw);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        return tls;
    }

    interface Job { void run() throws Exception; }

    Thread daemon(Job job) {
        Thread t = new Thread(() -> { try { job.run(); } catch (Exception e) { } });
        t.setDaemon(true);
        t.start();
        return t;
    }

    void accept(ServerSocket server) throws IOException {
        while (true) {
            Socket s = server.accept();
            open.add(s);
            daemon(() -> { try (s) { connection(s); } finally { open.remove(s); } });
        }
    }

    // ---- HTTP: the app asks, the router answers; after a good login the roles turn on the socket.

    record Msg(String first, Map<String, String> head, byte[] body) {
        String text() { return new String(body, StandardCharsets.UTF_8); }
    }

    static Msg read(InputStream in) throws IOException {
        String first = line(in), l;
        if (first == null) return null;
        Map<String, String> head = new HashMap<>();
        while ((l = line(in)) != null && !l.isEmpty()) {
            int c = l.indexOf(':');
            if (c > 0) head.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
        }
        return new Msg(first, head, in.readNBytes(Integer.parseInt(head.getOrDefault("content-length", "0"))));
    }

    static String line(InputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c; (c = in.read()) != '\n'; ) {
            if (c < 0) return b.length() == 0 ? null : b.toString();
            if (c != '\r') b.append((char) c);
        }
        return b.toString();
    }

    static void write(OutputStream out, String first, String head, byte[] body) throws IOException {
        out.write((first + "\r\n" + head + "Content-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    void connection(Socket s) throws Exception {
        s.setSoTimeout(20000);
        InputStream in = new BufferedInputStream(s.getInputStream());
        OutputStream out = new BufferedOutputStream(s.getOutputStream());
        for (Msg m; (m = read(in)) != null; ) {
            if (m.first.startsWith("GET ") && authorized(m.head.get("authorization"))) {
                write(out, "HTTP/1.1 200 OK", "", new byte[0]);
                session(in, out);
                return;
            }
            write(out, "HTTP/1.1 401 Unauthorized",
                    "WWW-Authenticate: Digest realm=\"router\", nonce=\"" + nonce + "\", qop=\"auth\"\r\n", new byte[0]);
        }
    }

    boolean authorized(String auth) throws Exception {
        if (auth == null || !auth.startsWith("Digest ")) return false;
        Map<String, String> f = new HashMap<>();
        Matcher m = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))").matcher(auth);
        while (m.find()) f.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        String ha1 = md5(USER + ":" + f.get("realm") + ":" + get(PASSWORD)), ha2 = md5("GET:" + f.get("uri"));
        String want = md5(ha1 + ":" + nonce + ":" + (f.containsKey("qop")
                ? f.get("nc") + ":" + f.get("cnonce") + ":" + f.get("qop") + ":" : "") + ha2);
        return USER.equals(f.get("username")) && nonce.equals(f.get("nonce")) && want.equals(f.get("response"));
    }

    static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    // ---- CWMP session: the router posts, the app answers; it ends with the app's 204.

    void session(InputStream in, OutputStream out) throws Exception {
        Msg m = post(in, out, soap(null, "<cwmp:Inform><DeviceId><Manufacturer>Example</Manufacturer><OUI>00507F</OUI>"
                + "<ProductClass>" + esc(get(ROOT + "DeviceInfo.ModelName")) + "</ProductClass></DeviceId><Event><EventStruct>"
                + "<EventCode>6 CONNECTION REQUEST</EventCode><CommandKey></CommandKey></EventStruct></Event>"
                + "<MaxEnvelopes>1</MaxEnvelopes><RetryCount>0</RetryCount></cwmp:Inform>"));
        m = post(in, out, "");
        while (m != null && m.first.contains(" 200") && m.body.length > 0) {
            Document d = parse(m.body);
            Element rpc = null;
            for (Node n = d.getElementsByTagNameNS("*", "Body").item(0).getFirstChild(); rpc == null && n != null; n = n.getNextSibling())
                if (n instanceof Element e) rpc = e;
            String id = texts(d, "ID").get(0).trim(), name = rpc.getLocalName(), reply = "";
            if (name.equals("GetParameterValues")) {
                StringBuilder b = new StringBuilder();
                int n = 0;
                for (String q : texts(d, "string")) {
                    Map<String, String> hits = new LinkedHashMap<>();
                    synchronized (this) {
                        store.forEach((k, v) -> { if (k.equals(q) || q.endsWith(".") && k.startsWith(q)) hits.put(k, v); });
                    }
                    n += hits.size();
                    hits.forEach((k, v) -> b.append("<ParameterValueStruct>" + breaks + "<Name>").append(esc(k)).append("</Name>" + breaks + "<Value xsi:type=\"xsd:string\">")
                            .append(esc(v)).append("</Value>" + breaks + "</ParameterValueStruct>"));
                }
                reply = "<cwmp:GetParameterValuesResponse><ParameterList soap-enc:arrayType=\"cwmp:ParameterValueStruct[" + n
                        + "]\">" + b + "</ParameterList></cwmp:GetParameterValuesResponse>";
            } else if (name.equals("SetParameterValues")) {
                synchronized (this) { if (drops > 0) { drops--; return; } }
                NodeList l = d.getElementsByTagNameNS("*", "ParameterValueStruct");
                for (int i = 0; i < l.getLength(); i++) {
                    Element e = (Element) l.item(i);
                    set(e.getElementsByTagNameNS("*", "Name").item(0).getTextContent().trim(),
                            e.getElementsByTagNameNS("*", "Value").item(0).getTextContent());
                }
                reply = "<cwmp:SetParameterValuesResponse><Status>" + (status != null ? status : "0") + "</Status></cwmp:SetParameterValuesResponse>";
            } else if (name.equals("Reboot")) {
                set(ROOT + "DeviceInfo.UpTime", "0"); // it starts again: its uptime counts from 0
                reply = "<cwmp:RebootResponse/>";
            } else if (name.equals("Upload") || name.equals("Download")) {
                // its arguments in no namespace, as the RPC's schema has them (a device finds no URL in another)
                String path = d.getElementsByTagNameNS(null, "URL").item(0).getTextContent().trim().replaceFirst("^\\w+://[^/]*", ""), fault = "0";
                if (path.isEmpty()) path = "/";
                if (name.equals("Upload")) {
                    write(out, "PUT " + path + " HTTP/1.1", "Content-Type: application/octet-stream\r\n", config());
                } else {
                    write(out, "GET " + path + " HTTP/1.1", "", new byte[0]);
                    Msg file = read(in);
                    if (file != null && file.first.contains(" 200") && file.body.length > 0) load(file.text());
                    else fault = "9010";
                }
                post(in, out, soap(null, "<cwmp:TransferComplete><CommandKey>" + esc(texts(d, "CommandKey").get(0))
                        + "</CommandKey><FaultStruct><FaultCode>" + fault + "</FaultCode><FaultString></FaultString>"
                        + "</FaultStruct></cwmp:TransferComplete>"));
                reply = "<cwmp:" + name + "Response><Status>" + (status != null ? status : "1") + "</Status></cwmp:" + name + "Response>";
            }
            m = post(in, out, reply.isEmpty() ? "" : soap(id, reply));
        }
    }

    Msg post(InputStream in, OutputStream out, String xml) throws IOException {
        write(out, "POST /cwm/CRN.html HTTP/1.1", xml.isEmpty() ? "" : "Content-Type: text/xml; charset=utf-8\r\n",
                xml.getBytes(StandardCharsets.UTF_8));
        return read(in);
    }

    synchronized String soap(String id, String body) {
        String p = prefix;
        return "<" + p + ":Envelope xmlns:" + p + "=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:soap-enc=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:cwmp=\"urn:dslforum-org:cwmp-1-0\"><" + p + ":Header><cwmp:ID " + p + ":mustUnderstand=\"1\">"
                + (id != null ? esc(id) : "router" + ++ids) + "</cwmp:ID></" + p + ":Header><" + p + ":Body>" + body + "</" + p + ":Body></" + p + ":Envelope>";
    }

    static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    static List<String> texts(Document d, String local) {
        List<String> r = new ArrayList<>();
        NodeList l = d.getElementsByTagNameNS("*", local);
        for (int i = 0; i < l.getLength(); i++) r.add(l.item(i).getTextContent());
        return r;
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- Discovery: bytes 12-17 of the reply are the LAN MAC, then " Key=value" text.

    void discovery(DatagramSocket udp) throws IOException {
        byte[] buf = new byte[64];
        while (true) {
            DatagramPacket p = new DatagramPacket(buf, buf.length);
            udp.receive(p);
            if (p.getLength() != 15) continue; // the app's probe
            List<Router> routers = new ArrayList<>(List.of(this));
            synchronized (this) { routers.addAll(neighbours); }
            for (Router r : routers) {
                byte[] reply = r.discoveryReply(buf);
                if (reply != null) udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
            }
        }
    }

    /** The reply to a probe: its first 12 bytes, the LAN MAC, the text; null for a value that is no MAC or IP
     *  address (no answer, as from a confused router). */
    byte[] discoveryReply(byte[] probe) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(probe, 0, 12);
        try {
            for (String x : get(ROOT + "LANDevice.1.LANEthernetInterfaceConfig.1.MACAddress").split("[:-]"))
                b.write(Integer.parseInt(x, 16));
            b.writeBytes(discoveryText().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return null;
        }
        return b.toByteArray();
    }

    /** Another router on the same segment, with data of its own (name=value lines) and its HTTPS port: it
     *  answers the discovery probe after this one (from this one's address, as the stand-ins share 127.0.0.1)
     *  and serves nothing else. Change its parameters with set. */
    public synchronized Router neighbour(String data, int httpsPort) {
        Router n = new Router(data, httpsPort);
        neighbours.add(n);
        return n;
    }

    synchronized String discoveryText() {
        List<String> ddns = new ArrayList<>(), wan = new ArrayList<>();
        String a = ROOT + "X_00507F_Applications.DynamicDNS.Accounts.", w = ROOT + "WANDevice.";
        for (int i = 1; store.containsKey(a + i + ".Enable"); i++)
            if ("1".equals(store.get(a + i + ".Enable"))) ddns.add(store.get(a + i + ".HostName") + "." + store.get(a + i + ".DomainName"));
        for (int i = 1; i <= Integer.parseInt(store.getOrDefault(ROOT + "WANDeviceNumberOfEntries", "0")); i++) {
            String c = "1".equals(store.get(w + i + ".WANConnectionDevice.1.WANPPPConnection.1.Enable")) ? "PPP" : "IP";
            long ip = 0;
            for (String x : store.getOrDefault(w + i + ".WANConnectionDevice.1.WAN" + c + "Connection.1.ExternalIPAddress", "0.0.0.0").split("\\."))
                ip = ip << 8 | Long.parseLong(x);
            wan.add("" + ip);
        }
        return " ModelName=" + store.get(ROOT + "DeviceInfo.ModelName") + " HTTPS=" + httpsPort + " DDNS=" + ddns.size()
                + (ddns.isEmpty() ? "" : " " + String.join(" ", ddns)) + " WAN=" + wan.size() + (wan.isEmpty() ? "" : " " + String.join(" ", wan));
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            System.err.println("usage: java stubs/router/Router.java <data file> <https port>");
            System.exit(2);
        }
        Router r = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("router stand-in on 127.0.0.1: HTTP " + HTTP_PORT + ", HTTPS " + args[1] + ", discovery UDP "
                + DISCOVERY_PORT + "; data " + args[0] + "; login " + USER + " / " + r.get(PASSWORD));
        Thread.currentThread().join();
    }
}
