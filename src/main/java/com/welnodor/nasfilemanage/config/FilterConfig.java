/*
 * An empty configuration class; it registers no beans or filters.
 */
package com.welnodor.nasfilemanage.config;

import org.springframework.context.annotation.Configuration;

@Configuration
public class FilterConfig {
}
