package com.welnodor.nasfilemanage.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.welnodor.nasfilemanage.model.NasDevice;

/**
 * <p>
 * 设备表 Mapper 接口
 * </p>
 *
 */
public interface NasDeviceMapper extends BaseMapper<NasDevice> {

}
