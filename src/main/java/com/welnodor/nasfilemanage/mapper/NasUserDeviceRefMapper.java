package com.welnodor.nasfilemanage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welnodor.nasfilemanage.model.NasUserDeviceRef;

/**
 * <p>
 * 用户设备关联表 Mapper 接口
 * </p>
 *
 */
public interface NasUserDeviceRefMapper extends BaseMapper<NasUserDeviceRef> {

}
