package com.welnodor.nasfilemanage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welnodor.nasfilemanage.model.NasSyncWorkTaskRef;

/**
 * <p>
 * 作业任务关联表 Mapper 接口
 * </p>
 *
 */
public interface NasSyncWorkTaskRefMapper extends BaseMapper<NasSyncWorkTaskRef> {

}
