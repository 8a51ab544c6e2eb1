package app.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import fi.iki.elonen.NanoHTTPD;

/**
 * HTTP server on the loopback interface, built on NanoHTTPD: subclasses answer a Session with a
 * Response. Responses still being sent are listed in activeResponses.
 */
public abstract class HttpServer extends NanoHTTPD {
    protected final List<Response> activeResponses = new CopyOnWriteArrayList<>();

    public HttpServer(int port) {
        // Bound to loopback, so only processes on this device can connect.
        super("127.0.0.1", port);
    }

    public abstract Response serve(Session session);

    @Override
    public NanoHTTPD.Response serve(IHTTPSession session) {
        Response res = serve(new Session(session));
        // Lets send() take the response off the list once it is finished.
        res.owner = activeResponses;
        // The list is changed from server threads, from send() and from reset(), which is why it
        // is a CopyOnWriteArrayList.
        activeResponses.add(res);
        return res;
    }

    /** Ends every connection, and with it every response being sent. */
    public void reset() {
        closeAllConnections();
        // Cleared after the connections close, because responses that fail to finish still remove
        // themselves in send().
        activeResponses.clear();
    }

    /** A request: its headers (names in lower case) and its decoded path. */
    public static class Session {
        private final IHTTPSession session;

        Session(IHTTPSession session) {
            this.session = session;
        }

        public Map<String, String> getHeaders() {
            return session.getHeaders();
        }

        public String getUri() {
            return session.getUri();
        }
    }

    /**
     * A response with a body stream; a Content-Length header limits the body to that many bytes,
     * without one the body is sent chunked to its end.
     */
    public static class Response extends NanoHTTPD.Response {
        private Collection<Response> owner;

        public Response(Status status, String mimeType, InputStream data) {
            // A length of -1 makes NanoHTTPD send the stream chunked until it ends.
            super(status, mimeType, data, -1);
        }

        public Response(Status status, String mimeType, String text) {
            this(status, mimeType, text.getBytes(StandardCharsets.UTF_8));
        }

        private Response(Status status, String mimeType, byte[] text) {
            // The byte count is known, so a text body is sent with a fixed length.
            super(status, mimeType, new ByteArrayInputStream(text), text.length);
        }

        @Override
        public void addHeader(String name, String value) {
            super.addHeader(name, value);
            if ("content-length".equalsIgnoreCase(name)) {
                // A Content-Length header turns chunking off, so the header's value bounds the
                // body.
                setChunkedTransfer(false);
            }
        }

        @Override
        protected long sendContentLengthHeaderIfNotAlreadyPresent(PrintWriter pw, long defaultSize) {
            String length = getHeader("content-length");
            if (length == null) {
                return super.sendContentLengthHeaderIfNotAlreadyPresent(pw, defaultSize);
            }
            // The header value becomes the number of bytes sent. A value that is not a number
            // throws NumberFormatException.
            return Long.parseLong(length);
        }

        @Override
        protected void send(OutputStream outputStream) {
            try {
                super.send(outputStream);
            } finally {
                if (owner != null) {
                    // Runs in finally, so a failed send still leaves the list.
                    owner.remove(this);
                }
            }
        }

        @Override
        public void close() {
            try {
                // IOException on close is only printed, never rethrown.
                super.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
