package com.tellelor.standin;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;
import okio.Buffer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

/**
 * Stand-in game server, not the product's server: a plain in-memory server that lets the client run
 * here. It serves HTTPS and WSS for www.play-server.example on 127.0.0.1:443 with a certificate it
 * makes itself, the HTTP pages that start-up and the lobby read, and the WebSocket commands of
 * {@link Commands}. The assets folder (CommandCode.txt, locales/) is the repository's assets/, or the
 * system property standin.assets.
 */
public class StandInServer implements Closeable {
    private static final String HOST = "www.play-server.example";
    public static final String TRUST_STORE_PASSWORD = "stand-in";

    final Model model = new Model();
    final Map<Integer, String> commandCodes;
    final List<InMessage> received = new CopyOnWriteArrayList<>();
    private final List<String> crashReports = new CopyOnWriteArrayList<>();
    /** The open WebSockets, and the Peers. */
    final List<Session> sessions = new CopyOnWriteArrayList<>();
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private final File assets = new File(System.getProperty("standin.assets", new File(repoDir(), "assets").getPath()));
    private final MockWebServer web = new MockWebServer();
    private final byte[] image;
    /** Runs the server's timed work (match countdowns, delayed pushes). */
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stand-in timer");
        t.setDaemon(true);
        return t;
    });

    private StandInServer() throws IOException {
        commandCodes = readCommandCodes(new File(assets, "CommandCode.txt"));
        image = placeholderImage();
    }

    /**
     * Starts the server on 127.0.0.1:443 (root only; the system property standin.address names
     * another loopback address, for runs side by side with jdk.net.hosts.file) and points this JVM
     * at its trust store.
     */
    public static StandInServer start() throws Exception {
        useTrustStore();
        StandInServer server = new StandInServer();
        server.web.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), false);
        server.web.setProtocols(List.of(Protocol.HTTP_1_1));
        server.web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return server.serve(request);
            }
        });
        server.web.start(InetAddress.getByName(System.getProperty("standin.address", "127.0.0.1")), 443);
        return server;
    }

    @Override
    public void close() throws IOException {
        web.shutdown();
    }

    /**
     * Makes the trust store that holds the server's certificate (if not made yet) and sets the
     * javax.net.ssl.trustStore properties to it. Call it before anything in this JVM uses TLS.
     */
    public static void useTrustStore() throws Exception {
        certificate();
        System.setProperty("javax.net.ssl.trustStore", trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", TRUST_STORE_PASSWORD);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    /**
     * stubs/server/target/stand-in-truststore.p12 of the repository.
     */
    public static File trustStore() {
        return new File(repoDir(), "stubs/server/target/stand-in-truststore.p12");
    }

    /**
     * The commands received with this code, oldest first, each with the fields the server read.
     */
    public List<InMessage> received(String code) {
        return received.stream().filter(m -> m.code().equals(code)).collect(Collectors.toList());
    }

    /**
     * The texts the client sent to /crash_report.jsp.
     */
    public List<String> crashReports() {
        return crashReports;
    }

    /**
     * The path and query of each HTTP request received, oldest first.
     */
    public List<String> requested() {
        return requested;
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }));
        server.printPlayers();
        System.out.println("Client JVM options: -Djavax.net.ssl.trustStore=" + trustStore().getPath()
                + " -Djavax.net.ssl.trustStorePassword=" + TRUST_STORE_PASSWORD + " -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }

    public void printPlayers() {
        System.out.println("Stand-in game server on https://" + HOST + " (127.0.0.1:443). Players:");
        for (Player p : model.players)
            System.out.println("  nickname " + p.nickName + ", password " + p.password);
    }

    private MockResponse serve(RecordedRequest request) {
        HttpUrl url = request.getRequestUrl();
        String path = url.encodedPath();
        requested.add(request.getPath());
        switch (path) {
            case "/ws/gameServer":
                return new MockResponse().withWebSocketUpgrade(new Session(this));
            case "/time.jsp":
                return text(String.valueOf(System.currentTimeMillis()));
            case "/list_quick_messages.jsp":
                return text("en".equals(url.queryParameter("locale")) ? Texts.QUICK_MESSAGES_EN : Texts.QUICK_MESSAGES_VI);
            case "/get_app_data.jsp":
                return text(Texts.APP_DATA);
            case "/list_head_lines.jsp":
                return text(Texts.HEAD_LINES);
            case "/list_promotion.jsp":
                return text(Texts.PROMOTIONS);
            case "/crash_report.jsp":
                crashReports.add(url.queryParameter("result"));
                System.err.println("stand-in: crash report\n" + url.queryParameter("result"));
                return text("");
            case "/assets.zip":
                return AppCommands.assetsZip(assets);
            case "/token_login.jsp":
                return AppCommands.tokenLogin(this, url);
        }
        try {
            if (path.startsWith("/locales/"))
                return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8")
                        .setBody(new Buffer().write(Files.readAllBytes(new File(assets, path.substring(1)).toPath())));
        } catch (IOException e) {
            return new MockResponse().setResponseCode(404);
        }
        if (path.startsWith("/operator/"))
            return AppCommands.operator(this, url);
        for (Player p : model.players)
            if (p.avatarImage != null && path.equals(p.avatar))
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(p.avatarImage));
        if (path.startsWith("/com/tellelor/game/images/"))
            return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(image));
        return new MockResponse().setResponseCode(404);
    }

    private static MockResponse text(String body) {
        return new MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body);
    }

    /**
     * The id and code of each line "id=CODE" of the client's CommandCode.txt.
     */
    private static Map<Integer, String> readCommandCodes(File file) throws IOException {
        Map<Integer, String> codes = new HashMap<>();
        for (String line : Files.readAllLines(file.toPath())) {
            int eq = line.indexOf('=');
            if (!line.startsWith("#") && eq > 0)
                codes.put(Integer.parseInt(line.substring(0, eq).trim()), line.substring(eq + 1));
        }
        return codes;
    }

    /**
     * A grey 96x96 PNG served for every image under the CDN address but an uploaded avatar.
     */
    private static byte[] placeholderImage() throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Arrays.fill(((DataBufferInt) img.getRaster().getDataBuffer()).getData(), 0x808080);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /**
     * The certificate for HOST, kept in stubs/server/target beside the trust store: a later start
     * (in this or another JVM) uses the same one while it is valid for another hour, since a JVM
     * reads its trust store only once.
     */
    private static HeldCertificate certificate() throws Exception {
        File pem = new File(trustStore().getParentFile(), "stand-in-certificate.pem");
        if (pem.exists()) {
            HeldCertificate held = HeldCertificate.decode(Files.readString(pem.toPath()));
            if (held.certificate().getNotAfter().getTime() > System.currentTimeMillis() + 3600000L)
                return held;
        }
        HeldCertificate held = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).duration(30, TimeUnit.DAYS).build();
        pem.getParentFile().mkdirs();
        Files.writeString(pem.toPath(), held.certificatePem() + held.privateKeyPkcs8Pem());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("stand-in", held.certificate());
        try (OutputStream out = new FileOutputStream(trustStore())) {
            store.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        return held;
    }

    /**
     * Drops every client's socket, as the server does when it goes down; with forgetTokens the
     * reconnect tokens given are forgotten too, as a restart forgets them.
     */
    public void dropConnections(boolean forgetTokens) {
        if (forgetTokens)
            for (Player p : model.players)
                p.reconnectToken = 0;
        for (Session s : sessions)
            s.drop();
    }

    /**
     * An operator's message (RIBBON_MESSAGE) to every player logged in.
     */
    public void announce(String text) {
        try {
            for (Session s : sessions)
                if (s.player != null)
                    s.send(new OutMessage("RIBBON_MESSAGE").writeString(text));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The code of the captcha image with this client id, as a person reads it; null once used.
     */
    public String captchaCode(long clientId) {
        return model.captchas.get(clientId);
    }

    /**
     * The code texted to the player for the withdrawal that waits for it; null if none waits.
     */
    public String phoneCode(String nickName) {
        Market.Withdrawal w = model.market.account(model.player(nickName)).awaiting;
        return w == null ? null : w.phoneCode;
    }

    /**
     * The nearest folder, from the working folder up, that holds stubs/server.
     */
    private static File repoDir() {
        File dir = new File(System.getProperty("user.dir")).getAbsoluteFile();
        for (File d = dir; d != null; d = d.getParentFile())
            if (new File(d, "stubs/server").isDirectory())
                return d;
        return dir;
    }
}
