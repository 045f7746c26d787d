/*
 * Wraps HttpURLConnection calls to a storage REST API. The constructor turns a server DTO into a
 * base URL ending in "/api" and a Basic credential string, and buildUrl appends a path to that
 * base. The get, post and delete methods each open a fresh connection and apply the same timeouts
 * and headers. Each returns a NetAppResponse with the status code, the message and, for GET and
 * POST, the body. An error stream on the connection is turned into a NetAppApiException before any
 * body is read, and every request closes its streams and disconnects in a finally block.
 */
package com.company.product.lib.netapp.api.accessor;

import com.company.product.lib.netapp.dto.NetAppApiError;
import com.company.product.lib.netapp.dto.NetAppResponse;
import com.company.product.lib.netapp.dto.NetAppServerDto;
import com.company.product.lib.netapp.exception.NetAppApiException;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import lombok.Getter;

@Getter
public class ApiAccessor {

    private final Gson gson = new Gson().newBuilder()
            .disableHtmlEscaping()
            .create();

    /**
     * Jackson mapper used by createRequestBodyAsBytes to serialize request commands.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private final String urlServer;
    private final String authString;

    /**
     * Values are milliseconds: 300000 allows five minutes of read inactivity and 120000 allows two
     * minutes to establish the connection.
     */
    public static final int CONNECTION_READ_TIMEOUT = 300000;
    public static final int CONNECTION_CONNECT_TIMEOUT = 120000;

    public ApiAccessor(NetAppServerDto serverDto) {
        urlServer = buildUrlServer(serverDto.getHost(), serverDto.getProtocol(), serverDto.getPort());
        authString = getAuthorizationString(serverDto.getUserName(), serverDto.getPassword());
    }

    /**
     * Plain concatenation with no encoding, so domain must start with "/" and carry any query
     * string itself. For example, "/storage/volumes" becomes "<base>/api/storage/volumes".
     */
    public URL buildUrl(String domain) throws MalformedURLException {
        return new URL(getUrlServer() + domain);
    }

