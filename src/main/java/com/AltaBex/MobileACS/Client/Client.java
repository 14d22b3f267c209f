/*
 * Opens an authenticated HTTP connection to a device on a background thread and hands it to a
 * Session. run takes the shared connection lock and sends an unauthenticated GET to draw a digest
 * challenge. It then reconnects and repeats the GET with an Authorization header that DigestScheme
 * builds from the stored credentials and the device MAC. Plain sockets are used for "http" or
 * debug mode, and TLS sockets from getSSLSocket otherwise. Every failure logs a numbered error,
 * clears the processing flag and releases the lock, while a 200 reply passes the open socket and
 * streams to Session with the lock still held.
 */
package com.AltaBex.MobileACS.Client;

import android.content.Context;
import android.util.Log;

import com.AltaBex.MobileACS.Constants;
import com.AltaBex.MobileACS.DeviceMainMenuActivity;
import com.AltaBex.MobileACS.Digest.DigestScheme;
import com.AltaBex.MobileACS.EventDispatcher;
import com.AltaBex.MobileACS.Flags;
import com.AltaBex.MobileACS.Manager.DataManager;
import com.AltaBex.MobileACS.Params.CPE;
import com.AltaBex.MobileACS.Params.HttpPacket;
import com.AltaBex.MobileACS.Params.Request;
import com.AltaBex.MobileACS.Params.UpdateUIMessage;
import com.AltaBex.MobileACS.Utilities.HttpUtilities;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.FormattedHeader;
import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.CharArrayBuffer;

public class Client extends Thread {

    /**
     * Holds whichever connection is current; run reassigns it for the second connection so the
     * catch blocks close the right one.
     */
    Socket socket;
    /**
     * When true, a failure during the authenticated phase also sends DeviceNoResponse to the UI; a
     * failure during the challenge phase sends it regardless.
     */
    private boolean fromMain;
    private Context callerContext;
    private String url;
    private String username;
    private String password;
    private String protocol;
    /**
     * MAC of the selected CPE, used in every error log, in the digest response and by the Session.
     */
    private String mac;
    private Request request;


    /**
     * Reads the caller context from the request, so r must not be null. The MAC is fixed here from
     * the CPE selected at construction time, and a fixed placeholder address is used when none is
     * selected.
     */
    public Client(boolean fromMain, Request r, String protocol, String url, String usr, String pwd) {
        this.fromMain = fromMain;
        this.username = usr;
        this.password = pwd;
        this.protocol = protocol;
        this.url = url;
        this.request = r;
        this.callerContext = r.getCallerContext();
        CPE cpe;
        if( (cpe = DataManager.getCurrentSelectedCPE( callerContext ) ) != null ) {
            mac = cpe.getMAC();
        }else{
            mac = "00-00-00-00-00-00";
        }
    }

    /**
     * Indexes each WWW-Authenticate header by its scheme name, which is the first non-whitespace
     * token of its value, lowercased with Locale.US. For the value "  Digest realm=\"r\",
     * nonce=\"n\"" the key is "digest". If two headers share a scheme, the later one replaces the
     * earlier, and a non-formatted header with a null value throws.
     */
    public static Map<String, Header> getChallenges(HttpHost authhost,
                                                    HttpResponse response) throws Exception {

        Header[] headers = response.getHeaders("WWW-Authenticate");
        CharArrayBuffer buffer;

        Map<String, Header> map = new HashMap<String, Header>(headers.length);
        for (Header header : headers) {
            int pos = 0;
            // A FormattedHeader already holds the raw line in a buffer, so scanning starts at its
            // value position instead of copying the value.
            if (header instanceof FormattedHeader) {
                buffer = ((FormattedHeader) header).getBuffer();
                pos = ((FormattedHeader) header).getValuePos();
            } else {
                String s = header.getValue();
                if (s == null) {
                    throw new Exception("Header value is null");
                }

                buffer = new CharArrayBuffer(s.length());
                buffer.append(s);
            }

            while (pos < buffer.length() && HTTP.isWhitespace(buffer.charAt(pos))) {
                pos++;
            }

            int beginIndex = pos;
            while (pos < buffer.length() && !HTTP.isWhitespace(buffer.charAt(pos))) {
                pos++;
            }

            int endIndex = pos;
            String s = buffer.substring(beginIndex, endIndex);
            map.put(s.toLowerCase(Locale.US), header);
        }

        return map;
    }

