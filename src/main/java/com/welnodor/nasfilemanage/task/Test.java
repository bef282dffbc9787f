/*
 * Empty Spring component with no fields or methods.
 */
package com.welnodor.nasfilemanage.task;

import org.springframework.stereotype.Component;

@Component
public class Test {

}