    /**
     * The changed deserialization setting is written back into the shared mapper, so it stays in
     * effect for every later use of that mapper.
     */
    public byte[] createRequestBodyAsBytes(Object command) throws JsonProcessingException {
        DeserializationConfig newConfig = mapper.getDeserializationConfig()
                .without(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        mapper.setConfig(newConfig);
        String inputJson = mapper.writeValueAsString(command);
        return inputJson.getBytes();
    }

    /**
     * Order matters. Headers and timeouts must be set before connect, and getResponseCode sends
     * the request and waits for the status line. The error check runs before getInputStream,
     * because getInputStream throws a plain IOException on 4xx/5xx statuses.
     */
    public NetAppResponse get(URL url) throws NetAppApiException, IOException {
        NetAppResponse response = new NetAppResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                connection = setAllTrustingHttpsUrlConnection((HttpsURLConnection) connection);
            }
            setupTimeoutConnection(connection);

            connection.setRequestMethod("GET");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Basic " + getAuthString());
            connection.connect();

            response.setResponseCode(connection.getResponseCode());
            response.setResponseMessage(connection.getResponseMessage());

            // getErrorStream is non-null only for an error status that carries a body. An error
            // status with an empty body skips this check, and the following getInputStream then
            // throws an IOException instead.
            handleErrorIfAny(connection.getErrorStream(), response.getResponseCode(), response.getResponseMessage());

            response.setJsonOutput(parseInputStreamToJsonString(connection.getInputStream()));
        } finally {
            disconnectConnection(connection);
        }
        return response;
    }

    /**
     * requestBody must be non-null. Fixed-length streaming sends a Content-Length equal to
     * requestBody.length, and writing a different number of bytes makes the request fail.
     */
    public NetAppResponse post(URL url, byte[] requestBody) throws IOException, NetAppApiException {
        NetAppResponse response = new NetAppResponse();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                connection = setAllTrustingHttpsUrlConnection((HttpsURLConnection) connection);
            }
            setupTimeoutConnection(connection);

            connection.setRequestMethod("POST");
            // Without doOutput, the later getOutputStream call throws a ProtocolException.
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(requestBody.length);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization", "Basic " + getAuthString());
            connection.connect();

            // The body must be written before getResponseCode is called, because reading the
            // response ends the output phase. The stream is not closed here; disconnectConnection
            // closes it.
            OutputStream os = connection.getOutputStream();
            os.write(requestBody);
            os.flush();

            response.setResponseCode(connection.getResponseCode());
            response.setResponseMessage(connection.getResponseMessage());

            handleErrorIfAny(connection.getErrorStream(), response.getResponseCode(), response.getResponseMessage());
            // setJsonOutput's return value is returned directly as the populated response.
            return response.setJsonOutput(parseInputStreamToJsonString(connection.getInputStream()));
        } finally {
            disconnectConnection(connection);
        }
    }

    /**
     * DELETE reads no body, so the returned response holds only the status code and message.
     */
    public NetAppResponse delete(URL url) throws NetAppApiException, IOException {
        NetAppResponse response = new NetAppResponse();

        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            if (connection instanceof HttpsURLConnection) {
                connection = setAllTrustingHttpsUrlConnection((HttpsURLConnection) connection);
            }
            setupTimeoutConnection(connection);

            connection.setRequestMethod("DELETE");
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestProperty("Authorization", "Basic " + getAuthString());
            connection.connect();

            response.setResponseCode(connection.getResponseCode());
            response.setResponseMessage(connection.getResponseMessage());

            handleErrorIfAny(connection.getErrorStream(), response.getResponseCode(), response.getResponseMessage());
        } finally {
            disconnectConnection(connection);
        }
        return response;
    }

    /**
     * Throws whenever an error stream exists, even if parsing fails. A body like {"error":{...}}
     * fills the NetAppApiError. A non-JSON body or a missing "error" member leaves error null, and
     * the exception then carries only the code and message.
     */
    private void handleErrorIfAny(InputStream errorStream, int httpResponseCode, String httpResponseMessage) throws NetAppApiException {
        if (errorStream != null) {
            NetAppApiError error = null;
            try {
                JsonObject jsonErrorObject = gson.fromJson(parseInputStreamToJsonString(errorStream), JsonObject.class);
                error = gson.fromJson(jsonErrorObject.get("error"), NetAppApiError.class);
            } catch (Throwable e) {
            }
            throw new NetAppApiException(httpResponseCode, httpResponseMessage, error);
        }
    }

    /**
     * Each close sits in its own try so that one failure does not skip the rest. For example,
     * getInputStream throws on an error status and getOutputStream throws on a GET connection
     * without doOutput. The final step, disconnect, always runs.
     */
    private static void disconnectConnection(URLConnection connection) {
        if (connection == null) {
            return;
        }

        try {
            InputStream is = connection.getInputStream();
            if (is != null) {
                is.close();
            }
        } catch (Throwable e) {
        }
        try {
            OutputStream os = connection.getOutputStream();
            if (os != null) {
                os.close();
            }
        } catch (Throwable e) {
        }
        try {
            if (connection instanceof HttpURLConnection) {
                InputStream es = ((HttpURLConnection) connection).getErrorStream();
                if (es != null) {
                    es.close();
                }
            }
        } catch (Throwable e) {
        }
        try {
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection) connection).disconnect();
            }
        } catch (Throwable e) {
        }
    }

    private void setupTimeoutConnection(HttpURLConnection connection){
        connection.setReadTimeout(CONNECTION_READ_TIMEOUT);
        connection.setConnectTimeout(CONNECTION_CONNECT_TIMEOUT);
    }

    private HttpsURLConnection setAllTrustingHttpsUrlConnection(HttpsURLConnection connection) {
        try {
            TrustManager[] trustAllCertificatesManager = new TrustManager[]{new X509TrustManager() {
                @SuppressWarnings("squid:S4830")
                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return null;
                }

                @SuppressWarnings("squid:S4830")
                @Override
                public void checkClientTrusted(X509Certificate[] certs, String authType) {
                }

                @SuppressWarnings("squid:S4830")
                @Override
                public void checkServerTrusted(X509Certificate[] certs, String authType) {
                }
            }};

            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCertificatesManager, new SecureRandom());
            connection.setSSLSocketFactory(sslContext.getSocketFactory());

            connection.setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String host, SSLSession session) {
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    private String buildUrlServer(String host, NetAppServerDto.PROTOCOL_TYPE protocol, int port) {
        StringBuilder url = new StringBuilder();
        url
                .append(protocol.toString().toLowerCase())
                .append("://")
                .append(host)
                .append(":")
                .append(port)
                .append("/api");
        return url.toString();
    }

    /**
     * Basic credentials are "user:password" encoded as UTF-8 and then Base64, so "a:b" becomes
     * "YTpi".
     */
    private String getAuthorizationString(String username, String password) {
        String userpass = username + ":" + password;
        return Base64.getEncoder().encodeToString(userpass.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Reads the whole stream in 1024-byte chunks and decodes it as UTF-8. Only \n is removed, and
     * \r is kept. An empty stream yields "", which Gson parses to null; that is why callers check
     * the parsed result for null. The stream is left open for the caller's cleanup.
     */
    private String parseInputStreamToJsonString(InputStream inputStream) throws IOException {
        ByteArrayOutputStream result = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = inputStream.read(buffer)) != -1) {
            result.write(buffer, 0, length);
        }
        return result.toString(StandardCharsets.UTF_8.name()).replace("\n", "");
    }
}
