/*
 * Lombok data holder pairing a cursor string with a list of Long file ids and their file diff
 * details.
 */
package com.welnodor.nasfilemanage.model.work.dto;

import com.welnodor.nasfilemanage.model.sdkLocal.dto.FileDiffDto;
import lombok.Data;

import java.util.List;

@Data
public class CursorFsIdDto {

    private String cursor;

    private List<Long> fsIds;

    private List<FileDiffDto.FileDiffDetailDto> fileDiffDetailDtos;
}
