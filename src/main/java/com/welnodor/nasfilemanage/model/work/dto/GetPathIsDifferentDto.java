/*
 * Holds a nullable Boolean difference flag, a path, and a map from Long ids to path strings.
 */
package com.welnodor.nasfilemanage.model.work.dto;

import lombok.Data;

import java.util.Map;

@Data
public class GetPathIsDifferentDto {

    private Boolean isDifferent;

    private String path;

    private Map<Long,String> fsIdPathMap;
}
