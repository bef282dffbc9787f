package com.welnodor.nasfilemanage.config;

import java.io.IOException;
import java.time.Duration;

import org.springframework.boot.web.client.RestTemplateBuilder;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.BufferingClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.ResponseErrorHandler;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {

    @Bean
    public RestTemplateLogInterceptor restTemplateLogInterceptor() {
        return new RestTemplateLogInterceptor();
    }


    @Bean
    public RestTemplate restTemplate(RestTemplateBuilder restTemplateBuilder) {
        // A call fails after 10 s trying to connect, or after 20 s waiting for data. Buffering lets
        // the log interceptor read the response body while the caller can still read it
        // afterwards; the builder sets the timeouts on the factory it wraps.
        RestTemplate restTemplate = restTemplateBuilder
                .requestFactory(() -> new BufferingClientHttpRequestFactory(new SimpleClientHttpRequestFactory()))
                .setConnectTimeout(Duration.ofSeconds(10))
                .setReadTimeout(Duration.ofSeconds(20))
                .additionalInterceptors(restTemplateLogInterceptor())
                .build();

        // Every response counts as an error, and handling does nothing. So 4xx and 5xx responses
        // reach the caller as normal results, not as exceptions.
        ResponseErrorHandler responseErrorHandler = new ResponseErrorHandler() {
            @Override
            public boolean hasError(ClientHttpResponse clientHttpResponse) throws IOException {
                return true;
            }

            @Override
            public void handleError(ClientHttpResponse clientHttpResponse) throws IOException {

            }
        };

        restTemplate.setErrorHandler(responseErrorHandler);
        return restTemplate;
    }

}
