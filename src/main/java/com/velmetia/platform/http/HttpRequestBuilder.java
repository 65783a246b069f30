package com.velmetia.platform.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.velmetia.platform.marketplace.client.MarketplaceClientPlugin;

import java.net.URI;
import java.util.Optional;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * simple http request builder to provide a nice declarative api for setting up http requests
 */
public class HttpRequestBuilder {

    private Gson gson = new Gson();

    private HttpMethod method = HttpMethod.GET;

    private Optional<String> url = Optional.empty();

    private Optional<JsonElement> body = Optional.empty();

    /**
     * sets the request method
     *
     * @param method
     *            to set
     * @return same builder for easy chaining
     */
    public HttpRequestBuilder method(final HttpMethod method) {
        if (method == null) {
            throw new NullPointerException("method must not be null");
        }
        this.method = method;
        return this;
    }

    /**
     * sets the url on which the request should be invoked
     *
     * @param url
     *            url
     * @return same builder for easy chaining
     */
    public HttpRequestBuilder url(final String url) {
        this.url = Optional.of(url);
        return this;
    }

    /**
     * sets the request body that should be sent
     *
     * @param body
     *            request body
     * @return same builder for easy chaining
     */
    public HttpRequestBuilder body(final JsonElement body) {
        this.body = Optional.of(body);
        return this;
    }

    /**
     * builds the request
     *
     * @return well defined request
     */
    public HttpRequest build() {
        final HttpRequestBase request = this.buildEmptyRequest(this.method);

        this.setUrl(request);
        this.setBody(request);

        return new HttpRequest(request);
    }

    private HttpRequestBase buildEmptyRequest(final HttpMethod method) {
        switch (method) {
            case GET:
                return new HttpGet();

            case POST:
                return new HttpPost();

            case PUT:
                return new HttpPut();

            case DELETE:
                return new HttpDelete();

            case PATCH:
                return new HttpPatch();

            case HEAD:
                return new HttpHead();

            case OPTIONS:
                return new HttpOptions();

            default:
                throw new HttpConfigurationException(String.format("Unsupported HTTPMethod %s", method));
        }
    }

    private void setUrl(final HttpRequestBase request) {
        if (this.url.isPresent()) {
            final String absoluteUrl = MarketplaceClientPlugin.getDefault().getServerUrl() + this.url.get();

            request.setURI(URI.create(absoluteUrl));
        } else {
            throw new HttpConfigurationException("No URL provided");
        }
    }

    private void setBody(final HttpRequestBase request) {

        final Optional<StringEntity> serializedBody = this.body
                .map(b -> new StringEntity(this.gson.toJson(b), ContentType.APPLICATION_JSON));

        if (serializedBody.isPresent() && request instanceof HttpEntityEnclosingRequestBase) {
            ((HttpEntityEnclosingRequestBase) request).setEntity(serializedBody.get());
        } else if (serializedBody.isPresent()) {
            // we get a request body, but the http method does not support request bodies, so
            // we throw an exception
            throw new HttpConfigurationException(String.format("Http method %s does not support a request body", this.method));
        } // else: we do not set the request body, because it is simply not present
    }
}
