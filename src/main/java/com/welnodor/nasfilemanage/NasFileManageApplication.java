/*
 * Starts the Spring Boot application with scheduled tasks turned on and MyBatis mapper interfaces
 * picked up from the mapper package.
 */
package com.welnodor.nasfilemanage;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Excluding DataSourceAutoConfiguration stops Spring Boot from building a DataSource from
 * configuration by itself.
 */
@SpringBootApplication(exclude = {DataSourceAutoConfiguration.class})
@EnableScheduling
@MapperScan("com.welnodor.nasfilemanage.mapper")
public class NasFileManageApplication {
    public static void main(String[] args) {
        SpringApplication.run(NasFileManageApplication.class, args);
    }
}
