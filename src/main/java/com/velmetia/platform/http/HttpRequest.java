/*
 * Sends one prepared Apache HttpClient request and turns the result into a typed HttpResponse or
 * an exception. sendAndAwaitResponse opens a new default client, reads the whole body into
 * responseBody, checks the status and deserialises the body with Gson. response and responseBody
 * are instance state, so validateResponse and buildHttpResponse only work after execute has stored
 * them. The finally block closes any stored response.
 */
package com.velmetia.platform.http;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import de.yatta.eclipse.launcher.communication.HttpException;
import de.yatta.eclipse.launcher.communication.HttpTypedException;

import java.io.IOException;
import java.net.SocketException;
import java.util.Optional;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

public class HttpRequest {

    private Gson gson = new Gson();

    private HttpRequestBase request;

    private CloseableHttpResponse response;

    private Optional<String> responseBody;

    /**
     * Package-private; instances come from HttpRequestBuilder.build().
     */
    HttpRequest(final HttpRequestBase request) {
        this.request = request;
    }

    public void sendAndAwaitResponse() throws HttpException {
        // The body is parsed as Object and dropped; error statuses still raise.
        this.sendAndAwaitResponse(Object.class);
    }

    /**
     * sends the request and awaits the response
     *
     * @return the response with its status code and an Optional with the body, or empty, if the response did not
     *         contain a body
     * @throws HttpException
     */
    public <T> HttpResponse<T> sendAndAwaitResponse(final Class<T> responseType) throws HttpException {
        try (CloseableHttpClient client = HttpClients.createDefault()) {
            this.response = client.execute(this.request);

            // The body is read fully as a string; a missing entity gives an empty Optional, while
            // an empty entity gives "".
            this.responseBody = Optional.ofNullable(
                    this.response.getEntity() == null ? null : EntityUtils.toString(this.response.getEntity()));

            this.validateResponse();

            return this.buildHttpResponse(responseType);
        } catch (final HttpException e) {
            throw e;
        } catch (final SocketException e) {
            // Socket failures such as a refused connection become a typed SERVER_UNREACHABLE
            // error; other I/O errors become unchecked HttpCommunicationException.
            throw new HttpTypedException("SERVER_UNREACHABLE", e);
        } catch (final IOException e) {
            throw new HttpCommunicationException(e);
        } finally {
            this.closeResponseIfAny();
        }
    }

    /**
     * validates the response. If the response is not fine, an exception is raised
     */
    private void validateResponse() throws HttpException {
        // if the status line codes are not an error, we are fine
        final int statusCode = this.response.getStatusLine().getStatusCode();

        // Statuses 100 to 399 pass, so a 302 returns normally while a 404 goes on to the error
        // handling.
        if (statusCode < 400) {
            // everything fine
            return;
        }

        // failure case when we reach this point
        final Optional<HttpTypedException> bodyAsTypedException = this.responseBody
                .map(rb -> this.ignoreErrors(() -> this.deserializeFromJson(rb, HttpTypedException.class)));

        // A body that parses as HttpTypedException JSON is thrown as is; a parse failure is
        // swallowed by ignoreErrors and leaves this empty.
        if (bodyAsTypedException.isPresent()) {
            throw bodyAsTypedException.get();
        }

        // Value of the first Content-Type header, or null when there is none.
        final String contentType = Optional.ofNullable(this.response.getFirstHeader("Content-Type"))
                .map(header -> header.getValue()).orElse(null);

        // fallback exception
        throw new HttpException(statusCode, null, contentType, this.responseBody.orElse(null));
    }

    /**
     * Turns any exception into null, which Optional.map then turns into empty.
     */
    private <T> T ignoreErrors(final ExceptionalSupplier<T> supplier) {
        try {
            return supplier.get();
        } catch (final Exception e) {
            return null;
        }
    }

    private <T> HttpResponse<T> buildHttpResponse(final Class<T> responseType) {

        final int statusCode = this.response.getStatusLine().getStatusCode();
        // Malformed JSON raises HttpCommunicationException; Gson returns null for an empty body,
        // which map turns into an empty Optional.
        final Optional<T> body = this.responseBody.map(rb -> this.deserializeFromJson(rb, responseType));

        return new HttpResponse<>(statusCode, body);
    }

    private <T> T deserializeFromJson(final String body, final Class<T> responseType) {
        try {
            return this.gson.fromJson(body, responseType);
        } catch (final JsonSyntaxException e) {
            throw new HttpCommunicationException(e);
        }
    }

    private void closeResponseIfAny() {
        // Null when execute threw before a response was stored.
        if (this.response == null) {
            return;
        }
        try {
            this.response.close();
        } catch (final IOException e) {
            // A failure to close is rethrown unchecked.
            throw new HttpCommunicationException(e);
        }
    }
}
