/*
 * Base for RoboSpice requests that checks their connection params and keeps a string cache key
 * built from the class name plus chained suffixes. The constructor rejects a missing or empty URL
 * or headers. The append and prepend calls then change cacheKey in place and return this so they
 * can be chained, and getCacheKey reads the result. createRestTemplate builds a RestTemplate whose
 * only message converter is Jackson JSON.
 */
package com.valtavio.consumer.features.shared.spicerequests;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import org.springframework.http.HttpHeaders;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

@Deprecated
public abstract class BaseSpiceRequest<T> extends SpringAndroidSpiceRequest<T> {
    public String cacheKey;

    public BaseSpiceRequest(Class<T> clazz, Params params) {
        super(clazz);

        // Any null or empty field throws, so no instance exists without a URL and at least one
        // header.
        if (params == null || params.apiUrl == null || params.apiUrl.isEmpty() || params.httpHeaders == null || params.httpHeaders.isEmpty()) {

            throw new IllegalArgumentException("BaseSpiceRequest.Params must contain all enclosed fields");
        } else {


            // Uses the runtime subclass name, so a subclass FooRequest starts with the key
            // "FooRequest".
            cacheKey = this.getClass().getSimpleName();
        }
    }

    public BaseSpiceRequest appendToCacheKey(String append) {
        // Joins with an underscore: appending "7" to "FooRequest" gives "FooRequest_7", and a null
        // String becomes "FooRequest_null".
        cacheKey =  new StringBuilder().append(cacheKey).append("_").append(append).toString();
        return this;
    }

    public BaseSpiceRequest prependToCacheKey(String prepend) {
        // Goes in front of the current key, so prepending "user" to "FooRequest_7" gives
        // "user_FooRequest_7".
        cacheKey =  new StringBuilder().append(prepend).append("_").append(cacheKey).toString();
        return this;
    }

    public BaseSpiceRequest appendToCacheKey(int append) {
        cacheKey = cacheKey + "_" + Integer.toString(append);
        return this;
    }

    public BaseSpiceRequest appendToCacheKey(double append) {
        // Double.toString keeps the decimal, so 2 appended as a double gives "_2.0", not "_2".
        cacheKey = cacheKey + "_" + Double.toString(append);
        return this;
    }

    public BaseSpiceRequest appendToCacheKey(boolean append) {
        cacheKey = cacheKey + "_" + Boolean.toString(append);
        return this;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public static class Params {
        public String apiUrl;
        public HttpHeaders httpHeaders;

        public Params(String apiUrl, HttpHeaders httpHeaders) {
            this.apiUrl = apiUrl;
            this.httpHeaders = httpHeaders;
        }
    }

    public static RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate(false); // false -> do not add default message converters

        MappingJackson2HttpMessageConverter jsonConverter = new MappingJackson2HttpMessageConverter();

        List<HttpMessageConverter<?>> listHttpMessageConverters = restTemplate.getMessageConverters();
        // Defaults are off, so this list starts empty and JSON ends up as the only converter.
        listHttpMessageConverters.add(jsonConverter);
        restTemplate.setMessageConverters(listHttpMessageConverters);

        return restTemplate;
    }
}
