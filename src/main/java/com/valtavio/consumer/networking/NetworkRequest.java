package com.valtavio.consumer.networking;

import android.text.TextUtils;

import com.valtavio.consumer.utilities.Environment;

import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * Base class for requests that load data of type T from the API, given an API
 * URL and the headers to send (Params).
 */

abstract public class NetworkRequest<T> {

    static {
        // Runs once at class load and discards the result. Each request still builds its own
        // template through createRestTemplate.
        createRestTemplate();
    }

    public static RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate(false);
        MappingJackson2HttpMessageConverter messageConverter = new MappingJackson2HttpMessageConverter();
        List<HttpMessageConverter<?>> messageConverters = restTemplate.getMessageConverters();
        // The Jackson converter is appended after the existing converters and turns JSON bodies
        // into model types such as RebateTotals.
        messageConverters.add(messageConverter);
        restTemplate.setMessageConverters(messageConverters);
        return restTemplate;
    }

    public String apiUrl;
    public HttpHeaders httpHeaders;

    abstract public T loadDataFromNetwork() throws Exception;

    public NetworkRequest(Params params) {
        // An empty URL, or null or empty headers, fails at construction rather than when the
        // request runs.
        if (TextUtils.isEmpty(params.apiUrl) || (params.httpHeaders == null) || params.httpHeaders.isEmpty()) {
            throw new IllegalArgumentException("NetworkRequest.Params must contain all enclosed fields");
        }

        this.apiUrl = params.apiUrl;
        // Headers are held by reference, so token updates made through HttpHeadersPool reach
        // requests that were already built.
        this.httpHeaders = params.httpHeaders;
    }

    public static class Params {

        public String apiUrl;
        public HttpHeaders httpHeaders;

        public Params(String apiUrl, HttpHeaders httpHeaders) {

            this.apiUrl = apiUrl;
            this.httpHeaders = httpHeaders;
        }

        /**
         * The API URL with the auth and anti-forgery header set for this device, which serves both
         * GET and POST requests.
         */
        public Params(String deviceGuid) {
            this(Environment.getInstance().getApiUrl(), HttpHeadersPool.getHttpHeadersAuthAndAntiForgery(deviceGuid));
        }

        /**
         * The API URL with the auth-only header set for this device.
         */
        public static Params createWithAuth(String deviceGuid) {
            return new Params(Environment.getInstance().getApiUrl(), HttpHeadersPool.getHttpHeadersAuth(deviceGuid));
        }

    }

}
