/*
 * Request for creating a sync work; bean validation rejects blank folder paths and a null sync
 * direction or transfer flag, while the nested upload and download settings carry no constraints.
 */
package com.welnodor.nasfilemanage.model.work.vo;

import com.welnodor.nasfilemanage.model.sdkRemote.vo.AddWorkFileUploadWorkVo;
import com.welnodor.nasfilemanage.model.sdkRemote.vo.CreateFileDownloadWorkVo;
import lombok.Data;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Data
public class WorkAddVo {

    /** 群晖文件夹路径 */
    @NotBlank(message = "群晖文件夹不能为空")
    private String nasPath;

    /** 网盘文件夹路径 */
    @NotBlank(message = "网盘文件夹不能为空")
    private String panPath;

    /** 同步方向 */
    @NotNull(message = "同步方向不能为空")
    private Integer syncStatus;

    /** 是否立刻全量同步 */
    @NotNull(message = "是否立刻全量同步不能为空")
    private Integer isTransfer;

    private AddWorkFileUploadWorkVo uploadWork;

    private CreateFileDownloadWorkVo downloadWork;
}