    /**
     * Connects a plain socket first so that the 5 s connect timeout applies, then layers TLS over
     * it. getSession forces the handshake, so a bad certificate or a host mismatch surfaces here.
     * Any failure is logged as error "01" and rethrown to run.
     */
    public SSLSocket getSSLSocket(String host, int port) throws Exception {

        try {
            // The platform's trust store checks the device's certificate.
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);

            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), new SecureRandom());

            SSLSocketFactory ssf = context.getSocketFactory();
            Socket socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), 5000);
            // The handshake of the host check below waits no longer than the reads after it.
            socket.setSoTimeout(6000);
            SSLSocket sock = (SSLSocket) ssf.createSocket(socket, host, port, false);
            // The certificate must also name the host that was asked for.
            if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, sock.getSession())) {
                throw new SSLPeerUnverifiedException("Certificate does not name " + host);
            }
            return sock;
        } catch (Exception e) {
            DataManager.addErrorLog(callerContext, "01", "(Connection Failed) url=" + this.url, mac, this.getClass().getName());
            throw e;
        }
    }

    /**
     * Two connections are needed because the first, challenge-only connection is closed as soon as
     * its reply is read.
     */
    public void run() {
        UsernamePasswordCredentials creds;
        URL urlObj;
        HttpGet job;
        HttpPacket authInfo;
        Header header;
        DigestScheme digest;

        try {
            // Taken before any network work. Each failure path below releases it, while the
            // success path leaves it held after starting Session.
            Constants.ConnectionLock.acquire();
            creds = new UsernamePasswordCredentials(username, password);
            urlObj = new URL(url);
            // A URL without a port goes to its protocol's own (443 for https, 80 for http).
            if (urlObj.getPort() == -1) {
                urlObj = new URL(urlObj.getProtocol(), urlObj.getHost(), urlObj.getDefaultPort(), urlObj.getFile());
            }
            // Not written to any socket; it is only passed to DigestScheme.authenticate below.
            job = new HttpGet(url);

            Log.d("Client run", "url = " + url);

            // DebugMode forces a plain socket even for an https URL.
            if (Flags.DebugMode || "http".equals(protocol)) {
                socket = new Socket();
                socket.connect(new InetSocketAddress(urlObj.getHost(), urlObj.getPort()), 5000);
            } else {
                socket = getSSLSocket(urlObj.getHost(), urlObj.getPort());
            }
            socket.setSoTimeout(6000);
            BufferedOutputStream writer = new BufferedOutputStream(socket.getOutputStream());
            // Unauthenticated request to obtain the digest challenge
            writer.write(("GET " + urlObj.getPath() + " HTTP/1.1\r\n" +
                    "Host:" + urlObj.getHost() + ":" + urlObj.getPort() + "\r\n" +
                    "Connection: Keep-Alive\r\n" +
                    "User-Agent: VigorApp\r\n" +
                    "\r\n").getBytes());
            writer.flush();
            BufferedInputStream reader = new BufferedInputStream(socket.getInputStream());
            // This reply must carry the challenge that the next block reads. The socket is closed
            // right after, so the authenticated request opens a new connection.
            authInfo = HttpUtilities.getMessage(reader);
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
            DataManager.addErrorLog(callerContext, "02", "(Connection Failed) url=" + this.url, mac, this.getClass().getName());
            Constants.ProcessingLock = false;
            Constants.ConnectionLock.release();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false), true);
            return;
        }

        try {
            // The challenge value is rewrapped as a header so DigestScheme can process it;
            // authenticate then also takes the MAC.
            header = new BasicHeader("WWW-Authenticate", authInfo.getHeader("www-authenticate"));
            digest = new DigestScheme();
            digest.processChallenge(header);
            Header auth = digest.authenticate(creds, job, null, mac);
            if (Flags.DebugMode || "http".equals(protocol)) {
                socket = new Socket();
                socket.connect(new InetSocketAddress(urlObj.getHost(), urlObj.getPort()), 5000);
            } else {
                socket = getSSLSocket(urlObj.getHost(), urlObj.getPort());
            }
            socket.setSoTimeout(6000);
            BufferedInputStream reader = new BufferedInputStream(socket.getInputStream());
            BufferedOutputStream writer = new BufferedOutputStream(socket.getOutputStream());


            writer.write(("GET " + urlObj.getPath() + " HTTP/1.1\r\n" +
                    "Host:" + urlObj.getHost() + ":" + urlObj.getPort() + "\r\n" +
                    "Connection: Keep-Alive\r\nUser-Agent: VigorApp\r\n" +
                    "Authorization: " + auth.getValue() +
                    "\r\n\r\n").getBytes());

            writer.flush();
            // Records the address actually connected to, which is the resolved host.
            DeviceMainMenuActivity.currentIP = socket.getInetAddress().getHostAddress();

            //check auth done.
            HttpPacket packet = HttpUtilities.getMessage(reader);
            // Any status other than 200, including another 401, is reported as an authentication
            // failure.
            if (packet.getStatus() != 200) {
                socket.close();
                Constants.ProcessingLock = false;
                EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.AuthenticationComplete, false, "Authentication failed"), true);
                Constants.ConnectionLock.release();
                return;
            } else {
                EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.AuthenticationComplete, true), false);
                // The socket, reader and writer are handed over still open, and run does not close
                // them.
                new Session(socket, this.request, reader, writer, callerContext, mac).start();
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            DataManager.addErrorLog(callerContext, "03", "(Malformed url) url=" + this.url, mac, this.getClass().getName());
            Constants.ProcessingLock = false;
            Constants.ConnectionLock.release();
            EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.AuthenticationComplete, false, "Authentication failed"), true);
        } catch (Exception e) {
            DataManager.addErrorLog(callerContext, "04", "(Authentication failed) url=" + this.url, mac, this.getClass().getName());
            Constants.ProcessingLock = false;
            Constants.ConnectionLock.release();
            try {
                if (socket != null) {
                    socket.close();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            if (fromMain) {
                EventDispatcher.sendUpdateUIMessage(new UpdateUIMessage(Constants.UpdateUIAction.DeviceNoResponse, false), true);
            }
            System.out.println("Authentication failed");
            e.printStackTrace();
        }
    }


}
