/*
 * Logs every call made through a RestTemplate it is attached to, at info level: the URI, method,
 * headers and body before the request is sent, then the status, headers and body once the response
 * arrives. The response object goes back to the caller as received. Because its body is read here,
 * the caller can still read that body only when the request factory buffers responses.
 */
package com.welnodor.nasfilemanage.config;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpRequest;
import org.springframework.http.client.ClientHttpRequestExecution;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;

/**
 * restTemplate日志
 *
 */
public class RestTemplateLogInterceptor implements ClientHttpRequestInterceptor{

        private static final Logger log = LoggerFactory.getLogger(RestTemplateLogInterceptor.class);

        @Override
        public ClientHttpResponse intercept(HttpRequest request, byte[] bytes, ClientHttpRequestExecution execution) throws IOException {
            // Logging first keeps the request in the log even when sending it throws.
            logRequest(request, bytes);
            ClientHttpResponse responseCopy = execution.execute(request, bytes);
            logResponse(responseCopy);
            return responseCopy;
        }

        /**
         * Request bytes are decoded as UTF-8, and an empty body logs as an empty string.
         */
        private void logRequest(HttpRequest request, byte[] bytes) {
            log.info("\n==============================request begin==============================\n" +
                        "URI         : {}\n" +
                        "Method      : {}\n" +
                        "Headers     : {}\n" +
                        "Request body: {}\n" +
                        "==============================request end==============================",
                    request.getURI(),
                    request.getMethod(),
                    request.getHeaders(),
                    new String(bytes, StandardCharsets.UTF_8));
        }

        /**
         * The body is decoded with the platform default charset, not UTF-8 as requests are. An
         * IOException while reading it leaves intercept and fails the call.
         */
        private void logResponse(ClientHttpResponse response) throws IOException {
            log.info("\n==============================response begin==============================\n" +
                        "Status code  : {}\n" +
                        "Status text  : {}\n" +
                        "Headers      : {}\n" +
                        "Response body: {}\n" +
                        "==============================response end==============================",
                    response.getStatusCode(),
                    response.getStatusText(),
                    response.getHeaders(),
                    StreamUtils.copyToString(response.getBody(), Charset.defaultCharset()));
        }
}
