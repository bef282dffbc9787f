package com.welnodor.nasfilemanage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welnodor.nasfilemanage.model.NasTaskQueue;

/**
 * <p>
 * 任务队列表 Mapper 接口
 * </p>
 *
 */
public interface NasTaskQueueMapper extends BaseMapper<NasTaskQueue> {

}
