/*
 * Helpers for the current HTTP exchange. getRequest reads the request bound to the calling thread,
 * and renderString writes a JSON text body directly onto a response.
 */
package com.welnodor.nasfilemanage.utils;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import java.io.IOException;

/**
 * 客户端工具类
 */
public class ServletUtils {
    public static HttpServletRequest getRequest() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to the
        // thread, such as on scheduler threads.
        return ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
    }

    /**
     * 将json字符串渲染到客户端
     */
    public static void renderString(HttpServletResponse response, String string) {
        try {
            // Status is always 200, so any failure has to be expressed inside the JSON itself.
            response.setStatus(200);
            response.setContentType("application/json");
            response.setCharacterEncoding("utf-8");
            response.getWriter().print(string);
        } catch (IOException e) {
            // A writer IOException is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }
}
