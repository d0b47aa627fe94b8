package com.fenvilin.smart.http.client;

import com.fenvilin.smart.http.message.ResponseMessage;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HeaderElement;
import org.apache.http.HttpResponse;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.util.EntityUtils;

/**
 * Holds what one call needs: endpoint, method, token, remote flag and secret key. The method and
 * token go out as the "method" and "access_token" headers of every request (none when null). The
 * remote flag and the key are only kept: relayed calls carry their token and method in the body.
 */
public abstract class FmsAbstractHttpClient {

    /**
     * Raised by removeALlPrevReq. A client made before the last raise is dropped.
     */
    private static volatile int reqGeneration = 0;

    private int generation = reqGeneration;

    protected String endpointURL;

    private String token;

    private String method;

    private boolean isRemote;

    private String secretKey;

    public FmsAbstractHttpClient() {
    }

    public FmsAbstractHttpClient(String endpointURL, String token, boolean isRemote, String secretKey) {
        this.endpointURL = endpointURL;
        this.token = token;
        this.isRemote = isRemote;
        this.secretKey = secretKey;
    }

    /**
     * Drops every client made before this call: one still waiting (in the worker queue or before
     * sending) sends nothing, and a reply still on its way is thrown away. Both give the listener
     * null.
     */
    public static void removeALlPrevReq() {
        reqGeneration++;
    }

    public void setEndpointURL(String endpointURL) {
        this.endpointURL = endpointURL;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void init(boolean isRemote, String secretKey) {
        this.isRemote = isRemote;
        this.secretKey = secretKey;
    }

    protected FmsCloudRequest request(String endpointURL) {
        return new FmsCloudRequest(endpointURL);
    }

    /**
     * One request: path, then ContentJson, then get, postJson or putJson, whose result goes to
     * ReadResponseContent.
     */
    public class FmsCloudRequest {
        private String baseURL;

        private String path = "";

        private List<HeaderElement> headers = new ArrayList<HeaderElement>();

        FmsCloudRequest(String baseURL) {
            this.baseURL = baseURL;
        }

        public FmsCloudRequest path(String path) {
            this.path = path;
            return this;
        }

        public FmsCloudRequest ContentJson() {
            headers.add(new BasicHeaderElement("Content-Type", "application/json"));
            return this;
        }

        /**
         * No body is sent.
         */
        public HttpResponse get() {
            return send("GET", null);
        }

        public HttpResponse postJson(Object body) {
            return send("POST", toJson(body));
        }

        public HttpResponse putJson(Object body) {
            return send("PUT", toJson(body));
        }

        /**
         * Returns null when there was no answer, the body could not be read or was not JSON, or the
         * client was dropped. Otherwise the body (an error body too) is read into the class, an
         * empty one as "{}", and statusCode is the HTTP status.
         */
        public <T> T ReadResponseContent(HttpResponse response, Class<T> clazz) {
            if (response == null || response.getStatusLine() == null || generation != reqGeneration) {
                return null;
            }
            String body;
            try {
                body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            Gson gson = new Gson();
            T content;
            try {
                content = gson.fromJson(body, clazz);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                return null;
            }
            if (content == null) {
                content = gson.fromJson("{}", clazz);
            }
            ((ResponseMessage) content).setStatusCode(response.getStatusLine().getStatusCode());
            return content;
        }

        /**
         * Base and path are joined with exactly one "/", since some paths lack the leading one.
         */
        private HttpResponse send(String verb, String body) {
            if (generation != reqGeneration) {
                return null;
            }
            if (method != null) {
                headers.add(new BasicHeaderElement("method", method));
            }
            if (token != null) {
                headers.add(new BasicHeaderElement("access_token", token));
            }
            String url = baseURL.replaceAll("/+$", "") + "/" + path.replaceAll("^/+", "");
            return new FmsHttpConn().excute(url, verb, headers, body);
        }

        /**
         * A field hidden by one of the same name in a subclass (TaskIdRequest's task_id) is left
         * out, so Gson sees each JSON name once. Null fields are omitted.
         */
        private String toJson(final Object body) {
            return new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    if (!f.getDeclaringClass().isAssignableFrom(body.getClass())) {
                        return false;
                    }
                    for (Class<?> c = body.getClass(); c != f.getDeclaringClass(); c = c.getSuperclass()) {
                        for (Field field : c.getDeclaredFields()) {
                            if (field.getName().equals(f.getName())) {
                                return true;
                            }
                        }
                    }
                    return false;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create().toJson(body);
        }
    }
}
