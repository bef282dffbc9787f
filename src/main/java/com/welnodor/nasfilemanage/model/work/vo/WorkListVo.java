/*
 * List request with no fields of its own; because equals skips inherited fields, any two instances
 * compare equal.
 */
package com.welnodor.nasfilemanage.model.work.vo;

import com.welnodor.nasfilemanage.model.RequestCommon;
import lombok.Data;
import lombok.EqualsAndHashCode;

@EqualsAndHashCode(callSuper = false)
@Data
public class WorkListVo extends RequestCommon {
}
