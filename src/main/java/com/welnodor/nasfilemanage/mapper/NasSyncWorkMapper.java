package com.welnodor.nasfilemanage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welnodor.nasfilemanage.model.NasSyncWork;

/**
 * <p>
 * 同步作业表 Mapper 接口
 * </p>
 *
 */
public interface NasSyncWorkMapper extends BaseMapper<NasSyncWork> {

}
