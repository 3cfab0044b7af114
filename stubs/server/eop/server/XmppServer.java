/*
 * Part of the stand-in EOP server: the chat (XMPP) server's sign-in, which can't be had here.
 * It answers a client's stream, SASL PLAIN against the tokens that the EOP sign-in issued, and
 * resource binding; any other iq gets an empty result. No TLS, no messages.
 */
package eop.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class XmppServer {
    private static final Pattern STREAM = Pattern.compile("<stream:stream[^>]*>");
    private static final Pattern AUTH = Pattern.compile("<auth[^>]*mechanism=['\"]PLAIN['\"][^>]*>([^<]*)</auth>");
    private static final Pattern IQ = Pattern.compile("<iq[^>]*?(/>|>.*?</iq>)", Pattern.DOTALL);
    private static final Pattern ID = Pattern.compile("id=['\"]([^'\"]*)['\"]");
    private static final Pattern RESOURCE = Pattern.compile("<resource>([^<]*)</resource>");

    private final ServerSocket socket;
    private final String domain;
    private final BiPredicate<String, String> tokenCheck;

    XmppServer(String domain, int port, BiPredicate<String, String> tokenCheck) throws IOException {
        this.domain = domain;
        this.tokenCheck = tokenCheck;
        socket = new ServerSocket(port, 50, InetAddress.getByName(domain));
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    int port() {
        return socket.getLocalPort();
    }

    void stop() throws IOException {
        socket.close();
    }

    private void serve(Socket client) {
        try (Socket s = client; InputStream in = s.getInputStream(); OutputStream out = s.getOutputStream()) {
            StringBuilder buffer = new StringBuilder();
            String user = null;
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) > 0) {
                buffer.append(new String(chunk, 0, n, StandardCharsets.UTF_8));
                Matcher m;
                while (true) {
                    if ((m = STREAM.matcher(buffer)).find()) {
                        String features = user == null
                                ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                                : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
                        write(out, "<?xml version='1.0'?><stream:stream xmlns='jabber:client' "
                                + "xmlns:stream='http://etherx.jabber.org/streams' version='1.0' from='" + domain
                                + "' id='" + UUID.randomUUID() + "'><stream:features>" + features + "</stream:features>");
                    } else if ((m = AUTH.matcher(buffer)).find()) {
                        String[] plain = new String(Base64.getDecoder().decode(m.group(1).trim()),
                                StandardCharsets.UTF_8).split("\0");
                        if (plain.length == 3 && tokenCheck.test(plain[1], plain[2])) {
                            user = plain[1];
                            write(out, "<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                        } else {
                            write(out, "<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure></stream:stream>");
                            return;
                        }
                    } else if ((m = IQ.matcher(buffer)).find()) {
                        Matcher id = ID.matcher(m.group());
                        String iqId = id.find() ? id.group(1) : "";
                        Matcher resource = RESOURCE.matcher(m.group());
                        String payload = m.group().contains("urn:ietf:params:xml:ns:xmpp-bind")
                                ? "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + user + "@" + domain + "/"
                                + (resource.find() ? resource.group(1) : "eop") + "</jid></bind>" : "";
                        // Every iq stanza gets a type='result' reply, whatever its own type, and
                        // nothing but a bind request gets a payload; a standard XMPP server
                        // answers a get or set it does not support with an error, and never
                        // replies to an iq of type result or error.
                        write(out, "<iq type='result' id='" + iqId + "'>" + payload + "</iq>");
                    } else if (buffer.indexOf("</stream:stream>") >= 0) {
                        write(out, "</stream:stream>");
                        return;
                    } else {
                        break;
                    }
                    buffer.delete(0, m == null ? buffer.length() : m.end());
                }
            }
        } catch (IOException e) {
            // the client went away
        }
    }

    private static void write(OutputStream out, String xml) throws IOException {
        out.write(xml.getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
